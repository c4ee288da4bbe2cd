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

    public ImagePackage(int width, int height, int[] data) {
        mWidth = width;
        mHeight = height;
        mData = data;
    }

    public int[] getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The pixel of this image under (x, y) of a width x height frame laid over it, so an image of
     * another size is read as if scaled to that frame (nearest pixel).
     */
    public int sample(int x, int y, int width, int height) {
        return mData[(int) ((long) y * mHeight / height) * mWidth + (int) ((long) x * mWidth / width)];
    }

    /**
     * The pixel at (x, y), or 0 (transparent) outside the image.
     */
    public int at(float x, float y) {
        if (x < 0 || y < 0 || x >= mWidth || y >= mHeight) {
            return 0;
        }
        return mData[(int) y * mWidth + (int) x];
    }

    /**
     * An alpha image keeps its value in channel 0 (red); a mask keeps channel i at bits 16 - 8i.
     */
    public static int channel(int argb, int index) {
        return (argb >> (16 - 8 * index)) & 0xff;
    }

    public static int gray(int value) {
        return 0xff000000 | value << 16 | value << 8 | value;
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
