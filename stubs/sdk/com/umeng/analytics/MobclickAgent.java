package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any Maven repository).
 * Only the members the app calls; nothing is collected or sent. No online parameters are set,
 * so getConfigParams answers null.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}

	public static String getConfigParams(Context context, String key) {
		return null;
	}
}
