/*
 * Lets the user refine a cut-out figure by hand over its background. The figure (display-sized RGB
 * with mask channel 0 as alpha) and an editable alpha from mask channel 1, or channel 2 when
 * fromBlend is set, are handed to a MagicMatteView. Intent extras set the layout and the figure's
 * transform before any view is built. Every later change of alpha, whether reverse selection or a
 * result from MatActivity, rebuilds that view through addMatteView. Done writes the edited alpha
 * back into tjBitmap's mask, share composes a result image for the share screen, and finish waits
 * for the view's timer to stop.
 */
package com.welrodor.xmask;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.oldkits.TJUtil;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcommon.view.TJHelpView;
import com.welrodor.xmask.view.MagicMatteView;
import com.welrodor.xmat.activity.MatActivity;

public class MaskActivity extends TJActivity {
    private FrameLayout workLayout;
    private MagicMatteView magicMatteView;

    /* 布局设置【主界面】 */
    private boolean box;
    /* 人物相关参数 */
    float scale = 1;
    /**
     * The figure transform read in initPara and passed unchanged to the matte layer on every
     * rebuild; the defaults 1, 0, (0,0) and 0 leave the figure unscaled, unrotated and unmoved.
     */
    float degree = 0;
    Point translate = new Point(0, 0);
    float transparency = 0;
    /* 几层图像 */
    Bitmap backBitmap;
    /**
     * Display-sized RGB image whose alpha is channel 0 of the scaled mask, built once in
     * initBitmap.
     */
    Bitmap filmBitmap;
    /**
     * The alpha the matte view starts from; it is replaced by reverse selection and by both
     * MatActivity results, each followed by addMatteView.
     */
    Bitmap alphaMaskBitmap;
    Bitmap rgbMaskBitmap;

    /**
     * Chooses mask channel 2 instead of 1, both for the alpha loaded in initBitmap and for the one
     * written in onDone, and selects updateMaskBitmap over modifyMaskBitmap.
     */
    private boolean fromBlend = false;
    /**
     * Makes onResume record the bottom bar's rest position only once.
     */
    private boolean first = true;
    private int brushStatus = 0; // 标记当前笔刷状况 0/擦除 1/涂

