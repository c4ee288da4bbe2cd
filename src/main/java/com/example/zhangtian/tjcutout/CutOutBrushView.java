/*
 * Lets the user paint or erase a cut-out mask by touch over two stacked image views: the back one
 * shows the full-size rgb bitmap or a mosaic, and the front one shows SmartBrush output. initBrush
 * must run before the first size change, because onSizeChanged reads the reduced working size it
 * sets. Touch points are mapped from view pixels into that working image, filled in along fast
 * moves, and queued one by one to a single worker thread that calls SmartBrush.painting. While
 * jobs run, a Timer fetches the brush image every 60 ms and posts it to mHandler, which stops the
 * timer once the pending-job counter reaches zero; result scales the final alpha mask back to the
 * rgb size and packs both into an Info.
 */
package com.example.zhangtian.tjcutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrodor.xmask.utils.PointMath;
import com.welrodor.xmask.utils.TouchEventUtil;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tj.imageprocessingkits.ImageGeometricKits;
import com.garvenor.tj.imageprocessingkits.IntSize;
import com.garvenor.tj.imageprocessingkits.SmartBrush;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CutOutBrushView extends RelativeLayout {
    /**
     * Base brush radius at zoom scale 1, before calculateRadius multiplies it by mBaseScale; it is
     * also the radius passed to SmartBrush.initBrush.
     */
    private static final int sRadius = 16;
    /**
     * Divisor from brush radius to fill-in step: calculateRadius sets mPathStep to radius / 24, so
     * a radius of 48 places a point every 2 px along a fast move.
     */
    private static final int sStepPart = 24;

    public enum ShowType {
        Cover,
        Eraser
    }

    private SmartBrush mBrush;

    // bitmap
    private Bitmap mFilm;
    /**
     * Full-size inputs kept for result and resizeCover, which scale brush output back up to mRgb's
     * size.
     */
    private Bitmap mGuard;
    private Bitmap mRgb;
    private Bitmap mAlpha;
    private Bitmap mMosaic;
    private Bitmap mShowBitmap;
    /**
     * The working-size rgb copy is passed to the brush and kept in this field, so initBrush does
     * not recycle it the way it recycles the other scaled copies.
     */
    private Bitmap mNormalRgb;

    // Timer
    private Timer mTimer = null;
    private ThreadPoolExecutor mThreadPool = null;
    /**
     * Number of paint jobs queued or running on mThreadPool; zero means every submitted touch
     * point has been painted.
     */
    private final AtomicInteger mPendingPaints = new AtomicInteger(0);

    // 用户界面
    private ImageView mBackImageView;
    private ImageView mForeImageView;
    private RelativeLayout.LayoutParams mBackParams;
    private RelativeLayout.LayoutParams mForeParams;
    private ShowType mShowType = ShowType.Cover;
    /**
     * Working size the brush runs at. It is set by initBrush and is null before that.
     */
    private IntSize mNormalSize;

    private PointF mLastTouch;
    /**
     * View width divided by mNormalSize.width, that is, view pixels per working-image pixel.
     */
    private float mBaseScale = 1.0f;

    /**
     * Spacing in view pixels between filled-in points on fast moves; calculateRadius recomputes it
     * and keeps it within 1 to 24.
     */
    private float mPathStep = 5.0f;

    private static final int sMinMoveDistance = 2;
    /**
     * Moves shorter than 3 px paint one point, and longer ones are filled in by
     * calculateFittingPathStart.
     */
    private static final int sMaxMoveDistance = 3;
    private static final int sUpdateTime = 60;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the handler reads it to decide
     * whether the full-size preview can be rebuilt yet.
     */
    private boolean mIsTouching = false;

    public CutOutBrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupSubviews();
        initParameters();
    }

    public CutOutBrushView(Context context, AttributeSet attrs) {
        // The delegated constructor already ran both setup calls, and their null guards make these
        // repeats do nothing, so no second pair of image views is added.
        this(context, attrs, 0);
        setupSubviews();
        initParameters();
    }

    public CutOutBrushView(Context context) {
        super(context);
        setupSubviews();
        initParameters();
    }

    public void initBrush(Bitmap film, Bitmap guard, Bitmap rgb, Bitmap alpha) {
        // Film, guard and alpha are scaled to this one working size, so the brush gets same-sized
        // images while the full-size originals stay in the fields.
        mNormalSize = ImageGeometricKits.scaleImageSizeLongEdgeNoMoreThanLength(film, 640);
        mNormalRgb = Bitmap.createScaledBitmap(rgb, mNormalSize.width, mNormalSize.height, true);
        mFilm = film;
        mGuard = guard;
        mRgb = rgb;
        mAlpha = alpha;
        // The mosaic is generated at working size as the backdrop for Eraser mode.
        mMosaic = ImageBasicOperation.getMosaic(mNormalSize.width, mNormalSize.height);

        Bitmap normalFilm = Bitmap.createScaledBitmap(mFilm, mNormalSize.width, mNormalSize.height, true);
        Bitmap normalGuard = Bitmap.createScaledBitmap(mGuard, mNormalSize.width, mNormalSize.height, true);
        Bitmap normalAlpha = Bitmap.createScaledBitmap(mAlpha, mNormalSize.width, mNormalSize.height, true);

        mBrush.initBrush(normalFilm, normalGuard, mNormalRgb, normalAlpha, sRadius);

        // createScaledBitmap hands back the source itself when the size is unchanged (images up
        // to 640 px): only the copies are recycled.
        if (normalFilm != mFilm) normalFilm.recycle();
        if (normalGuard != mGuard) normalGuard.recycle();
        if (normalAlpha != mAlpha) normalAlpha.recycle();
    }

    public void brushFlag(boolean flag) {
        mBrush.brushFlag(flag);
    }

    public ShowType getShowType() {
        return mShowType;
    }

    public void setShowType(ShowType showType) {
        // Only a real change swaps images, so calling with the current type fetches nothing. Cover
        // lays the brush's cover image at half opacity over the rgb bitmap, and Eraser shows the
        // retained image fully opaque over the mosaic.
        if (mShowType != showType) {
            mShowType = showType;
            switch (mShowType) {
                case Cover: {
                    updateShowImage(mBrush.coverImage());

                    mBackImageView.setImageBitmap(mRgb);
                    mForeImageView.setAlpha(0.5f);
                }
                break;
                case Eraser: {
                    updateShowImage(mBrush.retainImage());

                    mBackImageView.setImageBitmap(mMosaic);
                    mForeImageView.setAlpha(1.0f);
                }
                break;
            }
        }
    }

    public void scaleRadius(float scale) {
        // Example: with mBaseScale 1.6875, scale 1 gives radius 27, and scale 2 gives 13.5,
        // truncated to 13.
        mBrush.radius(calculateRadius(scale));
    }

    public Info result() {
        // The brush mask is at working size, so it is scaled to mRgb's size to pair pixel for
        // pixel with the full-size image. Both temporary bitmaps are recycled only after getInfo
        // has returned.
        Bitmap bitmap = mBrush.currentAlphaImage();
        Bitmap src = Bitmap.createScaledBitmap(bitmap, mRgb.getWidth(), mRgb.getHeight(), true);

        TJBitmap tjBitmap = new TJBitmap(getContext(), mRgb, 0);
        tjBitmap.change2Couple();
        tjBitmap.updateMaskBitmap(src);

        Info info = tjBitmap.getInfo();
        bitmap.recycle();
        src.recycle();

        return info;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN has no break and falls into ACTION_MOVE. Because mLastTouch equals the
            // new point, the distance is 0, and the down point gets a single dab at once.
            case MotionEvent.ACTION_DOWN: {
                mLastTouch = TouchEventUtil.getPointFFromEvent(event);
                mIsTouching = true;
            }
            case MotionEvent.ACTION_MOVE: {
                PointF location = TouchEventUtil.getPointFFromEvent(event);
                // The do/while(false) is a block that break can leave: a short move paints one
                // point and skips the fill-in.
                do {
                    if (isDistanceNotLong(location)) {
                        PointF locationInMatte = calculatePointInMatteImage(location);
                        brushMatteImage(locationInMatte);
                        break;
                    }
                    // The fill-in list runs from mLastTouch toward location but excludes location
                    // itself, which becomes mLastTouch and the first point of the next long
                    // segment.
                    ArrayList<PointF> array = calculateFittingPathStart(mLastTouch, location);
                    for (PointF temp : array) {
                        PointF locationInMatte = calculatePointInMatteImage(temp);
                        brushMatteImage(locationInMatte);
                    }
                } while (false);
                // Starts the refresh timer if it is not running; points keep queuing on the worker
                // meanwhile.
                updateBrush();

                mLastTouch = location;
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsTouching = false;
                // If paint jobs are still unfinished, the handler rebuilds the full-size preview
                // once they finish.
                if (mPendingPaints.get() == 0) {
                    resizeCover();
                }
            }
            break;
        }
        // Returning true for every action keeps this view receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor rejects new tasks, so a view reattached after onDetachedFromWindow
        // gets a fresh pool. mThreadPool is nulled first because initParameters builds a pool only
        // when the field is null.
        if (mThreadPool.isShutdown()) {
            mThreadPool = null;
            initParameters();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown lets queued paint jobs finish but accepts no new ones.
        mThreadPool.shutdown();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only after a size or place change: a layout request from every pass asks for one more
        // pass each frame, so layout never settles.
        if (changed) {
            mBackImageView.setLayoutParams(mBackParams);
            mForeImageView.setLayoutParams(mForeParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // calculatePointInMatteImage divides both x and y by this one factor, so touch mapping
        // matches the image only when the view has the working image's aspect ratio. Example: a
        // view 1080 px wide over a 640 px working width gives 1.6875.
        mBaseScale = (float) getWidth() / mNormalSize.width;
        mBackParams.width = getWidth();
        mBackParams.height = getHeight();
        mBackImageView.setImageBitmap(mRgb);
        mForeParams.width = getWidth();
        mForeParams.height = getHeight();
        mForeImageView.setAlpha(0.5f);
        // The radius is reset to scale 1 for the new base scale, which also recomputes mPathStep.
        mBrush.radius(calculateRadius(1.0f));
    }

    private void setupSubviews() {
        if (null == mBackImageView && null == mBackParams) {
            mBackImageView = new ImageView(getContext());
            // The zero-size params are filled in by onSizeChanged and applied in onLayout. The
            // back view is added first, so the front view draws on top of it.
            mBackParams = new RelativeLayout.LayoutParams(0, 0);
            this.addView(mBackImageView, mBackParams);
        }
        if (null == mForeImageView && null == mForeParams) {
            mForeImageView = new ImageView(getContext());
            mForeParams = new RelativeLayout.LayoutParams(0, 0);
            this.addView(mForeImageView, mForeParams);
        }
    }

    private void initParameters() {
        if (null == mBrush) {
            mBrush = SmartBrush.getInstance();
        }
        if (null == mThreadPool) {
            // A single worker with an unbounded queue applies stroke points strictly in submission
            // order. mPendingPaints counts unfinished jobs and is the "still painting" signal.
            mThreadPool = new ThreadPoolExecutor(
                    1,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        }
    }

    private boolean isDistanceNotLong(PointF location) {
        float distance = PointMath.distanceBetweenFirst(mLastTouch, location);
        return distance < sMaxMoveDistance;
    }

    private boolean isDistanceNotMove(PointF location) {
        float distance = PointMath.distanceBetweenFirst(mLastTouch, location);
        return distance < sMinMoveDistance;
    }

    private PointF calculatePointInMatteImage(PointF location) {
        // Example: with mBaseScale 1.6875, a touch at (540, 270) maps to (320, 160) in the working
        // image.
        float x = location.x / mBaseScale;
        float y = location.y / mBaseScale;

        return new PointF(x, y);
    }

    private int calculateRadius(float scale) {
        // Example: mBaseScale 1.6875 at scale 1 gives radius 27 and step 27 / 24 = 1.125. The step
        // comes from the unclamped radius, so at scale 0.1 a radius of 270 yields step 11.25 while
        // the returned radius is held at 128.
        float radius = sRadius * mBaseScale / scale;
        mPathStep = radius / sStepPart;
        radius = (radius < 2) ? 2 : radius;
        radius = (radius > 128) ? 128 : radius;
        mPathStep = (mPathStep < 1) ? 1 : mPathStep;
        mPathStep = (mPathStep > 24) ? 24 : mPathStep;

        return (int) radius;
    }

    private void brushMatteImage(final PointF location) {
        // Counting up before execute means the handler cannot see zero while this job waits in the
        // queue. The finally block counts down even if painting throws.
        mPendingPaints.incrementAndGet();
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mBrush) {
                        mBrush.painting(location);
                    }
                } finally {
                    mPendingPaints.decrementAndGet();
                }
            }
        });
    }

    private void updateBrush() {
        if (null == mTimer) {
            mTimer = new Timer();
            // The task runs on the Timer's own thread, first at once and then every 60 ms. It only
            // fetches the brush image and hands it to mHandler, which touches the views on its own
            // thread.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (null != mBrush) {
                        Bitmap temp = null;
                        switch (mShowType) {
                            case Cover: {
                                temp = mBrush.coverImage();
                            }
                            break;
                            case Eraser: {
                                temp = mBrush.retainImage();
                            }
                            break;
                        }
                        // A null bitmap is still posted: updateShowImage ignores it, but the
                        // handler still checks whether painting has finished.
                        Message message = mHandler.obtainMessage();
                        message.obj = temp;
                        mHandler.sendMessage(message);
                    }
                }
            }, 0, sUpdateTime);
        }
    }

    /**
     * This handler is bound to the thread that creates the view. Once no paint jobs remain it stops
     * the timer, and it rebuilds the full-size preview if the finger is already up.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            updateShowImage((Bitmap) message.obj);
            // Clearing obj drops the message's reference to the bitmap that mShowBitmap now holds.
            message.obj = null;

            // Ticks continue while any queued point is unpainted. If the finger is still down when
            // they stop, ACTION_UP rebuilds the full-size preview instead.
            if (mPendingPaints.get() == 0 && mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                if (!mIsTouching) {
                    resizeCover();
                }
            }
        }
    };

    private void updateShowImage(Bitmap updated) {
        // Each non-null bitmap passed in is owned from then on, and the previous one is recycled
        // as it is replaced, so callers must not use or recycle it afterwards. A null is ignored
        // and the current image stays.
        if (null != updated) {
            if (null != mShowBitmap) {
                mShowBitmap.recycle();
            }
            mShowBitmap = updated;
            mForeImageView.setImageBitmap(mShowBitmap);
        }
    }

    private void resizeCover() {
        Bitmap temp = null;
        Bitmap result = null;
        // Cover scales the brush's cover image to full size. Eraser scales the alpha mask and
        // combines it with the full-size rgb, so the colours come from the full-resolution image.
        switch (mShowType) {
            case Cover: {
                temp = mBrush.coverImage();
                result = Bitmap.createScaledBitmap(temp, mRgb.getWidth(), mRgb.getHeight(), true);
            }
            break;
            case Eraser: {
                temp = mBrush.currentAlphaImage();
                Bitmap alphaImage = Bitmap.createScaledBitmap(temp, mRgb.getWidth(), mRgb.getHeight(), true);
                result = ImageBasicOperation.combineRgbAndAlpha(mRgb, alphaImage);
                alphaImage.recycle();
            }
            break;
        }
        updateShowImage(result);
        // createScaledBitmap returns its source when the size already matches, so temp is recycled
        // only when it is a separate bitmap from the one now shown.
        if (temp != result) temp.recycle();
    }

    private ArrayList<PointF> calculateFittingPathStart(PointF startPoint, PointF endPoint) {
        ArrayList<PointF> array = new ArrayList<>();
        float diffX = PointMath.distanceXBetweenFirst(startPoint, endPoint);
        float diffY = PointMath.distanceYBetweenFirst(startPoint, endPoint);
        float deltaX = PointMath.deltaXBetweenFirst(startPoint, endPoint);
        float deltaY = PointMath.deltaYBetweenFirst(startPoint, endPoint);
        // Steps along whichever axis has the larger extent, so the slope has magnitude at most 1
        // and points are mPathStep apart on that axis. Example: start (0, 0), end (10, 4) and step
        // 2.5 give slope 0.4 and points (0, 0), (2.5, 1), (5, 2), (7.5, 3); the end point is
        // excluded.
        if (diffX > diffY) {
            float slope = deltaY / deltaX;
            float x = 0;
            float y = 0;
            if (deltaX >= 0) {
                for (float i = 0; i < deltaX; i += mPathStep) {
                    x = startPoint.x + i;
                    y = startPoint.y + i * slope;
                    PointF newPoint = new PointF(x, y);
                    array.add(newPoint);
                }
            } else {
                // For a negative extent, i counts down, so the points still run from start toward
                // end.
                for (float i = 0; i > deltaX; i -= mPathStep) {
                    x = startPoint.x + i;
                    y = startPoint.y + i * slope;
                    PointF newPoint = new PointF(x, y);
                    array.add(newPoint);
                }
            }
        } else {
            float slope = deltaX / deltaY;
            float x = 0;
            float y = 0;
            if (deltaY >= 0) {
                for (float i = 0; i < deltaY; i += mPathStep) {
                    y = startPoint.y + i;
                    x = startPoint.x + i * slope;
                    PointF newPoint = new PointF(x, y);
                    array.add(newPoint);
                }
            } else {
                for (float i = 0; i > deltaY; i -= mPathStep) {
                    y = startPoint.y + i;
                    x = startPoint.x + i * slope;
                    PointF newPoint = new PointF(x, y);
                    array.add(newPoint);
                }
            }
        }
        // When the stepped extent is zero, neither loop runs and the list is empty.
        return array;
    }
}
