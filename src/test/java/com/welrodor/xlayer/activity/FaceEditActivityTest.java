/*
 * Opens the face editor on a magenta 80 × 100 cut-out and checks the layers it builds from the
 * built-in template and from an online one picked in the module list. TestServer is reset before
 * each test. waitFor polls for work done off the main thread. The share button's output is read
 * back from faceResult.png in the tool folder.
 */
package com.welrodor.xlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.garvenor.tjutils.TestServer;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.view.FaceLayerView;
import com.welrodor.xlayer.view.FaceLayout;
import com.welrodor.xlayer.view.LayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Reset before every test, so server state left by one test does not reach the next.
        TestServer.reset();
    }

    /** FaceEditActivity as SmartMattingActivity's next starts it: the cut-out face and a template name. */
    private Activity open(String modelXmlName) {
        Intent intent = new Intent(ctx, FaceEditActivity.class)
                .putExtra("info", LayerActivityTest.image(ctx, 80, 100, Color.MAGENTA, Color.MAGENTA, 1))
                .putExtra("modelXmlName", modelXmlName);
        // setup runs create, start and resume, so the built-in template's layers are expected to
        // exist on return.
        return Robolectric.buildActivity(FaceEditActivity.class, intent).setup().get();
    }

    private static List<LayerView> layers(Activity a) {
        return ((FaceLayout) a.findViewById(R.id.workLayout)).getLayerViews();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep, about 10 s, let background threads work, then run
        // what they posted to the main looper; the assert fails the test if the condition never
        // holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theFaceGoesOverTheBuiltInTemplateAndIsSharedAsOnePicture() {
        Activity a = open(null);
        List<LayerView> layers = layers(a);
        assertEquals(3, layers.size());                              // body, face, hat
        // The bottom layer is expected to be locked.
        assertEquals(LayerView.Status.LOCK, layers.get(0).getStatus());
        // The face layer must hold exactly the saved cut-out, decoded from its PNG by the Info's
        // title.
        assertTrue(layers.get(1).getBitmap().sameAs(BitmapFactory.decodeFile(TempUtil.getToolDir(ctx)
                + "rgba" + ((com.welrodor.xcommon.tjbitmap.Info) a.getIntent().getParcelableExtra("info")).getTitle() + ".png")));

        a.findViewById(R.id.shareQQBtn).performClick();
        // Sharing writes the composite to faceResult.png, which is 400 px wide with the face over
        // its centre.
        Bitmap result = BitmapFactory.decodeFile(TempUtil.getToolDir(ctx) + "faceResult.png");
        assertEquals(400, result.getWidth());
        assertEquals(Color.MAGENTA, result.getPixel(200, 200));     // the face at the centre
    }

    @Test
    public void anOnlineTemplateIsDownloadedOnATapAndTheFacePlacedOnIt() throws Exception {
        Activity a = open(null);
        ViewGroup modules = (ViewGroup) a.findViewById(R.id.moduleLayout);
        waitFor(() -> modules.getChildCount() == 3);                // built-in + the two online ones

        // Tapping the first online template starts its download, and once it is applied there are
        // two layers.
        modules.getChildAt(1).performClick();
        waitFor(() -> layers(a).size() == 2);
        String dir = TempUtil.getToolDir(ctx);
        // Both the template XML and its layer image end up in the tool folder.
        assertTrue(new File(dir + "ft/ft1.xml").exists());
        assertTrue(new File(dir + "rgba1479600000101c400010m400010.png").exists());
        assertTrue(layers(a).get(1) instanceof FaceLayerView);
        // The new face layer is a FaceLayerView carrying the magenta face.
        assertEquals(Color.MAGENTA, layers(a).get(1).getBitmap().getPixel(5, 5));
    }
}
