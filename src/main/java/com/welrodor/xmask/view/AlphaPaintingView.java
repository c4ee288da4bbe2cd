/*
 * A touch-driven brush view that edits a mask over a film image through AlphaMagicBrush and shows
 * the result. initMatte must supply same-sized images before the first layout, because
 * onSizeChanged uses them once to set the scale factors and start the brush. During a drag,
 * onTouchEvent maps each touch point from view to film pixels and paints it, filling in
 * intermediate points on longer moves. A Timer then repeatedly pulls the brush's matte image and
 * hands it to mHandler, which shows it.
 */
package com.welrodor.xmask.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.garvenor.tj.oldkits.TJUtil;
import com.garvenor.tj.oldkits.AlphaMagicBrush;
import com.welrodor.xblend.view.ShowImageView;
import com.welrodor.xmask.utils.PointMath;
import com.welrodor.xmask.utils.TouchEventUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlphaPaintingView extends ShowImageView {

    /**
     * RADIUS is in view pixels and is scaled to film pixels by mInitScale; STEP_PART divides the
     * radius into fill-in steps; the two move distances are view-pixel thresholds; UPDATE_TIME is
     * the refresh period in milliseconds.
     */
    private final int RADIUS = 64;
    private final int STEP_PART = 24;
    private final int MAX_MOVE_DISTANCE = 3;
    private final int MIN_MOVE_DISTANCE = 2;
    private final int UPDATE_TIME = 60;

    private Timer mTimer = null;
    private ExecutorService mThread = null;
    private AlphaMagicBrush mBrush = null;
    private Bitmap mFilm = null;
    private Bitmap mMatteRGB = null;
    private Bitmap mMatteAlpha = null;
    /**
     * mBaseScale is view width over film width, and mInitScale is its inverse. For a 1080-wide
     * film in a 540-wide view they are 0.5 and 2.
     */
    private float mBaseScale = 1.0f;
    private float mInitScale = 1.0f;

    private float mInitRadius = 0;
    private float mPathStep = 0;
    private PointF mLastTouch;
    /**
     * Lets onSizeChanged initialise the brush only once.
     */
    boolean first = true;

    public AlphaPaintingView(Context context) {
        super(context);
        initParameters();
    }

    public AlphaPaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameters();
    }

    public AlphaPaintingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParameters();
    }

    public void initMatte(Bitmap film, Bitmap matte) {
        // If the sizes differ, the call does nothing and keeps any images set earlier.
        if (film.getWidth() != matte.getWidth() || film.getHeight() != matte
                .getHeight()) {
            return;
        }
        mFilm = film;
        mMatteRGB = matte;
    }

    public void initMatte(Bitmap film, Bitmap rgb, Bitmap alpha) {
        Log.d("test", film.getWidth() + "|" + rgb.getWidth() + "|" + alpha
                .getWidth());
        // All three images must share the film's width and height, or none of them are stored.
        if (film.getWidth() != rgb.getWidth() || film.getHeight() != rgb
                .getHeight() || rgb.getWidth() != alpha.getWidth() || rgb
                .getHeight() != alpha.getHeight()) {
            return;
        }
        mFilm = film;
        mMatteRGB = rgb;
        mMatteAlpha = alpha;
    }

    public void releaseBrushParameters() {
        // The worker thread is shut down before the brush is released, so no queued painting runs
        // on a released brush.
        TJUtil.closeAndWaittingThreadFinished(mThread);
        mThread = null;
        mBrush.releaseParameters();
        mBrush = null;
        releaseAllImages();
    }

    public void scaleRadius(float radiusSize) {
        mBrush.setRadius(calculateRadius(radiusSize));
    }

    public void setClearBrushFlag(boolean isClear) {
        mBrush.setClearBrushFlag(isClear);
    }

    public boolean undo() {
        // Returns true when the brush gives back no earlier state, meaning there is nothing left
        // to undo; otherwise it shows the restored image.
        boolean isEnd = true;
        Bitmap temp = mBrush.undo();
        if (temp == null) {
            isEnd = true;
        } else {
            updateShowImage(temp);
            isEnd = false;
        }
        return isEnd;
    }

    public Bitmap getMatteImage() {
        return mBrush.getMatteImage();
    }

    public Bitmap getMatteAlphaImage() {
        return mBrush.getMatteAlphaImage();
    }

    public Bitmap getMatteChangIngAlphaImage() {
        return mBrush.getMatteChangingAlphaImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The flag is cleared before the image check, so if the images are missing on the first
        // size change the brush is never initialised later.
        if (first) {
            first = false;
            calculateInitSizeParameter();
            Bitmap temp = null;
            if (mMatteAlpha == null) {
                if (isFilmAndRGBIllegal()) {
                    return;
                }
                // The brush starts at calculateRadius(2), which is RADIUS times mInitScale divided
                // by 2, so 64 film pixels when mInitScale is 2.
                temp = mBrush.initialParameters(mFilm, mMatteRGB,
                        calculateRadius(2));
            } else {
                if (isFilmAndRGBIllegal()) {
                    return;
                }
                temp = mBrush.initialParameters(mFilm, mMatteRGB, mMatteAlpha,
                        calculateRadius(2));
            }
            TJUtil.sentHandlerInfoDelay(mHandler, temp);
            mBaseScale = (float) getWidth() / mFilm.getWidth();
        }

    }

    /**
     * Runs on the thread that created the view and shows each matte image posted by the timer
     * tasks. Clearing msg.obj drops the bitmap reference from the recycled message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                updateShowImage((Bitmap) msg.obj);
                msg.obj = null;
                // Once the executor has terminated, nothing is painting any more, so the refresh
                // timer is stopped.
                if (mThread != null && mThread.isTerminated() && mTimer != null) {
                    mTimer.cancel();
                }
            }
        }
    };

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves a restore point at the start of each stroke, so undo reverts a whole
                // stroke.
                mBrush.saveCurrentOperation();
                mLastTouch = TouchEventUtil.getPointFFromEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                cancelTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                PointF touchLocation = TouchEventUtil.getPointFFromEvent(event);
                // Moves under 2 px are skipped without updating mLastTouch, so small moves add up
                // until they pass the threshold.
                if (isDistanceNotMove(touchLocation)) {
                    break;
                }
                // A move of 2 to under 3 px paints only the new point. Longer moves paint points
                // along the segment from the last touch.
                if (isDistanceNotLong(touchLocation)) {
                    Point locationOfMatteImage = calculatePointInMatteImage(
                            touchLocation);
                    if (TJUtil.isLocationNotInImage(locationOfMatteImage, mFilm)) {
                        break;
                    }
                    // The brush takes row then column, hence y before x.
                    mBrush.painting(locationOfMatteImage.y,
                            locationOfMatteImage.x);
                } else {
                    ArrayList<PointF> tempPath = calculateFittingPathStart(
                            mLastTouch, touchLocation);
                    for (PointF temp : tempPath) {
                        Point locationOfMatteImage = calculatePointInMatteImage(
                                temp);
                        if (TJUtil.isLocationNotInImage(locationOfMatteImage,
                                mFilm)) {
                            // Fill-in points outside the film are skipped, but the rest of the
                            // segment is still painted.
                            continue;
                        }
                        mBrush.painting(locationOfMatteImage.y,
                                locationOfMatteImage.x);
                    }
                }
                updateBrush();
                mLastTouch = touchLocation;
                break;
        }
        return true;
    }

    private void initParameters() {
        if (mThread == null) {
            mThread = Executors.newSingleThreadExecutor();
        }
        if (mBrush == null) {
            mBrush = new AlphaMagicBrush();
        }
    }

    private boolean isFilmAndRGBIllegal() {
        if (mFilm == null || mMatteRGB == null) {
            return true;
        }
        return false;
    }

    public void calculateInitSizeParameter() {
        mInitScale = (float) mFilm.getWidth() / getWidth();
        mInitRadius = RADIUS * mInitScale;
    }

    /**
     * Returns the radius in film pixels. For example, mInitScale 2 and radiusSize 0.5 give 256,
     * which is clamped to 128. mPathStep is taken from the unclamped value, 256/24 ≈ 10.67, and is
     * then clamped to the range 1 to 24.
     */
    private int calculateRadius(float radiusSize) {
        float radius = mInitScale * (float) RADIUS / radiusSize;
        mPathStep = radius / STEP_PART;
        if (radius < 2) {
            radius = 2;
        }
        if (radius > RADIUS * 2) {
            radius = RADIUS * 2;
        }
        if (mPathStep < 1) {
            mPathStep = 1;
        }
        if (mPathStep > STEP_PART) {
            mPathStep = STEP_PART;
        }
        return (int) radius;
    }

    private boolean isDistanceNotLong(PointF locationOfShowImage) {
        return (PointMath.distanceBetweenFirst(mLastTouch, locationOfShowImage)
                < MAX_MOVE_DISTANCE) ? true : false;
    }

    private boolean isDistanceNotMove(PointF locationOfShowImage) {
        return (PointMath.distanceBetweenFirst(mLastTouch, locationOfShowImage)
                < MIN_MOVE_DISTANCE) ? true : false;
    }

    /**
     * Converts view coordinates to film pixels. With mBaseScale 0.5, a touch at (100, 40) maps to
     * (200, 80), truncated toward zero.
     */
    private Point calculatePointInMatteImage(PointF locationOfShowImage) {
        float x = locationOfShowImage.x / mBaseScale;
        float y = locationOfShowImage.y / mBaseScale;
        return new Point((int) x, (int) y);
    }

    /**
     * Runs the painting on the single worker thread. The null check covers a brush released after
     * the task was queued, and failures from execute are only printed.
     */
    private void brushMatteImage(final Point location) {
        try {
            mThread.execute(new Runnable() {

                @Override
                public void run() {
                    if (mBrush == null) {
                        return;
                    }
                    mBrush.painting(location.y, location.x);
                }
            });
        } catch (Exception e) {
            System.out.println("error");
        }
    }

    /**
     * Steps along the axis with the larger change, so every step moves at least one unit along it,
     * and it derives the other coordinate from the slope. The divisor is never zero, because this
     * path runs only for moves of 3 px or more. For example, from (0,0) to (10,4) with step 2.67
     * it gives (0,0), (2.67,1.07), (5.33,2.13) and (8,3.2). The end point is left out; it becomes
     * the start of the next segment.
     */
    private ArrayList<PointF> calculateFittingPathStart(PointF lastPoint,
            PointF newPoint) {
        ArrayList<PointF> pathArray = new ArrayList<PointF>();
        float disX = PointMath.distanceXBetweenFirst(lastPoint, newPoint);
        float disY = PointMath.distanceYBetweenFirst(lastPoint, newPoint);
        float dltX = PointMath.deltaXBetweenFirst(lastPoint, newPoint);
        float dltY = PointMath.deltaYBetweenFirst(lastPoint, newPoint);
        float slop;
        float x;
        float y;
        if (disX > disY) {
            slop = dltY / dltX;
            if (dltX >= 0) {
                for (float i = 0; i < dltX; i += mPathStep) {
                    x = lastPoint.x + i;
                    y = lastPoint.y + slop * i;
                    pathArray.add(new PointF(x, y));
                }
            } else {
                for (float i = 0; i > dltX; i -= mPathStep) {
                    x = lastPoint.x + i;
                    y = lastPoint.y + slop * i;
                    pathArray.add(new PointF(x, y));
                }
            }
        } else {
            slop = dltX / dltY;
            if (dltY >= 0) {
                for (float i = 0; i < dltY; i += mPathStep) {
                    y = lastPoint.y + i;
                    x = lastPoint.x + slop * i;
                    pathArray.add(new PointF(x, y));
                }
            } else {
                for (float i = 0; i > dltY; i -= mPathStep) {
                    y = lastPoint.y + i;
                    x = lastPoint.x + slop * i;
                    pathArray.add(new PointF(x, y));
                }
            }
        }
        return pathArray;
    }

    /**
     * Each call adds another task at the fixed rate, running every 60 ms with no delay. Each task
     * posts the brush's current matte image, or null once the brush is gone, to mHandler.
     */
    private void updateBrush() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Bitmap temp = null;
                if (mBrush != null) {
                    temp = mBrush.getMatteImage();
                }
                Message message = mHandler.obtainMessage();
                message.obj = temp;
                mHandler.sendMessage(message);
            }
        }, 0, UPDATE_TIME);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so it is dropped here, and updateBrush
     * creates a new one on the next move.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * The images are freed and their fields cleared, so later calls see them as not set.
     */
    private void releaseAllImages() {
        TJUtil.freeBitmap(mFilm);
        TJUtil.freeBitmap(mMatteRGB);
        TJUtil.freeBitmap(mMatteAlpha);
        mFilm = null;
        mMatteRGB = null;
        mMatteAlpha = null;
        System.gc();
    }
}
