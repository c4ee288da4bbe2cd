package com.garvenor.tjutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.IndexBanner;
import com.garvenor.tjutils.Model.MyTopicSynchronize;
import com.garvenor.tjutils.Model.ShowList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP rule and the reply shapes JsonParser reads. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void vip(String vip, String deadline) {
        context.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).edit()
                .putString("VIP", vip).putString("vipDedline", deadline).commit();
    }

    @Test
    public void vipHoldsOnlyUntilItsDeadlineInSeconds() {
        assertFalse(VipUtil.isVip(context));
        long now = System.currentTimeMillis() / 1000;
        vip("1", String.valueOf(now - 60));
        assertFalse(VipUtil.isVip(context));
        vip("1", String.valueOf(now + 3600));
        assertTrue(VipUtil.isVip(context));
        vip("1", "0");
        assertFalse(VipUtil.isVip(context));
    }

    @Test
    public void replyShapesParseAndBadRepliesGiveEmptyModels() {
        DetailInfo detail = JsonParser.parserDetailInfo("{\"status\":\"1\",\"URLHeader\":\"http://h/\","
                + "\"result\":[{\"tpid\":\"3\",\"thid\":\"11\",\"tpnm\":\"dA==\",\"file\":\"a_sh.jpg\"}]}");
        assertEquals("1", detail.getStatus());
        assertEquals("11", detail.getResult().get(0).getThid());

        IndexBanner banner = JsonParser.parserIndexBanner("{\"status\":\"1\",\"URLHeader\":\"h\",\"result\":[{\"type\":\"1\",\"url\":\"u\"}]}");
        assertEquals("u", banner.getResult().get(0).getUrl());

        MyTopicSynchronize sync = JsonParser.parsermtsynchronize("{\"status\":\"1\",\"uploadComleted\":\"1\",\"data\":[{\"tpid\":\"3\",\"isma\":\"1\"}]}");
        assertEquals("3", sync.getData().get(0).getTpid());

        ShowList broken = JsonParser.parserShowList("<html>");
        assertNotNull(broken);
        assertNull(broken.getStatus());
        assertNull(JsonParser.parserDetailInfo(""));
    }
}
