/*
 * Wraps a native blending library so Android bitmaps can be blended and transformed. Each bitmap
 * is flattened to an int pixel array by OpencvUtil and handed to a static native method, and each
 * result array comes back the same way and is rebuilt into a Bitmap. The native methods are static
 * and take no handle, so a Blend instance keeps only the width and height cached by initParameter.
 * That call must come before any getter, or the output bitmaps are built with zero dimensions.
 */
package com.garvenor.tj.imageprocessingsupportengine;

import android.graphics.Bitmap;
import android.graphics.Point;

public class Blend {
    private int width;
    private int height;

    static {
        // Runs once when the class is initialised, so every native method below is bound before
        // first use; if the library cannot be found, loading the class throws
        // UnsatisfiedLinkError.
        System.loadLibrary("ImageProcessingSupportEngine");
    }

    /**
     * Sets the only dimensions the getters use for rebuilding bitmaps, so a later result array is
     * read as width by height of this mask.
     */
    public void initParameter(Bitmap mask) {
        width = mask.getWidth();
        height = mask.getHeight();
        int[] pixels = OpencvUtil.bitmapToPixels(mask);
        initParameterNative(mask.getWidth(), mask.getHeight(), pixels);
    }

    /**
     * Leaves the cached width and height unchanged, so the getters still size their bitmaps from
     * the mask given to initParameter.
     */
    public void initBlend(Bitmap maskChannel) {
        int[] pixels = OpencvUtil.bitmapToPixels(maskChannel);
        initBlendNative(maskChannel.getWidth(), maskChannel.getHeight(), pixels);
    }

    public void releaseParameter() {
        releaseParameterNative();
    }

    /**
     * Calls the alpha-channel step before reading the result, which getResultBitmap does not do.
     */
    public Bitmap getBlendResult() {
        setMaskAlphaChannelNative();
        int[] result = getResultBlendNative();
        return OpencvUtil.pixelsToBitmap(width, height, result);
    }

    public void setScale(float scale) {
        setScaleNative(scale);
    }

    public void setRotate(float degree) {
        setRotateNative(degree);
    }

    public void setTranslate(Point touchPoint) {
        // Passes y first and x second, so for Point(10, 40) the native x parameter receives 40 and
        // y receives 10.
        setTranslateNative(touchPoint.y, touchPoint.x);
    }


    public Bitmap getResultBitmap() {
        return OpencvUtil.pixelsToBitmap(width, height, getResultBlendNative());
    }

    public Bitmap getAffineBitmap() {
        return OpencvUtil.pixelsToBitmap(width, height, getAffineBlendNative());
    }

    /**
     * None of the apply methods returns anything, so a blended bitmap is only obtained afterwards
     * through one of the get methods.
     */
    public void applyNormal() {
        normalNative();
    }

    public void applyDarken() {
        darkenNative();
    }

    public void applyLighten() {
        lightenNative();
    }

    public void applyMultiply() {
        mltiplyNative();
    }

    public void applyColorBurn() {
        colorBurnNative();
    }

    public void applyLinearBurn() {
        linerBurnNative();
    }

    public void applyScreen() {
        screenNative();
    }

    public void applyColorDodge() {
        colorDodgeNative();
    }

    public void applyLinearDodge() {
        linearDodgeNative();
    }

    public void applyOverlay() {
        overlayNative();
    }

    public void applySoftLight() {
        softLightNative();
    }

    public void applyHardLight() {
        hardLightNative();
    }

    public void applyVividLight() {
        vivdLightNative();
    }

    public void applyLinearLight() {
        linearLightNative();
    }

    public void applyPinLight() {
        pinLightNative();
    }

    public void applyDifference() {
        differenceNative();
    }

    public void applyExclusion() {
        exclusionNative();
    }

    private native static void initParameterNative(int width, int height, int[] pixels);
    private native static void initBlendNative(int width, int height, int[] pixels);
    private native static void releaseParameterNative();
    private native static int[] setMaskAlphaChannelNative();
    private native static int[] getResultBlendNative();
    private native static void setScaleNative(float scale);
    private native static void setRotateNative(float degree);
    private native static void setTranslateNative(int x, int y);
    private native static int[] getAffineBlendNative();
    private native static void normalNative();
    private native static void darkenNative();
    private native static void lightenNative();
    private native static void mltiplyNative();
    private native static void colorBurnNative();
    private native static void linerBurnNative();
    private native static void screenNative();
    private native static void colorDodgeNative();
    private native static void linearDodgeNative();
    private native static void overlayNative();
    private native static void softLightNative();
    private native static void hardLightNative();
    private native static void vivdLightNative();
    private native static void linearLightNative();
    private native static void pinLightNative();
    private native static void differenceNative();
    private native static void exclusionNative();
}
