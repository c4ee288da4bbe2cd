/*
 * A drawing view that records finger strokes as StrokePath objects in foreground, background or
 * eraser mode, mapping each touch back to unscaled image coordinates through the scale and offset
 * given to setTransform. Every frame clears a cache bitmap, repaints all finished strokes plus the
 * one in progress, then blits the cache to the screen. On each finger lift it renders separate
 * foreground and background masks, crops and scales them with BorderView's static rectangle and
 * size, and checks them against the source bitmap in the matting engine. The results, together
 * with stroke counts and the static phase flags, decide whether to undo the stroke or switch the
 * step layouts held as static fields of CuttingPhotoActivity2.
 */
package com.garvenor.tj.activity.demo;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garvenor.tj.imsipermatengine.GarveNorMatEngine;
import com.garvenor.tj.utils.ToastUtil;
import com.garvenor.tj.view.StrokePath;
import com.garvenor.tj.view.StrokePath.DrawMode;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

// 用于绘制前景线和背景线的视图，笔迹先绘制到cacheBitmap上再显示
@SuppressLint("ClickableViewAccessibility")
public class LineView extends View {
	/**
	 * Passed to both engine checks on every finger lift; it stays null when the view is built
	 * through the attribute constructors.
	 */
	private Bitmap sourceBitmap;
	private Context context;
	/**
	 * Static, so it is shared by every instance; this class only clears it, after a foreground
	 * stroke is accepted.
	 */
	public static boolean foregroundMode=false;
	// 视图宽高
	private int viewWidth;
	private int viewHeight;

	/**
	 * Only read at ACTION_DOWN, so a new width applies to the next stroke, not to the one being
	 * drawn.
	 */
	private float strokeWidth = 20;

	// 对应最后一个multitouch事件
	private boolean multiTouch = false;

	/**
	 * Non-null only between ACTION_DOWN and ACTION_UP; onDraw paints it on top of the finished
	 * strokes.
	 */
	private StrokePath currentPath = null;
	// 暂时存放笔迹图片
	private Bitmap cacheBitmap = null;
	// 用来将笔迹绘制到cache上
	private Canvas cacheCanvas = null;
	// 用来绘制cacheBitmap
	private Paint paint = null;

	// 坐标计算用的缩放因子
	private float scale = 1.0f;

	private PointF touchPoint;
	private PointF offset = new PointF(0, 0);

	private DrawMode drawMode = DrawMode.BACKGROUND;
	/**
	 * True until a background stroke is accepted, which reveals the foreground step's layout.
	 */
	private boolean backgroundPhase=true;
	// 每次动作完成,将笔迹保存一下
	private ArrayList<StrokePath> finishedPaths;

