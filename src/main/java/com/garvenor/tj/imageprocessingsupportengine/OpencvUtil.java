/*
 * Converts between Android bitmaps and ARGB int arrays, and runs native image operations on those
 * arrays. Each public helper follows the same path: bitmapToPixels on the inputs, one native call
 * with the arrays and their sizes, then pixelsToBitmap on the result. The native result must
 * therefore hold at least width times height ints for the chosen output size. The other classes in
 * this package also use bitmapToPixels and pixelsToBitmap to move pixels into and out of native
 * code.
 */
package com.garvenor.tj.imageprocessingsupportengine;

import android.graphics.Bitmap;

public class OpencvUtil {

    public static Bitmap toGrayscale(Bitmap bmp) {
        int[] arr = bitmapToPixels(bmp);
        int[] result = getGrayImageFromColorImage(bmp.getWidth(), bmp.getHeight(), arr);
        return pixelsToBitmap(bmp.getWidth(), bmp.getHeight(), result);
    }

    /**
     * Rows are packed with stride w, so pixel (x, y) lands at index y*w+x; a 4x3 bitmap gives 12
     * ints, with (1, 2) at index 9.
     */
    public static int[] bitmapToPixels(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    public static Bitmap pixelsToBitmap(int w, int h, int[] source) {
        // Always builds a new ARGB_8888 bitmap, whatever config the input had; setPixels reads w
        // ints per row, starting at index 0.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(source, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * Both inputs' sizes go to the native call, and the result takes sourceRGBA's size. P1 and P2
     * are truncated toward zero by the int cast, so 2.9 becomes 2 and -1.5 becomes -1.
     */
    public static Bitmap castBackAlpha(Bitmap sourceRGBA, Bitmap destAlpha, float T1, float T2, float P1, float P2) {
        //注意：source_alpha 和 dest_alpha 尺寸不一定相同
        int[] source_alpha = bitmapToPixels(sourceRGBA);
        int[] dest_alpha = bitmapToPixels(destAlpha);
        int[] newAlpha = castingBackAlphaToForeAlpha(source_alpha, sourceRGBA.getWidth(), sourceRGBA.getHeight(),
                dest_alpha, destAlpha.getWidth(), destAlpha.getHeight(),
                T1, T2, (int) P1, (int) P2);
        Bitmap bmp = pixelsToBitmap(sourceRGBA.getWidth(), sourceRGBA.getHeight(), newAlpha);
        // Requests a collection of the temporary pixel arrays; the runtime may ignore the request.
        System.gc();
        return bmp;
    }

    public static Bitmap toAlphaImage(Bitmap source) {
        int[] srcbuffer = bitmapToPixels(source);
        int[] alphaBuffer = getAlphaImageFromBitmapNative(srcbuffer,
                source.getWidth(),
                source.getHeight());
        Bitmap bmp = pixelsToBitmap(source.getWidth(), source.getHeight(), alphaBuffer);
        System.gc();
        return bmp;
    }

    public static Bitmap toReverseAlphaImage(Bitmap source) {
        int[] srcbuffer = bitmapToPixels(source);
        int[] alphaBuffer = getReverseAlphaImageFromBitmapNative(srcbuffer,
                source.getWidth(),
                source.getHeight());
        Bitmap bmp = pixelsToBitmap(source.getWidth(), source.getHeight(), alphaBuffer);
        System.gc();
        return bmp;
    }

    /**
     * The output takes rgb's size, while alpha's own width and height are sent alongside its
     * pixels.
     */
    public static Bitmap combineRgbAndAlpha(Bitmap rgb, Bitmap alpha) {
        int[] rgbbuffer = bitmapToPixels(rgb);
        int[] alphabuffer = bitmapToPixels(alpha);
        int[] outbuffer = combineRGBImageAndAlphaImageToOneImage(rgbbuffer,
                rgb.getWidth(),
                rgb.getHeight(),
                alphabuffer,
                alpha.getWidth(),
                alpha.getHeight());
        Bitmap bmp = pixelsToBitmap(rgb.getWidth(), rgb.getHeight(), outbuffer);
        System.gc();
        return bmp;
    }

    //将 alpha图像作为 alpha通道置入到  已经有alpha通道的 图像中
    public static Bitmap combineAlphaMatToRgb(Bitmap rgba, Bitmap alpha) {
        // The output keeps rgba's size, and alpha's size is sent separately to the native call.
        int[] sourcebuffer = bitmapToPixels(rgba);
        int[] alphabuffer = bitmapToPixels(alpha);
        int[] outbuffer = combineAlphaMatToRGBMatAlpha(sourcebuffer,
                rgba.getWidth(),
                rgba.getHeight(),
                alphabuffer,
                alpha.getWidth(),
                alpha.getHeight());
        Bitmap bmp = pixelsToBitmap(rgba.getWidth(), rgba.getHeight(), outbuffer);
        System.gc();
        return bmp;
    }


    private static native int[] castingBackAlphaToForeAlpha(int[] source_alpha, int sw, int sh,
                                                            int[] dest_alpha, int dw, int dh,
                                                            float T1, float T2,
                                                            int P1, int P2);

    private native static int[] getGrayImageFromColorImage(int w, int h, int[] image);

    private native static int[] getAlphaImageFromBitmapNative(int[] image, int w, int h);

    private native static int[] getReverseAlphaImageFromBitmapNative(int[] image, int w, int h);

    private native static int[] combineRGBImageAndAlphaImageToOneImage(int[] rgb, int rgbw, int rgbh,
                                                                      int[] alpha, int aw, int ah);

    private native static int[] combineAlphaMatToRGBMatAlpha(int[] rgb, int rgbw, int rgbh,
                                                             int[] alpha, int aw, int ah);

    static {
        System.loadLibrary("ImageProcessingSupportEngine");
    }
}
