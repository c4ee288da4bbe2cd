/*
 * Places a blend image over a base image in native code and combines the two with one of seventeen
 * blend modes. initBase and initBlend send each image's pixels to the native side and record that
 * image's size. Scale, rotation, translation and alpha setters then change how the blend image is
 * placed and masked. Each blend method runs its mode natively and returns nothing. Results are
 * read back through the getters: getShowImage comes out at the base size and the other image
 * getters at the blend size, so both init methods must run first. All native methods are static,
 * so the blender state is shared across instances.
 */
package com.garvenor.tj.imageprocessingsupportengine;

import android.graphics.Bitmap;

public class ImageBlender {
    private int baseWidth;
    private int baseHeight;
    private int blendWidth;
    private int blendHeight;

    public void initBase(Bitmap base) {
        baseWidth = base.getWidth();
        baseHeight = base.getHeight();
        initBaseNative(baseWidth, baseHeight, OpencvUtil.bitmapToPixels(base));
    }

    /**
     * scale is handed over as the starting scale; getBlenderScale later reports the current native
     * value, which setBlenderScale may have changed since.
     */
    public void initBlend(Bitmap blend, float scale) {
        blendWidth = blend.getWidth();
        blendHeight = blend.getHeight();
        initBlendNative(blendWidth, blendHeight, OpencvUtil.bitmapToPixels(blend), scale);
    }

    public void release() {
        releaseParameterNative();
    }

    public void setBlenderScale(float scale) {
        blenderScaleNative(scale);
    }

    public void setBlenderRotation(float angle) {
        blenderRotateNative(angle);
    }

    public void setBlenderTranslation(int x, int y) {
        blenderTranslateNative(x, y);
    }

    /**
     * Only the pixel array is sent, with no width or height, so how its size is read is left to
     * the native side.
     */
    public void setChangingBlendAlpha(Bitmap alpha) {
        changingBlendAlphaNative(OpencvUtil.bitmapToPixels(alpha));
    }

    public void setCopyBlendAlpha(Bitmap alpha) {
        copyBlendAlpha(OpencvUtil.bitmapToPixels(alpha));
    }

    /**
     * The scale and translation getters read the transform back from native state, so they reflect
     * every change made since initBlend.
     */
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
        return toBlendBitmap(getBlendAlphaImageNative());
    }

    /**
     * The only image getter sized like the base image rather than the blend image.
     */
    public Bitmap getShowImage() {
        return toBaseBitmap(getShowImageNative());
    }

    public Bitmap getBlendResultImage() {
        return toBlendBitmap(getBlendResultImageNative());
    }

    public Bitmap getBlendResultRgbImage() {
        return toBlendBitmap(getBlendResultRGBImageNative());
    }

    public Bitmap getBlendResultAlphaImage() {
        return toBlendBitmap(getBlendResultAplhaImageNative());
    }

    /**
     * Each blend method only runs its mode on the native side; the getters read the resulting
     * images afterwards.
     */
    public void blendNormal() {
        normalNative();
    }

    public void blendDarken() {darkenNative();}

    public void blendLighten() {lightenNative();}

    public void blendMultiply() {mltiplyNative();}

    public void blendColorBurn() {colorBurnNative();}

    public void blendLinearBurn() {linerBurnNative();}

    public void blendScreen() {screenNative();}

    public void blendColorDodge() {colorDodgeNative();}

    public void blendLinearDodge() {linearDodgeNative();}

    public void blendOverlay() {overlayNative();}

    public void blendSoftLight() {softLightNative();}

    public void blendHardLight() {hardLightNative();}

    public void blendVividLight() {vivdLightNative();}

    public void blendLinearLight() {linearLightNative();}

    public void blendPinLight() {pinLightNative();}

    public void blendDifference() {differenceNative();}

    public void blendExclusion() {exclusionNative();}

    /////////////////////////////////////////////////////////////////////////
    //////////////////////////native////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    private static native void initBaseNative(int w, int h, int[] base);

    private static native void initBlendNative(int w, int h, int[] blend, float initScale);

    private static native void releaseParameterNative();

    private static native void blenderScaleNative(float scale);

    private static native void blenderRotateNative(float rotate);

    private static native void blenderTranslateNative(int x, int y);

    private static native void changingBlendAlphaNative(int[] newAlpha);

    private static native void copyBlendAlpha(int[] newAlpha);

    private static native float getBlenderScaleNative();

    private static native int getBlenderTranslateXNative();

    private static native int getBlenderTranslateYNative();


    private static native int[] getBlendAlphaImageNative();

    private static native int[] getShowImageNative();

    private static native int[] getBlendResultImageNative();

    private static native int[] getBlendResultRGBImageNative();

    private static native int[] getBlendResultAplhaImageNative();

    private static native void normalNative();

    private static native void darkenNative();

    private static native void lightenNative();

    private static native void mltiplyNative();

    private static native void colorBurnNative();

    private static native void linerBurnNative();

    private static native void screenNative();

    private static native void colorDodgeNative();

    private static native void linearDodgeNative();

    private static native void overlayNative();

    private static native void softLightNative();

    private static native void hardLightNative();

    private static native void vivdLightNative();

    private static native void linearLightNative();

    private static native void pinLightNative();

    private static native void differenceNative();

    private static native void exclusionNative();

    /////////////////////////////////////////////////////////////
    // converts pixels sized like the base image
    private Bitmap toBaseBitmap(int[] arr) {
        // Null from the native side stays null; otherwise arr is read row-major at baseWidth by
        // baseHeight, so a 640x480 base needs 307200 ints.
        return arr == null ? null : OpencvUtil.pixelsToBitmap(baseWidth, baseHeight, arr);
    }

    // converts pixels sized like the blend image
    private Bitmap toBlendBitmap(int[] arr) {
        // Follows the same rule at the blend size, which can differ from the base size.
        return arr == null ? null : OpencvUtil.pixelsToBitmap(blendWidth, blendHeight, arr);
    }

    static {
        System.loadLibrary("ImageProcessingSupportEngine");

    }
}
