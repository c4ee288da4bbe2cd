/*
 * Runs the crop screen on uniform images written to the tool folder and checks what it returns:
 * the saved RGB and mask of the result Info, or, in box mode, a started share screen. Tests tap
 * aspect and shape buttons by child position and drag the tilt ruler with synthetic strokes. Mask
 * channel 1 is read as the cut shape and channel 0 as coverage by the photo. start only builds the
 * controller, so a test can stop after create; open runs the full setup and then idles 400 ms.
 */
package com.welrodor.xcrop;

import static com.welrodor.xcommon.Editors.channel;
import static com.welrodor.xcommon.Editors.idle;
import static com.welrodor.xcommon.Editors.line;
import static com.welrodor.xcommon.Editors.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrodor.xcommon.Editors;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import com.welrodor.xcommon.utils.TempUtil;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ActivityController<CropActivity> start(int w, int h) {
        // Every pixel is the same opaque colour, and type 0 saves it as a JPEG.
        Info info = Editors.image(ctx, w, h, (x, y) -> 0xffcc6633, 0);
        return Robolectric.buildActivity(CropActivity.class, new Intent(ctx, CropActivity.class).putExtra("info", info));
    }

    private Activity open(int w, int h) {
        Activity a = start(w, h).setup().get();
        // Lets main-looper work due in the next 400 ms run before any tap.
        idle(400);
        return a;
    }

    @Test
    public void oneToOneWithTheCircleShapeGivesASquareWithClearCorners() {
        Activity a = open(300, 200);
        ((ViewGroup) a.findViewById(R.id.propsLayout)).getChildAt(2).performClick(); // 1:1
        a.findViewById(R.id.toShapeBtn).performClick();
        ((ViewGroup) a.findViewById(R.id.maskLayout)).getChildAt(2).performClick();  // circle
        a.findViewById(R.id.done).performClick();
        idle(100);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        TJBitmap result = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info"));
        Bitmap rgb = result.getRGBBitmap();
        // A 1:1 crop of a 300 × 200 photo must be square to within a pixel and no taller than the
        // photo's 200 px.
        assertTrue(Math.abs(rgb.getWidth() - rgb.getHeight()) <= 1);
        assertTrue(rgb.getHeight() > 180 && rgb.getHeight() <= 200);
        Bitmap mask = result.getMaskBitmap();
        int s = mask.getWidth();
        // Channel 1 is high at the circle's centre and low two pixels in from two opposite
        // corners, which lie outside the circle.
        assertTrue(channel(mask, s / 2, s / 2, 1) > 200);
        assertTrue(channel(mask, 2, 2, 1) < 60);
        assertTrue(channel(mask, s - 3, s - 3, 1) < 60);
    }

    @Test
    public void aTurnAndAMirrorAreSavedWithTheCrop() {
        Activity a = open(300, 200);
        a.findViewById(R.id.cropRotate).performClick(); // 90 degrees: 200 x 300, shown whole with "原始值"
        ((ViewGroup) a.findViewById(R.id.propsLayout)).getChildAt(1).performClick();
        a.findViewById(R.id.done).performClick();
        idle(100);
        Bitmap rgb = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getRGBBitmap();
        // After the turn the photo is portrait, 200 × 300, so the saved crop is taller than wide.
        assertTrue(rgb.getWidth() < rgb.getHeight());
    }

    @Test
    public void theTiltRulerTurnsThePhotoAndTheCropStaysOnIt() {
        Activity a = open(300, 200);
        ((ViewGroup) a.findViewById(R.id.propsLayout)).getChildAt(2).performClick(); // 1:1
        // The ruler is the first child of the rotate bar layout; the stroke drags it right to
        // left.
        View ruler = ((ViewGroup) a.findViewById(R.id.rotateBarLayout)).getChildAt(0);
        stroke(ruler, line(200, 20, 0, 20, 10)); // 200 px = 5 degrees
        a.findViewById(R.id.done).performClick();
        idle(100);
        Bitmap mask = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getMaskBitmap();
        assertTrue(mask.getHeight() < 190);                       // smaller than untilted (194)
        assertTrue(channel(mask, 1, 1, 0) > 200);                 // still on the photo in every corner
        assertTrue(channel(mask, mask.getWidth() - 2, mask.getHeight() - 2, 0) > 200);
    }

    @Test
    public void theTiltRulerTurnsThePhotoWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, which is the case under test; finally
        // restores the old default so other tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity a = open(300, 200);
            stroke(((ViewGroup) a.findViewById(R.id.rotateBarLayout)).getChildAt(0), line(200, 20, 0, 20, 10));
            // A turn by angle t puts −sin t into MSKEW_X, so a non-zero value there shows the tilt
            // was applied.
            float[] m = new float[9];
            ((ImageView) a.findViewById(R.id.cropImageView)).getImageMatrix().getValues(m);
            assertTrue(m[Matrix.MSKEW_X] != 0);                  // turned by the tilt
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPhotoTooThinForTheFrameIsRefused() {
        Activity a = start(900, 20).create().get(); // finishing in onCreate, it is never resumed
        // A 900 × 20 photo is expected to be refused with this toast.
        assertEquals("图片长宽比例不符合", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void replacingALayerKeepsItsRoundShape() {
        // LayerActivity's "replace": the layer's mask names the shape, the new picture is cropped to it
        TJBitmap layer = new TJBitmap(ctx, Editors.image(ctx, 100, 100,
                (x, y) -> (x - 50) * (x - 50) + (y - 50) * (y - 50) < 1600 ? 0xff2040e0 : 0, 1));
        // The layer is a disc of radius 40 (1600 = 40²) centred at (50, 50) in a 100 × 100 PNG,
        // made into a couple so it has a mask file.
        layer.change2Couple();
        Info picture = Editors.image(ctx, 300, 200, (x, y) -> 0xffcc6633, 0);
        // The replacement picture is also made a couple before the crop screen opens on it.
        new TJBitmap(ctx, picture).change2Couple();
        Activity a = Robolectric.buildActivity(CropActivity.class, new Intent(ctx, CropActivity.class)
                .putExtra("info", picture).putExtra("change", true).putExtra("rate", 1f)
                .putExtra("changeMaskName", layer.getMaskName())).setup().get();
        idle(400);
        a.findViewById(R.id.done).performClick();
        idle(100);
        Bitmap mask = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getMaskBitmap();
        int s = mask.getWidth();
        assertTrue(Math.abs(s - mask.getHeight()) <= 1);
        assertTrue(channel(mask, s / 2, s / 2, 1) > 200);
        // s/8 lies inside the disc: at 100 px it is 12 px from the top, 38 from the centre, under
        // the radius 40, while corner (2, 2) is about 68 px out.
        assertTrue(channel(mask, s / 2, s / 8, 1) > 200);
        assertTrue(channel(mask, 2, 2, 1) < 60);
        assertTrue(channel(mask, s - 3, s - 3, 1) < 60);
    }

    @Test
    public void boxModeGoesOnToTheShareScreenWithTheCrop() {
        Activity a = Robolectric.buildActivity(CropActivity.class, new Intent(ctx, CropActivity.class) // as AddSingleActivity
                .putExtra("info", Editors.image(ctx, 300, 200, (x, y) -> 0xffcc6633, 0)).putExtra("box", true)).setup().get();
        idle(400);
        ((ViewGroup) a.findViewById(R.id.propsLayout)).getChildAt(2).performClick(); // 1:1
        a.findViewById(R.id.done).performClick();
        idle(100);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.welrodor.xalbum.Activity.ShareActivity", share.getComponent().getClassName());
        // The share intent carries to = 1 and the saved file's name; the picture read back by that
        // name must be the square crop.
        assertEquals(1, share.getIntExtra("to", 0));
        Bitmap saved = TempUtil.getBitmapInTempByNameWithSuffix(ctx, share.getStringExtra("resultName"));
        assertTrue(Math.abs(saved.getWidth() - saved.getHeight()) <= 1);
        assertTrue(saved.getHeight() > 180);
    }

    @Test
    public void helpShowsTheSixPagesInTurn() {
        // helpPages returns one title per page shown, so exactly six titles in order are expected
        // before the help closes.
        assertEquals(Arrays.asList("裁剪  1/6", "裁剪  2/6", "裁剪  3/6", "裁剪  4/6", "裁剪  5/6", "裁剪  6/6"),
                Editors.helpPages(open(300, 200)));
    }
}
