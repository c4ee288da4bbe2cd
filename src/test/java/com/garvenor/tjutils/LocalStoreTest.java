/*
 * Exercises the local DAOs (likes, own topics, messages, search history, collections) on the
 * Robolectric application's database. Each test adds rows, often with duplicates, and checks three
 * things: a repeated key keeps one row, an update changes only the matching row, and a delete
 * removes only its target.
 */
package com.garvenor.tjutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.tjutils.Model.MyCollect;
import com.garvenor.tjutils.Model.MyComment;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.Model.SearchHistory;
import com.garvenor.tjutils.Model.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The local stores, each through its DAO on the tables DBHelper creates. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aLikeGoesThroughItsStatesAndIsKeptOncePerThemeAndUser() {
        DBSupport dao = new DBSupport(context);
        // The first two rows differ only in their time, 1 then 2, and the second replaces the
        // first, so user 7 keeps one row holding 2. The third row is for user 8 and stays a row of
        // its own.
        dao.add(Arrays.asList(new Support(7, 3, 11, 0, 9, "a.jpg", "", 1L, 1, 0)));
        dao.add(Arrays.asList(new Support(7, 3, 11, 0, 9, "a.jpg", "", 2L, 1, 0)));
        dao.add(Arrays.asList(new Support(8, 3, 11, 0, 9, "a.jpg", "", 2L, 1, 0)));
        String mine = "select * from tbl_support where userID = 7";
        assertEquals(1, dao.query(mine).size());
        assertEquals(2L, (long) dao.query(mine).get(0).timeNum);

        // The update record carries null pictures and a zero time, yet only uploadStatus becomes 2
        // and status becomes 1 on user 7's row.
        dao.updateuploaderstatus(new Support(7, 3, 11, 0, 9, null, null, 0L, 2, 1));
        Support synced = dao.query(mine).get(0);
        assertEquals(2, (int) synced.uploadStatus);
        assertEquals(1, (int) synced.status);

        dao.deleteOldSupport(synced);
        assertEquals(0, dao.query(mine).size());
        // Deleting user 7's like leaves user 8's row in the table.
        assertEquals(1, dao.query("select * from tbl_support").size());
        dao.closeDB();
    }

    @Test
    public void ownTopicsUpdateBySocialIdAndDelete() {
        DBMyTopic dao = new DBMyTopic(context);
        // Two topics for user 7, social ids 3 and 4.
        dao.add(Arrays.asList(new MyTopic(7, 3, "bmFtZQ==", 1, "i.jpg", 0, 10L, 0, 0, 0),
                new MyTopic(7, 4, "b3RoZXI=", 2, "j.jpg", 0, 10L, 0, 0, 0)));
        // Both updates target social id 3: one sets hide, the other sets properieter, and topic 4
        // keeps hide 0.
        dao.updateuphide(new MyTopic(7, 3, null, 0, null, 0, 20L, 1, 1, 0));
        dao.updateupproperieter(new MyTopic(7, 3, null, 0, null, 1, 0L, 0, 0, 0));
        List<MyTopic> topics = dao.query("select * from tbl_owntopic where userID = 7 order by socialID");
        assertEquals(2, topics.size());
        assertEquals(1, (int) topics.get(0).hide);
        assertEquals(1, (int) topics.get(0).properieter);
        assertEquals(0, (int) topics.get(1).hide);
        dao.deleteOldTopic(topics.get(0));
        assertEquals(1, dao.query("select * from tbl_owntopic").size());
        dao.closeDB();
    }

    @Test
    public void messagesSearchHistoryAndCollectionsAreKeptOnce() {
        DBMyComment comments = new DBMyComment(context);
        MyComment reply = new MyComment(2, 7, 8, "bmFtZQ==", "a", 3, "dA==", 11, 5, 0, "f.jpg", "aGk=", "", "", 100L, 0, "u", "i");
        // Adding the same reply twice keeps a single row.
        comments.add(Arrays.asList(reply, reply));
        // The status is changed on the object first; updateupStatus then writes it to the matching
        // row.
        reply.status = 1;
        comments.updateupStatus(reply);
        List<MyComment> read = comments.query("select * from tbl_mycomment where muserID = 7");
        assertEquals(1, read.size());
        assertEquals(1, (int) read.get(0).status);
        comments.deleteOldComment(reply);
        assertEquals(0, comments.query("select * from tbl_mycomment").size());

        DBSearchHistory history = new DBSearchHistory(context);
        // "cat" is added at times 1 and 3 but kept once, with the later time, so ordering by time
        // gives dog (2) then cat (3).
        history.add(Arrays.asList(new SearchHistory(1L, "cat"), new SearchHistory(2L, "dog"), new SearchHistory(3L, "cat")));
        List<SearchHistory> names = history.query("select * from tbl_searchhistory order by time");
        assertEquals(Arrays.asList("dog", "cat"), Arrays.asList(names.get(0).name, names.get(1).name));

        DBMyCollect collects = new DBMyCollect(context);
        MyCollect theme = new MyCollect(7, 9, "bmFtZQ==", 3, "dA==", 11, "f.jpg", "aGk=", 5L, "u", "i");
        // The repeated theme collapses to one row, and the row for theme 12 is separate, so user 7
        // has two.
        collects.add(Arrays.asList(theme, theme, new MyCollect(7, 9, "bmFtZQ==", 3, "dA==", 12, "g.jpg", "", 6L, "u", "i")));
        assertEquals(2, collects.query("Select * from tbl_mycollect where  mID = 7 order by time DESC ").size());
        collects.deleteOldCollect(theme);
        List<MyCollect> left = collects.query("Select * from tbl_mycollect where  mID = 7 order by time DESC ");
        assertEquals(1, left.size());
        // Deleting theme 11's collection leaves only theme 12.
        assertTrue(left.get(0).themeID == 12);
    }
}
