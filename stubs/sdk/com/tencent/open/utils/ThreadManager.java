package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ open SDK's ThreadManager (not served by any Maven repository): only the
 * main-thread handler the app posts to.
 */
public class ThreadManager {
	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
