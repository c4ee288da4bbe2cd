/*
 * Lays a foreground image over a background inside a BlendView, so the user can move it, pick one
 * of seventeen blend modes and set its opacity, then merge, mask or share the result. Whenever an
 * image changes or the pair is swapped, addBlendView discards the current BlendView and builds a
 * new one, reapplying the transform, opacity and mode kept in this class's fields. The
 * blendAvailable flag separates live editing from the merged state, in which most controls only
 * show a toast until a new foreground is picked. Images are chosen and masked in other activities,
 * and their results return through onActivityResult keyed by request code.
 */
package com.welrodor.xblend.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tj.oldkits.ImageBlender;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xalbum.Activity.ShareActivity;
import com.welrodor.xblend.R;
import com.welrodor.xblend.view.BlendView;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcommon.view.TJHelpView;
import com.welrodor.xmask.MaskActivity;

public class BoxBlendActivity extends TJActivity{

    private View exchangeBtn;
    private View maskBtn;
    private View mergeBtn;
    private ImageView mergeImageView;

    private ImageView backImageView;
    private ImageView foreImageView;

    private TextView typeBtn;

    private BlendView blendView;

    // blend mode index, 9 = overlay
    private int type = 9;
    /**
     * Snapshot of the view's transform and opacity, copied out of blendView before a swap or a
     * mask launch and pushed back into each new BlendView by addBlendView. The default of 20
     * equals a seek bar progress of 80, because the bar sets 100 minus progress.
     */
    float transparencyValue = 20f;
    float scale = 1f;
    float degree = 0f;
    Point translate = new Point(0, 0);


    private PopupWindow mBlendpopUpWindow;
    private LinearLayout mLLpopUpwindow;

    /**
     * Display-scaled images handed to the BlendView; after a merge, backBitmap holds the merged
     * picture while foreBitmap keeps its last image.
     */
    private Bitmap backBitmap;
    private Bitmap foreBitmap;
    /**
     * Backing object for a background picked from the album; it stays null while the built-in
     * drawable is shown, and share() relies on that to choose its file title. The foreground's
     * counterpart is tjBitmap.
     */
    private TJBitmap backTJBitmap;

