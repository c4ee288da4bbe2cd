/*
 * Publishes through ReleaseThemeActivity against the local album server. The first test publishes
 * a new theme into a chosen topic, then a post under that theme with a layer XML, then downloads
 * the post back with OperationXML. A second test posts under an unknown theme and expects a
 * refusal. setUp logs in over HTTP and stores the returned user id and token in Constants before
 * any screen is built. Constants.isRelease picks between publishing a theme (true) and a post
 * under Constants.themeID (false), so each step sets it first.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tjutils.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseThemeActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Album.startServer();
        // Signs in as a fixed account; the JSON reply is expected to hold userID and token.
        JsonObject login = post(Constants.UrlLogin, "typeAccount=1&accountID=releaser");
        Constants.userID = login.get("userID").getAsString();
        Constants.token = login.get("token").getAsString();
    }

    private static JsonObject post(String url, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body. The
        // whole reply is parsed as one JSON object, so an HTTP error status or a non-JSON reply
        // throws and fails setUp.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Activity publish(Intent intent, String text) throws Exception {
        // Builds the screen from the intent and fills the text box; the publish click is left to
        // waitForToast.
        Activity a = Robolectric.buildActivity(ReleaseThemeActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_release_text)).setText(text);
        return a;
    }

    private void waitForToast(Activity a) throws Exception {
        a.findViewById(R.id.tv_release_publish).performClick();
        // Publishing finishes off the main thread, so this polls until any toast exists. An
        // earlier toast must be reset beforehand, or this returns at once.
        Album.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aThemeGoesIntoTheChosenTopicAndAPostUnderIt() throws Exception {
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "t1.jpg"), 50, 40, 0xff884422);
        Constants.isRelease = true; // as MainActivity's + button
        Constants.topicID = null;
        Activity a = publish(new Intent(ctx, ReleaseThemeActivity.class).putExtra("from", 0).putExtra("resultName", "t1.jpg"), "晚霞");
        GridView grid = a.findViewById(R.id.gv_release_topic);
        Album.until(() -> grid.getAdapter() != null);
        assertEquals(8, grid.getAdapter().getCount());    // seven topics, then the 更多 tile
        TextView more = grid.getAdapter().getView(7, null, grid).findViewById(R.id.tv_gvrelease);
        assertEquals("更多", more.getText().toString());
        // Position 1 is the second topic in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the second topic
        waitForToast(a);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The new theme (the 5th) is in topic 2: a post under it is accepted, with its layer XML.
        Map<String, String> bg = new HashMap<>();
        bg.put("nodeName", "TJBackgroundLayer");
        bg.put("title", "lay1");
        bg.put("imageType", "0");
        ArrayList<Map<String, String>> layers = new ArrayList<>();
        layers.add(bg);
        // Writes a one-layer collage XML whose background layer is titled lay1. The rgbalay1.jpg
        // written next is that layer's picture, and p1.jpg is the post's result image.
        OperationXML.createCollageXML(ctx, TempUtil.getToolDir(ctx) + "p1.xml", layers);
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "rgbalay1.jpg"), 30, 30, 0xff00aa00);
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "p1.jpg"), 30, 30, 0xff00aa00);
        Constants.isRelease = false; // as EventActivity's copy of a theme
        Constants.themeID = "5";
        // Clears the first publish's toast, or waitForToast would return at once on the old text.
        ShadowToast.reset();
        Activity b = publish(new Intent(ctx, ReleaseThemeActivity.class).putExtra("from", 1)
                .putExtra("resultName", "p1.jpg").putExtra("xmlName", "p1.xml"), "跟帖");
        waitForToast(b);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Copying that post fetches its XML and the layer picture back from the server.
        File dir = new File(ctx.getCacheDir(), "copy");
        OperationXML copy = new OperationXML(ctx);
        // A one-element array lets the lambda set the flag, since locals captured by a lambda must
        // be effectively final.
        boolean[] done = {false};
        copy.setFinishListener(() -> done[0] = true);
        // The download is asynchronous and signals the finish listener. pt1.xml is the name the
        // test expects the post's XML to have on the server.
        copy.DownloadFormCloud(dir.getPath(), "pt1.xml");
        Album.until(() -> done[0]);
        assertEquals("lay1", OperationXML.parserXML(dir + "/pt1.xml").get(0).get("title"));
        assertTrue(new File(dir, "rgbalay1.jpg").length() > 0);
    }

    @Test
    public void aPostUnderAnUnknownThemeIsRefused() throws Exception {
        Album.writePicture(new File(TempUtil.getToolDir(ctx) + "t2.jpg"), 20, 20, 0xff884422);
        Constants.isRelease = false;
        Constants.themeID = "99";
        // No "from" extra here; with isRelease false the screen posts under theme 99, which the
        // server does not know.
        Activity a = publish(new Intent(ctx, ReleaseThemeActivity.class).putExtra("resultName", "t2.jpg"), "x");
        waitForToast(a);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        // After a failed publish the screen is expected to stay open.
        assertTrue(!a.isFinishing());
    }
}