    /**
     * 0 takes the forward matting path with request code 100; any other value mattes the
     * background in reverse with request code 200.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needOr = false;

        setContentView(R.layout.activity_mask);

        // box, from and fromBlend are read before initView(), because initBtn() uses them to pick the buttons
        // and the matting mode.
        box = getIntent().getBooleanExtra("box", false);
        from = getIntent().getIntExtra("from", 0);
        fromBlend = getIntent().getBooleanExtra("fromBlend", false);

        // initPara has to run before initView, because addMatteView passes scale, degree,
        // translate and transparency to the matte layer.
        initPara();
        initView();
    }

    private void initPara() {
        Intent data = getIntent();
        scale = data.getFloatExtra("scale", 1);
        degree = data.getFloatExtra("degree", 0);
        translate.x = data.getIntExtra("translate_x", 0);
        translate.y = data.getIntExtra("translate_y", 0);
        transparency = data.getFloatExtra("transparency", 0);
    }

    private void initView() {
        // The listeners read magicMatteView only when tapped, by which time addMatteView at the
        // end of this method has created it.
        initBtn();

        initBitmap();

        initBottomView();
        workLayout = findViewById(R.id.workLayout);
        addMatteView();
    }

    private void addMatteView() {
        // Removing the previous view keeps a single matte view in the layout when this runs again;
        // the new view is built only from the fields, so its starting state is alphaMaskBitmap
        // plus the stored transform.
        workLayout.removeAllViews();
        magicMatteView = new MagicMatteView(this);
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        magicMatteView.setLayoutParams(lp);

        magicMatteView.initBackgroundLayer(backBitmap);
        magicMatteView.initMatteLayer(filmBitmap, rgbMaskBitmap, alphaMaskBitmap, scale, degree, translate, transparency);

        workLayout.addView(magicMatteView);

        // After 300 ms the brush mode kept in brushStatus is applied to the fresh view, so a
        // rebuild keeps the user's eraser or paint choice: 0 sets the clear flag, 1 unsets it.
        magicMatteView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (brushStatus == 0) {
                    magicMatteView.setClearBrushFlag(true);

                } else {
                    magicMatteView.setClearBrushFlag(false);
                }
            }
        }, 300);


    }

    private void initBitmap() {
        // The mask is scaled to display size first so that its channels line up with the
        // display-sized RGB image they are combined with.
        Bitmap scaleMask = CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap());
        Bitmap firstAlphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(scaleMask, 0);
        filmBitmap = ImageBasicOperation.combineRgbAndAlpha(CommonUtil.scaleBitmap2Show(tjBitmap.getRGBBitmap()),
                firstAlphaBitmap);
        // The editable alpha comes from channel 1, or from channel 2 when fromBlend is true;
        // onDone writes back to the same channel.
        int channel = 1;
        if (fromBlend) {
            channel = 2;
        }
        alphaMaskBitmap = ImageBasicOperation.readMaskchannelWithIndex(scaleMask, channel);

        backBitmap = tjBitmap.getBackBitmap();
        rgbMaskBitmap = tjBitmap.getRgbMaskBitmap();
    }

    private void initBtn() {
        // 帮助页
        View titleName = findViewById(R.id.titleName);
        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] helpImages = {R.mipmap.mask1, R.mipmap.mask2, R.mipmap.mask3, R.mipmap.mask4, R.mipmap.mask5,
                        R.mipmap.mask6};
                new TJHelpView(MaskActivity.this, helpImages, "抠图");
            }
        });

        // 返回按钮
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 完成按钮
        View doneBtn = findViewById(R.id.done);
        View shareBtn = findViewById(R.id.shareBtn);
        // In the box layout only share is active; otherwise only done is active, and it makes
        // itself unclickable on the first tap so onDone cannot run twice.
        if (box) {
            doneBtn.setVisibility(View.INVISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.lockForOneSec(v);
                    onShare();
                }
            });

        } else {
            shareBtn.setVisibility(View.INVISIBLE);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setClickable(false);
                    onDone();
                }
            });
        }

        // 画笔按钮
        final View eraseBtnIcon = findViewById(R.id.eraseBtnIcon);
        final View paintBtnIcon = findViewById(R.id.paintBtnIcon);

        final View eraseBtn = findViewById(R.id.eraseBtn);
        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Erase and paint swap the highlight, set the view's brush flag and store
                // brushStatus, which addMatteView reapplies after each rebuild.
                eraseBtnIcon.setBackgroundResource(R.drawable.mask_choice);
                paintBtnIcon.setBackgroundDrawable(null);
                magicMatteView.setClearBrushFlag(true);

                brushStatus = 0;
            }
        });
        final View paintBtn = findViewById(R.id.paintBtn);
        paintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseBtnIcon.setBackgroundDrawable(null);
                paintBtnIcon.setBackgroundResource(R.drawable.mask_choice);
                magicMatteView.setClearBrushFlag(false);

                brushStatus = 1;
            }
        });


        // 撤销按钮
        final View undoBtn = findViewById(R.id.undoBtn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-step-limit toast is shown when undo() returns true.
                if (magicMatteView.undo()) {
                    CommonUtil.showToast(getApplicationContext(), "只能撤销五步！");
                }
            }
        });

        // 背景按钮
        final View preBtn = findViewById(R.id.preBtn);
        final ImageView preBtnIcon = (ImageView) findViewById(R.id.preBtnIcon);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeCurrentColor returns the new preview background state; 0, 1 and 2 select
                // the none, white and black icons, and any other value leaves the icon unchanged.
                int preState = magicMatteView.changeCurrentColor();
                switch (preState) {
                    case 0:
                        preBtnIcon.setImageResource(R.drawable.mask_btn_none);
                        break;
                    case 1:
                        preBtnIcon.setImageResource(R.drawable.mask_btn_white);
                        break;
                    case 2:
                        preBtnIcon.setImageResource(R.drawable.mask_btn_black);
                        break;
                }
            }
        });

        // 抠图按钮
        View matBtn = findViewById(R.id.matBtn);
        matBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward path: the brush edits are combined with channel 1 of the scaled mask and
                // stored in channel 2 before MatActivity opens with tempChannel set; on result
                // code 100 channel 2 is read back as the new alpha.
                if (from == 0) {
                    Bitmap alphaBitmap = magicMatteView.getMatteAlphaImage();

                    // 1. 得到抠图修饰之后的前景
                    Bitmap scaleMaskBitmap = CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap());
                    Bitmap secAlphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(scaleMaskBitmap, 1);
                    Bitmap blendAlphaBitmap = ImageBasicOperation.combineTwoAlphas(secAlphaBitmap, alphaBitmap);
                    Bitmap newMaskBitmap = ImageBasicOperation.writeMaskchannelWithIndex(scaleMaskBitmap,
                            blendAlphaBitmap, 2);
                    tjBitmap.updateMaskBitmap(newMaskBitmap);

                    // 2. 跳转到抠图界面
                    Intent intent = new Intent(MaskActivity.this, MatActivity.class);
                    intent.putExtra("tempChannel", true);
                    intent.putExtra("info", tjBitmap.getInfo());
                    MaskActivity.this.startActivityForResult(intent, 100);

                } else {
                    // 1. 以背景图创建临时图像
                    TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), backBitmap, 1);
                    tjBitmap.change2Couple();

                    // 2. 进入抠图界面
                    Intent intent = new Intent(MaskActivity.this, MatActivity.class);
                    intent.putExtra("info", tjBitmap.getInfo());
                    startActivityForResult(intent, 200);
                }
            }
        });

        // 反选按钮
        final View revertBtn = findViewById(R.id.revertBtn);
        revertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse selection: the view's current alpha is inverted on channel 0, then
                // combined with channel 0 of the stored mask, the part that was never cut, and the
                // view is rebuilt from the result.
                Bitmap alphaBitmap = magicMatteView.getMatteAlphaImage();

                // 反相蒙版
                Bitmap inverseMaskBitmap = ImageBasicOperation.inverseMaskChannel(alphaBitmap, 0);

                // 只进行第一层反相，再加上没有扣图的部分
                Bitmap scaleMaskBitmap = CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap());
                Bitmap firstAlphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(scaleMaskBitmap,
                        0);
                alphaMaskBitmap = ImageBasicOperation.combineTwoAlphas(inverseMaskBitmap, firstAlphaBitmap);

                addMatteView();
            }
        });
    }

    /**
     * Unlike onDone, this writes the edited alpha into channel 1 of the stored full-size mask, not
     * the display-scaled one, and only returns the merged image without updating tjBitmap.
     */
    private Bitmap getResultBitmap() {
        Bitmap alphaBitmap = magicMatteView.getMatteAlphaImage();
        Bitmap newMaskBitmap = ImageBasicOperation.writeMaskchannelWithIndex(tjBitmap.getMaskBitmap(), alphaBitmap, 1);
        Bitmap resultBitmap = ImageBasicOperation.combineRgbAndMask(tjBitmap.getRGBBitmap(), newMaskBitmap);
        return resultBitmap;
    }

