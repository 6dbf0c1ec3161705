/*
 * Turns failed network calls and API error codes into user feedback and navigation.
 * handleException picks a message for an IOException. handleResult shows the result message, sends
 * code 3000 to the login screen and closes the screen on 3006, then returns whether the caller
 * should handle the result itself.
 */
package com.rennevan.soft.humanrun.error;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.humanrun.worker.R;

import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 接口返回错误处理
 * 
 */
public class ApiErrorHandler {

	/**
	 * 连接错误处理
	 */
	public static void handleException(final BaseActivity activity,
			final IOException e) {
		// Does nothing without an activity, and a null exception shows the generic error. Outside
		// debug, a timeout, either direct or as the cause, shows the timeout text. A message of
		// Canceled in any letter case shows nothing, and anything else shows the generic error.
		if (activity != null) {
			if (e != null) {
				if (CacheConfig.debugEnabled) {
					activity.showMessage(e.getMessage());
				} else {
					if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
						activity.showMessage(activity.getString(R.string.error_timeout));
					} else if (!"Canceled".equalsIgnoreCase(e.getMessage())) {
						activity.showMessage(activity.getString(R.string.error_do));
					}
				}
			} else {
				activity.showMessage(activity.getString(R.string.error_do));
			}
		}
	}

	/**
	 * api 返回的错误处理
	 */
	@SuppressLint("InlinedApi")
	public static boolean handleResult(final Result<?> result,
			final Context context, final boolean showMessage) {
		// Returns true only when result and context are non-null and the code is neither 3000 nor
		// 3006. For example, code 1001 gives true and code 3000 gives false. getCode must not
		// return null. The delayed tasks use new Handler(), so this must run on a thread with a
		// Looper.
		boolean callback = false;
		if (result != null && context != null) {
			if (showMessage) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).showMessage(result.getMsg());
				} else {
					// A context that is not a BaseActivity falls back to the top tracked activity
					// for showing the message.
					if (ActivityStack.getTopActivity() instanceof BaseActivity) {
						((BaseActivity) ActivityStack.getTopActivity())
								.showMessage(result.getMsg());
					}
				}
			}
			if (result.getCode().equals("3000")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Activity activity = ActivityStack.getTopActivity();
						// Nothing happens when LoginAct is already the top activity.
						if (activity == null
								|| !activity.getClass().getName()
										.equals(LoginAct.class.getName())) {
							UserApi.logout(AppContext.getContext());
							Intent intent = new Intent(context, LoginAct.class);
							// NEW_TASK lets startActivity work when context is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							// MainAct is kept open; any other BaseActivity is finished before the
							// transition is applied.
							if (context instanceof BaseActivity) {
								if (!context.getClass().getName()
										.equals("com.rennevan.soft.humanrun.act.MainAct")) {
									((BaseActivity) context).finish();
								}
								((BaseActivity) context).overridePendingTransition(
										R.anim.login_anim_in,
										R.anim.in_login_anim_out);
							}
						}
					}
				}, 500);
			} else if (result.getCode().equals("3006")) {
				if (context instanceof BaseActivity && !context.getClass().getName()
						.equals("com.rennevan.soft.humanrun.act.MainAct")) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) context).finish();
						}
					}, 500);
				}
			} else {
				callback = true;
			}
		}
		return callback;
	}
}
