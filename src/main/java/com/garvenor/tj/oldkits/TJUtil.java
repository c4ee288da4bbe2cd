/*
 * Static helpers for a touch-driven image overlay. They read pinch distance and angle from
 * two-pointer MotionEvents, keep a zoom factor between 1 and 10, and fit bitmap sizes into an
 * area. They also draw a scaled, rotated, translucent foreground bitmap onto a copy of a
 * background. Other helpers stop an executor by polling until it terminates, post a handler
 * message after 5 ms and recycle bitmaps, and no helper shares state beyond the constants.
 */
package com.garvenor.tj.oldkits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.concurrent.ExecutorService;

//提供变换工具箱，图片相关处理
public class TJUtil {
	private static final float MAX_SCALE		= 10.0f;
	private static final float MIN_SCALE		= 1.0f;
	private static final int   DELAY_TIME       = 5;	//延时

	/**
	 * Returns a target height for the foreground divided by its own height. Example: for a 200x400
	 * foreground on a 100x500 background, the background is narrower, so the height ratio 2 times
	 * width 100 gives 200, and 200/400 returns 0.5.
	 */
	public static float calculateRelativeScale(Bitmap imgFore,
											   Bitmap imgBack) {
		float relativeRatio;
		float relativeWidth;


		if (imgBack.getHeight() >= imgFore.getHeight()
				&& imgBack.getWidth() >= imgFore.getWidth()) {

			relativeWidth = imgFore.getHeight();

		} else if (imgBack.getHeight() >= imgFore.getHeight()

				&& imgBack.getWidth() < imgFore.getWidth()) {

			float foreViewRatio = (float) imgFore.getHeight() / imgFore.getWidth();

			relativeWidth = foreViewRatio * imgBack.getWidth();

		} else if (imgBack.getHeight() < imgFore.getHeight()

				&& imgBack.getWidth() >= imgFore.getWidth()) {

			relativeWidth = imgBack.getHeight();

		} else {

			// In this branch foreViewRatio holds the background's height-to-width ratio and
			// backgroundViewRatio holds the foreground's, and the smaller limit is chosen.
			float foreViewRatio = (float) imgBack.getHeight() / imgBack.getWidth();
			float backgroundViewRatio = (float) imgFore.getHeight() / imgFore.getWidth();

			if (foreViewRatio >= backgroundViewRatio) {
				relativeWidth = backgroundViewRatio * imgBack.getWidth();
			} else {
				relativeWidth = imgBack.getHeight();
			}

		}

		relativeRatio = relativeWidth / imgFore.getHeight();

		return relativeRatio;
	}

	//提取指针类型
	public static int getPointerType(MotionEvent event) {
		// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN for any finger compares
		// equal.
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	//计算两点间距离
	public static float spacing(MotionEvent event) {
		// Any pointer count other than exactly two returns 0 instead of a distance.
		if (event.getPointerCount() != 2) {
			return 0;
		}

		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	//计算角度
	public static float rotation(MotionEvent event) {
		if (event.getPointerCount() != 2) {
			return 0;
		}

		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		// atan2 gives the angle of the line from the second pointer to the first, which converts
		// to the range -180 to 180 degrees.
		double radians = Math.atan2(dy, dx);

		return (float) Math.toDegrees(radians);
	}

	//重新绘制图片
	public static Bitmap redrawForeImageOnBackImage(Bitmap imgFore, Bitmap imgBack,
													float degree, float scale,
													Point translate, int imageHardness) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		//位图的尺寸与背景一致，配置图片像素点描述
		Bitmap combImage = Bitmap.createBitmap(imgBack.getWidth(), imgBack.getHeight(), Bitmap.Config.ARGB_8888);

		//这里的到图形上下文，才能对图像进行操作。可以绘制背景和图层
		Canvas imageUCanvas = new Canvas(combImage);
		//在初始化一个位图后，马上绘制背景图
		imageUCanvas.drawBitmap(imgBack, 0, 0, paint);

		//图像高和宽的一半，本来为float类型
		float imageWidth  = imgFore.getWidth() * scale / 2;
		float imageHeight = imgFore.getHeight() * scale / 2;

		//图像中点移动到照片的起始xy坐标（本应该是左上角）,float类型
		float translateX = imgBack.getWidth() / 2 - imageWidth;
		float translateY = imgBack.getHeight() / 2 - imageHeight;

		// The matrix scales first, rotates about the centre of the scaled image, then moves that
		// centre to the background centre plus translate. Example: a 100x50 foreground at scale 2
		// on a 400x300 background gives offsets 100 and 100, filling 100..300 by 100..200.
		Matrix M = new Matrix();
		M.setScale(scale, scale);
		M.postRotate(degree, imageWidth, imageHeight);
		M.postTranslate(translate.x + translateX, translate.y + translateY);
		// The background was already drawn at full alpha, so imageHardness (0–255) fades only the
		// foreground.
		paint.setAlpha(imageHardness);
		imageUCanvas.drawBitmap(imgFore, M, paint);

		return combImage;
	}

	public static Point aspectFitImageInSquareArea(Bitmap bitmap, int squareAreaLength) {
		//在正方形区域内等比缩放

		Point imageSize = new Point(0, 0);

		// The longer side takes squareAreaLength and the other side is truncated. Example: 300x200
		// in 100 gives (100, 66).
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			imageSize.x = squareAreaLength;
			imageSize.y = (int) (((float)bitmap.getHeight() / (float)bitmap.getWidth()) * imageSize.x);
		} else {
			imageSize.y = squareAreaLength;
			imageSize.x = (int) (((float)bitmap.getWidth() / (float)bitmap.getHeight()) * imageSize.y);
		}

		return imageSize;
	}

