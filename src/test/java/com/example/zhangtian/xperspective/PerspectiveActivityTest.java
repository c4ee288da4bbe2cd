/*
 * Robolectric tests of the perspective screen with native graphics. Each test opens the screen on
 * a solid green image passed as an Info extra, then drags the seekbar or the corners with
 * synthetic strokes. It presses next and decodes the Info in the result to check the alpha of
 * sample pixels: below 60 counts as cut away, above 200 as kept. pull covers the vertical and
 * horizontal modes, while the free-mode test first marks a VIP user by hand.
 */
package com.example.zhangtian.xperspective;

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
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;


import com.garvenor.tjutils.Constants;
import com.welrodor.xcommon.Editors;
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
public class PerspectiveActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * An opaque green 200x200 image; idle(100) lets the screen lay out before any touch.
     */
    private Activity open() {
        Info info = Editors.image(ctx, 200, 200, (x, y) -> 0xff22aa44, 0);
        Activity a = Robolectric.buildActivity(PerspectiveActivity.class,
                new Intent(ctx, PerspectiveActivity.class).putExtra("info", info)).setup().get();
        idle(100);
        return a;
    }

    /** Pulls the seekbar thumb by dx from the middle in the mode of the tab, taps the tabs then, then done. */
    private Bitmap pull(int tab, float dx, int... then) {
        Activity a = open();
        a.findViewById(tab).performClick();
        View seekBar = ((ViewGroup) a.findViewById(R.id.rlayout_perspective_seekbar)).getChildAt(0);
        // The seekbar's middle is taken as 125 dp from its left edge, converted to pixels with the
        // display density; at density 1 that is 125 px.
        float mid = 125 * a.getResources().getDisplayMetrics().density;
        // The drag runs along y 20 from the middle to mid + dx, so a positive dx pulls right and a
        // negative dx pulls left.
        stroke(seekBar, line(mid, 20, mid + dx, 20, 5));
        for (int t : then) {
            a.findViewById(t).performClick();
        }
        a.findViewById(R.id.img_perspective_next).performClick();
        // next must end the screen with RESULT_OK, and the Info in its result carries the warped
        // picture.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getShowBitmap();
    }

    @Test
    public void aVerticalPullNarrowsTheBottom() {
        Bitmap show = pull(R.id.llayout_perspectivie_vertical, 70);
        // Pixel 100, 196 is 4 px above the bottom of the 200 px picture, so it turns transparent
        // once the bottom edge moves up.
        assertTrue(Color.alpha(show.getPixel(100, 196)) < 60);    // the bottom edge moved up
        assertTrue(Color.alpha(show.getPixel(5, 140)) < 60);      // and got shorter
        assertTrue(Color.alpha(show.getPixel(100, 140)) > 200);
        assertTrue(Color.alpha(show.getPixel(3, 3)) > 200);       // the top edge stays whole
        assertTrue(Color.alpha(show.getPixel(196, 3)) > 200);
    }

    @Test
    public void aModeSwitchAfterAPullGivesBackThePictureUnwarped() {
        // Tapping the horizontal tab after the vertical pull drops the warp, so the bottom row
        // comes back opaque.
        Bitmap show = pull(R.id.llayout_perspectivie_vertical, 70, R.id.llayout_perspectivie_horizontal);
        assertTrue(Color.alpha(show.getPixel(100, 196)) > 200);   // as the screen shows it again
    }

    @Test
    public void aHorizontalPullNarrowsTheLeftSide() {
        // A pull of -70 moves the thumb left, which in horizontal mode draws the left side in.
        Bitmap show = pull(R.id.llayout_perspectivie_horizontal, -70);
        assertTrue(Color.alpha(show.getPixel(3, 100)) < 60);      // the left edge moved in
        assertTrue(Color.alpha(show.getPixel(60, 5)) < 60);       // and got shorter
        assertTrue(Color.alpha(show.getPixel(60, 100)) > 200);
        assertTrue(Color.alpha(show.getPixel(196, 3)) > 200);     // the right edge stays whole
        assertTrue(Color.alpha(show.getPixel(196, 196)) > 200);
    }

    @Test
    public void freeModeDragsTheCornerHeldWithinItsBounds() {
        // Free mode needs a VIP user: the preferences mark this one as VIP with a deadline one
        // hour from now, counted in seconds, and a user id is set while the tab is tapped.
        ctx.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).edit().putString("VIP", "1")
                .putString("vipDedline", String.valueOf(System.currentTimeMillis() / 1000 + 3600)).commit();
        Constants.userID = "7";
        PerspectiveActivity a;
        try {
            a = Robolectric.buildActivity(PerspectiveActivity.class, new Intent(ctx, PerspectiveActivity.class)
                    .putExtra("info", Editors.image(ctx, 300, 200, (x, y) -> 0xff22aa44, 0))).setup().get();
            a.findViewById(R.id.llayout_perspectivie_free).performClick();
        } finally {
            // The static user id is cleared again so that later tests start signed out.
            Constants.userID = null;
        }
        View canvas = ((ViewGroup) a.findViewById(R.id.rlayout_perspective_center)).getChildAt(0);
        // The image is centred on the canvas, so its left edge is (width - imgwidth)/2 and its top
        // is (height - imgheight)/2. Each stroke starts exactly on a corner so that it grabs that
        // corner.
        float l = (a.width - a.imgwidth) / 2, t = (a.height - a.imgheight) / 2, r = l + a.imgwidth, b = t + a.imgheight;
        stroke(canvas, line(r, t, r - 20, t + 40, 4));   // right top: in and down
        stroke(canvas, line(l, b, l + 20, b - 40, 4));   // left bottom: in and up
        // The right top now sits at t + 40, so holding this corner 60 px below it stops it near t
        // + 100 rather than at the requested t + 50.
        stroke(canvas, line(r, b, r - 10, t + 50, 4));   // right bottom: up, held 60 px below the right top
        a.findViewById(R.id.img_perspective_next).performClick();
        Bitmap show = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getShowBitmap();
        assertTrue(Color.alpha(show.getPixel(3, 3)) > 200);       // left top stays
        assertTrue(Color.alpha(show.getPixel(150, 100)) > 200);
        assertTrue(Color.alpha(show.getPixel(150, 10)) < 60);     // the top edge went down to the right
        assertTrue(Color.alpha(show.getPixel(296, 196)) < 60);
        assertTrue(Color.alpha(show.getPixel(100, 190)) < 60);    // the bottom edge went up to the left
        assertTrue(Color.alpha(show.getPixel(200, 105)) > 200);   // but not past the held right bottom
    }
}
