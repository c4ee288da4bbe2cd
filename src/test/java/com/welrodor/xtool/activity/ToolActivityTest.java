/*
 * Runs ToolActivity under Robolectric through one session of crop, add text and done, and checks
 * which screen each step starts and what it passes on. The activity opens on an image; the crop
 * screen's result replaces the shown picture, and the add dialog's text entry passes that cropped
 * image to LayerActivity. Done first leads a signed-out user to LoginActivity. Once
 * Constants.userID is set, done leads to ReleaseThemeActivity with a saved picture and an XML
 * layer description in the tool directory. Constants.userID is static shared state, so logOut
 * clears it after each test.
 */
package com.welrodor.xtool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xalbum.Activity.ReleaseThemeActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcrop.CropActivity;
import com.welrodor.xlayer.activity.LayerActivity;
import com.welrodor.xlayer.activity.LayerActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        // The field is static, so a user ID set in one test would carry into the next; clearing it
        // starts each test signed out.
        Constants.userID = null;
    }

    @Test
    public void editorsTextAndDoneLeadOnFromTheImage() throws Exception {
        Info info = LayerActivityTest.image(ctx, 60, 40, Color.RED, Color.BLUE, 0);
        Activity a = Robolectric.buildActivity(ToolActivity.class,
                new Intent(ctx, ToolActivity.class).putExtra("info", info)).setup().get();

        a.findViewById(R.id.cropBtn).performClick();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Info cropped = LayerActivityTest.image(ctx, 30, 40, Color.GREEN, Color.GREEN, 0);
        // CropActivity never runs here; receiveResult hands its result to the activity's
        // onActivityResult as if it had returned with the cropped image.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("info", cropped));
        ImageView shown = (ImageView) a.findViewById(R.id.exeImageView);
        assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        a.findViewById(R.id.addBtn).performClick();
        // Item 1 is the dialog's second entry, the one that opens the text editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling the main looper runs the work the click posted, so the LayerActivity start is
        // recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent text = shadowOf(a).getNextStartedActivity();
        assertEquals(LayerActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(1, text.getIntExtra("from", 0));
        // Matching titles show that the editor gets the cropped image, not the one the activity
        // opened with.
        assertEquals(cropped.getTitle(), ((Info) text.getParcelableExtra("info")).getTitle());

        a.findViewById(R.id.done).performClick();
        // With no user ID set, done sends the user to sign in instead of releasing.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Constants.userID = "9";
        a.findViewById(R.id.done).performClick();
        Intent release = shadowOf(a).getNextStartedActivity();
        assertEquals(ReleaseThemeActivity.class.getName(), release.getComponent().getClassName());
        String dir = TempUtil.getToolDir(ctx);
        assertTrue(release.getStringExtra("resultName").endsWith("c9m9.jpg"));
        // resultName and xmlName are names relative to the tool directory, as the test prefixes
        // dir to both.
        assertTrue(new File(dir + release.getStringExtra("resultName")).exists());
        ArrayList<Map<String, String>> xml = OperationXML.parserXML(dir + release.getStringExtra("xmlName"));
        assertEquals("TJBackgroundLayer", xml.get(0).get("nodeName"));
        // The background layer's width is 30, the cropped image's, not the 60 it started with.
        assertEquals("30", xml.get(0).get("width"));
    }
}
