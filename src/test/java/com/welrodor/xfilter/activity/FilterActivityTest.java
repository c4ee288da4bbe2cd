/*
 * Saves a uniform grey 40 × 30 image, opens the filter screen on it, raises the brightness slider,
 * taps done and checks the centre pixel of the returned image.
 */
package com.welrodor.xfilter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import com.garvenor.tj.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** As ToolActivity starts it (request 200): the brightness slider raised, done. */
    @Test
    public void brightnessBrightensTheReturnedImage() {
        Bitmap grey = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        Info info = new TJBitmap(ctx, grey, 0).getInfo();
        FilterActivity screen = Robolectric.buildActivity(FilterActivity.class,
                new Intent(ctx, FilterActivity.class).putExtra("info", info)).setup().get();

        screen.findViewById(R.id.adjustBrightness).performClick();
        SeekBar bar = screen.findViewById(R.id.adjustSeekBar);
        // The slider is expected to start at 100 when brightness is picked.
        assertEquals(100, bar.getProgress());
        bar.setProgress(200); // +0.2
        // Runs the work the slider change posts before done is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.done).performClick();

        // Done is expected to return RESULT_OK with the edited image's Info in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Info back = shadowOf(screen).getResultIntent().getParcelableExtra("info");
        int p = new TJBitmap(ctx, back).getRGBBitmap().getPixel(20, 15);
        // 151 is 100 + 0.2 × 255 = 100 + 51; red and blue are each allowed 3 either way.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - 151) <= 3 && Math.abs(Color.blue(p) - 151) <= 3);
    }
}
