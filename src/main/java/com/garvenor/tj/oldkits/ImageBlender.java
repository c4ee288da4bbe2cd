/*
 * Places a blend layer over a base image under a scale, rotation, offset and blend mode, and
 * composes the two pixel by pixel in Java. initBase and initBlend load the pixels into static
 * state, the transform and mode setters change that state, and the image getters read it,
 * returning null until the images they need are loaded. getShowImage walks the base and maps each
 * pixel back into the layer, while getBlendResultImage walks the layer and maps each pixel forward
 * onto the base with the inverse transform, so the two views line up. getHQBlend uses no stored
 * state. Every path ends in blendPixel and blendChannel.
 */
package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;

import com.garvenor.tj.imageprocessingkits.ImagePackage;

public class ImageBlender {

    /**
     * Instance copies of the sizes, used only to wrap returned arrays into Bitmaps; the static
     * sizes below drive the pixel loops, so results are meant to be read through the instance that
     * loaded the images.
     */
    private int mBaseWidth, mBaseHeight, mBlendWidth, mBlendHeight;

    /**
     * One blender per process, as the callers use it: the base and blend pixels, the blend's
     * scale, angle (degrees, counter-clockwise on screen), offset of its centre from the base's
     * centre, and the mode (0 to 16 in the order of getHQBlend's blendType).
     */
    private static int[] sBase, sBlend;
    private static int sBaseW, sBaseH, sBlendW, sBlendH, sDx, sDy, sMode;
    /**
     * Defaults for a layer never passed to initBlend: scale 1 and angle 0.
     */
    private static float sScale = 1.0f, sAngle;

    public void initBase(Bitmap baseImage) {
        mBaseWidth = baseImage.getWidth();
        mBaseHeight = baseImage.getHeight();
        int[] baseBuff = OpencvUtil.BitmapToIntArray(baseImage);
        initBaseNative(mBaseWidth, mBaseHeight, baseBuff);
    }

    /**
     * Records the blend size. initScale becomes the blend's starting scale.
     */
    public void initBlend(Bitmap blendImage, float initScale) {
        mBlendWidth = blendImage.getWidth();
        mBlendHeight = blendImage.getHeight();
        int[] blendBuff = OpencvUtil.BitmapToIntArray(blendImage);
        initBlendNative(mBlendWidth, mBlendHeight, blendBuff, initScale);

    }

    public void releaseParameter() {
        releaseParameterNative();
    }

    public void blenderScale(float scale) {
        blenderScaleNative(scale);
    }

    public void blenderRotate(float angle) {
        blenderRotateNative(angle);
    }

    public void blenderTranslate(int dx, int dy) {
        blenderTranslateNative(dx, dy);
    }

    /**
     * Only the pixel array goes to the native side, here and in copyBlendAlpha; no width or height
     * is passed with it.
     */
    public void changingBlendAlpha(Bitmap alpha) {
        int[] newAlphaBuff = OpencvUtil.BitmapToIntArray(alpha);
        changingBlendAlphaNative(newAlphaBuff);
    }

    public void copyBlendAlpha(Bitmap alpha) {
        int[] alphaBuff = OpencvUtil.BitmapToIntArray(alpha);
        copyBlendAlpha(alphaBuff);
    }

    public float getBlenderScale() {
        return getBlenderScaleNative();
    }

    public int getBlenderTranslateX() {
        return getBlenderTranslateXNative();
    }

    public int getBlenderTranslateY() {
        return getBlenderTranslateYNative();
    }

    /**
     * Gives the same result as getBlendResultAplhaImage, since its native getter delegates to that
     * one.
     */
    public Bitmap getBlendAlphaImage() {
        int[] alphaBuff = getBlendAlphaImageNative();
        return getBlendSizeBitmapFromBuff(alphaBuff);
    }

    public Bitmap getShowImage() {
        int[] showBuff = getShowImageNative();
        return getBaseSizeBitmapFromBuff(showBuff);

    }

