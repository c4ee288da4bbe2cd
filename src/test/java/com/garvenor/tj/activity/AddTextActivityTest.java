/*
 * Drives the add-text screen with native graphics, so bitmaps are really drawn, decoded and read.
 * typed opens the screen and answers its input dialog, saved presses OK and decodes the JPEG it
 * reports, and near counts pixels close to a colour. The test checks that each typeface changes
 * the drawn sticker and that the seventh swatch selects 0xFFE60111. It also checks that the saved
 * picture keeps the width of drawable mm and carries red text, and that an empty text leaves the
 * picture plain.
 */
package com.garvenor.tj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvenor.tj.R;
import com.garvenor.tj.config.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * NATIVE graphics makes captureView, decodeFile and getPixel return real pixels; the colour counts
 * below depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextActivityTest {

    /** Starts the screen and answers its input dialog with the text. */
    private static AddTextActivity typed(String text) {
        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        // The input dialog is opened during setup, so the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button applies the text. The main looper is then advanced 100 ms so that
        // posted work, such as drawing the sticker, runs before the caller captures it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** OK: the picture with the sticker, as saveTemp.jpg in the save folder, and its path as camera_path. */
    private static Bitmap saved(AddTextActivity screen) {
        // OK must end with RESULT_OK and report saveTemp.jpg in StoragePaths.saveDir as
        // camera_path; that file is then decoded.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("camera_path");
        assertEquals(new File(StoragePaths.saveDir, "saveTemp.jpg").getAbsolutePath(), path);
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Counts pixels whose summed red, green and blue distances from color are under 40, ignoring
     * alpha. For example, 0xFFE00010 against 0xFFE60111 differs by 6 + 1 + 1 = 8 and counts. The
     * tolerance allows for JPEG compression and antialiased edges.
     */
    private static int near(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void theTextInItsFontAndColourIsSavedOnThePicture() {
        // Mounted external storage lets the screen's save step write into the save folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddTextActivity screen = typed("Hi");
        // Captures are taken after each typeface click and compared pairwise, showing that every
        // font change alters the drawn text.
        Bitmap first = screen.captureView(screen.stickerView);
        screen.findViewById(R.id.typeface2).performClick();
        Bitmap by3500 = screen.captureView(screen.stickerView);
        screen.findViewById(R.id.typeface3).performClick();
        assertFalse(by3500.sameAs(first));
        assertFalse(screen.captureView(screen.stickerView).sameAs(by3500));

        // The colour button shows the swatch strip and hides the text settings panel.
        screen.findViewById(R.id.setcolor).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.set_text_color).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sl_set_text).getVisibility());
        ((LinearLayout) screen.findViewById(R.id.scrll_ll)).getChildAt(6).performClick();
        // Child 6 of the strip is the swatch expected to set the preview to 0xFFE60111.
        assertEquals(0xFFE60111, ((ColorDrawable) screen.findViewById(R.id.show_select_color).getBackground()).getColor());

        Bitmap picture = saved(screen);
        Bitmap mm = BitmapFactory.decodeResource(screen.getResources(), R.drawable.mm);
        // The saved picture has the width mm decodes to, not the view's size.
        assertEquals(mm.getWidth(), picture.getWidth());
        int red = near(picture, 0xFFE60111);
        // More than 200 near-red pixels show that the text was drawn in the chosen colour.
        assertTrue("text pixels " + red, red > 200);

        // an empty text leaves the plain picture, with no edit frame on it
        Bitmap plain = saved(typed(""));
        // Every saved pixel is within tolerance of mm's pixel at (2, 2). With an empty text,
        // nothing is drawn over the picture, neither text nor an edit frame.
        assertEquals(plain.getWidth() * plain.getHeight(), near(plain, mm.getPixel(2, 2)));
    }
}
