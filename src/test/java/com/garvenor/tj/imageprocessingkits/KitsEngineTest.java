/*
 * Checks the image kits' bitmap operations on tiny synthetic images made by image, whose left half
 * is one colour and right half another. The tests cover mask channels (writing, reading, combining
 * and inverting), the perspective warp, casting a background into a foreground frame, the matting
 * engine, the smart brush and the long-edge size cap. Each test reads single pixels whose expected
 * values follow from the half-split layout.
 */
package com.garvenor.tj.imageprocessingkits;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KitsEngineTest {

    /**
     * Column x = i % w gets left when x < w / 2 and right otherwise. With w = 8, columns 0..3 are
     * left and 4..7 right; an odd w gives the middle column to right.
     */
    static Bitmap image(int w, int h, int left, int right) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (i % w) < w / 2 ? left : right;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void maskChannelWrittenReadBackAndShown() {
        Bitmap rgb = image(8, 4, 0xff102030, 0xff102030);
        Bitmap mask = ImageBasicOperation.getMaskImageWithSource(rgb);
        // A display-sized alpha (half the size) goes into the full-size mask's channel 1.
        Bitmap cut = image(4, 2, 0xff000000, 0xffffffff);
        // The 4x2 alpha is spread over the 8x4 mask, so cut's black half covers mask columns 0..3
        // and its white half columns 4..7. Pixels (1, 1) and (6, 1) sit well inside each half.
        Bitmap written = ImageBasicOperation.writeMaskchannelWithIndex(mask, cut, 1);
        Bitmap channel1 = ImageBasicOperation.readMaskchannelWithIndex(written, 1);
        assertEquals(0xff000000, channel1.getPixel(1, 1));
        assertEquals(0xffffffff, channel1.getPixel(6, 1));
        // Channel 0 is untouched by the write and still reads white.
        assertEquals(0xffffffff, ImageBasicOperation.readMaskchannelWithIndex(written, 0).getPixel(1, 1));
        // Where channel 1 is black the shown pixel becomes fully transparent; where it is white
        // the rgb colour stays opaque.
        Bitmap shown = ImageBasicOperation.combineRgbAndMask(rgb, written);
        assertEquals(0, shown.getPixel(1, 1) >>> 24);
        assertEquals(0xff102030, shown.getPixel(6, 1));
        // Revert as MaskActivity does: the inverted cut, kept within the original alpha.
        Bitmap reverted = ImageBasicOperation.combineTwoAlphas(ImageBasicOperation.inverseMaskChannel(channel1, 0),
                ImageBasicOperation.readMaskchannelWithIndex(written, 0));
        // After inversion the left half is opaque and the right half transparent. Combined with
        // the all-white channel 0, this is the exact inverse of the cut.
        Bitmap revertedShown = ImageBasicOperation.combineRgbAndAlpha(rgb, reverted);
        assertEquals(0xff, revertedShown.getPixel(1, 1) >>> 24);
        assertEquals(0, revertedShown.getPixel(6, 1) >>> 24);
    }

    @Test
    public void perspectiveWithZeroInsetsReturnsSourceAndInsetsCutTheCorner() {
        Bitmap src = image(10, 10, 0xffff0000, 0xff00ff00);
        PointF zero = new PointF(0, 0);
        // With all four insets zero, every pixel is copied unchanged.
        Bitmap same = PerspectiveKit.getInstance().perspectiveOnce(src, zero, zero, zero, zero);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                assertEquals(src.getPixel(x, y), same.getPixel(x, y));
            }
        }
        // LT moved half way right: the top left corner falls outside the quad.
        Bitmap warped = PerspectiveKit.getInstance().perspectiveOnce(src, new PointF(0.5f, 0), zero, zero, zero);
        // The warp keeps the 10 px width. (0, 0) is fully transparent 0, while (9, 5) on the right
        // edge still lies in the quad and keeps green.
        assertEquals(10, warped.getWidth());
        assertEquals(0, warped.getPixel(0, 0));
        assertEquals(0xff00ff00, warped.getPixel(9, 5));
    }

    @Test
    public void backIsCastIntoTheForegroundFrame() {
        Bitmap back = image(8, 8, 0xff0000ff, 0xffffff00);
        Bitmap fore = image(4, 4, 0, 0);
        // The fore frame centred on back and moved 2 px right covers back's columns 4..7.
        Bitmap cast = ImageBasicOperation.backCastingForeWithParameters(back, fore, 1f, 0f, 2f, 0f);
        // A 4 px frame centred on 8 px starts at column 2; moved 2 px right it starts at 4. Cast
        // (0, 0) therefore reads back's yellow column 4.
        assertEquals(0xffffff00, cast.getPixel(0, 0));
        // Doubled in size and moved off the right edge, part of it falls outside back.
        Bitmap outside = ImageBasicOperation.backCastingForeWithParameters(back, fore, 2f, 0f, 4f, 0f);
        // Fore column 3 lands past back's last column, so it reads 0.
        assertEquals(0, outside.getPixel(3, 0));
    }

    @Test
    public void matteKeepsForegroundStrokeRegionAndDropsBackground() {
        Bitmap photo = image(12, 8, 0xffd02020, 0xff2020d0);
        Bitmap fore = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        Bitmap back = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        // One white stroke pixel marks the foreground in the red half and one marks the background
        // in the blue half.
        fore.setPixel(2, 4, 0xffffffff);
        back.setPixel(9, 4, 0xffffffff);
        GarveNorMatEngine engine = GarveNorMatEngine.getInstance();
        Bitmap matte = engine.imgMat(photo, back, fore, RuntimeEnvironment.getApplication(), 2);
        assertEquals(12, matte.getWidth());
        // In every row the matte is white through column 5 and black from column 6, splitting at
        // the colour edge rather than only around the strokes.
        for (int y = 0; y < 8; y++) {
            assertEquals(0xffffffff, matte.getPixel(0, y));
            assertEquals(0xffffffff, matte.getPixel(5, y));
            assertEquals(0xff000000, matte.getPixel(6, y));
            assertEquals(0xff000000, matte.getPixel(11, y));
        }
        // The show image is opaque red where the matte is white and fully transparent where it is
        // black.
        assertEquals(0xffff0000, engine.imgMatGetShow(matte).getPixel(1, 1));
        assertEquals(0, engine.imgMatGetShow(matte).getPixel(10, 1) >>> 24);
        // The mosaic keeps the photo's own colour inside the matte.
        assertEquals(0xffd02020, engine.imgMatMosaic(photo, matte).getPixel(1, 1));
    }

    @Test
    public void smartBrushRetainsAndErasesDiscs() {
        Bitmap rgb = image(20, 20, 0xff336699, 0xff336699);
        Bitmap mono = ImageBasicOperation.getMono(20, 20, 255, 255, 255, 255);
        SmartBrush brush = SmartBrush.getInstance();
        // Both images are a flat colour and a mono bitmap of all 255s; the brush radius is 3.
        brush.initBrush(rgb, mono, rgb, mono, 3);
        // Before any stroke, the retained image is fully transparent.
        assertEquals(0, brush.retainImage().getPixel(10, 10) >>> 24);
        brush.brushFlag(true);
        // A retain dab at (10, 10) with radius 3 whitens the alpha up to 3 px away: (13, 10) is
        // white and (14, 10) stays black.
        brush.painting(new PointF(10, 10));
        Bitmap alpha = brush.currentAlphaImage();
        assertEquals(0xffffffff, alpha.getPixel(13, 10));
        assertEquals(0xff000000, alpha.getPixel(14, 10));
        assertEquals(0xff336699, brush.retainImage().getPixel(10, 12));
        // The cover image is opaque at the dab's centre after retaining.
        assertEquals(0xff, brush.coverImage().getPixel(10, 10) >>> 24);
        brush.brushFlag(false);
        // Erasing with radius 1 at the same centre blackens (10, 10) but leaves (10, 12), 2 px
        // away, white from the first dab.
        brush.radius(1);
        brush.painting(new PointF(10, 10));
        assertEquals(0xff000000, brush.currentAlphaImage().getPixel(10, 10));
        assertEquals(0xffffffff, brush.currentAlphaImage().getPixel(10, 12));
    }

    @Test
    public void longEdgeIsCappedButSmallImagesKeepTheirSize() {
        IntSize big = ImageGeometricKits.scaleImageSizeLongEdgeNoMoreThanLength(
                Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888), 640);
        // 1280x960 capped at 640 keeps the 4:3 ratio: 640x480.
        assertEquals(640, big.width);
        assertEquals(480, big.height);
        IntSize small = ImageGeometricKits.scaleImageSizeLongEdgeNoMoreThanLength(
                Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 640);
        // A long edge of 400 is already under 640, so the image is not enlarged.
        assertEquals(300, small.width);
        assertEquals(400, small.height);
    }
}
