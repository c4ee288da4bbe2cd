/*
 * Renders a flat red picture through BlackWhiteActivity's high-contrast preset and checks the grey
 * result. It then follows the share button through sign-in to the publish screen. The screen is
 * fed a TJBitmap Info and the render is polled on the main looper. The saved gallery file and the
 * later publish result are compared pixel for pixel. Constants.userID is static, so it is cleared
 * at the start and at the end.
 */
package com.welrodor.xblackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xalbum.Activity.ReleaseThemeActivity;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackWhiteActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The "high contrast" preset, then share: saved to the gallery; LoginActivity first, after it the release screen. */
    @Test
    public void presetGivesGreyAndShareWantsALogin() throws InterruptedException {
        Constants.userID = null;
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Red 200, green 60, blue 30, as one flat colour, so any pixel checked stands for the
        // whole image.
        red.eraseColor(Color.rgb(200, 60, 30));
        BlackWhiteActivity screen = Robolectric.buildActivity(BlackWhiteActivity.class,
                new Intent(ctx, BlackWhiteActivity.class).putExtra("info", new TJBitmap(ctx, red, 1).getInfo())).setup().get();

        screen.findViewById(R.id.typeShow2).performClick();
        // The preset sets the contrast slider to 130.
        assertEquals(130, ((SeekBar) screen.findViewById(R.id.contrast)).getProgress());
        // grey 88 (luminance) at contrast 1.15 gives 82; the render runs on a worker thread
        ImageView bw = screen.findViewById(R.id.bwPhoto);
        // Waits up to 100 rounds of 50 ms, about 5 s, for the shown pixel's red to drop to 84 or
        // below. On timeout the loop ends without failing, and the saved-file checks below catch a
        // render that never finished.
        for (int i = 0; i < 100 && Color.red(((BitmapDrawable) bw.getDrawable()).getBitmap().getPixel(5, 5)) > 84; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        screen.findViewById(R.id.shareBtn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Sharing with no user starts LoginActivity for a result with request code 1000.
        assertEquals(1000, login.requestCode);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Welrodor").listFiles();
        assertNotNull(saved);
        // Reads the last file listFiles returns, at its centre pixel 20,15 of the 40x30 image.
        int p = BitmapFactory.decodeFile(saved[saved.length - 1].getPath()).getPixel(20, 15);
        // Red must be within 3 of 82, and green and blue within 2 of red, so the pixel is grey;
        // the pixel's hex is the failure message.
        assertEquals(Integer.toHexString(p), 82, Color.red(p), 3);
        assertEquals(Integer.toHexString(p), Color.red(p), Color.green(p), 2);
        assertEquals(Integer.toHexString(p), Color.red(p), Color.blue(p), 2);

        // signed in: on to publishing, with the result in the tool folder
        Constants.userID = "7";
        // With a user now set, RESULT_OK from the login request moves on to ReleaseThemeActivity.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent release = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReleaseThemeActivity.class.getName(), release.getComponent().getClassName());
        // The picture handed to publishing is read back by its resultName from the tool folder and
        // must match the gallery copy at the same pixel.
        assertEquals(p, TempUtil.getBitmapInTempByNameWithSuffix(ctx, release.getStringExtra("resultName")).getPixel(20, 15));
        Constants.userID = null;
    }
}
