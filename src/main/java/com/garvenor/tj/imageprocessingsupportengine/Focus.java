/*
 * Drives a native engine that holds an image and a brush-painted mask, changes that mask by
 * brushing and by blur, contrast and luminance settings, and supports undo. applyFocus seeds the
 * native state with the image, a mask and a brush size, and records the image size. brushAt,
 * bufferBrush, the adjust methods and the getters then work on that state and return bitmaps sized
 * from the recorded width and height. Every native method is static, so the state is shared by all
 * Focus objects in the process. applyFocus must run before any method that builds a bitmap from
 * imageWidth and imageHeight, since a zero size cannot be used to create a bitmap.
 */
package com.garvenor.tj.imageprocessingsupportengine;

import android.graphics.Bitmap;

public class Focus {

    private int imageWidth;
    private int imageHeight;

    /**
     * mask is converted at its own size, but the native call receives only image's width and
     * height, so mask must match image.
     */
    public Bitmap applyFocus(Bitmap image, Bitmap mask, int focusSize) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        int[] rgbImage = OpencvUtil.bitmapToPixels(image);
        int[] inMask = OpencvUtil.bitmapToPixels(mask);
        int[] result = initParameter(imageWidth, imageHeight, rgbImage, inMask, focusSize);
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, result);
    }

    public void setFilm(Bitmap film) {
        int w = film.getWidth();
        int h = film.getHeight();
        int[] filmColors = OpencvUtil.bitmapToPixels(film);
        resetFilm(w, h, filmColors);
    }

    /**
     * The adjust pixels are paired with the size recorded by applyFocus, not with adjustMat's own
     * size, so adjustMat is expected to have those dimensions.
     */
    public void setAdjustMat(Bitmap adjustMat) {
        int[] factor = OpencvUtil.bitmapToPixels(adjustMat);
        resetAdjustMat(imageWidth, imageHeight, factor);
    }

    /**
     * Unlike most methods here, the result is sized from bitmap itself and not from the recorded
     * image size.
     */
    public Bitmap setMaskColorChannels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] buffer = OpencvUtil.bitmapToPixels(bitmap);
        int[] channelsMask = resetMaskColorChannels(w, h, buffer);
        return OpencvUtil.pixelsToBitmap(w, h, channelsMask);
    }

    public Bitmap blendMaskColorChannels(float blendRatio) {
        int[] buffer = resetMaskcolorChannelsUsingBlendNative(blendRatio);
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, buffer);
    }

    public void setRadius(int radius) {
        setRadiusNative(radius);
    }

    /**
     * 1 turns the clear brush on and 0 turns it off.
     */
    public void setClearBrushEnabled(boolean enabled) {
        if (enabled) {
            setClearBrushFlag(1);
        } else {
            setClearBrushFlag(0);
        }
    }

    ///////////////////////////////绘图
    public Bitmap brushAt(int x, int y) {
        // Unlike bufferBrush, this returns the native buffer as a bitmap after each point, so
        // every call pays for a full width-by-height conversion.
        int[] bufferPixels = brushNative(x, y);
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, bufferPixels);
    }

    public void bufferBrush(int x, int y) {
        brushBuffNative(x, y);
    }

    public void saveCurrentOperation() {
        saveCurrentOperationNative();
    }

    public Bitmap undo() {
        int[] restoreBuff = undoNative();
        // A null buffer is returned as null instead of being passed to pixelsToBitmap, where
        // setPixels cannot accept null.
        if (restoreBuff == null) {
            return null;
        }
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, restoreBuff);
    }

    public Bitmap getClearImage() {
        int[] colorFactors = getClearImageNative();
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, colorFactors);
    }

    public Bitmap getMask() {
        int[] result = getMaskNative();
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, result);
    }

    /**
     * Blur is set to 0 so a value left by adjustBlur does not carry into this change. Both amounts
     * are set before the native mask steps that run on them.
     */
    public Bitmap adjustContrastLuminance(float contrast, float luminance) {
        setContrastAmount(contrast);
        setLuminanceAmount(luminance);
        setBlurAmount(0.0f);
        reverseContrastMask();
        Bitmap adjustedImg = applyContrastLuminanceMask();
        return adjustedImg;
    }

    /**
     * Mirrors adjustContrastLuminance: contrast and luminance are zeroed and blur is set before
     * the blur mask is reversed and applied.
     */
    public Bitmap adjustBlur(float blurAmount) {
        setContrastAmount(0.0f);
        setLuminanceAmount(0.0f);
        setBlurAmount(blurAmount);
        reverseBlurMask();
        Bitmap blurImage = applyBlurMask();
        return blurImage;
    }

    public Bitmap resetMosaic() {
        resetMosaicNative();
        reverseBlurMask();
        return getMask();
    }

    public void setBlurAmount(float amount) {
        imageAdjustSetBlurNative(amount);
    }

    public void setContrastAmount(float amount) {
        imageAdjustSetContrastNative(amount);
    }

    public void setLuminanceAmount(float amount) {
        imageAdjustSetLuminanceNative(amount);
    }

    /**
     * Runs the native change first and then reads the mask back, so the returned bitmap shows this
     * change.
     */
    public Bitmap applyBlurMask() {
        blurChangeMask();
        return getMask();
    }

    public Bitmap applyContrastLuminanceMask() {
        contrastAndLuminanceChangeMask();
        return getMask();
    }

    public void reverseBlurMask() {
        reverseFlurMaskNative();
    }

    public void reverseContrastMask() {
        reverseContrastMaskNative();
    }

    public void release() {
        releaseParameterNative();
    }

    //////////////////////////////////////////
    static {
        System.loadLibrary("ImageProcessingSupportEngine");

    }
    private static native int[] initParameter(int w, int h,
                                              int[] rgbMat,
                                              int[] imgMask,
                                              int brushSize);

    private static native void resetFilm(int w, int h, int[] film);

    private static native void resetAdjustMat(int w, int h, int[] mat);

    private static native int[] resetMaskColorChannels(int w, int h, int[] redMask);

    private static native int[] resetMaskcolorChannelsUsingBlendNative(float blendRatio);

    private static native void releaseParameterNative();

    private static native int[] brushNative(int x, int y);

    private static native void saveCurrentOperationNative();

    private static native void brushBuffNative(int x, int y);

    private static native void setRadiusNative(int radius);

    private static native int[] undoNative();

    private static native int[] getClearImageNative();

    private static native int[] getMaskNative();

    private static native void resetMosaicNative();

    private static native void blurChangeMask();

    private static native void reverseFlurMaskNative();

    private static native void setClearBrushFlag(int isClearBrush);

    private static native void contrastAndLuminanceChangeMask();

    private static native void reverseContrastMaskNative();

    private static native void imageAdjustSetLuminanceNative(float amount);

    private static native void imageAdjustSetContrastNative(float amount);

    private static native void imageAdjustSetBlurNative(float amout);

    private static native void test();

}
