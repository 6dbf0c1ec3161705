/*
 * Handles taps on the notifications NotificationHelper posts. For the matching action it cancels
 * the notification by the id stored in the message, then passes the message to
 * MessageDispatcher.openMessage with whether the app is in the foreground.
 */
package com.rennevan.soft.humanrun.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.AppUtil;
import com.rennevan.soft.humanrun.entity.Message;

public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("humanrun_NotificationBroadcast".equals(intent.getAction())) {
			Message message = (Message) intent.getSerializableExtra("data");
			NotificationHelper.getInstance(context).cancelNotification(
					message.getNotifyId());
			Logger.log("点击通知栏：" + message.getContent());
			MessageDispatcher.openMessage(context, message,
					AppUtil.isAppInForeground(context));
		}
	}

}
