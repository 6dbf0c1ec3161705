/*
 * Starts and stops the PushManager push service with the application-wide context.
 */
package com.rennevan.soft.humanrun.push;

import com.igexin.sdk.PushManager;
import com.rennevan.applib.AppContext;

public class PushUtil {
	
	public static void init(){
		PushManager.getInstance().initialize(AppContext.getContext());
	}
	
	public static void destory(){
		PushManager.getInstance().stopService(AppContext.getContext());
	}

}
