/*
 * Lets the user warp an image's perspective by moving the four corners of a quadrilateral drawn
 * over it, then hands the Info back to the caller. findView reads the Info from the intent, wraps
 * it in a TJBitmap, sizes a centred image rectangle on a MyCanvas and builds a SeekBarCanvas, and
 * init puts the corners back on that rectangle. In horizontal or vertical mode a seekbar drag
 * pinches one edge symmetrically; in free mode, open only to a logged-in user for whom
 * VipUtil.isVip is true, each corner can be dragged on its own. Both paths share one
 * GestureDetector and the type field, and on finger-up showPicture turns the corner offsets into
 * ratios and applies PerspectiveKit.perspectiveOnce to the source bitmaps.
 */
package com.example.zhangtian.xperspective;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tj.imageprocessingkits.PerspectiveKit;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.VipUtil;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;

/**
 * All editing state lives in fields: the corner points, the mode flags and the thumb position are
 * read and written by the listeners, the gesture callback, init and showPicture.
 */
public class PerspectiveActivity extends TJActivity {

    private ImageView imgNext;
    private ImageView imgBack;
    /**
     * The show bitmap is read once in findView and never reassigned, so every warp and every reset
     * starts from it.
     */
    private Bitmap bitmap;
    /**
     * After findView and after each mode switch, exactly one of isHorizontal, isVertical and
     * isFree is true. The free handler changes them only when access is granted.
     */
    private Boolean isHorizontal;
    private Boolean isVertical;
    private Boolean isFree;
    /**
     * True when the Info type is 2. The warp then runs on rgbBitmap and aBitmap instead of on
     * bitmap.
     */
    private Boolean hasMask;

    DisplayMetrics dm;// 定义一个DisplayMetrics 对象
    /**
     * The canvas area is the full screen width by the screen height minus 212dp, in pixels. It is
     * also the size of visibleRectF.
     */
    float height;
    float width;
    /**
     * Size of the image rectangle imgRectF. Its top-left is ((width - imgwidth) / 2, (height -
     * imgheight) / 2), the origin that every corner limit and ratio is measured from.
     */
    float imgheight;
    float imgwidth;
    /**
     * Corner offsets as fractions of the image size, filled by showPicture and passed to
     * perspectiveOnce. Each ratio is 0 when its corner sits on its original rectangle corner.
     */
    private PointF RatioPointLT;
    private PointF RatioPointRT;
    private PointF RatioPointLB;
    private PointF RatioPointRB;

    /**
     * Stays null until the first showPicture. init uses a non-null value to know that a warp must
     * be undone.
     */
    private Bitmap showBitmap;// 控制图片所显示的bitmap
    /**
     * rgbBitmap and aBitmap are set only when hasMask is true. Like bitmap, they are never
     * reassigned, so successive warps do not compound.
     */
    private Bitmap rgbBitmap;// alpha分解出来的rgb
    private Bitmap aBitmap;// alpha分解出来的a

    private TextView tvText;
    private TextView tvType;
    private TextView tvNum;

    private RelativeLayout rlayoutHorizontal;
    private RelativeLayout rlayoutVertical;
    private RelativeLayout rlayoutFree;
    private RelativeLayout rlayoutCenter;
    private RelativeLayout rlayoutSeekbar;
    private RelativeLayout rlayoutType;

    private LinearLayout llayoutHorizontal;
    private LinearLayout llayoutVertical;
    private LinearLayout llayoutFree;

    /**
     * Touch-down position in free mode, truncated to whole pixels. Only the corner hit test reads
     * it.
     */
    float lastX;
    float lastY;
    /**
     * Thumb x in pixels within the 250dp track. At 125dp, the centre, num is 0 and the image is
     * undistorted.
     */
    float seekbarX;

    /**
     * Current corners in canvas coordinates. init replaces all four, the seekbar branch replaces
     * or moves them, and a free drag moves one in place.
     */
    private PointF pointLT;
    private PointF pointLB;
    private PointF pointRT;
    private PointF pointRB;

    /**
     * visibleRectF spans the whole canvas, imgRectF is the image rectangle centred in it, and
     * SbvisibleRectF goes to the seekbar together with the thumb position.
     */
    private RectF visibleRectF;
    private RectF imgRectF;
    private RectF SbvisibleRectF;

