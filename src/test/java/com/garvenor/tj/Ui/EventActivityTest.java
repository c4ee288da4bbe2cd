/*
 * Exercises EventActivity, the page a banner opens, by building it from the same extras the banner
 * tap sends. The bottom button's action depends on "tytl": it is hidden, opens one of three tools,
 * or fetches a template and starts the layer editor. Each test runs against the reset in-process
 * server, signed in as user 2. The template test adds its own theme and files to the server before
 * tapping. Starts that involve a fetch are awaited with waitFor, while tool shortcuts are read
 * right after the click.
 */
package com.garvenor.tj.Ui;

import android.content.Intent;
import android.view.View;

import com.garvenor.tj.R;
import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.TestServer;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xblend.activity.BoxBlendActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.activity.LayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event page a banner opens: its tool shortcuts and "use this template" with its three kinds of theme. */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * The running server. The template test edits its state list and file map directly.
     */
    private TjServer s;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.reset();
        s = TestServer.server();
        // Template use needs a user. Tests that need an anonymous user clear userID themselves.
        Constants.userID = "2";
        Constants.token = "t2";
    }

    /** The signed-in user is static: leave none behind for the next test. */
    @After
    public void tearDown() {
        Constants.userID = null;
        Constants.token = null;
    }

    /** The Intent TabFind's banner tap sends. */
    private EventActivity event(String tytl, String topicID, String themeID) {
        // Every page loads ev/ev1.html from the server's file URL. "tytl" picks the bottom action,
        // and topicID and themeID pick the template.
        return Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("url", s.filesUrl() + "ev/ev1.html")
                .putExtra("tytl", tytl).putExtra("topicID", topicID).putExtra("themeID", themeID)).setup().get();
    }

    /** Taps "use this template" and returns the layer editor's Intent. */
    private static Intent useTemplate(EventActivity a) {
        a.findViewById(R.id.btn_event_bottom).performClick();
        // The start follows a network fetch, hence the wait. The getNextStartedActivity call below
        // consumes the Intent, so a later call on the same activity sees only newer starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LayerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pageWithoutActionAndToolShortcuts() {
        EventActivity page = event("0", "1", "1");
        // With tytl "0" there is no action, so only Back remains.
        assertEquals(View.GONE, page.findViewById(R.id.btn_event_bottom).getVisibility());
        page.findViewById(R.id.img_event_back).performClick();
        assertTrue(page.isFinishing());

        String[] tools = {AddSingleActivity.class.getName(), BoxBlendActivity.class.getName(), AddSingleActivity.class.getName()};
        // Indexed by tytl minus 2. For example, t = 3 expects BoxBlendActivity with no "to" extra,
        // so getIntExtra returns its default of -1.
        int[] to = {0, -1, 2};
        for (int t = 2; t <= 4; t++) {
            EventActivity a = event("" + t, "1", "1");
            a.findViewById(R.id.btn_event_bottom).performClick();
            // Tool shortcuts start at once on click, with no fetch and no wait.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(tools[t - 2], next.getComponent().getClassName());
            assertEquals(to[t - 2], next.getIntExtra("to", -1));
        }

        // Without a user, the same template tap leads to LoginActivity instead of the editor.
        Constants.userID = null;
        EventActivity anonymous = event("1", "3", "4");
        anonymous.findViewById(R.id.btn_event_bottom).performClick();
        waitFor(() -> shadowOf(anonymous).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachKindOfTemplateOpensTheLayerEditor() throws Exception {
        // "2": the seed's collage (theme 4): its XML and layer pictures are fetched and restored.
        Intent collage = useTemplate(event("1", "3", "4"));
        assertEquals(2, collage.getIntExtra("from", 0));
        assertEquals("th4.xml", collage.getStringExtra("xml"));
        // Using the collage also stores its theme id in the static Constants.themeID.
        assertEquals("4", Constants.themeID);

        // "1": a picture kept with its XML: the editor opens on the background the XML names.
        JsonObject theme = new JsonObject();
        theme.addProperty("thid", "6");
        theme.addProperty("tpid", "1");
        theme.addProperty("usid", "1");
        theme.addProperty("file", "th/th6sh.png");
        theme.addProperty("tmcl", "1600000000");
        theme.addProperty("stsh", "1");
        s.state.list("themes").add(theme);
        // The XML names a background layer titled bg6 with imageType 0. The assertions below
        // expect exactly this title and type.
        s.files.put("th6.xml", "<TJCollage><TJBackgroundLayer title=\"bg6\" imageType=\"0\"/></TJCollage>".getBytes(StandardCharsets.UTF_8));
        // Serves the seed's th2sh.png bytes under the background's name, so the fetched file is a
        // readable picture.
        s.files.put("rgbabg6.jpg", s.files.get("th/th2sh.png"));
        Info info = useTemplate(event("1", "1", "6")).getParcelableExtra("info");
        assertEquals("bg6", info.getTitle());
        assertEquals(0, info.getType());
        // The background is written into the tool directory under the same name the server used.
        assertTrue(new File(TempUtil.getToolDir(RuntimeEnvironment.getApplication()) + "rgbabg6.jpg").isFile());

        // Any other: the full picture (th1or.png) is saved as rgbath1.png and opened.
        Info picture = useTemplate(event("1", "1", "1")).getParcelableExtra("info");
        assertEquals("th1", picture.getTitle());
        assertEquals(1, picture.getType());
        File saved = new File(TempUtil.getToolDir(RuntimeEnvironment.getApplication()) + "rgbath1.png");
        assertTrue(saved.isFile());
        // Once saved it is not fetched again: the editor opens even when the server's copy is unreadable.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Memory and disk caches are cleared, and the server's copy is no longer a valid image.
        // The editor can open only from the rgbath1.png saved earlier.
        s.files.put("th/th1or.png", new byte[]{1, 2, 3});
        assertEquals("th1", ((Info) useTemplate(event("1", "1", "1")).getParcelableExtra("info")).getTitle());
    }
}
