package com.welrodor.xmask.utils;

import android.graphics.PointF;

public class PointMath
{
	/**
	 * Differences are first minus second: for (5,0) and (2,0) deltaX is 3, swapped it is -3;
	 * distances drop the sign.
	 */
	public static float deltaXBetweenFirst(PointF p1, PointF p2){
		return p1.x - p2.x;
	}
	
	public static float deltaYBetweenFirst(PointF p1, PointF p2){
		return p1.y - p2.y;
	}
	
	public static float distanceXBetweenFirst(PointF p1, PointF p2){
		return Math.abs( deltaXBetweenFirst(p1, p2));
	}
	
	public static float distanceYBetweenFirst(PointF p1, PointF p2){
		return Math.abs( deltaYBetweenFirst(p1, p2));
	}
	
	public static float distanceBetweenFirst(PointF p1, PointF p2){
		float deltaX = deltaXBetweenFirst(p1, p2);
		float deltaY = deltaYBetweenFirst(p1, p2);
		return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}
}
