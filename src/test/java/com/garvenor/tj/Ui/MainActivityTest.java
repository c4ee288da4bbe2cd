/*
 * Tests MainActivity from outside: its start-up records, its tab and + button taps, Back, deep
 * links and onNewIntent routes. Each test starts from a fresh seeded server with Constants.themeID
 * cleared, and ends signed out. A user is signed in by writing userID and token into the
 * "tj.userinfo" preferences before the activity is built. Asynchronous outcomes, such as server
 * records, fragment switches and starts that follow a fetch, are polled with waitFor. Starts that
 * happen on the click itself are read right away.
 */
package com.garvenor.tj.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;

import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjbasepage.Main.Ui.ThemereplyActivity;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjminepage.Ui.MyAnnounceActivity;
import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.TestServer;
import com.welrodor.xalbum.Activity.TjToolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: its records, tabs, + button, Back, the deep link and the onNewIntent routes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TjServer s;
    private final ImageDealUtil util = new ImageDealUtil();

    @Before
    public void setUp() {
        s = TestServer.fresh();
        // newIntentRoutes sets this static field, so it is cleared before each test.
        Constants.themeID = null;
    }

    /** The signed-in user is static: leave none behind for the next test. */
    @After
    public void tearDown() {
        TestServer.signOut();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
    }

    private static void signedIn() {
        prefs().edit().putString("userID", "2").putString("token", "t2").commit();
    }

    private long count(String route) {
        return s.state.records.stream().filter(r -> route.equals(r.get("route"))).count();
    }

    private Map<String, String> record(String route) {
        // The first matching record, or null, so waits can poll it.
        return s.state.records.stream().filter(r -> route.equals(r.get("route"))).findFirst().orElse(null);
    }

    private static String next(MainActivity a) {
        // Consumes the Intent, so the next call returns the following start. It throws if nothing
        // was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startRecordsTheVisitAndTheDailyLoginOncePerDay() {
        // An anonymous start logs one NotLoginRecord and no daily login.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count("NotLoginRecord") == 1);
        assertEquals(Constants.uuid, record("NotLoginRecord").get("UUID"));
        assertEquals(0, count("LoginDay"));

        signedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A signed-in start logs LoginRecord and LoginDay and saves LoginDayTime.
        waitFor(() -> count("LoginRecord") == 1 && count("LoginDay") == 1);
        assertEquals("2", record("LoginRecord").get("userID"));
        assertEquals("t2", record("LoginDay").get("token"));
        assertTrue(prefs().getLong("LoginDayTime", 0) > 0);
        // After a pause and resume, LoginDay stays at one. Once LoginDayTime is saved, the daily
        // record is not sent again.
        c.pause().resume();
        waitFor(() -> count("LoginRecord") == 1);
        assertEquals(1, count("LoginDay"));
    }

    @Test
    public void tabsPlusAndBack() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a user, the My tab opens LoginActivity and the content stays on TabFind.
        a.findViewById(R.id.llayout_main_my).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabFind);

        a.findViewById(R.id.img_main_sliding).performClick();
        Intent tool = shadowOf(a).getNextStartedActivity();
        assertEquals(TjToolActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(1, tool.getIntExtra("share", 0));
        assertTrue(Constants.isRelease);

        // One Back press only shows the toast; the activity does not finish.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        signedIn();
        MainActivity in = Robolectric.buildActivity(MainActivity.class).setup().get();
        in.findViewById(R.id.llayout_main_my).performClick();
        waitFor(() -> in.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabMy);
        in.findViewById(R.id.llayout_main_find).performClick();
        waitFor(() -> in.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabFind);
    }

    @Test
    public void deepLinkOpensItsTheme() {
        // A link without a theme id starts nothing and leaves the Find tab in place.
        MainActivity plain = Robolectric.buildActivity(MainActivity.class, // a link naming no theme
                new Intent(Intent.ACTION_VIEW, Uri.parse("tj://x_3"))).setup().get();
        assertTrue(plain.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabFind);

        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tj://x_3_4"))).setup().get();
        // Opening the theme waits on a fetch. The first list entry is the seed's theme 4 picture.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent theme = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("3", theme.getStringExtra("topicID"));
        assertEquals("4", theme.getStringExtra("themeID"));
        assertEquals(util.base("贴纸控"), theme.getStringExtra("topicName"));
        @SuppressWarnings("unchecked")
        List<TopicInfo.TopicResult> list = (List<TopicInfo.TopicResult>) theme.getSerializableExtra("list");
        assertEquals("th/th4sh.png", list.get(0).getFile());
    }

    @Test
    public void newIntentRoutes() {
        signedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Route 1 opens the topic named by the "topic" extra.
        c.newIntent(new Intent().putExtra("activityName", 1).putExtra("topic", "2"));
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("tpid"));

        Constants.themeID = "3";
        Constants.topicName = util.base("素材分享");
        // Route 2 uses Constants.themeID and topicName and fetches the theme. The Intent then
        // carries its picture, the author's icon URL on the server and the author's name.
        c.newIntent(new Intent().putExtra("activityName", 2).putExtra("topic", "2").putExtra("modifyStat", "1"));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemereplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("3", reply.getStringExtra("themeID"));
        assertEquals("th/th3sh.png", reply.getStringExtra("themeFile"));
        assertEquals(s.filesUrl() + "av2.jpg", reply.getStringExtra("icon"));
        assertEquals(util.base("星主阿紫"), reply.getStringExtra("userName"));
        assertEquals("1", reply.getStringExtra("modifyStat"));
        assertEquals(2, reply.getIntExtra("copy", 0));

        a.findViewById(R.id.llayout_main_my).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabMy);
        // Route 3 puts the Find tab back in place of TabMy.
        c.newIntent(new Intent().putExtra("activityName", 3));
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabFind);

        // Route 4 starts MyAnnounceActivity on the spot, with no wait.
        c.newIntent(new Intent().putExtra("activityName", 4));
        assertEquals(MyAnnounceActivity.class.getName(), next(a));
    }
}
