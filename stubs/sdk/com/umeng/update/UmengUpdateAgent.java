package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any Maven repository).
 * Only the members the app calls. There is no update server: every check answers "no update"
 * to the update listener, and no dialog is shown.
 */
public class UmengUpdateAgent {
	/** Status given to the update listener: no update available (0 would mean one is). */
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
