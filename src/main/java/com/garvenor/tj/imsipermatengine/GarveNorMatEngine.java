/*
 * Runs an image-matting step in native code on three bitmaps and also wraps several native image
 * utilities. Each Bitmap is copied into an ImagePackage pixel array before it crosses into native
 * code, and each native ImagePackage result becomes a new Bitmap. imgMat stores the app's files
 * directory in the static sPath. mattingOperation then shrinks the inputs and runs two native
 * matting variants on a two-thread pool. It takes the first variant's bitmap if there is one,
 * otherwise the second's, and scales it back to the first input's size; on failure imgMat returns
 * the third input unchanged.
 */
package com.garvenor.tj.imsipermatengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvenor.tj.opencvadapter.ImagePackage;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 基于ImSiper算法库的Matting Engine
 */
public class GarveNorMatEngine {
    private static final int UNIT_TIME = 100;
    /**
     * Single shared instance, created by the first getInstance call and returned by every later
     * one.
     */
    private static GarveNorMatEngine sEngine = null;
    /**
     * Files-directory path with a trailing slash. imgMat writes it and both matting tasks read it
     * when they run, so it must be set before they are submitted.
     */
    private static String sPath = null;

    static {
        // Loads the native library when the class is first used; every native method below binds
        // to it.
        System.loadLibrary("GarveNorMatEngine");
    }

    private GarveNorMatEngine() {

    }

    public static GarveNorMatEngine getInstance() {
        return (null != sEngine)
                ? sEngine
                : (sEngine = new GarveNorMatEngine());
    }

    /* matting operation for user */
    public Bitmap imgMat(
            Bitmap coImg,
            Bitmap cbImg,
            Bitmap cfImg,
            Context context,
            int imgQt) {
        sPath = context.getFilesDir().getAbsolutePath() + "/";
        Bitmap reuslt = null;
        // An interrupted or failed matting run is only logged and leaves reuslt null, so the
        // caller gets cfImg back unchanged, the same as when neither variant yields a bitmap.
        try {
            reuslt = mattingOperation(coImg, cbImg, cfImg, context, imgQt);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        }
        return (reuslt != null) ? reuslt : cfImg;
    }

    /* GarveNor Shell Operation For Developer */
    public Bitmap imgMatGetShow(Bitmap crImg) {
        // Copies the pixels into an ImagePackage, lets the native overload of the same name
        // process them, and returns a new ARGB_8888 bitmap built from its output; the argument
        // bitmap itself is not written.
        return imgMatGetShow(new ImagePackage(crImg)).getBitmap();
    }

    /* GarveNor Shell Operation For Developer */
    public Bitmap imgMatMosaic(
            Bitmap coImg,
            Bitmap crImg) {
        // Same pattern with two inputs, both copied to pixel arrays before the native call.
        return imgMatMosaic(
                new ImagePackage(coImg),
                new ImagePackage(crImg)).getBitmap();
    }

    /* GarveNor Shell Operation For Developer */
    public Bitmap imgMatPNG(
            Bitmap coImg,
            Bitmap crImg) {
        return imgMatPNG(
                new ImagePackage(coImg),
                new ImagePackage(crImg)).getBitmap();
    }

    /* GarveNor Shell Operation For Developer */
    private Bitmap resizeImageMat(
            Bitmap orginal,
            int width,
            int height) {
        // Bitmap form of the native resize; mattingOperation calls the native ImagePackage form
        // directly instead.
        return resizeImageMat(
                new ImagePackage(orginal),
                width, height).getBitmap();
    }

