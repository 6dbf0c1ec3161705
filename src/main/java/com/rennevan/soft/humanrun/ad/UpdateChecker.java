/*
 * Checks for a newer app build through the Umeng update SDK and decides whether to prompt or force
 * an update from two online config values, "deprecatedVersion" and "newVersion". checkForUpdate
 * refreshes online config and installs a dialog-button listener and an update-result listener. It
 * then turns off the SDK's own popup and starts the check, so only the update listener decides
 * whether a dialog appears. The installed version code is compared against the config: at or below
 * deprecatedVersion means forced, below newVersion means optional.
 */
package com.rennevan.soft.humanrun.ad;

import android.content.Context;
import android.widget.Toast;

import cn.humanrun.worker.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.rennevan.applib.phone.DensityUtil;

public class UpdateChecker {

	private Context context;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void checkForUpdate() {

		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setCatchUncaughtExceptions(true);

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// For any button status other than 5, an installed version at or below
				// deprecatedVersion shows a toast and calls forceUpdate again.
				if (status != 5) {
					String deprecatedVersionStr = MobclickAgent
							.getConfigParams(context, "deprecatedVersion");
					if (deprecatedVersionStr != null) {
						// A missing or non-numeric config value is ignored, and no forced update
						// happens.
						try {
							int deprecatedVersion = Integer
									.parseInt(deprecatedVersionStr);
							if (DensityUtil.getVersionCode() <= deprecatedVersion) {
								Toast.makeText(context, R.string.forceUpdate,
										Toast.LENGTH_LONG).show();
								UmengUpdateAgent.forceUpdate(context);
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse response) {
				switch (updateStatus) {
				// Only status 0 is acted on, and both config values must be present. Example:
				// versionCode 12, deprecatedVersion 10 and newVersion 15 fail the first test but
				// pass 12 < 15, so the dialog is shown. This case then falls through to default,
				// which only breaks.
				case 0:
					String deprecatedVersionStr = MobclickAgent
							.getConfigParams(context, "deprecatedVersion");
					String newVersionStr = MobclickAgent.getConfigParams(
							context, "newVersion");
					System.out.println("deprecatedVersionStr:"
							+ deprecatedVersionStr + "newVersionStr"
							+ newVersionStr);
					if (deprecatedVersionStr != null && newVersionStr != null) {
						try {
							int deprecatedVersion = Integer
									.parseInt(deprecatedVersionStr);
							int newVersion = Integer.parseInt(newVersionStr);
							int versionCode = DensityUtil.getVersionCode();
							if (versionCode <= deprecatedVersion) {
								// 强制更新
								UmengUpdateAgent.showUpdateDialog(context,
										response);
							} else if (versionCode < newVersion)
								UmengUpdateAgent.showUpdateDialog(context, response);
						} catch (Exception ex) {
						}
					}
				default:
					break;
				}
			}
		});

		// Without the automatic popup, a dialog appears only when onUpdateReturned calls
		// showUpdateDialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context);
	}

	/**
	 * Refreshes online config, then starts the forced update without any version comparison.
	 */
	public void forceUpdate() {
		MobclickAgent.updateOnlineConfig(context);
		UmengUpdateAgent.forceUpdate(context);
	}
}
