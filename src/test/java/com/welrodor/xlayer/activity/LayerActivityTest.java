/*
 * Drives LayerActivity under Robolectric with native graphics, building every input image with
 * image(), which the other test classes in this package also call. open() passes a background info
 * under "info" and layer infos under "infos", and layers() reads the LayerLayout's list, where
 * index 0 holds the first info passed. Tests click toolbar buttons, answer AlertDialogs with
 * confirm(), feed sub-activity results back through receiveResult, and then check the layers, the
 * saved composite, or the XML that a second LayerActivity reopens with from = 2. Constants.userID
 * is a static login value that the lock test sets, so logOut clears it after every test.
 */
package com.welrodor.xlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xalbum.Activity.ReleaseThemeActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcrop.CropActivity;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.view.LayerLayout;
import com.welrodor.xlayer.view.LayerView;
import com.welrodor.xlayer.view.PhotoLayerView;
import com.welrodor.xlayer.view.TextLayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        // userID is static, so a value set in one test would carry into the next; clearing it
        // keeps the not-logged-in paths reachable.
        Constants.userID = null;
    }

    /** An image in the tool folder: left half one colour, right half another. */
    public static Info image(Context ctx, int w, int h, int left, int right, int type) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Column x takes left when x < w / 2: for w = 80, columns 0 to 39 are left and 40 to 79
        // right; for an odd w = 5, columns 0 and 1 are left and 2 to 4 right.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        // The bitmap goes to TJBitmap with the given type and only its Info comes back, since
        // intents carry Info. The tests pass 0 for backgrounds and 1 for layers.
        return new TJBitmap(ctx, b, type).getInfo();
    }

    /** LayerActivity as ToolActivity starts it after the album: a background info plus infos. */
    private Activity open(Info bg, Info... layers) {
        Intent intent = new Intent(ctx, LayerActivity.class).putExtra("info", bg);
        ArrayList<Info> infos = new ArrayList<>();
        for (Info info : layers) infos.add(info);
        // "infos" is always present, as an empty list when no layers are given.
        intent.putParcelableArrayListExtra("infos", infos);
        return Robolectric.buildActivity(LayerActivity.class, intent).setup().get();
    }

    private static List<LayerView> layers(Activity a) {
        return ((LayerLayout) a.findViewById(R.id.layerLayout)).getLayerViews();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addText(Activity a) {
        a.findViewById(R.id.addLayerBtn).performClick();
        // Item 1 of the add-layer chooser makes a text layer; item 0, used elsewhere, opens the
        // album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of the strip is not a layer thumbnail, so layer i's thumbnail is child i + 1.
     */
    private static void tapThumbnail(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.pre_layer_layout)).getChildAt(index + 1).performClick();
    }

    @Test
    public void twoLayersMergedDownGiveOneLayerWithThePixelsOfBoth() {
        Info bg = image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0);
        Info red = image(ctx, 100, 100, Color.RED, Color.RED, 1);
        // Left half transparent, right half blue, so merged onto the red layer it lets red show on
        // the left.
        Info blueRight = image(ctx, 100, 100, Color.TRANSPARENT, Color.BLUE, 1);
        Activity a = open(bg, red, blueRight);
        assertEquals(2, layers(a).size());

        a.findViewById(R.id.blendDownBtn).performClick();   // the top layer is chosen
        // The merge is only expected to happen after the dialog is confirmed.
        confirm();

        assertEquals(1, layers(a).size());
        Bitmap merged = layers(a).get(0).getBitmap();
        int w = merged.getWidth(), h = merged.getHeight();
        // At a quarter of the width the top layer is transparent, so the red from below remains;
        // at three quarters the blue from the top layer covers it.
        assertEquals(Color.RED, merged.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, merged.getPixel(3 * w / 4, h / 2));
    }

    @Test
    public void aTextLayerTurnedIntoAnImageKeepsItsPlaceAndTheThumbnailsFollow() {
        Info bg = image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0);
        // With from = 1 and no "infos", the editor opens with a single text layer at index 0.
        Activity a = Robolectric.buildActivity(LayerActivity.class,
                new Intent(ctx, LayerActivity.class).putExtra("from", 1).putExtra("info", bg)).setup().get();
        assertTrue(layers(a).get(0) instanceof TextLayerView);
        Intent album = new Intent().putParcelableArrayListExtra("infos", new ArrayList<>(List.of(
                image(ctx, 60, 60, Color.RED, Color.RED, 1), image(ctx, 60, 60, Color.GREEN, Color.GREEN, 1))));
        a.findViewById(R.id.addLayerBtn).performClick();
        // Item 0 starts the album; its intent is answered below with two new image infos.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, album);
        // The text layer plus the two album images.
        assertEquals(3, layers(a).size());

        tapThumbnail(a, 0);
        TextLayerView text = (TextLayerView) layers(a).get(0);
        int width = text.getLayerWidth();
        // Converts the selected text layer to an image, again only after the dialog is confirmed.
        a.findViewById(R.id.textToImg).performClick();
        confirm();

        // The converted layer keeps index 0 and its width, now as a PhotoLayerView.
        assertTrue(layers(a).get(0) instanceof PhotoLayerView);
        assertEquals(width, layers(a).get(0).getLayerWidth());
        LayerLayout layerLayout = (LayerLayout) a.findViewById(R.id.layerLayout);
        // Each thumbnail i must still select layer i, so the strip follows the swapped view.
        for (int i = 0; i < 3; i++) {
            tapThumbnail(a, i);
            assertSame(layers(a).get(i), layerLayout.getCurLayer());
        }
    }

    @Test
    public void doneWritesTheCompositeAndItsXmlWhichReopensWithTheSameLayers() {
        Info bg = image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0);
        Activity a = open(bg, image(ctx, 80, 40, Color.RED, Color.BLUE, 1));
        // A non-default offset, so the XML round trip has something to carry.
        layers(a).get(0).setOffsetPoint(new android.graphics.Point(30, -20));
        addText(a);
        // The share button is the Done step: it is expected to start ReleaseThemeActivity with
        // resultName and xmlName, both file names inside the tool folder.
        a.findViewById(R.id.shareBtn).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReleaseThemeActivity.class.getName(), next.getComponent().getClassName());
        String dir = TempUtil.getToolDir(ctx);
        Bitmap result = BitmapFactory.decodeFile(dir + next.getStringExtra("resultName"));
        // The composite has the 200 px width of the background.
        assertEquals(200, result.getWidth());
        String xml = next.getStringExtra("xmlName");
        assertTrue(new File(dir + xml).exists());

        // A second activity built from only the XML name must rebuild the same two layers.
        Activity b = Robolectric.buildActivity(LayerActivity.class,
                new Intent(ctx, LayerActivity.class).putExtra("from", 2).putExtra("xml", xml)).setup().get();
        List<LayerView> saved = layers(a), reopened = layers(b);
        assertEquals(2, reopened.size());
        assertTrue(reopened.get(0) instanceof PhotoLayerView);
        assertTrue(reopened.get(1) instanceof TextLayerView);
        // Widths and offsets must match layer by layer, including the (30, -20) offset set above.
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.get(i).getLayerWidth(), reopened.get(i).getLayerWidth());
            assertEquals(saved.get(i).getOffsetPoint(), reopened.get(i).getOffsetPoint());
        }
        // The text layer that addText made still has its default placeholder text after the round
        // trip.
        assertEquals("请输入文字", ((TextLayerView) reopened.get(1)).getTextView().getText().toString());
    }

    @Test
    public void lockingALayerNeedsALoginAndThenVip() {
        Activity a = open(image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0), image(ctx, 50, 50, Color.RED, Color.RED, 1));
        // With no userID, locking starts the login screen instead.
        a.findViewById(R.id.lockBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Any non-null userID counts as logged in here; the next click asks about VIP status.
        Constants.userID = "7";
        a.findViewById(R.id.lockBtn).performClick();
        assertEquals(a.getString(R.string.alert_vip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After being sent to payment the layer is still in FRAME status, not locked.
        assertEquals(LayerView.Status.FRAME, layers(a).get(0).getStatus());
    }

    @Test
    public void aCroppedLayerComesBackIntoItsPlace() {
        Activity a = open(image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0), image(ctx, 60, 60, Color.RED, Color.RED, 1));
        // Crop is expected to send the selected layer's info to CropActivity.
        a.findViewById(R.id.cropBtn).performClick();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertNotNull(crop.getParcelableExtra("info"));

        // The cropped result is 30 x 60, twice as tall as it is wide.
        Info cropped = image(ctx, 30, 60, Color.GREEN, Color.GREEN, 1);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("info", cropped));
        LayerView layer = layers(a).get(0);
        assertEquals(Color.GREEN, layer.getBitmap().getPixel(10, 10));
        // The layer takes the returned green pixels and the returned 1 : 2 shape, so its height
        // becomes twice its width.
        assertEquals(2 * layer.getLayerWidth(), layer.getLayerHeight());
    }

    /** Done: the composite as saved for the next screen. */
    private Bitmap saved(Activity a) {
        // As in the other tests, the decode follows the click with no looper idling in between.
        a.findViewById(R.id.shareBtn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return BitmapFactory.decodeFile(TempUtil.getToolDir(ctx) + next.getStringExtra("resultName"));
    }

    @Test
    public void aMirroredBackgroundWithNoLayersIsSavedMirrored() {
        // A red left half and a blue right half, no layers.
        Activity a = open(image(ctx, 200, 100, Color.RED, Color.BLUE, 0));
        a.findViewById(R.id.bg_horizontal_invert).performClick();
        Bitmap result = saved(a);
        // Mirrored, column 20 must show blue and column 180 red; each check only needs one channel
        // above 200, so small colour changes from resampling still pass.
        assertTrue(Color.blue(result.getPixel(20, 50)) > 200);
        assertTrue(Color.red(result.getPixel(180, 50)) > 200);
    }

    @Test
    public void thePhotoBackgroundAfterTheMosaicIsSavedWithThePhoto() {
        Activity a = open(image(ctx, 200, 100, Color.RED, Color.BLUE, 0));
        a.findViewById(R.id.maskBGBtn).performClick();
        // Switching back to the photo after the mosaic must restore the original, unmirrored
        // picture.
        a.findViewById(R.id.photoBGBtn).performClick();
        Bitmap result = saved(a);
        assertTrue(Color.red(result.getPixel(20, 50)) > 200);
        assertTrue(Color.blue(result.getPixel(180, 50)) > 200);
    }

    @Test
    public void anEditedPhotoAfterTheMosaicIsKeptInTheXmlWithItsMirror() {
        Activity a = open(image(ctx, 200, 100, Color.RED, Color.BLUE, 0));
        a.findViewById(R.id.maskBGBtn).performClick();
        // The background is chosen so that the filter button edits it rather than a layer.
        a.findViewById(R.id.pre_bg).performClick();
        a.findViewById(R.id.filterBtn).performClick();
        // The filter returns a solid green background.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("info", image(ctx, 200, 100, Color.GREEN, Color.GREEN, 0)));
        // The mirror is applied after the edit, so both must reach the XML.
        a.findViewById(R.id.bg_horizontal_invert).performClick();
        a.findViewById(R.id.shareBtn).performClick();
        // The reopened editor reads only the XML name from the Done intent.
        Activity b = Robolectric.buildActivity(LayerActivity.class, new Intent(ctx, LayerActivity.class)
                .putExtra("from", 2).putExtra("xml", shadowOf(a).getNextStartedActivity().getStringExtra("xmlName"))).setup().get();
        ImageView bg = b.findViewById(R.id.bgImageView);
        // Centre pixel of the restored background: green high and red low means the edited photo
        // came back, not the mosaic or the first red and blue picture.
        int pixel = ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(100, 50);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
        // A scaleX of -1 is how the mirror shows on the background view.
        assertEquals(-1f, bg.getScaleX(), 0f);
    }
}
