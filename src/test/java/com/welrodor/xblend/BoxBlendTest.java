/*
 * Drives the box blend screen with no extras, so it uses its built-in foreground and background,
 * and checks merged pixels against a blend computed here. Helpers open the screen, pick a mode
 * from the mode popup and merge through the confirm dialog. Each result is compared at the centre
 * pixel (32, 32) with the FORE and BACK colours.
 */
package com.welrodor.xblend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrodor.xalbum.Activity.ShareActivity;
import com.welrodor.xblend.activity.BoxBlendActivity;
import com.welrodor.xblend.view.BlendView;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The box blend tool as TjToolActivity starts it: no info, the built-in pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxBlendTest {
    // the middle of the built-in pictures (placeholder art): the orange disc and the gradient
    private static final int[] FORE = {250, 140, 30};
    private static final int[] BACK = {104, 152, 156};

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private BoxBlendActivity open() {
        BoxBlendActivity screen = Robolectric.buildActivity(BoxBlendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoxBlendActivity.class)).setup().get();
        // Runs main-looper work due within the next 1.1 s so the pictures are in place before the
        // test taps anything.
        idle(1100);
        return screen;
    }

    private static void chooseMode(BoxBlendActivity screen, int id) {
        screen.findViewById(R.id.typeBtn).performClick();
        // The tap opens the mode list in its own window; the last window view is taken as that
        // newest one, and the mode button is looked up there.
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(id).performClick();
    }

    private static Bitmap merge(BoxBlendActivity screen) {
        screen.findViewById(R.id.mergeBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the merge started by the dialog's positive button finish before the
        // bitmap is read.
        idle(10);
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.mergeImageView)).getDrawable()).getBitmap();
    }

    /** fore over back at opacity a (the slider starts at 80), mode given per channel. */
    private static void assertBlend(int[] fore, int[] back, boolean difference, float a, int pixel) {
        for (int c = 0; c < 3; c++) {
            int blended = difference ? Math.abs(fore[c] - back[c]) : fore[c];
            // c = 0, 1, 2 shifts by 16, 8, 0, picking red, green and blue from the packed ARGB
            // pixel.
            int got = (pixel >> (16 - 8 * c)) & 0xff;
            // For difference at a = 0.8, red is 0.8 × |250 − 104| + 0.2 × 104 = 137.6 and green is
            // 0.8 × 12 + 0.2 × 152 = 40, each allowed 4 either way.
            assertEquals(Integer.toHexString(pixel), a * blended + (1 - a) * back[c], got, 4);
        }
    }

    @Test
    public void modeSwapAndMerge() {
        BoxBlendActivity screen = open();
        chooseMode(screen, R.id.blend_difference);
        assertEquals(screen.getString(R.string.blend_pop_up_16), ((TextView) screen.findViewById(R.id.typeBtn)).getText().toString());
        assertBlend(FORE, BACK, true, 0.8f, merge(screen).getPixel(32, 32));
        // after a merge only a new foreground may be picked
        screen.findViewById(R.id.exchangeBtn).performClick();
        // After a merge the swap button is expected to refuse and show this toast.
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        // share: the merged picture into the tool folder, then the share screen
        screen.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared file is found by the name the share intent carries and must hold the same
        // blend.
        Bitmap shared = TempUtil.getBitmapInTempByNameWithSuffix(screen, share.getStringExtra("resultName"));
        assertBlend(FORE, BACK, true, 0.8f, shared.getPixel(32, 32));

        screen = open();
        chooseMode(screen, R.id.blend_normal);
        screen.findViewById(R.id.exchangeBtn).performClick();
        idle(1100);
        // Exchange swapped the layers, so BACK is the foreground; normal red is 0.8 × 104 + 0.2 ×
        // 250 = 133.2.
        assertBlend(BACK, FORE, false, 0.8f, merge(screen).getPixel(32, 32));
    }

    /** keepBlendMode re-applies the mode last set, in setBlendMode's codes (was one higher). */
    @Test
    public void renewKeepsTheBlendMode() {
        BoxBlendActivity screen = open();
        BlendView view = (BlendView) ((ViewGroup) screen.findViewById(R.id.workView)).getChildAt(0);
        view.setBlendMode(15); // difference
        // Renewing rebuilds the view; the merge after it must still use the difference mode set
        // just before.
        view.renewBlendView();
        assertBlend(FORE, BACK, true, 0.8f, view.mergeLayers().getPixel(32, 32));
    }
}
