/*
 * Hosts the brush view inside an inner container that two-finger gestures scale and pan, or that
 * one finger pans while move mode is on; otherwise single-finger events go through to the brush
 * view for painting. dispatchTouchEvent decides for each event whether to handle it here or
 * forward it to the children, and mZoomFlag and mLastPointer carry gesture state from one event to
 * the next. onSizeChanged sizes the brush area from the image size that initBrush records, so
 * initBrush has to run before the first layout.
 */
package com.example.zhangtian.tjcutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.garvenor.tj.imageprocessingkits.ImageGeometricKits;
import com.garvenor.tj.imageprocessingkits.IntSize;
import com.garvenor.tj.oldkits.TJUtil;
import com.welrodor.xmask.utils.TouchEventUtil;

/**
 * The cut-out screen's work area, after smartmatting's SmartMattingView: a full-size container that
 * two fingers scale and pan, holding the CutOutBrushView centred at the image's aspect-fit size.
 * One finger paints, or pans the container while canMove(true) is set.
 */
public class CutOutMattingView extends RelativeLayout {

    /**
     * Container that is scaled and moved; the brush view is its child, so every transform applied
     * here also applies to the brush.
     */
    private RelativeLayout mShowView;
    private CutOutBrushView mBrushView;
    /**
     * Image size taken from rgb in initBrush. It stays zero until then, and onSizeChanged does no
     * layout while it is zero.
     */
    private final IntSize mShowSize = new IntSize();

    private boolean mCanMove = false;
    /**
     * Set from the second finger down until up or cancel; while it is set, moves only zoom and
     * pan, and no event reaches the children.
     */
    private boolean mZoomFlag = false;
    private float mLastDistance;
    /**
     * Point the next pan delta is measured from: the single finger's position, or the two-finger
     * midpoint.
     */
    private PointF mLastPointer;

    public CutOutMattingView(Context context) {
        this(context, null);
    }

    public CutOutMattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShowView = new RelativeLayout(context);
        // Zero-size placeholders; the real sizes are applied in onSizeChanged.
        addView(mShowView, new RelativeLayout.LayoutParams(0, 0));
        mBrushView = new CutOutBrushView(context);
        mShowView.addView(mBrushView, new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Must run before the view is laid out: the brush area is fitted to rgb's size on the first
     * size change.
     */
    public void initBrush(Bitmap film, Bitmap guard, Bitmap rgb, Bitmap alpha) {
        mBrushView.initBrush(film, guard, rgb, alpha);
        mShowSize.setParametersWithBitmap(rgb);
    }

    public void brushFlag(boolean flag) {
        mBrushView.brushFlag(flag);
    }

    /** Toggles the preview between Cover and Eraser. */
    public void changeShowType() {
        mBrushView.setShowType(mBrushView.getShowType() == CutOutBrushView.ShowType.Cover
                ? CutOutBrushView.ShowType.Eraser : CutOutBrushView.ShowType.Cover);
    }

    /** true: one-finger drags pan the picture instead of painting. */
    public void canMove(boolean move) {
        mCanMove = move;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Recorded even in move mode, so the first MOVE pans by the distance from the
                // touch-down point.
                mLastPointer = TouchEventUtil.getPointFFromEvent(event);
                if (!mCanMove) {
                    // In move mode the children never see the DOWN, so they receive nothing for
                    // the whole gesture.
                    super.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // When a second finger lands during painting, the children get an ACTION_CANCEL
                // that ends the one-finger gesture they were following. The guard sends it once
                // per gesture, and not in move mode, where the children never got a DOWN.
                if (!mZoomFlag && !mCanMove) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    // Only the copy from obtain is recycled; the original event belongs to the
                    // caller.
                    cancel.recycle();
                }
                mZoomFlag = true;
                // Resetting the spacing and midpoint here keeps the first two-finger MOVE from
                // jumping.
                mLastDistance = TouchEventUtil.spacingOfTwoFinger(event);
                mLastPointer = TouchEventUtil.middlePointFOfTwoFinger(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZoomFlag) {
                    // Only exactly two fingers scale and pan; with any other count, moves are
                    // ignored until the gesture ends.
                    if (event.getPointerCount() == 2) {
                        float distance = TouchEventUtil.spacingOfTwoFinger(event);
                        // The current scale and the raw spacing ratio go to checkingScale, and the
                        // factor it returns is applied; fingers going from 200 px to 250 px apart
                        // pass a ratio of 1.25.
                        float factor = TJUtil.checkingScale(mShowView.getScaleX(), distance / mLastDistance);
                        mShowView.setScaleX(mShowView.getScaleX() * factor);
                        mShowView.setScaleY(mShowView.getScaleY() * factor);
                        // The brush view is passed the new scale after every change.
                        mBrushView.scaleRadius(mShowView.getScaleX());
                        mLastDistance = distance;
                        // Pans by how far the midpoint moved, after the scale has been applied.
                        moveBy(TouchEventUtil.middlePointFOfTwoFinger(event));
                    }
                } else if (mCanMove) {
                    moveBy(TouchEventUtil.getPointFFromEvent(event));
                } else {
                    super.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP or CANCEL is forwarded only when the children received the gesture and were
                // not already cancelled.
                if (!mZoomFlag && !mCanMove) {
                    super.dispatchTouchEvent(event);
                }
                mZoomFlag = false;
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture whatever the children
        // do.
        return true;
    }

    private void moveBy(PointF pointer) {
        // The last pointer at (100,100) and the new one at (130,90) shift the container by +30 in
        // x and -10 in y.
        mShowView.setX(mShowView.getX() + pointer.x - mLastPointer.x);
        mShowView.setY(mShowView.getY() + pointer.y - mLastPointer.y);
        mLastPointer = pointer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mShowSize.width == 0 || mShowSize.height == 0) {
            return;
        }
        // The container fills the whole view, so the brush area centred in it starts centred on
        // screen.
        final RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams(w, h);
        IntSize fit = ImageGeometricKits.aspectFitSizeInRectangleArea(mShowSize, new IntSize(w, h));
        final RelativeLayout.LayoutParams brushParams = new RelativeLayout.LayoutParams(fit.width, fit.height);
        brushParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Applied after this layout pass, as a layout request from inside onSizeChanged is dropped.
        post(new Runnable() {
            public void run() {
                mShowView.setLayoutParams(showParams);
                mBrushView.setLayoutParams(brushParams);
            }
        });
    }
}
