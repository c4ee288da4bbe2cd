/*
 * Lets the user crop a photo and its mask inside a frame drawn by a ShelterView. The frame can be
 * dragged and resized, and the user can pick an aspect ratio or shape mask, turn the photo by
 * quarter turns, mirror it, and tilt it between -45 and 45 degrees. initPhoto fits the photo to
 * the work area and saves the base matrix. Every transform rebuilds the display matrix from that
 * matrix, then ajustVisibleRectF uses isInner to pull the frame back inside the turned photo. A
 * touch picks a handle on ACTION_DOWN, and GestureListener.onScroll then moves or resizes the
 * frame. The done button replays the same turns on the full-size bitmaps, maps the frame to
 * pixels, crops, and merges the shape into the mask.
 */
package com.welrodor.xcrop;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tj.oldkits.OpencvUtil;
import com.welrodor.xalbum.Activity.ShareActivity;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcommon.view.TJHelpView;
import com.welrodor.xcrop.view.HorizontalScaleView;
import com.welrodor.xcrop.view.OnScaleValueListener;
import com.welrodor.xcrop.view.ShelterView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Several methods read and write the same state: visibleRectF, preDregree, direction, isInvert,
 * temScale and the visible photo size. Touch handling, the turn buttons, the tilt bar and the crop
 * step all use them, so a change to one must keep the others consistent.
 */
public class CropActivity extends TJActivity {
    String TAG = "CropActivity";
    /**
     * True when the intent asks to crop with a mask passed by temp-file name. In that case the
     * shape row starts open with that mask, and the frame keeps the ratio given by the "rate"
     * extra.
     */
    private boolean change;
    /**
     * Read from the "box" extra. When true, the finished crop is saved and sent to ShareActivity;
     * otherwise commonDone handles it.
     */
    private boolean box;
    /**
     * Centre of the photo work area in image view coordinates. Every rotation, mirror and fit
     * scale pivots here, and the frame's centre is compared against it after subtracting margin.
     */
    float workCenX;
    float workCenY;
    /**
     * Touch tolerance in px around the frame's edges and corners. A down event within this
     * distance grabs that handle instead of moving the frame.
     */
    float workRadius = 30;
    /**
     * Smallest frame side in px that a resize may leave. initPhoto refuses photos whose visible
     * side is below 62·√2 + 10 ≈ 97.7 px; 62·√2 is the width of a 62 px square's bounding box at
     * 45 degrees.
     */
    float minRecF = 62;
    /**
     * Crop frame in shelter view coordinates, which the code treats as the work area shifted by
     * margin on both axes. Most gestures replace it with a new object, but ajustVisibleRectF and
     * the mirror button change it in place.
     */
    private RectF visibleRectF;
    /**
     * Displayed photo size before tilt scaling. The rotate button swaps the two values on each
     * quarter turn, so they describe the photo as it now sits on screen.
     */
    float imageVisibleWidth;
    float imageVisibleHeight;
    /**
     * True when the frame must keep the ratio in rate. It is set by initShelter and by change
     * mode. It makes corner drags scale both sides together, and it rules out single-side
     * fallbacks.
     */
    boolean isProp = false;
    private HorizontalScaleView scaleView;
    private RelativeLayout workSpace;
    // 裁剪比例选择部分
    int[] propItemIds = {R.drawable.crop_prop_free, R.drawable.crop_prop_or,
            R.drawable.crop_prop_1_1, R.drawable.crop_prop_3_2,
            R.drawable.crop_prop_3_4, R.drawable.crop_prop_4_3,
            R.drawable.crop_prop_5_4, R.drawable.crop_prop_16_9,
            R.drawable.crop_prop_9_16};
    /**
     * Labels parallel to propItemIds. Index 0 is free and index 1 is the photo's own ratio. From
     * index 2 on, initShelter splits each label at ':' to get the ratio, so these entries must
     * stay in W:H form.
     */
    String[] propItem = {"自由", "原始值", "1:1", "3:2", "3:4", "4:3", "5:4",
            "16:9", "9:16"};
    /**
     * Index of the highlighted ratio. The item click handler reads it to clear the old highlight
     * before overwriting it.
     */
    int curPropIndex = 0;
    private View propLayout;

    // 形状选择部分
    int[] cMaskIds = {R.drawable.choise_rectangle,
            R.drawable.choise_rounded_rectangle, R.drawable.choise_circle,
            R.drawable.choise_triangle, R.drawable.choise_star,
            R.drawable.choise_pentagon, R.drawable.choise_0,
            R.drawable.choise_2, R.drawable.choise_3, R.drawable.choise_4,
            R.drawable.choise_5, R.drawable.choise_6, R.drawable.choise_7,
            R.drawable.choise_8, R.drawable.choise_9, R.drawable.choise_10,
            R.drawable.choise_11, R.drawable.choise_12, R.drawable.choise_13,
            R.drawable.choise_14, R.drawable.choise_15, R.drawable.choise_16,
            R.drawable.choise_17, R.drawable.choise_18, R.drawable.choise_19,
            R.drawable.choise_20, R.drawable.choise_21, R.drawable.choise_22,
            R.drawable.choise_23, R.drawable.choise_24, R.drawable.choise_25,
            R.drawable.choise_26, R.drawable.choise_27, R.drawable.choise_28};
    /**
     * Full-size masks matched by index with the cMaskIds thumbnails. Tapping thumbnail i decodes
     * maskIds[i], so both arrays must keep the same length and order.
     */
    int[] maskIds = {R.drawable.mask_black, R.drawable.mask_rounded_rectangle,
            R.drawable.mask_circle, R.drawable.mask_triangle,
            R.drawable.mask_star, R.drawable.mask_pentagon, R.drawable.mask_0,
            R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4,
            R.drawable.mask_5, R.drawable.mask_6, R.drawable.mask_7,
            R.drawable.mask_8, R.drawable.mask_9, R.drawable.mask_10,
            R.drawable.mask_11, R.drawable.mask_12, R.drawable.mask_13,
            R.drawable.mask_14, R.drawable.mask_15, R.drawable.mask_16,
            R.drawable.mask_17, R.drawable.mask_18, R.drawable.mask_19,
            R.drawable.mask_20, R.drawable.mask_21, R.drawable.mask_22,
            R.drawable.mask_23, R.drawable.mask_24, R.drawable.mask_25,
            R.drawable.mask_26, R.drawable.mask_27, R.drawable.mask_28};
    int curMaskId = R.drawable.mask_black;
    /**
     * A single highlight marker moved between mask thumbnails. It is hidden when the change-mode
     * mask is in use.
     */
    private ImageView choose;
    /**
     * Thumbnail cell that currently holds the marker. It is needed to detach the marker before
     * adding it to another cell.
     */
    private RelativeLayout currentChooseMask;

    // 旋转角度
    int type = 0;
    /**
     * Fine tilt in degrees, rounded to one decimal, -45 to 45, read from the scale bar. Mirroring
     * negates it. Both the preview and the final crop use it together with direction.
     */
    float preDregree = 0;
    /**
     * Quarter turns applied to the photo, kept in 0..3. The total rotation is direction*90 +
     * preDregree.
     */
    private int direction = 0;
    /**
     * Mirror flag. The mirror is applied before rotation in both the preview matrix and the crop
     * matrix, so the two stay in step.
     */
    boolean isInvert = false;

    /**
     * Base fit matrix from initPhoto. Every transform starts from a copy of these values, so
     * rotations and scales never build up.
     */
    float[] orMatrixValues = new float[9];


