/*
 * Holds app-wide static state that init fills in: the context, a preference file named
 * "sys_setting", screen info, the package name, and the current user id set from outside. init
 * must run before getString or putString, because both use sharedPreferences directly. init also
 * starts a background thread that writes device identifiers into the same preferences, and
 * installs a crash handler when the config enables it. exitApp finishes every activity in
 * ActivityStack and clears three caches, while exitProcess ends the process after a short delay.
 */
package com.rennevan.applib;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennevan.applib.cache.BaseDataCache;
import com.rennevan.applib.cache.SystemCache;
import com.rennevan.applib.cache.UserCache;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.crash.CrashHandler;
import com.rennevan.applib.entity.Screen;
import com.rennevan.applib.util.DelayedRunner;
import com.rennevan.applib.util.PrefsUtil;
import com.rennevan.applib.util.ScreenUtil;

public class AppContext {
    private static String packageName;
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static Screen screen;
    private static String userId;

    public static String getUserId() {
        return userId;
    }

    public static String getString(String key, String defaultValue) {
        // Throws NullPointerException if init has not run yet, since sharedPreferences is still
        // null.
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void init(Context appContext) {
        context = appContext;
        sharedPreferences = PrefsUtil.getPrefs(context, "sys_setting");
        screen = ScreenUtil.getScreenInfo(context);
        packageName = context.getPackageName();
        // Started only after sharedPreferences is assigned, because DeviceInfoThread reads and
        // writes through getString and putString.
        new DeviceInfoThread().start();
        if (CacheConfig.crashHandlerEnabled) {
            CrashHandler.getInstance().init(context);
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static Screen getScreen() {
        return screen;
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void exitApp() {
        //关闭 页面堆栈
        ActivityStack.finishAll();
        //清除缓存
        clearMemoryCache();
        // Each clear step checks its cache factory first, so a cache that was never set up is
        // skipped.
        clearImageCache();
        clearCache();
    }

    public static void clearCache() {
        // Only clears when a factory is set, and reset always follows clear for the same cache.
        if (UserCache.getFactory() != null) {
            UserCache.getCache().clear();
            UserCache.reset();
        }
    }

    public static void exitProcess() {
        // The exit task runs 200 ms after posting rather than immediately.
        new DelayedRunner().postDelayed(new DelayedRunner.Task() {
            @Override
            public void run() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 200L);
    }

    private static void clearMemoryCache() {
        if (BaseDataCache.getFactory() != null) {
            BaseDataCache.getCache().clear();
            BaseDataCache.reset();
        }
    }

    public static void clearImageCache() {
        if (SystemCache.getFactory() != null) {
            SystemCache.getCache().clear();
            SystemCache.reset();
        }
    }
}
