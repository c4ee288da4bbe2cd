/*
 * Shows one of FilterFactory's looks over a picture and blends it with the original at the
 * strength bar's level. The preview works on a scaled copy. Picking a look runs the GPU filter
 * once and caches the output in lookRgb. Moving the bar only re-blends showRgb with lookRgb and
 * masks the result with showMask. Done filters and blends the full-size orRgba again, writes it
 * into tjBitmap, then shares it in box mode or calls commonDone otherwise.
 */
package com.example.zhangtian.xspecial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tj.activity.newfilter.FilterFactory;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The special-effects screen (LayerActivity for requests 200 and 400; AddSingleActivity with
 * "box"): one of FilterFactory's twelve looks over the image, at a strength from 0 to 100 (the
 * look mixed into the original). Done writes the result into the image and returns it; in box mode
 * it goes on to the share screen instead.
 */
public class SpecialActivity extends TJActivity {
    /** The looks' names, by FilterFactory's index. */
    private static final int[] LOOK_NAMES = {R.string.filter_normal, R.string.filter_inkwell,
            R.string.filter_hudson, R.string.filter_valencia, R.string.filter_amaro, R.string.filter_sierra,
            R.string.filter_lomo, R.string.filter_rise, R.string.filter_xproii, R.string.filter_earlybird,
            R.string.filter_sutro, R.string.filter_brannan};

    /**
     * Read once from the "box" extra; onDone uses it to choose between sharing and commonDone.
     */
    private boolean box;
    /**
     * Index into LOOK_NAMES and FilterFactory. applyLook reads this field, so it must hold the new
     * index before applyLook runs.
     */
    private int look = 0;
    /**
     * The preview-sized copy of orRgba; every preview blend starts from it.
     */
    private Bitmap showRgb;
    private Bitmap showMask;
    /**
     * showRgb with the current look applied, cached so that a strength change needs no new GPU
     * pass.
     */
    private Bitmap lookRgb;
    private ImageView imageView;
    private SeekBar strengthBar;
    /**
     * The look entry now marked selected; chooseLook clears it before marking another, so at most
     * one entry is selected.
     */
    private View curLookView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When miss is set, the method returns here and none of the views or bitmaps below are set
        // up.
        if (miss) {
            return;
        }
        setContentView(R.layout.activity_special);
        box = getIntent().getBooleanExtra("box", false);

        showRgb = CommonUtil.scaleBitmap2Show(orRgba);
        // orMask is scaled to exactly showRgb's width and height, so the blended preview and the
        // mask match in size for combineRgbAndMask.
        showMask = Bitmap.createScaledBitmap(orMask, showRgb.getWidth(), showRgb.getHeight(), true);
        // A non-null starting value until chooseLook(0) below replaces it with a filtered copy.
        lookRgb = showRgb;
        imageView = (ImageView) findViewById(R.id.specialImage);

        strengthBar = (SeekBar) findViewById(R.id.specialStrength);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only re-blends the cached look with the preview, so no filter runs while the bar
                // is dragged.
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        LinearLayout looks = (LinearLayout) findViewById(R.id.specialLooks);
        for (int i = 0; i < LOOK_NAMES.length; i++) {
            TextView lookView = (TextView) getLayoutInflater().inflate(R.layout.item_special_look, looks, false);
            lookView.setText(LOOK_NAMES[i]);
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            lookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseLook(index, v);
                }
            });
            looks.addView(lookView);
        }
        // Child 0 is the first entry added by the loop (index 0). Choosing it marks one entry and
        // fills the preview before any tap.
        chooseLook(0, looks.getChildAt(0));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before onDone, so a second tap cannot filter and save the
                // picture again.
                v.setClickable(false);
                onDone();
            }
        });
    }

    private void chooseLook(int index, View lookView) {
        if (curLookView != null) {
            curLookView.setSelected(false);
        }
        curLookView = lookView;
        lookView.setSelected(true);
        // look must be set before the next line, because applyLook builds its filter from this
        // field.
        look = index;
        lookRgb = applyLook(showRgb);
        updatePreview();
    }

    private void updatePreview() {
        // The blend uses the bar's current progress, so the preview always reflects both the
        // chosen look and the strength.
        imageView.setImageBitmap(ImageBasicOperation.combineRgbAndMask(
                mix(showRgb, lookRgb, strengthBar.getProgress()), showMask));
    }

    private void onDone() {
        // Re-filters the full-size orRgba rather than scaling up the preview, using the look and
        // strength left on screen.
        tjBitmap.modifyRGBBitmap(mix(orRgba, applyLook(orRgba), strengthBar.getProgress()));
        if (box) {
            share(tjBitmap.getShowBitmap());
        } else {
            commonDone();
        }
    }

    /**
     * Each call builds a new GPUImage, sets rgb and the filter for the current look, and returns
     * the filtered bitmap.
     */
    private Bitmap applyLook(Bitmap rgb) {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(rgb);
        gpuImage.setFilter(FilterFactory.createFilter(this, look));
        return gpuImage.getBitmapWithFilterApplied();
    }

    /** The look mixed into the original: strength 0 gives the original, 100 the look. */
    private static Bitmap mix(Bitmap or, Bitmap look, int strength) {
        // Reads both bitmaps as w × h pixel arrays taken from or's size, so look must be at least
        // that size.
        int w = or.getWidth(), h = or.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        or.getPixels(a, 0, w, 0, 0, w, h);
        look.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            // Alpha is taken from the original pixel only.
            int p = a[i], q = b[i], out = p & 0xff000000;
            // s = 16, 8, 0 picks red, green and blue. Each channel is c + (look − c) × strength /
            // 100 with integer division. For example, c = 100, look 200, strength 50 gives 150,
            // and c = 200, look 100 gives 200 − 50 = 150.
            for (int s = 16; s >= 0; s -= 8) {
                int c = (p >> s) & 0xff;
                out |= (c + (((q >> s) & 0xff) - c) * strength / 100) << s;
            }
            a[i] = out;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, w, 0, 0, w, h);
        return result;
    }

    /** As the other box screens: the result into the tool folder, then the share screen. */
    private void share(Bitmap resultBitmap) {
        // A millisecond time stamp plus a fixed suffix names the saved file.
        String resultTitle = TempUtil.getSystemTimeMillis() + "c0m0";
        Intent intent = new Intent(this, ActivityClassUtil.getShareActivity());
        intent.putExtra("from", 0);
        intent.putExtra("to", 1);
        String resultName;
        // Type 0 saves a JPEG and any other type saves a PNG. The share screen receives the file
        // name with the matching extension.
        if (tjBitmap.getInfo().getType() == 0) {
            TempUtil.saveBitmap2Temp(getApplicationContext(), resultBitmap, resultTitle);
            resultName = resultTitle + ".jpg";
        } else {
            TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, resultTitle);
            resultName = resultTitle + ".png";
        }
        intent.putExtra("resultName", resultName);
        startActivity(intent);
    }
}
