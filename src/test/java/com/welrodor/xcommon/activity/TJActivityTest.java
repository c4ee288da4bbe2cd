package com.welrodor.xcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TJActivityTest {
    /** The smallest editing screen: it only opens the image it is given. */
    public static class Editor extends TJActivity {
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    private Intent with(Info info) {
        return new Intent(ctx, Editor.class).putExtra("info", info);
    }

    @Test
    public void handsTheImageOnAndReturnsIt() {
        Bitmap png = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.argb(128, 10, 20, 30));
        Info info = new TJBitmap(ctx, png, 1).getInfo();
        Editor editor = Robolectric.buildActivity(Editor.class, with(info)).setup().get();
        assertFalse(editor.isFinishing());
        assertEquals(Color.rgb(10, 20, 30), editor.orRgba.getPixel(0, 0));
        assertEquals(Color.rgb(128, 128, 128), editor.orMask.getPixel(0, 0));

        editor.startTJActivityForResult(new Intent(editor, Activity.class), 200);
        Intent next = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(info.getTitle(), ((Info) next.getParcelableExtra("info")).getTitle());

        TJBitmap layer = new TJBitmap(ctx, png, 0);
        editor.startTJActivityForResultFromLayer(new Intent(editor, Activity.class), 400, layer);
        next = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(layer.getInfo().getTitle(), ((Info) next.getParcelableExtra("info")).getTitle());

        editor.commonDone();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Info back = shadowOf(editor).getResultIntent().getParcelableExtra("info");
        assertEquals(info.getTitle(), back.getTitle());
        assertEquals(1, back.getType());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void closesWhenTheImageIsMissingAndOpensWithoutOne() {
        Editor missing = Robolectric.buildActivity(Editor.class, with(new Info("5c0m0", 0))).setup().get();
        assertTrue(missing.miss);
        assertTrue(missing.isFinishing());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());

        // the box blend screen opens with no image at all
        Editor empty = Robolectric.buildActivity(Editor.class, new Intent(ctx, Editor.class)).setup().get();
        assertNull(empty.tjBitmap);
        assertFalse(empty.isFinishing());
    }
}
