package com.rennevan.applib.phone;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.image.ImageOptions;
import com.rennevan.applib.util.DeviceIdUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;

/**
 * A catch-all of helpers: sizes, version, money
 * rounding, share thumbnails, image options, map coordinates, installed apps and download
 * helpers. Several names do the same job because the callers use them.
 */
public class DensityUtil {

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.getContext().getResources().getDisplayMetrics());
    }

    public static float dip2px(float dp) {
        return dpToPx(dp);
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getVersionCode() {
        return Integer.parseInt(DeviceIdUtil.getVersionInfo()[1]);
    }

    public static String getVersionName() {
        return DeviceIdUtil.getVersionInfo()[0];
    }

    /**
     * Rounded half up to 2 decimals (fen).
     */
    public static float round(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float roundMoney(float value) {
        return round(value);
    }

    /**
     * PNG bytes of the bitmap, for a share thumbnail; recycles it when asked.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        return bitmapToByteArray(bitmap, recycle);
    }

    /**
     * A copy no larger than 120 px a side, small enough for a share thumbnail.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static DisplayImageOptions getImageOptions() {
        return ImageOptions.getDefaultOptions();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return ImageOptions.getDefaultOptions();
    }

    /**
     * Converts a GCJ-02 (Amap) point to Baidu's BD-09. The callers (MapNavigator) pass and read
     * the longitude first: returns {lng, lat} for (lng, lat).
     */
    public static double[] convertLatLngFromAmapToBaidu(double lng, double lat) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static HttpURLConnection setTimeout(HttpURLConnection conn, int timeout) {
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    /**
     * Percent done, 0 when the total is unknown (-1) or 0.
     */
    public static int getProgress(int count, int total) {
        return total > 0 ? (int) (count * 100L / total) : 0;
    }
}
