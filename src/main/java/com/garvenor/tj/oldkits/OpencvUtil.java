/*
 * Moves pixels between Android Bitmaps and int arrays and runs alpha operations on them. Each
 * public image method converts its Bitmaps with BitmapToIntArray, hands the arrays to a routine,
 * and wraps the returned array with IntArrayToBitmap at the first image's size. Two of those
 * routines are plain Java here: one cuts a foreground's alpha by a transformed background's alpha,
 * and the other turns alpha into a grey mask. The rest are native.
 */
package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

import com.garvenor.tj.imageprocessingkits.ImagePackage;

/**
 * Converts between Bitmaps and packed ARGB int arrays, one int per pixel in row-major order with
 * stride equal to width, and wraps the image routines below.
 */
public class OpencvUtil {

    public static Bitmap getGrayImageFromColorImage(Bitmap image) {

        int[] buff = BitmapToIntArray(image);
        // The result is wrapped at the input's size, so the native routine has to return width ×
        // height pixels.
        int[] result = getGrayImageFromColorImage(image.getWidth(), image.getHeight(), buff);
        return IntArrayToBitmap(image.getWidth(), image.getHeight(), result);
    }

    public static int[] BitmapToIntArray(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int pix[] = new int[w * h];
        // Offset 0 and stride w pack the rows with no gaps, and getPixels gives unpremultiplied
        // ARGB.
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        return pix;
    }

    public static Bitmap IntArrayToBitmap(int w, int h, int array[]) {
        // Creates a new ARGB_8888 Bitmap on each call. setPixels reads w × h entries from the
        // array, so a shorter array throws.
        Bitmap img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        img.setPixels(array, 0, w, 0, 0, w, h);
        return img;
    }

    public static Bitmap castingBackAlphaToForeAlpha(Bitmap fore, Bitmap back, float degree,
                                                     float scale, float dx, float dy) {
        int[] foreBuff = BitmapToIntArray(fore);
        int[] backBuff = BitmapToIntArray(back);
        int[] result = castingBackAlphaToForeAlpha(foreBuff, fore.getWidth(), fore.getHeight(),
                backBuff, back.getWidth(), back.getHeight(), degree, scale, (int)dx, (int)dy);
        Bitmap bitmap = IntArrayToBitmap(fore.getWidth(), fore.getHeight(), result);
        // Only a hint to the VM to reclaim the temporary int arrays; it may do nothing.
        System.gc();
        return bitmap;
    }

    public static Bitmap getAlphaImageFromBitmap(Bitmap image) {
        int[] buff = BitmapToIntArray(image);
        int[] result = getAlphaImageFromBitmapNative(buff, image.getWidth(), image.getHeight());
        Bitmap bitmap = IntArrayToBitmap(image.getWidth(), image.getHeight(), result);
        System.gc();
        return bitmap;
    }

    public static Bitmap getReverseAlphaImageFromBitmap(Bitmap image) {
        int[] buff = BitmapToIntArray(image);
        int[] result = getReverseAlphaImageFromBitmapNative(buff, image.getWidth(), image.getHeight());
        Bitmap bitmap = IntArrayToBitmap(image.getWidth(), image.getHeight(), result);
        System.gc();
        return bitmap;
    }

    public static Bitmap combineRGBImageAndAlphaImageToOneImage(Bitmap rgbImage, Bitmap alphaImage) {
        int[] rgbBuff = BitmapToIntArray(rgbImage);
        int[] alphaBuff = BitmapToIntArray(alphaImage);
        int[] result = combineRGBImageAndAlphaImageToOneImage(rgbBuff, rgbImage.getWidth(), rgbImage.getHeight(), alphaBuff, alphaImage.getWidth(), alphaImage.getHeight());
        // The result is wrapped at the RGB image's size, while the alpha image's size is passed
        // separately and may differ.
        Bitmap bitmap = IntArrayToBitmap(rgbImage.getWidth(), rgbImage.getHeight(), result);
        System.gc();
        return bitmap;
    }

    public static Bitmap combineAlphaMatToRGBMatAlpha(Bitmap rgbImage, Bitmap alphaImage) {
        int[] rgbBuff = BitmapToIntArray(rgbImage);
        int[] alphaBuff = BitmapToIntArray(alphaImage);
        int[] result = combineAlphaMatToRGBMatAlpha(rgbBuff, rgbImage.getWidth(), rgbImage.getHeight(), alphaBuff, alphaImage.getWidth(), alphaImage.getHeight());
        Bitmap bitmap = IntArrayToBitmap(rgbImage.getWidth(), rgbImage.getHeight(), result);
        System.gc();
        return bitmap;
    }

    private native static int[] getGrayImageFromColorImage(int w, int h, int[] array);

    /**
     * Fore keeps its colours; its alpha is cut by the alpha of the back pixel under it once fore
     * is scaled, rotated by degree (clockwise on screen) about its centre and centred on back
     * moved by (dx, dy), and falls to 0 where back does not reach.
     */
    private static int[] castingBackAlphaToForeAlpha(int[] foreBuff, int forW, int forH, int[] backBuff, int backW, int backH,
                                                            float degree, float scale, int dx, int dy) {
        final ImagePackage back = new ImagePackage(backW, backH, backBuff);
        // Multiplying by the scale maps fore pixels forward onto back. With angle 0, scale 2,
        // offset 0, a 10-wide fore and a 100-wide back, fore u = 9 gives du = 4.5 and back x = 9 +
        // 50 = 59, so fore spreads over back at twice its size.
        final double cos = Math.cos(Math.toRadians(degree)) * scale, sin = Math.sin(Math.toRadians(degree)) * scale;
        final int[] result = new int[forW * forH];
        for (int v = 0; v < forH; v++) {
            for (int u = 0; u < forW; u++) {
                // Offsets are measured from pixel centres (the + 0.5) and from fore's centre.
                final double du = u + 0.5 - forW / 2.0, dv = v + 0.5 - forH / 2.0;
                final int backAlpha = back.at((float) (du * cos - dv * sin + backW / 2.0 + dx),
                        (float) (du * sin + dv * cos + backH / 2.0 + dy)) >>> 24;
                final int p = foreBuff[v * forW + u];
                // The new alpha is the product of the two alphas over 255, using integer division:
                // 200 and 128 give 25600 / 255 = 100.
                result[v * forW + u] = (p & 0xffffff) | ((p >>> 24) * backAlpha / 255) << 24;
            }
        }
        return result;
    }
    private native static int[] getAlphaImageFromBitmapNative(int[] buff, int width, int height);

    /**
     * A grey image whose value is each pixel's alpha (opaque gives white): the alpha read out of
     * the RGBA image into a mask.
     */
    private static int[] getReverseAlphaImageFromBitmapNative(int[] buff, int width, int height) {
        final int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            // The unsigned shift keeps alpha in 0..255, where a signed shift would turn alpha
            // above 127 negative. buff has to hold at least width × height pixels.
            result[i] = ImagePackage.gray(buff[i] >>> 24);
        }
        return result;
    }

    /**
     * Both sizes are passed, so the native side receives the alpha image's own size as well as the
     * RGB image's.
     */
    private native static int[] combineRGBImageAndAlphaImageToOneImage(int[] rgbBuff, int rgbWidth, int rgbHeight,
                                                                      int[] alphaBuff, int alphaWidth, int alphaHeight);

    private native static int[] combineAlphaMatToRGBMatAlpha(int[] rgbBuff, int rgbWidth, int rgbHeight,
                                                             int[] alphaBuff, int alphaWidth, int alphaHeight);

}