	public LineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sourceBitmap=null;
		// The Context-and-Bitmap constructor sets the field afterwards, so it is only non-null for
		// views built that way.
		this.context=null;
		finishedPaths = new ArrayList<StrokePath>();
		setBackgroundColor(Color.TRANSPARENT);
	}

	public LineView(Context context, Bitmap sourceBitmap) {
		this(context, null, 0);
		this.context = context;
		this.sourceBitmap = sourceBitmap;

	}

	// 设置每次缩放后的缩放因子,平移因子,用于坐标计算
	public void setTransform(float scale, float offsetX, float offsetY) {
		this.scale = scale;
		// 画笔宽度随缩放因子调整
		strokeWidth = 20 / this.scale;
		offset.x = offsetX;
		offset.y = offsetY;
	}

	public void setForegroundMode() {
		drawMode = DrawMode.FOREGROUND;

	}

	public void setBackgroundMode() {
		drawMode = DrawMode.BACKGROUND;

	}

	public void setEraserMode() {
		drawMode = DrawMode.ERASER;
	}

	/**
	 * Returns true as soon as any finished stroke is a background stroke; an empty list gives
	 * false.
	 */
	public boolean isBackgroundClosed() {
		if (finishedPaths.size() == 0)
			return false;
		for (StrokePath path : finishedPaths) {
			if (path.isBackground())
				return true;
		}
		return false;
	}

	/**
	 * A specific "missing" message comes back only when exactly one of the two stroke kinds
	 * exists; with both kinds or neither, the general prompt is returned.
	 */
	public String getHintText(){
		String text="请用前景线和背景线 圈出背景和目标区域 ";
		if(finishedPaths.size()==0)
			return text;
		
			if(!isBackgroundClosed()&& isTargetMarked())
				return "缺少圈出背景的线条";
			
				else if(!isTargetMarked()&& isBackgroundClosed())
					return "缺少标记目标的线条";
				else return text;
	}

	public boolean isTargetMarked() {
		if (finishedPaths.size() == 0)
			return false;
		for (StrokePath path : finishedPaths) {
			if (path.isForeground())
				return true;
		}
		return false;
	}

	/**
	 * Drops the most recent finished stroke and redraws; the in-progress stroke is untouched.
	 */
	public void undoLastPath() {
		
		if (finishedPaths.size() > 0 && finishedPaths != null) {
			finishedPaths.remove(finishedPaths.size() - 1);
		}
		invalidate();
	}

	/**
	 * Returns the count of finished strokes, not the list itself.
	 */
	public int getFinishedPaths() {
		return finishedPaths.size();

	}

	// 保存前景和背景bitmap

	public void saveForegroundMask(String path) {
		// 将Draw到canvas中的内容转到bitmap中
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		// viewWidth and viewHeight are only recorded in onDraw, so the mask needs at least one
		// draw pass before it can be sized.
		Canvas canvas = new Canvas(bitmap);
		// Pixels not covered by a foreground stroke stay black in the saved mask.
		canvas.drawColor(Color.BLACK);
		for (StrokePath p : finishedPaths) {
			p.drawForegroundMask(canvas);

		}
		try {
			OutputStream output = new FileOutputStream(path);
			// PNG is lossless, so the quality argument of 50 has no effect. Write errors are only
			// printed, and the caller gets no signal.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveBackgroundMask(String path) {
		// 将Draw到canvas中的内容转到bitmap中
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (StrokePath p : finishedPaths) {
			p.drawBackgroundMask(canvas);

		}
		try {
			OutputStream output = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 返回指定范围内的笔迹图片，截取后缩放到cropSize大小
	public Bitmap getCroppedForeground(RectF r, PointF cropSize) {
		// 将已经画好的图片绘制到一个bitmap里面，再对这个bitmap进行截取，而不能截取TouchView中的Bitmap，因为TouchView中的Bitmap是透明的。
		Bitmap orgBitmap = Bitmap.createBitmap(getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		// The crop rectangle is truncated to ints, e.g. left 10.7, top 20.2, width 100.2, height
		// 49.8 give x=10, y=20, w=100, h=49; a rectangle reaching past the view's size makes
		// createBitmap throw.
		Canvas canvas = new Canvas(orgBitmap);
		canvas.drawColor(Color.BLACK);
		for (StrokePath p : finishedPaths) {
			p.drawForegroundMask(canvas);

		}
		// 截取指定范围
		Bitmap cropBitmap = Bitmap.createBitmap(orgBitmap, (int) r.left, (int) r.top, (int) r.width(),
				(int) r.height(), null, false);
		// 将截取的图片缩放到指定大小
		Bitmap resultBitmap = Bitmap.createScaledBitmap(cropBitmap, (int) cropSize.x, (int) cropSize.y, true);
		// The intermediate bitmaps are recycled, so only the scaled result is left alive. The
		// caller owns it.
		orgBitmap.recycle();
		// createScaledBitmap can return the same instance when the sizes already match, so
		// recycling it then would free the result.
		if (cropBitmap != resultBitmap)
			cropBitmap.recycle();
		return resultBitmap;

	}

	/**
	 * Same as getCroppedForeground, but only background strokes are painted into the mask.
	 */
	public Bitmap getCroppedBackground(RectF r, PointF cropSize) {
		// 将已经画好的图片绘制到一个bitmap里面，再对这个bitmap进行截取，而不能截取TouchView中的Bitmap，因为TouchView中的Bitmap是透明的。
		Bitmap orgBitmap = Bitmap.createBitmap(getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(orgBitmap);
		canvas.drawColor(Color.BLACK);
		for (StrokePath p : finishedPaths) {
			p.drawBackgroundMask(canvas);

		}
		// 截取指定范围
		Bitmap cropBitmap = Bitmap.createBitmap(orgBitmap, (int) r.left, (int) r.top, (int) r.width(),
				(int) r.height(), null, false);
		// 将截取的图片缩放到指定大小
		Bitmap resultBitmap = Bitmap.createScaledBitmap(cropBitmap, (int) cropSize.x, (int) cropSize.y, true);
		orgBitmap.recycle();
		if (cropBitmap != resultBitmap)
			cropBitmap.recycle();
		return resultBitmap;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 每次触摸的点的坐标要考虑缩放和平移因子，实际是在原始尺寸的图片上的坐标
		touchPoint = new PointF((event.getX() - offset.x) / scale, (event.getY() - offset.y) / scale);

		// Masking strips the pointer-index bits, so a second finger's ACTION_POINTER_DOWN matches
		// its case. Touches map to image space: offset (100,50), scale 2 and a touch at (300,250)
		// give (100,100).
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指接触屏幕
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			// The stroke captures the current mode and width here, so a later mode change does not
			// alter it.
			currentPath = StrokePath.startAt(touchPoint);
			currentPath.setDrawMode(drawMode);
			currentPath.setStrokeWidth(strokeWidth);
			invalidate();
			break;

		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			// A stroke that saw a second finger is dropped instead of being added to the finished
			// list.
			if (currentPath != null && !multiTouch) {
				currentPath.lineTo(touchPoint);
				finishedPaths.add(currentPath);

			}
			// Both masks are rebuilt on every lift, even when the stroke was dropped; cropOrigin
			// serves as the output size of the scaled mask.
			Bitmap bgBitmap=getCroppedBackground(BorderView.cropRect,BorderView.cropOrigin);
			Bitmap fgBitmap=getCroppedForeground(BorderView.cropRect,BorderView.cropOrigin);

			GarveNorMatEngine garveNorMatEngine = GarveNorMatEngine.getInstance();
		
			
			 int bci=garveNorMatEngine.checkBackgroundStroke(bgBitmap, sourceBitmap);

			 int fci=garveNorMatEngine.checkForegroundStroke(fgBitmap, sourceBitmap);
			Log.i("bci:",bci+"--"+bgBitmap.getWidth()+"--"+bgBitmap.getHeight());
			Log.i("fci:",fci+"--"+fgBitmap.getWidth()+"-"+fgBitmap.getHeight());
			// Engine results only steer the flow on a 720x1280 screen; any other size advances on
			// stroke counts alone.
			if(CuttingPhotoActivity2.screenWidth==720&&CuttingPhotoActivity2.screenHeight==1280){
			if (backgroundPhase ) {
				if (bci==-2){
					undoLastPath();
					ToastUtil.show(getContext(),"背景线应避免画到目标上！",200);
				
				}else if (bci == 1 || finishedPaths.size() > 0 ) {
					Log.i("bci:",bci+"--");
					backgroundPhase = false;
					// 推进到下一步骤
					CuttingPhotoActivity2.drawBgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.selectFgLayout.setVisibility(View.VISIBLE);
					CuttingPhotoActivity2.drawTarget1Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget2Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.tailorLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.completeLayout.setVisibility(View.INVISIBLE);
			
				}
			}
			// foregroundMode is not set in this class; if it is already true, this block can run
			// in the same lift as the background block.
			if (foregroundMode ) {
				if (fci == -1){
					undoLastPath();
					ToastUtil.show(getContext(),"前景线请画到需要抠出的区域！",200);
				
					
				}else if (fci == 1 || finishedPaths.size() > 1) {
					foregroundMode = false;
					Log.i("fcI:",fci+"--");
					
					CuttingPhotoActivity2.drawBgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.selectFgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget1Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget2Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.tailorLayout.setVisibility(View.VISIBLE);
					CuttingPhotoActivity2.completeLayout.setVisibility(View.INVISIBLE);
				
				}
			}
			}else {
			// Without engine checks, two finished strokes are needed to leave the background step.
			if (backgroundPhase && finishedPaths.size()>1 ) {
				
					Log.i("bci:",bci+"--");
					backgroundPhase = false;
					// 推进到下一步骤
					CuttingPhotoActivity2.drawBgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.selectFgLayout.setVisibility(View.VISIBLE);
					CuttingPhotoActivity2.drawTarget1Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget2Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.tailorLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.completeLayout.setVisibility(View.INVISIBLE);
			
				
			}
			// Three finished strokes are needed to reach the tailoring step.
			if (foregroundMode && finishedPaths.size() > 2) {
				
					foregroundMode = false;
					Log.i("fcI:",fci+"--");
					CuttingPhotoActivity2.drawBgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.selectFgLayout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget1Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.drawTarget2Layout.setVisibility(View.INVISIBLE);
					CuttingPhotoActivity2.tailorLayout.setVisibility(View.VISIBLE);
					CuttingPhotoActivity2.completeLayout.setVisibility(View.INVISIBLE);
				
				
			}
			}
			// 单点事件
			multiTouch = false;
			// The stroke now lives in finishedPaths, so clearing it stops onDraw from painting it
			// twice.
			currentPath = null;

			invalidate();

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Once set, the remaining moves and the lift of this gesture no longer extend or keep
			// the stroke; the next ACTION_DOWN resets it.
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentPath != null && !multiTouch) {
				currentPath.lineTo(touchPoint);
				invalidate();
			}
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cache is recreated at the new size; no strokes are lost because onDraw repaints them
		// all from finishedPaths.
		cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
	
		// The clear is needed because every frame repaints all strokes, and stale pixels such as
		// erased or undone lines would remain otherwise.
		cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		viewWidth = getWidth();
		viewHeight = getHeight();

		if (finishedPaths.size() >= 0) {
			for (StrokePath p : finishedPaths) {
				p.draw(cacheCanvas);
			}

		}
		if (currentPath != null)
			currentPath.draw(cacheCanvas);

		canvas.drawBitmap(cacheBitmap, 0, 0, paint);
	}
}
