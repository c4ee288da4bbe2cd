/*
 * Stateless static helpers that wrap Bitmaps in ImagePackage, call a native routine in
 * ImageProcessingEngine and unwrap the result with getBitmap. They cover grayscale conversion,
 * alpha extraction (plain and reversed), merging RGB with alpha, and casting a back image's alpha
 * onto a foreground.
 */
package com.garvenor.tj.imageprocessingengine;

import android.graphics.Bitmap;

import com.garvenor.tj.opencvadapter.ImagePackage;

public class OpencvUtil {
	static {System.loadLibrary("ImageProcessingEngine");}
	
	private static native ImagePackage getGrayImageFromColorImage(ImagePackage image);
	
	public static Bitmap getGrayImageFromColorImage(Bitmap image) {
		return getGrayImageFromColorImage(new ImagePackage(image)).getBitmap();
	}
	
	private static native ImagePackage castingBackAlphaToForeAlpha(ImagePackage fore,ImagePackage back,
			float degree,float scale,int dx,int dy);
	
	/**
	 * The public method takes float offsets, but the native call takes ints, so the offsets are
	 * truncated toward zero: 3.9 becomes 3 and -3.9 becomes -3.
	 */
	public static Bitmap castingBackAlphaToForeAlpha(Bitmap fore,Bitmap back,
			float degree,float scale,float dx,float dy) {
		return castingBackAlphaToForeAlpha(new ImagePackage(fore),new ImagePackage(back),
				degree,scale,(int)dx,(int)dy).getBitmap();
	}
	
	private static native ImagePackage getAlphaImageFromBitmapNative(ImagePackage image);
	
	public static Bitmap getAlphaImageFromBitmap(Bitmap image) {
		return getAlphaImageFromBitmapNative(new ImagePackage(image)).getBitmap();
	}
	
	private static native ImagePackage getReverseAlphaImageFromBitmapNative(ImagePackage image);
	
	/**
	 * Same wrapping as getAlphaImageFromBitmap, but a different native routine produces the image.
	 */
	public static Bitmap getReverseAlphaImageFromBitmap(Bitmap image) {
		return getReverseAlphaImageFromBitmapNative(new ImagePackage(image)).getBitmap();
	}
	
	private static native ImagePackage combineRGBImageAndAlphaImageToOneImage(ImagePackage rgbImage,ImagePackage alphaImage);
	
	/**
	 * Both this method and combineAlphaMatToRGBMatAlpha take an RGB and an alpha bitmap; they
	 * differ only in the native routine they call.
	 */
	public static Bitmap combineRGBImageAndAlphaImageToOneImage(Bitmap rgbImage,Bitmap alphaImage) {
		return combineRGBImageAndAlphaImageToOneImage(new ImagePackage(rgbImage),new ImagePackage(alphaImage)).getBitmap();
	}
	
	private static native ImagePackage combineAlphaMatToRGBMatAlpha(ImagePackage rgbImage,ImagePackage alphaImage);
	
	public static Bitmap combineAlphaMatToRGBMatAlpha(Bitmap rgbImage,Bitmap alphaImage) {
		return combineAlphaMatToRGBMatAlpha(new ImagePackage(rgbImage),new ImagePackage(alphaImage)).getBitmap();
	}
}
