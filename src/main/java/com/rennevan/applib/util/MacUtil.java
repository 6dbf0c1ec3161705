/*
 * Gets the WifiManager from the application context, reads the current connection info and returns
 * its MAC address string.
 */
package com.rennevan.applib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi MAC address, "" when unknown.
 */
public class MacUtil {
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // A missing connection info and a null address both give the empty string.
            return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
        } catch (Exception e) {
            // Any exception, such as one from a null WifiManager, also gives the empty string.
            return "";
        }
    }
}
