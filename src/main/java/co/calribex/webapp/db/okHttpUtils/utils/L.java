/*
 * Sends error messages to Android's log under the tag OkHttp, but only while the static debug flag
 * is true, and it starts false.
 */
package co.calribex.webapp.db.okHttpUtils.utils;

import android.util.Log;

/**
 * 日志打印管理
 */

public class L {
    private static boolean debug = false;

    public static void e(String msg) {
        if (debug)
            Log.e("OkHttp", msg);
    }
}
