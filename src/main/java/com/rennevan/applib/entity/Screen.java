/*
 * Holds a width and a height in pixels; the constructor sets both, and no method changes them
 * afterward.
 */
package com.rennevan.applib.entity;

/**
 * The display size in pixels.
 */
public class Screen {
    private int widthPixels;
    private int heightPixels;

    /**
     * Values are stored as given, with no check for zero or negative sizes.
     */
    public Screen(int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }
}
