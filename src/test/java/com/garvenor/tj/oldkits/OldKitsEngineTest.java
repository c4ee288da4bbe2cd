/*
 * Exercises the older editing kits on solid-colour bitmaps made by solid. It covers the alpha
 * magic brush with its bounded undo history, ImageBlender's blend modes in one-shot and live form,
 * and OpencvUtil's alpha cast and reversal. Expected colours are worked per channel from the input
 * colours.
 */
package com.garvenor.tj.oldkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldKitsEngineTest {

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor sets alpha too, so solid(w, h, 0) is fully transparent.
        b.eraseColor(color);
        return b;
    }

    @Test
    public void alphaBrushDabClearsDiscAndUndoRestores() {
        AlphaMagicBrush brush = new AlphaMagicBrush();
        // The third bitmap, all white, serves as the starting alpha, so the shown image is the
        // second bitmap's colour 0xff204060. The radius is 4.
        Bitmap shown = brush.initialParameters(solid(20, 20, 0xff808080), solid(20, 20, 0xff204060),
                solid(20, 20, 0xffffffff), 4);
        assertEquals(0xff204060, shown.getPixel(10, 10));
        // With nothing saved yet, undo returns null.
        assertNull(brush.undo());
        brush.setClearBrushFlag(true);
        // The state is saved before painting, so undo can return to it.
        brush.saveCurrentOperation();
        // A clear dab of radius 4 at (10, 10) blackens (14, 10) at distance 4 but not (15, 10) at
        // 5. (13, 13) is about 4.24 away and stays white, so the disc holds only distances up to
        // 4.
        brush.painting(10, 10);
        Bitmap alpha = brush.getMatteAlphaImage();
        assertEquals(0xff000000, alpha.getPixel(10, 10));
        assertEquals(0xff000000, alpha.getPixel(14, 10));
        assertEquals(0xffffffff, alpha.getPixel(15, 10));
        assertEquals(0xffffffff, alpha.getPixel(13, 13));
        // (10, 6), 4 px above the centre, is cleared in the matte image as well.
        assertEquals(0, brush.getMatteImage().getPixel(10, 6) >>> 24);
        // Undo brings back both the shown colour and the white alpha.
        Bitmap undone = brush.undo();
        assertEquals(0xff204060, undone.getPixel(10, 10));
        assertEquals(0xffffffff, brush.getMatteAlphaImage().getPixel(10, 10));
        // Painting back where the film is transparent still shows nothing.
        brush.initialParameters(solid(20, 20, 0), solid(20, 20, 0xff204060), solid(20, 20, 0xff000000), 2);
        brush.setClearBrushFlag(false);
        brush.painting(5, 5);
        // Painting back whitens the alpha, but the first bitmap is transparent there, so the matte
        // stays at alpha 0.
        assertEquals(0xffffffff, brush.getMatteAlphaImage().getPixel(5, 5));
        assertEquals(0, brush.getMatteImage().getPixel(5, 5) >>> 24);
        // Only the last five strokes can be undone.
        for (int i = 0; i < 6; i++) {
            // Six saves but only five undos succeed, so the history keeps the last five states.
            brush.saveCurrentOperation();
        }
        for (int i = 0; i < 5; i++) {
            brush.undo();
        }
        assertNull(brush.undo());
    }

    @Test
    public void multiplyBlendOfTwoKnownColours() {
        Bitmap back = solid(4, 4, 0xffc86432);   // 200, 100, 50
        Bitmap fore = solid(4, 4, 0xff64c8ff);   // 100, 200, 255
        // Multiply, mode 3, per channel: 200 × 100 / 255 = 78 (0x4e), 100 × 200 / 255 = 78, 50 ×
        // 255 / 255 = 50 (0x32).
        Bitmap fused = new ImageBlender().getHQBlend(back, fore, 3);
        assertEquals(0xff4e4e32, fused.getPixel(2, 2)); // 78, 78, 50
        // Mode 2 takes the larger channel: max(200, 100) = 200, max(100, 200) = 200, max(50, 255)
        // = 255.
        assertEquals(0xffc8c8ff, new ImageBlender().getHQBlend(back, fore, 2).getPixel(0, 0)); // lighten
        // Over a transparent back, the fore colour comes through unchanged.
        assertEquals(0xff64c8ff, new ImageBlender().getHQBlend(solid(4, 4, 0), fore, 3).getPixel(0, 0));
    }

    @Test
    public void liveBlendShowsModeWhereBlendLiesAndFollowsTranslate() {
        ImageBlender blender = new ImageBlender();
        // The 10x10 base is set first, then the 4x4 blend at scale 1.0, which lies over the base's
        // middle.
        blender.initBase(solid(10, 10, 0xffc86432));
        blender.initBlend(solid(4, 4, 0xff64c8ff), 1.0f);
        blender.mltiply();
        Bitmap show = blender.getShowImage();
        assertEquals(10, show.getWidth());
        // The multiply colour appears where the blend covers the base, such as (5, 5). Elsewhere
        // the show image is transparent 0, such as (1, 1).
        assertEquals(0xff4e4e32, show.getPixel(5, 5));
        assertEquals(0, show.getPixel(1, 1));
        // Moving 4 px up and left brings the blend over (1, 1).
        blender.blenderTranslate(-4, -4);
        assertEquals(-4, blender.getBlenderTranslateX());
        assertEquals(0xff4e4e32, blender.getShowImage().getPixel(1, 1));
        // Scaling by 2 and rotating 90 degrees still leaves the blend over (4, 4).
        blender.blenderScale(2.0f);
        blender.blenderRotate(90);
        assertEquals(0xff4e4e32, blender.getShowImage().getPixel(4, 4));
        // Blend pixel (0,3) now lies over base (4,4); (0,0) lies off the base and keeps its colour.
        assertEquals(0xff4e4e32, blender.getBlendResultImage().getPixel(0, 3));
        assertEquals(0xff64c8ff, blender.getBlendResultImage().getPixel(0, 0));
        // Screen mode: 255 − (255 − 200)(255 − 100) / 255 = 255 − 33.4 ≈ 222 (0xde) for red and
        // green. Blue is 255 − 0 = 255.
        blender.screen();
        assertEquals(0xffdedeff, blender.getBlendResultImage().getPixel(0, 3));
        blender.releaseParameter();
    }

    @Test
    public void backAlphaIsCastOntoForeAndAlphaReadAsGrey() {
        Bitmap fore = solid(4, 4, 0xff112233);
        Bitmap back = solid(4, 4, 0xffffffff);
        // With these parameters, (1, 1) keeps fore's colour while (2, 1) becomes fully
        // transparent.
        Bitmap cast = OpencvUtil.castingBackAlphaToForeAlpha(fore, back, 0, 1, 2, 0);
        assertEquals(0xff112233, cast.getPixel(1, 1));
        assertEquals(0, cast.getPixel(2, 1) >>> 24);
        // The alpha is read out as grey: opaque (1, 1) reads white and transparent (3, 3) reads
        // black.
        Bitmap reversed = OpencvUtil.getReverseAlphaImageFromBitmap(cast);
        assertEquals(0xffffffff, reversed.getPixel(1, 1));
        assertEquals(0xff000000, reversed.getPixel(3, 3));
    }
}