    /**
     * One detector serves both the seekbar and the canvas. Its onScroll acts on whatever target
     * the shared type field last selected.
     */
    private GestureDetector gestureDetector;// 滑动监听器

    private MyCanvas mycanvas;

    private SeekBarCanvas seekBar;

    /**
     * The next button puts this same info object back into the result. tjBitmap is built from it
     * and updated by init and showPicture.
     */
    private Info info;
    private TJBitmap tjBitmap;

    PerspectiveKit perspectiveKit;

    /**
     * workRadius is in dp and is converted on each use. iconLength is used as raw pixels, both as
     * the minimum gap between neighbouring corners and as the thumb's margin at the track ends.
     */
    float workRadius = 60;
    float iconLength = 60;
    /**
     * type is set to 0 on every free-mode or seekbar ACTION_DOWN, before a new target is chosen.
     */
    int type = 0;//滑动的点的类型，0默认，1左上，2右上，3右下，4左下，5进度条

    /**
     * findView must run before setListener, because the listeners are attached to the views and to
     * the seekbar and canvas that findView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perspecticve);
        findView();
        setListener();
    }

    /**
     * Builds every view and piece of state in an order that matters. The sizes must be known
     * before any rectangle or point is made, and imgRectF and mycanvas must both exist before init
     * draws.
     */
    private void findView() {
        //获取屏幕尺寸
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //获取图片
        info = getIntent().getParcelableExtra("info");
        tjBitmap = new TJBitmap(this,info);
        System.out.println("info = "+info.getType());
        tjBitmap.change2Couple();

        //获取图片跟蒙版
        if (info.getType() == 2) {
            hasMask = true;
            rgbBitmap = tjBitmap.getRGBBitmap();
            aBitmap = tjBitmap.getMaskBitmap();
        } else {
            hasMask = false;
        }

        bitmap = tjBitmap.getShowBitmap();

        //初始化类
        perspectiveKit = PerspectiveKit.getInstance();

        //初始化ui
        isHorizontal = true;
        isVertical = false;
        isFree = false;

        rlayoutCenter = (RelativeLayout) findViewById(R.id.rlayout_perspective_center);
        rlayoutSeekbar = (RelativeLayout) findViewById(R.id.rlayout_perspective_seekbar);
        rlayoutHorizontal = (RelativeLayout) findViewById(R.id.rlayout_perspective_horizontal);
        rlayoutVertical = (RelativeLayout) findViewById(R.id.rlayout_perspective_vertical);
        rlayoutFree = (RelativeLayout) findViewById(R.id.rlayout_perspective_free);
        rlayoutType = (RelativeLayout) findViewById(R.id.rlayout_perspective_type);
        llayoutHorizontal = (LinearLayout) findViewById(R.id.llayout_perspectivie_horizontal);
        llayoutVertical = (LinearLayout) findViewById(R.id.llayout_perspectivie_vertical);
        llayoutFree = (LinearLayout) findViewById(R.id.llayout_perspectivie_free);
        tvText = (TextView) findViewById(R.id.tv_perspective_text);
        tvType = (TextView) findViewById(R.id.tv_perspective_type);
        tvNum = (TextView) findViewById(R.id.tv_perspective_num);
        imgNext = (ImageView) findViewById(R.id.img_perspective_next);
        imgBack = (ImageView) findViewById(R.id.img_perspective_back);

        // Images no taller, relative to their width, than the canvas area less 30dp on each side
        // fill the width less 30dp, and taller ones fill the height less 30dp;
        // the other side keeps the aspect ratio. Example: a 1000 x 500 bitmap with imgwidth 990
        // gives imgheight 495.
        if (bitmap.getHeight() * 1.0 / bitmap.getWidth() * 1.0
                <= (dm.heightPixels - CommonUtil.dip2px(this,212) - CommonUtil.dip2px(this,30)) * 1.0
                / (dm.widthPixels - CommonUtil.dip2px(this,30))) {
            // Both branches give the canvas the same size; only the way the image fits differs.
            width = dm.widthPixels;
            height = dm.heightPixels - CommonUtil.dip2px(this,212);
            imgwidth = width - CommonUtil.dip2px(this,30);
            imgheight = imgwidth * bitmap.getHeight() / bitmap.getWidth();
        } else {
            height = dm.heightPixels - CommonUtil.dip2px(this,212);
            width = dm.widthPixels;
            imgheight = height - CommonUtil.dip2px(this,30);
            imgwidth = imgheight * bitmap.getWidth() / bitmap.getHeight();
        }

        //初始化seekbar
        seekBar = new SeekBarCanvas(this,CommonUtil.dip2px(this,250),CommonUtil.dip2px(this,48));
        SbvisibleRectF = new RectF(0, 0, dm.widthPixels - CommonUtil.dip2px(this,250), CommonUtil.dip2px(this,48));
        SbvisibleRectF.offset(0, 0);

        seekbarX = CommonUtil.dip2px(this,125.0F);
        seekBar.setSBRectF(SbvisibleRectF, seekbarX);
        rlayoutSeekbar.addView(seekBar);

        //初始化画板
        mycanvas = new MyCanvas(this,width,height);

        //初始化监听器
        gestureDetector = new GestureDetector(this, new GestureListener());

        //初始化矩形
        visibleRectF = new RectF(0, 0, width, height);//蒙版
        // init and every corner move pass this whole-canvas rectangle to setVisibleRectF along
        // with the current corners.
        visibleRectF.offset(0, 0);

        imgRectF = new RectF(0, 0, imgwidth, imgheight);
        // Centres the image rectangle. With width 1080 and imgwidth 990, the left edge is at 45,
        // leaving 45 on each side. These offsets recur in init, showPicture and every drag limit.
        imgRectF.offset((width - imgwidth) / 2, (height - imgheight)
                / 2);

        //初始化点
        init();

        //显示
        rlayoutCenter.addView(mycanvas);
    }

