/*
 * Runs the smart-matting screen end to end with native graphics. A test image from
 * LayerActivityTest goes in as the Info extra, and an eraser stroke is drawn across the view with
 * synthetic touch events. Next must then start FaceEditActivity with the model XML name and a
 * cut-out of the image's 160 px width. Two files for the shot must also appear in the camera set
 * folder under the app's files directory.
 */
package com.garvenor.tj.smartmatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xlayer.activity.LayerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartMattingActivityTest {
    /**
     * The test application, used both to build extras and to read the files the screen writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aStrokeThenNextOpensFaceEditWithTheCutOutAndFilesThePair() throws Exception {
        Info photo = LayerActivityTest.image(ctx, 160, 120, Color.RED, Color.BLUE, 0);
        Activity a = Robolectric.buildActivity(SmartMattingActivity.class, new Intent(ctx, SmartMattingActivity.class)
                .putExtra(SmartMattingActivity.sSmartMattingInfo, photo).putExtra("modelXmlName", "ft/ft1.xml")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the view applies its sizes after 2 s

        // The eraser is selected before the stroke, so the stroke edits in that mode.
        a.findViewById(R.id.smartMattingEraser).performClick();
        View view = a.findViewById(R.id.smartMattingView);
        // One gesture across the middle row: down at x = 20, moves every 10 px stamped t + x, and
        // up 20 px before the right edge. All events share downTime t, as a single gesture needs.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x < view.getWidth() - 20; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, view.getWidth() - 20, y, 0));
        // The sleep gives background processing of the stroke time to finish; idling then runs
        // what it posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.smartMattingNext).performClick();
        // The face editor is checked by class name as a string rather than by class reference.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.welrodor.xlayer.activity.FaceEditActivity", next.getComponent().getClassName());
        assertEquals("ft/ft1.xml", next.getStringExtra("modelXmlName"));
        // The cut-out is rebuilt from the Info extra the way the next screen receives it.
        TJBitmap cut = new TJBitmap(ctx, (Info) next.getParcelableExtra("info"));
        assertEquals(160, cut.getShowBitmap().getWidth());
        String[] camera = new File(ctx.getFilesDir(), CollectHeadMaterial.CAMERA_SET).list();
        assertNotNull(camera);
        assertEquals(2, camera.length);                               // mask and rgba of one shot
    }
}
