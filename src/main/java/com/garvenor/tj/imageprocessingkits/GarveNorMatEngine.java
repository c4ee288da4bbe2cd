package com.garvenor.tj.imageprocessingkits;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Garvenor Matting Engine
 * 图像抠图引擎
 */
public class GarveNorMatEngine {
    private GarveNorMatEngine() {

    }

    /**
     * Creates the shared engine on the first call and returns that same instance afterwards.
     */
    public static GarveNorMatEngine getInstance() {
        if (sEngine != null)
            return sEngine;
        else
            sEngine = new GarveNorMatEngine();
        return sEngine;
    }

    static {
        // The native methods below bind to this library, so it has to load before any of them is
        // called.
        System.loadLibrary("ImageProcessingKits");
    }

    private static GarveNorMatEngine sEngine = null;
    private final static int UNIT_TIME = 100; //ms
    /**
     * Set by imgMat to the app files directory with a trailing slash. Until the first imgMat call
     * it is null, and imgMatFirst and imgMatSecond pass it as it stands.
     */
    private static String sPath = null;

    /**
     * Runs the first matting on working copies sized as in mattingOperation, then scales the
     * result back to coImg's size.
     */
    public Bitmap imgMatFirst(Bitmap coImg, Bitmap cbImg, Bitmap cfImg) {
        Bitmap result = null;
        int imgWidth = 0;
        int imgHeight = 0;
        final int maxLength = 480;
        if (coImg.getWidth() > coImg.getHeight()) {
            imgWidth = maxLength;
            imgHeight = coImg.getHeight() * maxLength / coImg.getWidth();
        } else {
            imgHeight = maxLength;
            imgWidth = coImg.getWidth() * maxLength / coImg.getHeight();
        }
        // Landscape input always lands here, because its scaled height is below 480. It is then
        // processed at full size: 2000x1000 stays 2000x1000, while 1000x2000 becomes 240x480.
        if (imgWidth > imgHeight) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        // cbImg and cfImg are resized to coImg's working size, so they need not match coImg's size
        // on entry.
        final Bitmap normalCo = resizeImageMat(new ImagePackage(coImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg), imgWidth, imgHeight).getBitmap();
        ImagePackage imgPack = ZImgMatFirst(new ImagePackage(normalCo), new ImagePackage(normalCb), new ImagePackage(normalCf), sPath);
        Bitmap firstResult = imgPack.getBitmap();
        result = resizeImageMat(new ImagePackage(firstResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
        // The scaled result is a separate bitmap built by getBitmap, so recycling firstResult does
        // not affect it.
        firstResult.recycle();
        return result;
    }

    public Bitmap imgMatSecond(Bitmap coImg, Bitmap cbImg, Bitmap cfImg) {
        int imgWidth = 0;
        int imgHeight = 0;
        final int maxLength = 480;
        if (coImg.getWidth() > coImg.getHeight()) {
            imgWidth = maxLength;
            imgHeight = coImg.getHeight() * maxLength / coImg.getWidth();
        } else {
            imgHeight = maxLength;
            imgWidth = coImg.getWidth() * maxLength / coImg.getHeight();
        }
        if (imgWidth > imgHeight) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        final Bitmap normalCo = resizeImageMat(new ImagePackage(coImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg), imgWidth, imgHeight).getBitmap();
        ImagePackage imgPack = ZImgMatSecond(new ImagePackage(normalCo), new ImagePackage(normalCb), new ImagePackage(normalCf), sPath);
        Bitmap firstResult = imgPack.getBitmap();
        Bitmap result = resizeImageMat(new ImagePackage(firstResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
        firstResult.recycle();
        return result;
    }

    /**
     * Sets sPath before matting. Returns cfImg itself when matting is interrupted, throws, or
     * neither run finishes in time.
     */
    public Bitmap imgMat(Bitmap coImg, Bitmap cbImg, Bitmap cfImg, Context context, int imgQuality) {
        sPath = context.getFilesDir().getAbsolutePath() + "/";
        Bitmap reuslt = null;
        try {
            reuslt = mattingOperation(coImg, cbImg, cfImg, context, imgQuality);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (reuslt != null) {
            return reuslt;
        } else {
            return cfImg;
        }
    }


    public Bitmap imgMatGetShow(Bitmap crImg) {
        return imgMatGetShow(new ImagePackage(crImg)).getBitmap();
    }

    public Bitmap imgMatMosaic(Bitmap coImg, Bitmap crImg) {
        return imgMatMosaic(new ImagePackage(coImg), new ImagePackage(crImg)).getBitmap();
    }

    public Bitmap imgMatPNG(Bitmap coImg, Bitmap crImg) {
        return imgMatPNG(new ImagePackage(coImg), new ImagePackage(crImg)).getBitmap();
    }

    private Bitmap resizeImageMat(Bitmap orginal, int width, int height) {
        return resizeImageMat(new ImagePackage(orginal), width, height).getBitmap();
    }


    /**
     * Runs both native mattings in parallel on the same working copies and waits for at most one
     * of them. Returns null if neither finishes.
     */
    private Bitmap mattingOperation(Bitmap coImg, Bitmap cbImg, Bitmap cfImg, Context context, int imgQuality) throws InterruptedException, ExecutionException {
        int imgWidth = 0;
        int imgHeight = 0;
        final int maxLength = 480;
        if (coImg.getWidth() > coImg.getHeight()) {
            imgWidth = maxLength;
            imgHeight = coImg.getHeight() * maxLength / coImg.getWidth();
        } else {
            imgHeight = maxLength;
            imgWidth = coImg.getWidth() * maxLength / coImg.getHeight();
        }
        if (imgWidth > imgHeight) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        final Bitmap normalCo = resizeImageMat(new ImagePackage(coImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg), imgWidth, imgHeight).getBitmap();
        // Two threads, so both mattings start at once and neither waits for the other.
        ExecutorService ser = Executors.newFixedThreadPool(2);
        ImgMatThreadFirst firstThreadRunnable = new ImgMatThreadFirst(normalCo, normalCb, normalCf);
        ImgMatThreadSecond secondThreadRunnable = new ImgMatThreadSecond(normalCo, normalCb, normalCf);
        Future<Bitmap> firstFuture = ser.submit(firstThreadRunnable);
        Future<Bitmap> secondFutre = ser.submit(secondThreadRunnable);

        Bitmap firstResult = null;
        Bitmap secondResult = null;
        // Only the first matting is awaited until OPTIMAL_COUNTER, then either one is accepted
        int MAX_COUNTER = 900;
        // With UNIT_TIME at 100 ms, only the first run is accepted for about 19.1 s (191 polls).
        // After that either run is accepted, and the total wait is capped near 90 s (900 polls).
        int OPTIMAL_COUNTER = 191;
        int counter = 0;
        for (counter = 0; counter < MAX_COUNTER; counter++) {
            if (counter < OPTIMAL_COUNTER) {
                if (firstFuture.isDone()) {
                    firstResult = firstFuture.get();
                    break;
                } else {
                    Thread.sleep(UNIT_TIME);
                }
            } else {
                // The first run is still checked before the second, so it wins when both are done
                // in the same poll.
                if (firstFuture.isDone()) {
                    firstResult = firstFuture.get();
                    break;
                } else if (secondFutre.isDone()) {
                    secondResult = secondFutre.get();
                    break;
                } else {
                    Thread.sleep(UNIT_TIME);
                }
            }
        }
        // Called for each run whose result was not taken; on a timeout both are called, the first
        // and then the second.
        if (firstResult == null) {
            changeStaFirStMat();
        }
        if (secondResult == null) {
            chageeStaSceOrMat();
        }
        // Interrupts any worker still running. The result of a run not taken above is never
        // collected.
        ser.shutdownNow();
        // Safe to recycle here because each task copied these pixels into its own ImagePackage
        // when it was constructed on this thread.
        normalCb.recycle();
        normalCf.recycle();
        normalCo.recycle();
        Bitmap result = null;
        // The first run's result is preferred; at most one of the two is non-null here.
        if (firstResult != null) {
            result = resizeImageMat(new ImagePackage(firstResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
            firstResult.recycle();
        } else if (secondResult != null) {
            result = resizeImageMat(new ImagePackage(secondResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
            secondResult.recycle();
        }
        return result;
    }

    private static native ImagePackage ZImgMatFirst(ImagePackage coBuff, ImagePackage cbBuff, ImagePackage cfBuff
            , String path);

    private static native ImagePackage ZImgMatSecond(ImagePackage coBuff, ImagePackage cbBuff, ImagePackage cfBuff
            , String path);

    private static native ImagePackage imgMatGetShow(ImagePackage imgr);

    private static native ImagePackage imgMatMosaic(ImagePackage imgo, ImagePackage imgr);

    private static native ImagePackage imgMatPNG(ImagePackage imgo, ImagePackage imgr);

    private static native ImagePackage resizeImageMat(ImagePackage orginal, int width, int height);

    private static native int chageeStaSceOrMat();

    private static native int changeStaFirStMat();

    private class ImgMatThreadSecond extends ImgMatThread implements Callable<Bitmap> {
        public ImgMatThreadSecond(Bitmap coBitmap, Bitmap cbBitmap, Bitmap cfBitmap) {
            super(coBitmap, cbBitmap, cfBitmap);
        }

        @Override
        public Bitmap call() throws Exception {
            // Reads sPath when the task runs, not when it is created.
            ImagePackage imgPack = ZImgMatSecond(mCoBuff, mCbBuff, mCfBuff, sPath);
            return imgPack.getBitmap();
        }
    }

    private class ImgMatThreadFirst extends ImgMatThread implements Callable<Bitmap> {
        public ImgMatThreadFirst(Bitmap coBitmap, Bitmap cbBitmap, Bitmap cfBitmap) {
            super(coBitmap, cbBitmap, cfBitmap);
        }

        @Override
        public Bitmap call() throws Exception {
            ImagePackage imgPack = ZImgMatFirst(mCoBuff, mCbBuff, mCfBuff, sPath);
            return imgPack.getBitmap();
        }
    }

    /**
     * Copies the pixels at construction, so the tasks never touch the caller's bitmaps later.
     */
    private class ImgMatThread {
        protected ImagePackage mCoBuff;
        protected ImagePackage mCbBuff;
        protected ImagePackage mCfBuff;

        public ImgMatThread(Bitmap coBitmap, Bitmap cbBitmap, Bitmap cfBitmap) {
            mCoBuff = new ImagePackage(coBitmap);
            mCbBuff = new ImagePackage(cbBitmap);
            mCfBuff = new ImagePackage(cfBitmap);
        }
    }

}