	public static Point aspectFitImageInRectangleArea(Bitmap bitmap, int rectAreaWidth, int rectAreaHeight) {
		//在矩形区域内等比缩放
		Point imageSize = new Point(0, 0);

		float viewRatio  = (float) rectAreaWidth/ rectAreaHeight;
		float imageRatio = (float) bitmap.getWidth()/ bitmap.getHeight();

		// If the area is relatively wider than the image, the height fills it. Example: a 400x200
		// area and a 100x100 image give (200, 200).
		if (viewRatio >= imageRatio) {
			imageSize.y = rectAreaHeight;
			imageSize.x = (int) (((float) bitmap.getWidth()/ bitmap.getHeight()) * imageSize.y);
		} else {
			imageSize.x = rectAreaWidth;
			imageSize.y = (int) (((float) bitmap.getHeight()/ bitmap.getWidth()) * imageSize.x);
		}

		return imageSize;
	}

	//最后的缩放率
	public static float checkingScale(float currentScale, float scaleFactor) {

		// Example: a current scale of 8 with factor 1.5 would reach 12, so the factor becomes
		// 1.25. If the scale is already above 10 and the factor is over 1, or below 1 and the
		// factor is under 1, the factor is returned unchanged.
		if ((currentScale <= MAX_SCALE && scaleFactor > 1) // zoom in
				|| (currentScale >= MIN_SCALE && scaleFactor < 1)) { // zoom out

			if (currentScale * scaleFactor < MIN_SCALE) {
				scaleFactor = MIN_SCALE / currentScale;
			}

			if (currentScale * scaleFactor > MAX_SCALE) {
				scaleFactor = MAX_SCALE / currentScale;
			}

		}

		return scaleFactor;
	}

	//点击位置是否在图片外
	public static boolean isLocationNotInImage(Point imagePoint, Bitmap imageForBackground) {
		return imagePoint.x < 0 || imagePoint.x >= imageForBackground.getWidth()
				|| imagePoint.y < 0 || imagePoint.y >= imageForBackground.getHeight();
	}

	//中断与等待
	public static void closeAndWaittingThreadFinished(ExecutorService pool) {
		// The loop polls every 20 ms and blocks the calling thread until all tasks end. An
		// interrupted sleep is only logged and polling goes on.
		pool.shutdownNow();	//中断所有任务
		boolean stopFlag = true;
		while (stopFlag) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(pool.isTerminated()) {
				stopFlag = false;
				break;
			}
		}
	}

	//处理器延时发送
	public static void sentHandlerInfoDelay(Handler requestHandler, Object sentData) {
		Message msg = new Message();

		msg.obj = sentData;
		// The message is sent with what left at 0 and delivered after DELAY_TIME, 5 ms.
		requestHandler.sendMessageDelayed(msg, DELAY_TIME);
	}

	//释放占用内存
	public static void freeBitmap(Bitmap bitmap) {
		// Null and already-recycled bitmaps are skipped, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
