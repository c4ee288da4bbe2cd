package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

/**
 * Every returned Bitmap is rebuilt at the film size recorded by the last initialParameters call.
 * Call initialParameters first; until then the size is zero.
 */
public class AlphaMagicBrush {

    private int mImageWidth = 0;
    private int mImageHeight = 0;

    static {
        System.loadLibrary("ImageProcessingKits");
    }

    public Bitmap initialParameters(Bitmap film, Bitmap matt, int r) {
        mImageWidth = film.getWidth();
        mImageHeight = film.getHeight();
        // A zero width or height returns null before any native call, and the stored size stays
        // zero.
        if (isMatteIllegal()) {
            return null;
        }

        int[] filmBuff = OpencvUtil.BitmapToIntArray(film);
        // The matte buffer is read at the matte's own size but passed with the film's width and
        // height, so the matte should match the film's size.
        int[] mattBuff = OpencvUtil.BitmapToIntArray(matt);
        Bitmap bitmap = getResultBitmapFromBuff(initAlphaMagicBrushNative(mImageWidth, mImageHeight, filmBuff, mattBuff, r));
        // Each buffer holds width*height ints. A 2000x1500 film is 3,000,000 ints (12 MB), so a
        // collection is requested once they are dropped.
        System.gc();
        return bitmap;
    }

    public Bitmap initialParameters(Bitmap film, Bitmap matteRGB, Bitmap matteAlpha, int r) {
        mImageWidth = film.getWidth();
        mImageHeight = film.getHeight();
        if (isMatteIllegal()) {
            return null;
        }

        int[] filmBuff = OpencvUtil.BitmapToIntArray(film);
        int[] matteRGBBuff = OpencvUtil.BitmapToIntArray(matteRGB);
        int[] matteAlphaBuff = OpencvUtil.BitmapToIntArray(matteAlpha);
        Bitmap bitmap = getResultBitmapFromBuff(initAlphaMagicBrushNative(mImageWidth, mImageHeight, filmBuff, matteRGBBuff, matteAlphaBuff, r));
        System.gc();
        return bitmap;
    }

    public void releaseParameters() {
        releaseAlphaMagicBrushNative();
    }

    public void painting(int row, int col) {
        paintingAlphaNative(row, col);
    }

    public void setRadius(int r) {
        setRadiusNative(r);
    }

    public void setClearBrushFlag(boolean flag) {
        // The native flag is an int: 1 for true, 0 for false.
        if (flag) {
            setClearBrushFlagNative(1);
        } else {
            setClearBrushFlagNative(0);
        }
    }

    public void saveCurrentOperation() {
        pushCurrentMatInBufferNative();
    }

    public Bitmap undo() {
        return getResultBitmapFromBuff(undoNative());
    }

    public Bitmap getMatteImage() {
        Bitmap temp = getResultBitmapFromBuff(getMatteMatNative());


        return temp;
    }

    public Bitmap getMatteAlphaImage() {
        return getResultBitmapFromBuff(getMatteAlphaMatNative());
    }

    public Bitmap getMatteChangingAlphaImage() {
        return getResultBitmapFromBuff(getChangingAlphaMatNative());
    }

    private boolean isMatteIllegal() {
        if (mImageWidth == 0 || mImageHeight == 0) {
            return true;
        }
        return false;
    }

    /**
     * A null buffer from native code is passed on as null, not turned into an empty Bitmap.
     */
    private Bitmap getResultBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mImageWidth, mImageHeight, buff);
    }

    private native static int[] initAlphaMagicBrushNative(int imageWidth, int imageHeight, int[] filmBuff, int[] matteBuff, int radius);

    private native static int[] initAlphaMagicBrushNative(int imageWidth, int imageHeight, int[] filmBuff, int[] mBuff, int[] aBuff, int radius);

    private native static void releaseAlphaMagicBrushNative();

    private native static void paintingAlphaNative(int row, int col);

    private native static void setRadiusNative(int radius);

    private native static void setClearBrushFlagNative(int flag);

    private native static void pushCurrentMatInBufferNative();

    private native static int[] getMatteAlphaMatNative();

    private native static int[] undoNative();

    private native static int[] getMatteMatNative();

    private native static int[] getChangingAlphaMatNative();

}
