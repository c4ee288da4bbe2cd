/*
 * Signs in through LoginActivity against the test server and checks what it leaves in Constants
 * and in the "tj.userinfo" preferences. setUp starts and resets the server and clears the user id
 * and token, so each test begins signed out. signIn taps a platform button, waits for the activity
 * to finish and requires RESULT_OK. A first sign-in leads to registration, a repeat on the same
 * platform returns the same account with a new token, and a different platform gives a different
 * account.
 */
package com.garvenor.tjutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvenor.tjserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in through the Umeng stand-in and the login route, as MainActivity's My tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.reset();
        Constants.userID = null;
        Constants.token = null;
    }

    private ShadowActivity signIn(int button) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        activity.findViewById(button).performClick();
        // Sign-in completes asynchronously, so the helper polls until the activity finishes before
        // reading its result.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewAccountRegistersAndAKnownOneSignsInAgain() {
        ShadowActivity first = signIn(R.id.tv_login_weixin);
        Intent next = first.getNextStartedActivity();
        // A new account goes on to RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        String id = Constants.userID;
        State.User user = TestServer.server().state.users.get(id);
        assertEquals(user.token, Constants.token);
        // A new account's nickname defaults to its user id, in base form.
        assertEquals(new ImageDealUtil().base(id), Constants.userName);

        SharedPreferences prefs = prefs();
        assertEquals(id, prefs.getString("userID", null));
        assertEquals(Constants.userName, prefs.getString("nickname", null));
        assertEquals(Constants.token, prefs.getString("token", null));
        // A new account is saved with vipDedline "0", and isVip reports false for it.
        assertEquals("0", prefs.getString("vipDedline", null));
        assertFalse(VipUtil.isVip(RuntimeEnvironment.getApplication()));

        String firstToken = Constants.token;
        ShadowActivity again = signIn(R.id.tv_login_weixin);
        // A known account starts no registration screen.
        assertNull(again.getNextStartedActivity());
        assertEquals(id, Constants.userID);
        // Each sign-in issues a new token, and the preferences are updated to it.
        assertNotEquals(firstToken, Constants.token);
        assertEquals(Constants.token, prefs().getString("token", null));

        // another platform on the same device is another account
        signIn(R.id.tv_login_qq);
        assertNotEquals(id, Constants.userID);
    }
}
