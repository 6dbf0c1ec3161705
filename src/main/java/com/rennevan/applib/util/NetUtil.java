/*
 * Reports whether an active network exists and is connected; isConnected and checkNetwork return
 * the same result.
 */
package com.rennevan.applib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state. isConnected and checkNetwork are the same
 * check under the names other callers use.
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // The active network must report itself connected, not just exist; otherwise the result is
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable(context);
    }
}
