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

import com.welrodor.xblend.activity.BlendActivity;
import com.welrodor.xcommon.tjbitmap.Info;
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
public class BlendTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** ToolActivity's blend (a couple image, request 200): a mode button, a drag, the slider, done. */
    private Bitmap blend(int modeButton, float dragX, int progress) {
        Bitmap orange = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        orange.eraseColor(Color.rgb(200, 100, 40));
        TJBitmap image = new TJBitmap(ctx, orange, 0);
        image.change2Couple();
        BlendActivity screen = Robolectric.buildActivity(BlendActivity.class,
                new Intent(ctx, BlendActivity.class).putExtra("info", image.getInfo())).setup().get();
        idle(1100);

        screen.findViewById(modeButton).performClick();
        View blendView = ((ViewGroup) screen.findViewById(R.id.workView)).getChildAt(0);
        touch(blendView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(blendView, MotionEvent.ACTION_MOVE, 100 + dragX, 100);
        touch(blendView, MotionEvent.ACTION_UP, 100 + dragX, 100);
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(progress);
        screen.findViewById(R.id.done).performClick();
        idle(600);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Info back = shadowOf(screen).getResultIntent().getParcelableExtra("info");
        Bitmap result = new TJBitmap(ctx, back).getShowBitmap();
        assertEquals(540, result.getWidth());
        return result;
    }

    private static void assertColor(int r, int g, int b, int pixel) {
        String at = Integer.toHexString(pixel);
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
        assertColor(255 - (int) (0.6 * 200), 255 - (int) (0.6 * 100), 255 - (int) (0.6 * 40), difference.getPixel(270, 270));
        // the 60x40 image dragged 200 px to the right
        Bitmap dragged = blend(R.id.button1, 200, 100);
        assertColor(255, 255, 255, dragged.getPixel(270, 270));
        assertColor(200, 100, 40, dragged.getPixel(470, 270));
        assertColor(255, 255, 255, normal.getPixel(470, 270));
    }
}
