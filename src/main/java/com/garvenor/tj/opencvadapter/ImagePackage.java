/*
 * Holds an image as width, height and a row-major int array of packed ARGB pixels with a row
 * stride equal to the width, the form passed to and returned from the native image calls.
 */
package com.garvenor.tj.opencvadapter;

import android.graphics.Bitmap;

/* ImgMatEngine Shell Operation Data Buffer */
public class ImagePackage {
    private int mWidth;
    private int mHeight;
    private int[] mData;

    /* import data */
    public ImagePackage(final Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mData = new int[mHeight * mWidth];
        bitmap.getPixels(mData, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /* init data */
    public ImagePackage(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Java zero-fills the new array, so every pixel starts as transparent black.
        mData = new int[mHeight * mWidth];
    }

    /* convert data to Bitmap and return Bitmap */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mData, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }
}
