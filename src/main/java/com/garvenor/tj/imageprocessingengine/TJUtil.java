/*
 * Plain Java helpers for an interactive image editor. They compute fit sizes and relative scales,
 * read two-finger pinch distance and angle from MotionEvents, and clamp a zoom factor. They also
 * composite a transformed foreground onto a background with Canvas, shut down executors, post
 * delayed Handler messages and recycle bitmaps. No state is shared between the methods.
 */
package com.garvenor.tj.imageprocessingengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.concurrent.ExecutorService;

public class TJUtil {	
	/**
	 * Returns the height the front can take inside back while keeping its aspect ratio, as a
	 * fraction of front's height. Example: front 200 wide by 100 high, back 100 wide by 300 high
	 * takes the second branch: (100/200)*100 = 50, and 50/100 gives 0.5. If back is at least as
	 * large in both dimensions, the result is 1.
	 */
	public static float calculateRelativeScale(Bitmap front,Bitmap back) {
		float calculateRelativeScale,s,originHeight;
		
		if(back.getHeight()>=front.getHeight() && back.getWidth()>=front.getWidth())
			calculateRelativeScale=(float)front.getHeight();
		else if(back.getHeight()>=front.getHeight() && back.getWidth()<front.getWidth()) {
			calculateRelativeScale=((float)front.getHeight()/front.getWidth())*back.getWidth();
			}
		else if(back.getHeight()<front.getHeight() && back.getWidth()>=front.getWidth()){ 
			calculateRelativeScale=(float)back.getHeight();}
		else{
			// When both back dimensions are smaller, the height/width ratios decide which side
			// limits the fit.
			originHeight=(float)back.getHeight()/back.getWidth();
			s=(float)front.getHeight()/front.getWidth();
				if(originHeight>=s){calculateRelativeScale=s*back.getWidth();}
				else {calculateRelativeScale=(float)back.getHeight();}
		}
		
		return (float)calculateRelativeScale/front.getHeight();
	}
	
	/**
	 * Masking drops the pointer-index bits, so a second finger's down or up reports the same
	 * action code whichever pointer it was.
	 */
	public static int getPointerType(MotionEvent event) {return event.getAction() & MotionEvent.ACTION_MASK;}

	public static float spacing(MotionEvent event) {
		float temp=0;
		// Returns 0 unless exactly two pointers are down.
		if (event.getPointerCount()!=2) return temp; 
		  double x = event.getX(0) - event.getX(1);
		  double y = event.getY(0) - event.getY(1);
		  return (float) Math.sqrt(x * x + y * y);
		}
	
	public static float rotation(MotionEvent event) {
		float temp=0;
		if (event.getPointerCount()!=2) return temp; 
		  double delta_x = (event.getX(0) - event.getX(1));
		  double delta_y = (event.getY(0) - event.getY(1));
		  // atan2 gives the angle of the line from pointer 1 to pointer 0, so the result lies
		  // between -180 and 180 degrees.
		  double radians = Math.atan2(delta_y, delta_x);
		  return (float) Math.toDegrees(radians);
		}
	
	public static Bitmap redrawForeImageOnBackImage(Bitmap foreImage,
			Bitmap backImage,float degree,float scale,Point p,int alpha)
			{	
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setDither(true);
	    // The output is a new ARGB_8888 bitmap the size of the back image; neither input is
	    // modified.
	    Bitmap processingimage = Bitmap.createBitmap((int)backImage.getWidth(),(int)backImage.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(processingimage);
	    canvas.drawBitmap(backImage, 0, 0, paint);
	    // sx and sy are half the scaled foreground size, so rotation pivots on its scaled centre.
	    float sx=(float)foreImage.getWidth()*scale/2;
	    float sy=(float)foreImage.getHeight()*scale/2;
	    // Integer division on the back size. For a 400x300 back and a 100x100 fore at scale 2,
	    // x=100 and y=50, which centres the 200x200 fore; p then offsets from that centre.
	    float x=backImage.getWidth()/2-sx;
	    float y=backImage.getHeight()/2-sy;
	    Matrix matrix = new Matrix();
	    matrix.setScale(scale,scale);
	    matrix.postRotate(degree,sx,sy);//顺时针旋转一定的角度
	    matrix.postTranslate(p.x+x, p.y+y);//平移
	    // Paint alpha applies only to the foreground, because the back was already drawn.
	    paint.setAlpha(alpha);
	    canvas.drawBitmap(foreImage, matrix, paint);
	    return processingimage;
		}
	
	/**
	 * The longer side becomes length and the other keeps the ratio, truncated: 400x200 with length
	 * 100 gives (100,50).
	 */
	public static Point aspectFitImageInSquareArea(Bitmap image,int length) {
		Point p=new Point(0,0);
		if (image.getWidth()>=image.getHeight()){
			p.x = length;
			p.y = (int)((float)image.getHeight()/image.getWidth()*p.x);
			}
		else {
			p.y = length;
			p.x= (int)((float)image.getWidth()/image.getHeight()*p.y);
			}
		return p;
	}
	
	public static Point aspectFitImageInRectangleArea(Bitmap image,int width,int height) {
		Point p=new Point(0,0);
		float container=(float)width/height;
		float bitmap=(float)image.getWidth()/image.getHeight();
		// A container at least as wide in proportion as the image fills its height. For a 400x200
		// image in 300x300: 1.0 < 2.0, so the result is (300,150).
		if (container>=bitmap){
			p.y = height;
			p.x = (int)((float)image.getWidth()/image.getHeight()*p.y);
			}
		else {
			p.x = width;
			p.y= (int)((float)image.getHeight()/image.getWidth()*p.x);
			}
		return p;
	}
	
	private static final float MAX_SCALE=(float)10.0,MIN_SCALE=(float)1.0;
/**
 * s is the current scale and t the requested factor. When zooming in with s<=10 or out with s>=1,
 * t is cut back so that s*t stays within [1,10]. Example: s=8, t=1.5 gives 12, so t becomes 1.25.
 * If t==1, or if s is already outside the range in the zoom direction, t returns unchanged.
 */
public static float checkingScale(float s,float t)	{
	if(s<=MAX_SCALE && t>(double)1 || s>=MIN_SCALE && t<(double)1)
		{if((s*t)<MIN_SCALE) t=MIN_SCALE/s;
		if(s*t>MAX_SCALE) t=MAX_SCALE/s;
		}
	return t;
	}

public static boolean isLocationNotInImage(Point p,Bitmap bitmap) {
	// Valid coordinates are 0..width-1 and 0..height-1.
	return p.x<0||p.x>=bitmap.getWidth()||p.y<0||p.y>=bitmap.getHeight();
}

public static void closeAndWaittingThreadFinished(ExecutorService t) {
	// shutdownNow interrupts the running tasks. The loop then polls every 20 ms and returns only
	// once the executor has terminated.
	t.shutdownNow();
	boolean flag=true;
	while(flag) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {e.printStackTrace();}
		if(t.isTerminated()) flag=false;
		}
}

private final static int DELAY_TIME=5; 

public static void sentHandlerInfoDelay(Handler h,Object o) {
	// Only obj is set, so the receiving handler must tell messages apart by that object.
	Message temp=new Message();
	temp.obj=o;
	h.sendMessageDelayed(temp, DELAY_TIME);
}

public static void freeBitmap(Bitmap bitmap) {
	// Skipping null and already-recycled bitmaps lets callers free the same reference more than
	// once.
	if(bitmap!=null && !bitmap.isRecycled()) {
		bitmap.recycle();
	}
}

}