    /**
     * Gap between the shelter view and the photo work area, 15 dp in px.
     */
    int margin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // margin must be set before initPhoto, which sizes the work area from it.
        margin = CommonUtil.dip2px(this, 15);
        box = getIntent().getBooleanExtra("box",false);
        change = getIntent().getBooleanExtra("change", false);
        // initPhoto may reject a photo that is too small, clear needInit and finish. The return
        // then skips every view lookup, since initView never ran and the view fields are still
        // null.
        initPhoto();
        if (needInit)
            initView();
        else
            return;
        ImageView isChange = (ImageView) findViewById(R.id.isChange);
        // Change mode builds the frame from the passed mask and the ratio in the "rate" extra,
        // instead of from the ratio picker.
        if (change) {
            changeMaskBitmap = TempUtil.getBitmapInTempByName(getApplicationContext(), getIntent().getStringExtra("changeMaskName"));
            // With no stored mask, the default black mask is decoded. changeMaskBitmapShow stays
            // null in this branch, so the isChange view gets a null bitmap below.
            if (changeMaskBitmap == null) {
                changeMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_black);
            } else {
                // Channel 1 of the stored mask is read, made black and white, and combined with an
                // all-black RGB_565 bitmap of the same size. The result becomes the active mask
                // and, once squared, the thumbnail.
                Bitmap blackBitmap = Bitmap.createBitmap(changeMaskBitmap.getWidth(), changeMaskBitmap.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(blackBitmap);
                canvas.drawRGB(0, 0, 0);
                changeMaskBitmap = ImageBasicOperation.blackWhite(ImageBasicOperation.readMaskchannelWithIndex(changeMaskBitmap, 1));
                changeMaskBitmap = ImageBasicOperation.combineRgbAndMask(blackBitmap, changeMaskBitmap);
                maskBitmap = changeMaskBitmap;
                changeMaskBitmapShow = ImageBasicOperation.getSquareImage(changeMaskBitmap);
            }
            propLayout.setVisibility(View.VISIBLE);
            isChange.setVisibility(View.VISIBLE);
            choose.setVisibility(View.INVISIBLE);
            shapePropIcon.setVisibility(View.GONE);
            shapePropText.setVisibility(View.GONE);
            propLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.VISIBLE);

