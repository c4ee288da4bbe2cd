/*
 * Robolectric test of the cut-out screen with native graphics. It opens the screen on a solid
 * 200x100 picture, then paints, pans and erases by sending synthetic touch drags to the matting
 * view. After each step it reads the alpha mask back from the SmartBrush singleton to check which
 * parts of the picture are kept. drag sends a down, ten moves and an up; kept waits for the paint
 * worker, then samples the mask.
 */
package com.example.zhangtian.tjcutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvenor.tj.imageprocessingkits.SmartBrush;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sends ten evenly spaced moves at event times t+1 to t+10, then the up at t+11. For example,
     * from x 20 to x 180 the moves land at 36, 52, and so on up to 180.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Alpha (0..255) the brush keeps at a point given as a fraction of the image. */
    private static int kept(float fx, float fy) throws InterruptedException {
        Thread.sleep(200); // the single paint worker drains its queue
        Bitmap a = SmartBrush.getInstance().currentAlphaImage();
        // The red channel is read as the kept alpha. The fractions scale to the mask's own size
        // and are truncated, so 0.5, 0.5 on a 200x100 mask samples pixel 100, 50.
        return Color.red(a.getPixel((int) (fx * a.getWidth()), (int) (fy * a.getHeight())));
    }

    @Test
    public void aStrokeKeepsThePictureAlongItAndMoveModeOnlyPans() throws Exception {
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xffcc6633);
        TJBitmap image = new TJBitmap(ctx, src, 0);
        Activity a = Robolectric.buildActivity(CutOutActivity.class,
                new Intent(ctx, CutOutActivity.class).putExtra("info", image.getInfo())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the work area fits the picture after layout
        View matting = a.findViewById(R.id.cutout_cutoutMattingView);
        int w = matting.getWidth(), h = matting.getHeight();
        assertTrue(w > 0 && h > 0);
        // The picture is twice as wide as it is tall, so fitted to width w it is w/2 high and
        // starts (h - w/2)/2 from the top. top + w/4 is its middle row.
        float top = (h - w / 2f) / 2; // the 2:1 picture is fitted to the width, centred

        assertEquals(0, kept(0.5f, 0.5f));
        drag(matting, w * 0.1f, top + w / 4f, w * 0.9f, top + w / 4f); // paint across the middle
        assertEquals(255, kept(0.5f, 0.5f));
        assertEquals(255, kept(0.2f, 0.5f));
        // A point 5% below the top edge lies outside the horizontal stroke, so it stays unkept.
        assertEquals(0, kept(0.5f, 0.05f));

        a.findViewById(R.id.img_cutout_move).performClick();
        View shown = (View) a.findViewById(R.id.cutout_cutoutMattingView);
        View content = ((android.view.ViewGroup) shown).getChildAt(0);
        // In move mode the 28 px drag shifts the content instead of painting, so the mask near the
        // top stays 0 and the content's y becomes 28.
        drag(matting, w * 0.5f, top + 2, w * 0.5f, top + 30); // a drag near the top edge pans
        assertEquals(0, kept(0.5f, 0.05f));
        assertEquals(28f, content.getY(), 0.5f);

        a.findViewById(R.id.tv_cutout_eraser).performClick();  // eraser: the stroke drops the picture
        // This stroke is shifted down by the 28 px pan, so it again crosses the picture's middle
        // row.
        drag(matting, w * 0.1f, top + 28 + w / 4f, w * 0.9f, top + 28 + w / 4f);
        assertEquals(0, kept(0.5f, 0.5f));
    }
}
