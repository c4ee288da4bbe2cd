package com.example.zhangtian.xperspective;

import static com.welrodor.i6atest.Editors.idle;
import static com.welrodor.i6atest.Editors.line;
import static com.welrodor.i6atest.Editors.stroke;
import static com.welrodor.i6atest.Editors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.TestServer;
import com.garvenor.tjutils.VipUtil;
import com.google.gson.JsonParser;

import com.welrodor.i6atest.Editors;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerspectiveActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity open() {
        Info info = Editors.image(ctx, 200, 200, (x, y) -> 0xff22aa44, 0);
        Activity a = Robolectric.buildActivity(PerspectiveActivity.class,
                new Intent(ctx, PerspectiveActivity.class).putExtra("info", info)).setup().get();
        idle(100);
        return a;
    }

    @Test
    public void aHorizontalPullNarrowsTheLeftSide() {
        Activity a = open();
        View seekBar = ((ViewGroup) a.findViewById(R.id.rlayout_perspective_seekbar)).getChildAt(0);
        float mid = 125 * a.getResources().getDisplayMetrics().density;
        stroke(seekBar, line(mid, 20, mid - 70, 20, 5));
        a.findViewById(R.id.img_perspective_next).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap show = new TJBitmap(ctx, (Info) shadowOf(a).getResultIntent().getParcelableExtra("info")).getShowBitmap();
        assertTrue(Color.alpha(show.getPixel(3, 100)) < 60);      // the left edge moved in
        assertTrue(Color.alpha(show.getPixel(60, 5)) < 60);       // and got shorter
        assertTrue(Color.alpha(show.getPixel(60, 100)) > 200);
        assertTrue(Color.alpha(show.getPixel(196, 3)) > 200);     // the right edge stays whole
        assertTrue(Color.alpha(show.getPixel(196, 196)) > 200);
    }

    /** A new user of the server, signed up through its sign-in route. */
    private static String signUp() throws Exception {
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
        TestServer.start();
        Activity a = open();
        a.findViewById(R.id.llayout_perspectivie_free).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Constants.userID = signUp();
        try {
            a.findViewById(R.id.llayout_perspectivie_free).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(10);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());

            Activity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
            TextView result = pay.findViewById(R.id.pay_result);
            pay.findViewById(R.id.pay_btn).performClick();
            waitUntil(() -> result.getText().toString().equals(pay.getString(R.string.pay_not_done)));
            assertEquals(pay.getString(R.string.pay_not_done), result.getText().toString());
            assertFalse(VipUtil.isVip(pay));
        } finally {
            Constants.userID = null;
        }
    }
}
