/*
 * Checks the three choice screens reached from the publish screen and the result codes they
 * return: ChooseReplyActivity answers with 3, MoreTopicActivity with 2 and ShareChangeActivity
 * with 1. setUp builds a ReleaseThemeActivity as a new publish. Each test pulls the
 * started-for-result intent from its shadow, builds the child screen from it, and feeds the
 * child's result back through receiveResult to check the label on the publish screen. The static
 * Constants fields outlive a test, so setUp sets them and tearDown clears them.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrodor.xalbum.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The publish screen's choices: who may see it (ChooseReplyActivity), the topic (MoreTopicActivity), ShareChangeActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseChoicesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Activity release;

    @Before
    public void setUp() {
        Album.startServer();
        // Constants are static, so the user, the publish mode and any leftover topic are set fresh
        // before the screen is built.
        Constants.userID = "7";
        Constants.isRelease = true; // as MainActivity's + button
        Constants.topicID = null;
        Constants.topicName = null;
        release = Robolectric.buildActivity(ReleaseThemeActivity.class,
                new Intent(ctx, ReleaseThemeActivity.class).putExtra("from", 0).putExtra("resultName", "r.jpg")).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the user and the release flag so that later tests start with no signed-in user.
        Constants.userID = null;
        Constants.isRelease = false;
    }

    /** The screen ReleaseThemeActivity started for a result, and the request to answer. */
    private ShadowActivity.IntentForResult next() {
        // Each call consumes one entry from the shadow's queue, so a second call returns a later
        // start, not the same one.
        return shadowOf(release).getNextStartedActivityForResult();
    }

    @Test
    public void theInterestedOnlyRowNeedsVipAndItsChoiceReturnsWithThree() {
        release.findViewById(R.id.rlayout_release_reply).performClick();
        ShadowActivity.IntentForResult start = next();
        ActivityController<ChooseReplyActivity> c = Robolectric.buildActivity(ChooseReplyActivity.class, start.intent).setup();
        Activity choose = c.get();
        // Without VIP in the shared preferences, the pay row is shown and the interested-only row
        // is hidden.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.rlayout_choosereply_vip).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.rlayout_choosereply_interes).getVisibility());

        // Marks the user as VIP with a deadline one hour past now, in seconds: the current millis
        // divided by 1000, plus 3600.
        ctx.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).edit().putString("VIP", "1")
                .putString("vipDedline", String.valueOf(System.currentTimeMillis() / 1000 + 3600)).commit();
        // The rows are expected to change only after this resume, so the preferences are written
        // before it.
        c.pause().resume(); // back from paying
        assertEquals(View.GONE, choose.findViewById(R.id.rlayout_choosereply_vip).getVisibility());
        choose.findViewById(R.id.rlayout_choosereply_interes).performClick();
        choose.findViewById(R.id.tv_choosereply_ok).performClick();
        assertEquals(3, shadowOf(choose).getResultCode());
        // Hands the chooser's result intent back to the publish screen under the original request,
        // as the framework would when the child finishes.
        shadowOf(release).receiveResult(start.intent, 3, shadowOf(choose).getResultIntent());
        assertEquals("仅感兴趣的人可见", ((TextView) release.findViewById(R.id.tv_release_reply)).getText().toString());
    }

    @Test
    public void aTopicFromTheFullListReturnsWithTwo() throws Exception {
        GridView grid = release.findViewById(R.id.gv_release_topic);
        // The topic grid is filled after a server call, so the click waits for its adapter.
        Album.until(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 7, 7); // the seed's 7 topics, then the 更多 tile
        ShadowActivity.IntentForResult start = next();
        Activity more = Robolectric.buildActivity(MoreTopicActivity.class, start.intent).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.rlayout_moretopic_vip).getVisibility());
        ListView list = ((PullToRefreshListView) more.findViewById(R.id.list_moretopic)).getRefreshableView();
        Album.until(() -> list.getAdapter() != null);
        // The list counts its header views in the adapter, so the topic count is the adapter count
        // minus the headers: 7 topics from the seeded server.
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount());

        list.performItemClick(null, 2, 2); // row 1 is the first topic: this is the second
        assertEquals(2, shadowOf(more).getResultCode());
        // The second topic carries the id "2" in the seed, and that id is returned as a string
        // extra.
        assertEquals("2", shadowOf(more).getResultIntent().getStringExtra("topicID"));
        shadowOf(release).receiveResult(start.intent, 2, shadowOf(more).getResultIntent());
        assertEquals("#素材分享", ((TextView) release.findViewById(R.id.tv_release_topic)).getText().toString());
    }

    @Test
    public void shareChangeReturnsTheChosenRowWithOne() {
        // Built on its own with position 1 preselected, so the share row's check image starts
        // visible.
        Activity a = Robolectric.buildActivity(ShareChangeActivity.class, new Intent(ctx, ShareChangeActivity.class)
                .putExtra("position", 1)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_sharechange_share).getVisibility());
        a.findViewById(R.id.rlayout_sharechange_interes).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_sharechange_share).getVisibility());
        a.findViewById(R.id.tv_sharechange_ok).performClick();
        assertEquals(1, shadowOf(a).getResultCode());
        // Tapping the interested row moves the choice to position 0, which comes back in the
        // result with code 1.
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }
}
