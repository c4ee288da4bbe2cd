/*
 * Static pixel operations on images, alpha images and three-channel masks: channel reads and
 * writes, alpha compositing, checkerboard and plain fills, thresholding, squaring, and a back
 * projection of a transformed foreground. Most public methods hand their work to a private
 * overload, either written in Java over ImagePackage pixel arrays or declared native. Alpha images
 * keep their value in red, and masks keep channel index 0, 1 and 2 in red, green and blue, as
 * ImagePackage.channel reads them. A second image read through sample is scaled by nearest pixel
 * to the first image's size.
 */
package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;

/**
 * Each wrapper copies pixels into an ImagePackage and passes only that copy to the worker below. The
 * input bitmap is never changed or recycled, and each result is a new ARGB_8888 bitmap.
 */
public class ImageBasicOperation {

    /**
     * Enlarges an image whose short edge is under 960 so that edge becomes 960, unless the long
     * edge would reach 2440, in which case the long edge is set to 2440 instead. Example: 800x600
     * gives 1280x960, while 3000x500 would need 5760 wide, so it becomes 2440x406 and keeps a
     * short edge under 960. An image at least 960 on its short edge is returned as the same
     * object.
     */
    private static Bitmap normalizeInputBitmap(Bitmap input) {
        if (Math.min(input.getWidth(), input.getHeight()) < 960) {
            final double aspectRatio = (double) input.getWidth() / input.getHeight();
            double newWidth, newHeight;
            //横向较长
            if (input.getWidth() > input.getHeight()) {
                newHeight = 960;
                newWidth = newHeight * aspectRatio;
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
            // Sizes are truncated to int and the scaling is filtered; the input bitmap is not
            // recycled.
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
     * Calls the method spelled readMaskkchannelWithIndex.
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
     * Uses the same method as getMaskImageWithSource, so both give the same output for the same
     * input.
     */
    public static Bitmap getAlphaFromRgba(Bitmap rgba) {
        return getMaskImageWithSource(new ImagePackage(rgba)).getBitmap();
    }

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

    private static ImagePackage getRgbaImageWithSource(ImagePackage source) {
        final int[] d = source.getData();
        final ImagePackage out = new ImagePackage(source.getWidth(), source.getHeight());
        for (int i = 0; i < d.length; i++) {
            // Forces alpha to 255 and keeps the stored colour, so a fully transparent pixel stored
            // as 0 becomes opaque black.
            out.getData()[i] = d[i] | 0xff000000;
        }
        return out;
    }

    /**
     * A mask whose three channels all hold the source's alpha: all white for an opaque source.
     */
    private static ImagePackage getMaskImageWithSource(ImagePackage source) {
        final int[] d = source.getData();
        final ImagePackage out = new ImagePackage(source.getWidth(), source.getHeight());
        for (int i = 0; i < d.length; i++) {
            // >>> keeps the alpha in 0..255, where >> would sign-extend an alpha of 255 to -1.
            // Example: alpha 0x40 gives 0xff404040.
            out.getData()[i] = ImagePackage.gray(d[i] >>> 24);
        }
        return out;
    }

    private static ImagePackage readMaskkchannelWithIndex(ImagePackage mask, int index) {
        final int[] d = mask.getData();
        final ImagePackage out = new ImagePackage(mask.getWidth(), mask.getHeight());
        for (int i = 0; i < d.length; i++) {
            // An opaque grey image of the chosen channel, e.g. index 2 of 0xff102030 gives
            // 0xff303030.
            out.getData()[i] = ImagePackage.gray(ImagePackage.channel(d[i], index));
        }
        return out;
    }

    /**
     * The consult alpha image is read as if scaled to the mask's size.
     */
    private static ImagePackage writeMaskchannelWithIndex(ImagePackage mask, ImagePackage consult, int index) {
        // shift picks the channel to overwrite: 16 for index 0 (red), 8 for 1 (green) and 0 for 2
        // (blue). Only that channel changes. Example: index 1, mask 0xff112233 and consult red
        // 0x80 give 0xff118033.
        final int w = mask.getWidth(), h = mask.getHeight(), shift = 16 - 8 * index;
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int v = ImagePackage.channel(consult.sample(x, y, w, h), 0);
                out.getData()[y * w + x] = (mask.getData()[y * w + x] & ~(0xff << shift)) | v << shift;
            }
        }
        return out;
    }

    private static ImagePackage combineRgbAndAlpha(ImagePackage rgb, ImagePackage alpha) {
        final int w = rgb.getWidth(), h = rgb.getHeight();
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The alpha comes from the red of the alpha image, read at the rgb image's size,
                // and the rgb's own alpha is dropped; e.g. 0xff336699 with red 0x80 gives
                // 0x80336699.
                final int a = ImagePackage.channel(alpha.sample(x, y, w, h), 0);
                out.getData()[y * w + x] = (rgb.getData()[y * w + x] & 0xffffff) | a << 24;
            }
        }
        return out;
    }

    /**
     * The shown alpha is the original alpha (channel 0) cut by the editable layer (channel 1).
     */
    private static ImagePackage combineRgbAndMask(ImagePackage rgb, ImagePackage mask) {
        final int w = rgb.getWidth(), h = rgb.getHeight();
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int m = mask.sample(x, y, w, h);
                // Example: channel 0 of 200 and channel 1 of 100 give alpha 100, so a pixel hidden
                // in either layer stays hidden.
                final int a = Math.min(ImagePackage.channel(m, 0), ImagePackage.channel(m, 1));
                out.getData()[y * w + x] = (rgb.getData()[y * w + x] & 0xffffff) | a << 24;
            }
        }
        return out;
    }

    /**
     * The part kept by both (per channel minimum), at the first alpha's size.
     */
    private static ImagePackage combineTwoAlphas(ImagePackage alpha1, ImagePackage alpha2) {
        final int w = alpha1.getWidth(), h = alpha1.getHeight();
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int p = alpha1.getData()[y * w + x], q = alpha2.sample(x, y, w, h);
                // Each mask isolates one channel in place, so each min compares that channel
                // alone; e.g. 0xff2080 and 0x40ff10 give 0x402010, made opaque.
                out.getData()[y * w + x] = 0xff000000 | Math.min(p & 0xff0000, q & 0xff0000)
                        | Math.min(p & 0xff00, q & 0xff00) | Math.min(p & 0xff, q & 0xff);
            }
        }
        return out;
    }

    private static native IntSize sampleImageSize(int dst, int width, int height);

    private static native ImagePackage resizeImage(ImagePackage orginal, int width, int height);

    private static native ImagePackage flipImageUpDown(ImagePackage orginal);

    private static native ImagePackage flipImageLeftRight(ImagePackage orginal);

    private static native ImagePackage rotateImageWithAngle(ImagePackage orginal, double angle);

    private static native ImagePackage cropImageWithRect(ImagePackage orginal, int x, int y, int width, int height);

    private static native ImagePackage getAlphaFromRgba(ImagePackage rgba);

    /**
     * A light grey and white checkerboard of 16 pixel squares, the usual backdrop for transparency.
     */
    private static ImagePackage getMosaicWithImage(int width, int height) {
        final ImagePackage out = new ImagePackage(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example: pixel (20, 5) lies in square (1, 0), whose sum is odd, so it is grey;
                // imgMatMosaic uses the same pattern.
                out.getData()[y * width + x] = ((x / 16 + y / 16) % 2 == 0) ? 0xffffffff : 0xffcccccc;
            }
        }
        return out;
    }

    private static native ImagePackage binaryzation(ImagePackage orginalBitmap, int threshold);



    private static ImagePackage getMonoImage(int width, int height, int red, int green, int blue, int alpha) {
        final ImagePackage out = new ImagePackage(width, height);
        // Each value must lie in 0..255, or it runs into the next channel's bits. Example: red
        // 255, green 0, blue 0, alpha 128 fills with 0x80ff0000.
        java.util.Arrays.fill(out.getData(), alpha << 24 | red << 16 | green << 8 | blue);
        return out;
    }

    private static native ImagePackage combineRgbaWithAlphaPara(ImagePackage back, ImagePackage fore, int alpha);

    private static native ImagePackage combineImagesWithAlphaImage(ImagePackage rgb, ImagePackage rgb2, ImagePackage alpha);

    /**
     * Each fore pixel takes the back pixel under it once fore is scaled, rotated by angle degrees
     * (clockwise on screen) about its centre and centred on back moved by (x, y), as
     * TJUtil.redrawForeImageOnBackImage draws it; transparent where back does not reach.
     */
    private static ImagePackage backCastingForeWithParameters(ImagePackage back, ImagePackage fore, float scale, float angle, float x, float y) {
        final int w = fore.getWidth(), h = fore.getHeight();
        // cos and sin carry the scale, so one matrix (cos, -sin; sin, cos) rotates and scales in a
        // single step.
        final double cos = Math.cos(Math.toRadians(angle)) * scale, sin = Math.sin(Math.toRadians(angle)) * scale;
        final ImagePackage out = new ImagePackage(w, h);
        for (int v = 0; v < h; v++) {
            for (int u = 0; u < w; u++) {
                // Offsets are measured from the fore centre at pixel centres. Example: 100x100
                // fore on 200x200 back, with scale 1, angle 0 and x = y = 0: pixel (0, 0) has du =
                // dv = -49.5 and reads back at (50.5, 50.5).
                final double du = u + 0.5 - w / 2.0, dv = v + 0.5 - h / 2.0;
                // at truncates the coordinates, so sampling is nearest pixel with no
                // interpolation; (50.5, 50.5) reads pixel (50, 50).
                out.getData()[v * w + u] = back.at((float) (du * cos - dv * sin + back.getWidth() / 2.0 + x),
                        (float) (du * sin + dv * cos + back.getHeight() / 2.0 + y));
            }
        }
        return out;
    }

    private static native int imageType(ImagePackage bitmap);

    /**
     * Pure white where the luminance is at least 128, pure black elsewhere.
     */
    private static ImagePackage blackWhite(ImagePackage bitmap) {
        final int[] d = bitmap.getData();
        final ImagePackage out = new ImagePackage(bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < d.length; i++) {
            // Integer luma with the Rec. 601 weights per thousand, ignoring alpha. Example: pure
            // red gives 299 * 255 / 1000 = 76 and turns black, while pure green gives 149 and
            // turns white.
            final int lum = (299 * ((d[i] >> 16) & 0xff) + 587 * ((d[i] >> 8) & 0xff) + 114 * (d[i] & 0xff)) / 1000;
            out.getData()[i] = lum >= 128 ? 0xffffffff : 0xff000000;
        }
        return out;
    }

    private static native ImagePackage reverseAlphaImage(ImagePackage bitmap);

    private static native ImagePackage alphaImageWithIndex(ImagePackage bitmap, int index);

    /**
     * The image centred in a transparent square as wide as its long edge.
     */
    private static ImagePackage getSquareImage(ImagePackage bitmap) {
        // Example: 300x200 becomes 300x300, with rows copied into rows 50 to 249. For 301x200 the
        // odd padding row goes at the bottom, 50 above and 51 below, and the padding stays 0,
        // fully transparent.
        final int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.max(w, h);
        final ImagePackage out = new ImagePackage(side, side);
        for (int y = 0; y < h; y++) {
            System.arraycopy(bitmap.getData(), y * w, out.getData(), (y + (side - h) / 2) * side + (side - w) / 2, w);
        }
        return out;
    }

    private static native ImagePackage bwFilter(ImagePackage bitmap, int index);

    private static ImagePackage inverseMaskChannel(ImagePackage bitmap, int index) {
        final int[] d = bitmap.getData();
        final ImagePackage out = new ImagePackage(bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < d.length; i++) {
            // XOR with 0xff turns channel value v into 255 - v and leaves the rest; e.g. index 0
            // of 0xff40a0c0 gives 0xffbfa0c0. Applying it twice restores the input.
            out.getData()[i] = d[i] ^ (0xff << (16 - 8 * index));
        }
        return out;
    }
}
