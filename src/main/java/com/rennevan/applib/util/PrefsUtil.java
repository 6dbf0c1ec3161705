/*
 * Returns the named SharedPreferences file in private mode, which only this app can read; the same
 * name gives the same file.
 */
package com.rennevan.applib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a private SharedPreferences file.
 */
public class PrefsUtil {
    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
