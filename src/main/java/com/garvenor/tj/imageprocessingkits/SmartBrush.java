package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Singleton wrapper. Every worker method is static, so the brush state is held in static fields,
 * not by this object, and there is one brush per process. Painting, the display timer and the UI
 * thread call it at once, so each worker method holds the class lock.
 */
public class SmartBrush {

    private static SmartBrush sInstance = null;

    /** The film's colours, the most each pixel may be kept (guard and mask), the kept alpha. */
    private static int[] sFilm, sLimit, sRgb, sAlpha;
    private static int sWidth, sHeight, sRadius;
    private static boolean sRetain = true;

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public synchronized static SmartBrush getInstance() {
        if (sInstance == null) {
            sInstance = new SmartBrush();
        }
        return sInstance;
    }

    private SmartBrush(){}

    public void initBrush(Bitmap film, Bitmap guard, Bitmap rgb, Bitmap alpha, int r) {
        System.out.println(film.toString() + " w " + film.getWidth() + " H " + film.getHeight());
        initBrush(new ImagePackage(film), new ImagePackage(guard), new ImagePackage(rgb), new ImagePackage(alpha), r);
    }

    public void painting(PointF point) {
        // The brush takes (row, col), so y goes first. The casts truncate toward zero, so
        // (12.7, 3.9) paints row 3, col 12.
        paintingJNI((int)point.y, (int)point.x);
    }

    public void radius(int r) {
        radiusJNI(r);
    }

    public void brushFlag(boolean b) {
        brushFlagJNI(b);
    }

    public void currentAlphaToLast() {
        currentAlphaToLastJNI();
    }

    public Bitmap matteImage() {
        return matteImageJNI().getBitmap();
    }

    public Bitmap currentAlphaImage() {
        return currentAlphaImageJNI().getBitmap();
    }

    public void setCurrentAlphaImage(Bitmap matt) {
        setCurrentAlphaImage(new ImagePackage(matt));
    }

    public Bitmap retainImage() {
        return retainImageJNI().getBitmap();
    }

    public Bitmap coverImage() {
        return coverImageJNI().getBitmap();
    }

    public Bitmap foreMarkImage() {
        return foreMarkImageJNI().getBitmap();
    }

    public Bitmap backMarkImage() {
        return backMarkImageJNI().getBitmap();
    }

    public void setBrushIntensity(float intensity) {
        setBrushIntensityJNI(intensity);
    }

    public float getBrushIntensity() {
        return getBrushIntensityJNI();
    }

    public void releaseParameters() {
        releaseParametersJNI();
    }

    /**
     * The selection starts empty; guard and alpha give how much each pixel may be kept (white:
     * fully).
     */
    private synchronized static void initBrush(ImagePackage film, ImagePackage guard, ImagePackage rgb, ImagePackage alpha, int r) {
        sWidth = film.getWidth();
        sHeight = film.getHeight();
        sFilm = film.getData();
        sRgb = rgb.getData();
        sLimit = new int[sWidth * sHeight];
        for (int y = 0; y < sHeight; y++) {
            for (int x = 0; x < sWidth; x++) {
                sLimit[y * sWidth + x] = Math.min(ImagePackage.channel(guard.sample(x, y, sWidth, sHeight), 0),
                        ImagePackage.channel(alpha.sample(x, y, sWidth, sHeight), 0));
            }
        }
        sAlpha = new int[sWidth * sHeight];
        sRadius = r;
    }
    /**
     * A dab of the radius: the inner half always, the outer ring only where the film's colour is
     * near the colour under the centre, so the dab stops at edges. Retain keeps, erase drops.
     */
    private synchronized static void paintingJNI(int row, int col) {
        if (sAlpha == null || row < 0 || col < 0 || row >= sHeight || col >= sWidth) {
            return;
        }
        final int centre = sFilm[row * sWidth + col];
        for (int y = Math.max(0, row - sRadius); y <= Math.min(sHeight - 1, row + sRadius); y++) {
            for (int x = Math.max(0, col - sRadius); x <= Math.min(sWidth - 1, col + sRadius); x++) {
                final int d2 = (y - row) * (y - row) + (x - col) * (x - col), i = y * sWidth + x;
                if (d2 > sRadius * sRadius || (4 * d2 > sRadius * sRadius && colourDistance(sFilm[i], centre) > 96)) {
                    continue;
                }
                sAlpha[i] = sRetain ? sLimit[i] : 0;
            }
        }
    }

    private static int colourDistance(int p, int q) {
        return Math.abs(((p >> 16) & 0xff) - ((q >> 16) & 0xff)) + Math.abs(((p >> 8) & 0xff) - ((q >> 8) & 0xff))
                + Math.abs((p & 0xff) - (q & 0xff));
    }
    private synchronized static void radiusJNI(int r) {
        sRadius = r;
    }
    private synchronized static void brushFlagJNI(boolean isRetianBrush) {
        sRetain = isRetianBrush;
    }
    private native static void currentAlphaToLastJNI();
    private native static ImagePackage matteImageJNI();
    private synchronized static ImagePackage currentAlphaImageJNI() {
        final ImagePackage out = new ImagePackage(sWidth, sHeight);
        for (int i = 0; i < sAlpha.length; i++) {
            out.getData()[i] = ImagePackage.gray(sAlpha[i]);
        }
        return out;
    }
    private native static void setCurrentAlphaImage(ImagePackage result);
    /** The kept part of the rgb image. */
    private synchronized static ImagePackage retainImageJNI() {
        final ImagePackage out = new ImagePackage(sWidth, sHeight);
        for (int i = 0; i < sAlpha.length; i++) {
            out.getData()[i] = (sRgb[i] & 0xffffff) | sAlpha[i] << 24;
        }
        return out;
    }
    /** The kept part marked in the app's blue (#26bdd6), transparent elsewhere. */
    private synchronized static ImagePackage coverImageJNI() {
        final ImagePackage out = new ImagePackage(sWidth, sHeight);
        for (int i = 0; i < sAlpha.length; i++) {
            out.getData()[i] = 0x26bdd6 | sAlpha[i] << 24;
        }
        return out;
    }
    private native static ImagePackage foreMarkImageJNI();
    private native static ImagePackage backMarkImageJNI();
    private native static void setBrushIntensityJNI(float rate);
    private native static float getBrushIntensityJNI();
    private native static void releaseParametersJNI();
}
