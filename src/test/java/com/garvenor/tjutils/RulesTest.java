/*
 * Checks VipUtil.isVip against the "tj.userinfo" preferences, where vip writes a VIP flag and a
 * deadline in epoch seconds.
 */
package com.garvenor.tjutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP rule. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the very next isVip call reads the new values.
     */
    private void vip(String vip, String deadline) {
        context.getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE).edit()
                .putString("VIP", vip).putString("vipDedline", deadline).commit();
    }

    @Test
    public void vipHoldsOnlyUntilItsDeadlineInSeconds() {
        // With nothing stored, the user is not VIP.
        assertFalse(VipUtil.isVip(context));
        // Epoch seconds, the unit of the stored deadline. A deadline 60 s ago fails, one an hour
        // ahead passes, and "0" fails.
        long now = System.currentTimeMillis() / 1000;
        vip("1", String.valueOf(now - 60));
        assertFalse(VipUtil.isVip(context));
        vip("1", String.valueOf(now + 3600));
        assertTrue(VipUtil.isVip(context));
        vip("1", "0");
        assertFalse(VipUtil.isVip(context));
    }
}
