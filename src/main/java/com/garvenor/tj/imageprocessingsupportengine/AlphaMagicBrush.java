/*
 * Wraps a native brush engine that edits an alpha matte over an image, passing pixels across as
 * ARGB int arrays and turning the results back into bitmaps. createBrush records the working width
 * and height and seeds the native state. paintAt, setRadius, setClearBrushEnabled and
 * pushCurrentMat then act on that state, and undo and the three getters read images back out of
 * it. Every native method is static, so the state sits in the native library rather than in this
 * object. The getters size their output from the dimensions saved by the latest createBrush, so
 * createBrush must run before them.
 */
package com.garvenor.tj.imageprocessingsupportengine;

import android.graphics.Bitmap;

public class AlphaMagicBrush {

    public AlphaMagicBrush() {

    }

    /**
     * Stores the size of image first, because toBitmap reuses it for every later result; blendImg
     * is passed with no size of its own, so it is expected to have the same width and height as
     * image.
     */
    public Bitmap createBrush(Bitmap image, Bitmap blendImg, int brushSize) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // A zero width or height returns null before the native engine is set up.
        if (isSizeInvalid()) {
            return null;
        }
        int[] rgbImage = OpencvUtil.bitmapToPixels(image);
        int[] blendImage = OpencvUtil.bitmapToPixels(blendImg);
        int[] resultArr = initAlphaMagicBrushNative(imageWidth,
                imageHeight,
                rgbImage,
                blendImage,
                brushSize);
        Bitmap resultBmp = toBitmap(resultArr);
        // Asks the runtime to collect the large intermediate pixel arrays; the runtime may ignore
        // the request.
        System.gc();
        return resultBmp;
    }

    /**
     * Works like the two-bitmap form, with alphaImg sent as a third pixel array that is read at
     * image's size.
     */
    public Bitmap createBrush(Bitmap image, Bitmap blendImg, Bitmap alphaImg, int brushSize) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        if (isSizeInvalid()) {
            return null;
        }
        int[] rgbImage = OpencvUtil.bitmapToPixels(image);
        int[] blendImage = OpencvUtil.bitmapToPixels(blendImg);
        int[] alphaImage = OpencvUtil.bitmapToPixels(alphaImg);
        int[] resultArr = initAlphaMagicBrushNative(imageWidth,
                imageHeight,
                rgbImage,
                blendImage,
                alphaImage,
                brushSize);
        Bitmap resultBmp = toBitmap(resultArr);
        System.gc();
        return resultBmp;
    }

    public void release() {
        releaseAlphaMagicBrushNative();
    }

    public void paintAt(int x, int y) {
        paintingAlphaNative(x, y);
    }

    public void setRadius(int r) {
        setRadiusNative(r);
    }

    /**
     * The native flag takes 1 for on and 0 for off.
     */
    public void setClearBrushEnabled(boolean enable) {
        if (enable) {
            setClearBrushFlagNative(1);
        } else {
            setClearBrushFlagNative(0);
        }
    }

    public void pushCurrentMat() {
        pushCurrentMatInBufferNative();
    }

    public Bitmap undo() {
        int[] resultArr = undoNative();
        return toBitmap(resultArr);
    }

    public Bitmap getMatteMat() {
        return toBitmap(getMatteMatNative());
    }

    public Bitmap getMatteAlphaMat() {
        return toBitmap(getMatteAlphaMatNative());
    }

    public Bitmap getChangingAlphaMat() {
        return toBitmap(getChangingAlphaMatNative());
    }

//////////////////////////////////////////////////////////////////////
//////////////////////////native////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    private static native int[] initAlphaMagicBrushNative(int w, int h,
                                                          int[] rgbResult,
                                                          int[] imgB,
                                                          int size);

    private static native int[] initAlphaMagicBrushNative(int w, int h,
                                                          int[] rgbResult,
                                                          int[] imgB,
                                                          int[] imgC,
                                                          int size);

    private static native void releaseAlphaMagicBrushNative();

    private static native void paintingAlphaNative(int x, int y);

    private static native void setRadiusNative(int r);

    private static native void setClearBrushFlagNative(int enable);

    private static native void pushCurrentMatInBufferNative();

    private static native int[] undoNative();

    private static native int[] getMatteMatNative();

    private static native int[] getMatteAlphaMatNative();

    private static native int[] getChangingAlphaMatNative();

    private int imageWidth = 0;

    private int imageHeight = 0;

    private boolean isSizeInvalid() {
        return imageWidth == 0 || imageHeight == 0;
    }

    /**
     * A null array from the native side becomes a null bitmap; otherwise the array is read
     * row-major at imageWidth by imageHeight, so it must hold at least that many ints.
     */
    private Bitmap toBitmap(int[] src) {
        if (src == null) {
            return null;
        }
        return OpencvUtil.pixelsToBitmap(imageWidth, imageHeight, src);
    }

    static {
        System.loadLibrary("ImageProcessingSupportEngine");

    }
}
