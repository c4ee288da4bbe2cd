package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

import com.garvenor.tj.imageprocessingkits.ImagePackage;

/**
 * Every returned Bitmap is rebuilt at the film size recorded by the last initialParameters call.
 * Call initialParameters first; until then the size is zero.
 */
public class AlphaMagicBrush {

    private int mImageWidth = 0;
    private int mImageHeight = 0;

    /** The film, the matte colours, the matte alpha being edited, and the saved alphas. */
    private static int[] sFilm, sRgb, sAlpha;
    private static int sWidth, sHeight, sRadius;
    private static boolean sClear;
    private static final java.util.ArrayDeque<int[]> sUndo = new java.util.ArrayDeque<int[]>();
    private static final int UNDO_STEPS = 5;

    public Bitmap initialParameters(Bitmap film, Bitmap matt, int r) {
        mImageWidth = film.getWidth();
        mImageHeight = film.getHeight();
        // A zero width or height returns null before the brush is set up, and the stored size
        // stays zero.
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
        // The brush flag is an int: 1 for true, 0 for false.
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
     * A null buffer from the brush is passed on as null, not turned into an empty Bitmap.
     */
    private Bitmap getResultBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mImageWidth, mImageHeight, buff);
    }

    private native static int[] initAlphaMagicBrushNative(int imageWidth, int imageHeight, int[] filmBuff, int[] matteBuff, int radius);

    /**
     * The matte shows mBuff's colours through the alpha held in aBuff's channel 0, within the
     * film's own alpha. Returns the matte image.
     */
    private synchronized static int[] initAlphaMagicBrushNative(int imageWidth, int imageHeight, int[] filmBuff, int[] mBuff, int[] aBuff, int radius) {
        sWidth = imageWidth;
        sHeight = imageHeight;
        sFilm = filmBuff;
        sRgb = mBuff;
        sAlpha = new int[aBuff.length];
        for (int i = 0; i < aBuff.length; i++) {
            sAlpha[i] = (aBuff[i] >> 16) & 0xff;
        }
        sRadius = radius;
        sUndo.clear();
        return getMatteMatNative();
    }

    private synchronized static void releaseAlphaMagicBrushNative() {
        sFilm = sRgb = sAlpha = null;
        sUndo.clear();
    }

    /**
     * Paints (255) or clears (0) the alpha in a disc of the radius around (row, col).
     */
    private synchronized static void paintingAlphaNative(int row, int col) {
        if (sAlpha == null) {
            return;
        }
        for (int y = Math.max(0, row - sRadius); y <= Math.min(sHeight - 1, row + sRadius); y++) {
            for (int x = Math.max(0, col - sRadius); x <= Math.min(sWidth - 1, col + sRadius); x++) {
                if ((y - row) * (y - row) + (x - col) * (x - col) <= sRadius * sRadius) {
                    sAlpha[y * sWidth + x] = sClear ? 0 : 255;
                }
            }
        }
    }

    private synchronized static void setRadiusNative(int radius) {
        sRadius = radius;
    }

    private synchronized static void setClearBrushFlagNative(int flag) {
        sClear = flag == 1;
    }

    /**
     * Saves the alpha for undo; only the last five are kept.
     */
    private synchronized static void pushCurrentMatInBufferNative() {
        if (sAlpha == null) {
            return;
        }
        sUndo.push(sAlpha.clone());
        if (sUndo.size() > UNDO_STEPS) {
            sUndo.removeLast();
        }
    }

    private synchronized static int[] getMatteAlphaMatNative() {
        final int[] result = new int[sAlpha.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = ImagePackage.gray(sAlpha[i]);
        }
        return result;
    }

    /**
     * Restores the last saved alpha and returns the matte, or null when nothing is saved.
     */
    private synchronized static int[] undoNative() {
        if (sUndo.isEmpty()) {
            return null;
        }
        sAlpha = sUndo.pop();
        return getMatteMatNative();
    }

    private synchronized static int[] getMatteMatNative() {
        if (sAlpha == null) {
            return null;
        }
        final int[] result = new int[sAlpha.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (sRgb[i] & 0xffffff) | Math.min(sAlpha[i], sFilm[i] >>> 24) << 24;
        }
        return result;
    }

    private native static int[] getChangingAlphaMatNative();

}
