/*
 * Opens the resize screen with a 400x200 result and its "pass" copy in the tool folder. The tests
 * then change the width, the ratio lock and the quality bar, and check the fields, the quality.jpg
 * preview the screen writes, and the returned extras.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.welrodor.xalbum.R;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeSizeActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** As ShareActivity opens it: the result and its "pass" copy in the tool folder. */
    private ChangeSizeActivity open() throws Exception {
        // File names are appended directly to the tool folder path.
        String dir = TempUtil.getToolDir(ctx);
        Album.writePicture(new File(dir + "r.jpg"), 400, 200, 0xff3366cc);
        Album.writePicture(new File(dir + "pass.jpg"), 400, 200, 0xff3366cc);
        // Opened with quality 50 and ratio 1, as ShareActivity passes them.
        return Robolectric.buildActivity(ChangeSizeActivity.class, new Intent(ctx, ChangeSizeActivity.class)
                .putExtra("resultName", "r.jpg").putExtra("ratio", 1).putExtra("quality", 50)).setup().get();
    }

    private Bitmap quality() {
        return BitmapFactory.decodeFile(TempUtil.getToolDir(ctx) + "quality.jpg");
    }

    @Test
    public void aSizeChangeGivesTheNewSizeAndQuality() throws Exception {
        ChangeSizeActivity a = open();
        SeekBar bar = a.findViewById(R.id.quality);
        // The bar runs at half the quality scale: quality 50 shows as progress 25.
        assertEquals(50, bar.getMax());
        assertEquals(25, bar.getProgress());

        ((EditText) a.findViewById(R.id.et_changesize_width)).setText("200"); // the ratio box keeps 2:1
        // With the ratio locked, 400:200 becomes 200:100.
        assertEquals("100", ((EditText) a.findViewById(R.id.et_changesize_height)).getText().toString());
        // Each change rewrites quality.jpg at the new size.
        assertEquals(200, quality().getWidth());
        assertEquals(100, quality().getHeight());

        // Progress 40 gives quality 80 in the result.
        bar.setProgress(40);
        a.findViewById(R.id.tv_changesize_finish).performClick();
        // The screen returns result code 200.
        assertEquals(200, shadowOf(a).getResultCode());
        assertEquals(80, shadowOf(a).getResultIntent().getIntExtra("quality", 0));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("ratio", 0));
        // Finishing keeps the size already chosen.
        assertEquals(100, quality().getHeight());
    }

    @Test
    public void withoutTheRatioAnEmptyWidthIsTheOriginalAndAWideOneTheCap() throws Exception {
        ChangeSizeActivity a = open();
        ((CheckBox) a.findViewById(R.id.ck_changesize)).setChecked(false);
        EditText width = a.findViewById(R.id.et_changesize_width);
        width.setText("");
        // An emptied width falls back to the original 400.
        assertEquals("400", width.getText().toString());
        width.setText("3000");
        // Widths above 1920 are capped; the height stays at 200 because the ratio is off.
        assertEquals("1920", width.getText().toString());
        assertEquals(1920, quality().getWidth());
        assertEquals(200, quality().getHeight());
        width.setText("100");
        // A smaller width is taken as given.
        assertEquals(100, quality().getWidth());
    }
}
