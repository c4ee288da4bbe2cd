/*
 * Drives the My tab fragment inside a bare FragmentActivity and follows each Intent it starts into
 * the screen it names. It then checks what that screen shows, what it stores in the local tables
 * and what it changes on the in-process server. setUp seeds the server, signs in user "1" by
 * filling the Constants statics the screens read, and attaches TabMy, and signOut runs
 * TestServer.signOut after each test. Small helpers tap tab views, build the target activity only
 * after checking the Intent's component, read texts and visibility, and send touch gestures to
 * swipe-menu lists. Server replies arrive asynchronously, so the tests poll with waitFor instead
 * of asserting right after a click.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.tj.Ui.EventActivity;
import com.garvenor.tj.Ui.TabMy;
import com.garvenor.tjbasepage.Main.Ui.CommenActivity;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjminepage.Adapter.ListViewMycommentAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuLayout;
import com.garvenor.tjserver.State;
import com.garvenor.tjserver.TjServer;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyCollect;
import com.garvenor.tjutils.DBMyComment;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.DeviceUuidUtil;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.MyCollect;
import com.garvenor.tjutils.Model.MyComment;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.TestServer;
import com.google.gson.JsonObject;
import com.welrodor.xmaterial.activity.MyCollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab and the user's own screens as TabMy starts them, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    /**
     * The server, the signed-in user, the host activity and the fragment under test are all
     * reassigned by setUp before each test.
     */
    private TjServer s;
    private State.User me;
    private FragmentActivity host;
    private TabMy tab;
    /**
     * base() gives the form in which names are kept in Constants, the preferences and the local
     * tables, while the screens show plain text. Each assertion compares against whichever form
     * the checked place holds.
     */
    private final ImageDealUtil util = new ImageDealUtil();

    @Before
    public void setUp() {
        s = TestServer.fresh();
        me = s.state.users.get("1");
        // The server's user and the client statics get the same token, so requests carrying
        // Constants.token match what the server holds for user 1.
        me.token = "token1";
        Constants.userID = me.id;
        Constants.token = me.token;
        Constants.userName = util.base(me.nickName);
        Constants.signature = util.base(me.signature);
        Constants.avatar = null;
        Constants.uuid = DeviceUuidUtil.getDeviceUuid(RuntimeEnvironment.getApplication()); // as MainActivity sets it
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new TabMy();
        // commitNow attaches the fragment synchronously, so tab.getView() already exists when a
        // test taps it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void signOut() {
        TestServer.signOut();
    }

    /**
     * Builds a record from alternating key/value strings and appends it to the named server list.
     * For example add("x", "a", "1", "b", "2") appends {"a":"1","b":"2"}. Every value is stored as
     * a string, even numeric ones. An odd count of strings makes kv[i + 1] throw for the last key.
     */
    private JsonObject add(String list, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        s.state.list(list).add(o);
        return o;
    }

    /** Taps a view of the My tab and returns the Intent it started. */
    private Intent tapTab(int id) {
        // getNextStartedActivity removes the Intent from the queue, so each tap returns only the
        // Intent it caused, or null if it started nothing.
        tab.getView().findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Checking the target class before building means a tap that opens the wrong screen fails
        // here, not inside that screen. setup() then runs the activity through create, start and
        // resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown: INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the server's replies in flight arrive. */
    private static void settle() {
        // The condition ignores app state and only keeps waitFor looping for about half a second
        // of wall-clock time. It is used before assertions that something did not happen, so a
        // reply still in flight gets a chance to arrive first.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Data row i of a swipe-menu list (child 0 is its pull-down header). */
    private static View row(ListView list, int i) {
        // Rows appear only after the list's data arrives, so this waits until the child exists and
        // is a swipe row. For i = 0 it takes child 1, because child 0 is the header. Children are
        // the visible rows, so i counts from the first visible child, not from the adapter
        // position.
        waitFor(() -> list.getChildCount() > i + 1 && list.getChildAt(i + 1) instanceof SwipeMenuLayout);
        return list.getChildAt(i + 1);
    }

    /** Swipes the row to the left, then taps its menu's button index. */
    private static void swipeAndTap(ListView list, View row, int index) {
        // y is the row's vertical middle, and the finger moves from 80% to 30% of the list width.
        // On a 1000 px list that is a leftward drag from x=800 through 550 to 300.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f, x2 = list.getWidth() * 0.3f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x + x2) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x2, y, 0));
        // Asserting the open state first makes a gesture that failed to open the menu fail here.
        // The next line then takes the row's second child as the menu and clicks its button at
        // index (0 is the first).
        assertTrue(((SwipeMenuLayout) row).isOpen());
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
    }

    @Test
    public void collectionListedOpenedAndCancelled() {
        // Only the first collection belongs to user 1, so the list holds header, one row and
        // footer.
        add("collections", "userID", "1", "tpid", "1", "thid", "2", "tmcl", "1500001000");
        add("collections", "userID", "2", "tpid", "1", "thid", "1", "tmcl", "1500001000");
        Activity a = start(MyCollectActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_collect)).get();
        ListView list = a.findViewById(R.id.mlv_collect);
        View row = row(list, 0);
        // The row's texts come from the seeded theme 2 and topic 1, since the collection record
        // carries only ids and a time.
        assertEquals("夜空合成", text(row, R.id.tv_item_collect_topicmessage));
        assertEquals("创意", text(row, R.id.tv_item_collect_topicname));
        // The local table keeps the theme author's name in base form, not as shown.
        assertEquals(util.base("星主阿紫"), new DBMyCollect(a).query("select * from tbl_mycollect").get(0).userName);
        assertEquals(3, list.getCount()); // header, the user's one collection, footer

        // Position 1 is passed because position 0 of the adapter is the pull-down header.
        list.performItemClick(row, 1, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent theme = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The themeID extra is the collection's thid, passed as a string.
        assertEquals("2", theme.getStringExtra("themeID"));

        swipeAndTap(list, row, 0);
        waitFor(() -> shown(a, R.id.img_collect_empty));
        // Cancelling removes only user 1's collection, so the other user's record is the one left
        // on the server.
        assertEquals(1, s.state.list("collections").size());
        // the emptied table asked the server again: nothing came back
        assertTrue(new DBMyCollect(a).query("select * from tbl_mycollect").isEmpty());
    }

    @Test
    public void replyToOwnPostIsUnreadThenRead() {
        // A post by user 1 with two replies: one from user 2 and one from user 1. Only the other
        // user's reply counts, which is why the badge reads "1".
        add("posts", "ptid", "5", "thid", "2", "tpid", "1", "usid", "1", "file", "pt/pt5sh.png", "text", "我的帖子", "tmcl", "1600000000");
        add("replies", "prid", "7", "ptid", "5", "usid", "2", "text", "真好看", "tmrs", "1600000100");
        add("replies", "prid", "8", "ptid", "5", "usid", "1", "text", "谢谢", "tmrs", "1600000200");
        ActivityController<ChooseCommentActivity> choose = start(ChooseCommentActivity.class,
                tapTab(com.garvenor.tj.R.id.rlayout_my_message));
        ChooseCommentActivity c = choose.get();
        waitFor(() -> shown(c, R.id.tv_choosecomment_replynext));
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.tv_choosecomment_replynext));
        // No likes are seeded, so the like badge stays hidden.
        assertFalse(shown(c, R.id.tv_choosecomment_likenext));

        c.findViewById(R.id.rlayout_choosecomment_replynext).performClick();
        Intent open = shadowOf(c).getNextStartedActivity();
        // type 2 is the extra that makes MyCommentActivity list replies.
        assertEquals(2, open.getIntExtra("type", 0));
        MyCommentActivity m = start(MyCommentActivity.class, open).get();
        View row = row(m.findViewById(R.id.lv_mycomment), 0);
        assertEquals("真好看", text(row, R.id.tv_item_mycomment_text));
        assertEquals("星主阿紫", text(row, R.id.tv_item_mycomment_name));
        // The more view is visible on this first opening and hidden on the later opening below,
        // after the reply has been read.
        assertTrue(shown(m, R.id.tv_mycomment_more));
        List<MyComment> rows = new DBMyComment(m).query("select * from tbl_mycomment");
        assertEquals(1, rows.size());
        // Opening the list stores the reply with status 1, which marks it read.
        assertEquals(1, (int) rows.get(0).status);

        choose.pause().resume(); // back on the message screen: read, so no badge
        assertFalse(shown(c, R.id.tv_choosecomment_replynext));
        // the server sends a message once: opening the screen again keeps it read
        ChooseCommentActivity c2 = Robolectric.buildActivity(ChooseCommentActivity.class, open).setup().get();
        // Without this wait, the absent badge could pass only because no reply had come back yet.
        settle();
        assertFalse(shown(c2, R.id.tv_choosecomment_replynext));
        MyCommentActivity again = start(MyCommentActivity.class, open).get();
        ListView list = again.findViewById(R.id.lv_mycomment);
        View read = row(list, 0);
        assertFalse(shown(again, R.id.tv_mycomment_more));
        // A reply row opens the post it belongs to, with the post id in the ptid extra.
        list.performItemClick(read, 1, 0);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent post = shadowOf(again).getNextStartedActivity();
        assertEquals(CommenActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5", post.getStringExtra("ptid"));
    }

    @Test
    public void copyAndLikeOfOwnThemeAreMessages() {
        // User 2's post on theme 1 counts as a copy of the user's theme, and user 2's praise of
        // theme 1 counts as a like. The copy's file is the picture shown full size below.
        add("posts", "ptid", "6", "thid", "1", "tpid", "1", "usid", "2", "file", "th/th3sh.png", "text", "临摹一张", "tmcl", "1600000000");
        add("themePraises", "thid", "1", "usid", "2");
        ChooseCommentActivity c = start(ChooseCommentActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_message)).get();
        waitFor(() -> shown(c, R.id.tv_choosecomment_copynext) && shown(c, R.id.tv_choosecomment_likenext));
        assertFalse(shown(c, R.id.tv_choosecomment_replynext));
        c.findViewById(R.id.rlayout_choosecomment_copynext).performClick();
        MyCommentActivity m = start(MyCommentActivity.class, shadowOf(c).getNextStartedActivity()).get();
        View row = row(m.findViewById(R.id.lv_mycomment), 0);
        assertEquals("临摹了你", text(row, R.id.tv_item_mycomment_text));
        row.findViewById(R.id.custom_item_mycomment).performClick(); // the copy's picture, full size
        assertTrue(shown(m, R.id.rlayout_mycomment));
        m.findViewById(R.id.img_mycomment).performClick();
        // Tapping the enlarged picture hides the overlay again.
        assertFalse(shown(m, R.id.rlayout_mycomment));
        DBMyComment db = new DBMyComment(m); // the copy's row taken again by a like: no picture
        // The copy row (type 3) is followed by the like row (type 1). Passing position 0's view as
        // the convertView for position 1 checks that a reused view drops the copy's
        // tap-to-enlarge. Clicking it must leave the activity's overlay hidden.
        ListViewMycommentAdapter adapter = new ListViewMycommentAdapter(m, Arrays.asList(
                db.query("select * from tbl_mycomment where type = 3").get(0), db.query("select * from tbl_mycomment where type = 1").get(0)));
        View reused = adapter.getView(0, null, null);
        adapter.getView(1, reused, null).performClick();
        assertFalse(shown(m, R.id.rlayout_mycomment));

        c.findViewById(R.id.rlayout_choosecomment_likenext).performClick();
        MyCommentActivity likes = start(MyCommentActivity.class, shadowOf(c).getNextStartedActivity()).get();
        ListView list = likes.findViewById(R.id.lv_mycomment);
        View like = row(list, 0);
        assertEquals("赞了你", text(like, R.id.tv_item_mycomment_text));
        list.performItemClick(like, 1, 0); // a theme's like opens the theme
        waitFor(() -> shadowOf(likes).peekNextStartedActivity() != null);
        assertEquals(ThemeActivity.class.getName(), shadowOf(likes).getNextStartedActivity().getComponent().getClassName());
        long t = SystemClock.uptimeMillis(); // a finger's tap on the row opens it too
        float y = like.getTop() + like.getHeight() / 2f;
        // DOWN and UP 30 ms apart at the same point near the left edge, with no move between them,
        // make a tap rather than a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
        // Advances the clock past the tap before polling for the started activity.
        SystemClock.sleep(500);
        waitFor(() -> shadowOf(likes).peekNextStartedActivity() != null);
        assertEquals(ThemeActivity.class.getName(), shadowOf(likes).getNextStartedActivity().getComponent().getClassName());
        swipeAndTap(list, like, 0);
        // Button 0 of the like row deletes the stored like, so no type 1 row is left.
        assertTrue(new DBMyComment(likes).query("select * from tbl_mycomment where type = 1").isEmpty());
    }

    @Test
    public void topicPinnedHiddenAndSynced() {
        // Opened on the application context, the same database the activity reads, so rows added
        // here are the ones listed.
        DBMyTopic db = new DBMyTopic(RuntimeEnvironment.getApplication());
        // Topic 2 has the larger seventh value (200 against 100) and is listed first, so without
        // pinning the order follows that value descending.
        db.add(Arrays.asList(new MyTopic(1, 1, util.base("创意"), 0, "", 1, 100, 0, 2, 0),
                new MyTopic(1, 2, util.base("素材分享"), 0, "", 0, 200, 0, 2, 0)));
        ActivityController<MyCommuneActivity> commune = start(MyCommuneActivity.class,
                tapTab(com.garvenor.tj.R.id.rlayout_my_commune));
        MyCommuneActivity a = commune.get();
        ListView list = a.findViewById(R.id.plistview);
        assertEquals("素材分享", text(row(list, 0), R.id.tv_item_mycommune_topic));

        // Pinning the second row, 创意, moves it to the top.
        swipeAndTap(list, row(list, 1), 0); // pin 创意
        assertEquals("创意", text(row(list, 0), R.id.tv_item_mycommune_topic));
        // After the pin, row 1 is 素材分享; button 1 hides it. That leaves header, one topic and
        // footer, a count of 3.
        swipeAndTap(list, row(list, 1), 1); // hide 素材分享
        waitFor(() -> list.getCount() == 3);
        assertEquals("创意", text(row(list, 0), R.id.tv_item_mycommune_topic));

        // Position 1 is the first topic, after the header.
        list.performItemClick(row(list, 0), 1, 0);
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("tpid"));

        commune.pause(); // the shown topics are synced; the hidden one stays on the device
        // Waits for both effects of the pause: the server's user holds exactly one topic, and
        // exactly one local row has uploadStatus 2.
        waitFor(() -> me.topics.size() == 1
                && db.query("select * from tbl_owntopic where uploadStatus = 2").size() == 1);
        // upStatus and properieter are read from the JSON the server stored for topic 1.
        assertEquals(1, me.topics.get("1").get("upStatus").getAsInt());
        assertEquals(1, me.topics.get("1").get("properieter").getAsInt()); // topic 1 is the user's
    }

    /**
     * Opens the name editor from the tab and checks it starts with user 1's current nickname.
     */
    private ModifyNameActivity nameScreen() {
        Intent intent = tapTab(com.garvenor.tj.R.id.tv_my_name);
        ModifyNameActivity a = start(ModifyNameActivity.class, intent).get();
        assertEquals("星区小编", ((EditText) a.findViewById(R.id.et_modifyname)).getText().toString());
        return a;
    }

    /**
     * A null toast skips the wait, for the success path where the test waits for the screen to
     * finish instead.
     */
    private void saveName(ModifyNameActivity a, String name, String toast) {
        ((EditText) a.findViewById(R.id.et_modifyname)).setText(name);
        a.findViewById(R.id.tv_modifyname_complete).performClick();
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void nameRefusedForEachCheckThenSaved() {
        ModifyNameActivity a = nameScreen();
        a.findViewById(R.id.img_modifyname_delete).performClick();
        // The checks run in order: empty, fewer than 4 characters ("小编" has 2), then all digits
        // ("12345" passes the length check and fails on digits).
        saveName(a, "", "名字不能为空！");
        saveName(a, "小编", "名字不能小于4个字！");
        saveName(a, "12345", "名字不能全部为数字！");
        assertFalse(a.isFinishing());
        saveName(a, "星主阿紫", "昵称已被占用！"); // another user's
        // A taken name is refused but still finishes the screen, so the next check opens a fresh
        // editor through nameScreen.
        assertTrue(a.isFinishing());
        saveName(nameScreen(), "我是违禁词", "昵称中包含敏感词！");
        // After every refusal, the server's nickname is unchanged.
        assertEquals("星区小编", me.nickName);

        ModifyNameActivity ok = nameScreen();
        saveName(ok, "新的名字呀", null);
        waitFor(ok::isFinishing);
        // A name change returns result code 1; the signature screen returns 2.
        assertEquals(1, shadowOf(ok).getResultCode());
        assertEquals("新的名字呀", me.nickName);
        // The preferences keep the new nickname in base form.
        assertEquals(util.base("新的名字呀"), host.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE)
                .getString("nickname", null));
        // Delivering result code 1 to the host makes the tab show the new name.
        shadowOf(host).receiveResult(new Intent(host, ModifyNameActivity.class), 1, null);
        assertEquals("新的名字呀", text(tab.getView(), com.garvenor.tj.R.id.tv_my_name));
    }

    @Test
    public void signatureKeptAfterRestart() {
        Intent intent = tapTab(com.garvenor.tj.R.id.tv_my_signature);
        ModifySignatureActivity a = start(ModifySignatureActivity.class, intent).get();
        EditText et = a.findViewById(R.id.et_modifysignature_signature);
        assertEquals("官方账号", et.getText().toString());
        char[] many = new char[51];
        Arrays.fill(many, '字');
        et.setText("");
        et.append(new String(many));
        // 51 characters were appended but the field keeps 50, and the counter shows that length.
        assertEquals(50, et.getText().length());
        assertEquals("50", text(a.getWindow().getDecorView(), R.id.tv_modifysignature_num));
        et.setText("每天拼一张图");
        a.findViewById(R.id.tv_modifysignature_complete).performClick();
        waitFor(a::isFinishing);
        // Result code 2 tells the tab that the signature changed.
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("每天拼一张图", me.signature);
        shadowOf(host).receiveResult(intent, 2, null);
        assertEquals("每天拼一张图", text(tab.getView(), com.garvenor.tj.R.id.tv_my_signature));

        // a restart: the statics are gone; MainActivity reads them from "tj.userinfo"
        Constants.signature = null;
        Constants.signature = host.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).getString("signature", null);
        TabMy fresh = new TabMy();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fresh).commitNow();
        // The new fragment shows the signature read back from the preferences, so the saved value
        // is enough to survive a restart.
        assertEquals("每天拼一张图", text(fresh.getView(), com.garvenor.tj.R.id.tv_my_signature));
    }

    @Test
    public void qqBoundAndUnbound() {
        Intent intent = tapTab(com.garvenor.tj.R.id.rlayout_my_bind);
        BindActivity a = start(BindActivity.class, intent).get();
        // Before binding, the button is shown and the bound label is hidden.
        waitFor(() -> shown(a, R.id.btn_bind_qq) && !shown(a, R.id.tv_bind_qq));
        a.findViewById(R.id.btn_bind_qq).performClick();
        waitFor(() -> shown(a, R.id.tv_bind_qq));
        assertFalse(shown(a, R.id.btn_bind_qq));
        assertTrue(me.binds.get("1").startsWith("qq_"));
        assertTrue(shown(a, R.id.btn_bind_weixin));

        BindActivity again = start(BindActivity.class, intent).get(); // the state as the server keeps it
        waitFor(() -> shown(again, R.id.tv_bind_qq) && !shown(again, R.id.btn_bind_qq));
        // Tapping the bound label unbinds, which empties the server's binds map.
        again.findViewById(R.id.tv_bind_qq).performClick();
        waitFor(() -> shown(again, R.id.btn_bind_qq));
        assertFalse(shown(again, R.id.tv_bind_qq));
        assertTrue(me.binds.isEmpty());
    }

    @Test
    public void twoPlatformsBoundAtOnceShowBoth() {
        BindActivity a = start(BindActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_bind)).get();
        waitFor(() -> shown(a, R.id.btn_bind_qq) && shown(a, R.id.btn_bind_weixin));
        a.findViewById(R.id.btn_bind_qq).performClick();
        a.findViewById(R.id.btn_bind_weixin).performClick(); // before the QQ reply
        // Both replies must land: two bindings on the server and both bound labels shown, so the
        // second reply must not undo the first's state.
        waitFor(() -> me.binds.size() == 2 && shown(a, R.id.tv_bind_qq) && shown(a, R.id.tv_bind_weixin));
    }

    @Test
    public void appRecommendOpensEventActivity() {
        // The second recommended app's url points into the server's files.
        s.state.list("appRecommends").get(1).addProperty("url", s.filesUrl() + "app/app2.png");
        Activity a = start(MyRecommendActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_recommend)).get();
        ListView list = a.findViewById(R.id.lv_recommend);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("滤镜相机", text(list.getChildAt(1), R.id.tv_recommend_appname));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(s.filesUrl() + "app/app2.png", event.getStringExtra("url"));
        // The tytl extra is passed as "0".
        assertEquals("0", event.getStringExtra("tytl"));
        // The tap also leaves a record on the server, keyed "2" under the appRecmdRecordAndroid
        // route.
        waitFor(() -> !s.state.records.isEmpty());
        assertEquals("2", s.state.records.get(0).get("primaryKey"));
        assertEquals("appRecmdRecordAndroid", s.state.records.get(0).get("route"));
    }

    @Test
    public void ownPostListed() {
        // Theme 9 has stsh "2"; its row shows the lock, while the next row's lock is gone.
        add("themes", "thid", "9", "tpid", "2", "usid", "1", "file", "th/th3sh.png", "text", "我的作品", "tmcl", "1500090000",
                "stsh", "2", "share", "0");
        Activity a = start(MyAnnounceActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_announce)).get();
        ListView list = a.findViewById(R.id.lv_myannounce);
        waitFor(() -> list.getChildCount() == 3); // the new theme and the seed's themes 4 and 1
        View row = list.getChildAt(0);
        assertEquals("我的作品", text(row, R.id.tv_item_announce_add));
        assertEquals("素材分享", text(row, R.id.tv_item_announce_topicname));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_item_announce_lock).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llayout_item_announce_data).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_item_announce_lock).getVisibility());
        // Tapping the topic name opens that theme's topic, here topic 2.
        row.findViewById(R.id.tv_item_announce_topicname).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("tpid"));
    }

    @Test
    public void tabOpensMaterialsAndMembership() {
        // The materials screen gets the user id as its userId extra.
        Intent materials = tapTab(com.garvenor.tj.R.id.rlayout_my_material);
        assertEquals(MyCollectionActivity.class.getName(), materials.getComponent().getClassName());
        assertEquals("1", materials.getStringExtra("userId"));
        // Membership is checked against a class name string, not a class reference.
        assertEquals("com.example.zhangtian.tjpayutils.PayActivity",
                tapTab(com.garvenor.tj.R.id.rlayout_my_vip).getComponent().getClassName());
        assertEquals("星区小编", text(tab.getView(), com.garvenor.tj.R.id.tv_my_name));
        assertEquals("官方账号", text(tab.getView(), com.garvenor.tj.R.id.tv_my_signature));
    }

    /** A slow drag down the list from y0 to y1 that rests there before lifting (no fling). */
    private static void drag(View v, float y0, float y1) {
        // Ten moves 50 ms apart cover the distance in equal steps; from y0=20 to y1=400 each step
        // is 38 px. The last move rests at y1 and the finger lifts 1000 ms later, so the speed at
        // lift is near zero.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y1, 0));
    }

    @Test
    public void collectionsLoadMoreWhenPulledUpAndRereadWhenPulledDown() {
        // Eleven themes, 5 to 15, each collected by user 1 at 1500001005 to 1500001015, so theme
        // 15 is the newest and comes first.
        for (int i = 5; i <= 15; i++) {
            add("themes", "thid", "" + i, "tpid", "1", "usid", "2", "file", "th/th2sh.png", "text", "作品" + i, "tmcl", "1500000000");
            add("collections", "userID", "1", "tpid", "1", "thid", "" + i, "tmcl", "" + (1500001000 + i));
        }
        Activity a = start(MyCollectActivity.class, tapTab(com.garvenor.tj.R.id.rlayout_my_collect)).get();
        ListView list = a.findViewById(R.id.mlv_collect);
        waitFor(() -> list.getCount() == 12); // header, the first page of ten, footer
        assertEquals("作品15", text(row(list, 0), R.id.tv_item_collect_topicmessage));
        assertEquals(0, list.getChildAt(0).getHeight());   // the pull-down header shows only while pulled
        // Scrolled to the end, then pulled up: the next collections come.
        drag(list, list.getHeight() - 10, -1500);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(list, list.getHeight() - 10, list.getHeight() - 200);
        // The pull-up brings the eleventh collection: 11 rows plus header and footer, and all 11
        // are stored locally.
        waitFor(() -> list.getCount() == 13);
        assertEquals(11, new DBMyCollect(a).query("select * from tbl_mycollect").size());

        // A collection stored meanwhile shows when the list is pulled down at its top.
        new DBMyCollect(a).add(Arrays.asList(new MyCollect(1, 2, util.base("星主阿紫"), 1, util.base("创意"), 2, "th/th2sh.png",
                "夜空合成", 1500009000L, s.filesUrl(), s.filesUrl())));
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        // A pull-down at the top rereads the table and adds the stored row, giving 14.
        drag(list, 20, 400);
        waitFor(() -> list.getCount() == 14);
        assertEquals("夜空合成", text(row(list, 0), R.id.tv_item_collect_topicmessage));
        assertEquals(0, list.getChildAt(0).getHeight());
    }
}
