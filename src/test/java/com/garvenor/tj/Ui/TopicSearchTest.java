/*
 * Robolectric tests for the category screen and the topic search flow, run against the in-process
 * test server. The category test checks a sector's topic list and its tab switch, then checks that
 * a row opens TopicActivity with that topic's id. The search test first checks that an empty query
 * is refused. It then searches once, checks the single stored history row, and follows the results
 * Intent into RecommendActivity. Finally it reopens search and starts a new search from the listed
 * history row.
 */
package com.garvenor.tj.Ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjutils.DBSearchHistory;
import com.garvenor.tjutils.Model.SearchHistory;
import com.garvenor.tjutils.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.garvenor.tjutils.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sector's topics (CategoryActivity), the search screen and its results (RecommendActivity). */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchTest {

    @Before
    public void setUp() {
        // start comes before reset so that reset acts on a running server. The assertions below
        // rely on its data, for example topic 2 named 素材分享.
        TestServer.start();
        TestServer.reset();
    }

    /**
     * Builds row i's view afresh from the adapter with no convert view, so the text can be read
     * even for rows the ListView has not laid out. The id must name a TextView in that row, or the
     * cast fails.
     */
    private static String name(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Opens the search-history database on the test application and reads every row in ascending
     * time order. It closes the connection before returning, so each call sees the table as it is
     * now.
     */
    private static List<SearchHistory> history() {
        DBSearchHistory db = new DBSearchHistory(RuntimeEnvironment.getApplication());
        List<SearchHistory> rows = db.query("select * from tbl_searchhistory order by time");
        db.closeDB();
        return rows;
    }

    @Test
    public void categoryListsASectorsTopicsAndItsTabsSwitch() {
        // type "1" selects a sector whose first tab lists the single topic 创意. The list is filled
        // asynchronously, hence the wait on its adapter.
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("type", "1")).setup().get();
        ListView lv = a.findViewById(R.id.rightlist_category);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("创意", ((TextView) a.findViewById(R.id.tv_category_topic)).getText().toString());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("创意", name(lv, 0, R.id.category_name));
        assertEquals("创意合成作品", name(lv, 0, R.id.category_intr));

        // The other tab reuses the same ListView, whose adapter already exists, so the wait polls
        // the first row's name instead.
        a.findViewById(R.id.tv_category_bizhi).performClick();
        waitFor(() -> "素材分享".equals(name(lv, 0, R.id.category_name)));
        assertEquals("素材", ((TextView) a.findViewById(R.id.tv_category_topic)).getText().toString());
        // A click on row 0 must start TopicActivity with that topic's id, "2" for 素材分享.
        lv.performItemClick(null, 0, 0);
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("tpid"));
        a.findViewById(R.id.img_category_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void enterSearchesOnceAddingOneHistoryRowAndTheResultsListTheFoundTopics() {
        SearchTopicActivity a = Robolectric.buildActivity(SearchTopicActivity.class).setup().get();
        LinearLayout hot = a.findViewById(R.id.llayout_search);
        waitFor(() -> hot.getChildCount() == 5);   // the server's five hot topics
        // Tapping the first hot topic's image opens the topic screen directly, without a search.
        hot.getChildAt(0).findViewById(R.id.img_item_search_history).performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        EditText et = a.findViewById(R.id.et_search_search);
        // Focus is given both through the view and through the shadow's current-focus record
        // before the Enter key is dispatched.
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // With the field empty, Enter only shows this toast; the one-row history check further
        // down shows that no row was stored for it.
        assertEquals("输入框为空，请输入", ShadowToast.getTextOfLatestToast());
        et.setText("素材");
        // Down and up are both sent for one Enter press. The checks below require exactly one
        // history row and one started activity, so the search must run once per press, not once
        // per key event.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, history().size());
        assertEquals("素材", history().get(0).name);
        Intent results = shadowOf(a).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("素材", results.getStringExtra("searchName"));
        // No second Intent is queued, and the search screen finishes after handing over to the
        // results.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        // The Intent taken from the search screen starts RecommendActivity as is, carrying
        // searchName 素材.
        RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class, results).setup().get();
        ListView lv = r.findViewById(R.id.recommend_list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        // The count line reports the number of matches found for the query.
        assertEquals("找到 1 个相关话题", ((TextView) r.findViewById(R.id.recommend_number)).getText().toString());
        assertEquals("素材分享", name(lv, 0, R.id.tv_lv_recommend_tpname));
        // The click listener sits on the row's topic layout, and the started Intent is read from
        // the application's shadow rather than r's.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llayout_lv_recommend_topic).performClick();
        assertEquals("2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("tpid"));

        // The history is listed the next time; a row searches again.
        SearchTopicActivity again = Robolectric.buildActivity(SearchTopicActivity.class).setup().get();
        // The history list is read right after setup with no wait, so it is filled synchronously
        // from the database.
        ListView rows = again.findViewById(R.id.lv_search_history);
        assertEquals("素材", name(rows, 0, R.id.search_history_name));
        rows.performItemClick(null, 0, 0);
        assertEquals("素材", shadowOf(again).getNextStartedActivity().getStringExtra("searchName"));

        // A query with no match still sets the count line, to the no-result message instead of a
        // number.
        RecommendActivity none = Robolectric.buildActivity(RecommendActivity.class,
                new Intent().putExtra("searchName", "没有这个")).setup().get();
        TextView number = none.findViewById(R.id.recommend_number);
        waitFor(() -> "没有找到相关话题".equals(number.getText().toString()));
    }
}
