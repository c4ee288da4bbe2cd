/*
 * Runs the own-topic upload for seed user 2. Two topics go into the local DBMyTopic table, the
 * rows still waiting for upload are selected, and SyncUtil sends them to the server. The test
 * waits until the server's copy of topic 2 carries the owner flag, then checks that the local rows
 * took the flags back and were marked uploaded.
 */
package com.garvenor.tjutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.garvenor.tjserver.State;
import com.garvenor.tjutils.Model.MyTopic;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The own-topic sync as MyCommuneActivity runs it on leaving: TopicInter, then TopicComplete. */
@RunWith(RobolectricTestRunner.class)
public class SyncUtilTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.reset();
    }

    @Test
    public void ownTopicsAreUploadedAndTheOwnerFlagComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        State.User user = TestServer.server().state.users.get("2"); // the seed's owner of topics 2 and 4
        // Set on the server user and in Constants alike, so the sync's requests carry this user's
        // token.
        user.token = "t2";
        Constants.userID = "2";
        Constants.token = "t2";
        DBMyTopic manager = new DBMyTopic(context);
        manager.add(Arrays.asList(new MyTopic(2, 1, "5Yib5oSP", 0, "", 0, 1L, 0, 0, 0),
                new MyTopic(2, 2, "57Sg5p2Q5YiG5Lqr", 0, "", 0, 2L, 0, 1, 0)));
        // Picks user 2's visible rows with uploadStatus below 2, newest upStatus first; both rows
        // just added qualify.
        String sql = "select * from tbl_owntopic WHERE  userID = 2 and  hide=0 and uploadStatus < 2 order by upStatus DESC,modifyTime DESC ";
        List<MyTopic> ltopic = manager.query(sql);

        // The same list is passed both as objects and as its Gson JSON. getTopicInter starts the
        // chain, which goes on to TopicComplete.
        new SyncUtil(ltopic, manager, new Gson().toJson(ltopic), Volley.newRequestQueue(context)).getTopicInter();
        // The server record of topic "2" gains properieter 1 only once the upload has been
        // handled.
        TestServer.waitFor(() -> user.topics.containsKey("2") && user.topics.get("2").has("properieter")
                && user.topics.get("2").get("properieter").getAsInt() == 1);

        List<MyTopic> rows = manager.query("select * from tbl_owntopic where userID = 2 order by socialID");
        // Ordered by socialID, so row 0 is topic 1 and row 1 is topic 2.
        assertEquals(0, (int) rows.get(0).properieter);
        assertEquals(1, (int) rows.get(1).properieter);
        // uploadStatus 2 fails the query's "< 2" filter, so both rows drop out of the pending set.
        assertEquals(2, (int) rows.get(0).uploadStatus);
        assertEquals(2, (int) rows.get(1).uploadStatus);
        assertEquals(0, user.topics.get("1").get("properieter").getAsInt());
        // Rerunning the pending query now finds nothing.
        assertEquals(0, manager.query(sql).size());
        manager.closeDB();
    }
}
