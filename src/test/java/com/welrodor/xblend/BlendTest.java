/*
 * Checks BlendActivity by driving it as a user would and reading the finished image back from the
 * returned Info. open builds the screen from a 60x40 orange TJBitmap made into a couple image and
 * runs the main looper for 1.1 s. blend picks a mode, drags, sets the opacity slider and calls
 * done, which presses done and decodes the result. All timing rests on idleFor on the main looper,
 * so the waits in open, in done and after each result give the screen's posted work time to run.
 */
package com.welrodor.xblend;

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
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xblend.activity.BlendActivity;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every message due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) with equal down and event times; it is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** As ToolActivity opens it (request 200): a 60x40 orange couple image. */
    private BlendActivity open() {
        Bitmap orange = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        orange.eraseColor(Color.rgb(200, 100, 40));
        TJBitmap image = new TJBitmap(ctx, orange, 0);
        image.change2Couple();
        BlendActivity screen = Robolectric.buildActivity(BlendActivity.class,
                new Intent(ctx, BlendActivity.class).putExtra("info", image.getInfo())).setup().get();
        // Lets the screen's posted setup work run before the test touches it.
        idle(1100);
        return screen;
    }

    private Bitmap done(BlendActivity screen) {
        screen.findViewById(R.id.done).performClick();
        // The looper runs 600 ms before the finish state and the result are checked.
        idle(600);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Info back = shadowOf(screen).getResultIntent().getParcelableExtra("info");
        return new TJBitmap(ctx, back).getShowBitmap();
    }

    /** A mode button, a drag, the slider, done. */
    private Bitmap blend(int modeButton, float dragX, int progress) {
        BlendActivity screen = open();
        screen.findViewById(modeButton).performClick();
        // The blend view is the first child of the work view, and the touches go to it directly.
        View blendView = ((ViewGroup) screen.findViewById(R.id.workView)).getChildAt(0);
        // Down, move and up at the same y drag by dragX pixels to the right; a dragX of 0 leaves
        // the image in place.
        touch(blendView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(blendView, MotionEvent.ACTION_MOVE, 100 + dragX, 100);
        touch(blendView, MotionEvent.ACTION_UP, 100 + dragX, 100);
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(progress);
        Bitmap result = done(screen);
        // With the default white background, the result is 540 px wide.
        assertEquals(540, result.getWidth());
        return result;
    }

    private static void assertColor(int r, int g, int b, int pixel) {
        String at = Integer.toHexString(pixel);
        // Each channel may differ by up to 6, and the pixel's hex is the failure message.
        assertEquals(at, r, Color.red(pixel), 6);
        assertEquals(at, g, Color.green(pixel), 6);
        assertEquals(at, b, Color.blue(pixel), 6);
    }

    @Test
    public void modesOpacityAndDragChangeTheBlend() {
        // normal, fully opaque: the orange over the white background
        Bitmap normal = blend(R.id.button1, 0, 100);
        assertColor(200, 100, 40, normal.getPixel(270, 270));
        // difference with white inverts it; at 60% opacity it is mixed with the white
        Bitmap difference = blend(R.id.button16, 0, 60);
        // Traced for red: 0.6 × 200 = 120, so 255 − 120 = 135; green is 255 − 60 = 195; blue is
        // 255 − 24 = 231.
        assertColor(255 - (int) (0.6 * 200), 255 - (int) (0.6 * 100), 255 - (int) (0.6 * 40), difference.getPixel(270, 270));
        // the 60x40 image dragged 200 px to the right
        Bitmap dragged = blend(R.id.button1, 200, 100);
        // After a 200 px drag, 270,270 is white and 470,270 shows the orange, which the undragged
        // result does not show there.
        assertColor(255, 255, 255, dragged.getPixel(270, 270));
        assertColor(200, 100, 40, dragged.getPixel(470, 270));
        assertColor(255, 255, 255, normal.getPixel(470, 270));
    }

    /** The album background (request 100), then the mask refined in MaskActivity (request 200, channel 2). */
    @Test
    public void albumBackgroundAndRefinedMask() {
        BlendActivity screen = open();
        screen.findViewById(R.id.albumBtn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The album pick is expected to start AddSingleActivity, named here by string.
        assertEquals("com.welrodor.xalbum.Activity.AddSingleActivity", album.intent.getComponent().getClassName());
        Bitmap blue = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.rgb(20, 60, 220));
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("info", new TJBitmap(ctx, blue, 0).getInfo()));
        idle(1100);

        screen.findViewById(R.id.maskBtn).performClick();
        ShadowActivity.IntentForResult mask = shadowOf(screen).getNextStartedActivityForResult();
        // The mask screen starts with request 200 and fromBlend set. Its intent carries the
        // current Info, which the test edits here in MaskActivity's place.
        assertEquals(ActivityClassUtil.getMaskActivity().getName(), mask.intent.getComponent().getClassName());
        assertTrue(mask.intent.getBooleanExtra("fromBlend", false));
        assertEquals(200, mask.requestCode);
        // what MaskActivity returns from the blend screen: channel 2 cleared on the left half
        TJBitmap edited = new TJBitmap(ctx, (Info) mask.intent.getParcelableExtra("info"));
        Bitmap alpha = edited.readMaskchannelByIndex(2);
        // Blackens the left half of channel 2, for x from 0 up to width/2 − 1, on every row.
        for (int y = 0; y < alpha.getHeight(); y++) {
            for (int x = 0; x < alpha.getWidth() / 2; x++) {
                alpha.setPixel(x, y, Color.BLACK);
            }
        }
        edited.updateMaskBitmap(ImageBasicOperation.writeMaskchannelWithIndex(edited.getMaskBitmap(), alpha, 2));
        shadowOf(screen).receiveResult(mask.intent, Activity.RESULT_OK, new Intent().putExtra("info", edited.getInfo()));
        idle(1100);

        Bitmap result = done(screen);
        // The album background sets the size: 100 px wide, the width of the blue picture.
        assertEquals(100, result.getWidth());
        int opacity = 90; // the slider starts at 90
        // Both points are expected to show the blue background alone.
        assertColor(20, 60, 220, result.getPixel(2, 2));
        assertColor(20, 60, 220, result.getPixel(40, 40));
        // At opacity 90 each channel weights the orange by 90 and the blue by 10. Red is (200×90 +
        // 20×10)/100 = 182, green (100×90 + 60×10)/100 = 96, and blue (40×90 + 220×10)/100 = 58.
        assertColor((200 * opacity + 20 * (100 - opacity)) / 100, (100 * opacity + 60 * (100 - opacity)) / 100,
                (40 * opacity + 220 * (100 - opacity)) / 100, result.getPixel(60, 40));
    }
}