            isChange.setImageBitmap(changeMaskBitmapShow);
            // isProp is set so the passed ratio holds during resizing.
            isProp=true;
            // The ratio defaults to 1 when the extra is missing. The frame is the largest
            // rectangle of that ratio inside the visible photo. For a 300×400 photo with rate
            // 16/9, 300 < 711, so the width stays 300 and the height becomes 168.75.
            rate = getIntent().getFloatExtra("rate",1);
            float visibleRectFW;
            float visibleRectFH;
            if (imageVisibleWidth < imageVisibleHeight * rate) {
                visibleRectFW = imageVisibleWidth;
                visibleRectFH = visibleRectFW / rate;
            } else {
                visibleRectFH = imageVisibleHeight;
                visibleRectFW = visibleRectFH * rate;
            }
            // The frame is built around the origin, then moved so its centre sits on the work
            // centre in shelter coordinates.
            visibleRectF = new RectF(-visibleRectFW / 2, -visibleRectFH / 2, visibleRectFW / 2, visibleRectFH / 2);
            visibleRectF.offset(workCenX + margin, workCenY + margin);
            shelterView.setVisibleRectF(visibleRectF);
            shelterView.setMask(changeMaskBitmap);
            // Pulls the new frame inside the tilted photo before any touch.
            ajustVisibleRectF();
        } else {
            // Outside change mode the ratio row is shown; initView has already placed a free frame
            // through initShelter.
            propLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on the first tap of done, so a second tap cannot queue another crop; onResume
     * re-enables the button.
     */
    private void lockBtn() {
        done.setClickable(false);
    }

    private void unLockBtn() {
        done.setClickable(true);
    }

    /**
     * Shows the passed mask's thumbnail. Tapping it hides the thumbnail marker and applies that
     * mask to the overlay and to the crop step.
     */
    private void initChangeMask(ImageView isChange) {
        isChange.setImageBitmap(changeMaskBitmapShow);

        isChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose.setVisibility(View.INVISIBLE);
                shelterView.setMask(changeMaskBitmap);
                maskBitmap = changeMaskBitmap;
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-enables done, which stays locked after a crop until the activity resumes.
        unLockBtn();
        // On the first resume, the tilt bar is scrolled to its middle after a 300 ms delay. That
        // is 45 ticks of singleScaleWidth, 45 × 40 = 1800 px, which the listener reads as 0
        // degrees after subtracting 45.
        if (first) {
            scaleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleView.scrollTo(singleScaleWidth * 45, 0);
                    // first is cleared only after the scroll, because while it is true
                    // onValueChange forces 0 and does not touch the matrix. orScaleY is taken here
                    // as the closed position for openScale and closeScale.
                    first = false;
                    orScaleY = scaleLayout.getY();
                }
            }, 300);
        }
        super.onResume();
    }

    /**
     * Colour and mask merged into one bitmap, used for fitting and preview. The crop step works on
     * orRgba and orMask instead.
     */
    private Bitmap orPhoto;
    /**
     * Shape mask stretched over the crop. Thumbnail taps and change mode replace it.
     */
    private Bitmap maskBitmap;

    /**
     * Initial display matrix. Later transforms set new matrices on cropImageView and leave this
     * one unchanged.
     */
    Matrix photoMatrix;
    private ShelterView shelterView;
    private GestureDetector gestureDetector;
    private ImageView cropImageView;

    /**
     * Work area size: the window width minus two margins, and the window height minus 166 dp.
     */
    private float imageViewWidth;
    private float imageViewHeight;

    private View done;


    private View shapeLayout;
    private ImageView shapePropIcon;
    private TextView shapePropText;

    /**
     * Mask passed in change mode after conversion; changeMaskBitmapShow is its squared thumbnail.
     */
    private Bitmap changeMaskBitmap;
    private Bitmap changeMaskBitmapShow;

    /**
     * Fits the photo to the work area, keeping its ratio, and centres it. The resulting matrix is
     * stored in orMatrixValues as the base for every later transform.
     */
    private void initPhoto() {
        // The preview shows colour and mask merged into one bitmap.
        orPhoto = ImageBasicOperation.combineRgbAndMask(orRgba, orMask);
        maskBitmap = BitmapFactory.decodeResource(getResources(), maskIds[0]);

        imageViewWidth = CommonUtil.getWindowWidth(this) - margin * 2;
        imageViewHeight = CommonUtil.getWindowHeight(this) - CommonUtil.dip2px(this, 118 + 48);
        workCenX = imageViewWidth / 2.0f;
        workCenY = imageViewHeight / 2.0f;

        // 将图片缩放到工作区内并居中
        float scale = 0.0f;
        float translateX = 0;
        float translateY = 0;
        // Fits by the tighter side and centres on the other. A 2000×1000 photo in a 1050×1400 area
        // has ratio 2 > 0.75, so scale = 0.525 and the photo shows at 1050×525. translateY = (1400
        // − 525) / 2 = 437.5.
        if (orPhoto.getWidth() * 1.0 / orPhoto.getHeight() > imageViewWidth * 1.0 / imageViewHeight) {
            scale = (float) (imageViewWidth * 1.0 / orPhoto.getWidth());
            translateY = (imageViewHeight - orPhoto.getHeight() * scale) / 2;
        } else {
            scale = (float) (imageViewHeight * 1.0 / orPhoto.getHeight());
            translateX = (imageViewWidth - orPhoto.getWidth() * scale) / 2;
        }
        imageVisibleWidth = orPhoto.getWidth() * scale;
        imageVisibleHeight = orPhoto.getHeight() * scale;
        photoMatrix = new Matrix();
        photoMatrix.postScale(scale, scale);
        photoMatrix.postTranslate(translateX, translateY);
        // Saved so each later transform can restart from the fitted state.
        photoMatrix.getValues(orMatrixValues);
        // A visible side under 62·√2 + 10 ≈ 97.7 px closes the screen. needInit tells onCreate to
        // skip building the views.
        if (imageVisibleWidth < minRecF * Math.sqrt(2) + 10 | imageVisibleHeight < minRecF * Math.sqrt(2) + 10) {
            Toast.makeText(this, "图片长宽比例不符合", Toast.LENGTH_SHORT).show();
            needInit = false;
            finish();
        }
    }

    /**
     * Tilt bar container, animated by openScale and closeScale.
     */
    private View scaleLayout;

    private void initView() {
        View titleName = findViewById(R.id.titleName);
        // Tapping the title opens a help view with six images.
        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] ids = new int[]{R.mipmap.crop1, R.mipmap.crop2, R.mipmap.crop3, R.mipmap.crop4, R.mipmap.crop5, R.mipmap.crop6};
                new TJHelpView(CropActivity.this, ids, "裁剪");
            }
        });
        initPropViews();
        // 初始化选择遮罩
        initChoiseMask();
        scaleLayout = findViewById(R.id.bottom1);
        propLayout = findViewById(R.id.propLayout);
        shapeLayout = findViewById(R.id.shapeLayout);
        shapePropIcon = (ImageView) findViewById(R.id.shapePropIcon);
        shapePropText = (TextView) findViewById(R.id.shapePropText);
        cropImageView = (ImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(orPhoto);
        cropImageView.setImageMatrix(photoMatrix);

        // Fed from onTouchWorkSpace after the handle type is chosen.
        gestureDetector = new GestureDetector(this, new GestureListener());

        int shelterViewWidth = CommonUtil.getWindowWidth(this);
        // The shelter view spans the window width and is 30 dp taller than the work area. Its
        // touches drive both the handle choice and the scroll gestures.
        int shelterViewHeight = (int) (imageViewHeight + CommonUtil.dip2px(this, 30));
        shelterView = new ShelterView(this, shelterViewWidth, shelterViewHeight);
        shelterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the rest of the gesture keeps coming to
                // this view.
                onTouchWorkSpace(event);
                return true;
            }
        });
        // The shelter view is added over the photo inside the work space.
        workSpace = (RelativeLayout) findViewById(R.id.workSpace);
        workSpace.addView(shelterView);
        RelativeLayout scaleBar = (RelativeLayout) findViewById(R.id.rotateBarLayout);
        scaleView = new HorizontalScaleView(this);
        // The tilt bar spans -45..45, with ticks singleScaleWidth px apart.
        scaleView.setScaleRange(-45, 45);
        scaleView.setScaleDefault(0);
        scaleView.setScaleWidth(singleScaleWidth);
        scaleView.setDirection(0);
        // The bar is the window width minus 90 dp wide and 56 dp tall; a fixed centre indicator is
        // laid over it below.
        int scaleBarWidth = CommonUtil.getWindowWidth(this) - CommonUtil.dip2px(this, 90);
        int scaleBarHeight = CommonUtil.dip2px(this, 56);
        scaleBar.addView(scaleView, scaleBarWidth, scaleBarHeight);
        ImageView scaleChoose = new ImageView(this);
        scaleChoose.setScaleType(ImageView.ScaleType.FIT_XY);
        scaleChoose.setImageResource(R.drawable.crop_scale_choose);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(this, 2), CommonUtil.dip2px(this, 30));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        scaleChoose.setLayoutParams(lp);
        scaleBar.addView(scaleChoose);

        scaleView.setOnScaleChangeListener(new OnScaleValueListener() {
            // Reused matrix; setValues resets it from the base values on every change.
            Matrix temMatrix = new Matrix();
            float preValue = 0;

            @Override
            public void actionUp() {
            }

            @Override
            public void actionDown() {
            }

            @Override
            public void onValueChange(int value, float mValue) {
                // US symbols make the formatted text use '.', so parseDouble accepts it in locales
                // whose decimal mark is a comma. Rounding to one decimal means scroll steps that
                // land on the same tenth are skipped by the preValue test.
                DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                float format = (float) Double.parseDouble(decimalFormat.format(mValue - 45));//format 返回的是字符串
                if (format != preValue) {
                    // While the startup scroll is pending, the angle is forced to 0 and the matrix
                    // is not applied.
                    if (first)
                        format=0f;
                    temMatrix.setValues(orMatrixValues);
                    // Mirror, then rotate, then fit-scale, all about the work centre, in the same
                    // order as the crop step. On odd quarter turns, a vertical flip before
                    // rotating equals a horizontal flip after it, so the photo always mirrors left
                    // to right on screen.
                    if (isInvert)
                        if (direction % 2 == 0)
                            temMatrix.postScale(-1, 1, workCenX, workCenY);
                        else
                            temMatrix.postScale(1, -1, workCenX, workCenY);
                    temMatrix.postRotate(direction * 90 + format, workCenX, workCenY);
                    // temScale shrinks the photo just enough that its tilted bounding box fits the
                    // work area. isInner reads it afterwards.
                    temScale = getBoundRectScale(imageVisibleWidth, imageVisibleHeight, format);
                    temMatrix.postScale(temScale, temScale, workCenX, workCenY);
                    if (!first)
                        cropImageView.setImageMatrix(temMatrix);
                    preDregree = format;

                    // The frame may now stick out of the tilted photo, so it is pulled back in.
                    ajustVisibleRectF();
                    preValue = format;
                }
            }

            @Override
            public String getValueText(int value) {
                return null;
            }
        });
        // 返回键
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // 完成键
        done = findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                lockBtn();
                // The progress dialog is shown, and the crop is posted to a Handler made on the
                // main thread. The crop therefore runs there after this click returns.
                final Dialog dialog = new ProgressDialog(CropActivity.this);
                dialog.setCancelable(false);
                dialog.show();

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same mirror-then-rotate order as the preview, but pivots on the
                        // photo's centre. Bitmap.createBitmap with a matrix sizes the result to
                        // the turned bounds, so the centre of rotateBitmap matches the photo's
                        // centre.
                        Matrix matrix = new Matrix();
                        if (isInvert) {
                            if (direction % 2 == 0)
                                matrix.postScale(-1, 1, orPhoto.getWidth() / 2, orPhoto.getHeight() / 2);
                            else
                                matrix.postScale(1, -1, orPhoto.getWidth() / 2, orPhoto.getHeight() / 2);
                        }
                        matrix.postRotate(direction * 90 + preDregree, orPhoto.getWidth() / 2, orPhoto.getHeight() / 2);
                        Bitmap rotateBitmap = Bitmap.createBitmap(orRgba, 0, 0, orRgba.getWidth(), orRgba.getHeight(), matrix, true);
                        Bitmap rotateMaskBitmap = Bitmap.createBitmap(orMask, 0, 0, orMask.getWidth(), orMask.getHeight(), matrix, true);
                        // 获取相对原始图片的比例
                        float[] values = new float[9];
                        // Undoing the rotation on a copy of the display matrix leaves only the
                        // scale, with the mirror sign, in values[0]. abs drops the sign, giving
                        // screen px per photo px.
                        Matrix temMatrix = new Matrix(cropImageView.getImageMatrix());
                        temMatrix.postRotate(-preDregree - direction * 90, workCenX, workCenY);
                        temMatrix.getValues(values);
                        float scale = Math.abs(values[0]);
                        // Converts the frame's centre and size to photo pixels relative to the
                        // photo centre. With scale 0.5 and a 200 px frame 20 px right of the work
                        // centre, x = 40 and width = 400. On a 2000 px wide rotated bitmap, crop_x
                        // = 1000 + 40 − 200 = 840.
                        float x = (visibleRectF.centerX() - margin - workCenX) / scale;
                        float y = (visibleRectF.centerY() - margin - workCenY) / scale;
                        float width = visibleRectF.width() / scale;
                        float height = visibleRectF.height() / scale;
                        int crop_x = (int) (rotateBitmap.getWidth() / 2 + x - width / 2);
                        int crop_y = (int) (rotateBitmap.getHeight() / 2 + y - height / 2);
                        // Clamped to the rotated bitmap's bounds. The width or height is trimmed
                        // when the frame reaches past the right or bottom edge.
                        if (crop_x < 0)
                            crop_x = 0;
                        if (crop_y < 0)
                            crop_y = 0;
                        if (crop_x + width > rotateBitmap.getWidth())
                            width = rotateBitmap.getWidth() - crop_x;
                        if (crop_y + height > rotateBitmap.getHeight())
                            height = rotateBitmap.getHeight() - crop_y;

                        Bitmap cropBitmap = Bitmap.createBitmap(rotateBitmap, crop_x, crop_y,
                                (int) width, (int) height);
                        // The mask gets the same cut as the colour.
                        Bitmap cropMaskBitmap = Bitmap.createBitmap(rotateMaskBitmap, crop_x, crop_y,
                                (int) width, (int) height);
                        // The chosen shape is stretched to the crop size and turned into an alpha
                        // image by OpencvUtil. It is then combined with channel 1 of the cropped
                        // mask and written back into that channel.
                        Bitmap scaleMask = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(scaleMask);
                        canvas.drawBitmap(maskBitmap, null, new RectF(0, 0, cropBitmap.getWidth(),
                                cropBitmap.getHeight()), null);
                        Bitmap tempBitmap = OpencvUtil.getReverseAlphaImageFromBitmap(scaleMask);
                        Bitmap alphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(cropMaskBitmap, 1);
                        Bitmap combineBitmap = ImageBasicOperation.combineTwoAlphas(alphaBitmap, tempBitmap);
                        Bitmap newMaskBitmap = ImageBasicOperation.writeMaskchannelWithIndex(cropMaskBitmap, combineBitmap, 1);

                        // change2Couple is called on tjBitmap before it receives the cropped
                        // colour and the new mask.
                        tjBitmap.change2Couple();
                        tjBitmap.modifyRGBAndMask(cropBitmap, newMaskBitmap);
                        // This task already runs on the main thread, so runOnUiThread dismisses
                        // the dialog at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // With box set the result is shared; otherwise commonDone finishes the
                        // edit.
                        if (box) {
                            Bitmap resultBitmap = tjBitmap.getShowBitmap();
                            share(resultBitmap);
                        } else {
                            commonDone();
                        }
                    }
                });
            }
        });

        // Places the starting frame for the current ratio; it needs shelterView, which is created
        // above.
        initShelter(curPropIndex);
        // 旋转
        View rotate = findViewById(R.id.cropRotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When mirrored, the turn counter runs backwards, wrapping within 0..3.
                if (isInvert)
                    direction--;
                else
                    direction++;
                if (direction >= 4)
                    direction = 0;
                if (direction < 0)
                    direction = 3;
                // Rebuilt from the base values like the tilt listener, using the current tilt and
                // the new turn.
                Matrix temMatrix = new Matrix();
                temMatrix.setValues(orMatrixValues);
                if (isInvert)
                    if (direction % 2 == 0)
                        temMatrix.postScale(-1, 1, workCenX, workCenY);
                    else
                        temMatrix.postScale(1, -1, workCenX, workCenY);
                temMatrix.postRotate(preDregree + direction * 90, workCenX, workCenY);
                // A quarter turn swaps the displayed sides, so 1050×525 becomes 525×1050. The fit
                // scale and isInner must see the new shape.
                float tem = imageVisibleWidth;
                imageVisibleWidth = imageVisibleHeight;
                imageVisibleHeight = tem;
                temScale = getBoundRectScale(imageVisibleWidth, imageVisibleHeight, preDregree);
                temMatrix.postScale(temScale, temScale, workCenX, workCenY);
                cropImageView.setImageMatrix(temMatrix);
                ajustVisibleRectF();
            }
        });
        // 镜像
        View invert = findViewById(R.id.cropInvert);
        invert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInvert)
                    isInvert = false;
                else
                    isInvert = true;
                // Mirroring reverses the sense of the tilt, so the angle is negated and the bar is
                // scrolled to match. A tilt of 10 becomes −10, and the bar moves to (−10 + 45) ×
                // 40 = 1400 px.
                preDregree = -preDregree;
                Matrix matrix = new Matrix();
                matrix.setValues(orMatrixValues);
                if (isInvert)
                    if (direction % 2 == 0)
                        matrix.postScale(-1, 1, workCenX, workCenY);
                    else
                        matrix.postScale(1, -1, workCenX, workCenY);
                matrix.postRotate(direction * 90 + preDregree, workCenX, workCenY);
                temScale = getBoundRectScale(imageVisibleWidth, imageVisibleHeight, preDregree);
                matrix.postScale(temScale, temScale, workCenX, workCenY);
                cropImageView.setImageMatrix(matrix);

                scaleView.scrollTo((int) ((preDregree + 45) * singleScaleWidth), 0);

                // The frame is mirrored about the vertical line through the work centre. A frame
                // 30 px right of centre moves 60 px left and ends 30 px left of centre.
                float x = visibleRectF.centerX() - margin - workCenX;
                visibleRectF.offset(-x * 2, 0);
                shelterView.setVisibleRectF(visibleRectF);
                cropImageView.invalidate();
                ajustVisibleRectF();

            }
        });
    }

    /**
     * Whether the tilt bar is raised; it keeps the toggle's icon and animation in step.
     */
    private boolean isScaleOpen = false;

    private void initPropViews() {

        LinearLayout propsLayout = (LinearLayout) findViewById(R.id.propsLayout);
        for (int i = 0; i < propItemIds.length; i++) {
            // One item per ratio, added in index order, so propViews.get(curPropIndex) finds the
            // highlighted item.
            final View propView = getLayoutInflater().inflate(R.layout.item_crop_prop, null);
            ImageView imageView = (ImageView) propView.findViewById(R.id.iconView);
            imageView.setImageResource(propItemIds[i]);

            TextView textView = (TextView) propView.findViewById(R.id.propText);
            textView.setText(propItem[i]);
            propViews.add(propView);
            propsLayout.addView(propView);
            if (i == curPropIndex)
                propView.findViewById(R.id.iconLayout).setBackgroundResource(R.drawable.crop_choose_icon);
            final int finalI = i;
            propView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight is cleared through curPropIndex before that index is
                    // overwritten, so the order of these steps matters.
                    if (finalI != curPropIndex) {
                        propView.findViewById(R.id.iconLayout).setBackgroundResource(R.drawable.crop_choose_icon);
                        propViews.get(curPropIndex).findViewById(R.id.iconLayout).setBackground(null);
                        initShelter(finalI);
                        curPropIndex = finalI;
                    }
                }
            });

        }

        View toShapeBtn = findViewById(R.id.toShapeBtn);
        toShapeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to shapes shows the current ratio as a summary.
                propLayout.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.VISIBLE);
                shapePropIcon.setImageResource(propItemIds[curPropIndex]);
                shapePropText.setText(propItem[curPropIndex]);
            }
        });
        View toPropBtn = findViewById(R.id.toPropBtn);
        toPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In change mode this button applies the passed mask again, instead of returning
                // to the ratio row.
                if (change) {
                    choose.setVisibility(View.INVISIBLE);
                    shelterView.setMask(changeMaskBitmap);
                    maskBitmap = changeMaskBitmap;
                } else {
                    shapeLayout.setVisibility(View.GONE);
                    propLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        final ImageView scaleConcrolBarIcon = (ImageView) findViewById(R.id.scaleConcrolBarIcon);
        View scaleConcrolBar = findViewById(R.id.scaleConcrolBar);
        scaleConcrolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isScaleOpen) {
                    closeScale();
                    isScaleOpen = false;
                    scaleConcrolBarIcon.setImageResource(R.drawable.crop_scale_open_icon);

                } else {
                    openScale();
                    isScaleOpen = true;
                    scaleConcrolBarIcon.setImageResource(R.drawable.crop_scale_close_icon);
                }
            }
        });
        // Lift of 72 dp used by openScale.
        scaleTransHeight = CommonUtil.dip2px(this, 72);
    }

    /**
     * Slides the tilt bar in 300 ms from its current y up to 72 dp above the closed position.
     * orScaleY is only recorded after the first-resume delay, so before that it is 0.
     */
    private void openScale() {
        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(scaleLayout, "y",
                scaleLayout.getY(), orScaleY - scaleTransHeight);
        transYAnimator.setDuration(300);
        transYAnimator.setInterpolator(new DecelerateInterpolator());
        transYAnimator.start();
    }

    /**
     * Slides the bar back to the recorded closed position.
     */
    private void closeScale() {
        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(scaleLayout, "y",
                scaleLayout.getY(), orScaleY);
        transYAnimator.setDuration(300);
        transYAnimator.setInterpolator(new DecelerateInterpolator());
        transYAnimator.start();
    }

    /**
     * True until the first-resume scroll of the tilt bar has run.
     */
    private boolean first = true;
    /**
     * Pixel spacing of the tilt ticks; scroll offsets are multiples of it.
     */
    private int singleScaleWidth = 40;
    private int scaleTransHeight;
    private float orScaleY;
    /**
     * Cleared by initPhoto when the photo is too small.
     */
    private boolean needInit = true;

    private List<View> propViews = new ArrayList<>();

    private void share(Bitmap resultBitmap) {
        // The file name is the current time in ms plus "c0m0". tjBitmap's info type 0 saves JPEG,
        // types 1 and 2 save PNG, and any other type leaves resultName null.
        String resultTitle = TempUtil.getSystemTimeMillis() + "c0m0";
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("to", 1);
        String resultName = null;
        switch (tjBitmap.getInfo().getType()) {
            case 0:
                TempUtil.saveBitmap2Temp(getApplicationContext(), resultBitmap, resultTitle);
                resultName = resultTitle + ".jpg";
                break;
            case 1:
                TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, resultTitle);
                resultName = resultTitle + ".png";
                break;

            case 2:
                TempUtil.saveBitmap2TempPNG(getApplicationContext(), resultBitmap, resultTitle);
                resultName = resultTitle + ".png";
                break;
        }
        intent.putExtra("resultName", resultName);
        startActivity(intent);
    }

    private void initChoiseMask() {
        // Thumbnails are 25 dp inside 50 dp cells.
        int maskScale = CommonUtil.dip2px(this, 25);
        LinearLayout maskLayout = (LinearLayout) findViewById(R.id.maskLayout);
        choose = new ImageView(this);
        choose.setImageResource(R.drawable.crop_choose_icon);
        RelativeLayout.LayoutParams chooselp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(this, 44), CommonUtil.dip2px(this, 44));
        chooselp.addRule(RelativeLayout.CENTER_IN_PARENT);
        choose.setLayoutParams(chooselp);

        for (int i = 0; i < cMaskIds.length; i++) {
            final RelativeLayout relativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(maskScale * 2, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(l);
            final ImageView imageView = new ImageView(this);
            imageView.setImageResource(cMaskIds[i]);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maskScale, maskScale);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(lp);
            relativeLayout.addView(imageView);
            maskLayout.addView(relativeLayout);
            final int finalI = i;
            // The first cell starts selected, matching the maskIds[0] that initPhoto decodes.
            if (finalI == 0) {
                currentChooseMask = relativeLayout;
                relativeLayout.addView(choose);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choose.setVisibility(View.VISIBLE);
                    // A new bitmap is decoded on every tap. It becomes both the overlay mask and
                    // the one the crop step uses.
                    maskBitmap = BitmapFactory.decodeResource(getResources(), maskIds[finalI]);
                    shelterView.setMask(maskBitmap);
                    // The marker is detached from its old cell first, since a view can have only
                    // one parent.
                    currentChooseMask.removeView(choose);
                    relativeLayout.addView(choose);
                    currentChooseMask = relativeLayout;
                }
            });
        }

    }

    /**
     * 宽高比例
     */
    float rate;

    /**
     * Builds a centred frame for ratio index i, sets rate and isProp, shows the frame with the
     * current mask, and pulls it inside the photo.
     */
    private void initShelter(int i) {
        switch (i) {
            // Original ratio: the frame covers the whole visible photo.
            case 1:
                rate = imageVisibleWidth / imageVisibleHeight;
                visibleRectF = new RectF(-imageVisibleWidth / 2, -imageVisibleHeight / 2,
                        imageVisibleWidth / 2, imageVisibleHeight / 2);
                isProp = true;
                break;
            case 0:
                // Free: the frame starts as the largest square, with isProp false so later drags
                // may change the ratio.
                rate = 1;
                float visibleRectFW;
                float visibleRectFH;
                if (imageVisibleWidth < imageVisibleHeight * rate) {
                    visibleRectFW = imageVisibleWidth;
                    visibleRectFH = visibleRectFW / rate;
                } else {
                    visibleRectFH = imageVisibleHeight;
                    visibleRectFW = visibleRectFH * rate;
                }
                visibleRectF = new RectF(-visibleRectFW / 2, -visibleRectFH / 2, visibleRectFW / 2, visibleRectFH / 2);
                isProp = false;
                break;
            default:
                // Other indices parse the W:H label. For 3:4 on a 1050×525 photo, rate = 0.75. The
                // test 1050 < 393.75 fails, so the height stays 525 and the width becomes 393.75.
                String[] splits = propItem[i].split(":");
                int propW = Integer.parseInt(splits[0]);
                int propH = Integer.parseInt(splits[1]);
                rate = (float) (propW * 1.0 / propH);
                float visibleRectFW1;
                float visibleRectFH1;
                if (imageVisibleWidth < imageVisibleHeight * rate) {
                    visibleRectFW1 = imageVisibleWidth;
                    visibleRectFH1 = visibleRectFW1 / rate;
                } else {
                    visibleRectFH1 = imageVisibleHeight;
                    visibleRectFW1 = visibleRectFH1 * rate;
                }
                visibleRectF = new RectF(-visibleRectFW1 / 2, -visibleRectFH1 / 2, visibleRectFW1 / 2, visibleRectFH1 / 2);
                isProp = true;
                break;
        }
        // Every case centres the frame on the work centre in shelter coordinates and shows it with
        // the current mask.
        visibleRectF.offset(workCenX + margin, workCenY + margin);
        shelterView.setVisibleRectF(visibleRectF);
        shelterView.setMask(maskBitmap);
        ajustVisibleRectF();
    }

    /**
     * 图片放大/缩小的比例
     */
    float temScale = 1;

    /**
     * 返回rectF旋转degree度后外接矩形的宽高
     *
     * @param rectF
     * @param degree
     * @return
     */
    public Point getBoundRect(RectF rectF, float degree) {
        // Applies the law of sines on the diagonal c. With sin α = w/c, c·sin(θ+α) = w·cosθ +
        // h·sinθ, which is the bounding width after turning by θ; the height swaps h and w. For
        // 300×400 at 30°, ceil gives 460 and 497. The sign of degree is ignored.
        float width = rectF.width();
        float height = rectF.height();
        double c = Math.sqrt(width * width + height * height);
        double sina_w = width / c;
        double sina_h = height / c;
        double cRadians_w = Math.PI - Math.toRadians(Math.abs(degree)) - Math.asin(sina_w);
        double sinc_w = Math.sin(cRadians_w);
        double a_w = sina_w * (c / sinc_w);
        double scale_w = c / a_w;
        int boundRectWidth = (int) Math.ceil(width * scale_w);
        double cRadians_h = Math.PI - Math.toRadians(Math.abs(degree)) - Math.asin(sina_h);
        double sinc_h = Math.sin(cRadians_h);
        double a_h = sina_h * (c / sinc_h);
        double scale_h = c / a_h;
        int boundRectHeight = (int) Math.ceil(height * scale_h);
        return new Point(boundRectWidth, boundRectHeight);
    }

    /**
     * Finds the same bounding box as getBoundRect for a w×h photo, then picks a scale that fits it
     * into the work area. Width-only overflow gives imageViewWidth/boxW, height-only gives
     * imageViewHeight/boxH, both gives the smaller, and none gives 1, so the photo is never
     * enlarged. For 1050×525 at 10°, the box is 1126×700 and the scale is 1050/1126 ≈ 0.93.
     */
    public float getBoundRectScale(float width, float height, float degree) {
        double c = Math.sqrt(width * width + height * height);
        double sina_w = width / c;
        double sina_h = height / c;
        double cRadians_w = Math.PI - Math.toRadians(Math.abs(degree)) - Math.asin(sina_w);
        double sinc_w = Math.sin(cRadians_w);
        double a_w = sina_w * (c / sinc_w);
        double scale_w = c / a_w;
        int boundRectWidth = (int) Math.ceil(width * scale_w);
        double cRadians_h = Math.PI - Math.toRadians(Math.abs(degree)) - Math.asin(sina_h);
        double sinc_h = Math.sin(cRadians_h);
        double a_h = sina_h * (c / sinc_h);
        double scale_h = c / a_h;
        int boundRectHeight = (int) Math.ceil(height * scale_h);
        // w and h record which side of the box overflows the work area.
        boolean w = false, h = false;
        float s_w = imageViewWidth / boundRectWidth;
        float s_h = imageViewHeight / boundRectHeight;

        if (boundRectWidth > imageViewWidth) {
            w = true;
        }
        if (boundRectHeight > imageViewHeight) {
            h = true;
        }
        if (!h & w) {
            // 仅宽度超出，按宽度比例缩放
        } else if (!w & h) {
            s_w = s_h;
        } else if (w & h) {
            if (s_w < s_h) {
            } else
                s_w = s_h;
        } else
            s_w = 1;
        return s_w;
    }

    /**
     * Chooses the drag mode on ACTION_DOWN and settles the frame on ACTION_UP. It always forwards
     * the event afterwards, so onScroll sees the type just set.
     */
    private void onTouchWorkSpace(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX();
                float dy = event.getY();
                // Codes: 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, 11 left edge, 12
                // top edge, 13 right edge, 14 bottom edge, 0 move. Left is tested before right, so
                // the left handle wins where the two 30 px zones overlap. A touch beside a side
                // but outside its corner and edge zones moves the frame.
                if (Math.abs(visibleRectF.left - dx) < workRadius) {
                    if (Math.abs(visibleRectF.top - dy) < workRadius) {
                        type = 1;
                    } else if (Math.abs(visibleRectF.bottom - dy) < workRadius) {
                        type = 4;
                    } else if (dy > visibleRectF.top + workRadius & dy < visibleRectF.bottom - workRadius) {
                        type = 11;
                    } else
                        type = 0;
                } else if (Math.abs(visibleRectF.right - dx) < workRadius) {
                    if (Math.abs(visibleRectF.top - dy) < workRadius) {
                        type = 2;
                    } else if (Math.abs(visibleRectF.bottom - dy) < workRadius) {
                        type = 3;
                    } else if (dy > visibleRectF.top + workRadius & dy < visibleRectF.bottom - workRadius) {
                        type = 13;
                    } else
                        type = 0;
                } else if (Math.abs(visibleRectF.top - dy) < workRadius) {
                    type = 12;
                } else if (Math.abs(visibleRectF.bottom - dy) < workRadius) {
                    type = 14;
                } else
                    type = 0;
                break;
            case MotionEvent.ACTION_UP:
                // On release the frame is pulled back inside the photo.
                ajustVisibleRectF();
                break;
        }
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Tests in the photo's own frame. The frame's centre offset is turned by the tilt, and the
     * frame is replaced by its bounding box at that tilt. The box must lie within the visible
     * photo scaled by temScale and inset by the optional margin m. The box encloses the turned
     * frame, so a pass puts every corner of the frame on the photo.
     */
    private boolean isInner(RectF temVisibleRectF, int... innerMargin) {
        int m = 0;
        if (innerMargin.length > 0)
            m = innerMargin[0];
        // Only preDregree is used here; quarter turns are already in the swapped visible width and
        // height.
        Point point = getBoundRect(temVisibleRectF, preDregree);
        RectF simVisibleRectF = new RectF(-point.x / 2, -point.y / 2, point.x / 2, point.y / 2);
        float x = temVisibleRectF.centerX() - margin - workCenX;
        float y = temVisibleRectF.centerY() - margin - workCenY;
        double toRadians = Math.toRadians(preDregree);
        // At a tilt of 90 the offset (10, 0) becomes (0, −10); at 0 it is unchanged.
        float rot_x = (float) (x * Math.cos(toRadians) + y * Math.sin(toRadians));
        float rot_y = (float) (y * Math.cos(toRadians) - x * Math.sin(toRadians));
        simVisibleRectF.offset(rot_x, rot_y);
        RectF simImageRectF = new RectF(-imageVisibleWidth * temScale / 2 + m, -imageVisibleHeight * temScale / 2 + m,
                imageVisibleWidth * temScale / 2 - m, imageVisibleHeight * temScale / 2 - m);
        return simImageRectF.contains(simVisibleRectF);
    }

    /**
     * Pulls the crop rect back inside the photo one step per call, and calls itself until isInner
     * passes with a 1 px margin or a centred free rect can shrink no further. An off-centre rect
     * moves toward the work centre by at most 5 px
     * per axis per step, landing exactly on the centre rather than overshooting. A rect that is
     * already centred but still outside is shrunk instead. A rect 500 px off centre on one axis
     * takes about 100 nested calls.
     */
    private void ajustVisibleRectF() {

        // Step size in px for each move or shrink.
        int singleMove = 5;
        // A 1 px inset is required here, while corner and edge drags test with none.
        if (!isInner(visibleRectF, 1)) {
            float offsetOX = visibleRectF.centerX() - margin - workCenX;
            float offsetOY = visibleRectF.centerY() - margin - workCenY;
            int witch = -1;
            Log.d(TAG, "offsetOX" + offsetOX);
            Log.d(TAG, "offsetOY" + offsetOY);
            float absOffsetOX = Math.abs(offsetOX);
            float absOffsetOY = Math.abs(offsetOY);
            // Sorts the centre offset into quadrants on screen axes, with y pointing down. 1 is
            // right-below, 2 left-below, 3 left-above and 4 right-above. 0 means within 0.01 px of
            // the centre, which leads to shrinking.
            if (absOffsetOY <= 0.01 & absOffsetOX <= 0.01) {
                witch = 0;
            } else if (offsetOY >= 0 & offsetOX >= 0) {
                witch = 1;
            } else if (offsetOY >= 0 & offsetOX <= 0) {
                witch = 2;
            } else if (offsetOY <= 0 & offsetOX <= 0) {
                witch = 3;
            } else if (offsetOY <= 0 & offsetOX >= 0) {
                witch = 4;
            }
            float moveX = 0, moveY = 0;
            switch (witch) {
                // Each axis moves toward the centre by 5 px or by the remaining distance,
                // whichever is smaller.
                case 1:
                    if (absOffsetOX < singleMove) {
                        moveX = -absOffsetOX;
                    } else {
                        moveX = -singleMove;
                    }
                    if (absOffsetOY < singleMove) {
                        moveY = -absOffsetOY;
                    } else {
                        moveY = -singleMove;
                    }
                    break;
                case 2:
                    if (absOffsetOX < singleMove) {
                        moveX = absOffsetOX;
                    } else {
                        moveX = singleMove;
                    }
                    if (absOffsetOY < singleMove) {
                        moveY = -absOffsetOY;
                    } else {
                        moveY = -singleMove;
                    }
                    break;
                case 3:
                    if (absOffsetOX < singleMove) {
                        moveX = absOffsetOX;
                    } else {
                        moveX = singleMove;
                    }
                    if (absOffsetOY < singleMove) {
                        moveY = absOffsetOY;
                    } else {
                        moveY = singleMove;
                    }
                    break;
                case 4:
                    if (absOffsetOX < singleMove) {
                        moveX = -absOffsetOX;
                    } else {
                        moveX = -singleMove;
                    }
                    if (absOffsetOY < singleMove) {
                        moveY = absOffsetOY;
                    } else {
                        moveY = singleMove;
                    }
                    break;
                default:
                    // A ratio-locked frame loses 5 px in height and 5·rate px in width, keeping
                    // its ratio. With rate 1.5 it loses 7.5 px in width and 5 px in height.
                    if (isProp) {
                        visibleRectF.left = (float) (visibleRectF.left + singleMove * 1.0 / 2 * rate);
                        visibleRectF.top = (float) (visibleRectF.top + singleMove * 1.0 / 2);
                        visibleRectF.right = (float) (visibleRectF.right - singleMove * 1.0 / 2 * rate);
                        visibleRectF.bottom = (float) (visibleRectF.bottom - singleMove * 1.0 / 2);
                    } else {
                        // A free frame shrinks a side only while that side is longer than minRecF
                        // + 5 = 67 px, so it never drops below 62. If neither side can shrink, the
                        // recursion stops here.
                        boolean shrunk = false;
                        if (visibleRectF.right - visibleRectF.left > minRecF + singleMove) {
                            visibleRectF.left = (float) (visibleRectF.left + singleMove * 1.0 / 2);
                            visibleRectF.right = (float) (visibleRectF.right - singleMove * 1.0 / 2);
                            shrunk = true;
                        }
                        if (visibleRectF.bottom - visibleRectF.top > minRecF + singleMove) {
                            visibleRectF.top = (float) (visibleRectF.top + singleMove * 1.0 / 2);
                            visibleRectF.bottom = (float) (visibleRectF.bottom - singleMove * 1.0 / 2);
                            shrunk = true;
                        }
                        if (!shrunk)
                            return;
                    }
                    break;
            }
            // moveX and moveY stay 0 after a shrink, so this offset only moves the frame in the
            // quadrant cases.
            visibleRectF.offset(moveX, moveY);
            shelterView.setVisibleRectF(visibleRectF);
            Log.d(TAG, "ajustVisibleRectF|" + witch);
            ajustVisibleRectF();
        }
    }

    /**
     * Turns scroll steps into moves or resizes of the frame. Each change is tried on a copy and
     * kept only if isInner and the size limits accept it.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        RectF temRectF;
        RectF temRectFX;
        RectF temRectFY;

        /**
         * distanceX and distanceY are the previous position minus the current one, so subtracting
         * them makes the frame follow the finger. Returning false leaves the event unconsumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            boolean availableX = false;
            boolean availableY = false;
            boolean needReDraw = true;
            switch (type) {
                case 0:

                    // A move first tries the full drag. If that leaves the photo, the drag is
                    // split along the photo's tilted axes, and each copy moves by only one part
                    // mapped back to the screen. If exactly one copy fits, the frame slides along
                    // the photo's edge; if both or neither fit, it stays.
                    temRectF = new RectF(visibleRectF);
                    temRectF.offset(-distanceX, -distanceY);
                    double toRadians = Math.toRadians(preDregree);
                    float simDistanceX = (float) (distanceX * Math.cos(toRadians) + distanceY * Math.sin(toRadians));
                    float simDistanceY = (float) (distanceY * Math.cos(toRadians) - distanceX * Math.sin(toRadians));
                    float simDistanceXX = (float) (simDistanceX * Math.cos(toRadians));
                    float simDistanceXY = (float) (simDistanceX * Math.sin(toRadians));
                    temRectFX = new RectF(visibleRectF);
                    temRectFX.offset(-simDistanceXX, -simDistanceXY);
                    float simDistanceYX = (float) (-simDistanceY * Math.sin(toRadians));
                    float simDistanceYY = (float) (simDistanceY * Math.cos(toRadians));
                    temRectFY = new RectF(visibleRectF);
                    temRectFY.offset(-simDistanceYX, -simDistanceYY);


                    // Moves use a 1 px inset, as ajustVisibleRectF does.
                    if (isInner(temRectF, 1)) {
                        visibleRectF = temRectF;
                        break;
                    }
                    if (isInner(temRectFX, 1))
                        availableX = true;
                    if (isInner(temRectFY, 1))
                        availableY = true;

                    if (availableY & !availableX)
                        visibleRectF = temRectFY;
                    else if (availableX & !availableY)
                        visibleRectF = temRectFX;
                    else
                        needReDraw = false;

                    break;
                case 1:
                    temRectF = new RectF(visibleRectF);
                    temRectFX = new RectF(visibleRectF);
                    temRectFY = new RectF(visibleRectF);
                    // Ratio-locked: the larger component drives both sides, moving left by rate·d
                    // and top by d, so the ratio holds. Dragging 10 px right with rate 1.5 gives d
                    // = −10, so left moves 15 px right and top 10 px down.
                    if (isProp) {
                        float distance;
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                            distance = distanceX;
                        else
                            distance = distanceY;
                        temRectF.left = temRectF.left - rate * distance;
                        temRectF.top = temRectF.top - distance;
                        temRectFX.left = temRectFX.left - rate * distance;
                        temRectFY.top = temRectFY.top - distance;
                    } else {
                        temRectF.left = temRectF.left - distanceX;
                        temRectF.top = temRectF.top - distanceY;
                        temRectFX.left = temRectFX.left - distanceX;
                        temRectFY.top = temRectFY.top - distanceY;
                    }
                    // The whole change, and each single-side fallback, must fit the photo with no
                    // inset and keep sides above minRecF. Ratio-locked frames never take a
                    // single-side fallback, since that would change the ratio.
                    if (isInner(temRectF) & temRectF.width() > minRecF & temRectF.height() > minRecF) {
                        visibleRectF = temRectF;
                        break;
                    }
                    if (isInner(temRectFX) & temRectFX.width() > minRecF)
                        availableX = true;
                    if (isInner(temRectFY) & temRectFY.height() > minRecF)
                        availableY = true;

                    if (availableX & !availableY & !isProp)
                        visibleRectF = temRectFX;
                    else if (availableY & !availableX & !isProp)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
                case 2:
                    temRectF = new RectF(visibleRectF);
                    temRectFX = new RectF(visibleRectF);
                    temRectFY = new RectF(visibleRectF);
                    if (isProp) {
                        float distance;
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                            distance = distanceX;
                        else
                            distance = distanceY;
                        // Top-right: the right side grows while the top rises, so the two edits
                        // have opposite signs. Dragging 10 px right (distanceX = −10) moves right
                        // outward by 10·rate and top 10 px up. A vertical lead uses distanceY the
                        // same way.
                        if (Math.abs(distance) == Math.abs(distanceX)) {
                            temRectF.right = temRectF.right - rate * distanceX;
                            temRectF.top = temRectF.top + distanceX;
                            temRectFX.right = temRectFX.right - rate * distanceX;
                            temRectFY.top = temRectFY.top + distanceX;
                        } else {
                            temRectF.right = temRectF.right + rate * distanceY;
                            temRectF.top = temRectF.top - distanceY;
                            temRectFX.right = temRectFX.right + rate * distanceY;
                            temRectFY.top = temRectFY.top - distanceY;
                        }
                    } else {
                        temRectF.right = temRectF.right - distanceX;
                        temRectF.top = temRectF.top - distanceY;
                        temRectFX.right = temRectFX.right - distanceX;
                        temRectFY.top = temRectFY.top - distanceY;
                    }
                    if (isInner(temRectF) & temRectF.width() > minRecF & temRectF.height() > minRecF) {
                        visibleRectF = temRectF;
                        break;
                    }
                    if (isInner(temRectFX) & temRectFX.width() > minRecF)
                        availableX = true;
                    if (isInner(temRectFY) & temRectFY.height() > minRecF)
                        availableY = true;

                    if (availableX & !availableY & !isProp)
                        visibleRectF = temRectFX;
                    else if (availableY & !availableX & !isProp)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
                case 3:
                    temRectF = new RectF(visibleRectF);
                    temRectFX = new RectF(visibleRectF);
                    temRectFY = new RectF(visibleRectF);
                    if (isProp) {
                        float distance;
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                            distance = distanceX;
                        else
                            distance = distanceY;
                        // Bottom-right: both edits subtract, so a drag down and to the right grows
                        // the frame.
                        temRectF.right = temRectF.right - rate * distance;
                        temRectF.bottom = temRectF.bottom - distance;
                        temRectFX.right = temRectFX.right - rate * distance;
                        temRectFY.bottom = temRectFY.bottom - distance;
                    } else {
                        temRectF.right = temRectF.right - distanceX;
                        temRectF.bottom = temRectF.bottom - distanceY;
                        temRectFX.right = temRectFX.right - distanceX;
                        temRectFY.bottom = temRectFY.bottom - distanceY;
                    }
                    if (isInner(temRectF) & temRectF.width() > minRecF & temRectF.height() > minRecF) {
                        visibleRectF = temRectF;
                        break;
                    }
                    if (isInner(temRectFX) & temRectFX.width() > minRecF)
                        availableX = true;
                    if (isInner(temRectFY) & temRectFY.height() > minRecF)
                        availableY = true;

                    if (availableX & !availableY & !isProp)
                        visibleRectF = temRectFX;
                    else if (availableY & !availableX & !isProp)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
                case 4:
                    temRectF = new RectF(visibleRectF);
                    temRectFX = new RectF(visibleRectF);
                    temRectFY = new RectF(visibleRectF);
                    if (isProp) {
                        float distance;
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                            distance = distanceX;
                        else
                            distance = distanceY;
                        // Bottom-left mirrors the top-right case: left and bottom move with
                        // opposite signs.
                        if (Math.abs(distance) == Math.abs(distanceX)) {
                            temRectF.left = temRectF.left - rate * distanceX;
                            temRectF.bottom = temRectF.bottom + distanceX;
                            temRectFX.left = temRectFX.left - rate * distanceX;
                            temRectFY.bottom = temRectFY.bottom + distanceX;
                        } else {
                            temRectF.left = temRectF.left + rate * distanceY;
                            temRectF.bottom = temRectF.bottom - distanceY;
                            temRectFX.left = temRectFX.left + rate * distanceY;
                            temRectFY.bottom = temRectFY.bottom - distanceY;
                        }
                    } else {
                        temRectF.left = temRectF.left - distanceX;
                        temRectF.bottom = temRectF.bottom - distanceY;
                        temRectFX.left = temRectFX.left - distanceX;
                        temRectFY.bottom = temRectFY.bottom - distanceY;
                    }
                    if (isInner(temRectF) & temRectF.width() > minRecF & temRectF.height() > minRecF) {
                        visibleRectF = temRectF;
                        break;
                    }
                    if (isInner(temRectFX) & temRectFX.width() > minRecF)
                        availableX = true;
                    if (isInner(temRectFY) & temRectFY.height() > minRecF)
                        availableY = true;

                    if (availableX & !availableY & !isProp)
                        visibleRectF = temRectFX;
                    else if (availableY & !availableX & !isProp)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
                case 11:
                    temRectFX = new RectF(visibleRectF);
                    // Left edge, ratio-locked: the height changes by distanceX / rate, split
                    // evenly between top and bottom. With rate 2, dragging 10 px left (distanceX =
                    // 10) widens the frame by 10 and grows it 2.5 px up and 2.5 px down.
                    if (isProp) {
                        temRectFX.top -= distanceX / rate / 2;
                        temRectFX.bottom += distanceX / rate / 2;
                    }

                    temRectFX.left -= distanceX;
                    if (isInner(temRectFX) & temRectFX.width() > minRecF & temRectFX.height() > minRecF)
                        availableX = true;
                    if (availableX)
                        visibleRectF = temRectFX;
                    else
                        needReDraw = false;
                    break;
                case 12:
                    temRectFY = new RectF(visibleRectF);
                    // Top edge, ratio-locked: the width changes by rate·distanceY, half on each
                    // side.
                    if (isProp) {
                        temRectFY.left -= rate * distanceY / 2;
                        temRectFY.right += rate * distanceY / 2;
                    }
                    temRectFY.top -= distanceY;
                    if (isInner(temRectFY) & temRectFY.width() > minRecF & temRectFY.height() > minRecF)
                        availableY = true;
                    if (availableY)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
                case 13:
                    temRectFX = new RectF(visibleRectF);
                    // The right edge uses the opposite signs of the left edge, because a positive
                    // distanceX now narrows the frame.
                    if (isProp) {
                        temRectFX.top += distanceX / rate / 2;
                        temRectFX.bottom -= distanceX / rate / 2;
                    }
                    temRectFX.right -= distanceX;
                    if (isInner(temRectFX) & temRectFX.width() > minRecF & temRectFX.height() > minRecF)
                        availableX = true;
                    if (availableX)
                        visibleRectF = temRectFX;
                    else
                        needReDraw = false;
                    break;
                case 14:
                    temRectFY = new RectF(visibleRectF);
                    // The bottom edge likewise mirrors the top edge.
                    if (isProp) {
                        temRectFY.left += rate * distanceY / 2;
                        temRectFY.right -= rate * distanceY / 2;
                    }
                    temRectFY.bottom -= distanceY;
                    if (isInner(temRectFY) & temRectFY.width() > minRecF & temRectFY.height() > minRecF)
                        availableY = true;
                    if (availableY)
                        visibleRectF = temRectFY;
                    else
                        needReDraw = false;
                    break;
            }
            // Only a committed change is redrawn; a rejected step leaves the overlay as it was.
            if (needReDraw)
                shelterView.setVisibleRectF(visibleRectF);
            return false;
        }


    }


}
