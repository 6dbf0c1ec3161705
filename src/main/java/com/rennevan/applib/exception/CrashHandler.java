/*
 * Handles uncaught exceptions by starting a new thread with its own Looper, which logs the
 * throwable when debugging is enabled and then passes the failing thread and throwable to an
 * optional listener.
 */
package com.rennevan.applib.exception;

import android.os.Looper;

import com.rennevan.applib.config.Config;
import com.rennevan.applib.log.LogUtil;

/** 
 * @name CrashHandler 
 * @description 捕捉应用程序异常的类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**监听器**/
	private OnListener mListener;
	
	/**
	  * CrashHandler
	  * 构造捕捉应用程序异常的类
	  * 
	  * @param listener 异常退出监听器
	 */
	public CrashHandler(OnListener listener) {
		mListener = listener;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Preparing a Looper lets handlers made by the listener run here, and loop() keeps
				// this thread alive.
				Looper.prepare();
				if(Config.DEBUG){
					LogUtil.writeByException(ex,null);
				}
				if(mListener != null){
					mListener.exiting(thread,ex);
				}
				Looper.loop();
			}
		}).start();
	}
	
	public interface OnListener{
		void exiting(Thread thread,Throwable ex);
	}
}
