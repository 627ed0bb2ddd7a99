package co.calribex.webapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import co.calribex.webapp.module.chat.view.ChatActivity;

/**
 * Receives JPush broadcasts. Opening a chat notification opens the chat with its sender; the
 * push's extras (JPushInterface.EXTRA_EXTRA holds iOtherMID and iOtherName) go on to ChatActivity.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.putExtras(intent.getExtras());
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chatIntent);
        }
    }
}