    /**
     * Wires the back and next buttons, the three mode buttons and the seekbar. The canvas gets its
     * touch listener only once free mode is granted.
     */
    private void setListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edits were applied through tjBitmap, so the result carries only the info
                // object it was built from.
                Intent i = new Intent();
                i.putExtra("info", info);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // Switching to horizontal puts the thumb back in the centre and calls init, which discards
        // any warp and restores the original bitmaps.
        llayoutHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlayoutHorizontal.setBackground(getResources().getDrawable(
                        R.drawable.perspective_checked));
                rlayoutVertical
                        .setBackgroundColor(Color.parseColor("#00ffffff"));
                rlayoutFree.setBackgroundColor(Color.parseColor("#00ffffff"));
                isHorizontal = true;
                isVertical = false;
                isFree = false;
                tvText.setVisibility(TextView.VISIBLE);
                rlayoutType.setVisibility(TextView.VISIBLE);
                tvText.setVisibility(TextView.VISIBLE);
                tvText.setText("水平" + "   " + "+" + 0 + "");
                tvType.setText("水平");
                tvNum.setText("+ " + 0 + "");
                // Resetting seekbarX keeps the thumb in step with the +0 label and with the
                // rectangle that init restores.
                seekbarX = CommonUtil.dip2px(PerspectiveActivity.this,125.0F);
                seekBar.setSBRectF(SbvisibleRectF, seekbarX);
                init();
            }
        });
        // Performs the same reset as the horizontal handler, with vertical mode selected.
        llayoutVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlayoutVertical.setBackground(getResources().getDrawable(
                        R.drawable.perspective_checked));
                rlayoutHorizontal.setBackgroundColor(Color
                        .parseColor("#00ffffff"));
                rlayoutFree.setBackgroundColor(Color.parseColor("#00ffffff"));
                isHorizontal = false;
                isVertical = true;
                isFree = false;
                tvText.setVisibility(TextView.VISIBLE);
                rlayoutType.setVisibility(TextView.VISIBLE);
                tvText.setVisibility(TextView.VISIBLE);
                tvText.setText("垂直" + "   " + "+" + 0 + "");
                tvType.setText("垂直");
                tvNum.setText("+ " + 0 + "");
                seekbarX = CommonUtil.dip2px(PerspectiveActivity.this,125.0F);
                seekBar.setSBRectF(SbvisibleRectF, seekbarX);
                init();
            }
        });
        // Free mode needs both a non-null Constants.userID and VipUtil.isVip. Otherwise it opens
        // the membership dialog or the login screen, and the current mode is left unchanged.
        llayoutFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.userID != null) {//已登录
                    if (VipUtil.isVip(PerspectiveActivity.this)) {
                        rlayoutFree.setBackground(getResources().getDrawable(
                                R.drawable.perspective_checked));
                        rlayoutVertical.setBackgroundColor(Color
                                .parseColor("#00ffffff"));
                        rlayoutHorizontal.setBackgroundColor(Color
                                .parseColor("#00ffffff"));
                        isHorizontal = false;
                        isVertical = false;
                        isFree = true;
                        // The value label and type row are hidden, since free drags produce no
                        // single number to show.
                        tvText.setVisibility(TextView.INVISIBLE);
                        rlayoutType.setVisibility(TextView.INVISIBLE);
                        //添加触摸事件
                        mycanvas.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                change(event);
                                return true;
                            }
                        });
                        // init discards any seekbar warp and resets the corners before the first
                        // free drag.
                        init();
                    } else {//不是vip用户
                        new AlertDialog.Builder(PerspectiveActivity.this).setMessage("此功能为会员专享，是否开通会员")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(PerspectiveActivity.this,PayActivity.class));
                            }
                        }).show();
                    }
                } else {//未登录
                    Intent intent = new Intent(PerspectiveActivity.this,LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

        // This handler only decides whether the drag grabs the thumb and applies the warp on
        // release. The movement itself arrives through onScroll case 5.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        type = 0;
                        // Only horizontal distance counts: a touch within workRadius dp of the
                        // thumb's x on either side grabs it, wherever it lands vertically.
                        if (Math.abs(seekbarX - event.getX()) < CommonUtil.dip2px(PerspectiveActivity.this,workRadius)) {
                            type = 5;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Runs on every release, even when the thumb was not grabbed, so the
                        // current corners are applied again.
                        showPicture();
                        break;
                }
                // Fed after type is set, so the detector's scroll callbacks see the new selection.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Puts the four corners back on the image rectangle. Once a warp has been shown, it also
     * restores tjBitmap's content from the source bitmaps, then redraws the canvas with the
     * original bitmap.
     */
    private void init() {
        pointLT = new PointF((width - imgwidth) / 2,
                (height - imgheight) / 2);
        pointLB = new PointF((width - imgwidth) / 2, imgheight
                + (height - imgheight) / 2);
        pointRT = new PointF((width - imgwidth) / 2 + imgwidth,
                (height - imgheight) / 2);
        pointRB = new PointF((width - imgwidth) / 2 + imgwidth,
                imgheight + (height - imgheight) / 2);

        // showBitmap is non-null only after showPicture has run, so the first call from findView
        // skips the restore.
        if (showBitmap != null) {
            if (hasMask) {
                tjBitmap.modifyRGBBitmap(rgbBitmap);
                tjBitmap.modifyMaskBitmap(aBitmap);
            } else {
                tjBitmap.modifyBitmap(bitmap);
            }
        }

        // The canvas shows bitmap, not showBitmap, so the display matches the content just
        // restored into tjBitmap.
        mycanvas.setMask(imgRectF, bitmap);
        mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT, pointRB,
                pointLB, isFree);
    }

    /**
     * Handles free-mode touches: touch-down picks the corner to drag, release applies the warp,
     * and every event goes to the gesture detector for the moves in between.
     */
    private void change(MotionEvent event) {
        // Events are dropped outside free mode, so a canvas listener left from an earlier free
        // session has no effect after switching modes.
        if(isFree) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    type = 0;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // Each corner is tested against a square of side 2 x workRadius dp centred on
                    // it, in the order LT, RT, RB, LB. Where squares overlap, the first match
                    // wins; a touch outside all of them leaves type 0, and the drag is ignored.
                    if (Math.abs(pointLT.x - lastX) < CommonUtil.dip2px(this,workRadius)
                            && Math.abs(pointLT.y - lastY) < CommonUtil.dip2px(this,workRadius)) {
                        type = 1;
                    } else if (Math.abs(pointRT.x - lastX) < CommonUtil.dip2px(this,workRadius)
                            && Math.abs(pointRT.y - lastY) < CommonUtil.dip2px(this,workRadius)) {
                        type = 2;
                    } else if (Math.abs(pointRB.x - lastX) < CommonUtil.dip2px(this,workRadius)
                            && Math.abs(pointRB.y - lastY) < CommonUtil.dip2px(this,workRadius)) {
                        type = 3;
                    } else if (Math.abs(pointLB.x - lastX) < CommonUtil.dip2px(this,workRadius)
                            && Math.abs(pointLB.y - lastY) < CommonUtil.dip2px(this,workRadius)) {
                        type = 4;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // As with the seekbar, release always applies the warp from the current
                    // corners.
                    showPicture();
                    break;
            }
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Turns each corner's displacement from its own rectangle corner into fractions of the image
     * size, then warps the source bitmaps with them. Example, with the left edge at 45 and
     * imgwidth 990: pointLT.x 144 gives (144 - 45) / 990 = 0.1, and pointRT.x 936 gives |936 - 45
     * - 990| / 990 = 0.1.
     */
    private void showPicture() {
        // Math.abs makes each ratio an inward distance. The drag limits keep the corners inside
        // the image rectangle, so every ratio lies between 0 and 1.
        RatioPointLT = new PointF(Math.abs(pointLT.x - (width - imgwidth)
                / 2)
                / imgwidth, Math.abs(pointLT.y - (height - imgheight)
                / 2)
                / imgheight);
        RatioPointRT = new PointF(Math.abs(pointRT.x - (width - imgwidth)
                / 2 - imgwidth)
                / imgwidth, Math.abs(pointRT.y - (height - imgheight)
                / 2)
                / imgheight);
        RatioPointLB = new PointF(Math.abs(pointLB.x - (width - imgwidth)
                / 2)
                / imgwidth, Math.abs(pointLB.y
                - (height - imgheight) / 2 - imgheight)
                / imgheight);
        RatioPointRB = new PointF(Math.abs(pointRB.x - (width - imgwidth)
                / 2 - imgwidth)
                / imgwidth, Math.abs(pointRB.y
                - (height - imgheight) / 2 - imgheight)
                / imgheight);
        System.out.println("Math.abs(pointRB.x-(width-imgwidth)/2-imgwidth)/imgwidth = "
                + Math.abs(pointRB.x - (width - imgwidth) / 2 - imgwidth) / imgwidth);
        System.out.println("Math.abs(pointRB.y- (height-imgheight)/2-imgheight)/imgheight = "
                + Math.abs(pointRB.y - (height - imgheight) / 2 - imgheight) / imgheight);

        // With a mask, the RGB and mask bitmaps get the identical warp so they stay aligned, and
        // the displayed bitmap is then read back from tjBitmap.
        if (hasMask) {// 有mask处理两张
            // perspectiveOnce takes the ratios in LT, RT, LB, RB order, unlike setVisibleRectF,
            // which takes LT, RT, RB, LB.
            tjBitmap.modifyRGBBitmap(perspectiveKit.perspectiveOnce(rgbBitmap, RatioPointLT,
                    RatioPointRT, RatioPointLB, RatioPointRB));
            tjBitmap.modifyMaskBitmap(perspectiveKit.perspectiveOnce(aBitmap, RatioPointLT,
                    RatioPointRT, RatioPointLB, RatioPointRB));
            showBitmap = tjBitmap.getShowBitmap();
        } else {
            // Without a mask, the warped bitmap is both shown and stored in tjBitmap. The source
            // is always bitmap, so repeated releases do not stack warps.
            showBitmap = perspectiveKit.perspectiveOnce(bitmap,RatioPointLT,
                    RatioPointRT,RatioPointLB,RatioPointRB);
            tjBitmap.modifyBitmap(showBitmap);
        }

        // Only the canvas image changes here; onScroll already passed the corner positions to the
        // canvas as they moved.
        mycanvas.setMask(imgRectF, showBitmap);
    }

    /**
     * Returns the angle in degrees, from 0 to 180, between the vectors (x1, y1) and (x2, y2); the
     * parameters list both x components first. Example: (1, 0) and (0, 1) give a dot product of 0
     * and an angle of 90. A zero-length vector divides by zero and yields NaN, which fails every >
     * 180 test in onScroll, so that move is refused.
     */
    private double getround(float x1, float x2, float y1, float y2) {
        double z = (x1 * x2 + y1 * y2)
                / (Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2));
        double jiaodu = Math.acos(z) * 180 / Math.PI;
        return jiaodu;
    }

    /**
     * Only onScroll is overridden. distanceX and distanceY are the distance scrolled since the
     * previous callback, positive when the finger moves left or up, so subtracting them makes the
     * target follow the finger.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            double a;//角1
            double b;//角2
            double c;//角3
            double d;//角4
            // type picks the target. A value of 0 falls to default and moves nothing.
            switch (type) {
                case 1: // 左上方的点
                    // b, c and d are the angles at RT, RB and LB, computed with LT at its proposed
                    // position and with edge vectors shifted by iconLength.
                    b = getround(pointLT.x - distanceX - pointRT.x + iconLength, pointRB.x - pointRT.x,
                            pointLT.y - distanceY - pointRT.y, (pointRB.y - iconLength - pointRT.y));
                    c = getround(pointRT.x - pointRB.x, pointLB.x - pointRB.x
                                    + iconLength, pointRT.y - pointRB.y + iconLength,
                            pointLB.y - pointRB.y);
                    d = getround(pointLT.x - distanceX - pointLB.x, pointRB.x
                            - iconLength - pointLB.x,
                            pointLT.y - distanceY - pointLB.y + iconLength,
                            pointRB.y - pointLB.y);
                    // A step is applied whole or not at all. LT must stay right of the image's
                    // left edge and below its top, at least iconLength left of RT and above LB,
                    // and the other three angles must sum to more than 180. Since a simple
                    // quadrilateral's angles sum to 360, this last test keeps the angle at the
                    // dragged corner roughly under 180. A refused step is dropped rather than
                    // clamped.
                    if (pointLT.x - distanceX > (width - imgwidth) / 2
                            && pointLT.x - distanceX < pointRT.x
                            - iconLength
                            && pointLT.y - distanceY > (height - imgheight)
                            / 2
                            && pointLT.y - distanceY < pointLB.y
                            - iconLength
                            && b + c + d > 180) {
                        pointLT.x -= distanceX;
                        pointLT.y -= distanceY;
                        mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                pointRB, pointLB, isFree);
                    }
                    break;
                case 2:// 右上方的点
                    // For the right-top corner, the angles a, c and d at LT, RB and LB use RT's
                    // proposed position. RT must stay at least iconLength right of LT and above
                    // RB, left of the image's right edge and below its top.
                    a = getround(pointLB.x - pointLT.x,
                            pointRT.x - iconLength - distanceX - pointLT.x,
                            pointLB.y - iconLength - pointLT.y,
                            pointRT.y - distanceY - pointLT.y);
                    c = getround(pointRT.x - distanceX - pointRB.x, pointLB.x
                                    - pointRB.x + iconLength, pointRT.y - distanceY
                            - pointRB.y + iconLength, pointLB.y - pointRB.y
                    );
                    d = getround(pointLT.x - pointLB.x, pointRB.x - iconLength
                            - pointLB.x, pointLT.y - pointLB.y + iconLength,
                            pointRB.y - pointLB.y);
                    if (pointRT.x - iconLength - distanceX > pointLT.x
                            && pointRT.x - distanceX < (width - imgwidth)
                            / 2 + imgwidth
                            && pointRT.y - distanceY > (height - imgheight)
                            / 2
                            && pointRT.y - distanceY < pointRB.y
                            - iconLength
                            && a + c + d > 180) {
                        pointRT.x -= distanceX;
                        pointRT.y -= distanceY;
                        mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                pointRB, pointLB, isFree);
                    }
                    break;
                case 3:// 右下方的点
                    // For the right-bottom corner, the angles at LT, RT and LB are used. RB must
                    // stay iconLength right of LB and below RT, and inside the image's right and
                    // bottom edges.
                    a = getround(pointLB.x - pointLT.x,
                            pointRT.x - iconLength - pointLT.x,
                            pointLB.y - iconLength - pointLT.y,
                            pointRT.y - pointLT.y);
                    b = getround(pointLT.x - pointRT.x + iconLength,
                            pointRB.x - distanceX - pointRT.x, pointLT.y
                                    - pointRT.y, pointRB.y - distanceY - iconLength
                                    - pointRT.y);
                    d = getround(pointLT.x - pointLB.x, pointRB.x - distanceX
                                    - iconLength - pointLB.x,
                            pointLT.y - pointLB.y + iconLength,
                            pointRB.y - distanceY - pointLB.y);
                    if (pointRB.x - iconLength - distanceX > pointLB.x
                            && pointRB.x - distanceX < (width - imgwidth)
                            / 2 + imgwidth
                            && pointRB.y - distanceY > pointRT.y
                            + iconLength
                            && pointRB.y - distanceY < (height - imgheight)
                            / 2 + imgheight
                            && b + a + d > 180) {
                        pointRB.x -= distanceX;
                        pointRB.y -= distanceY;
                        mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                pointRB, pointLB, isFree);
                    }
                    break;
                case 4:// 左下方的点
                    // For the left-bottom corner, the angles at LT, RT and RB are used. LB must
                    // stay inside the image's left and bottom edges, and at least iconLength left
                    // of RB and below LT.
                    a = getround(pointLB.x - distanceX - pointLT.x, pointRT.x
                                    - iconLength - pointLT.x,
                            pointLB.y - distanceY - iconLength - pointLT.y,
                            pointRT.y - pointLT.y);
                    b = getround(pointLT.x - pointRT.x + iconLength,
                            pointRB.x - pointRT.x,
                            pointLT.y - pointRT.y,
                            pointRB.y - iconLength - pointRT.y);
                    c = getround(pointRT.x - pointRB.x, pointLB.x
                                    - distanceX - pointRB.x + iconLength,
                            pointRT.y - pointRB.y + iconLength,
                            pointLB.y - distanceY - pointRB.y);
                    if (pointLB.x - distanceX > (width - imgwidth)
                            / 2
                            && pointLB.x - distanceX < pointRB.x
                            - iconLength
                            && pointLB.y - iconLength - distanceY > pointLT.y
                            && pointLB.y - distanceY < (height - imgheight)
                            / 2 + imgheight
                            && b + c + a > 180) {
                        pointLB.x -= distanceX;
                        pointLB.y -= distanceY;
                        mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                pointRB, pointLB, isFree);
                    }
                    break;
                case 5://control
                    // The thumb moves only while it stays iconLength / 2 pixels from both ends of
                    // the 250dp track. A step that would cross that margin is dropped whole.
                    if (seekbarX - distanceX <= CommonUtil.dip2px(PerspectiveActivity.this,250) - iconLength / 2 && seekbarX - distanceX >= iconLength / 2) {
                        System.out.println("seekbarHIxingle = ");
                        seekbarX = seekbarX - distanceX;
                        // num is the thumb's distance from the centre as a percentage from 0 to
                        // 50, truncated to an int, doubled and scaled by 10/9 with integer
                        // division. Example: a thumb at 20% of the track gives |20 - 50| = 30,
                        // then 30 * 2 * 10 / 9 = 66.
                        int num = (int) Math.abs(seekbarX / CommonUtil.dip2px(PerspectiveActivity.this,250) * 100 - 50) * 2 * 10 / 9;
                        // The label shows +num on either side of the centre; the side only decides
                        // which edge is pinched. In free mode neither branch runs, so only the
                        // thumb moves.
                        if (isHorizontal) {
                            tvText.setVisibility(TextView.VISIBLE);
                            tvText.setText("水平" + "   " + "+" + num + "");
                            tvType.setText("水平");
                            tvNum.setText("+" + num + "");
                            // Left of centre pinches the left edge. LT and LB move inward by num *
                            // 0.003 of the image width and toward each other by the same fraction
                            // of the height, while the right corners go back to the rectangle.
                            // Example: num 66 gives 0.198, so with imgwidth 990 both left corners
                            // move 196.02 pixels right.
                            if (seekbarX / CommonUtil.dip2px(PerspectiveActivity.this,250) * 100 - 50 < 0) {
                                pointLT.x = (width - imgwidth) / 2 + imgwidth * (num * 0.003f);
                                pointLT.y = (height - imgheight) / 2 + imgheight * (num * 0.003f);
                                pointLB.x = (width - imgwidth) / 2 + imgwidth * (num * 0.003f);
                                pointLB.y = imgheight + (height - imgheight) / 2 - imgheight * (num * 0.003f);
                                pointRT = new PointF((width - imgwidth) / 2 + imgwidth, (height - imgheight) / 2);
                                pointRB = new PointF((width - imgwidth) / 2 + imgwidth, imgheight
                                        + (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            } else if (seekbarX / CommonUtil.dip2px(PerspectiveActivity.this,250) * 100 - 50 > 0) {
                                // Right of centre mirrors this on the right edge and resets the
                                // left corners.
                                pointRT.x = (width - imgwidth) / 2 + imgwidth - imgwidth * (num * 0.003f);
                                pointRT.y = (height - imgheight) / 2 + imgheight * (num * 0.003f);
                                pointRB.x = (width - imgwidth) / 2 + imgwidth - imgwidth * (num * 0.003f);
                                pointRB.y = (height - imgheight) / 2 + imgheight - imgheight * (num * 0.003f);
                                pointLT = new PointF((width - imgwidth) / 2, (height - imgheight) / 2);
                                pointLB = new PointF((width - imgwidth) / 2, imgheight
                                        + (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            } else {
                                // At exactly the centre, all four corners return to the rectangle.
                                pointLT = new PointF((width - imgwidth) / 2,
                                        (height - imgheight) / 2);
                                pointLB = new PointF((width - imgwidth) / 2, imgheight
                                        + (height - imgheight) / 2);
                                pointRT = new PointF((width - imgwidth) / 2 + imgwidth, (height - imgheight) / 2);
                                pointRB = new PointF((width - imgwidth) / 2 + imgwidth, imgheight
                                        + (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            }
                        }
                        if (isVertical) {
                            tvText.setVisibility(TextView.VISIBLE);
                            tvText.setText("垂直" + "   " + "+" + num + "");
                            tvType.setText("垂直");
                            tvNum.setText("+" + num + "");
                            // In vertical mode, left of centre pinches the top edge. LT moves
                            // right and RT moves left by num * 0.003 of the width, both move down
                            // by the same fraction of the height, and the bottom corners reset.
                            if (seekbarX / CommonUtil.dip2px(PerspectiveActivity.this,250) * 100 - 50 < 0) {
                                pointLT.x = (width - imgwidth) / 2 + imgwidth * (num * 0.003f);
                                pointLT.y = (height - imgheight) / 2 + imgheight * (num * 0.003f);
                                pointRT.x = imgwidth + (width - imgwidth) / 2 - imgwidth * (num * 0.003f);
                                pointRT.y = (height - imgheight) / 2 + imgheight * (num * 0.003f);
                                pointLB = new PointF((width - imgwidth) / 2, imgheight
                                        + (height - imgheight) / 2);
                                pointRB = new PointF((width - imgwidth) / 2 + imgwidth, imgheight
                                        + (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            } else if (seekbarX / CommonUtil.dip2px(PerspectiveActivity.this,250) * 100 - 50 > 0) {
                                // Right of centre pinches the bottom edge instead, moving LB and
                                // RB up and toward each other, and resets the top corners.
                                pointLB.x = (width - imgwidth) / 2 + imgwidth * (num * 0.003f);
                                pointLB.y = imgheight + (height - imgheight) / 2 - imgheight * (num * 0.003f);
                                pointRB.x = imgwidth + (width - imgwidth) / 2 - imgwidth * (num * 0.003f);
                                pointRB.y = imgheight + (height - imgheight) / 2 - imgheight * (num * 0.003f);
                                pointLT = new PointF((width - imgwidth) / 2, (height - imgheight) / 2);
                                pointRT = new PointF((width - imgwidth) / 2 + imgwidth,
                                        (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            } else {
                                pointLT = new PointF((width - imgwidth) / 2,
                                        (height - imgheight) / 2);
                                pointLB = new PointF((width - imgwidth) / 2, imgheight
                                        + (height - imgheight) / 2);
                                pointRT = new PointF((width - imgwidth) / 2 + imgwidth, (height - imgheight) / 2);
                                pointRB = new PointF((width - imgwidth) / 2 + imgwidth, imgheight
                                        + (height - imgheight) / 2);
                                mycanvas.setVisibleRectF(visibleRectF, pointLT, pointRT,
                                        pointRB, pointLB, isFree);
                            }
                        }
                        System.out.println("seekbarX = " + seekbarX);
                        // Redraws the thumb at its new position. The warp itself waits for the
                        // touch-up handler to call showPicture.
                        seekBar.setSBRectF(SbvisibleRectF, seekbarX);
                    }
                    break;
                default:
                    break;
            }
            // The return value is ignored, because both touch listeners discard onTouchEvent's
            // result and return true themselves.
            return false;
        }
    }
}
