package com.welrodor.xmat.activity;

import static com.welrodor.i6atest.Editors.channel;
import static com.welrodor.i6atest.Editors.idle;
import static com.welrodor.i6atest.Editors.line;
import static com.welrodor.i6atest.Editors.stroke;
import static com.welrodor.i6atest.Editors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.welrodor.i6atest.Editors;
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

    /** A blue square on red, 200 x 200. */
    private Activity open() {
        Info info = Editors.image(ctx, 200, 200, (x, y) -> x >= 60 && x < 140 && y >= 60 && y < 140 ? 0xff2040e0 : 0xffe03020, 0);
        Activity a = Robolectric.buildActivity(MatActivity.class, new Intent(ctx, MatActivity.class)
                .putExtra("info", info)).setup().get();
        idle(100);
        return a;
    }

    /** A stroke over the image from (ax, ay) to (bx, by) in image pixels, on the border view. */
    private static void strokeOnImage(View border, float ax, float ay, float bx, float by) {
        float s = Math.min(border.getWidth() / 200f, border.getHeight() / 200f);
        float ox = (border.getWidth() - 200 * s) / 2, oy = (border.getHeight() - 200 * s) / 2;
        stroke(border, line(ox + ax * s, oy + ay * s, ox + bx * s, oy + by * s, 6));
    }

    @Test
    public void mattingKeepsWhatTheForegroundStrokeMarks() throws Exception {
        Activity a = open();
        View border = a.findViewById(R.id.boradView);
        strokeOnImage(border, 15, 20, 185, 20);                 // background (the default)
        a.findViewById(R.id.execute).performClick();           // one kind of line only: refused
        assertTrue(a.findViewById(R.id.execute).isClickable());
        a.findViewById(R.id.foreground).performClick();
        strokeOnImage(border, 80, 100, 120, 100);
        View execute = a.findViewById(R.id.execute);
        execute.performClick();
        waitUntil(execute::isClickable);
        a.findViewById(R.id.done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap mask = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getMaskBitmap();
        assertTrue(channel(mask, 100, 100, 1) > 200);
        assertTrue(channel(mask, 70, 130, 1) > 200);
        assertTrue(channel(mask, 100, 20, 1) < 60);
        assertTrue(channel(mask, 10, 190, 1) < 60);
    }

    @Test
    public void helpOpensTheWebPage() {
        Activity a = open();
        a.findViewById(R.id.help).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("url"), shadowOf(page.<WebView>findViewById(com.garvenor.tj.R.id.web_view)).getLastLoadedUrl());
    }
}
