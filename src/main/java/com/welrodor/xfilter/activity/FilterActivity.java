package com.welrodor.xfilter.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.garvenor.tj.R;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xfilter.view.ImageAdjustView;

/**
 * The adjust screen (LayerActivity and ToolActivity start it for requests 200 and 400): the image
 * in an ImageAdjustView, a button for each of its nine adjustments and one slider (0-200) for the
 * chosen one. Done filters the full-size RGB, writes it back into the image and returns it.
 */
public class FilterActivity extends TJActivity {
    /** The buttons in ImageAdjustView's type order: brightness ... hue. */
    private static final int[] TYPE_BUTTONS = {R.id.adjustBrightness, R.id.adjustContrast, R.id.adjustSaturation,
            R.id.adjustTemperature, R.id.adjustTint, R.id.adjustExposure, R.id.adjustVignette,
            R.id.adjustSharpness, R.id.adjustHue};

    private ImageAdjustView adjustView;
    private SeekBar seekBar;
    private View curTypeBtn;
    /** Renders the preview once a burst of slider changes is over. */
    private final Runnable preview = new Runnable() {
        @Override
        public void run() {
            adjustView.setFliter(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (miss) {
            return;
        }
        setContentView(R.layout.activity_filter);

        adjustView = (ImageAdjustView) findViewById(R.id.adjustView);
        Bitmap show = CommonUtil.scaleBitmap2Show(orRgba);
        adjustView.setImage(show);
        adjustView.setOrMask(Bitmap.createScaledBitmap(orMask, show.getWidth(), show.getHeight(), true));

        seekBar = (SeekBar) findViewById(R.id.adjustSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                adjustView.setParmeter(progress);
                bar.removeCallbacks(preview);
                bar.post(preview);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        for (int i = 0; i < TYPE_BUTTONS.length; i++) {
            final int type = i;
            findViewById(TYPE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseType(type, v);
                }
            });
        }
        chooseType(0, findViewById(TYPE_BUTTONS[0]));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                tjBitmap.modifyRGBBitmap(adjustView.getFilterBitmap(orRgba));
                commonDone();
            }
        });
    }

    /** The slider takes up the chosen adjustment's stored value; setting it changes nothing. */
    private void chooseType(int type, View btn) {
        if (curTypeBtn != null) {
            curTypeBtn.setSelected(false);
        }
        curTypeBtn = btn;
        btn.setSelected(true);
        adjustView.setCurrentType(type);
        seekBar.setProgress(adjustView.getFilterProgressValues()[type]);
    }
}
