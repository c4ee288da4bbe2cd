/*
 * Holds a width and height in pixels, filled directly, from two ints, or from a bitmap's current
 * dimensions.
 */
package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;

/**
 * A mutable width and height in pixels.
 */
public class IntSize {
    public int width;
    public int height;

    public IntSize() {
    }

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public IntSize(Bitmap bitmap) {
        setParametersWithBitmap(bitmap);
    }

    /**
     * Reads the bitmap's size once; the fields do not follow later changes to the bitmap.
     */
    public void setParametersWithBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
