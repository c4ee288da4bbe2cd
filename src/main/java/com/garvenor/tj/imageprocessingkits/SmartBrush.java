package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Singleton wrapper. Every native method is static, so the brush state is held by the native
 * library, not by this object, and there is one brush per process.
 */
public class SmartBrush {

    private static SmartBrush sInstance = null;

    static {
        // The library must be loaded before any native method runs. The static block ensures this
        // on first use of the class.
        System.loadLibrary("ImageProcessingKits");
    }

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
        // The native side takes (row, col), so y goes first. The casts truncate toward zero, so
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

    private native static void initBrush(ImagePackage film, ImagePackage guard, ImagePackage rgb, ImagePackage alpha, int r);
    private native static void paintingJNI(int row, int col);
    private native static void radiusJNI(int r);
    private native static void brushFlagJNI(boolean isRetianBrush);
    private native static void currentAlphaToLastJNI();
    private native static ImagePackage matteImageJNI();
    private native static ImagePackage currentAlphaImageJNI();
    private native static void setCurrentAlphaImage(ImagePackage result);
    private native static ImagePackage retainImageJNI();
    private native static ImagePackage coverImageJNI();
    private native static ImagePackage foreMarkImageJNI();
    private native static ImagePackage backMarkImageJNI();
    private native static void setBrushIntensityJNI(float rate);
    private native static float getBrushIntensityJNI();
    private native static void releaseParametersJNI();
}
