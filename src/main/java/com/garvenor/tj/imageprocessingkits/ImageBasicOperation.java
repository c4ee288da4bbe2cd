package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;

/**
 * Each wrapper copies pixels into an ImagePackage and passes only that copy to native code. The
 * input bitmap is never changed or recycled, and each result is a new ARGB_8888 bitmap.
 */
public class ImageBasicOperation {

    static {
        // The native methods below bind to this library, so it has to load before any of them is
        // called.
        System.loadLibrary("ImageProcessingKits");
    }

    /**
     * Upscales only when the short side is under 960: it becomes 960 and the long side is capped
     * at 2440. For example, 800x400 becomes 1920x960, and 1500x500 becomes 2440x813. Square input
     * takes the else branch and becomes 960x960. Input that is already large enough is returned as
     * the same object, not a copy.
     */
    private static Bitmap normalizeInputBitmap(Bitmap input) {
        if (Math.min(input.getWidth(), input.getHeight()) < 960) {
            final double aspectRatio = (double) input.getWidth() / input.getHeight();
            double newWidth, newHeight;
            //横向较长
            if (input.getWidth() > input.getHeight()) {
                newHeight = 960;
                newWidth = newHeight * aspectRatio;
                // With >=, a width of exactly 2440 also passes through this branch, giving the
                // same size.
                if (newWidth >= 2440) {
                    newWidth = 2440;
                    newHeight = newWidth / aspectRatio;
                }
            } else {
                newWidth = 960;
                newHeight = newWidth / aspectRatio;
                if (newHeight >= 2440) {
                    newHeight = 2440;
                    newWidth = newHeight * aspectRatio;
                }
            }
            // The (int) casts truncate, so 813.33 becomes 813.
            Bitmap resized = Bitmap.createScaledBitmap(input, (int) newWidth, (int) newHeight, true);
            return resized;
        } else {
            return input;
        }
    }



