package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JPush's JPushInterface (the push service cannot be reached). setAlias keeps the
 * alias and answers success. openNotification plays the push service's part when the user opens
 * a notification: it broadcasts ACTION_NOTIFICATION_OPENED, with the package as category and the
 * push's custom JSON under EXTRA_EXTRA, to the app's receiver declared in the manifest.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    /** Stand-in only: the alias last set, or null. */
    public static String getAliasForTest() {
        return alias;
    }

    /** Stand-in only (the push service's side): the user opens a notification carrying extraJson. */
    public static void openNotification(Context context, String extraJson) {
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, extraJson);
        context.sendBroadcast(intent);
    }
}
