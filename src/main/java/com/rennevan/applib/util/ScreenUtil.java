/*
 * Wraps the display's width and height in pixels, read from the context's resources, into a Screen
 * value.
 */
package com.rennevan.applib.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.rennevan.applib.entity.Screen;

/**
 * Reads the display size in pixels.
 */
public class ScreenUtil {
    public static Screen getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Screen(dm.widthPixels, dm.heightPixels);
    }
}
