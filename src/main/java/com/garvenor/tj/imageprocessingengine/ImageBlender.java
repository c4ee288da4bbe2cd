/*
 * Java face of a stateful native blender in ImageProcessingEngine. initBase supplies the
 * background, and initBlend supplies the foreground with a starting scale. The scale, rotate and
 * translate setters, the alpha setters and the argument-less mode methods then act only on state
 * held in the library. Because every native method is static with no handle, that state is shared
 * by all ImageBlender instances. The getters turn current native values or images back into Java
 * floats, ints and Bitmaps. getHQBlend stands apart: it receives both images and a type code in a
 * single call.
 */
package com.garvenor.tj.imageprocessingengine;

import android.graphics.Bitmap;

import com.garvenor.tj.opencvadapter.ImagePackage;

public class ImageBlender {

	static {System.loadLibrary("ImageProcessingEngine");}
	
	private static native void initBaseNative(ImagePackage baseImage);
	
	public void initBase(Bitmap baseImage) {
		initBaseNative(new ImagePackage(baseImage));
	}
	
	/**
	 * initScale is forwarded as the native starting scale; getBlenderScale reads the current value
	 * back.
	 */
	private static native void initBlendNative(ImagePackage blendImage,float scale);
	
	public void initBlend(Bitmap blendImage,float initScale) {
		initBlendNative(new ImagePackage(blendImage),initScale);
	}
	
	private static native void releaseParameterNative() ;
	
	public void releaseParameter() {
		releaseParameterNative();
	}
	
	private static native void blenderScaleNative(float s);
	
	public void blenderScale(float s){
		blenderScaleNative(s);
	};
	
	private static native void blenderRotateNative(float t);
	
	public void blenderRotate(float t){
		blenderRotateNative(t);
	};
	
	/**
	 * Translation is whole pixels, unlike scale and rotation, which are floats.
	 */
	private static native void blenderTranslateNative(int x,int y);
	
	public void blenderTranslate(int x,int y){
		blenderTranslateNative(x,y);
	}
	
	private static native void changingBlendAlphaNative(ImagePackage alpha);
	
	public void changingBlendAlpha(Bitmap alpha) {
		changingBlendAlphaNative(new ImagePackage(alpha));
	}
	
	/**
	 * The private native shares the public method's name; the ImagePackage versus Bitmap parameter
	 * type decides which one runs.
	 */
	private static native void copyBlendAlpha(ImagePackage alpha);
	
	public void copyBlendAlpha(Bitmap alpha){
		copyBlendAlpha(new ImagePackage(alpha));
	}
	
	private static native float getBlenderScaleNative();
	
	public float getBlenderScale(){
		return getBlenderScaleNative();
	}
	
	/**
	 * The X and Y offsets are read back through separate native calls, one for each axis.
	 */
	private static native int getBlenderTranslateXNative();
	
	public int getBlenderTranslateX(){
		return getBlenderTranslateXNative();
	}
	
	private static native int getBlenderTranslateYNative();
	
	public int getBlenderTranslateY(){
		return getBlenderTranslateYNative();
	}
	
	private static native ImagePackage getBlendAlphaImageNative();
	
	/**
	 * getBitmap is called straight on the native result, so a null from the library throws here.
	 */
	public Bitmap getBlendAlphaImage(){
		return getBlendAlphaImageNative().getBitmap();
	}
	
	private static native ImagePackage getShowImageNative();
	
	public Bitmap getShowImage(){
		return getShowImageNative().getBitmap();
	}

	private static native ImagePackage getBlendResultImageNative();
	
	public Bitmap getBlendResultImage(){
		return getBlendResultImageNative().getBitmap();
	}
	
	private static native ImagePackage getBlendResultRGBImageNative();
	
	public Bitmap getBlendResultRGBImage(){
		return getBlendResultRGBImageNative().getBitmap();
	}
	
	private static native ImagePackage getBlendResultAplhaImageNative();
	
	public Bitmap getBlendResultAplhaImage(){
		return getBlendResultAplhaImageNative().getBitmap();
	}
	
	private static native ImagePackage getHQBlend(ImagePackage back,ImagePackage fore,int type);
	
	/**
	 * The result comes from one call carrying both images and the type code; whatever this
	 * object's earlier setters stored is not passed in.
	 */
	public Bitmap getHQBlend(Bitmap back,Bitmap fore,int type){
		ImagePackage ip=getHQBlend(new ImagePackage(back),new ImagePackage(fore),type);
		Bitmap temp=ip.getBitmap();
		return temp;
	}
	
	/**
	 * Each method from here to the end takes no arguments and returns nothing. Its only effect is
	 * on native state, which can be read back only through the getter methods.
	 */
	private static native void normalNative();
	
	public void normal() {
		normalNative();
	}
	
	private static native void darkenNative();
	
	public void darken() {
		darkenNative();
	}
	
	private static native void lightenNative();
	
	public void lighten() {
		lightenNative();
	}
	
	private static native void mltiplyNative();
	
	public void mltiply() {
		mltiplyNative();
	}
	
	private static native void colorBurnNative();
	
	public void colorBurn() {
		colorBurnNative();
	}
	
	private static native void linerBurnNative();
	
	public void linerBurn() {
		linerBurnNative();
	}
	
	private static native void screenNative();
	
	public void screen() {
		screenNative();
	}
	
	private static native void colorDodgeNative();
	
	public void colorDodge() {
		colorDodgeNative();
	}
	
	private static native void linearDodgeNative();
	
	public void linearDodge() {
		linearDodgeNative();
	}
	
	private static native void overlayNative();
	
	public void overlay() {
		overlayNative();
	}
	
	private static native void softLightNative();
	
	public void softLight() {
		softLightNative();
	}
	
	private static native void hardLightNative();
	
	public void hardLight() {
		hardLightNative();
	}
	
	private static native void vivdLightNative();
	
	public void vivdLight() {
		vivdLightNative();
	}
	
	private static native void linearLightNative();
	
	public void linearLight() {
		linearLightNative();
	}
	
	private static native void pinLightNative();
	
	public void pinLight() {
		pinLightNative();
	}
	
	private static native void differenceNative();
	
	public void difference() {
		differenceNative();
	}
	
	private static native void exclusionNative();
	
	public void exclusion() {
		exclusionNative();
	}
	
}
