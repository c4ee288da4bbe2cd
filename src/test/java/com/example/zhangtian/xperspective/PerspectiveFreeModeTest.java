/*
 * Robolectric test of the gate on the free perspective mode, run against the local test server.
 * With no user id, tapping the mode starts the login screen. With a freshly signed-up user it
 * shows a VIP dialog whose positive button starts the pay screen, and paying there ends with the
 * not-done text and no VIP status. The static Constants.userID is set by hand and cleared in a
 * finally block so it does not carry over into other tests.
 */
package com.example.zhangtian.xperspective;

import static com.welrodor.xcommon.Editors.idle;
import static com.welrodor.xcommon.Editors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.TestServer;
import com.garvenor.tjutils.VipUtil;
import com.google.gson.JsonParser;
import com.welrodor.xcommon.Editors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The free perspective mode is for members: login, then the VIP offer, whose payment ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PerspectiveFreeModeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.start(); // before anything loads Constants, which reads the server setting once
    }

    /** A new user of the server, signed up through its sign-in route. */
    private static String signUp() throws Exception {
        // Posts a form with the QQ account type and an account id made unique by nanoTime, so each
        // call creates a new user. It returns the userID field of the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.UrlLogin).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("typeAccount=QQ&accountID=p" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("userID").getAsString();
        }
    }

    @Test
    public void freeModeAsksForLoginThenForVipAndPayEndsUnpaid() throws Exception {
        Activity a = Robolectric.buildActivity(PerspectiveActivity.class, new Intent(ctx, PerspectiveActivity.class)
                .putExtra("info", Editors.image(ctx, 200, 200, (x, y) -> 0xff22aa44, 0))).setup().get();
        // The id is cleared after setup, so the tap sees a signed-out user.
        Constants.userID = null;
        a.findViewById(R.id.llayout_perspectivie_free).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Constants.userID = signUp();
        try {
            a.findViewById(R.id.llayout_perspectivie_free).performClick();
            // The positive button of the VIP offer dialog leads on to payment.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(10);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());

            Activity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
            TextView result = pay.findViewById(R.id.pay_result);
            pay.findViewById(R.id.pay_btn).performClick();
            // Payment answers asynchronously, so the test waits for the not-done text before
            // checking that VipUtil still reports no VIP.
            waitUntil(() -> result.getText().toString().equals(pay.getString(R.string.pay_not_done)));
            assertEquals(pay.getString(R.string.pay_not_done), result.getText().toString());
            assertFalse(VipUtil.isVip(pay));
        } finally {
            Constants.userID = null;
        }
    }
}
