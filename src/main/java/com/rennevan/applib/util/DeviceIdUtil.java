package com.rennevan.applib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.rennevan.applib.AppContext;

import java.util.UUID;

/**
 * The device id and the app's version.
 */
public class DeviceIdUtil {

    /**
     * The Android id, or a random UUID when the device has none.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /**
     * [0] versionName, [1] versionCode; never null.
     */
    public static String[] getVersionInfo() {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new String[]{String.valueOf(info.versionName), String.valueOf(info.versionCode)};
        } catch (Exception e) {
            return new String[]{"", "0"};
        }
    }
}
