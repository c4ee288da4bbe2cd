/*
 * Drives the community screens as their callers start them, against the in-process TjServer, whose
 * state s is rebuilt before each test. Helpers seed that state: login picks or creates a user and
 * copies its id, token and encoded name into the static Constants the app reads. add appends a
 * JSON row to a named list, and record finds what the server kept for a route. Because requests
 * complete on other threads, tests wait on counts or texts, then check the views, the server state
 * and the local SQLite tables behind DBSupport and DBThemeSql.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkDispatcher;
import com.garvenor.tjbasepage.Main.Adapter.ListViewCommentAdapter;
import com.garvenor.tjbasepage.Main.Adapter.ListViewDetailCacheAdapter;
import com.garvenor.tjbasepage.Main.Adapter.ListViewSupportAdapter;
import com.garvenor.tjbasepage.Main.Model.ThemeSql;
import com.garvenor.tjbasepage.Main.Utils.DBThemeSql;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjserver.State;
import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.TestServer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.activity.LayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community screens as their callers start them, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Assigned in setUp, so every test starts on a newly built server state.
     */
    private TjServer s;
    /**
     * util.base is applied to every name and text placed in Intents or Constants, and to values
     * compared with server records, matching how the app carries them.
     */
    private final ImageDealUtil util = new ImageDealUtil();

    @Before
    public void setUp() {
        s = TestServer.fresh();
    }

    private State.User login(String id) {
        // Reuses the user with that id when the state has one, otherwise adds a new user whose id
        // is whatever addUser assigns. The token "token" + id is set on the user and in Constants,
        // so the app's requests carry a token matching the server's record.
        State.User u = s.state.users.containsKey(id) ? s.state.users.get(id) : s.state.addUser();
        u.token = "token" + u.id;
        Constants.userID = u.id;
        Constants.token = u.token;
        Constants.userName = util.base(u.nickName);
        return u;
    }

    /**
     * kv holds key, value pairs; an odd count throws at the last key. The object is appended to
     * the named server list and returned so the caller can alter it later.
     */
    private JsonObject add(String list, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        s.state.list(list).add(o);
        return o;
    }

    private JsonObject post(String ptid, String usid) {
        // A post in theme 1 of topic 1, with stsh "0" and a fixed time; only its id and author
        // change per test.
        return add("posts", "ptid", ptid, "thid", "1", "tpid", "1", "usid", usid, "file", "th/th3sh.png", "text", "帖子正文",
                "tmcl", "1600000000", "stsh", "0");
    }

    /** The Intent ListViewDetailAdapter sends for a post of theme 1 (by user 1) in topic 1. */
    private Intent postIntent(String ptid, String postAuthorID) {
        return new Intent(RuntimeEnvironment.getApplication(), CommenActivity.class).putExtra("ptid", ptid)
                .putExtra("topicID", "1").putExtra("topicName", util.base("创意")).putExtra("themeID", "1")
                .putExtra("themeAuthorID", "1").putExtra("postAuthorID", postAuthorID);
    }

    /** The Intent ThemeActivity's posts button sends for theme 1. */
    private Intent repliesIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ThemereplyActivity.class).putExtra("topicID", "1")
                .putExtra("themeID", "1").putExtra("topicName", util.base("创意")).putExtra("time", "1500000000")
                .putExtra("numpr", "0").putExtra("icon", s.filesUrl() + "av1.jpg").putExtra("userName", util.base("星区小编"))
                .putExtra("themeAuthorID", "1").putExtra("text", util.base("第一张创意图")).putExtra("themeFile", "th/th1sh.png");
    }

    /** A theme list as TabFind hands it over (isSelect 3) from the themes' JSON. */
    private Intent themeIntent(String json, int position) {
        // The list is parsed from JSON as ThemeActivity receives it, and themeID is read from the
        // entry at position so the two extras agree.
        List<TopicInfo.TopicResult> list = JsonParser.parserTopicResult(json);
        return new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("list", (Serializable) list)
                .putExtra("topicID", "1").putExtra("topicName", util.base("创意"))
                .putExtra("themeID", list.get(position).getThid()).putExtra("position", position).putExtra("isSelect", 3);
    }

    private static String themeJson(String thid, String stsh, String file) {
        // A one-element JSON array for a theme in topic 1 by user 1; usnm and text are left as
        // given. To join two arrays, replace the first's closing bracket with a comma and drop the
        // second's opening bracket.
        return "[{\"thid\":\"" + thid + "\",\"tpid\":\"1\",\"usid\":\"1\",\"usnm\":\"5pif5Yy65bCP57yW\",\"file\":\"" + file
                + "\",\"text\":\"5paH\",\"tmcl\":\"1500000000\",\"stsh\":\"" + stsh + "\",\"nmpr\":\"0\",\"nmry\":\"0\"}]";
    }

    /** The Intent as the system hands it over: through a Parcel, its list a copy. */
    private static Intent parcelled(Intent intent) {
        // Writing the Intent, rewinding to 0 and reading it back yields a copy with its own list.
        // A receiver can then pass changes back only through its result, not through a list shared
        // with the sender.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /**
     * Counts the wrapped adapter's rows when the list has header or footer views, so those are
     * left out. It returns -1 while no adapter is set, a value none of the waits here accept.
     */
    private static int count(ListView lv) {
        ListAdapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a == null ? -1 : a.getCount();
    }

    private static ListAdapter inner(ListView lv) {
        // Casts without checking, so it is only called on lists that carry a header or footer.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static void clickMenu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // Fails if the item is hidden, then calls the popup's listener directly, as a tap on that
        // item would.
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private Map<String, String> record(String route) {
        // Returns the first kept record whose route matches, or null; later records for the same
        // route are not reached.
        for (Map<String, String> r : s.state.records) {
            if (route.equals(r.get("route"))) {
                return r;
            }
        }
        return null;
    }

    /** A finger pulling the view's content up by dy pixels. */
    private static void pullUp(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at 80% of the height and moves dy in ten 10 ms steps before lifting. A negative
        // dy moves the finger down, as the refresh test uses it.
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void topicGridsLoadAndPage() {
        // Topic 1 holds the seed's themes 1 and 2 and these six; the even ones are featured.
        for (int i = 5; i <= 10; i++) {
            // Even ids are featured (select "1"); their times are later than the seeded themes',
            // so they sort first.
            add("themes", "thid", "" + i, "tpid", "1", "usid", "2", "file", "th/th2sh.png", "text", "t" + i,
                    "tmcl", "" + (1600000000 + i), "stsh", "1", "select", i % 2 == 0 ? "1" : "0");
        }
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        GridView all = a.findViewById(R.id.gv_all), choice = a.findViewById(R.id.gv_choice);
        TextView name = a.findViewById(R.id.tv_topic_theme);
        // The all grid pages at six, showing six of the eight themes. The featured grid shows
        // themes 6, 8 and 10.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 6 && choice.getAdapter() != null
                && choice.getAdapter().getCount() == 3 && "创意".equals(name.getText().toString()));
        assertEquals("星主：星区小编", ((TextView) a.findViewById(R.id.tv_topic_user)).getText().toString());
        // The theme count covers all eight themes, more than the first page shows.
        assertEquals("帖子：8", ((TextView) a.findViewById(R.id.tv_topic_note)).getText().toString());
        // Row 0 is the newest theme, id 10 by user 2, labelled with that user's name.
        TextView author = all.getAdapter().getView(0, null, all).findViewById(R.id.tv_gridview_name);
        assertEquals("作者：星主阿紫", author.getText().toString());

        a.findViewById(R.id.btn_topic_totle).performClick();
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, choice.getVisibility());
        PullToRefreshScrollView pull = a.findViewById(R.id.pull_to_refresh_topic);
        ScrollView sv = pull.getRefreshableView();
        // The inner scroll view is first moved to its end so that the pull-up loads the next page
        // instead of scrolling.
        sv.scrollTo(0, 100000);
        pullUp(pull, 400);
        waitFor(() -> all.getAdapter().getCount() == 8);
        // The next page holds the two oldest themes (the seed's), after the cursor.
        all.performItemClick(null, 7, 7);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("themeID"));
        assertEquals(2, open.getIntExtra("isSelect", 0));
    }

    @Test
    public void themeLikedShowsStatusOneToItsCallerAndCountsOnTheServer() {
        // User 2 is logged in and has no like yet on topic 1's themes.
        login("2");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        GridView all = topic.findViewById(R.id.gv_all);
        // Topic 1 holds only the two seeded themes; row 0 opens theme 2.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
        all.performItemClick(null, 0, 0);
        // Passing the Intent through a Parcel gives the theme screen its own copy of the list.
        Intent open = parcelled(shadowOf(topic).getNextStartedActivity());
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, open).setup().get();
        TextView like = theme.findViewById(R.id.theme_like);
        assertEquals("赞 0", like.getText().toString());
        like.performClick();
        // The label changes at once, before the server answers.
        assertEquals("已赞 1", like.getText().toString());
        DBSupport db = new DBSupport(theme);
        // The like is sent right away. The server gains one themePraises row, and the local
        // support row for a theme, stored with commentID 0, reaches uploadStatus 2.
        waitFor(() -> s.state.list("themePraises").size() == 1
                && db.query("select * from tbl_support where commentID = 0").get(0).uploadStatus == 2);
        assertEquals("2", s.state.list("themePraises").get(0).get("thid").getAsString());
        // Finishing returns status "1" with the theme and topic ids to the caller.
        theme.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
        Intent result = shadowOf(theme).getResultIntent();
        assertEquals("1", result.getStringExtra("status"));
        assertEquals("2", result.getStringExtra("themeID"));
        assertEquals("1", result.getStringExtra("topicID"));
        List<Support> rows = db.query("select * from tbl_support where commentID = 0");
        db.closeDB();
        assertEquals(1, (int) rows.get(0).status);
        assertEquals(2, (int) rows.get(0).uploadStatus);

        // The topic counts the like in its grid: the theme opens again with one like.
        shadowOf(topic).receiveResult(open, Activity.RESULT_OK, result);
        all.performItemClick(null, 0, 0);
        @SuppressWarnings("unchecked")
        List<TopicInfo.TopicResult> list = (List<TopicInfo.TopicResult>) shadowOf(topic).getNextStartedActivity().getSerializableExtra("list");
        assertEquals("1", list.get(0).getNmpr());
    }

    @Test
    public void postLikedAndSyncedWhenTheScreenPauses() {
        login("2");
        // Post 1 belongs to user 1 in theme 1, so the replies screen lists it.
        post("1", "1");
        ActivityController<ThemereplyActivity> c = Robolectric.buildActivity(ThemereplyActivity.class, repliesIntent()).setup();
        ListView lv = c.get().findViewById(R.id.reply_list);
        waitFor(() -> count(lv) == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("帖子正文", ((TextView) row.findViewById(R.id.tv_item_themereply_message)).getText().toString());
        // The count changes at once, while the local row stays at uploadStatus 0, not yet sent.
        row.findViewById(R.id.llayout_item_themereply_like).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_item_themereply_like)).getText().toString());
        DBSupport db = new DBSupport(c.get());
        String sql = "select * from tbl_support where commentID = 1";
        assertEquals(0, (int) db.query(sql).get(0).uploadStatus);
        // Pausing the screen sends the pending like. The server row names user 2, and the local
        // row moves to uploadStatus 2.
        c.pause();
        waitFor(() -> s.state.list("postPraises").size() == 1 && db.query(sql).get(0).uploadStatus == 2);
        assertEquals("2", s.state.list("postPraises").get(0).get("usid").getAsString());
        db.closeDB();
        // The posts were kept for the offline list.
        DBThemeSql cache = new DBThemeSql(c.get());
        // Exactly one cached row exists for theme 1 after the list was shown.
        assertEquals(1, cache.query("select * from tbl_themeSql where themeID = 1").size());
        cache.closeDB();
        // Opening the screen again starts no more request threads.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // The count of Volley NetworkDispatcher threads is equal before and after a second
        // screen's setup, so the second screen started none.
        Robolectric.buildActivity(ThemereplyActivity.class, repliesIntent()).setup();
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void replySentAppearsInTheListAndTheCardRenamesTheAuthor() {
        login("2");
        post("1", "1");
        CommenActivity a = Robolectric.buildActivity(CommenActivity.class, postIntent("1", "1")).setup().get();
        TextView name = a.findViewById(R.id.tv_comment_name);
        ListView lv = a.findViewById(R.id.mlv_comment);
        // The header shows the post author, user 1. count is 0 only once an empty adapter is set,
        // not while there is none.
        waitFor(() -> "星区小编".equals(name.getText().toString()) && count(lv) == 0);
        ((EditText) a.findViewById(R.id.et_comment_release)).setText("你好");
        // Sending adds the reply to the list and raises the comment count to 1 after the toast.
        a.findViewById(R.id.img_comment_send).performClick();
        waitFor(() -> count(lv) == 1);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_comment_commentnum)).getText().toString());
        TextView row = inner(lv).getView(0, null, lv).findViewById(R.id.tv_item_comment_name);
        // A row reads the sender's name and the reply text; the sender is the logged-in user 2.
        assertEquals("星主阿紫：你好", row.getText().toString());
        assertEquals("你好", s.state.list("replies").get(0).get("text").getAsString());

        // The author's card shows the post author (not the post id) with the name the server has now.
        s.state.users.get("1").nickName = "小编新名";
        // Tapping the icon fetches the author again. The header and the card dialog both show the
        // name the server has now.
        a.findViewById(R.id.img_comment_icon).performClick();
        waitFor(() -> "小编新名".equals(name.getText().toString()));
        TextView cardName = ShadowDialog.getLatestDialog().findViewById(com.garvenor.tjutils.R.id.card_name);
        assertEquals("小编新名", cardName.getText().toString());
        // The screen then reports the new name for user 1 on route UpdatePostAuthor, encoded with
        // base.
        waitFor(() -> record("UpdatePostAuthor") != null);
        assertEquals(util.base("小编新名"), record("UpdatePostAuthor").get("userName"));
        assertEquals("1", record("UpdatePostAuthor").get("userID"));
    }

    @Test
    public void postDeletedByItsAuthor() {
        login("2");
        // The post's author is the logged-in user 2, which makes delete available in the menu.
        post("1", "2");
        CommenActivity a = Robolectric.buildActivity(CommenActivity.class, postIntent("1", "2")).setup().get();
        TextView name = a.findViewById(R.id.tv_comment_name);
        waitFor(() -> "星主阿紫".equals(name.getText().toString()));
        a.findViewById(R.id.img_comment_more).performClick();
        // Deleting finishes the screen and removes the post from the server list.
        clickMenu(R.id.delete);
        waitFor(a::isFinishing);
        assertNull(s.state.find("posts", "ptid", "1"));
    }

    /** Picks a reason, writes the other text when given, sends, and returns the record the server kept. */
    private Map<String, String> report(Intent intent, int reason, String other, String route) {
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        r.findViewById(reason).performClick();
        // The free text is filled only when given, for the "other" reason.
        if (other != null) {
            ((EditText) r.findViewById(R.id.et_report_opinion)).setText(other);
        }
        r.findViewById(R.id.btn_report_report).performClick();
        // Finishing is taken as the sign that the request returned; each route is used once per
        // test, so the first matching record is the one sent.
        waitFor(r::isFinishing);
        return record(route);
    }

    @Test
    public void eachReportPositionReachesTheServerWithItsIds() {
        // User 3 reports; reply 7 belongs to post 1 and was written by user 1.
        login("3");
        post("1", "2");
        add("replies", "prid", "7", "ptid", "1", "usid", "1", "text", "一条回复", "tmrs", "1600000100");
        // Position 0: a theme, from the theme screen.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class,
                themeIntent(themeJson("1", "0", "th/th1sh.png"), 0)).setup().get();
        theme.findViewById(R.id.theme_report).performClick();
        Intent intent = shadowOf(theme).getNextStartedActivity();
        ReportActivity shown = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The report screen shows the reported theme's author and its text.
        assertEquals("星区小编", ((TextView) shown.findViewById(R.id.tv_report_name)).getText().toString());
        assertEquals("文", ((TextView) shown.findViewById(R.id.tv_report_text)).getText().toString());
        // The "other" reason is sent as Type "4" with its text encoded. File is the full URL of
        // the theme's picture.
        Map<String, String> th = report(intent, R.id.llayout_report_other, "盗图", "ThReport");
        assertEquals("1", th.get("topicID"));
        assertEquals("1", th.get("themeID"));
        assertEquals("4", th.get("Type"));
        assertEquals(util.base("盗图"), th.get("otherText"));
        assertEquals(s.filesUrl() + "th/th1sh.png", th.get("File"));

        // Position 1: the post, from its menu; position 2: a reply, from the reply's menu.
        CommenActivity a = Robolectric.buildActivity(CommenActivity.class, postIntent("1", "2")).setup().get();
        ListView lv = a.findViewById(R.id.mlv_comment);
        waitFor(() -> count(lv) == 1 && "星主阿紫".equals(((TextView) a.findViewById(R.id.tv_comment_name)).getText().toString()));
        a.findViewById(R.id.img_comment_more).performClick();
        clickMenu(R.id.report);
        intent = shadowOf(a).getNextStartedActivity();
        ReportActivity post = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals("星主阿紫", ((TextView) post.findViewById(R.id.tv_report_name)).getText().toString());
        // The market reason is Type "3"; userID is the reporter, user 3.
        Map<String, String> pt = report(intent, R.id.llayout_report_market, null, "PtReport");
        assertEquals("1", pt.get("postID"));
        assertEquals("3", pt.get("Type"));
        assertEquals("3", pt.get("userID"));

        // Idling lets the list lay out its children, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The reply's menu hides its sixth item for this reply and user.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(5).isVisible());
        clickMenu(R.id.report);
        // The sensitivity reason is Type "1"; the reply's text goes along encoded.
        Map<String, String> pr = report(shadowOf(a).getNextStartedActivity(), R.id.llayout_report_sensitivity, null, "PrReport");
        assertEquals("7", pr.get("prID"));
        assertEquals("1", pr.get("postID"));
        assertEquals("1", pr.get("Type"));
        assertEquals(util.base("一条回复"), pr.get("Text"));
    }

    @Test
    public void noticeChangedByTheTopicsOwner() {
        // User 1 owns topic 1, so the menu shows the management item.
        login("1");
        // The signature is set so it can be checked as unchanged after the notice edit.
        Constants.signature = util.base("我的签名");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        waitFor(() -> "创意".equals(((TextView) topic.findViewById(R.id.tv_topic_theme)).getText().toString()));
        topic.findViewById(R.id.img_topic_more).performClick();
        // In this menu the item with id share opens ManagementActivity.
        clickMenu(R.id.share);
        ActivityController<ManagementActivity> mc = Robolectric.buildActivity(ManagementActivity.class,
                shadowOf(topic).getNextStartedActivity()).setup();
        TextView notice = mc.get().findViewById(R.id.manage_notice);
        waitFor(() -> "欢迎来到创意".equals(notice.getText().toString()));
        mc.get().findViewById(R.id.manage_change).performClick();
        Intent change = shadowOf(mc.get()).getNextStartedActivity();
        NoticeChangeActivity n = Robolectric.buildActivity(NoticeChangeActivity.class, change).setup().get();
        EditText et = n.findViewById(R.id.et_noticechange_signature);
        // The edit box starts with the current notice.
        assertEquals("欢迎来到创意", et.getText().toString());
        et.setText("周末有活动");
        // Completing stores the new notice on the server, leaves Constants.signature as it was,
        // and returns result code 2.
        n.findViewById(R.id.tv_noticechange_complete).performClick();
        waitFor(n::isFinishing);
        assertEquals("周末有活动", s.state.find("topics", "tpid", "1").get("notice").getAsString());
        assertEquals(util.base("我的签名"), Constants.signature);
        assertEquals(2, shadowOf(n).getResultCode());
        // The result is fed back to management, which then shows the new notice.
        shadowOf(mc.get()).receiveResult(change, 2, shadowOf(n).getResultIntent());
        assertEquals("周末有活动", notice.getText().toString());
    }

    @Test
    public void themeCopiedOpensTheLayerEditorWithItsXml() throws Exception {
        login("2");
        // Theme 9 by user 1 has stsh "2", one of the values that allow copying.
        add("themes", "thid", "9", "tpid", "1", "usid", "1", "file", "th/th9sh.png", "text", "拼图", "tmcl", "1600000000", "stsh", "2");
        // The server holds the theme's XML, naming layers bg9 and l9, and an rgba file for each
        // title. The layer files reuse another picture's bytes.
        s.files.put("th9.xml", ("<TJCollage><TJBackgroundLayer title=\"bg9\" imageType=\"0\"/>"
                + "<TJImageLayer title=\"l9\" imageType=\"1\"/></TJCollage>").getBytes(StandardCharsets.UTF_8));
        s.files.put("rgbabg9.jpg", s.files.get("th/th1sh.png"));
        s.files.put("rgbal9.png", s.files.get("th/th1sh.png"));
        // The list is theme 1 followed by theme 9, so the screen opens on 1 and next moves to 9.
        String json = themeJson("1", "0", "th/th1sh.png").replace("]", "," + themeJson("9", "2", "th/th9sh.png").substring(1));
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, themeIntent(json, 0)).setup().get();
        // The seed's theme may not be copied.
        theme.findViewById(R.id.theme_copy).performClick();
        assertEquals("作者未允许临摹", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(theme).getNextStartedActivity());

        // After next, the index reads 2 of 2.
        theme.findViewById(R.id.theme_next).performClick();
        assertEquals("2/2", ((TextView) theme.findViewById(R.id.theme_index)).getText().toString());
        theme.findViewById(R.id.theme_copy).performClick();
        // Copying downloads first. Peeking waits without consuming the Intent, so
        // getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(theme).peekNextStartedActivity() != null);
        Intent layer = shadowOf(theme).getNextStartedActivity();
        assertEquals(LayerActivity.class.getName(), layer.getComponent().getClassName());
        // The editor opens with from 2 and the XML name. The XML and both layer files are saved in
        // the tool folder.
        assertEquals(2, layer.getIntExtra("from", 0));
        assertEquals("th9.xml", layer.getStringExtra("xml"));
        String dir = TempUtil.getToolDir(theme);
        assertTrue(new File(dir + "th9.xml").isFile() && new File(dir + "rgbabg9.jpg").isFile() && new File(dir + "rgbal9.png").isFile());
        // Copying records the theme id and clears isRelease.
        assertEquals("9", Constants.themeID);
        assertFalse(Constants.isRelease);
    }

    @Test
    public void offlineListReadsThemeSql() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen reads the cached table instead of asking the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        DBThemeSql db = new DBThemeSql(RuntimeEnvironment.getApplication());
        List<ThemeSql> rows = new ArrayList<>();
        // Two cached rows are stored, and only one of them is listed for theme 1.
        rows.add(new ThemeSql(1, 1, util.base("星主阿紫"), s.filesUrl() + "av2.jpg", 4, 2, 3, s.filesUrl() + "th/th3sh.png",
                util.base("离线的帖子"), 0, 1600000000L, 2, 0));
        rows.add(new ThemeSql(1, 2, util.base("别的主题"), s.filesUrl() + "av1.jpg", 5, 0, 0, "", util.base("x"), 0, 1600000000L, 1, 0));
        db.add(rows);
        db.closeDB();
        ThemereplyActivity a = Robolectric.buildActivity(ThemereplyActivity.class, repliesIntent()).setup().get();
        ListView lv = a.findViewById(R.id.reply_list);
        // The cache adapter is set directly, with no header wrapper, so getAdapter counts its
        // rows.
        assertTrue(lv.getAdapter() instanceof ListViewDetailCacheAdapter);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("星主阿紫", ((TextView) row.findViewById(R.id.tv_item_themereply_name)).getText().toString());
        assertEquals("离线的帖子", ((TextView) row.findViewById(R.id.tv_item_themereply_message)).getText().toString());
        // The comment button opens the post with the id and author taken from the cached row.
        row.findViewById(R.id.tv_item_themereply_comment).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(CommenActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("4", post.getStringExtra("ptid"));
        assertEquals("2", post.getStringExtra("postAuthorID"));
    }

    @Test
    public void topicRefreshedByPullingDown() {
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        GridView choice = a.findViewById(R.id.gv_choice);
        TextView note = a.findViewById(R.id.tv_topic_note);
        // Before the new theme, the featured grid is empty and the topic counts two themes.
        waitFor(() -> choice.getAdapter() != null && "帖子：2".equals(note.getText().toString()));
        assertEquals(0, choice.getAdapter().getCount());
        // Meanwhile a theme is featured in the topic: pulling down on the featured tab shows it.
        add("themes", "thid", "5", "tpid", "1", "usid", "2", "file", "th/th2sh.png", "text", "t5", "tmcl", "1600000000",
                "stsh", "1", "select", "1");
        PullToRefreshScrollView pull = a.findViewById(R.id.pull_to_refresh_topic);
        pullUp(pull, -400); // a finger pulling the content down by 400 pixels
        // The header stays shown while the refresh runs and hides once both grids and the count
        // have reloaded.
        assertTrue(pull.isHeaderShown()); // refreshing
        waitFor(() -> choice.getAdapter().getCount() == 1 && "帖子：3".equals(note.getText().toString()));
        assertFalse(pull.isHeaderShown());
    }

    @Test
    public void stickyTabBarAndTitleFadeFollowTheScroll() {
        // Six featured themes make the content tall enough to scroll past the tab bar.
        for (int i = 5; i <= 10; i++) {
            add("themes", "thid", "" + i, "tpid", "1", "usid", "2", "file", "th/th2sh.png", "text", "t" + i,
                    "tmcl", "" + (1600000000 + i), "stsh", "1", "select", "1");
        }
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        GridView choice = a.findViewById(R.id.gv_choice), all = a.findViewById(R.id.gv_all);
        waitFor(() -> choice.getAdapter() != null && choice.getAdapter().getCount() == 6);
        // Idling completes layout, so the views' top and bottom positions are final.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.pull_to_refresh_topic)).getRefreshableView();
        View bar = a.findViewById(R.id.rlayout_topic_top), move = a.findViewById(R.id.llayout_topic_move),
                pinned = a.findViewById(R.id.llayout_topic_top);
        // gap is the distance from the title bar's bottom to the moving tab bar's top, and fade =
        // gap − 44. The title bar fades in over fade pixels of scroll, and the tab bar is pinned
        // once the scroll reaches gap.
        int gap = move.getTop() - bar.getBottom(), fade = gap - 44;
        assertTrue("gap " + gap, fade > 0);
        // A finger drags the content up, then rests: the bar fades in and, past the gap, the tab bar sticks.
        int y = drag(sv, 400, 320);
        assertTrue("scroll " + y, y > 0 && y < fade);
        // Alpha is 255 × y / fade in integer arithmetic; for example, y = 40 and fade = 80 give
        // 10200 / 80 = 127.
        assertEquals(0xff * y / fade, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
        assertEquals(View.INVISIBLE, pinned.getVisibility());
        assertEquals(View.VISIBLE, move.getVisibility());
        // A second drag carries the scroll past gap. The bar turns solid blue, the pinned tab bar
        // shows, and the moving one hides.
        y = drag(sv, 400, 250);
        assertTrue("scroll " + y, y >= gap);
        assertEquals(a.getResources().getColor(R.color.blue), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals(View.INVISIBLE, move.getVisibility());

        // The pinned bar switches the tab of both bars.
        a.findViewById(R.id.btn_topic_totletop).performClick();
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, choice.getVisibility());
        // Both tab indicators follow the tab chosen on the pinned bar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_topic_totle).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.view_topic_select).getVisibility());
    }

    /** A slow drag from y0 to y1 that rests there before lifting; returns the scroll offset it left. */
    private static int drag(ScrollView v, float y0, float y1) {
        slowDrag(v, y0, y1);
        return v.getScrollY();
    }

    /**
     * Ten 50 ms moves reach y1, then a held move 500 ms later and the lift after another second,
     * so the speed at lift is near zero and no fling carries on. One second of looper time then
     * runs the pending scroll callbacks.
     */
    private static void slowDrag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 160, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 160, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 160, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void moreMenuPostsIntoTheTopic() {
        // User 2 is not topic 1's owner.
        login("2");
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "1")).setup().get();
        waitFor(() -> "创意".equals(((TextView) a.findViewById(R.id.tv_topic_theme)).getText().toString()));
        a.findViewById(R.id.img_topic_more).performClick();
        // Topic management is for the owner (user 1) alone.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.share).isVisible());
        // In this menu the item with id delete starts AddSingleActivity with to 4, for posting
        // into the topic.
        clickMenu(R.id.delete);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(AddSingleActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("to", 0));
        // The topic id and encoded name are put in Constants with isRelease set, and also stored
        // as releasetopic and releasename in tj.userinfo.
        assertEquals("1", Constants.topicID);
        assertEquals(util.base("创意"), Constants.topicName);
        assertTrue(Constants.isRelease);
        SharedPreferences prefs = a.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("releasetopic", null));
        assertEquals(util.base("创意"), prefs.getString("releasename", null));
    }

    /** Taps the copy mark of the all grid's cell showing the theme, and returns the editor it opens. */
    private Intent copyFromGrid(TopicActivity a, String thid) {
        GridView all = a.findViewById(R.id.gv_all);
        // Finds the cell by opening each in turn and reading the themeID it sends. If no cell has
        // thid, the search runs past the last cell and ends in an exception.
        int i = 0;
        while (!thid.equals(themeAt(a, i))) {
            i++;
        }
        // The copy mark is clicked on a freshly built cell view; its listener does not need the
        // grid's laid-out children.
        all.getAdapter().getView(i, null, all).findViewById(R.id.img_gridview_change).performClick();
        // Peeking waits for the download to start the editor without consuming that Intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(LayerActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    private String themeAt(TopicActivity a, int position) {
        GridView all = a.findViewById(R.id.gv_all);
        all.performItemClick(null, position, position);
        // Each call takes the started Intent off the queue, so none is left behind for later
        // checks.
        return shadowOf(a).getNextStartedActivity().getStringExtra("themeID");
    }

    @Test
    public void themeCopiedFromTheGridOpensTheEditorWithItsBackgroundOrItsPicture() {
        login("2");
        // Seeded theme 4 in topic 3 is switched to stsh "1", the case that fetches its XML.
        s.state.find("themes", "thid", "4").addProperty("stsh", "1");
        // Theme 5 has stsh "3", the case that opens its single picture.
        add("themes", "thid", "5", "tpid", "3", "usid", "2", "file", "th/th2sh.png", "text", "单图", "tmcl", "1600000000", "stsh", "3");
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tpid", "3")).setup().get();
        GridView all = a.findViewById(R.id.gv_all);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
        String dir = TempUtil.getToolDir(a);

        // stsh "1": the theme's XML and its layers are fetched; the editor opens on its background.
        Info info = copyFromGrid(a, "4").getParcelableExtra("info");
        // The editor opens on the background layer th4bg, type 0, with the XML and both layer
        // files saved in the tool folder.
        assertEquals("th4bg", info.getTitle());
        assertEquals(0, info.getType());
        assertTrue(new File(dir + "th4.xml").isFile() && new File(dir + "rgbath4bg.jpg").isFile()
                && new File(dir + "rgbath4l1.png").isFile());
        // Copying records the topic, theme, author and picture in Constants and clears isRelease.
        assertEquals("3", Constants.topicID);
        assertEquals("4", Constants.themeID);
        assertEquals("1", Constants.themeAuthorID);
        assertEquals("th/th4sh.png", Constants.themeFile);
        assertFalse(Constants.isRelease);

        // Any other stsh: the full picture (th2or.png) is kept in the tool folder and opened.
        Intent editor = copyFromGrid(a, "5");
        // The single picture opens as title th2, type 1, with no XML extra.
        info = editor.getParcelableExtra("info");
        assertEquals("th2", info.getTitle());
        assertEquals(1, info.getType());
        assertFalse(editor.hasExtra("xml"));
        assertTrue(TempUtil.isExist(a, "rgbath2.png"));
        assertEquals("5", Constants.themeID);
        assertEquals("2", Constants.themeAuthorID);
    }

    @Test
    public void oneSyncCarriesAnUnlikeAndALikeEachWithItsOwnFlag() {
        login("2");
        post("1", "1");
        post("2", "1");
        // The server already holds user 2's like on post 1.
        add("postPraises", "prid", "1", "ptid", "1", "usid", "2", "tmrs", "1600000001");
        DBSupport db = new DBSupport(RuntimeEnvironment.getApplication()); // post 1 liked and synced before
        // A matching local row records that like as already uploaded.
        db.add(new ArrayList<>(Collections.singletonList(new Support(2, 1, 1, 1, 1, "th3sh.png", "", 1600000000L, 2, 1))));
        db.closeDB();
        ActivityController<ThemereplyActivity> c = Robolectric.buildActivity(ThemereplyActivity.class, repliesIntent()).setup();
        ListView lv = c.get().findViewById(R.id.reply_list);
        waitFor(() -> count(lv) == 2);
        // Both rows are tapped: one takes back the synced like and the other adds a new one. Both
        // changes wait for the next sync.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llayout_item_themereply_like).performClick();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.llayout_item_themereply_like).performClick();
        // Pausing sends both changes together; afterwards only post 2's like is left on the
        // server.
        c.pause();
        // Only post 2 is liked by the user now.
        waitFor(() -> s.state.list("postPraises").size() == 1 && "2".equals(s.state.list("postPraises").get(0).get("ptid").getAsString()));
    }

    @Test
    public void postUnlikedFromItsLikesTabTakesOnlyTheOwnLikeOff() {
        login("2");
        post("1", "1");
        // Post 1 has two likes, one by user 2 and one by user 1.
        add("postPraises", "prid", "1", "ptid", "1", "usid", "2", "tmrs", "1600000001");
        add("postPraises", "prid", "2", "ptid", "1", "usid", "1", "tmrs", "1600000002");
        DBSupport db = new DBSupport(RuntimeEnvironment.getApplication()); // the user's like, synced before
        db.add(new ArrayList<>(Collections.singletonList(new Support(2, 1, 1, 1, 1, "th3sh.png", "", 1600000000L, 2, 1))));
        db.closeDB();
        CommenActivity a = Robolectric.buildActivity(CommenActivity.class, postIntent("1", "1")).setup().get();
        ListView lv = a.findViewById(R.id.mlv_comment);
        // The likes tab lists both; the wait also checks the adapter type, so the old tab's list
        // is not counted.
        a.findViewById(R.id.rlayout_comment_support).performClick();
        waitFor(() -> inner(lv) instanceof ListViewSupportAdapter && count(lv) == 2);
        // The bottom bar takes off only the logged-in user's like, leaving user 1's.
        a.findViewById(R.id.rlayout_comment_bottom).performClick();
        assertEquals(1, count(lv));
        assertEquals("星区小编", ((TextView) inner(lv).getView(0, null, lv).findViewById(R.id.tv_item_support_name)).getText().toString());
    }

    @Test
    public void postTabsLoadMoreSwipeRefreshAndBackToTheTopic() {
        login("2");
        // The post has no picture, and twelve replies and twelve likes follow.
        add("posts", "ptid", "1", "thid", "1", "tpid", "1", "usid", "1", "file", "", "text", "帖子正文", "tmcl", "1600000000");
        for (int i = 1; i <= 12; i++) {
            add("replies", "prid", "" + i, "ptid", "1", "usid", "2", "text", "回复" + i, "tmrs", "" + (1600000000 + i));
            // Likes alternate between users 2 and 1 by the parity of i.
            add("postPraises", "prid", "" + i, "ptid", "1", "usid", "" + (i % 2 + 1), "tmrs", "" + (1600000000 + i));
        }
        CommenActivity a = Robolectric.buildActivity(CommenActivity.class, postIntent("1", "1")).setup().get();
        ListView lv = a.findViewById(R.id.mlv_comment);
        // Pages hold ten rows, so the first load shows replies 1 to 10.
        waitFor(() -> count(lv) == 10);
        // Scrolled to its end, the list loads the next page; past the last page it says so.
        slowDrag(lv, lv.getHeight() - 5, -2000);
        // The second page adds replies 11 and 12.
        waitFor(() -> count(lv) == 12);
        assertEquals("星主阿紫：回复12", ((TextView) inner(lv).getView(11, null, lv).findViewById(R.id.tv_item_comment_name)).getText().toString());
        // The footer is the list's last row, hidden while more pages may follow.
        View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertEquals(View.GONE, foot.getVisibility());
        slowDrag(lv, lv.getHeight() - 5, -2000);
        // A further drag finds no more rows, and the footer shows.
        waitFor(() -> foot.getVisibility() == View.VISIBLE);

        // The likes tab: its list, its bar instead of the reply box, its own next page.
        a.findViewById(R.id.rlayout_comment_support).performClick();
        // The likes tab has its own paging: ten rows, then twelve after a drag to the end.
        waitFor(() -> inner(lv) instanceof ListViewSupportAdapter && count(lv) == 10);
        assertEquals(View.GONE, a.findViewById(R.id.llayout_comment_release).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlayout_comment_bottom).getVisibility());
        slowDrag(lv, lv.getHeight() - 5, -2000);
        waitFor(() -> count(lv) == 12);
        // Back on the replies tab, the list restarts at its first page, and the reply box returns.
        a.findViewById(R.id.rlayout_comment_comment).performClick();
        waitFor(() -> inner(lv) instanceof ListViewCommentAdapter && count(lv) == 10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llayout_comment_release).getVisibility());

        // A reply removed meanwhile: pulling the post down reloads the first page.
        s.state.list("replies").remove(0);
        // Reply 1 was removed, so after the reload the first row is reply 2.
        slowDrag(a.findViewById(R.id.swipe_comment), 20, 420);
        // The pull starts the spinner; its listener is called when the spinner's animation ends, which
        // Robolectric's animation runner does not report to the view: the test makes that call.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_comment);
        assertTrue(swipe.isRefreshing());
        // The test calls onRefresh itself, which also stops the spinner.
        a.onRefresh();
        assertFalse(swipe.isRefreshing());
        waitFor(() -> "星主阿紫：回复2".equals(((TextView) inner(lv).getView(0, null, lv)
                .findViewById(R.id.tv_item_comment_name)).getText().toString()));

        a.findViewById(R.id.img_comment_more).performClick();
        // The back item opens the post's topic, with its id, rather than only finishing.
        clickMenu(R.id.back);
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("tpid"));
    }
}
