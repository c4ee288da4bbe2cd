package com.welrodor.xmask.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reads touch points from a MotionEvent, in the view's coordinates.
 */
public class TouchEventUtil
{
	public static PointF getPointFFromEvent(MotionEvent event){
		return new PointF(event.getX(), event.getY());
	}

	/**
	 * Distance between the first two fingers.
	 */
	public static float spacingOfTwoFinger(MotionEvent event){
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of the first two fingers.
	 */
	public static PointF middlePointFOfTwoFinger(MotionEvent event){
		return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
