package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

import com.garvenor.tj.imageprocessingkits.ImagePackage;

/**
 * Holds two sizes. getShowImage is rebuilt at the base size, and the blend alpha and result
 * getters at the blend size. So initBase and initBlend must run before those getters; until then
 * the sizes are zero.
 */
public class ImageBlender {

    private int mBaseWidth, mBaseHeight, mBlendWidth, mBlendHeight;

    static {
        System.loadLibrary("ImageProcessingKits");
    }

    public void initBase(Bitmap baseImage) {
        mBaseWidth = baseImage.getWidth();
        mBaseHeight = baseImage.getHeight();
        int[] baseBuff = OpencvUtil.BitmapToIntArray(baseImage);
        initBaseNative(mBaseWidth, mBaseHeight, baseBuff);
    }

    /**
     * Records the blend size. initScale goes to native code unchanged.
     */
    public void initBlend(Bitmap blendImage, float initScale) {
        mBlendWidth = blendImage.getWidth();
        mBlendHeight = blendImage.getHeight();
        int[] blendBuff = OpencvUtil.BitmapToIntArray(blendImage);
        initBlendNative(mBlendWidth, mBlendHeight, blendBuff, initScale);

    }

    public void releaseParameter() {
        releaseParameterNative();
    }

    public void blenderScale(float scale) {
        blenderScaleNative(scale);
    }

    public void blenderRotate(float angle) {
        blenderRotateNative(angle);
    }

    /**
     * The translation is in whole pixels.
     */
    public void blenderTranslate(int dx, int dy) {
        blenderTranslateNative(dx, dy);
    }

    public void changingBlendAlpha(Bitmap alpha) {
        int[] newAlphaBuff = OpencvUtil.BitmapToIntArray(alpha);
        // Only the pixel array crosses to native code, with no width or height. The native side
        // has only its length to go by.
        changingBlendAlphaNative(newAlphaBuff);
    }

    public void copyBlendAlpha(Bitmap alpha) {
        int[] alphaBuff = OpencvUtil.BitmapToIntArray(alpha);
        // Same conversion as changingBlendAlpha, but calls a different native entry point.
        copyBlendAlpha(alphaBuff);
    }

    public float getBlenderScale() {
        return getBlenderScaleNative();
    }

    public int getBlenderTranslateX() {
        return getBlenderTranslateXNative();
    }

    public int getBlenderTranslateY() {
        return getBlenderTranslateYNative();
    }

    public Bitmap getBlendAlphaImage() {
        int[] alphaBuff = getBlendAlphaImageNative();
        return getBlendSizeBitmapFromBuff(alphaBuff);
    }

    /**
     * Base size, unlike the other result getters, which use the blend size.
     */
    public Bitmap getShowImage() {
        int[] showBuff = getShowImageNative();
        return getBaseSizeBitmapFromBuff(showBuff);

    }

    public Bitmap getBlendResultImage() {
        int[] resultBuff = getBlendResultImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    public Bitmap getBlendResultRGBImage() {
        int[] resultBuff = getBlendResultRGBImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    public Bitmap getBlendResultAplhaImage() {
        int[] resultBuff = getBlendResultAplhaImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    public Bitmap getHQBlend(Bitmap fore, Bitmap back, int blendType) {
        // Does not use or change the stored sizes. The result's size comes from the returned
        // ImagePackage.
        return getHQBlend(new ImagePackage(fore), new ImagePackage(back), blendType).getBitmap();
    }

    /**
     * The blend-mode setters below return nothing. Any effect is seen only through the result
     * getters.
     */
    public void normal() {
        normalNative();
    }

    public void darken() {
        darkenNative();
    }

    public void lighten() {
        lightenNative();
    }

    public void mltiply() {
        mltiplyNative();
    }

    public void colorBurn() {
        colorBurnNative();
    }

    public void linerBurn() {
        linerBurnNative();
    }

    public void screen() {
        screenNative();
    }

    public void colorDodge() {
        colorDodgeNative();
    }

    public void linearDodge() {
        linearDodgeNative();
    }

    public void overlay() {
        overlayNative();
    }

    public void softLight() {
        softLightNative();
    }

    public void hardLight() {
        hardLightNative();
    }

    public void vivdLight() {
        vivdLightNative();
    }

    public void linearLight() {
        linearLightNative();
    }

    public void pinLight() {
        pinLightNative();
    }

    public void difference() {
        differenceNative();
    }

    public void exclusion() {
        exclusionNative();
    }

    private native static void initBaseNative(int baseWidth, int baseHeight, int[] baseBuff);

    private native static void initBlendNative(int blendWidth, int blendHeight, int[] blendBuff, float initScale);

    private native static void releaseParameterNative();

    private native static void blenderScaleNative(float scale);

    private native static void blenderRotateNative(float angle);

    private native static void blenderTranslateNative(int dx, int dy);

    private native static void changingBlendAlphaNative(int[] buff);

    private native static void copyBlendAlpha(int[] buff);

    private native static float getBlenderScaleNative();

    private native static int getBlenderTranslateXNative();

    private native static int getBlenderTranslateYNative();

    private native static int[] getBlendAlphaImageNative();

    private native static int[] getShowImageNative();

    private native static int[] getBlendResultImageNative();

    private native static int[] getBlendResultRGBImageNative();

    private native static int[] getBlendResultAplhaImageNative();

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

    private native static ImagePackage getHQBlend(ImagePackage fore, ImagePackage back, int blendType);

    /**
     * A null buffer is passed on as null.
     */
    private Bitmap getBaseSizeBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mBaseWidth, mBaseHeight, buff);
    }

    /**
     * A null buffer is passed on as null.
     */
    private Bitmap getBlendSizeBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mBlendWidth, mBlendHeight, buff);
    }
}
