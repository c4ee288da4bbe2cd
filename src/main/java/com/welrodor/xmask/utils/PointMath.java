package com.welrodor.xmask.utils;

import android.graphics.PointF;

public class PointMath
{
	/**
	 * Differences run from the first point to the second (second minus first), so the brush
	 * views' fill-in loops step from the start towards the end: for (2,0) and (5,0) deltaX is 3,
	 * swapped it is -3; distances drop the sign.
	 */
	public static float deltaXBetweenFirst(PointF p1, PointF p2){
		return p2.x - p1.x;
	}
	
	public static float deltaYBetweenFirst(PointF p1, PointF p2){
		return p2.y - p1.y;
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
