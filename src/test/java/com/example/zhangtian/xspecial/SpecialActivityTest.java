/*
 * Robolectric tests of the special-effect screen with native graphics, each started with a red
 * picture in an Info extra. run picks one of the looks, sets the strength seekbar, presses done
 * and decodes the returned Info. The box-mode test instead follows the started share screen and
 * reads the saved result back from the temp folder.
 */
package com.example.zhangtian.xspecial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garvenor.tj.R;
import com.welrodor.xalbum.Activity.ShareActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * look is a child index in specialLooks and strength is the seekbar progress. done must finish
     * with RESULT_OK, and the RGB bitmap of the returned Info shows what the look produced.
     */
    private Bitmap run(Info info, int look, int strength) {
        SpecialActivity screen = Robolectric.buildActivity(SpecialActivity.class,
                new Intent(ctx, SpecialActivity.class).putExtra("info", info)).setup().get();
        ViewGroup looks = screen.findViewById(R.id.specialLooks);
        // Twelve look buttons are expected, so valid look indexes run from 0 to 11.
        assertEquals(12, looks.getChildCount());
        looks.getChildAt(look).performClick();
        ((SeekBar) screen.findViewById(R.id.specialStrength)).setProgress(strength);
        screen.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Info back = shadowOf(screen).getResultIntent().getParcelableExtra("info");
        return new TJBitmap(ctx, back).getRGBBitmap();
    }

    /** A layer's look (LayerActivity, request 200): inkwell greys it, at half strength half way. */
    @Test
    public void aLookChangesTheImageByItsStrength() {
        Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        int full = run(new TJBitmap(ctx, red, 1).getInfo(), 1, 100).getPixel(15, 10);
        // At full strength look 1 greys the pixel: all three channels are equal and below 120.
        assertTrue(Integer.toHexString(full), Color.red(full) == Color.green(full) && Color.green(full) == Color.blue(full));
        assertTrue(Integer.toHexString(full), Color.red(full) < 120);

        int half = run(new TJBitmap(ctx, red, 1).getInfo(), 1, 50).getPixel(15, 10);
        // At half strength each channel lands half way between the original and the full result.
        // For example, if full red is 100, half red is (200 + 100) / 2 = 150, within 2.
        assertEquals((200 + Color.red(full)) / 2, Color.red(half), 2);
        assertEquals((40 + Color.green(full)) / 2, Color.green(half), 2);
    }

    /** AddSingleActivity's box mode: done goes on to the share screen with the result file. */
    @Test
    public void boxModeSharesTheResult() {
        Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        // The box extra makes done start the share screen instead of returning a result.
        Intent start = new Intent(ctx, SpecialActivity.class).putExtra("box", true)
                .putExtra("info", new TJBitmap(ctx, red, 0).getInfo());
        SpecialActivity screen = Robolectric.buildActivity(SpecialActivity.class, start).setup().get();
        ((ViewGroup) screen.findViewById(R.id.specialLooks)).getChildAt(1).performClick();
        screen.findViewById(R.id.done).performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives to = 1 and the result's file name; only the name's suffix is
        // fixed.
        assertEquals(1, share.getIntExtra("to", 0));
        String name = share.getStringExtra("resultName");
        assertTrue(name, name.endsWith("c0m0.jpg"));
        int p = TempUtil.getBitmapInTempByNameWithSuffix(ctx, name).getPixel(15, 10);
        // The saved picture is grey as well: green and blue fall within 3 of red, which allows for
        // JPEG error.
        assertEquals(Integer.toHexString(p), Color.red(p), Color.green(p), 3);
        assertEquals(Integer.toHexString(p), Color.red(p), Color.blue(p), 3);
    }
}
