/*
 * Bridges film and mask Bitmaps to a native library, converting each image to a packed ARGB int
 * array and each returned array back to a Bitmap. initParameter must run first, because it records
 * the film size, and every later result that comes back as a bare array is rebuilt at that size.
 * The natives are static, so whatever state they keep is not tied to one Focus object. The adjust
 * helpers chain several native calls in a fixed order: set the parameters, reverse a mask, then
 * rebuild the mask and read it back.
 */
package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

public class Focus {

    private int mfilmHeight;
    private int mfilmWidth;

    static {
        // Runs once, when the class is initialised, so the native methods below are bound before
        // any instance method calls them.
        System.loadLibrary("ImageProcessingKits");
    }

    public Bitmap initParameter(Bitmap filmBitmap, Bitmap maskBitmap, int pathStep) {

        // This size is kept for every later Bitmap built from an array the natives return, so
        // later films are expected to match it.
        mfilmWidth = filmBitmap.getWidth();
        mfilmHeight = filmBitmap.getHeight();

        int[] filmBuff = OpencvUtil.BitmapToIntArray(filmBitmap);
        int[] maskBuff = OpencvUtil.BitmapToIntArray(maskBitmap);
        int[] resultBuff = initParameter(mfilmWidth, mfilmHeight, filmBuff, maskBuff, pathStep);
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);
    }

    /**
     * Sends the bitmap's own size with its pixels but leaves the stored film size alone, so
     * results built afterwards still use the size from initParameter.
     */
    public void resetFilm(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] intBuff = OpencvUtil.BitmapToIntArray(bitmap);
        resetFilm(w, h, intBuff);
    }

    /**
     * Unlike resetFilm, this sends the stored film size, so filmBitmap should have that size for
     * the buffer length and the stated size to agree.
     */
    public void resetAdjustMat(Bitmap filmBitmap) {
        int[] filmBuff = OpencvUtil.BitmapToIntArray(filmBitmap);
        resetAdjustMat(mfilmWidth, mfilmHeight, filmBuff);
    }

    /**
     * Sized from the mask itself, not from the stored film size, both for the native call and for
     * the returned Bitmap.
     */
    public Bitmap resetMaskColorChannels(Bitmap maskBitmap) {

        int w = maskBitmap.getWidth();
        int h = maskBitmap.getHeight();
        int[] intBuff = OpencvUtil.BitmapToIntArray(maskBitmap);
        int[] resultBuff = resetMaskColorChannels(w, h, intBuff);
        return OpencvUtil.IntArrayToBitmap(w, h, resultBuff);
    }

    public Bitmap resetMaskcolorChannelsUsingBlend(float rate) {
        int[] resultBuff = resetMaskcolorChannelsUsingBlendNative(rate);
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);
    }

    public void setRadius(int r) {
        setRadiusNative(r);
    }

    /**
     * The native flag is an int: 1 for true, 0 for false.
     */
    public void setClearBrushFlag(boolean flag) {
        if (flag) {
            setClearBrushFlag(1);
        } else {
            setClearBrushFlag(0);
        }

    }

    /**
     * Wraps the array the native brush returns as a film-size Bitmap; brushBuff calls a separate
     * native and builds no Bitmap.
     */
    public Bitmap brush(int row, int col) {
        int[] resultBuff = brushNative(row, col);
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);
    }

    public void brushBuff(int row, int col) {
        brushBuffNative(row, col);
    }

    public void saveCurrentOperation() {
        saveCurrentOperationNative();
    }

    public Bitmap undo() {
        int[] resultBuff = undoNative();

        // Only undo checks for a null array, and it hands that null back instead of building a
        // Bitmap.
        if (null == resultBuff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);

    }

    public Bitmap getClearImage() {
        int[] resultBuff = getClearImageNative();
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);
    }

    public Bitmap getMask() {
        int[] resultBuff = getMaskNative();
        return OpencvUtil.IntArrayToBitmap(mfilmWidth, mfilmHeight, resultBuff);
    }

    /**
     * Blur is set to 0 so only contrast and luminance take effect, and the contrast mask is
     * reversed before the change mask is rebuilt and read through getMask.
     */
    public Bitmap resetContrastAndLuminance(float c, float l) {
        imageAdjustSetContrast(c);
        imageAdjustSetLuminance(l);
        imageAdjustSetBlur(0);

        reverseContrastMask();
        return getContrastAndLuminanceChangeMask();
    }

    /**
     * Mirrors resetContrastAndLuminance: contrast and luminance go to 0, only blur is set, and the
     * blur mask is reversed before it is rebuilt.
     */
    public Bitmap resetBlur(float rate) {
        imageAdjustSetContrast(0);
        imageAdjustSetLuminance(0);
        imageAdjustSetBlur(rate);

        reverseFlurMask();
        return getBlurChangeMask();
    }

    /**
     * Uses the same blur-mask reversal as resetBlur, then reads the mask without rebuilding a
     * change mask first.
     */
    public Bitmap resetMosaic() {
        resetMosaicNative();
        reverseFlurMask();
        return getMask();
    }

    public void imageAdjustSetBlur(float rate) {
        imageAdjustSetBlurNative(rate);
    }

    public void imageAdjustSetContrast(float c) {
        imageAdjustSetContrastNative(c);
    }

    public void imageAdjustSetLuminance(float l) {
        imageAdjustSetLuminanceNative(l);
    }

    /**
     * The change mask is computed first, and getMask then reads it out at the stored film size.
     */
    public Bitmap getContrastAndLuminanceChangeMask() {
        contrastAndLuminanceChangeMask();
        return getMask();
    }

    public Bitmap getBlurChangeMask() {
        blurChangeMask();
        return getMask();
    }

    public void reverseFlurMask() {
        reverseFlurMaskNative();
    }

    public void reverseContrastMask() {
        reverseContrastMaskNative();
    }

    public void releaseParameter() {
        releaseParameterNative();
    }

    private native static void test();

    private native static int[] initParameter(int imageWidth, int imageHeight, int[] filmBuff, int[] maskBuff, int pathStepWidth);

    private native static void resetFilm(int imageWidth, int imageHeight, int[] newFilmBuff);

    private native static void resetAdjustMat(int imageWidth, int imageHeight, int[] filmBuff);

    private native static int[] resetMaskColorChannels(int imageWidth, int imageHeight, int[] maskBuff);

    private native static int[] resetMaskcolorChannelsUsingBlendNative(float rate);

    private native static void setRadiusNative(int r);

    private native static void setClearBrushFlag(int flag);

    private native static int[] brushNative(int row, int col);

    private native static void brushBuffNative(int row, int col);

    private native static void saveCurrentOperationNative();

    private native static int[] undoNative();

    private native static int[] getClearImageNative();

    private native static int[] getMaskNative();

    private native static void resetMosaicNative();

    private native static void releaseParameterNative();

    private native static void imageAdjustSetBlurNative(float rate);

    private native static void imageAdjustSetContrastNative(float c);

    private native static void imageAdjustSetLuminanceNative(float l);

    private native static void contrastAndLuminanceChangeMask();

    private native static void blurChangeMask();

    private native static void reverseFlurMaskNative();

    private native static void reverseContrastMaskNative();


}
