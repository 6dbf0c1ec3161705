/*
 * Runs start-up work off the main thread. It starts NetService, then, when the stored version code
 * is below 236, rewrites a stored development API domain to the test domain.
 */
package com.rennevan.soft.humanrun;

import android.content.Context;
import android.content.Intent;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.service.NetService;

public class InitThread extends Thread {
	@Override
	public void run() {
		Logger.info("初始化线程");
		Context context = AppContext.getContext();
		Intent intent = new Intent(context, NetService.class);
		context.startService(intent);
		// A missing version reads as 0. A non-numeric stored value makes Integer.valueOf throw,
		// which ends this thread.
		int currentVersionCode = Integer.valueOf(AppContext.getString(
				"version", "0"));
		if (currentVersionCode == 0 || currentVersionCode < 236) {
			String domain = AppContext.getString("domains", "");
			if (domain
					.equalsIgnoreCase("http://api.dev.example/zeus")) {
				// The stored setting and the live ApiUrls change together, so this run and
				// later starts agree.
				AppContext.putString(
						"domains",
						"https://api.test.example/zeus");
				ApiUrls.refreshUrls();
			} else if (domain
					.equalsIgnoreCase("http://api.prod.example/zeus")) {

			}
		}
	}
}
