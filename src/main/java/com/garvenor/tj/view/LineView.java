/*
 * Records finger strokes as StrokePath objects in foreground, background or eraser mode, and
 * replays all of them into an offscreen bitmap on every draw. Touch points are mapped into content
 * coordinates through the scale and offset from setTransform. A stroke joins the finished list
 * only when a single-finger gesture ends. The finished list feeds the exports, which draw either
 * the foreground or the background part of each stroke on black, as PNG files or as cropped and
 * scaled bitmaps. onSizeChanged must run before onDraw, because it creates the offscreen bitmap
 * and its canvas.
 */
package com.garvenor.tj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvenor.tj.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class LineView extends View {
	/**
	 * Copied from the view size in each onDraw; the save methods size their bitmaps from these
	 * values, so they need at least one draw first.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * Given to each new stroke; setTransform sets it to 20 divided by the scale, so a scale of 2
	 * gives 10 and the on-screen thickness stays the same.
	 */
	private float strokeWidth = 20f;
	/**
	 * Set when a second finger goes down; the stroke in progress then stops growing and is not
	 * kept on release.
	 */
	private boolean isMultiTouch = false;

	private StrokePath currentPath = null;

	private Bitmap bitmap = null;
	private Canvas bitmapCanvas = null;
	private Paint paint = null;

	private float scale = 1;
	private PointF offset = new PointF(0, 0);

	private StrokePath.DrawMode currentMode = StrokePath.DrawMode.BACKGROUND;

	private ArrayList<StrokePath> paths = new ArrayList<StrokePath>();

	private PointF lastPoint;

	public LineView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setBackgroundColor(Color.TRANSPARENT);

	}

	public LineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Maps a screen point to content as (screen - offset) / scale; for example, offset (100, 50)
	 * and scale 2 turn a touch at (300, 250) into (100, 100).
	 */
	public void setTransform(float scale, float x, float y) {

		// Set scale.
		this.scale = scale;
		strokeWidth = 20f / this.scale;

		// Set offset.
		this.offset.x = x;
		this.offset.y = y;
	}

	public void setForegroundMode() {

		currentMode = StrokePath.DrawMode.FOREGROUND;
	}

	public void setBackgroundMode() {
		currentMode = StrokePath.DrawMode.BACKGROUND;
	}

	public void setEraserMode() {
		currentMode = StrokePath.DrawMode.ERASER;
	}

	public boolean hasEraserStroke() {

		if (paths.size() != 0) {
			for (StrokePath path:paths) {
				if (path.isEraser()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns Toast_8 when there are foreground strokes but no eraser strokes, and Toast_9 when
	 * there are eraser strokes but no foreground strokes; with no strokes, or with both kinds, it
	 * returns Toast_7.
	 */
	public int getToastMessage() {

		int toastMessage = R.string.Toast_7;

		if (paths.size() != 0) {
			if (!hasEraserStroke() && hasForegroundStroke()) {
				toastMessage = R.string.Toast_8;
			} else if (!hasForegroundStroke() && hasEraserStroke()) {
				toastMessage = R.string.Toast_9;
			}
		}

		return toastMessage;
	}
	
	public boolean hasForegroundStroke() {
		
		if (paths.size() != 0) {
			for (StrokePath path:paths) {
				if (path.isForeground()) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Removes only the most recently finished stroke; a stroke still in progress is not in the
	 * list.
	 */
	public void undo() {
		if(paths.size() > 0 && paths != null) {
			paths.remove(paths.size() - 1);
		}
		invalidate();
	}

	public int getFinishedPaths() {

		return paths.size();
	}

	public void saveForeground(String path) {

		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Fill black background.
		canvas.drawColor(Color.BLACK);

		for (StrokePath strokePath: paths) {
			strokePath.drawForeground(canvas);
		}

		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality argument of 50 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveBackground(String path) {

		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Fill black background.
		canvas.drawColor(Color.BLACK);

		for (StrokePath strokePath: paths) {
			strokePath.drawBackground(canvas);
		}

		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the foreground strokes at the current view size, cuts out cropRect with its edges
	 * truncated to whole pixels, and then scales the cut to scaleDims; it returns null if a
	 * NullPointerException occurs.
	 */
	public Bitmap cropScaledForeground(RectF cropRect, PointF scaleDims) {

		Bitmap bitmap;
		Bitmap bitmap2;
		Bitmap scaledBitmap;

		try {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			// Fill black background.
			canvas.drawColor(Color.BLACK);

			for (StrokePath strokePath : paths) {
				strokePath.drawForeground(canvas);
			}

			// Crop bitmap.
			bitmap2 = Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height(), null, false);

			// Scale cropped bitmap.
			scaledBitmap = Bitmap.createScaledBitmap(bitmap2, (int) scaleDims.x, (int) scaleDims.y, true);

			// Recycle bitmaps.
			bitmap.recycle();
			// createScaledBitmap can hand back its input when the size already matches, so the cut
			// is recycled only when it is a separate object.
			if (bitmap2 != scaledBitmap)
				bitmap2.recycle();
		} catch (NullPointerException e) {
			return null;
		}
		
		return scaledBitmap;
	}

	/**
	 * Same steps as cropScaledForeground, but using the background part of each stroke.
	 */
	public Bitmap cropScaledBackground(RectF cropRect, PointF scaleDims) {

		Bitmap bitmap1;
		Bitmap bitmap2;
		Bitmap scaledBitmap;

		bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap1);

		// Fill black background.
		canvas.drawColor(Color.BLACK);

		for (StrokePath strokePath: paths) {
			strokePath.drawBackground(canvas);
		}

		// Crop bitmap.
		bitmap2 = Bitmap.createBitmap(bitmap1, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height(), null, false);

		// Scale cropped bitmap.
		scaledBitmap = Bitmap.createScaledBitmap(bitmap2, (int) scaleDims.x, (int) scaleDims.y, true);

		// Recycle bitmaps.
		bitmap1.recycle();
		if (bitmap2 != scaledBitmap)
			bitmap2.recycle();

		return scaledBitmap;

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Convert x and y to viewing context.
		lastPoint = new PointF((event.getX() - offset.x) / scale, (event.getY() - offset.y) / scale);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isMultiTouch = false;
				// The new stroke takes the mode and width current at touch-down, so changing
				// either later does not affect it.
				currentPath = StrokePath.startAt(lastPoint);
				currentPath.setMode(currentMode);
				currentPath.setStrokeWidth(strokeWidth);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentPath != null && isMultiTouch == false) {
					currentPath.addPoint(lastPoint);
					// Schedules a redraw 40 ms later instead of redrawing on every move event.
					postInvalidateDelayed(40);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (currentPath != null && isMultiTouch == false) {
					currentPath.addPoint(lastPoint);
					paths.add(currentPath);
				}
				isMultiTouch = false;
				currentPath = null;
				invalidate();
				break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isMultiTouch = true;
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		
		// Replaces the offscreen bitmap at the new size; the old pixels are dropped, because
		// onDraw replays every stroke anyway.
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		// Wipes the bitmap to fully transparent so the replay below starts from empty instead of
		// drawing over the previous frame.
		bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		canvasWidth = getWidth();
		canvasHeight = getHeight();

		if (paths.size() >= 0) {
			for (StrokePath strokePath:paths) {
				strokePath.draw(bitmapCanvas);
			}
		}
		
		// The stroke in progress is drawn last, so it appears above the finished strokes.
		if (currentPath != null) {
			currentPath.draw(bitmapCanvas);
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);

	}

}
