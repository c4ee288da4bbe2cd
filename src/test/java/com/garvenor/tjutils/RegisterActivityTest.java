/*
 * Drives the profile screen under Robolectric against the in-process test server. setUp resets the
 * server to its seed, adds a fresh user and copies its id, token, name and signature into
 * Constants. Each test then opens the screen, edits fields, clicks and idles the main looper until
 * the server's answer shows up as a toast, a changed user record or a changed Constants value.
 * submit wraps one open, type and click round and returns the latest toast, so several names can
 * be checked in a row.
 */
package com.garvenor.tjutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.garvenor.tjserver.State;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The profile screen as LoginActivity opens it for a new account, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private final ImageDealUtil util = new ImageDealUtil();
    private State.User user;

    @Before
    public void setUp() {
        // start runs once per JVM; reset then brings the shared state back to the seed, so users
        // and names from earlier tests do not leak in.
        TestServer.start();
        TestServer.reset();
        // The new user's nick name equals its id, which the name-field check and the nickName
        // check after refusals both rely on.
        user = TestServer.server().state.addUser();
        // The token is set on both sides so the screen's requests carry the token the server holds
        // for this user.
        user.token = "t" + user.id;
        user.signature = "旧的签名";
        Constants.userID = user.id;
        Constants.token = user.token;
        // Constants keep names and signatures in util.base form, which is why every later
        // comparison with Constants goes through util.base.
        Constants.userName = util.base(user.nickName);
        Constants.signature = util.base(user.signature);
        // Cleared so the avatar test can wait for it to become non-null.
        Constants.avatar = null;
    }

    /**
     * An empty intent, as LoginActivity opens it for a new account; setup runs the screen through
     * create, start and resume.
     */
    private RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
    }

    private String submit(String name) {
        RegisterActivity a = open();
        // Taken before the click so the wait can spot a new toast; it may be null when no toast
        // has been shown, hence String.valueOf in the wait.
        String before = ShadowToast.getTextOfLatestToast();
        ((EditText) a.findViewById(R.id.et_register_name)).setText(name);
        a.findViewById(R.id.tv_register_register).performClick();
        // These are the screen's own checks, which answer at once without a request. For example,
        // "abc" has length 3 and gets its toast immediately, while a four-character non-numeric
        // name goes to the server, so the test must wait.
        if (name.length() >= 4 && !RegisterActivity.isNumeric(name)) {
            // the avatar re-posted on open may finish the screen first: wait for the name's own answer
            TestServer.waitFor(() -> !String.valueOf(ShadowToast.getTextOfLatestToast()).equals(String.valueOf(before)));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void namesAreCheckedHereAndOnTheServer() {
        RegisterActivity a = open();
        assertEquals(user.id, ((EditText) a.findViewById(R.id.et_register_name)).getText().toString());
        assertEquals("旧的签名", ((EditText) a.findViewById(R.id.et_register_signature)).getText().toString());

        // The local refusals come first: empty, too short, all digits.
        assertEquals("名字不能为空！", submit(""));
        assertEquals("名字不能小于4个字！", submit("abc"));
        assertEquals("名字不能全部为数字！", submit("12345"));
        // These two names pass the local checks, and the server refuses them: one is already taken
        // and one holds a banned word.
        assertEquals("昵称已被占用！", submit("星主阿紫"));
        assertEquals("昵称中包含敏感词！", submit("含违禁的名字"));
        // A refused name changes neither the server record nor Constants.userName.
        assertEquals(user.id, user.nickName);
        assertEquals(util.base(user.id), Constants.userName);
    }

    @Test
    public void aSavedNameAndSignature() {
        RegisterActivity a = open();
        ((EditText) a.findViewById(R.id.et_register_name)).setText("拼图的小明");
        ((EditText) a.findViewById(R.id.et_register_signature)).setText("新的签名");
        a.findViewById(R.id.tv_register_register).performClick();
        // All three values are awaited together, because the server record can change before
        // Constants are updated from the reply.
        TestServer.waitFor(() -> "新的签名".equals(user.signature) && util.base("新的签名").equals(Constants.signature)
                && util.base("拼图的小明").equals(Constants.userName));
        assertEquals("拼图的小明", user.nickName);
        // The saved values go to the "tj.userinfo" preferences in the same encoded form as
        // Constants.
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
        assertEquals(Constants.userName, kept.getString("nickname", null));
        assertEquals(Constants.signature, kept.getString("signature", null));   // what MainActivity reads at start
        // A saved profile closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRefusedNameKeepsTheScreenAndItsCount() {
        RegisterActivity a = open();
        assertEquals("4", ((TextView) a.findViewById(R.id.tv_register_num)).getText().toString());
        ((EditText) a.findViewById(R.id.et_register_name)).setText("星主阿紫");
        a.findViewById(R.id.tv_register_register).performClick();
        // A refusal changes nothing else visible, so the toast is the only thing to wait on.
        TestServer.waitFor(() -> "昵称已被占用！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelNamesTheUserAfterTheId() {
        // A different name is set first so the check proves that cancel overwrites it with the
        // id's encoded form.
        Constants.userName = util.base("别的名字");
        open().findViewById(R.id.tv_register_cancle).performClick();
        assertEquals(util.base(user.id), Constants.userName);
    }

    @Test
    public void aPickedAvatarIsPostedAndServedBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RegisterActivity a = open();
        // A 40x30 picture of one colour; its width is checked again after the round trip through
        // the server.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 40, 60));
        // what AddSingleActivity returns for request 0: the picture kept by TJBitmap, named by an Info
        Intent data = new Intent().putExtra("info", new TJBitmap(app, picked, 0).getInfo());
        // Request 0 with RESULT_OK, as the picker answers.
        a.onActivityResult(0, Activity.RESULT_OK, data);
        // The avatar URL is set only after the upload's reply.
        TestServer.waitFor(() -> Constants.avatar != null);

        // Files URL plus "av", the user id and ".jpg": for a user with id "12" that is files URL +
        // "av12.jpg".
        assertEquals(TestServer.server().filesUrl() + "av" + user.id + ".jpg", Constants.avatar);
        byte[] served;
        // Fetched over real HTTP from the server.
        try (InputStream in = new URL(Constants.avatar).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            served = out.toByteArray();
        }
        // The bytes served match the bytes the server stored under that name.
        assertArrayEquals(TestServer.server().files.get("av" + user.id + ".jpg"), served);
        Bitmap back = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertNotNull(back);
        assertEquals(40, back.getWidth());
        // Unlike a saved name, an avatar upload leaves the screen open.
        assertFalse(a.isFinishing());
    }
}