    private static boolean isBitmapSameSize(Bitmap one, Bitmap two) {
        if (one.getWidth() == two.getWidth() && one.getHeight() == two.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    public static Bitmap getRgbaImageWithSource(Bitmap source) {
        return getRgbaImageWithSource(new ImagePackage(source)).getBitmap();
    }

    public static Bitmap getMaskImageWithSource(Bitmap source) {
        return getMaskImageWithSource(new ImagePackage(source)).getBitmap();
    }


    /**
     * Calls the native spelled readMaskkchannelWithIndex. JNI binds by the exact method name, so
     * it can only be renamed together with the native side.
     */
    public static Bitmap readMaskchannelWithIndex(Bitmap mask, int index) {
        return readMaskkchannelWithIndex(new ImagePackage(mask), index).getBitmap();
    }

    public static Bitmap writeMaskchannelWithIndex(Bitmap mask, Bitmap consult, int index) {
        return writeMaskchannelWithIndex(new ImagePackage(mask), new ImagePackage(consult), index).getBitmap();
    }

    public static Bitmap combineRgbAndAlpha(Bitmap rgb, Bitmap alpha) {
        return combineRgbAndAlpha(new ImagePackage(rgb), new ImagePackage(alpha)).getBitmap();
    }

    public static Bitmap combineRgbAndMask(Bitmap rgb, Bitmap mask) {
        return combineRgbAndMask(new ImagePackage(rgb), new ImagePackage(mask)).getBitmap();
    }

    public static Bitmap combineTwoAlphas(Bitmap alpha1, Bitmap alpha2) {
        return combineTwoAlphas(new ImagePackage(alpha1), new ImagePackage(alpha2)).getBitmap();
    }

    /**
     * len is passed through as the native's dst argument, and the IntSize is built on the native
     * side.
     */
    public static IntSize sampleImage(int len, int width, int height) {
        return sampleImageSize(len, width, height);
    }

    public static Bitmap resizeImage(Bitmap orginal, int width, int height) {
        return resizeImage(new ImagePackage(orginal), width, height).getBitmap();
    }

    public static Bitmap flipImageUpDown(Bitmap orginal) {
        return flipImageUpDown(new ImagePackage(orginal)).getBitmap();
    }

    public static Bitmap flipImageLeftRight(Bitmap orginal) {
        return flipImageLeftRight(new ImagePackage(orginal)).getBitmap();
    }

    public static Bitmap rotateImageWithAngle(Bitmap orginal, double angle) {
        return rotateImageWithAngle(new ImagePackage(orginal), angle).getBitmap();
    }

    public static Bitmap cropImageWithRect(Bitmap orginal, int x, int y, int width, int height) {
        return cropImageWithRect(new ImagePackage(orginal), x, y, width, height).getBitmap();
    }

    /**
     * Uses the same native as getMaskImageWithSource, so both give the same output for the same
     * input.
     */
    public static Bitmap getAlphaFromRgba(Bitmap rgba) {
        return getMaskImageWithSource(new ImagePackage(rgba)).getBitmap();
    }

    /**
     * No source image is needed; the size comes only from the arguments.
     */
    public static Bitmap getMosaic(int width, int height) {
        return getMosaicWithImage(width, height).getBitmap();
    }

    public static Bitmap binaryzation(Bitmap orginal, int threshold) {
        return binaryzation(new ImagePackage(orginal), threshold).getBitmap();
    }

    public static Bitmap getMono(int width, int height, int r, int g, int b, int a) {
        return getMonoImage(width, height, r, g, b, a).getBitmap();
    }

    public static Bitmap combineRgbaWithAlphaPara(Bitmap back, Bitmap fore, int alpha) {
        return combineRgbaWithAlphaPara(new ImagePackage(back), new ImagePackage(fore), alpha).getBitmap();
    }

    public static Bitmap combineImagesWithAlphaImage(Bitmap rgbaBack, Bitmap rgbaFore, Bitmap alpha) {
        return combineImagesWithAlphaImage(new ImagePackage(rgbaBack), new ImagePackage(rgbaFore), new ImagePackage(alpha)).getBitmap();
    }

    public static Bitmap backCastingForeWithParameters(Bitmap back, Bitmap fore, float scale, float angle, float x, float y) {
        return backCastingForeWithParameters(new ImagePackage(back), new ImagePackage(fore), scale, angle, x, y).getBitmap();
    }

    /**
     * Only returns the native's int code; no bitmap is built.
     */
    public static int imageType(Bitmap bitmap) {
        return imageType(new ImagePackage(bitmap));
    }

    public static Bitmap blackWhite(Bitmap bitmap) {
        return blackWhite(new ImagePackage(bitmap)).getBitmap();
    }

    public static Bitmap reverseAlphaImage(Bitmap bitmap) {
        return reverseAlphaImage(new ImagePackage(bitmap)).getBitmap();
    }

    public static Bitmap alphaImageWithIndex(Bitmap bitmap, int index) {
        return alphaImageWithIndex(new ImagePackage(bitmap), index).getBitmap();
    }

    public static Bitmap getSquareImage(Bitmap bitmap) {
        return getSquareImage(new ImagePackage(bitmap)).getBitmap();
    }

    public static Bitmap bwFilter(Bitmap bitmap, int index) {
        final Bitmap result = bwFilter(new ImagePackage(bitmap), index).getBitmap();
        return result;
    }

    public static Bitmap inverseMaskChannel(Bitmap bitmap, int index) {
        return inverseMaskChannel(new ImagePackage(bitmap), index).getBitmap();
    }

    private static native ImagePackage getRgbaImageWithSource(ImagePackage source);

    private static native ImagePackage getMaskImageWithSource(ImagePackage source);

    private static native ImagePackage readMaskkchannelWithIndex(ImagePackage mask, int index);

    private static native ImagePackage writeMaskchannelWithIndex(ImagePackage mask, ImagePackage consult, int index);

    private static native ImagePackage combineRgbAndAlpha(ImagePackage rgb, ImagePackage alpha);

    private static native ImagePackage combineRgbAndMask(ImagePackage rgb, ImagePackage mask);

    private static native ImagePackage combineTwoAlphas(ImagePackage alpha1, ImagePackage alpha2);

    private static native IntSize sampleImageSize(int dst, int width, int height);

    private static native ImagePackage resizeImage(ImagePackage orginal, int width, int height);

    private static native ImagePackage flipImageUpDown(ImagePackage orginal);

    private static native ImagePackage flipImageLeftRight(ImagePackage orginal);

    private static native ImagePackage rotateImageWithAngle(ImagePackage orginal, double angle);

    private static native ImagePackage cropImageWithRect(ImagePackage orginal, int x, int y, int width, int height);

    private static native ImagePackage getAlphaFromRgba(ImagePackage rgba);

    private static native ImagePackage getMosaicWithImage(int width, int height);

    private static native ImagePackage binaryzation(ImagePackage orginalBitmap, int threshold);



    private static native ImagePackage getMonoImage(int width, int height, int red, int green, int blue, int alpha);

    private static native ImagePackage combineRgbaWithAlphaPara(ImagePackage back, ImagePackage fore, int alpha);

    private static native ImagePackage combineImagesWithAlphaImage(ImagePackage rgb, ImagePackage rgb2, ImagePackage alpha);

    private static native ImagePackage backCastingForeWithParameters(ImagePackage back, ImagePackage fore, float scale, float angle, float x, float y);

    private static native int imageType(ImagePackage bitmap);

    private static native ImagePackage blackWhite(ImagePackage bitmap);

    private static native ImagePackage reverseAlphaImage(ImagePackage bitmap);

    private static native ImagePackage alphaImageWithIndex(ImagePackage bitmap, int index);

    private static native ImagePackage getSquareImage(ImagePackage bitmap);

    private static native ImagePackage bwFilter(ImagePackage bitmap, int index);

    private static native ImagePackage inverseMaskChannel(ImagePackage bitmap, int index);
}