    public Bitmap getBlendResultImage() {
        int[] resultBuff = getBlendResultImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    public Bitmap getBlendResultRGBImage() {
        int[] resultBuff = getBlendResultRGBImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    public Bitmap getBlendResultAplhaImage() {
        int[] resultBuff = getBlendResultAplhaImageNative();
        return getBlendSizeBitmapFromBuff(resultBuff);
    }

    /**
     * Both callers pass the background cast into the foreground's frame first and the foreground
     * second, so fore is the base and back the blend layer, whatever the names say.
     */
    public Bitmap getHQBlend(Bitmap fore, Bitmap back, int blendType) {
        return getHQBlend(new ImagePackage(fore), new ImagePackage(back), blendType).getBitmap();
    }

    public void normal() {
        normalNative();
    }

    public void darken() {
        darkenNative();
    }

    public void lighten() {
        lightenNative();
    }

    public void mltiply() {
        mltiplyNative();
    }

    public void colorBurn() {
        colorBurnNative();
    }

    public void linerBurn() {
        linerBurnNative();
    }

    public void screen() {
        screenNative();
    }

    public void colorDodge() {
        colorDodgeNative();
    }

    public void linearDodge() {
        linearDodgeNative();
    }

    public void overlay() {
        overlayNative();
    }

    public void softLight() {
        softLightNative();
    }

    public void hardLight() {
        hardLightNative();
    }

    public void vivdLight() {
        vivdLightNative();
    }

    public void linearLight() {
        linearLightNative();
    }

    public void pinLight() {
        pinLightNative();
    }

    public void difference() {
        differenceNative();
    }

    public void exclusion() {
        exclusionNative();
    }

    private synchronized static void initBaseNative(int baseWidth, int baseHeight, int[] baseBuff) {
        sBaseW = baseWidth;
        sBaseH = baseHeight;
        sBase = baseBuff;
    }

    /**
     * The blend starts centred on the base, unrotated, at initScale, in normal mode.
     */
    private synchronized static void initBlendNative(int blendWidth, int blendHeight, int[] blendBuff, float initScale) {
        sBlendW = blendWidth;
        sBlendH = blendHeight;
        sBlend = blendBuff;
        sScale = initScale;
        sAngle = 0;
        // The mode goes back to normal here, so a mode chosen before initBlend is lost and has to
        // be set again afterwards.
        sDx = sDy = sMode = 0;
    }

    private synchronized static void releaseParameterNative() {
        // Sizes, transform and mode are kept and only the pixel arrays are dropped, so the image
        // getters return null until the images are loaded again.
        sBase = sBlend = null;
    }

    private synchronized static void blenderScaleNative(float scale) {
        sScale = scale;
    }

    private synchronized static void blenderRotateNative(float angle) {
        sAngle = angle;
    }

    private synchronized static void blenderTranslateNative(int dx, int dy) {
        sDx = dx;
        sDy = dy;
    }

    private native static void changingBlendAlphaNative(int[] buff);

    private native static void copyBlendAlpha(int[] buff);

    private synchronized static float getBlenderScaleNative() {
        return sScale;
    }

    private synchronized static int getBlenderTranslateXNative() {
        return sDx;
    }

    private synchronized static int getBlenderTranslateYNative() {
        return sDy;
    }

    private synchronized static int[] getBlendAlphaImageNative() {
        return getBlendResultAplhaImageNative();
    }

    /**
     * At the base size: the blend layer, blended with the base under it, where it lies over the
     * base; transparent elsewhere. Shown over the base, it gives the composite.
     */
    private synchronized static int[] getShowImageNative() {
        if (sBase == null || sBlend == null) {
            return null;
        }
        final ImagePackage blend = new ImagePackage(sBlendW, sBlendH, sBlend);
        // Dividing by the scale inverts the zoom. With angle 0, scale 2, offset 0, a 100-wide base
        // and a 50-wide layer, base x = 74 gives dx = 24.5 and samples layer u = 24.5 / 2 + 25 =
        // 37.25, so the layer appears at twice its size.
        final double cos = Math.cos(Math.toRadians(sAngle)) / sScale, sin = Math.sin(Math.toRadians(sAngle)) / sScale;
        final int[] result = new int[sBaseW * sBaseH];
        for (int y = 0; y < sBaseH; y++) {
            for (int x = 0; x < sBaseW; x++) {
                // Offsets are measured from pixel centres (the + 0.5) and from the base centre
                // shifted by the layer offset.
                final double dx = x + 0.5 - sBaseW / 2.0 - sDx, dy = y + 0.5 - sBaseH / 2.0 - sDy;
                final int b = blend.at((float) (dx * cos - dy * sin + sBlendW / 2.0), (float) (dx * sin + dy * cos + sBlendH / 2.0));
                // Colour comes from blendPixel and alpha from the sampled layer pixel alone; the
                // base's alpha only weights the colour mix.
                result[y * sBaseW + x] = (blendPixel(sMode, sBase[y * sBaseW + x], b) & 0xffffff) | (b & 0xff000000);
            }
        }
        return result;
    }

    /**
     * At the blend size: the blend layer's pixels blended with the base under them, with the
     * blend layer's alpha.
     */
    private synchronized static int[] getBlendResultImageNative() {
        if (sBase == null || sBlend == null) {
            return null;
        }
        final ImagePackage base = new ImagePackage(sBaseW, sBaseH, sBase);
        // Multiplying by the scale gives the forward map, the inverse of getShowImageNative's.
        // With the numbers used there, layer u = 37 gives du = 12.5 and base x = 12.5 × 2 + 50 =
        // 75.
        final double cos = Math.cos(Math.toRadians(sAngle)) * sScale, sin = Math.sin(Math.toRadians(sAngle)) * sScale;
        final int[] result = new int[sBlendW * sBlendH];
        for (int v = 0; v < sBlendH; v++) {
            for (int u = 0; u < sBlendW; u++) {
                final double du = u + 0.5 - sBlendW / 2.0, dv = v + 0.5 - sBlendH / 2.0;
                // The rotation terms carry the opposite signs to those in getShowImageNative, and
                // that sign swap is what makes this map its inverse.
                final int a = base.at((float) (du * cos + dv * sin + sBaseW / 2.0 + sDx), (float) (dv * cos - du * sin + sBaseH / 2.0 + sDy));
                final int b = sBlend[v * sBlendW + u];
                result[v * sBlendW + u] = (blendPixel(sMode, a, b) & 0xffffff) | (b & 0xff000000);
            }
        }
        return result;
    }

    private synchronized static int[] getBlendResultRGBImageNative() {
        // A nested call on the same class lock; Java monitors are reentrant, so it does not block.
        final int[] result = getBlendResultImageNative();
        for (int i = 0; result != null && i < result.length; i++) {
            // Forces every alpha to 255 so only the blended colours remain; a null from the call
            // above passes through untouched.
            result[i] |= 0xff000000;
        }
        return result;
    }

    private synchronized static int[] getBlendResultAplhaImageNative() {
        // Needs only the layer, not the base, and ignores the transform and mode: it gives a grey
        // image of the layer's own alpha at the layer's size.
        if (sBlend == null) {
            return null;
        }
        final int[] result = new int[sBlendW * sBlendH];
        for (int i = 0; i < result.length; i++) {
            result[i] = ImagePackage.gray(sBlend[i] >>> 24);
        }
        return result;
    }

    /**
     * Each mode setter stores one number. blendChannel treats 0, and any number outside 1 to 16,
     * as the plain layer colour.
     */
    private synchronized static void normalNative() {
        sMode = 0;
    }

    private synchronized static void darkenNative() {
        sMode = 1;
    }

    private synchronized static void lightenNative() {
        sMode = 2;
    }

    private synchronized static void mltiplyNative() {
        sMode = 3;
    }

    private synchronized static void colorBurnNative() {
        sMode = 4;
    }

    private synchronized static void linerBurnNative() {
        sMode = 5;
    }

    private synchronized static void screenNative() {
        sMode = 6;
    }

    private synchronized static void colorDodgeNative() {
        sMode = 7;
    }

    private synchronized static void linearDodgeNative() {
        sMode = 8;
    }

    private synchronized static void overlayNative() {
        sMode = 9;
    }

    private synchronized static void softLightNative() {
        sMode = 10;
    }

    private synchronized static void hardLightNative() {
        sMode = 11;
    }

    private synchronized static void vivdLightNative() {
        sMode = 12;
    }

    private synchronized static void linearLightNative() {
        sMode = 13;
    }

    private synchronized static void pinLightNative() {
        sMode = 14;
    }

    private synchronized static void differenceNative() {
        sMode = 15;
    }

    private synchronized static void exclusionNative() {
        sMode = 16;
    }

    private static ImagePackage getHQBlend(ImagePackage fore, ImagePackage back, int blendType) {
        // The output has back's size and back's alpha. fore is read through ImagePackage.sample
        // with back's width and height, so the two inputs may differ in size.
        final int w = back.getWidth(), h = back.getHeight();
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.getData()[y * w + x] = blendPixel(blendType, fore.sample(x, y, w, h), back.getData()[y * w + x]);
            }
        }
        return out;
    }

