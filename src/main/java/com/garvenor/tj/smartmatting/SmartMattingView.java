/*
 * Hosts a SmartBrushView inside an inner RelativeLayout and lets two fingers pinch-zoom and pan
 * that inner layout, while single-finger touches go through to the brush. initBrush hands the
 * bitmaps to the brush and records the image size. onSizeChanged then fits the brush to that size
 * inside this view, records the empty margins and applies the new layout after a delay. During a
 * pinch, dispatchTouchEvent scales and moves the inner layout and tells the brush the new scale.
 * When zoomed in, checkingBorder then pulls the image back so its edges stay at or beyond their
 * unscaled positions.
 */
package com.garvenor.tj.smartmatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.garvenor.tj.oldkits.TJUtil;
import com.welrodor.xmask.utils.TouchEventUtil;
import com.garvenor.tj.imageprocessingkits.ImageGeometricKits;
import com.garvenor.tj.imageprocessingkits.IntSize;
import com.welrodor.xcommon.tjbitmap.Info;

public class SmartMattingView extends RelativeLayout {

    private RelativeLayout mShowView;
    private SmartBrushView mBrushView;

    /**
     * Finger spacing and midpoint from the previous pinch event; each move scales by the spacing
     * ratio and pans by the midpoint shift, then replaces them.
     */
    private float mLastDistance;
    private PointF mLastPointer;
    private boolean mZoomFlag = false;
    /**
     * Reused buffer for the nine values of the inner layout's matrix, read in offsetBorder.
     */
    private float[] mMatrixValus = new float[9];

    private IntSize mShowSize;
    /**
     * Set in onSizeChanged: the fitted brush size, its width-to-height ratio, and the horizontal
     * and vertical gaps between the brush and this view's edges.
     */
    private IntSize mInitBrushSize;
    private float mInitRatio;
    private float mBorderX;
    private float mBorderY;

    private RelativeLayout.LayoutParams mShowParams;
    private RelativeLayout.LayoutParams mBrushParams;

    public SmartMattingView(Context context) {
        super(context);
        setupSubviews();
        initParameters();
    }

