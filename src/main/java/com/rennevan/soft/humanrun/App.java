/*
 * Sets up the application process at start and tears it down on demand. onCreate fixes the debug
 * and crash flags, initialises AppContext and the image loader, then hands service start-up and
 * stored-setting migration to a background InitThread. exitApp finishes every tracked activity,
 * drops app state and ends the process.
 */
package com.rennevan.soft.humanrun;

import android.app.Application;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.image.ImageLoaderManager;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.ConfigApi;
import com.rennevan.soft.humanrun.api.IndexApi;
import com.rennevan.soft.humanrun.api.SettingApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.config.DebugConfig;
import com.rennevan.soft.humanrun.push.NotificationHelper;
import com.rennevan.soft.humanrun.push.PushHelper;
import com.rennevan.soft.humanrun.service.NetService;

import de.greenrobot.event.EventBus;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Debug mode and the crash handler are turned off before AppContext.init. debugEnabled
		// also sets the analytics debug mode below and makes ApiErrorHandler show raw exception text.
		CacheConfig.debugEnabled = false;
		CacheConfig.crashHandlerEnabled = false;
		DebugConfig.isDebug = false;
		AppContext.setUserId("humanrun");
		AppContext.init(this);
		ImageLoaderManager.getInstance().init();
		Logger.info("APP初始化");
		// InitThread reads its context from AppContext, so it starts only after init.
		new InitThread().start();
		MobclickAgent.setDebugMode(CacheConfig.debugEnabled);
	}

	public static void exitApp() {
		Logger.info("APP退出");
		ActivityStack.finishAll();
		EventBus.getDefault().removeAllStickyEvents();
		NotificationHelper.getInstance(AppContext.getContext()).cancelAll();
		// A logged-in session clears the cached user and the cached API data. Push is stopped only
		// when no user is logged in.
		if (UserApi.isLoggedIn()) {
			UserApi.resetCachedUser();
			IndexApi.clear();
			SettingApi.clear();
			AreaApi.clear();
			ConfigApi.clear();
		} else {
			PushHelper.stopPush();
		}
		AppContext.getContext().stopService(
				new Intent(AppContext.getContext(), NetService.class));
		// Analytics is told of the kill before AppContext.exitProcess is called.
		MobclickAgent.onKillProcess(AppContext.getContext());
		AppContext.exitProcess();
		AppContext.clearImageCache();
	}
}
