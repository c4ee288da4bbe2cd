/*
 * Lets the user paint a matte over a bitmap by touch. setImages hands in a foreground, a mask and
 * an optional transition mask; once the view is sized, onSizeChanged builds a brush image from
 * them and posts it to a PreviewHandler. Each drag step is mapped from view pixels to image
 * pixels, painted on the AlphaMagicBrush and queued as a PointBrushTask on a single-thread
 * executor, while a Timer runs RefreshTask every refreshPeriod ms. A touch-down saves the brush
 * state so refreshPreview can undo the stroke. release() stops the executor and timer and frees
 * the brush and bitmaps, leaving brush null.
 */
package com.garvenor.tj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garvenor.tj.d.GeometryUtil;
import com.garvenor.tj.d.TouchUtil;
import com.garvenor.tj.imageprocessingsupportengine.AlphaMagicBrush;
import com.garvenor.tj.imageprocessingsupportengine.BitmapRecycler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlphaPaintingView extends ShowImageView {

	// 画刷基准大小
	private final int brushSize = 64;

	// 步长
	private final int maxStep = 24;

	// 判定靠近的距离，若前后两点距离小于该值，则不做插值
	private final int nearDistance = 3;

	// 判定处于同一点的距离
	private final int sameSpotDistance = 2;

	// 刷新周期 ms
	private final int refreshPeriod = 60;

	// 多线程调用timer
	Timer timer = null;

	// 多线程处理bitmap
	ExecutorService executor = null;

	// 抠图工具类
	AlphaMagicBrush brush = null;

	// 前景
	private Bitmap sourceImage = null;

	// 蒙板
	private Bitmap alphaImage = null;

	// 过渡
	private Bitmap changingAlphaImage = null;

	// 上一触摸点
	private PointF lastPoint;

	// 视图缩放比
	private float viewScale = 1.0f;

	// 原始图尺寸与视图尺寸比
	private float imageRatio = 1.0f;

	// 画刷半径
	private float brushRadius = 0.0f;

	// 步长
	private float stepSize = 0.0f;

	// 接收生成的画刷图片
	Handler handler = new PreviewHandler(this);

	public AlphaPaintingView(Context context) {
		super(context);
		initBrush();
	}

	public AlphaPaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBrush();
	}

	public AlphaPaintingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBrush();
	}
	
	/**
	 * 设置抠图模式的前后景图片
	 * @param srcImage 前景
	 * @param alphaImage 蒙板
	 */
	public void setImages(Bitmap srcImage, Bitmap alphaImage) {
		// Images whose sizes differ are ignored silently, and any earlier pair stays in place.
		if (srcImage.getWidth() != alphaImage.getWidth()
				|| srcImage.getHeight() != alphaImage.getHeight())
			return;

		sourceImage = srcImage;
		this.alphaImage = alphaImage;
	}
	
	/**
	 * 抠图模式
	 */
	public void setImages(Bitmap srcImage, Bitmap alphaImage,
			Bitmap changingAlphaImage) {
		// All three bitmaps must share one size; otherwise nothing is stored, including the
		// transition mask.
		if (srcImage.getWidth() != alphaImage.getWidth()
				|| srcImage.getHeight() != alphaImage.getHeight()
				|| alphaImage.getWidth() != changingAlphaImage.getWidth()
				|| alphaImage.getHeight() != changingAlphaImage.getHeight())
			return;

		sourceImage = srcImage;
		this.alphaImage = alphaImage;
		this.changingAlphaImage = changingAlphaImage;
	}
	
	/**
	 * 回收bitmap
	 */
	public void release() {
		// Background work is stopped first, then the brush and bitmaps are freed; brush is null
		// afterwards, so no other brush-using method may be called after release().
		BitmapRecycler.shutdown(executor);
		executor = null;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		brush.release();
		brush = null;

		recycleBitmaps();
	}

	/**
	 * 设置画刷大小
	 */
	public void setBrushWidth(float brushWidth) {
		// computeBrushSize also updates stepSize, so changing the width changes how densely later
		// drags are interpolated.
		int size = computeBrushSize(brushWidth);
		brush.setRadius(size);
	}
	
	/**
	 * 设置修派模式
	 * @param isClearBrush 设置为false时为扣图模式
	 */
	public void setClearBrushFlag(boolean isClearBrush) {
		brush.setClearBrushEnabled(isClearBrush);
	}
	
	/**
	 * 撤销前一次操作
	 */
	public void refreshPreview() {
		Bitmap pm = brush.undo();
		if (pm != null) {
			replaceBitmap(pm);
		}
	}

	/**
	 * 获取抠出的图片
	 */
	public Bitmap getMatteImage() {
		return brush.getMatteMat();
	}

	/**
	 * 获取蒙板
	 */
	public Bitmap getMatteAlphaImage() {
		return brush.getMatteAlphaMat();
	}

	/**
	 * 获取过渡蒙板
	 */
	public Bitmap getMatteChangIngAlphaImage() {
		return brush.getChangingAlphaMat();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout can happen before setImages; without both images no scale or brush is set up, and
		// viewScale keeps its previous value (1.0 at first).
		if (hasNoImages())
			return;
		// updateScale must run first so that computeBrushSize(2.0f) uses the new imageRatio; e.g.
		// a 2160-pixel-wide image in a 1080-pixel view gives imageRatio 2, so rSize = 64 * 2 / 2 =
		// 64 and stepSize is about 2.67.
		updateScale();
		// 生成画刷图片
		Bitmap brushImage = null;
		
		if (changingAlphaImage == null) {
			if (hasNoImages())
				return;
			brushImage = brush.createBrush(sourceImage, alphaImage,
					computeBrushSize(2.0f));
		} else {
			if (hasNoImages())
				return;
			brushImage = brush.createBrush(sourceImage, alphaImage,
					changingAlphaImage, computeBrushSize(2.0f));
		}

		// 设置图片
		BitmapRecycler.sendBitmap(handler, brushImage);

		// viewScale is the inverse of imageRatio (0.5 in the example above) and is used by
		// toImagePoint to convert touch coordinates.
		viewScale = (float) getWidth() / sourceImage.getWidth();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The state is saved once per stroke, so refreshPreview goes back to it.
			brush.pushCurrentMat();
			lastPoint = TouchUtil.getTouchPoint(event);
			break;
		case MotionEvent.ACTION_MOVE:
			PointF point = TouchUtil.getTouchPoint(event);

			// 相同点不处理
			if (isSameSpotAsLast(point)) {
				break;
			}

			// Short moves paint a single point; longer ones are filled in by interpolatePoints so
			// that fast drags leave no gaps.
			if (isNearLastPoint(point)) {
				Point pt = toImagePoint(point);
				// An out-of-bounds point ends this event early, skipping the timer start and the
				// lastPoint update below.
				if (BitmapRecycler.isOutOfBounds(pt, sourceImage))
					break;

				// paintAt takes the row first, hence y before x.
				brush.paintAt(pt.y, pt.x);
				submitPoint(pt);
			} else {
				ArrayList<PointF> pointList = interpolatePoints(lastPoint,
						point);
				for (PointF p : pointList) {
					Point pt = toImagePoint(p);
					if (BitmapRecycler.isOutOfBounds(pt, sourceImage))
						continue;
					brush.paintAt(pt.y, pt.x);
					submitPoint(pt);
				}
			}
			startTimer();
			lastPoint = point;
			break;
		}
		return true;
	}

	private void initBrush() {
		if (executor == null)
			executor = Executors.newSingleThreadExecutor();
		if (brush == null)
			brush = new AlphaMagicBrush();
	}
	
	/**
	 * 是否未设置前后景
	 */
	private boolean hasNoImages() {
		return sourceImage == null || alphaImage == null;
	}
	
	/**
	 * 更新原始图尺寸与视图尺寸比
	 */
	public void updateScale() {
		// Only widths are compared; the same ratio is later applied to both axes.
		imageRatio = (float) sourceImage.getWidth() / getWidth();
		brushRadius = brushSize * imageRatio;
	}
	
	private int computeBrushSize(float brushWidth) {
		// rSize is clamped to 2..128 and stepSize to 1..maxStep, but stepSize is taken from the
		// unclamped rSize; e.g. rSize 300 gives stepSize 12.5 while the returned size is 128.
		float rSize = brushSize * imageRatio / brushWidth;

		stepSize = rSize / maxStep;

		if (rSize < 2) {
			rSize = 2;
		}

		if (rSize > 128) {
			rSize = 128;
		}

		if (stepSize < 1) {
			stepSize = 1;
		}

		if (stepSize > maxStep) {
			stepSize = maxStep;
		}

		return (int) rSize;
	}
	
	// 判定触摸点是否在nearDistance范围内
	private boolean isNearLastPoint(PointF point) {
		return GeometryUtil.distance(lastPoint, point) < nearDistance;
	}

	// 判定与上一触摸点是否在同一位置
	private boolean isSameSpotAsLast(PointF point) {
		return GeometryUtil.distance(lastPoint, point) < sameSpotDistance;
	}
	
	private Point toImagePoint(PointF pt) {
		// With viewScale 0.5, a touch at (100, 40) becomes image point (200, 80), with fractions
		// truncated toward zero.
		float x = pt.x / viewScale;
		float y = pt.y / viewScale;
		return new Point((int) x, (int) y);
	}
	
	private void submitPoint(final Point pt) {
		// 线程池执行抠图操作
		try {
			// If execute throws, the error is only printed and that point's task is dropped,
			// although brush.paintAt has already run for it.
			executor.execute(new PointBrushTask(this, pt));
		} catch (Exception e) {
			System.out.println("error");
		}
	}
	
	private ArrayList<PointF> interpolatePoints(PointF p1, PointF p2) {
		ArrayList<PointF> pointList = new ArrayList<PointF>();

		float ax = GeometryUtil.absDeltaX(p1, p2);
		float ay = GeometryUtil.absDeltaY(p1, p2);

		float x = GeometryUtil.deltaX(p1, p2);
		float y = GeometryUtil.deltaY(p1, p2);

		// Steps along the axis with the larger change, so consecutive points are stepSize apart on
		// that axis; e.g. p1 at (0,0) with deltas x 10 and y 4 and stepSize 3 gives inc 0.4 and
		// points (0,0), (3,1.2), (6,2.4), (9,3.6). The start point is included and the end point
		// is not.
		if (ax > ay) {
			float inc = y / x;

			if (x >= 0) {
				for (float i = 0; i < x; i += stepSize) {
					pointList.add(new PointF(p1.x + i, p1.y + i * inc));
				}
			} else {
				for (float i = 0; i > x; i -= stepSize) {
					pointList.add(new PointF(p1.x + i, p1.y + i * inc));
				}
			}

		} else {
			float inc = x / y;

			if (y >= 0) {
				for (float i = 0; i < y; i += stepSize) {
					pointList.add(new PointF(p1.x + i * inc, p1.y + i));
				}
			} else {
				for (float i = 0; i > y; i -= stepSize) {
					pointList.add(new PointF(p1.x + i * inc, p1.y + i));
				}
			}
		}
		return pointList;
	}
	
	private void startTimer() {
		if (timer == null)
			timer = new Timer();
		// Each call adds another RefreshTask to the same Timer, starting at once and repeating
		// every refreshPeriod ms, so tasks accumulate over a drag until release() cancels the
		// timer.
		timer.scheduleAtFixedRate(new RefreshTask(this), 0, refreshPeriod);
	}
	
	private void recycleBitmaps() {
		// The fields are nulled afterwards, so hasNoImages reports true until setImages is called
		// again.
		BitmapRecycler.recycle(sourceImage);
		BitmapRecycler.recycle(alphaImage);
		BitmapRecycler.recycle(changingAlphaImage);

		sourceImage = null;
		alphaImage = null;
		changingAlphaImage = null;

		System.gc();
	}
}
