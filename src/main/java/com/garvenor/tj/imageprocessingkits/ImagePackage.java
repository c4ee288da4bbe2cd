package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;

/**
 * Holds pixels as packed ARGB ints in row-major order, width*height entries with a stride equal to
 * the width.
 */
public class ImagePackage {
    private int[] mData;
    private int mWidth;
    private int mHeight;

    public ImagePackage(Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mData = new int[mWidth * mHeight];
        bitmap.getPixels(mData, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public ImagePackage(int width, int height) {
        mWidth = width;
        mHeight = height;
        mData = new int[mWidth * mHeight];
    }

    /**
     * Each call allocates a new bitmap that the caller owns; repeated calls do not share one.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mData, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }
}