    public SmartMattingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupSubviews();
        initParameters();
    }

    public SmartMattingView(Context context, AttributeSet attrs) {
        // The three-argument constructor already builds the subviews; the null checks in both
        // setup methods make these second calls no-ops.
        this(context, attrs, 0);
        setupSubviews();
        initParameters();
    }

    public void initBrush(Bitmap film, Bitmap guard, Bitmap rgb, Bitmap alpha) {
        mBrushView.initBrush(film, guard, rgb, alpha);
        // onSizeChanged reads this size when fitting the brush, so it only takes effect at a size
        // change after this call.
        mShowSize.setParametersWithBitmap(rgb);
    }

    public void brushFlag(boolean isErase) {
        mBrushView.brushFlag(isErase);
    }

    /**
     * Swaps Cover and Eraser; any other show type is left unchanged.
     */
    public void changeShowType() {
        if (mBrushView.getShowType() == SmartBrushView.ShowType.Cover) {
            mBrushView.setShowType(SmartBrushView.ShowType.Eraser);
        }
        else if (mBrushView.getShowType() == SmartBrushView.ShowType.Eraser) {
            mBrushView.setShowType(SmartBrushView.ShowType.Cover);
        }
    }

    public Info result() {
        return mBrushView.result();
    }

    /**
     * Always returns true, so this view consumes every gesture. Once a second finger lands, the
     * children get a cancel, and moves and the final up are kept from them, so a pinch never
     * paints. ACTION_POINTER_UP is
     * swallowed, and the zoom flag clears only on the last finger's ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float scaleFactor;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mZoomFlag) {
                    // Only the first extra finger sends the children a cancel copy of the event,
                    // so the brush sees a cancel for the touch it was given; the copy is recycled
                    // right after dispatch.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                mZoomFlag = true;
                mLastDistance = TouchEventUtil.spacingOfTwoFinger(event);
                mLastPointer = TouchEventUtil.middlePointFOfTwoFinger(event);
                break;
            case MotionEvent.ACTION_UP:
                if (!mZoomFlag) {
                    super.dispatchTouchEvent(event);
                }
                else {
                    mZoomFlag = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mZoomFlag) {
                    super.dispatchTouchEvent(event);
                }
                else {
                    if (event.getPointerCount() == 2) {
                        float newDistance = TouchEventUtil.spacingOfTwoFinger(event);
                        // Spacing ratio: fingers moving from 200 px to 300 px apart give 1.5,
                        // which goes with the current X scale through TJUtil.checkingScale; the
                        // returned factor multiplies both axes, so X and Y scale stay equal.
                        scaleFactor = newDistance / mLastDistance;
                        scaleFactor = TJUtil.checkingScale(mShowView.getScaleX(), scaleFactor);
                        mShowView.setScaleX(mShowView.getScaleX()*scaleFactor);
                        mShowView.setScaleY(mShowView.getScaleY()*scaleFactor);
                        scaleRadius();
                        mLastDistance = newDistance;

                        PointF newPointer = TouchEventUtil.middlePointFOfTwoFinger(event);
                        // Pans by how far the finger midpoint moved, e.g. a midpoint going from
                        // (500, 800) to (520, 790) moves the layout by (+20, −10).
                        mShowView.setX(mShowView.getX() + newPointer.x - mLastPointer.x);
                        mShowView.setY(mShowView.getY() + newPointer.y - mLastPointer.y);
                        mLastPointer = newPointer;
                        // Runs after both zoom and pan so the bounds check sees the final scale
                        // and position.
                        checkingBorder();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inner layout covers this whole view, while the brush gets the image's aspect-fitted
        // size centred in it.
        mShowParams.width = w;
        mShowParams.height = h;

        mInitBrushSize = ImageGeometricKits.aspectFitSizeInRectangleArea(mShowSize, new IntSize(w, h));
        mBrushParams.width = mInitBrushSize.width;
        mBrushParams.height = mInitBrushSize.height;
        mBrushParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Example: a 1080×1920 view and a 1000×500 image fit to 1080×540, giving mBorderX 0,
        // mBorderY 690 and mInitRatio 2.0. The subtraction and halving are integer, so an odd gap
        // loses half a pixel before the cast.
        mBorderX = (float) ((getWidth() - mInitBrushSize.width)/2);
        mBorderY = (float) ((getHeight() - mInitBrushSize.height)/2);
        mInitRatio = (float)mInitBrushSize.width/mInitBrushSize.height;
        // The params are applied on this thread's looper 2000 ms later, not at once; until then
        // the children keep their previous params, 0×0 at first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mShowView.setLayoutParams(mShowParams);
                mBrushView.setLayoutParams(mBrushParams);
            }
        }, 2000);
    }

    /**
     * Builds the two-level hierarchy: mShowView is the layout that gets scaled and moved, and
     * mBrushView sits inside it, so it takes on the zoom.
     */
    private void setupSubviews() {
        if (mShowView == null) {
            mShowView = new RelativeLayout(getContext());
            mShowParams = new RelativeLayout.LayoutParams(0, 0);
            addView(mShowView, mShowParams);
        }
        if (mBrushView == null) {
            mBrushView = new SmartBrushView(getContext());
            mBrushParams = new RelativeLayout.LayoutParams(0, 0);
            mShowView.addView(mBrushView, mBrushParams);
        }
    }

    private void initParameters() {
        if (mShowSize == null) {
            mShowSize = new IntSize();
        }
    }

    /**
     * Passes the inner layout's current X scale so the brush can size its radius for the zoom.
     */
    private void scaleRadius() {
        mBrushView.scaleRadius(mShowView.getScaleX());
    }

    private void checkingBorder() {
        PointF offset = offsetBorder();
        mShowView.setX(mShowView.getX() + offset.x);
        mShowView.setY(mShowView.getY() + offset.y);
        // At exactly scale 1 the inner layout is snapped back to the origin, dropping any pan.
        if (mShowView.getScaleX() == 1) {
            mShowView.setX(0);
            mShowView.setY(0);
        }
    }

    /**
     * Returns the shift that brings the scaled image's edges back out to at least where they sit
     * unscaled. With the default centre pivot the image's left edge is at MTRANS_X + mBorderX·s,
     * so the first test fires when it lies right of mBorderX; the right-edge test compares
     * MTRANS_X + (width − mBorderX)·s with width − mBorderX. Example: mBorderX 0, s 2 and width
     * 1080 keep MTRANS_X within −1080 to 0. The far-edge test runs second and wins when both fire;
     * at scale 1 or below nothing is shifted.
     */
    private PointF offsetBorder() {
        PointF offset = new PointF(0, 0);
        if (getAbsoluteScale() <= 1) {
            return offset;
        }
        else {
            mShowView.getMatrix().getValues(mMatrixValus);
            if (mMatrixValus[Matrix.MTRANS_X] > -(mBorderX*(getAbsoluteScale()-1))) {
                offset.x = -(mMatrixValus[Matrix.MTRANS_X] + mBorderX*(getAbsoluteScale()-1));
            }
            if ((mMatrixValus[Matrix.MTRANS_X] +
                    mShowView.getWidth()*getAbsoluteScale() - mBorderX*(getAbsoluteScale()-1)) < getWidth()) {
                offset.x = getWidth() - (mMatrixValus[Matrix.MTRANS_X] + mShowView.getWidth()*getAbsoluteScale() - mBorderX*(getAbsoluteScale()-1));
            }
            if (mMatrixValus[Matrix.MTRANS_Y] > -(mBorderY*(getAbsoluteScale()-1))) {
                offset.y = -(mMatrixValus[Matrix.MTRANS_Y] + mBorderY*(getAbsoluteScale()-1));
            }
            if ((mMatrixValus[Matrix.MTRANS_Y] +
                    mShowView.getHeight()*getAbsoluteScale() - mBorderY*(getAbsoluteScale()-1)) < getHeight()) {
                offset.y = getHeight() - (mMatrixValus[Matrix.MTRANS_Y] + mShowView.getHeight()*getAbsoluteScale() - mBorderY*(getAbsoluteScale()-1));
            }
        }
        return offset;
    }

    private float getAbsoluteScale() {
        // Picks the X scale for a wide image and the Y scale for a tall one; this class sets both
        // together in dispatchTouchEvent, so they match.
        return mInitRatio >= 1 ? mShowView.getScaleX() : mShowView.getScaleY();
    }
}
