package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by any Maven repository). Only the
 * members the app calls. initialize hands the app a client id the way the SDK does, by a
 * broadcast to the app's PushReceiver (action 10002 with "clientid"); the id is made once and kept
 * in the app's prefs. A push payload reaches the app as the broadcast PushReceiver handles
 * (action 10001 with "payload" bytes, "taskid", "messageid"); this class sends none itself.
 */
public class PushManager {
	/** The action the app's PushReceiver filters on in the manifest. */
	public static final String ACTION = "com.igexin.sdk.action.humanrun";

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = app.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName())
				.putExtra("action", 10002).putExtra("clientid", clientId));
	}

	public void stopService(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}
}