    /**
     * True while a live BlendView is editable; set by addBlendView and cleared by a merge.
     */
    private boolean blendAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_blend);
        // Order matters: addBlendView needs both bitmaps from initBitmap, and initView runs
        // afterwards, so on this first call mergeImageView and blendView are still null and
        // addBlendView skips them.
        initBitmap();
        addBlendView();
        initView();
    }

    private void initView() {
        mergeImageView = (ImageView) findViewById(R.id.mergeImageView);
        initBtn();



        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (blendAvailable) {
                    // Progress is inverted into transparency, e.g. progress 30 gives
                    // setTransparencyValue(70); moves made after a merge are ignored.
                    blendView.setTransparencyValue(100 - progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!blendAvailable){
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void showPopuWindow() {// 显示PopupWindow

        // The popup and its item layout are inflated anew on every tap of the mode button, so each
        // menu gets fresh listeners.
        mLLpopUpwindow = (LinearLayout) View.inflate(getApplicationContext(),
                R.layout.pop_up_window_share, null);

        // Sized 90 by 350 dp; the true flag makes it focusable.
        mBlendpopUpWindow = new PopupWindow(mLLpopUpwindow,
                CommonUtil.dip2px(this, 90), CommonUtil.dip2px(this, 350), true);

        LinearLayout relativeLayout= (LinearLayout) View.inflate(getApplicationContext(),R.layout.item_blend_popup_window, null);

        mBlendpopUpWindow.setAnimationStyle(R.style.selectblendstyle);

        // An empty drawable background is set; with a focusable PopupWindow this is the usual way
        // to let an outside touch dismiss it.
        mBlendpopUpWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        typeBtn.getLocationOnScreen(location);//获取控件在屏幕的位置

        // The y offset subtracts the popup height from the button's screen top, so the popup sits
        // directly above the button.
        mBlendpopUpWindow.showAtLocation(typeBtn, Gravity.NO_GRAVITY, location[0], location[1]-mBlendpopUpWindow.getHeight());

        // The items are attached after the popup is shown, and update() then refreshes it with the
        // new content.
        mLLpopUpwindow.addView(relativeLayout);

        mBlendpopUpWindow.update();

        TextView t1 = (TextView) relativeLayout.findViewById(R.id.blend_normal);
        t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every item follows the same steps: close the popup, relabel the button, apply
                // the mode to the live view, and store its index in type. That index is what
                // addBlendView reapplies after a rebuild and what getHQBlend gets when masking, so
                // each index must match the mode applied on the line above it.
                mBlendpopUpWindow.dismiss();
                typeBtn.setText(getString(R.string.blend_pop_up_1));
                blendView.normal();
                type = 0;
            }
        });

        TextView t2 = (TextView) relativeLayout.findViewById(R.id.blend_darken);
        t2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                typeBtn.setText(getString(R.string.blend_pop_up_3));
                blendView.darken();
                type = 1;
            }
        });

        TextView t3 = (TextView) relativeLayout.findViewById(R.id.blend_lighten);
        t3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                typeBtn.setText(getString(R.string.blend_pop_up_6));
                blendView.lighten();
                type = 2;
            }
        });

        TextView t4 = (TextView) relativeLayout.findViewById(R.id.blend_mltiply);
        t4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.mltiply();
                typeBtn.setText(getString(R.string.blend_pop_up_2));
                type = 3;
            }
        });

        TextView t5 = (TextView) relativeLayout.findViewById(R.id.blend_colorBurn);
        t5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.colorBurn();
                typeBtn.setText(getString(R.string.blend_pop_up_4));
                type = 4;
            }
        });

        TextView t6 = (TextView) relativeLayout.findViewById(R.id.blend_linerBurn);
        t6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.linerBurn();
                typeBtn.setText(getString(R.string.blend_pop_up_5));
                type = 5;
            }
        });

        TextView t7 = (TextView) relativeLayout.findViewById(R.id.blend_screen);
        t7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.screen();
                typeBtn.setText(getString(R.string.blend_pop_up_7));
                type = 6;
            }
        });

        TextView t8 = (TextView) relativeLayout.findViewById(R.id.blend_colorDodge);
        t8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.colorDodge();
                typeBtn.setText(getString(R.string.blend_pop_up_8));
                type = 7;
            }
        });

        TextView t9 = (TextView) relativeLayout.findViewById(R.id.blend_linearDodge);
        t9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.linearDodge();
                typeBtn.setText(getString(R.string.blend_pop_up_9));
                type = 8;
            }
        });

        TextView t10 = (TextView) relativeLayout.findViewById(R.id.blend_overlay);
        t10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.overlay();
                typeBtn.setText(getString(R.string.blend_pop_up_10));
                type = 9;
            }
        });

        TextView t11 = (TextView) relativeLayout.findViewById(R.id.blend_softLight);
        t11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.softLight();
                typeBtn.setText(getString(R.string.blend_pop_up_11));
                type = 10;
            }
        });

        TextView t12 = (TextView) relativeLayout.findViewById(R.id.blend_hardLight);
        t12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.hardLight();
                typeBtn.setText(getString(R.string.blend_pop_up_12));
                type = 11;
            }
        });

        TextView t13 = (TextView) relativeLayout.findViewById(R.id.blend_vivdLight);
        t13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.vivdLight();
                typeBtn.setText(getString(R.string.blend_pop_up_13));
                type = 12;
            }
        });

        TextView t14 = (TextView) relativeLayout.findViewById(R.id.blend_linearLight);
        t14.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.linearLight();
                typeBtn.setText(getString(R.string.blend_pop_up_14));
                type = 13;
            }
        });

        TextView t15 = (TextView) relativeLayout.findViewById(R.id.bledn_pinLight);
        t15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.pinLight();
                typeBtn.setText(getString(R.string.blend_pop_up_15));
                type = 14;
            }
        });

        TextView t16 = (TextView) relativeLayout.findViewById(R.id.blend_difference);
        t16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.difference();
                typeBtn.setText(getString(R.string.blend_pop_up_16));
                type = 15;
            }
        });

        TextView t17 = (TextView) relativeLayout.findViewById(R.id.blend_exclusion);
        t17.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBlendpopUpWindow.dismiss();
                blendView.exclusion();
                typeBtn.setText(getString(R.string.blend_pop_up_17));
                type = 16;
            }
        });
    }

    private void initBtn(){

        View titleName = findViewById(R.id.titleName);
        titleName.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                int[] ids = new int[]{R.mipmap.blend1, R.mipmap.blend2, R.mipmap.blend3, R.mipmap.blend4};
                // Opens a help view over four bundled images.
                new TJHelpView(BoxBlendActivity.this, ids, "混合");
            }
        });

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background cannot be re-picked after a merge, because backBitmap then holds
                // the merged result.
                if (!blendAvailable) {
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(BoxBlendActivity.this, AddSingleActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        });

        foreImageView = (ImageView) findViewById(R.id.foreImageView);
        foreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a foreground is always allowed; its result calls addBlendView, which is
                // the only way back out of the merged state.
                Intent intent = new Intent(BoxBlendActivity.this, AddSingleActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        exchangeBtn = findViewById(R.id.exchangeBtn);
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blendAvailable) {
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.lockForOneSec(v);
                    // The transform is read before swapping because addBlendView creates a fresh
                    // view, and these fields are how the current position, angle, scale and
                    // opacity survive into it.
                    scale = blendView.getAbsoluteScale();
                    degree = blendView.getAbsoluteDegree();
                    translate = blendView.getAbsoluteTranslate();
                    transparencyValue = blendView.getTransparencyValue();

                    Bitmap temBitmap = backBitmap;
                    backBitmap = foreBitmap;
                    foreBitmap = temBitmap;

                    // The TJBitmap owners are swapped together with the bitmaps, so delete(),
                    // share titles and masking keep following the image they belong to.
                    TJBitmap temTjBitmap = backTJBitmap;
                    backTJBitmap = tjBitmap;
                    tjBitmap = temTjBitmap;

                    backImageView.setImageBitmap(backBitmap);
                    foreImageView.setImageBitmap(foreBitmap);

                    addBlendView();
                }
            }
        });

        typeBtn = (TextView) findViewById(R.id.typeBtn);
        typeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blendAvailable) {
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    showPopuWindow();
                }
            }
        });

        mergeBtn = findViewById(R.id.mergeBtn);
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blendAvailable) {
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(BoxBlendActivity.this)
                            .setMessage("合并图像？")
                            .setPositiveButton("合并", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flattened layers replace the background, so later
                                    // shares, masks and rebuilds all start from the merged image.
                                    backBitmap = blendView.mergeLayers();

                                    blendView.setVisibility(View.INVISIBLE);
                                    blendAvailable = false;

                                    mergeImageView.setVisibility(View.VISIBLE);
                                    mergeImageView.setImageBitmap(backBitmap);
                                    backImageView.setImageBitmap(backBitmap);
                                    // Only the thumbnail changes to a placeholder icon; foreBitmap
                                    // still holds the previous foreground.
                                    foreImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blend_select_icon));
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        });

        maskBtn = findViewById(R.id.maskBtn);
        maskBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if (!blendAvailable) {
                    Toast.makeText(BoxBlendActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    // The buttons stay disabled until onActivityResult, which unlocks them
                    // whatever the result was.
                    lockBtn();
                    // The built-in foreground has no TJBitmap, so one is created from the current
                    // foreBitmap before masking.
                    if (tjBitmap == null){
                        tjBitmap = new TJBitmap(getApplicationContext(), foreBitmap, 0);
                    }
                    tjBitmap.change2Couple();
                    tjBitmap.createBackBitmap(backBitmap);

                    scale = blendView.getAbsoluteScale();
                    degree = blendView.getAbsoluteDegree();
                    translate = blendView.getAbsoluteTranslate();
                    transparencyValue = blendView.getTransparencyValue();

                    // The background is mapped into the foreground's frame with the current scale,
                    // angle and offset, then blended with the selected mode against the
                    // display-scaled foreground, and the result is stored on the TJBitmap as its
                    // RGB mask image.
                    Bitmap castBitmap = ImageBasicOperation.backCastingForeWithParameters(backBitmap, foreBitmap, scale, degree, translate.x, translate.y);
                    ImageBlender imageBlender = new ImageBlender();
                    Bitmap fuseBitmap = imageBlender.getHQBlend(castBitmap, CommonUtil.scaleBitmap2Show(tjBitmap.getRGBBitmap()), type);
                    tjBitmap.createRgbMaskBitmap(fuseBitmap);

                    Intent intent = new Intent(BoxBlendActivity.this, MaskActivity.class);
                    // The transform and opacity go along as extras; the masked image returns under
                    // request code 300.
                    intent.putExtra("scale", scale);
                    intent.putExtra("degree", degree);
                    intent.putExtra("translate_x", translate.x);
                    intent.putExtra("translate_y", translate.y);
                    intent.putExtra("transparency", transparencyValue);
                    startTJActivityForResult(intent, 300);
                }
            }
        });

        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap resultBitmap;
                // In live mode the view renders the blend; after a merge the merged background is
                // already the result.
                if (blendAvailable) {
                    resultBitmap = blendView.getResultImage();
                } else {
                    resultBitmap = backBitmap;
                }

                share(resultBitmap);
            }
        });
    }

    private void share(Bitmap resultBitmap) {
        Intent intent = new Intent(BoxBlendActivity.this, ShareActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("to", 1);
        String title;
        // The saved file is named after the album background's title, or after the current time in
        // milliseconds followed by a fixed suffix when the built-in background is in use.
        if (backTJBitmap != null) {
            title = backTJBitmap.getInfo().getTitle();
        } else {
            title = TempUtil.getSystemTimeMillis() + "c0m0";
        }
        // The image is written as a temporary PNG, and ShareActivity receives only its file name.
        TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, title);
        String resultName = title + ".png";
        intent.putExtra("resultName", resultName);
        startActivity(intent);
    }

    private void initBitmap(){

        // Built-in sample images, scaled for display, shown until the user picks their own.
        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backblend);
        backBitmap = CommonUtil.scaleBitmap2Show(backBitmap);

        foreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.forblend);
        foreBitmap = CommonUtil.scaleBitmap2Show(foreBitmap);
    }

    private void addBlendView(){
        // Every rebuild re-enters live mode and hides the merged preview.
        blendAvailable = true;

        if (mergeImageView != null) {
            mergeImageView.setVisibility(View.GONE);
        }
        if (blendView != null) {
            // The old view's timer is stopped before that view is dropped.
            blendView.closeTimer();
        }

        blendView = new BlendView(getApplicationContext());
        // The view is made square, with each side equal to the screen width.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.START_OF);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout workView = (RelativeLayout) findViewById(R.id.workView);
        // Clearing the container first means there is never more than one BlendView inside it.
        workView.removeAllViews();
        workView.addView(blendView, params);
        // Opacity and both images are set at once, while the transform and mode are applied on the
        // main thread after a delay.
        blendView.setTransparencyValue(transparencyValue);
        blendView.setBase(backBitmap);
        blendView.setBlend(foreBitmap);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable reads the blendView field when it runs, so if another rebuild
                // happens within the delay, the values land on the newer view. The degree is
                // passed negated.
                blendView.setParameters(scale, -degree, translate);
                blendView.setBlendMode(type);

            }
        }, 300);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The mode is applied a second time one second after the rebuild.
                blendView.setBlendMode(type);

            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Buttons locked before the mask launch are released here even when the result is
        // cancelled.
        unLockBtn();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The previous background's TJBitmap is deleted before it is replaced, so only
                    // one is held at a time.
                    if (backTJBitmap != null) {
                        backTJBitmap.delete();
                    }
                    backTJBitmap = new TJBitmap(getApplicationContext(), (Info)data.getParcelableExtra("info"));
                    backBitmap = CommonUtil.scaleBitmap2Show(backTJBitmap.getShowBitmap());
                    backImageView.setImageBitmap(backBitmap);
                    addBlendView();
                    break;
                case 102:
                    if (tjBitmap != null) {
                        tjBitmap.delete();
                    }
                    tjBitmap = new TJBitmap(getApplicationContext(), (Info)data.getParcelableExtra("info"));
                    foreBitmap = CommonUtil.scaleBitmap2Show(tjBitmap.getShowBitmap());
                    foreImageView.setImageBitmap(foreBitmap);
                    addBlendView();
                    break;
                case 200:
                    // Codes 200 and 300 take the same path: the returned info becomes the new
                    // foreground, and the view is rebuilt with the saved transform.
                    tjBitmap = new TJBitmap(getApplicationContext(), (Info)data.getParcelableExtra("info"));
                    foreBitmap = tjBitmap.getShowBitmap();
                    foreBitmap = CommonUtil.scaleBitmap2Show(foreBitmap);
                    foreImageView.setImageBitmap(foreBitmap);
                    addBlendView();
                    break;
                case 300:
                    tjBitmap = new TJBitmap(getApplicationContext(), (Info)data.getParcelableExtra("info"));
                    foreBitmap = tjBitmap.getShowBitmap();
                    foreBitmap = CommonUtil.scaleBitmap2Show(foreBitmap);
                    foreImageView.setImageBitmap(foreBitmap);
                    addBlendView();
                    break;
                // Shares the current result exactly as the share button does.
                case 1000:
                    Bitmap resultBitmap;
                    if (blendAvailable) {
                        resultBitmap = blendView.getResultImage();
                    } else {
                        resultBitmap = backBitmap;
                    }
                    share(resultBitmap);
                    break;
                default:
                    break;
            }
        }
    }

    private void lockBtn(){
        // The mode button and the share button are left out and stay clickable.
        maskBtn.setClickable(false);
        exchangeBtn.setClickable(false);
        mergeBtn.setClickable(false);
        backImageView.setClickable(false);
        foreImageView.setClickable(false);
    }

    private void unLockBtn(){
        maskBtn.setClickable(true);
        exchangeBtn.setClickable(true);
        mergeBtn.setClickable(true);
        backImageView.setClickable(true);
        foreImageView.setClickable(true);
    }

    @Override
    public void finish() {
        // The closing is delayed 500 ms after the view's timer is stopped, and myFinish then does
        // the real finish.
        blendView.closeTimer();
        Handler hander = new Handler();
        hander.postDelayed(new Runnable() {

            @Override
            public void run() {
                myFinish();
            }
        }, 500);
    }

    /**
     * Inside the anonymous Runnable, super would not refer to the activity's parent, and calling
     * finish() would re-enter the override and schedule itself again, so this helper is what
     * reaches TJActivity.finish.
     */
    private void myFinish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Both picked images' TJBitmaps are deleted when the activity is destroyed.
        if (tjBitmap != null) {
            tjBitmap.delete();
        }
        if (backTJBitmap != null) {
            backTJBitmap.delete();
        }
        super.onDestroy();
    }
}
