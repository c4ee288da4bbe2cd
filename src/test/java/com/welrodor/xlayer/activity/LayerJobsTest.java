/*
 * Drives LayerActivity under Robolectric through the controls around its layers: the thumbnail
 * strip and its popups, the frame's child buttons, the text panels, the background styles and the
 * buttons that start sub-editors. Every open() call uses a white 200 x 200 background, and layers
 * built by LayerActivityTest.image with type 1 take list index i in the order given. Helpers read
 * state back from views: colour() samples a layer bitmap's centre, background() the bitmap in
 * bgImageView, thumbnailImage() a strip child's image, and popup() the newest popup window after
 * idling. Sub-editor round trips pop the started intent, check its extras, then return a
 * solid-colour info with receiveResult.
 */
package com.welrodor.xlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.zhangtian.xperspective.PerspectiveActivity;
import com.example.zhangtian.xspecial.SpecialActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xcommon.Constant;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcrop.CropActivity;
import com.welrodor.xfilter.activity.FilterActivity;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.view.LayerLayout;
import com.welrodor.xlayer.view.LayerView;
import com.welrodor.xlayer.view.TextLayerView;
import com.welrodor.xmask.MaskActivity;
import com.welrodor.xmaterial.activity.CollectMTActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The layer editor's jobs on the layer frame, the text panels, the background and the sub-editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        // userID is static; clearing it makes each test start logged out.
        Constants.userID = null;
    }

    /**
     * Layer images always use type 1; backgrounds are built separately with type 0.
     */
    private Info img(int w, int h, int left, int right) {
        return LayerActivityTest.image(ctx, w, h, left, right, 1);
    }

    /** As ToolActivity starts it after the album: a white 200 x 200 background and the picked layers. */
    private Activity open(Info... layers) {
        // With no arguments "infos" is an empty list.
        ArrayList<Info> infos = new ArrayList<>(List.of(layers));
        Intent intent = new Intent(ctx, LayerActivity.class).putExtra("info", LayerActivityTest.image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0))
                .putParcelableArrayListExtra("infos", infos);
        return Robolectric.buildActivity(LayerActivity.class, intent).setup().get();
    }

    private static LayerLayout layout(Activity a) {
        return (LayerLayout) a.findViewById(R.id.layerLayout);
    }

    private static List<LayerView> layers(Activity a) {
        return layout(a).getLayerViews();
    }

    private static int colour(LayerView layer) {
        Bitmap b = layer.getBitmap();
        // For a 60 px wide image the centre column is 30, which falls in the right half (x < 30 is
        // left), so two-colour images report their right colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap background(Activity a) {
        // The cast assumes bgImageView holds a BitmapDrawable; anything else throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bgImageView)).getDrawable()).getBitmap();
    }

    private static View thumbnail(Activity a, int index) {
        // Child 0 is not a layer thumbnail, so layer i sits at child i + 1.
        return ((ViewGroup) a.findViewById(R.id.pre_layer_layout)).getChildAt(index + 1);
    }

    private static Bitmap thumbnailImage(Activity a, int index) {
        ImageView v = (ImageView) thumbnail(a, index).findViewById(R.id.preLayerImageView);
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static View popup() {
        // Idling first runs anything the click posted, so the popup it opens is the newest one
        // recorded for the application.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String started(Activity a) {
        // Each call removes one intent from the shadow's queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theTransparencyPopupSetsTheLayerAlphaAndCloseTakesItBack() {
        Activity a = open(img(60, 60, Color.RED, Color.RED));
        LayerView layer = layers(a).get(0);
        thumbnail(a, 0).performClick();                       // the selected layer's thumbnail
        View pop = popup();
        ((SeekBar) pop.findViewById(R.id.alphaBar)).setProgress(51);
        // The seek bar works in 0 to 255; 51 of 255 is 20%, applied to the layer as you drag.
        assertEquals(51, layer.getLayerAlpha());
        assertEquals("20%", ((TextView) pop.findViewById(R.id.alphaValue)).getText().toString());
        // Done commits the value: a transparency of 0.2 for alpha 51.
        pop.findViewById(R.id.doneAlphaBtn).performClick();
        assertEquals(0.2f, layer.getTransparency(), 0.01f);

        thumbnail(a, 0).performClick();
        pop = popup();
        ((SeekBar) pop.findViewById(R.id.alphaBar)).setProgress(255);
        // Close discards the dragged value of 255, so the committed 0.2 stays.
        pop.findViewById(R.id.closeAlphaBtn).performClick();
        assertEquals(0.2f, layer.getTransparency(), 0.01f);
    }

    @Test
    public void moveUpAndDownReorderTheLayersTheirThumbnailsAndTheirImages() {
        Activity a = open(img(60, 60, Color.RED, Color.RED), img(60, 60, Color.GREEN, Color.GREEN), img(60, 60, Color.BLUE, Color.BLUE));
        thumbnail(a, 0).performClick();
        // Moving red up swaps it with green, giving green, red, blue from the bottom.
        a.findViewById(R.id.moveUp).performClick();
        int[] order = {Color.GREEN, Color.RED, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], colour(layers(a).get(i)));
            // Each thumbnail must show the same colour as its layer after the swap.
            assertEquals(order[i], thumbnailImage(a, i).getPixel(5, 5));
        }
        // The selection follows the moved layer to index 1.
        assertSame(layers(a).get(1), layout(a).getCurLayer());
        a.findViewById(R.id.cropBtn).performClick();          // the cropper gets the moved layer's image
        Info sent = shadowOf(a).getNextStartedActivity().getParcelableExtra("info");
        // The cropper must get red, the moved layer's image, not green, the one now at index 0.
        assertEquals(Color.RED, new com.welrodor.xcommon.tjbitmap.TJBitmap(ctx, sent).getShowBitmap().getPixel(5, 5));

        a.findViewById(R.id.moveDown).performClick();
        a.findViewById(R.id.moveDown).performClick();         // the bottom layer stays
        // Red is back at index 0 and its thumbnail at strip position 0; the second move down
        // changed nothing.
        assertEquals(Color.RED, colour(layers(a).get(0)));
        assertEquals(Color.RED, thumbnailImage(a, 0).getPixel(5, 5));
        assertEquals(Color.GREEN, thumbnailImage(a, 1).getPixel(5, 5));
        assertSame(layers(a).get(0), layout(a).getCurLayer());
    }

    @Test
    public void aCopyOfAPhotoOrTextLayerLooksTheSame() {
        Activity a = open(img(60, 60, Color.RED, Color.RED));
        // A non-default transparency, so the copy must carry more than the pixels.
        layers(a).get(0).setTransparency(0.5f);
        a.findViewById(R.id.copy).performClick();
        // The copy goes on top at index 1 and becomes the current layer.
        assertEquals(2, layers(a).size());
        assertEquals(Color.RED, colour(layers(a).get(1)));
        assertEquals(0.5f, layers(a).get(1).getTransparency(), 0.01f);
        assertSame(layers(a).get(1), layout(a).getCurLayer());

        a.findViewById(R.id.addLayerBtn).performClick();
        // Item 1 adds a text layer at index 2, which is selected so that copy duplicates it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TextLayerView text = (TextLayerView) layers(a).get(2);
        a.findViewById(R.id.copy).performClick();
        TextLayerView copy = (TextLayerView) layers(a).get(3);
        // The text copy must match in width, text size and text.
        assertEquals(text.getLayerWidth(), copy.getLayerWidth());
        assertEquals(text.getTextSize(), copy.getTextSize(), 0.01f);
        assertEquals(text.getTextView().getText().toString(), copy.getTextView().getText().toString());
    }

    @Test
    public void theLayerFrameFlipsAndDeletesTheLayer() {
        Activity a = open(img(60, 60, Color.RED, Color.RED), img(60, 60, Color.GREEN, Color.GREEN));
        LayerView top = layers(a).get(1);
        // The top layer is selected at start, so its frame's child 2, the flip button, is shown.
        assertEquals(View.VISIBLE, top.getChildAt(2).getVisibility());
        top.getChildAt(2).performClick();                     // flip
        // Flipping touches only the selected layer.
        assertTrue(top.isInvert());
        assertFalse(layers(a).get(0).isInvert());

        top.getChildAt(1).performClick();                     // delete
        // Deleting the top leaves the red layer, which becomes current.
        assertEquals(1, layers(a).size());
        assertEquals(Color.RED, colour(layers(a).get(0)));
        assertSame(layers(a).get(0), layout(a).getCurLayer());
        // The strip holds two children besides the thumbnails, so one layer means a count of 3.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.pre_layer_layout)).getChildCount() - 2);
    }

    @Test
    public void fitToTheBackgroundFillsTheLayoutAtTheCentreUnrotated() {
        Activity a = open(img(100, 50, Color.RED, Color.RED));
        LayerView layer = layers(a).get(0);
        layer.setRotation(30);
        layer.setOffsetPoint(new Point(20, 10));
        // Fit must undo the 30-degree rotation and the (20, 10) offset.
        a.findViewById(R.id.alignBgBtn).performClick();
        int layoutWidth = a.findViewById(R.id.myVScrollView).getLayoutParams().width;
        // 4 dp rounded to pixels: at density 1, (int) (4 + 0.5) = 4.
        int extra = (int) (4 * a.getResources().getDisplayMetrics().density + 0.5f);
        // The layer spans the layout's width plus the extra and keeps its 2 : 1 shape: with a 200
        // px layout at density 1 it becomes 204 x 104.
        assertEquals(layoutWidth + extra, layer.getLayerWidth());
        assertEquals(layoutWidth / 2 + extra, layer.getLayerHeight());
        assertEquals(new Point(0, 0), layer.getOffsetPoint());
        assertEquals(0f, layer.getRotation(), 0f);
    }

    @Test
    public void collectingALayerOrTheBackgroundNeedsALoginThenOpensMyMaterials() {
        Info red = img(60, 60, Color.RED, Color.RED);
        Activity a = open(red);
        // Without a userID, collecting starts the login screen.
        a.findViewById(R.id.my_mt).performClick();
        assertEquals(LoginActivity.class.getName(), started(a));

        Constants.userID = "7";
        a.findViewById(R.id.my_mt).performClick();
        // Logged in, CollectMTActivity gets the userID and the selected layer's info.
        Intent collect = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMTActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals("7", collect.getStringExtra("userId"));
        List<Info> infos = collect.getParcelableArrayListExtra("infos");
        assertEquals(red.getTitle(), infos.get(0).getTitle());

        // With the background chosen, its own collect button sends the background's info instead.
        a.findViewById(R.id.pre_bg).performClick();
        a.findViewById(R.id.bg_my_mt).performClick();
        collect = shadowOf(a).getNextStartedActivity();
        infos = collect.getParcelableArrayListExtra("infos");
        assertEquals(((Info) a.getIntent().getParcelableExtra("info")).getTitle(), infos.get(0).getTitle());
    }

    @Test
    public void textIsEditedAndGetsAFontAColourAndAnAlignment() {
        // from = 1 starts the editor with a single text layer.
        Activity a = Robolectric.buildActivity(LayerActivity.class, new Intent(ctx, LayerActivity.class).putExtra("from", 1)
                .putExtra("info", LayerActivityTest.image(ctx, 200, 200, Color.WHITE, Color.WHITE, 0))).setup().get();
        TextLayerView layer = (TextLayerView) layers(a).get(0);
        TextView text = layer.getTextView();

        a.findViewById(R.id.textEditBtn).performClick();
        View pop = popup();
        // The edit box opens empty even though the layer shows placeholder text.
        assertEquals("", ((EditText) pop.findViewById(R.id.editText)).getText().toString());
        ((EditText) pop.findViewById(R.id.editText)).setText("你好");
        // Confirm copies the typed text into the layer's TextView.
        pop.findViewById(R.id.confirmBtn).performClick();
        assertEquals("你好", text.getText().toString());
        a.findViewById(R.id.textFontBtn).performClick();
        pop = popup();
        ListView fonts = (ListView) pop.findViewById(R.id.fontList);
        // The row is built straight from the adapter, not taken from the ListView's children, and
        // clicking its fontText applies the font at position 2.
        fonts.getAdapter().getView(2, null, fonts).findViewById(R.id.fontText).performClick();
        assertEquals(Typeface.MONOSPACE, text.getTypeface());

        a.findViewById(R.id.textStyleBtn).performClick();
        pop = popup();
        // The colour strip is split into equal cells, one for each entry of Constant.colors.
        View strip = pop.findViewById(R.id.colorLayout);
        int[] at = new int[2];
        strip.getLocationOnScreen(at);
        // Integer division: a 300 px strip with 10 colours gives 30 px cells.
        int w = strip.getWidth() / Constant.colors.length;
        // x lands in the middle of cell 4 (with 30 px cells, 120 + 15 from the strip's left edge);
        // y sits 1 px inside the top.
        touch(strip, at[0] + 4 * w + w / 2, at[1] + 1);
        assertEquals(Color.parseColor(Constant.colors[4]), text.getCurrentTextColor());
        touch(strip, at[0], at[1] + 1);                       // the left edge: the first colour
        assertEquals(Color.parseColor(Constant.colors[0]), text.getCurrentTextColor());

        pop.findViewById(R.id.alignRight).performClick();
        // Right alignment sets the horizontal part of the gravity to END; the mask ignores the
        // vertical part.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        pop.findViewById(R.id.alignCenter).performClick();
        // Centre alignment sets the whole gravity to CENTER.
        assertEquals(Gravity.CENTER, text.getGravity());
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the strip is expected to pick the colour on the down alone.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void backgroundStylesCopyAndMirror() {
        Activity a = open(img(60, 60, Color.RED, Color.RED));
        // Each pair is a button and the colour the background must show at (100, 100) after it.
        int[][] styles = {{R.id.blackBGBtn, Color.BLACK}, {R.id.whiteBGBtn, Color.WHITE}};
        for (int[] style : styles) {
            a.findViewById(style[0]).performClick();
            assertEquals(style[1], background(a).getPixel(100, 100));
        }
        a.findViewById(R.id.maskBGBtn).performClick();
        assertEquals(Color.WHITE, background(a).getPixel(0, 0));  // the mosaic's cells
        // Columns 0 and 16 of the first row fall in differently coloured mosaic cells, white and
        // light grey.
        assertEquals(0xffcccccc, background(a).getPixel(16, 0));
        a.findViewById(R.id.blackBGBtn).performClick();
        a.findViewById(R.id.bg_copy).performClick();          // the shown background becomes a layer
        assertEquals(2, layers(a).size());
        assertEquals(Color.BLACK, colour(layers(a).get(1)));
        // The photo style brings back the original white picture.
        a.findViewById(R.id.photoBGBtn).performClick();
        assertEquals(Color.WHITE, background(a).getPixel(100, 100));

        // Mirroring toggles: the first click sets scaleX to -1 and the second sets it back to 1.
        a.findViewById(R.id.bg_horizontal_invert).performClick();
        assertEquals(-1f, a.findViewById(R.id.bgImageView).getScaleX(), 0f);
        a.findViewById(R.id.bg_horizontal_invert).performClick();
        assertEquals(1f, a.findViewById(R.id.bgImageView).getScaleX(), 0f);
    }

    @Test
    public void theThumbnailStripHidesAndShowsAndATapSelectsALayer() {
        Activity a = open(img(60, 60, Color.RED, Color.RED), img(60, 60, Color.GREEN, Color.GREEN));
        // Collapsing the strip hides the thumbnails and shows a separate add button; a second
        // click reverses both.
        a.findViewById(R.id.layerScrollConcrolImageView).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.preLayerView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.addLayerBtn3).getVisibility());
        a.findViewById(R.id.layerScrollConcrolImageView).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.preLayerView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.addLayerBtn3).getVisibility());

        thumbnail(a, 0).performClick();
        assertSame(layers(a).get(0), layout(a).getCurLayer());
        // The marks of unselected thumbnails are INVISIBLE, not GONE, so they keep their space.
        assertEquals(View.VISIBLE, thumbnail(a, 0).findViewById(R.id.choiceImageView).getVisibility());
        assertEquals(View.INVISIBLE, thumbnail(a, 1).findViewById(R.id.choiceImageView).getVisibility());
        a.findViewById(R.id.pre_bg).performClick();
        // Choosing the background clears the current layer and shows the background's own mark.
        assertNull(layout(a).getCurLayer());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgchoiceImageView).getVisibility());
    }

    /** Each sub-editor gets the selected layer's info (request 200) and its result replaces that layer's pixels. */
    @Test
    public void theLayerEditorsGetTheLayerAndTheirResultsReplaceItsPixels() {
        Info red = img(60, 60, Color.RED, Color.RED);
        Activity a = open(red, img(60, 60, Color.GREEN, Color.GREEN));
        // Index 0, red, is selected so that every editor gets it rather than the green top layer.
        thumbnail(a, 0).performClick();
        // The mask editor is expected to turn this 0.8 into a transparency extra of 20, within
        // 0.1.
        layers(a).get(0).setTransparency(0.8f);
        Object[][] editors = {{R.id.matBtn, MaskActivity.class, Color.CYAN}, {R.id.filterBtn, FilterActivity.class, Color.YELLOW},
                {R.id.newFilterBtn, SpecialActivity.class, Color.MAGENTA}, {R.id.perspectiveBtn, PerspectiveActivity.class, Color.DKGRAY}};
        // The title follows each round, so every editor must get the info that the previous editor
        // returned.
        String title = red.getTitle();
        for (Object[] e : editors) {
            a.findViewById((Integer) e[0]).performClick();
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), sent.getComponent().getClassName());
            assertEquals(title, ((Info) sent.getParcelableExtra("info")).getTitle());
            // Only the mask editor gets the transparency and scale extras.
            if (e[1] == MaskActivity.class) {
                assertEquals(20f, sent.getFloatExtra("transparency", 0), 0.1f);
                assertTrue(sent.hasExtra("scale"));
            }
            Info result = img(60, 60, (Integer) e[2], (Integer) e[2]);
            title = result.getTitle();
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("info", result));
            assertEquals((int) (Integer) e[2], colour(layers(a).get(0)));
            assertEquals((int) (Integer) e[2], thumbnailImage(a, 0).getPixel(5, 5));
            // The green layer above stays untouched in every round.
            assertEquals(Color.GREEN, colour(layers(a).get(1)));
        }
    }

    /** With the background chosen the same buttons send the background (request 400) and take its result. */
    @Test
    public void theBackgroundEditorsGetTheBackgroundAndTheirResultsReplaceIt() {
        Activity a = open(img(60, 60, Color.RED, Color.RED));
        Object[][] editors = {{R.id.matBtn, MaskActivity.class, Color.CYAN}, {R.id.filterBtn, FilterActivity.class, Color.YELLOW},
                {R.id.newFilterBtn, SpecialActivity.class, Color.MAGENTA}, {R.id.perspectiveBtn, PerspectiveActivity.class, Color.DKGRAY}};
        for (Object[] e : editors) {
            // The background is chosen again before every editor button.
            a.findViewById(R.id.pre_bg).performClick();
            a.findViewById((Integer) e[0]).performClick();
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), sent.getComponent().getClassName());
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK,
                    new Intent().putExtra("info", img(200, 200, (Integer) e[2], (Integer) e[2])));
            // The 200 x 200 result replaces the background, while the red layer stays.
            assertEquals((int) (Integer) e[2], background(a).getPixel(100, 100));
            assertEquals(Color.RED, colour(layers(a).get(0)));
        }
    }

    /** Replace: the album picks an image, the cropper cuts it to the layer's or the background's shape, the result goes in. */
    @Test
    public void replacingALayerOrTheBackgroundGoesThroughTheAlbumAndTheCropper() {
        Activity a = open(img(80, 40, Color.RED, Color.RED));
        // Replace first opens the single-image album.
        a.findViewById(R.id.changeBtn).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AddSingleActivity.class.getName(), album.getComponent().getClassName());
        Info picked = img(50, 50, Color.BLUE, Color.BLUE);
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("info", picked));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper gets the picked image itself, with change set and a mask name.
        assertEquals(picked.getTitle(), ((Info) crop.getParcelableExtra("info")).getTitle());
        assertTrue(crop.getBooleanExtra("change", false));
        // The rate is the layer's shape: 80 / 40 = 2.
        assertEquals(2f, crop.getFloatExtra("rate", 0), 0.05f);
        assertTrue(crop.getStringExtra("changeMaskName") != null);
        // The crop result, shaped like the layer, replaces its pixels.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("info", img(80, 40, Color.BLUE, Color.BLUE)));
        assertEquals(Color.BLUE, colour(layers(a).get(0)));

        a.findViewById(R.id.pre_bg).performClick();
        // With the background chosen, replace goes through the same album and cropper.
        a.findViewById(R.id.changeBtn).performClick();
        album = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("info", picked));
        crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The rate is the background's shape: 200 / 200 = 1.
        assertEquals(1f, crop.getFloatExtra("rate", 0), 0.01f);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("info", img(200, 200, Color.BLUE, Color.BLUE)));
        assertEquals(Color.BLUE, background(a).getPixel(100, 100));
    }
}
