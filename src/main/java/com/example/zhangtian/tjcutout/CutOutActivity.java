/*
 * Runs the cut-out editing screen. It reads an Info parcel from the launching intent, turns it
 * into a display bitmap through TJBitmap, and passes that bitmap and a same-sized bitmap from
 * ImageBasicOperation.getMono to the matting view as its four brush inputs. The paint, eraser and
 * move controls switch the matting view's mode through canMove and brushFlag, and
 * ChangeTextViewDrawable restyles the three controls to match. The isPaint and isEarser flags
 * remember the active tool, so a second tap on that tool opens the chooser layout instead of
 * switching modes.
 */
package com.example.zhangtian.tjcutout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

public class CutOutActivity extends Activity {
    private ImageView imgBack, imgNext, imgCutOut, imgSurfView, imgMove;
    private TextView tvPaint, tvEarser;
    private CutOutMattingView mattingView;
    private LinearLayout llayoutChoose, llayoutBottom;

    /**
     * True while the paint tool is selected. It starts true in findView, where the matting view is
     * put in paint mode once a bitmap loads; at most one of isPaint and isEarser is true, and move
     * mode clears both.
     */
    private boolean isPaint;
    private boolean isEarser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        findView();
        setListener();
    }

    private void findView() {
        isPaint = true;
        isEarser = false;
        imgBack = (ImageView) findViewById(R.id.img_cutout_back);
        imgNext = (ImageView) findViewById(R.id.img_cutout_next);

        imgCutOut = (ImageView) findViewById(R.id.img_cutout_icon);
        imgSurfView = (ImageView) findViewById(R.id.img_cutout_surfview);
        imgMove = (ImageView) findViewById(R.id.img_cutout_move);

        tvPaint = (TextView) findViewById(R.id.tv_cutout_paint);
        tvEarser = (TextView) findViewById(R.id.tv_cutout_eraser);

        mattingView = (CutOutMattingView) findViewById(R.id.cutout_cutoutMattingView);

        llayoutChoose = (LinearLayout) findViewById(R.id.layout_cutout_choose);
        llayoutBottom = (LinearLayout) findViewById(R.id.layout_cutout_bottom);

        // The screen expects an "info" Parcelable extra for TJBitmap; when getShowBitmap returns
        // null, the matting view gets no brush inputs.
        Intent intent = getIntent();
        Info info = intent.getParcelableExtra("info");
        TJBitmap tjBitmap = new TJBitmap(getApplicationContext(), info);
        Bitmap bitmap = tjBitmap.getShowBitmap();
        if (bitmap != null) {
            // The generated bitmap takes the source's width and height, so all four brush inputs
            // share one size: the source goes in as film and rgb, and the generated bitmap as
            // guard and alpha.
            Bitmap mono = ImageBasicOperation.getMono(bitmap.getWidth(), bitmap.getHeight(), 255, 255, 255, 255);
            mattingView.initBrush(bitmap, mono, bitmap, mono);
            // The brush is one per process and keeps the last screen's mode: start in paint mode.
            mattingView.brushFlag(true);
        }
    }

    private void setListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgCutOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //视图
        imgSurfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mattingView.changeShowType();
            }
        });
        //移动
        imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move mode clears both tool flags, so the next tap on paint or eraser switches
                // tools instead of opening the chooser.
                mattingView.canMove(true);
                ChangeTextViewDrawable(3);
                isPaint = false;
                isEarser = false;
            }
        });
        //画笔
        tvPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already active tool only shows the chooser layout. Otherwise
                // movement is turned off before brushFlag(true), so the view leaves move mode and
                // paints again.
                if (isPaint) {
                    llayoutChoose.setVisibility(View.VISIBLE);
                } else {
                    mattingView.canMove(false);
                    mattingView.brushFlag(true);
                    ChangeTextViewDrawable(1);
                    isPaint = true;
                    isEarser = false;
                }
            }
        });
        //橡皮
        tvEarser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the paint listener, with brushFlag(false) and style index 2.
                if (isEarser) {
                    llayoutChoose.setVisibility(View.VISIBLE);
                } else {
                    mattingView.canMove(false);
                    mattingView.brushFlag(false);
                    ChangeTextViewDrawable(2);
                    isEarser = true;
                    isPaint = false;
                }
            }
        });
        //隐藏画笔粗细调节
        llayoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutChoose.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @param index:1:画笔/2:橡皮/3:移动
     */
    private void ChangeTextViewDrawable(int index) {
        // Each case sets all three controls, so whichever tool was shown as selected before is
        // reset; an index outside 1 to 3 changes nothing.
        switch (index) {
            case 1:
                Drawable p = this.getResources().getDrawable(R.drawable.cutout_checkedpaint);
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would have zero size and not show; the minimum width and height give
                // its natural size.
                p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
                tvPaint.setCompoundDrawables(null, p,null,null);
                // The selected control's label uses #25bed6 and the unselected labels use #333333.
                tvPaint.setTextColor(Color.parseColor("#25bed6"));

                Drawable e = this.getResources().getDrawable(R.drawable.cutout_uncheckederaser);
                e.setBounds(0, 0, e.getMinimumWidth(), e.getMinimumHeight());
                tvEarser.setCompoundDrawables(null, e, null, null);
                tvEarser.setTextColor(Color.parseColor("#333333"));

                imgMove.setImageDrawable(this.getResources().getDrawable(R.drawable.cutout_uncheckedmove));
                break;
            case 2:
                Drawable p1 = this.getResources().getDrawable(R.drawable.cutout_uncheckedpaint);
                p1.setBounds(0, 0, p1.getMinimumWidth(), p1.getMinimumHeight());
                tvPaint.setCompoundDrawables(null, p1, null, null);
                tvPaint.setTextColor(Color.parseColor("#333333"));

                Drawable e1 = this.getResources().getDrawable(R.drawable.cutout_checkederaser);
                e1.setBounds(0, 0, e1.getMinimumWidth(), e1.getMinimumHeight());
                tvEarser.setCompoundDrawables(null, e1, null, null);
                tvEarser.setTextColor(Color.parseColor("#25bed6"));

                imgMove.setImageDrawable(this.getResources().getDrawable(R.drawable.cutout_uncheckedmove));
                break;
            case 3:
                Drawable p2 = this.getResources().getDrawable(R.drawable.cutout_uncheckedpaint);
                p2.setBounds(0, 0, p2.getMinimumWidth(), p2.getMinimumHeight());
                tvPaint.setCompoundDrawables(null, p2, null, null);
                tvPaint.setTextColor(Color.parseColor("#333333"));

                Drawable e2 = this.getResources().getDrawable(R.drawable.cutout_uncheckederaser);
                e2.setBounds(0, 0, e2.getMinimumWidth(), e2.getMinimumHeight());
                tvEarser.setCompoundDrawables(null, e2, null, null);
                tvEarser.setTextColor(Color.parseColor("#333333"));

                imgMove.setImageDrawable(this.getResources().getDrawable(R.drawable.cutout_checkedmove));
                break;
        }
    }

    private void setAnimation() {
        llayoutChoose.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        System.out.println("llayoutBottom = " + llayoutBottom.getHeight());

        // The four-float TranslateAnimation takes absolute pixel offsets from the view's laid-out
        // place. With getY() of 1500, the bottom layout starts 1500 px below its place and slides
        // up to it over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, llayoutBottom.getY(), 0);

        animation.setDuration(300);
        // fillAfter keeps the end state after the run, and here that end state is the layout's
        // normal place.
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        llayoutBottom.startAnimation(animationSet);
    }

    private void colseAnimation() {
        AnimationSet animationSet1 = new AnimationSet(true);
        // Slides the bottom layout down by its own Y offset, the reverse of setAnimation. The
        // chooser is hidden only in onAnimationEnd, so it stays visible while the slide runs.
        TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, llayoutBottom.getY());
        animation1.setDuration(300);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llayoutChoose.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet1.addAnimation(animation1);
        llayoutBottom.startAnimation(animationSet1);

    }
}