    /**
     * The blend pixel b over the base pixel a in the given mode, with b's alpha. Where the base
     * is transparent, b stays as it is.
     */
    private static int blendPixel(int mode, int a, int b) {
        // The base alpha only weights the mix, while the output alpha is always b's.
        final int baseAlpha = a >>> 24;
        int result = b & 0xff000000;
        // Shifts 0, 8 and 16 cover blue, green and red, so the alpha byte is never mixed.
        for (int shift = 0; shift <= 16; shift += 8) {
            final int bc = (b >> shift) & 0xff;
            // Channels go to 0..1 for the formula and come back to 0..255 rounded.
            final int mixed = (int) Math.round(blendChannel(mode, ((a >> shift) & 0xff) / 255.0, bc / 255.0) * 255);
            // This is a linear mix by base alpha. Mixed 200, blend 100 and base alpha 128 give
            // (200 × 128 + 100 × 127) / 255 = 150 with integer division.
            result |= ((mixed * baseAlpha + bc * (255 - baseAlpha)) / 255) << shift;
        }
        return result;
    }

    /**
     * The standard formulas, base x and blend y in 0..1, modes in the order of BlendView's
     * setBlendMode.
     */
    private static double blendChannel(int mode, double x, double y) {
        double r;
        // Mode 0 and any number with no case fall to default and return the layer value unchanged.
        switch (mode) {
            case 1: r = Math.min(x, y); break;
            case 2: r = Math.max(x, y); break;
            case 3: r = x * y; break;
            case 4: r = burn(x, y); break;
            // Linear burn can go below 0, and the clamp at the end catches that.
            case 5: r = x + y - 1; break;
            case 6: r = 1 - (1 - x) * (1 - y); break;
            case 7: r = dodge(x, y); break;
            // Linear dodge can exceed 1: x = 0.8 and y = 0.5 give 1.3, which is clamped to 1.
            case 8: r = x + y; break;
            case 9: r = x < 0.5 ? 2 * x * y : 1 - 2 * (1 - x) * (1 - y); break;
            case 10: r = y < 0.5 ? 2 * x * y + x * x * (1 - 2 * y) : 2 * x * (1 - y) + Math.sqrt(x) * (2 * y - 1); break;
            case 11: r = y < 0.5 ? 2 * x * y : 1 - 2 * (1 - x) * (1 - y); break;
            // Vivid light rescales y so that burn and dodge each receive a value in 0..1.
            case 12: r = y < 0.5 ? burn(x, 2 * y) : dodge(x, 2 * y - 1); break;
            case 13: r = x + 2 * y - 1; break;
            case 14: r = y < 0.5 ? Math.min(x, 2 * y) : Math.max(x, 2 * y - 1); break;
            case 15: r = Math.abs(x - y); break;
            case 16: r = x + y - 2 * x * y; break;
            default: r = y; break;
        }
        // Every mode ends clamped to 0..1, so the × 255 in blendPixel stays within a byte.
        return Math.max(0, Math.min(1, r));
    }

    private static double burn(double x, double y) {
        // The y <= 0 branch avoids dividing by zero and gives 1 only when x is already 1. For
        // example, x = 0.5 and y = 0.25 give 1 - min(1, 2) = 0.
        return y <= 0 ? (x >= 1 ? 1 : 0) : 1 - Math.min(1, (1 - x) / y);
    }

    private static double dodge(double x, double y) {
        // The y >= 1 branch avoids dividing by zero and gives 0 only when x is 0. For example, x =
        // 0.3 and y = 0.5 give 0.3 / 0.5 = 0.6.
        return y >= 1 ? (x <= 0 ? 0 : 1) : Math.min(1, x / (1 - y));
    }

    /**
     * A null array, which the getters return before the images are loaded, comes back as null
     * rather than as a Bitmap.
     */
    private Bitmap getBaseSizeBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mBaseWidth, mBaseHeight, buff);
    }

    private Bitmap getBlendSizeBitmapFromBuff(int[] buff) {
        if (null == buff) {
            return null;
        }
        return OpencvUtil.IntArrayToBitmap(mBlendWidth, mBlendHeight, buff);
    }
}
