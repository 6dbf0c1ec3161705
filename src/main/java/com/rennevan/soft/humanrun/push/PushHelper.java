/*
 * Starts and stops the push SDK's service through its PushManager singleton, passing the
 * application context held by AppContext.
 */
package com.rennevan.soft.humanrun.push;

import com.igexin.sdk.PushManager;
import com.rennevan.applib.AppContext;

public class PushHelper {

	/**
	 * 开启推送
	 */
	public static void startPush(){
		PushManager.getInstance().initialize(AppContext.getContext());
	}
	
	/**
	 * 停止推送
	 */
	public static void stopPush(){
		PushManager.getInstance().stopService(AppContext.getContext());
	}
}
