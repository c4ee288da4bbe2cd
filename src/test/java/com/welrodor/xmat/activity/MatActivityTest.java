/*
 * Drives the matting screen under Robolectric. Strokes on the border view mark background and
 * foreground, execute runs the matting, and done returns an Info whose mask is checked pixel by
 * pixel. matSquare is public and static so that MaskActivityTest can run the same marking on the
 * mat screen the mask editor starts. Other tests check that a slow stroke still shows its mark,
 * that help opens the web page, and that box mode passes on to the mask screen with a prepared
 * back bitmap.
 */
package com.welrodor.xmat.activity;

import static com.welrodor.xcommon.Editors.channel;
import static com.welrodor.xcommon.Editors.idle;
import static com.welrodor.xcommon.Editors.line;
import static com.welrodor.xcommon.Editors.stroke;
import static com.welrodor.xcommon.Editors.strokeOnImage;
import static com.welrodor.xcommon.Editors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.welrodor.xcommon.Editors;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xmat.R;
import com.welrodor.xwebview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(MatActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    /** Marks the red as background and the blue square as foreground, runs the matting, and is done. */
    public static void matSquare(Activity a) throws InterruptedException {
        View border = a.findViewById(R.id.boradView), execute = a.findViewById(R.id.execute);
        strokeOnImage(border, 200, 200, 15, 20, 185, 20);         // background (the default)
        execute.performClick();                                  // one kind of line only: refused
        // execute staying clickable shows the run was refused; the same clickability is what
        // waitUntil polls below to detect the end of a real run.
        assertTrue(execute.isClickable());
        a.findViewById(R.id.foreground).performClick();
        // The foreground line crosses the middle of the square at y 100, from x 80 to 120, given
        // against a 200 by 200 image.
        strokeOnImage(border, 200, 200, 80, 100, 120, 100);
        execute.performClick();
        waitUntil(execute::isClickable);
        a.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void mattingKeepsWhatTheForegroundStrokeMarks() throws Exception {
        Activity a = open(new Intent(ctx, MatActivity.class).putExtra("info", Editors.squareOnRed(ctx)));
        matSquare(a);
        // The mask comes back inside the result Info and is rebuilt through TJBitmap.
        Bitmap mask = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getMaskBitmap();
        assertTrue(channel(mask, 100, 100, 1) > 200);
        // (70, 130) lies off the foreground line, so it is kept only if the matting spreads the
        // mark over the square; (100, 20) sits on the background line and (10, 190) in an unmarked
        // red corner.
        assertTrue(channel(mask, 70, 130, 1) > 200);
        assertTrue(channel(mask, 100, 20, 1) < 60);
        assertTrue(channel(mask, 10, 190, 1) < 60);
    }

    @Test
    public void aSlowStrokeIsMarkedToo() {
        Activity a = open(new Intent(ctx, MatActivity.class).putExtra("info", Editors.squareOnRed(ctx)));
        View border = a.findViewById(R.id.boradView);
        a.findViewById(R.id.foreground).performClick();
        float x = border.getWidth() / 2f, y = border.getHeight() / 2f;   // the middle of the blue square
        stroke(border, line(x - 30, y, x + 30, y, 2));                     // steps under the 4 px tolerance
        // The view is drawn into a bitmap of its own size so the mark is checked as shown on
        // screen, in view pixels, rather than in the image mask.
        Bitmap shown = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
        border.draw(new Canvas(shown));
        assertTrue(channel(shown, (int) x, (int) y, 1) > 120);             // the green of the foreground mark
    }

    @Test
    public void helpOpensTheWebPage() {
        Activity a = open(new Intent(ctx, MatActivity.class).putExtra("info", Editors.squareOnRed(ctx)));
        a.findViewById(R.id.help).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The web screen must load exactly the url extra it was started with.
        assertEquals(web.getStringExtra("url"), shadowOf(page.<WebView>findViewById(com.garvenor.tj.R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void boxModeGoesOnToTheMaskScreen() {
        Activity a = open(new Intent(ctx, MatActivity.class).putExtra("info", Editors.squareOnRed(ctx)).putExtra("box", true));
        a.findViewById(R.id.done).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.welrodor.xmask.MaskActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("box", false));
        // The intent to the mask screen must carry the box flag and an Info whose back bitmap
        // already exists, which MaskActivityTest prepares itself with createBackBitmap.
        assertTrue(new TJBitmap(ctx, (Info) next.getParcelableExtra("info")).getBackBitmap() != null);
    }
}
