/*
 * Process-wide singleton that posts one system notification per push message and keeps track of
 * their ids. showNotification gives each message the next id, counting up from 1001, and stores it
 * in the message so a tap can cancel it. It builds a notification whose tap broadcasts to
 * NotificationBroadcast. It then sends a local "MainAct.MessageTip" broadcast and hands the
 * message to MessageDispatcher.showMessage. The ids are also kept as strings in notifyIds, which
 * both cancel methods update.
 */
package com.rennevan.soft.humanrun.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.humanrun.worker.R;

import com.rennevan.applib.util.AppUtil;
import com.rennevan.soft.humanrun.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
	private int notifyId; //id编号
	private NotificationManager notificationManager;
	private Context context;
	
	private static LocalBroadcastManager localBroadcastManager;
	
	private List<String> notifyIds;	
	
	private static NotificationHelper instance;
	
	/**
	 * Only the context from the first getInstance call is kept.
	 */
	private NotificationHelper(Context context){
		this.context = context;
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		notifyId = 1000;
		notifyIds = new ArrayList<String>();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance; later contexts are ignored.
	 */
	public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
        	instance = new NotificationHelper(context);
        }
        return instance;
    }
	
	public void cancelAll(){
		notifyIds.clear();
		notificationManager.cancelAll();
	}
	public void cancelNotification(int id) {
		// Ids are stored as strings, so remove("" + id) removes by value rather than by list
		// index, as remove(int) would.
		notifyIds.remove("" + id);
		notificationManager.cancel(id);
	}
	
	@SuppressLint("InlinedApi")
	public void showNotification(Message message){
		// The counter starts at 1000, so the first message gets 1001. It restarts whenever a new
		// instance is created.
		notifyId += 1;		
		message.setNotifyId(notifyId);
		
		notifyIds.add("" + notifyId);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle(message.getTypeName());
		if (!TextUtils.isEmpty(message.getTitle())) {
			builder.setContentText(message.getTitle());
		} else {
			builder.setContentText(message.getContent());
		}
		Intent notifyIntent = new Intent(context, NotificationBroadcast.class)
				.setAction("humanrun_NotificationBroadcast")
				.putExtra("data", message);
		// Using notifyId as the request code gives each notification its own PendingIntent, so
		// extras from different messages do not overwrite each other. FLAG_ONE_SHOT lets each one
		// fire once.
		builder.setContentIntent(PendingIntent.getBroadcast(context, notifyId, notifyIntent,
				PendingIntent.FLAG_ONE_SHOT));
		builder.setDefaults(3);
		builder.setTicker(message.getTypeName());
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setSmallIcon(R.drawable.ic_launcher);

		builder.build().flags = Notification.FLAG_NO_CLEAR;
		
		notificationManager.notify(notifyId, builder.build());
		
		localBroadcastManager.sendBroadcast(new Intent("MainAct.MessageTip").putExtra("isShow", true));
		
		MessageDispatcher.showMessage(context, message, AppUtil.isAppInForeground(context));
	}
}