    private void onSave() {
        Bitmap resultBitmap = getResultBitmap();

        CommonUtil.saveMyBitmap(this, resultBitmap);
    }

    private void onShare() {
        Bitmap resultBitmap = getResultBitmap();
        // The result is saved as a temporary PNG under the image title, and the share screen
        // receives that title plus ".png", for example "photo" becomes "photo.png", together with
        // from 0 and to 1.
        Intent intent = new Intent(this, ActivityClassUtil.getShareActivity());
        intent.putExtra("from", 0);
        intent.putExtra("to", 1);
        String title = tjBitmap.getInfo().getTitle();
        TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, title);
        String resultName = title + ".png";
        intent.putExtra("resultName", resultName);
        startActivity(intent);
    }

    /**
     * 完成修改并退出
     */
    private void onDone() {
        // The alpha is written into the channel it was read from in initBitmap, then commonDone
        // from the base class completes the screen.
        Bitmap alphaBitmap = magicMatteView.getMatteAlphaImage();
        int channel = 1;
        if (fromBlend) {
            channel = 2;
        }
        Bitmap newMaskBitmap = ImageBasicOperation.writeMaskchannelWithIndex(tjBitmap.getMaskBitmap(),
                alphaBitmap, channel);

        if (fromBlend) {
            tjBitmap.updateMaskBitmap(newMaskBitmap);
        } else {
            tjBitmap.modifyMaskBitmap(newMaskBitmap);
        }

        commonDone();
    }

    @Override
    public void finish() {
        // The view's timer is stopped first and the real finish happens 500 ms later.
        magicMatteView.cancelTimer();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calling finish() here would reenter this override and reschedule forever;
                // myFinish reaches Activity.finish through super instead.
                myFinish();
            }
        }, 500);
    }

    private void myFinish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom bar's y is sampled 300 ms after the first resume, after layout, and is then
        // used as its closed position by both animations.
        if (first) {
            first = false;

            bottomLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    orScaleY = bottomLayout.getY();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view releases its own data first, then the four layer bitmaps are freed and nulled
        // so that no later call can touch a freed bitmap.
        magicMatteView.releaseParameters();
        releaseAllImages();
    }

    private void releaseAllImages() {
        TJUtil.freeBitmap(backBitmap);
        TJUtil.freeBitmap(filmBitmap);
        TJUtil.freeBitmap(alphaMaskBitmap);
        TJUtil.freeBitmap(rgbMaskBitmap);

        backBitmap = null;
        filmBitmap = null;
        alphaMaskBitmap = null;
        rgbMaskBitmap = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results leave the current alpha and view unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: // 正抠跳转到抠图界面
                    // Code 100: the returned Info replaces the image's info, then channel 2, where
                    // the matting button stored the combined alpha, becomes the new editable
                    // alpha.
                    tjBitmap.updateInfo((Info) data.getParcelableExtra("info"));
                    alphaMaskBitmap = ImageBasicOperation.readMaskchannelWithIndex(
                            CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap()), 2);
                    addMatteView();
                    break;
                case 200: // 反抠跳转到抠图界面
                    // Code 200: a local TJBitmap built from the returned Info shadows the field;
                    // its channel 1 is inverted and combined with its channel 0 as in reverse
                    // selection, and the temporary image is deleted only after the view has been
                    // rebuilt from it.
                    TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), (Info) data.getParcelableExtra("info"));
                    Bitmap alphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(
                            CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap()), 1);
                    // 反相蒙版
                    Bitmap inverseMaskBitmap = ImageBasicOperation.inverseMaskChannel(alphaBitmap, 0);

                    // 只进行第一层反相，再加上没有扣图的部分
                    Bitmap scaleMaskBitmap = CommonUtil.scaleBitmap2Show(tjBitmap.getMaskBitmap());
                    Bitmap firstAlphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(scaleMaskBitmap,
                            0);
                    alphaMaskBitmap = ImageBasicOperation.combineTwoAlphas(inverseMaskBitmap, firstAlphaBitmap);

                    addMatteView();
                    tjBitmap.delete();
                    break;
            }
        }
    }

    /**************************************************************** 底部布局 **************************************************************/

    private View bottomLayout;
    private float orScaleY;
    /**
     * How far the bar slides up when opened, 72 dp converted to pixels in initBottomView.
     */
    private int scaleTransHeight;
    private boolean isScaleOpen = false;

    private void initBottomView() {
        bottomLayout = findViewById(R.id.bottom1);

        scaleTransHeight = CommonUtil.dip2px(this, 72);

        final ImageView scaleConcrolBarIcon = (ImageView) findViewById(R.id.scaleConcrolBarIcon);
        View scaleConcrolBar = findViewById(R.id.scaleConcrolBar);
        scaleConcrolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the bar, and the handle icon is rotated 180 degrees while the
                // bar is open.
                if (isScaleOpen) {
                    closeBottom();
                    isScaleOpen = false;
                    scaleConcrolBarIcon.setRotation(0);
                } else {
                    openBottom();
                    isScaleOpen = true;
                    scaleConcrolBarIcon.setRotation(180);
                }
            }
        });
    }

    private void openBottom() {
        // Opening animates from the current y to orScaleY minus scaleTransHeight; with orScaleY
        // 1600 and scaleTransHeight 216 the target is 1384. Starting from getY() lets a tap during
        // a running animation continue from where the bar is.
        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(bottomLayout, "y", new float[] {bottomLayout.getY(), orScaleY - scaleTransHeight});
        transYAnimator.setDuration(300);
        transYAnimator.setInterpolator(new DecelerateInterpolator());
        transYAnimator.start();
    }

    private void closeBottom() {
        // Closing animates back to the y recorded in onResume, over the same 300 ms with
        // deceleration.
        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(bottomLayout, "y", new float[] {bottomLayout.getY(), orScaleY});
        transYAnimator.setDuration(300);
        transYAnimator.setInterpolator(new DecelerateInterpolator());
        transYAnimator.start();
    }

}
