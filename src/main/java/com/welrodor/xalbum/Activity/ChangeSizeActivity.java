/*
 * Lets the user shrink an image from the tool directory by setting its width and height and, for
 * JPEG, its encoding quality, then hands the chosen quality and ratio-lock state back to the
 * caller. Each edit calls ChangeQuality first, which re-encodes the full original into the
 * "quality" scratch file. ChangeSize then decodes that file, resizes it through ImageDealUtil,
 * writes it back, shows it and shows its file size. The width and height fields update each other
 * through text watchers, and isWidthClicked decides which watcher may act, so a field written by
 * code does not start a second pass. With the ratio box checked, the longer side is capped at 1920
 * pixels.
 */
package com.welrodor.xalbum.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvenor.tjutils.FileSizeUtil;
import com.garvenor.tjutils.ImageDealUtil;
import com.welrodor.xalbum.R;
import com.bm.library.PhotoView;
import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.TempUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片的界面类
 *
 */
public class ChangeSizeActivity extends UMActivity {

    private ImageView imgBack;
    private TextView tvFinish;
    private PhotoView imgPicture;

    private TextView tvSize;
    private EditText etWidth;
    private EditText etHight;
    private CheckBox ck;
    /**
     * Original image decoded from the source file. ChangeQuality always re-encodes from this
     * bitmap, and its sides are what an emptied field falls back to.
     */
    private Bitmap bitmap;
    /**
     * Image on screen, replaced after each edit by decoding the freshly written "quality" file
     * again.
     */
    private Bitmap showBitmap;
    private String resultName;
    /**
     * Quality passed to Bitmap.compress. It starts from the caller's extra (100 if absent),
     * follows the seek bar and is returned on finish.
     */
    private int quality;
    private SeekBar skQuality;
    private LinearLayout llayoutQuality;
    /**
     * Either ".jpg" or ".png". It picks the compress format and names the scratch files.
     */
    private String imgType;
    /**
     * 0 when the width field was last touched, 1 for height, and 0 before any touch. Only the
     * matching field's watcher acts, so when ChangeSize writes the other field, that field's
     * watcher does nothing.
     */
    private int isWidthClicked = 0;
    /**
     * Original width over original height, e.g. 4000x3000 gives 1.333. It is set once, so the lock
     * always refers to the source and not to the last resized result.
     */
    private double ratio;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_changesize);

        // findView must run before setListener: its setText and setProgress calls happen while no
        // watcher or seek-bar listener exists yet, so loading the screen does not re-encode
        // anything.
        findView();
        setListener();

    }

    /**
     * 初始化
     */
    private void findView() {
        imgPicture = (PhotoView) findViewById(R.id.img_changesize_picture);
        imgPicture.enable();
        imgBack = (ImageView) findViewById(R.id.img_changesize_back);
        tvSize = (TextView) findViewById(R.id.tv_changesize_size);
        tvFinish = (TextView) findViewById(R.id.tv_changesize_finish);

        etWidth = (EditText) findViewById(R.id.et_changesize_width);
        etHight = (EditText) findViewById(R.id.et_changesize_height);
        ck = (CheckBox) findViewById(R.id.ck_changesize);
        skQuality = (SeekBar) findViewById(R.id.quality);
        llayoutQuality = (LinearLayout) findViewById(R.id.llayout_changesize_quality);
        Intent intent = getIntent();
        resultName = intent.getStringExtra("resultName");
        quality = intent.getIntExtra("quality", 100);
        // A ratio extra of 1, or no extra, checks the lock box; any other value leaves it
        // unchecked.
        if (intent.getIntExtra("ratio", 1) == 1) {
            ck.setChecked(true);
        } else {
            ck.setChecked(false);
        }
        System.out.println("resultName = "+resultName);
        bitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + resultName);

        // Any name containing ".jpg" is handled as JPEG; every other name is handled as PNG.
        if (resultName.contains(".jpg")) {
            imgType = ".jpg";
            // Copies the source to the "quality" scratch file that later edits overwrite.
            ImageDealUtil.copyFile(TempUtil.getToolDir(this) + resultName, TempUtil.getToolDir(this) + "quality" + imgType);
            // The first preview is decoded from the "pass" file, not from the source or the copy
            // just made.
            showBitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "pass" + imgType);
            // The bar runs 0-50 and quality is progress x 2.
            skQuality.setProgress(quality / 2);
            skQuality.setEnabled(true);
            llayoutQuality.setVisibility(LinearLayout.VISIBLE);
        } else {
            imgType = ".png";
            ImageDealUtil.copyFile(TempUtil.getToolDir(this) + resultName, TempUtil.getToolDir(this) + "quality" + imgType);
            showBitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "pass" + imgType);
            // PNG encoding ignores the compress quality, so the bar is reset, disabled and hidden.
            skQuality.setProgress(0);
            skQuality.setEnabled(false);
            llayoutQuality.setVisibility(LinearLayout.GONE);
        }

        ratio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
        imgPicture.setImageBitmap(showBitmap);
        // The fields start at the preview's size. This can differ from the original size that the
        // empty-field fallbacks restore.
        width = showBitmap.getWidth();
        height = showBitmap.getHeight();

        etWidth.setText(width + "");
        etHight.setText(height + "");
        // Puts the cursor after the digits so that typing extends the number.
        etWidth.setSelection(etWidth.getText().length());
        etHight.setSelection(etHight.getText().length());

    }

    /**
     * 监听器设置
     */
    private void setListener() {
        // Leaves without setResult, so the caller gets RESULT_CANCELED and no extras.
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChangeSizeActivity.this.finish();
            }
        });

        tvFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns code 200 with ratio 1 or 0 from the box and the current quality. The
                // resized image is not attached; it stays in the "quality" scratch file.
                Intent intent = new Intent();
                if (ck.isChecked()) {
                    intent.putExtra("ratio", 1);
                } else {
                    intent.putExtra("ratio", 0);
                }
                intent.putExtra("quality", quality);
                setResult(200, intent);
                ChangeSizeActivity.this.finish();
            }
        });


        ck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking the box restores the original size. The setText on the last-touched
                // field fires its watcher, which runs ChangeQuality and ChangeSize, so the other
                // side is recomputed from the ratio. Unchecking does nothing until the next edit.
                if (ck.isChecked()) {
                    System.out.println("ratio = " + ratio);
                    etWidth.setText(bitmap.getWidth() + "");
                    etHight.setText(bitmap.getHeight() + "");
                } 
            }
        });

        skQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Runs on every progress step, including each step of a drag, and each step
                // re-encodes and resizes the whole image.
                quality = progress * 2;
                ChangeQuality();
                ChangeSize(2);
            }


        });

        etWidth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isWidthClicked = 0;
                // Returns false so the EditText still takes focus and places the cursor as usual.
                return false;
            }
        });

        etHight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isWidthClicked = 1;
                return false;
            }
        });

        etWidth.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                // Fires after every change to this field. When ChangeSize rewrites this same field
                // (a clamp or an empty fallback), the watcher runs again and the nested pass
                // finishes before the outer one.
                if (isWidthClicked == 0) {
                    ChangeQuality();
                    ChangeSize(0);
                }
            }
        });
        etHight.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                if (isWidthClicked == 1) {
                    ChangeQuality();
                    ChangeSize(1);
                }
            }
        });
    }

    /**
     * 更改质量
     */
    private void ChangeQuality() {
        // Always re-encodes the full-size original into the "quality" file, replacing any earlier
        // resized result. That is why every caller runs ChangeSize straight after it, and each
        // resize starts from the original. Errors are only printed.
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(TempUtil.getToolDir(this) + "quality" + imgType);
            System.out.println("quality = " + quality);
            if (imgType.equals(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
            }
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int width;
    private int height;

    /**
     * 更改大小
     *
     * @param type 0 宽度改变, 1 高度改变, 其他 质量改变
     */
    private void ChangeSize(int type) {
        if (type == 0) {
            if (ck.isChecked()) {
                // Landscape source with the lock on: width is the longer side, so the 1920 cap
                // applies to it, and height becomes width / ratio, truncated. With 4000x3000
                // (ratio 1.333), typing 800 gives height 600, and typing 2400 becomes 1920x1440.
                if (ratio > 1) {
                    if (etWidth.getText() == null | etWidth.getText().toString().equals("")) {
                        etWidth.setText(bitmap.getWidth() + "");
                        etHight.setText(bitmap.getHeight() + "");
                        // changeBitmapByRatio reads only the height field, so the height must be
                        // in place before the call.
                        changeBitmapByRatio();
                    } else if ((double) Integer.parseInt(etWidth.getText().toString()) / ratio < 1) {
                        // A width so small that width / ratio drops under 1 sets height to 1 and
                        // leaves the width as typed.
                        etHight.setText("1");
                        changeBitmapByRatio();
                    } else if (Integer.parseInt(etWidth.getText().toString()) > 1920) {
                        // Writing the width fires the width watcher again, so a nested ChangeSize
                        // runs before the height below is set.
                        etWidth.setText("1920");
                        etHight.setText((int) (Integer.parseInt(etWidth.getText().toString()) / ratio) + "");
                        changeBitmapByRatio();
                    } else {
                        etHight.setText((int) (Integer.parseInt(etWidth.getText().toString()) / ratio) + "");
                        changeBitmapByRatio();
                    }
                } else {
                    // Portrait or square source: height is the longer side, so the cap is checked
                    // on the derived height. With 3000x4000 (ratio 0.75), typing 1500 gives height
                    // 2000, which is over the cap, so the result is width 1440 and height 1920.
                    if (etWidth.getText() == null | etWidth.getText().toString().equals("")) {
                        etWidth.setText(bitmap.getWidth() + "");
                        etHight.setText(bitmap.getHeight() + "");
                        changeBitmapByRatio();
                    } else if ((double) Integer.parseInt(etWidth.getText().toString()) / ratio > 1920.0) {
                        etHight.setText(1920 + "");
                        etWidth.setText((int) (1920 * ratio) + "");
                        changeBitmapByRatio();
                    } else {
                        etHight.setText((int) (Integer.parseInt(etWidth.getText().toString()) / ratio) + "");
                        changeBitmapByRatio();
                    }
                }
            } else {
                // A width within the cap is used as typed; above it the cap, when empty the original.
                if (!etWidth.getText().toString().equals("") && Integer.parseInt(etWidth.getText().toString()) <= 1920) {
                    // The typed height is used unchanged; the sides are not linked here.
                    changeBitmap();
                } else {
                    if (!etWidth.getText().toString().equals("")) {
                        etWidth.setText("1920");
                    } else {
                        etWidth.setText(bitmap.getWidth() + "");
                    }
                    changeBitmap();
                }
            }
        } else if (type == 1) {
            if (ck.isChecked()) {
                // Mirror of the width case: width becomes height x ratio, truncated. For a
                // portrait 3000x4000, typing a height of 2400 becomes 1440x1920.
                if (ratio < 1.0) {
                    if (etHight.getText() == null | etHight.getText().toString().equals("")) {
                        etWidth.setText(bitmap.getWidth() + "");
                        etHight.setText(bitmap.getHeight() + "");
                        changeBitmapByRatio();
                    } else if ((double) Integer.parseInt(etHight.getText().toString()) * ratio < 1.0) {
                        // A height so small that height x ratio drops under 1 sets width to 1 and
                        // leaves the height as typed.
                        etWidth.setText("1");
                        changeBitmapByRatio();
                    } else if (Integer.parseInt(etHight.getText().toString()) > 1920) {
                        etHight.setText("1920");
                        etWidth.setText((int) (Integer.parseInt(etHight.getText().toString()) * ratio) + "");
                        changeBitmapByRatio();
                    } else {
                        etWidth.setText((int) (Integer.parseInt(etHight.getText().toString()) * ratio) + "");
                        changeBitmapByRatio();
                    }
                } else {
                    // Landscape or square source: the cap is checked on the derived width. With
                    // 4000x3000, typing 1800 gives width 2400, so the result is width 1920 and
                    // height (int)(1920 / 1.333) = 1440.
                    if (etHight.getText() == null | etHight.getText().toString().equals("")) {
                        etWidth.setText(bitmap.getWidth() + "");
                        etHight.setText(bitmap.getHeight() + "");
                        changeBitmapByRatio();
                    } else if ((double) Integer.parseInt(etHight.getText().toString()) * ratio > 1920.0) {
                        etWidth.setText(1920 + "");
                        etHight.setText((int) (1920 / ratio) + "");
                        changeBitmapByRatio();
                    } else {
                        etWidth.setText((int) (Integer.parseInt(etHight.getText().toString()) * ratio) + "");
                        changeBitmapByRatio();
                    }
                }

            } else {
                // Without the lock, a height up to 1920 is used as typed, a larger one becomes
                // 1920, and an empty field restores the original height.
                if (!etHight.getText().toString().equals("") && Integer.parseInt(etHight.getText().toString()) <= 1920) {
                    changeBitmap();
                } else {
                    if (!etHight.getText().toString().equals("")) {
                        etHight.setText("1920");
                    } else {
                        etHight.setText(bitmap.getHeight() + "");
                    }
                    changeBitmap();
                }
            }
        } else {
            // Quality change: each empty field falls back to the original side, and the re-encoded
            // file is passed to compSize at the size the fields hold.
            if (etWidth.getText() == null | etWidth.getText().toString().equals("")) {
                width = bitmap.getWidth();
            } else {
                width = Integer.parseInt(etWidth.getText().toString());
            }

            if (etHight.getText() == null | etHight.getText().toString().equals("")) {
                height = bitmap.getHeight();
            } else {
                height = Integer.parseInt(etHight.getText().toString());
            }
            Bitmap bitmap2 = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "quality" + imgType);
            showBitmap = ImageDealUtil.compSize(bitmap2, width, height);
        }

        FileOutputStream fOut;
        try {
            // Writes the result back over the "quality" file at quality 100, so the chosen quality
            // comes from ChangeQuality's encode. The file is then decoded again, so the preview
            // and the size shown match the saved file.
            fOut = new FileOutputStream(TempUtil.getToolDir(this) + "quality" + imgType);
            if (imgType.equals(".jpg")) {
                showBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } else {
                showBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }
            fOut.flush();
            fOut.close();
            showBitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "quality" + imgType);
            imgPicture.setImageBitmap(showBitmap);
            showMessage();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    private void changeBitmap() {
        // Passes both typed values to compSize with nothing linking them, and records both in
        // width and height.
        width = Integer.parseInt(etWidth.getText().toString());
        height = Integer.parseInt(etHight.getText().toString());
        Bitmap bitmap2 = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "quality" + imgType);
        showBitmap = ImageDealUtil.compSize(bitmap2, width,
                height);
    }

    private void changeBitmapByRatio() {
        // Reads only the target height. changeByRatio gets one factor, target height over the
        // file's height, e.g. 600 on a 3000-high file gives 0.2, so the width field is not read.
        // Only height is updated here.
        height = Integer.parseInt(etHight.getText().toString());
        Bitmap bitmap2 = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + "quality" + imgType);
        showBitmap = ImageDealUtil.changeByRatio(
                bitmap2, (double) height
                        / (double) bitmap2.getHeight());
    }

    private String size;

    /**
     * 显示信息
     */
    private void showMessage() {
        // The size text is measured from the saved scratch file, not from the in-memory bitmap.
        size = FileSizeUtil.getAutoFileOrFilesSize(TempUtil.getToolDir(this) + "quality" + imgType);
        tvSize.setText(size);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // 小键盘回车键
            case 160:
                // Runs the finish button's handler, so this key returns the same result as tapping
                // finish. The default handling below still runs for every key.
                tvFinish.performClick();
                break;
        }

        return super.onKeyUp(keyCode, event);
    }


}