    /**
     * Returns a matted bitmap the size of coImg, or null when neither variant gives one;
     * interruption or a task failure propagates to imgMat. All three inputs are scaled to the size
     * derived from coImg, so cbImg and cfImg are stretched to it whatever their own shape.
     */
    private Bitmap mattingOperation(
            Bitmap coImg,
            Bitmap cbImg,
            Bitmap cfImg,
            Context context,
            int imgQt)
            throws InterruptedException, ExecutionException {
        /* Resize Image, longer side to 360 */
        int imgWidth = 360;
        // The longer side becomes 360 and the other keeps the aspect ratio through truncating
        // integer division: 1080x720 gives 360x240 and 720x1080 gives 240x360. A square image
        // takes the else branch and gives 360x360.
        int imgHeight = 360;
        if (coImg.getWidth() > coImg.getHeight()) {
            imgWidth = 360;
            imgHeight = (coImg.getHeight() * 360) / coImg.getWidth();
        } else {
            imgWidth = (coImg.getWidth() * 360) / coImg.getHeight();
            imgHeight = 360;
        }
        // Images are never enlarged: 200x100 would compute 360x180, which exceeds the original, so
        // 200x100 is kept.
        if (imgWidth > coImg.getWidth() || imgHeight > coImg.getHeight()) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        // Each resize returns a new bitmap, freed in the finally block below; the caller's bitmaps
        // are left alone.
        Bitmap normalCo = resizeImageMat(new ImagePackage(coImg),
                imgWidth, imgHeight).getBitmap();
        Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg),
                imgWidth, imgHeight).getBitmap();
        Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg),
                imgWidth, imgHeight).getBitmap();
        /* Set Parallel Time Counter & Result Image */
        int OPTIMAL_COUNTER = 0;
        int MAX_COUNTER = 0;
        Bitmap firstResult = null;
        Bitmap secondResult = null;
        // Two threads let both variants run at once; the pool is shut down in finally whether or
        // not matting succeeds.
        ExecutorService ser = Executors.newFixedThreadPool(2);
        try {
        // The task constructors copy the scaled bitmaps' pixels into their own ImagePackages here,
        // so recycling those bitmaps later does not touch the tasks' inputs.
        ImgMatThreadFirst first
                = new ImgMatThreadFirst(normalCo, normalCb, normalCf);
        ImgMatThreadSecond second
                = new ImgMatThreadSecond(normalCo, normalCb, normalCf);
        /* Submit both ImgMat threads */
        Future<Bitmap> firstFuture = ser.submit(first);
        // Both tasks start now, before imgQt is read, so the quality level only affects how the
        // results are waited for.
        Future<Bitmap> secondFutre = ser.submit(second);
        // Each quality level sets an optimal and a maximum pass count: 1 gives 51/600, 2 gives
        // 101/900, 3 gives 181/1200, and any other value gives 201/1800. The counts bound the
        // passes of the loop below.
        if (imgQt == 2) {
            MAX_COUNTER = 900;
            OPTIMAL_COUNTER = 101;
        } else if (imgQt == 1) {
            MAX_COUNTER = 600;
            OPTIMAL_COUNTER = 51;
        } else if (imgQt == 3) {
            MAX_COUNTER = 1200;
            OPTIMAL_COUNTER = 181;
        } else {
            MAX_COUNTER = 1800;
            OPTIMAL_COUNTER = 201;
        }
        // get() blocks until its task finishes, then returns the same stored result on every later
        // pass, so a null result is final and is not waited on again. The first task is checked
        // first; if it gives no bitmap, the loop goes on to check both tasks once and ends.
        for (int counter = 0; counter < MAX_COUNTER; counter++) {
            if (counter < OPTIMAL_COUNTER) {
                firstResult = firstFuture.get();
                if (firstResult != null) {
                    break;
                } else {
                    counter = OPTIMAL_COUNTER - 1;
                    continue;
                }
            } else {
                firstResult = firstFuture.get();
                secondResult = secondFutre.get();
                if (firstResult != null || secondResult != null) {
                    break;
                } else {
                    break;
                }
            }
        }
        // secondResult is also null when the loop broke on the first task's bitmap without waiting
        // for the second, so the second native call below runs in that case too.
        if (firstResult == null) {
            changeStaFirStMat();
        }
        if (secondResult == null) {
            chageeStaSceOrMat();
        }
        } finally {
        // shutdownNow interrupts a task still running, such as the second one when the first
        // already gave a result. The scaled inputs are freed even if get() threw.
        ser.shutdownNow();
        normalCb.recycle();
        normalCf.recycle();
        normalCo.recycle();
        }
        if (firstResult == null && secondResult == null) {
            return null;
        }
        /* Resize result back to the original size */
        Bitmap result;
        // The first variant wins when both exist. The chosen result is scaled back to coImg's full
        // width and height and then freed, since only the rescaled copy is returned.
        if (firstResult != null) {
            result = resizeImageMat(
                    new ImagePackage(firstResult),
                    coImg.getWidth(),
                    coImg.getHeight()).getBitmap();
            firstResult.recycle();
        } else {
            result = resizeImageMat(
                    new ImagePackage(secondResult),
                    coImg.getWidth(),
                    coImg.getHeight()).getBitmap();
            secondResult.recycle();
        }
        return result;
    }

    /* ImgMat native methods */
    private static native ImagePackage ZImgMatFirst(
            ImagePackage coBuff,
            ImagePackage cbBuff,
            ImagePackage cfBuff,
            String path);

    private static native ImagePackage ZImgMatSecond(
            ImagePackage coBuff,
            ImagePackage cbBuff,
            ImagePackage cfBuff,
            String path);

    /* GarveNor Shell Operation For Developer Native Definition */
    private static native ImagePackage imgMatGetShow(
            ImagePackage image);

    private static native ImagePackage imgMatMosaic(
            ImagePackage coImg,
            ImagePackage crImg);

    private static native ImagePackage imgMatPNG(
            ImagePackage coImg,
            ImagePackage crImg);

    private static native ImagePackage resizeImageMat(
            ImagePackage orginal,
            int maxWidth,
            int maxHeight);

    private static native int changeStaFirStMat();

    private static native int chageeStaSceOrMat();

    /* ImgMat Thread Class Definition */
    private class ImgMatThread {
        /**
         * Pixel copies taken on the submitting thread, so call() works only on these arrays and
         * never reads the Bitmaps.
         */
        protected ImagePackage mCoBuff;
        protected ImagePackage mCbBuff;
        protected ImagePackage mCfBuff;

        public ImgMatThread(
                Bitmap coBitmap,
                Bitmap cbBitmap,
                Bitmap cfBitmap) {
            mCoBuff = new ImagePackage(coBitmap);
            mCbBuff = new ImagePackage(cbBitmap);
            mCfBuff = new ImagePackage(cfBitmap);
        }
    }

    private class ImgMatThreadFirst
            extends ImgMatThread
            implements Callable<Bitmap> {
        public ImgMatThreadFirst(
                Bitmap coBitmap,
                Bitmap cbBitmap,
                Bitmap cfBitmap) {
            super(coBitmap, cbBitmap, cfBitmap);
        }

        @Override
        public Bitmap call()
                throws Exception {
            // A null package from the native call would make getBitmap throw here. The future
            // wraps that in an ExecutionException, which mattingOperation passes up to imgMat.
            return ZImgMatFirst(
                    mCoBuff,
                    mCbBuff,
                    mCfBuff,
                    sPath).getBitmap();
        }
    }

    private class ImgMatThreadSecond
            extends ImgMatThread
            implements Callable<Bitmap> {
        public ImgMatThreadSecond(
                Bitmap coBitmap,
                Bitmap cbBitmap,
                Bitmap cfBitmap) {
            super(coBitmap, cbBitmap, cfBitmap);
        }

        @Override
        public Bitmap call()
                throws Exception {
            // Same as the first task but with the second native variant; mattingOperation uses its
            // result only when the first gives none.
            return ZImgMatSecond(
                    mCoBuff,
                    mCbBuff,
                    mCfBuff,
                    sPath).getBitmap();
        }
    }
}
