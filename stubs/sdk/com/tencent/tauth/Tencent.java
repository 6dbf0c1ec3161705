package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

/**
 * Stand-in for the QQ open SDK's Tencent class (not served by any Maven repository). Only the
 * members the app calls. A share to QQ or Qzone is accepted and reported done: the listener's
 * onComplete is posted to the main thread. No QQ app or server is involved.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportDone(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportDone(listener);
	}

	/** The result already went to the listener when the share was made, so nothing is left here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	public void releaseResource() {
	}

	private void reportDone(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}
}
