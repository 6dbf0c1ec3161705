package com.rennevan.applib.log;

import android.util.Log;

/**
 * Writes the app's log lines to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "humanrun";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    /**
     * The throwable may be null.
     */
    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
