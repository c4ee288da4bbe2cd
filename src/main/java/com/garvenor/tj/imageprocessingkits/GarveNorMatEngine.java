/*
 * Builds a black and white matte that splits an image into foreground and background, from one
 * mask holding foreground strokes and one holding background strokes, and shows a matte as a red
 * preview or over a checkerboard. Each matting entry point first shrinks the image and both masks
 * to a working size whose long edge is at most 480. It then labels every pixel by its cheapest
 * colour-weighted path to a stroke, and scales the matte back up by nearest pixel. imgMat runs two
 * labellings, with colour weights 1 and 2, on a two-thread pool and polls them. Any run it does
 * not take is stopped through a static volatile flag and a thread interrupt.
 */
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
     * Lazily creates the one engine object, which is only a handle: it has no instance fields, and
     * all shared state, including the stop flags and sPath, is static.
     */
    public static GarveNorMatEngine getInstance() {
        if (sEngine != null)
            return sEngine;
        else
            sEngine = new GarveNorMatEngine();
        return sEngine;
    }

    /** Set to stop a run whose result will not be taken; each run clears its own at the start. */
    private static volatile boolean sStopFirst, sStopSecond;

    private static GarveNorMatEngine sEngine = null;
    /**
     * Polling interval of mattingOperation, so its limits of 191 and 900 ticks come to roughly 19
     * and 90 seconds of waiting.
     */
    private final static int UNIT_TIME = 100; //ms
    /**
     * Set by imgMat to the app's files directory with a trailing slash, and passed to each matting
     * run.
     */
    private static String sPath = null;

    /**
     * Runs only the first matting, on the calling thread with no time limit, and returns a new
     * bitmap at coImg's size.
     */
    public Bitmap imgMatFirst(Bitmap coImg, Bitmap cbImg, Bitmap cfImg) {
        Bitmap result = null;
        int imgWidth = 0;
        int imgHeight = 0;
        final int maxLength = 480;
        // The long edge becomes 480 and the short edge is scaled by integer division, e.g.
        // 1000x333 gives 480x159; a square takes the else branch, so 1000x1000 gives 480x480.
        if (coImg.getWidth() > coImg.getHeight()) {
            imgWidth = maxLength;
            imgHeight = coImg.getHeight() * maxLength / coImg.getWidth();
        } else {
            imgHeight = maxLength;
            imgWidth = coImg.getWidth() * maxLength / coImg.getHeight();
        }
        // Input smaller than the working size keeps its own size: 2000x1000 becomes 480x240 and
        // 1000x2000 becomes 240x480, while 300x200 stays 300x200.
        if (imgWidth > coImg.getWidth() || imgHeight > coImg.getHeight()) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        // The masks are scaled to the image's working size whatever their own size, by nearest
        // pixel, so a one-pixel stroke can drop out when shrunk.
        final Bitmap normalCo = resizeImageMat(new ImagePackage(coImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg), imgWidth, imgHeight).getBitmap();
        // Weight 1 run: a colour step costs the same as one flat step per unit of channel
        // difference.
        ImagePackage imgPack = ZImgMatFirst(new ImagePackage(normalCo), new ImagePackage(normalCb), new ImagePackage(normalCf), sPath);
        Bitmap firstResult = imgPack.getBitmap();
        // Nearest-pixel enlargement back to the original size, so the matte's edges step at the
        // working resolution.
        result = resizeImageMat(new ImagePackage(firstResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
        // Only the working-size matte is recycled here; result is a separate bitmap built by
        // getBitmap, and the caller's inputs are left alone.
        firstResult.recycle();
        return result;
    }

    /**
     * Same working size and steps as imgMatFirst, but with the second run's colour weight of 2.
     */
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
        if (imgWidth > coImg.getWidth() || imgHeight > coImg.getHeight()) {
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
     * If neither run finishes in time, the wait is interrupted or a run throws, the stack trace is
     * printed and cfImg itself is returned, so the result may be the caller's own foreground mask
     * object rather than a new matte.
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
     * Runs both mattings in parallel on the same working copies and waits for at most one
     * of them. Returns null if neither finishes.
     */
    private Bitmap mattingOperation(Bitmap coImg, Bitmap cbImg, Bitmap cfImg, Context context, int imgQuality) throws InterruptedException, ExecutionException {
        // Same working size as imgMatFirst, so both runs see identical pixels.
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
        if (imgWidth > coImg.getWidth() || imgHeight > coImg.getHeight()) {
            imgWidth = coImg.getWidth();
            imgHeight = coImg.getHeight();
        }
        final Bitmap normalCo = resizeImageMat(new ImagePackage(coImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCb = resizeImageMat(new ImagePackage(cbImg), imgWidth, imgHeight).getBitmap();
        final Bitmap normalCf = resizeImageMat(new ImagePackage(cfImg), imgWidth, imgHeight).getBitmap();
        // Two threads let both runs go at once; each callable copies the three working bitmaps
        // into its own ImagePackage on this thread when built, so the runs share no pixel arrays.
        ExecutorService ser = Executors.newFixedThreadPool(2);
        ImgMatThreadFirst firstThreadRunnable = new ImgMatThreadFirst(normalCo, normalCb, normalCf);
        ImgMatThreadSecond secondThreadRunnable = new ImgMatThreadSecond(normalCo, normalCb, normalCf);
        Future<Bitmap> firstFuture = ser.submit(firstThreadRunnable);
        Future<Bitmap> secondFutre = ser.submit(secondThreadRunnable);

        Bitmap firstResult = null;
        Bitmap secondResult = null;
        // Only the first matting is awaited until OPTIMAL_COUNTER, then either one is accepted
        int MAX_COUNTER = 900;
        int OPTIMAL_COUNTER = 191;
        int counter = 0;
        try {
        // Each tick with no usable result sleeps UNIT_TIME. Example: if the first run ends at 10 s
        // it is taken near tick 100; if the second ends at 5 s and the first at 25 s, the second
        // is taken at tick 191, about 19 s.
        for (counter = 0; counter < MAX_COUNTER; counter++) {
            if (counter < OPTIMAL_COUNTER) {
                if (firstFuture.isDone()) {
                    // get returns at once because isDone is true; an exception thrown inside the
                    // run comes out as ExecutionException and leaves through the finally block.
                    firstResult = firstFuture.get();
                    break;
                } else {
                    Thread.sleep(UNIT_TIME);
                }
            } else {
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
        } finally {
        // A run whose result was not taken is stopped by its flag and, through shutdownNow, by
        // interrupt; matte checks both at each heap pop, so an abandoned thread ends early with a
        // partial matte that nobody reads.
        if (firstResult == null) {
            changeStaFirStMat();
        }
        if (secondResult == null) {
            chageeStaSceOrMat();
        }
        ser.shutdownNow();
        }
        // The workers read only their own pixel copies, so the working bitmaps can be recycled
        // here even while a stopped worker is still finishing.
        normalCb.recycle();
        normalCf.recycle();
        normalCo.recycle();
        Bitmap result = null;
        // At most one of the two results is set, because the loop breaks right after each get;
        // when neither is set, null goes back to imgMat.
        if (firstResult != null) {
            result = resizeImageMat(new ImagePackage(firstResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
            firstResult.recycle();
        } else if (secondResult != null) {
            result = resizeImageMat(new ImagePackage(secondResult), coImg.getWidth(), coImg.getHeight()).getBitmap();
            secondResult.recycle();
        }
        return result;
    }

    private static ImagePackage ZImgMatFirst(ImagePackage coBuff, ImagePackage cbBuff, ImagePackage cfBuff
            , String path) {
        // Clears a stop left by an earlier abandoned run; if it stayed set, the loop in matte
        // would not run, and only the stroke pixels would be labelled.
        sStopFirst = false;
        return matte(coBuff, cbBuff, cfBuff, 1, true);
    }

    /**
     * The second run weighs colour changes twice as much, so it keeps closer to strong edges.
     */
    private static ImagePackage ZImgMatSecond(ImagePackage coBuff, ImagePackage cbBuff, ImagePackage cfBuff
            , String path) {
        sStopSecond = false;
        return matte(coBuff, cbBuff, cfBuff, 2, false);
    }

    /**
     * A matte (white kept, black dropped) from the stroke masks, where strokes are white. Each
     * pixel goes to the stroke it is nearer to along the image: a step to a neighbour costs 1
     * plus colourWeight times the colour change, so the split follows colour edges.
     */
    private static ImagePackage matte(ImagePackage co, ImagePackage cb, ImagePackage cf, int colourWeight, boolean first) {
        // cost[i] is the cheapest path cost found so far from any stroke; label[i] is 1 for
        // foreground, 2 for background and 0 for a pixel not reached.
        final int w = co.getWidth(), h = co.getHeight(), n = w * h;
        final int[] c = co.getData(), cost = new int[n];
        final byte[] label = new byte[n];
        // Min-heap of packed entries: cost in the high 32 bits and pixel index in the low 32, so
        // comparing longs orders by cost, then index. Costs stay below 2^31: a step costs at most
        // 1 + 2 * 765 = 1531, and at 480x480 a shortest path has under 230400 steps, about 3.5e8
        // in all.
        long[] heap = new long[n + 16];
        int size = 0;
        java.util.Arrays.fill(cost, Integer.MAX_VALUE);
        // Fore strokes win where both masks mark a pixel. Seeds go in with cost 0, so each entry
        // equals its index; added in rising index order, they already form a valid min-heap
        // without sifting.
        for (int i = 0; i < n; i++) {
            final int fore = cf.sample(i % w, i / w, w, h), back = cb.sample(i % w, i / w, w, h);
            final byte mark = isStroke(fore) ? (byte) 1 : isStroke(back) ? (byte) 2 : 0;
            if (mark != 0) {
                label[i] = mark;
                cost[i] = 0;
                heap[size++] = i;
            }
        }
        // Left, right, up and down neighbours in the flat row-major array.
        final int[] steps = {-1, 1, -w, w};
        // Dijkstra from all strokes at once. It also ends when this run's stop flag is set or its
        // thread is interrupted, and pixels not yet reached then keep label 0.
        while (size > 0 && !(first ? sStopFirst : sStopSecond) && !Thread.currentThread().isInterrupted()) {
            final long top = heap[0];
            // Pop: move the last entry to the root and sift it down toward the smaller child.
            heap[0] = heap[--size];
            for (int j = 0, m; (m = 2 * j + 1) < size; j = m) {
                if (m + 1 < size && heap[m + 1] < heap[m]) m++;
                if (heap[j] <= heap[m]) break;
                final long t = heap[j]; heap[j] = heap[m]; heap[m] = t;
            }
            final int i = (int) top, d = (int) (top >>> 32);
            // Stale entry: the pixel was pushed again later with a lower cost, so this copy is
            // skipped in place of a decrease-key.
            if (d > cost[i]) continue;
            for (int step : steps) {
                final int k = i + step;
                // Vertical steps off the top or bottom fall outside the array. Horizontal steps
                // that wrap to the next row change k / w: with w = 4, i = 3 plus 1 gives k = 4 in
                // row 1, so it is skipped.
                if (k < 0 || k >= n || (Math.abs(step) == 1 && k / w != i / w)) continue;
                final int p = c[i], q = c[k];
                // Edge cost is 1 plus colourWeight times the summed red, green and blue
                // differences, with alpha ignored. Example: neighbours differing only in red, 200
                // against 100, cost 101 at weight 1 and 201 at weight 2.
                final int nd = d + 1 + colourWeight * (Math.abs(((p >> 16) & 0xff) - ((q >> 16) & 0xff))
                        + Math.abs(((p >> 8) & 0xff) - ((q >> 8) & 0xff)) + Math.abs((p & 0xff) - (q & 0xff)));
                if (nd >= cost[k]) continue;
                cost[k] = nd;
                // The neighbour takes the label of the stroke that its new cheapest path starts
                // from.
                label[k] = label[i];
                // A pixel can be pushed more than once, so n entries may not suffice; the array
                // doubles when full.
                if (size == heap.length) heap = java.util.Arrays.copyOf(heap, size * 2);
                int j = size++;
                heap[j] = (long) nd << 32 | k;
                // Sift the new entry up while its parent is larger.
                for (int up; j > 0 && heap[up = (j - 1) / 2] > heap[j]; j = up) {
                    final long t = heap[j]; heap[j] = heap[up]; heap[up] = t;
                }
            }
        }
        final ImagePackage out = new ImagePackage(w, h);
        for (int i = 0; i < n; i++) {
            // Only foreground-labelled pixels are white; background and unreached pixels are
            // opaque black.
            out.getData()[i] = label[i] == 1 ? 0xffffffff : 0xff000000;
        }
        return out;
    }

    /**
     * Examples: opaque white and opaque red count as strokes, but opaque blue does not, and
     * neither does white with alpha 100.
     */
    private static boolean isStroke(int argb) {
        return (argb >>> 24) >= 128 && ((argb >> 16) & 0xff) >= 128;
    }

    /** The kept part of the matte in red, transparent elsewhere. */
    private static ImagePackage imgMatGetShow(ImagePackage imgr) {
        final ImagePackage out = new ImagePackage(imgr.getWidth(), imgr.getHeight());
        for (int i = 0; i < out.getData().length; i++) {
            // << binds tighter than |, so the matte's red value becomes the alpha over pure red: a
            // matte value of 128 gives 0x80ff0000.
            out.getData()[i] = 0xff0000 | ImagePackage.channel(imgr.getData()[i], 0) << 24;
        }
        return out;
    }

    /** The kept part of the image over a grey and white checkerboard of 16 pixel squares. */
    private static ImagePackage imgMatMosaic(ImagePackage imgo, ImagePackage imgr) {
        final int w = imgo.getWidth(), h = imgo.getHeight();
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The matte is read scaled to the image size, so its own size may differ from
                // imgo's.
                final int p = imgo.getData()[y * w + x], a = ImagePackage.channel(imgr.sample(x, y, w, h), 0);
                final int back = ((x / 16 + y / 16) % 2 == 0) ? 0xff : 0xcc;
                int rgb = 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Blends each of blue, green and red over the backdrop by a / 255, e.g.
                    // channel 200 with a = 128 on white gives (25600 + 32385) / 255 = 227. The
                    // result is always opaque.
                    rgb |= ((((p >> shift) & 0xff) * a + back * (255 - a)) / 255) << shift;
                }
                out.getData()[y * w + x] = rgb;
            }
        }
        return out;
    }

    private static native ImagePackage imgMatPNG(ImagePackage imgo, ImagePackage imgr);

    private static ImagePackage resizeImageMat(ImagePackage orginal, int width, int height) {
        final ImagePackage out = new ImagePackage(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Nearest pixel: destination (x, y) reads the source at (x * srcWidth / width, y *
                // srcHeight / height), so halving 960 to 480 reads every second column, and
                // enlarging repeats pixels.
                out.getData()[y * width + x] = orginal.sample(x, y, width, height);
            }
        }
        return out;
    }

    private static int chageeStaSceOrMat() {
        // The return value is not used by the caller; matte sees the volatile write at its next
        // heap pop.
        sStopSecond = true;
        return 0;
    }

    private static int changeStaFirStMat() {
        // Same as for the second run: the flag is checked by the first run's loop in matte.
        sStopFirst = true;
        return 0;
    }

    private class ImgMatThreadSecond extends ImgMatThread implements Callable<Bitmap> {
        public ImgMatThreadSecond(Bitmap coBitmap, Bitmap cbBitmap, Bitmap cfBitmap) {
            super(coBitmap, cbBitmap, cfBitmap);
        }

        @Override
        public Bitmap call() throws Exception {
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
     * Holds pixel copies of the three working bitmaps, made on the thread that builds the
     * callable; call then runs on the pool and reads only these copies.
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
