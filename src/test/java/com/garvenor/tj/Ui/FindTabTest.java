/*
 * Tests the Find tab inside MainActivity against a freshly seeded in-process server. The main()
 * helper builds the activity and waits for the feed; the other static helpers read the grid,
 * banners, footer and adapter data, some of them through private fields via reflection. Tests
 * change server state (themes, files, records) or local state (shared preferences, the support
 * database, connectivity), then drive taps, scrolls, refreshes and activity results. They check
 * the Intents started, the records the server received and what the tab shows. Every test ends by
 * signing out, because the user is held in static fields.
 */
package com.garvenor.tj.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.TestServer;
import com.google.gson.JsonObject;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab inside MainActivity, as the app shows it, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    /**
     * A new seeded server per test, from TestServer.fresh().
     */
    private TjServer s;
    /**
     * Used only to build the expected topicName extra, through base().
     */
    private final ImageDealUtil util = new ImageDealUtil();

    @Before
    public void setUp() {
        s = TestServer.fresh();
    }

    /** The signed-in user is static: leave none behind for the next test. */
    @After
    public void tearDown() {
        TestServer.signOut();
    }

    /** MainActivity on the Find tab once the seeded feed is on screen. */
    private MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter, the four banners and at least one recommend item arrive asynchronously.
        // Until then grid(a) may have no adapter, and the layouts may be empty.
        waitFor(() -> grid(a).getOriginalAdapter() != null && banners(a) != null && banners(a).getChildCount() == 4
                && ((LinearLayout) a.findViewById(R.id.llayout_recommend)).getChildCount() > 0);
        return a;
    }

    static GridViewWithHeaderAndFooter grid(Activity a) {
        return a.findViewById(R.id.grid_view_with_header_and_footer);
    }

    static View foot(MainActivity a) {
        // footView is a private field of the fragment in id_content. Its visibility shows whether
        // the grid has reached the end of the feed.
        return ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentById(R.id.id_content), "footView");
    }

    static LinearLayout banners(Activity a) {
        return a.findViewById(R.id.llayout_fashion);
    }

    static int themes(Activity a) {
        ListAdapter adapter = grid(a).getOriginalAdapter();
        // Returns -1 before any adapter is set, so waits on a count such as 4 or 9 stay false
        // until data arrives.
        return adapter == null ? -1 : adapter.getCount();
    }

    private Map<String, String> record(String route) {
        // Returns the first record the server logged for the route, or null if there is none yet,
        // so waits can poll it.
        for (Map<String, String> r : s.state.records) {
            if (route.equals(r.get("route"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * The range is inclusive. Each theme's tmcl is 1600000000 plus its id, so addThemes(5, 9) adds
     * five themes with tmcl 1600000005 to 1600000009, newer than the seed.
     */
    private void addThemes(int from, int to) {
        for (int i = from; i <= to; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("thid", "" + i);
            o.addProperty("tpid", "2");
            o.addProperty("usid", "2");
            o.addProperty("file", "th/th3sh.png");
            o.addProperty("text", "t" + i);
            o.addProperty("tmcl", "" + (1600000000 + i));
            s.state.list("themes").add(o);
        }
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void feedShowsSeededSectionsThenTheCacheWithoutNetwork() {
        MainActivity a = main();
        LinearLayout recommend = a.findViewById(R.id.llayout_recommend);
        assertEquals(5, recommend.getChildCount());
        assertEquals("创意", ((TextView) recommend.getChildAt(0).findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("夜空合成", ((TextView) banners(a).getChildAt(1).findViewById(R.id.tv_lv_fashion)).getText().toString());
        assertEquals(4, themes(a));
        // Newest first: the seed's theme 4 leads.
        assertEquals(View.GONE, foot(a).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The server's themes are emptied as
        // well, so the four themes, banners and recommend items can only come from what the first
        // launch cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        s.state.list("themes").clear();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> themes(offline) == 4 && banners(offline) != null && banners(offline).getChildCount() == 4
                && ((LinearLayout) offline.findViewById(R.id.llayout_recommend)).getChildCount() == 5);
    }

    @Test
    public void aFailedRecommendResponseLeftInTheCacheIsSkippedAtStart() {
        // Puts a response with status "0" under the recommend cache key. Five recommend items
        // still appear, so the start does not show that cached failure.
        RuntimeEnvironment.getApplication().getSharedPreferences("tj", Context.MODE_PRIVATE).edit()
                .putString("stringrecommend", "{\"status\":\"0\"}").commit();
        MainActivity a = main();
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.llayout_recommend)).getChildCount());
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() {
        MainActivity a = main();
        addThemes(5, 5);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_find);
        // The spinner is set first so the wait can see the fragment turn it off. The fragment in
        // id_content is cast to the listener and refreshed directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().findFragmentById(R.id.id_content)).onRefresh();
        waitFor(() -> themes(a) == 5 && !swipe.isRefreshing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenTheFooterAndTheTabScrollsBackToTop() throws Exception {
        // This gives nine themes in all. The first page shows six of them, newest first, so it
        // runs from theme 9 down to theme 4.
        addThemes(5, 9);
        MainActivity a = main();
        GridViewWithHeaderAndFooter grid = grid(a);
        assertEquals(6, themes(a));
        // The grid's private scroll listener is taken so the test can deliver the idle scroll
        // state itself.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scrollToEnd(grid, scroll);
        waitFor(() -> themes(a) == 9);
        // The oldest of the first page was theme 4; the next page holds the three before it.
        assertEquals("1", ((com.garvenor.tjutils.Model.DetailInfo.ResultInfo) resultAt(a, 8)).getThid());
        // A second scroll at the end finds nothing more. The footer shows, and the count stays at
        // 9.
        scrollToEnd(grid, scroll);
        waitFor(() -> foot(a).getVisibility() == View.VISIBLE);
        assertEquals(9, themes(a));

        // Two taps on the Find tab within two seconds take the grid back to the top.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        a.findViewById(R.id.llayout_main_find).performClick();
        a.findViewById(R.id.llayout_main_find).performClick();
        waitFor(() -> grid.getFirstVisiblePosition() == 0);
    }

    private static Object resultAt(Activity a, int i) {
        return ReflectionHelpers.<com.garvenor.tjutils.Model.DetailInfo>getField(grid(a).getOriginalAdapter(), "detailInfo").getResult().get(i);
    }

    private static void scrollToEnd(GridViewWithHeaderAndFooter grid, AbsListView.OnScrollListener scroll) {
        // Selection and layout come first, then the idle event. The last visible position must
        // equal the last item before the listener can treat it as the end.
        grid.setSelection(grid.getCount() - 1);
        waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void bannerAndRecommendTapsOpenTheirScreensAndAreRecorded() {
        MainActivity a = main();
        // Banner 3 carries tytl "1" and topic 3 / theme 4, and its tap is also logged as
        // ScrollImageRecord with primaryKey "4".
        banners(a).getChildAt(3).findViewById(R.id.img_lv_fashion).performClick();
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("1", event.getStringExtra("tytl"));
        assertEquals(s.filesUrl() + "ev/ev1.html", event.getStringExtra("url"));
        assertEquals("3", event.getStringExtra("topicID"));
        assertEquals("4", event.getStringExtra("themeID"));
        waitFor(() -> record("ScrollImageRecord") != null);
        assertEquals("4", record("ScrollImageRecord").get("primaryKey"));

        LinearLayout recommend = a.findViewById(R.id.llayout_recommend);
        // Recommend item 1 opens CategoryActivity with type "2", and item 3 opens TopicActivity
        // with tpid "3". Both taps log SectorandHotTopicRecordAndroid, hence the count of 2 below.
        // The first of those records carries sectorID "2".
        recommend.getChildAt(1).findViewById(R.id.img_item_recommend).performClick();
        Intent category = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("type"));
        recommend.getChildAt(3).findViewById(R.id.img_item_recommend).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("tpid"));
        waitFor(() -> s.state.records.stream().filter(r -> "SectorandHotTopicRecordAndroid".equals(r.get("route"))).count() == 2);
        assertEquals("2", record("SectorandHotTopicRecordAndroid").get("sectorID"));
    }

    @Test
    public void gridTapOpensTheThemeAndItsResultAdjustsTheLikeCount() {
        // Signs in through the saved user info before the activity is built, so the tab starts
        // with a user.
        RuntimeEnvironment.getApplication().getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).edit()
                .putString("userID", "2").putString("token", "t2").commit();
        MainActivity a = main();
        GridViewWithHeaderAndFooter grid = grid(a);
        // Position 1 of the grid (after the two cells of the header row): the seed's theme 3 of topic 2.
        grid.performItemClick(null, 2 + 1, 0);
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        Intent theme = sent.intent;
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("3", theme.getStringExtra("themeID"));
        assertEquals("2", theme.getStringExtra("topicID"));
        assertEquals(util.base("素材分享"), theme.getStringExtra("topicName"));
        assertEquals(1, theme.getIntExtra("position", -1));
        assertEquals(3, theme.getIntExtra("isSelect", 0));
        @SuppressWarnings("unchecked")
        List<TopicInfo.TopicResult> list = (List<TopicInfo.TopicResult>) theme.getSerializableExtra("list");
        assertEquals(4, list.size());

        // ThemeActivity liked it: a support row with status 1 and the result's status "1".
        DBSupport db = new DBSupport(a);
        List<Support> rows = new ArrayList<>();
        rows.add(new Support(2, 2, 3, 0, 2, "", "", 0L, 1, 1));
        // The row is stored and the database closed before the result is delivered below.
        db.add(rows);
        db.closeDB();
        Intent result = new Intent().putExtra("status", "1").putExtra("topicID", "2").putExtra("themeID", "3");
        shadowOf(a).receiveResult(theme, Activity.RESULT_OK, result);
        // Only the result at index 1 (theme 3) changes to "1"; index 0 keeps "0", so the count is
        // adjusted only for the theme named in the result.
        assertEquals("1", ((com.garvenor.tjutils.Model.DetailInfo.ResultInfo) resultAt(a, 1)).getNmpr());
        assertEquals("0", ((com.garvenor.tjutils.Model.DetailInfo.ResultInfo) resultAt(a, 0)).getNmpr());
    }

    @Test
    public void searchBarAndHelpOpenTheirScreens() {
        MainActivity a = main();
        a.findViewById(R.id.rlayout_find_select).performClick();
        assertEquals(SearchTopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> record("SearchRecordAndroid") != null);
        // The search tap is logged with the device UUID from Constants.
        assertEquals(Constants.uuid, record("SearchRecordAndroid").get("UUID"));

        a.findViewById(R.id.img_find_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        a.findViewById(R.id.tv_interes_more).performClick();
        // Only peeked: the second help start stays queued and is not checked further.
        assertEquals(HelpActivity.class.getName(), started(a));

        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        android.support.v4.view.ViewPager pager = h.findViewById(R.id.help_pager);
        assertEquals(4, pager.getAdapter().getCount());
        TextView index = h.findViewById(R.id.help_index);
        assertTrue(index.getText().toString().startsWith("1/4"));
        // Tapping the current page advances the pager from item 0 to item 1, and the index text
        // follows with "2/4".
        pager.getChildAt(0).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(index.getText().toString().startsWith("2/4"));
        h.findViewById(R.id.help_back).performClick();
        assertTrue(h.isFinishing());
    }
}
