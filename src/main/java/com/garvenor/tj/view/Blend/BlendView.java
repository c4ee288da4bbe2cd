/*
 * Shows a base bitmap with a blended layer over it, and lets the user drag, pinch-zoom and rotate
 * that layer. Callers set both bitmaps with setBase and setBlend, then call blend(). blend() hands
 * them to an ImageBlender, runs the mode chosen by blendMode and sends the shown image through the
 * handler, while the applyBlendModeN methods rerun one mode and swap the shown bitmap directly.
 * Each touch gesture updates translation, scale and rotation in the blender, and any handled touch
 * event starts a refresh timer when none is running; applyBlendAsync queues a BlendTask on a
 * single-thread executor and stops that timer. commitResult flattens everything into a new base,
 * rebuildBlend restarts from the current pair, and release frees the blender and bitmaps.
 */
package com.garvenor.tj.view.Blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.imageprocessingsupportengine.BitmapRecycler;
import com.garvenor.tj.imageprocessingsupportengine.ImageBlender;
import com.garvenor.tj.view.ShowImageView;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlendView extends RelativeLayout {

    private ImageView baseView;
    /**
     * Sits above baseView with the same size and position; its alpha follows the transparency
     * value.
     */
    ShowImageView resultView;
    /**
     * When false, onTouchEvent returns false and ignores the event; setBlend sets it back to true.
     */
    public boolean enabled = true;
    /**
     * Chooses the mode that applyBlendMode runs; values 1 to 15 each map to one blender method,
     * and the default 10 runs overlay.
     */
    public int blendMode = 10;
    /**
     * Milliseconds between runs of the refresh timer task.
     */
    private final int refreshPeriod = 60;
    private Bitmap baseBitmap = null;
    private Bitmap blendBitmap = null;
    private Point blendSize;
    private Timer refreshTimer = null;
    private ExecutorService executor = null;
    ImageBlender blender = null;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Offset in pixels, always written back from the blender after a drag; it is mutated in place,
     * so a Point returned by getAbsoluteTranslate changes with later drags.
     */
    private Point translation = null;
    private PointF lastTouch = null;
    private float absoluteScale = 1.0f;
    private float rotation = 0.0f;
    /**
     * Percent, where 0 leaves the layer opaque and 100 hides it.
     */
    private float transparency = 0.0f;
    /**
     * Pointer distance and angle from the previous two-finger event, used as the baseline for the
     * next relative change.
     */
    private float zoomDistance = 0.0f;
    private float zoomAngle = 0.0f;
    /**
     * blend() sends its shown image through this handler rather than setting it on resultView
     * directly.
     */
    Handler handler = new BlendHandler(this);


    /**
     * Each constructor only creates the helper objects; the child views are added later by
     * addResultViews.
     */
    public BlendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BlendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlendView(Context context) {
        super(context);
        initViews();
    }

    public Bitmap getBase() {
        return baseBitmap;
    }

    public void setBase(Bitmap base) {
        baseBitmap = base;
    }

    public Bitmap getBlend() {
        return blendBitmap;
    }

    public void setBlend(Bitmap blend) {
        enabled = true;
        blendBitmap = blend;
    }

    //1  执行混合
    public void blend() {
        // Needs both bitmaps; with either missing it does nothing.
        if (!hasNoImages()) {
            // Starts the layer at the scale that fits the blend bitmap to the base, replacing any
            // scale set by a pinch.
            absoluteScale = BitmapRecycler.computeFitScale(blendBitmap, baseBitmap);
            blender.initBase(baseBitmap);
            blender.initBlend(blendBitmap, absoluteScale);
            applyBlendMode();
            BitmapRecycler.sendBitmap(handler, blender.getShowImage());
        }
    }


    /**
     * Values outside 1 to 15 run no blend method; modes 16 and 17 are reached only through
     * applyBlendMode16 and applyBlendMode17.
     */
    private void applyBlendMode() {
        switch (blendMode) {
            case 1:
                blender.blendNormal();
                break;
            case 2:
                blender.blendDarken();
                break;
            case 3:
                blender.blendLighten();
                break;
            case 4:
                blender.blendMultiply();
                break;
            case 5:
                blender.blendColorBurn();
                break;
            case 6:
                blender.blendLinearBurn();
                break;
            case 7:
                blender.blendScreen();
                break;
            case 8:
                blender.blendColorDodge();
                break;
            case 9:
                blender.blendLinearDodge();
                break;
            case 10:
                blender.blendOverlay();
                break;
            case 11:
                blender.blendSoftLight();
                break;
            case 12:
                blender.blendHardLight();
                break;
            case 13:
                blender.blendVividLight();
                break;
            case 14:
                blender.blendLinearLight();
                break;
            case 15:
                blender.blendPinLight();
                break;
        }
    }
    //2   提交结果图片
    @SuppressWarnings("UnusedDeclaration")
    public Bitmap commitResult() {
        Bitmap result = null;
        if (!hasNoImages()) {
            // The executor is shut down and nulled so that initViews below creates a fresh one.
            BitmapRecycler.shutdownExecutor(executor);
            executor = null;
            // Composed before resetBlender, because getResultImage reads the blender and
            // baseBitmap, which are released in the next steps.
            result = getResultImage();
            resetBlender();
            BitmapRecycler.recycle(baseBitmap);
            BitmapRecycler.recycle(blendBitmap);
            // The composite becomes the new base and the blend is cleared, so hasNoImages stays
            // true until setBlend supplies a new layer.
            baseBitmap = result;
            blendBitmap = null;
            // resetBlender nulled the views and blender; initViews recreates them and
            // addResultViews shows the new base.
            initViews();
            addResultViews();
        }
        return result;
    }

    //3  重建混合图片
    public void rebuildBlend() {
        // Tears down the same way as commitResult but keeps both bitmaps, so blend() starts over
        // with the fit scale, no rotation and a zero offset.
        if (!hasNoImages()) {
            BitmapRecycler.shutdownExecutor(executor);
            executor = null;
            resetBlender();
            initViews();
            addResultViews();
            blend();
        }
    }

    //4  释放资源
    @SuppressWarnings("UnusedDeclaration")
    public void release() {
        // After this both bitmaps are null and hasNoImages is true; the blender is released but
        // the field still refers to it.
        stopRefreshTimer();
        BitmapRecycler.shutdownExecutor(executor);
        executor = null;
        blender.release();
        recycleBitmaps();
    }

    public void setTransparencyValue(float transparency) {
        this.transparency = transparency;
        // Example: a transparency of 25 gives an alpha of 1 - 0.25 = 0.75.
        resultView.setAlpha(1f - this.transparency / 100f);
    }

    public float getAbsoluteDegree() {
        // rotation holds the negated gesture angle, so this returns the sum of the pointer
        // rotations: turning the fingers by +10 leaves rotation at -10 and returns 10.
        return -rotation;
    }

    public float getAbsoluteScale() {
        return absoluteScale;
    }

    public Point getAbsoluteTranslate() {
        return translation;
    }

    public float getTransparencyValue() {
        return transparency;
    }


    public void setOverlayImage(Bitmap overlayImage) {
        // After the alpha source changes, the shown image is swapped; replaceBitmap recycles the
        // bitmap resultView showed before.
        blender.setChangingBlendAlpha(overlayImage);
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void setUnderlayImage(Bitmap lumaImage) {
        blender.setCopyBlendAlpha(lumaImage);
        resultView.replaceBitmap(blender.getShowImage());
    }

    public Bitmap getBlendAlphaImage() {
        return blender.getBlendAlphaImage();
    }


    public Bitmap getBlendResultImage() {
        return blender.getBlendResultImage();
    }


    public Bitmap getBlendResultRGBImage() {
        return blender.getBlendResultRgbImage();
    }


    public Bitmap getBlendResultAplhaImage() {
        return blender.getBlendResultAlphaImage();
    }


    public Bitmap getResultImage() {
        // The alpha byte comes from the transparency percent: 25 gives (1 - 0.25) * 255 = 191.25,
        // truncated to 191.
        return BitmapRecycler.composeResult(blender.getBlendResultImage(), baseBitmap
                , -rotation, absoluteScale, translation, (int) ((1.0f - transparency / 100.0f) * 255));

    }

    //5  各混合模式
    public void applyBlendMode1() {
        // Unlike blend(), each of these modes sets the shown image on resultView from the calling
        // thread, and the previous shown bitmap is recycled.
        blender.blendNormal();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode2() {
        blender.blendDarken();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode3() {
        blender.blendLighten();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode4() {
        blender.blendMultiply();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode5() {
        blender.blendColorBurn();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode6() {
        blender.blendLinearBurn();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode7() {
        blender.blendScreen();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode8() {
        blender.blendColorDodge();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode9() {
        blender.blendLinearDodge();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode10() {
        blender.blendOverlay();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode11() {
        blender.blendSoftLight();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode12() {
        blender.blendHardLight();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode13() {
        blender.blendVividLight();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode14() {
        blender.blendLinearLight();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode15() {
        blender.blendPinLight();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode16() {
        blender.blendDifference();
        resultView.replaceBitmap(blender.getShowImage());
    }

    public void applyBlendMode17() {
        blender.blendExclusion();
        resultView.replaceBitmap(blender.getShowImage());
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize rebuilds both views at the new fitted size and reruns blend(), which resets
        // absoluteScale to the fit scale.
        if (!hasNoImages()) {
            removeView(baseView);
            removeView(resultView);
            addResultViews();
            blend();
        }
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = true;
        if (!enabled) {
            return false;
        }
        // Masking drops the pointer index bits so pointer down and up events match their cases.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = TouchMode.DRAG;
                // Reference point that the next drag move is measured from.
                lastTouch.x = e.getX();
                lastTouch.y = e.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger switches to zoom and records the distance and angle that later
                // moves are compared with.
                touchMode = TouchMode.ZOOM;
                zoomDistance = BitmapRecycler.getPointerDistance(e);
                zoomAngle = BitmapRecycler.getPointerRotation(e);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(touchMode == TouchMode.DRAG) {
                    float x = e.getX();
                    float y = e.getY();
                    float cx = x - lastTouch.x;
                    float cy = y - lastTouch.y;
                    // Deltas are truncated to whole pixels while lastTouch keeps the exact
                    // position: moving from x 10.0 to 12.7 adds 2, and the 0.7 is not carried
                    // over.
                    translation.x += (int)cx;
                    translation.y += (int)cy;
                    blender.setBlenderTranslation(translation.x, translation.y);
                    // Read back so the field holds the offset the blender uses.
                    translation.x = blender.getBlenderTranslateX();
                    translation.y = blender.getBlenderTranslateY();
                    lastTouch.x = e.getX();
                    lastTouch.y = e.getY();
                } else if(touchMode == TouchMode.ZOOM) {
                    float dis = BitmapRecycler.getPointerDistance(e);
                    // Scale changes by the ratio of pointer distances: a spread from 200 to 250
                    // gives 1.25, taking a scale of 0.8 to 1.0.
                    float deltaS = dis / zoomDistance;
                    absoluteScale *= deltaS;
                    blender.setBlenderScale(absoluteScale);
                    absoluteScale = blender.getBlenderScale();
                    zoomDistance = dis;
                    float angle = BitmapRecycler.getPointerRotation(e);
                    float deltaR = angle - zoomAngle;
                    // The angle change is subtracted, so rotation keeps the negated gesture angle
                    // that getAbsoluteDegree undoes.
                    rotation -= deltaR;
                    blender.setBlenderRotation(rotation);
                    zoomAngle = angle;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger ends the gesture, and a drag does not resume until a new
                // ACTION_DOWN.
                touchMode = TouchMode.NONE;
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchMode = TouchMode.NONE;
                break;
            }
        }
        // Started only when none is running; applyBlendAsync stops it, so the next touch event
        // starts it again.
        if (refreshTimer == null) {
            startRefreshTimer();
        }
        return result;
    }

    private void initViews() {
        // Each member is created only when null, so after resetBlender this recreates just what
        // was cleared.
        if (baseView == null) {
            baseView = new ImageView(getContext());
        }
        if (resultView == null) {
            resultView = new ShowImageView(getContext());
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (blender == null) {
            blender = new ImageBlender();
        }
        if (lastTouch == null) {
            lastTouch = new PointF(0.0f, 0.0f);
        }
        if (translation == null) {
            translation = new Point(0, 0);
        }
    }

    /**
     * True when either bitmap is missing; blend, commitResult, rebuildBlend and onSizeChanged do
     * nothing in that case.
     */
    boolean hasNoImages() {
        return (baseBitmap == null || blendBitmap == null);
    }

    public void addResultViews() {
        if (baseBitmap != null) {
            blendSize = BitmapRecycler.fitSizeToView(baseBitmap, getWidth(), getHeight());
            // Both views share one centered LayoutParams, so the result view lines up exactly over
            // the base.
            LayoutParams rootLp = new LayoutParams(blendSize.x, blendSize.y);
            rootLp.addRule(CENTER_IN_PARENT);
            addView(baseView, rootLp);
            addView(resultView, rootLp);
            baseView.setImageBitmap(baseBitmap);
        }
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // First run after no delay, then every refreshPeriod milliseconds.
        refreshTimer.schedule(new BlendRefreshTask(this), 0, refreshPeriod);
    }

    // 在后台线程执行混合并停止刷新定时器
    final void applyBlendAsync() {
        try {
            // A failure to queue the task is caught and printed, and the timer is stopped either
            // way.
            executor.execute(new BlendTask(this));
        } catch (Exception e) {
            System.out.println("error");
        }
        stopRefreshTimer();
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // Nulled so onTouchEvent can tell that no timer is running.
            refreshTimer = null;
        }
    }

    private void recycleBitmaps() {
        BitmapRecycler.recycle(baseBitmap);
        BitmapRecycler.recycle(blendBitmap);
        clearImageViews();
        baseBitmap = null;
        blendBitmap = null;
        System.gc();
    }

    private void clearImageViews() {
        resultView.setImageBitmap(null);
        baseView.setImageBitmap(null);
    }

    /**
     * Leaves blender, baseView and resultView null, so initViews must run before they are used
     * again.
     */
    private void resetBlender() {
        blender.release();
        blender = null;
        clearImageViews();
        removeView(baseView);
        removeView(resultView);
        baseView = null;
        resultView = null;
        absoluteScale = 1.0f;
        rotation = 0.0f;
        // A new Point, so one returned earlier by getAbsoluteTranslate keeps its old values.
        translation = new Point(0, 0);
    }

    /**
     * DRAG is set by one finger and ZOOM by a second; NONE ignores moves.
     */
    private enum TouchMode {
        NONE, DRAG, ZOOM
    }
}
