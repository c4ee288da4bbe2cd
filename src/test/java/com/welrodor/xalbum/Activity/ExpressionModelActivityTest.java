/*
 * Drives the expression-template flow end to end: the template grid loads from the test server, a
 * tapped template's model XML lands in the tool folder, the camera screen starts with that XML
 * name, and a captured bitmap goes on to the matting screen with the same name. Each step's Intent
 * is taken from the shadow of the previous activity and used to build the next one, so the order
 * of the getNextStartedActivity calls matters.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;

import com.garvenor.tj.smartmatting.SmartMattingActivity;
import com.garvenor.tjcamera.CameraActivity;
import com.garvenor.tjutils.DBTemplateList;
import com.garvenor.tjutils.TestServer;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.activity.FaceEditActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExpressionModelActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Resets the shared test server before each test, so the two templates counted below come
        // from a fresh state.
        TestServer.reset();
    }

    @Test
    public void aTappedTemplateIsDownloadedAndTheCameraShotGoesToSmartMatting() throws Exception {
        Activity a = Robolectric.buildActivity(ExpressionModelActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gv_expressionmodel);
        // The grid is filled asynchronously, so this polls until the adapter exists and holds both
        // templates before any assertion.
        FaceEditActivityTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(2, new DBTemplateList(ctx).query("Select * from tbl_templatelist").size());
        assertTrue(ctx.getSharedPreferences("tj", 0).getString("ExpressionUrl", "").startsWith("http://127.0.0.1"));

        grid.performItemClick(null, 0, 0);
        // Nothing has started yet right after the tap; the camera intent is expected only once the
        // activity is finishing, which the next wait covers.
        assertNull(shadowOf(a).peekNextStartedActivity());
        FaceEditActivityTest.waitFor(a::isFinishing);
        assertTrue(new File(TempUtil.getToolDir(ctx) + "ft/ft1.xml").exists());
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("ft/ft1.xml", camera.getStringExtra("modelXmlName"));

        Activity c = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        Intent capture = shadowOf(c).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Answers the capture request as the system camera would, with a 40x30 thumbnail under the
        // "data" extra.
        shadowOf(c).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Intent matting = shadowOf(c).getNextStartedActivity();
        assertEquals(SmartMattingActivity.class.getName(), matting.getComponent().getClassName());
        assertEquals("ft/ft1.xml", matting.getStringExtra("modelXmlName"));
        Info shot = matting.getParcelableExtra(SmartMattingActivity.sSmartMattingInfo);
        // The shot's file name is built from the title carried in the Info extra, with rgba in
        // front and .jpg after it.
        assertTrue(new File(TempUtil.getToolDir(ctx) + "rgba" + shot.getTitle() + ".jpg").exists());
    }
}
