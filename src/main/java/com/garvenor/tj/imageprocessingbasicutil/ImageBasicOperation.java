/*
 * Static bridge to the native ImageProcessingBasicUtil library, loaded by the static initializer
 * when the class is first used. Each public method wraps its Bitmap arguments in ImagePackage
 * objects and passes them, with any numbers unchanged, to a private native overload of the same or
 * a similar name. It then unwraps the returned ImagePackage with getBitmap. No state is kept on
 * the Java side, and the results are dereferenced directly, so a null native result raises
 * NullPointerException in the wrapper.
 */
package com.garvenor.tj.imageprocessingbasicutil;

import android.graphics.Bitmap;

import com.garvenor.tj.opencvadapter.ImagePackage;
import com.garvenor.tj.opencvadapter.IntSize;

@SuppressWarnings("unused")
public class ImageBasicOperation {

static {System.loadLibrary("ImageProcessingBasicUtil");}

private native static ImagePackage getRgbaImageWithSource(ImagePackage source);
/**
 * The public overload and the native one share a name, and Java picks between them by parameter
 * type (Bitmap versus ImagePackage), so the wrapper calls the native method rather than itself.
 */
public static Bitmap getRgbaImageWithSource(Bitmap source) {return getRgbaImageWithSource(new ImagePackage(source)).getBitmap();}

private native static ImagePackage getMaskImageWithSource(ImagePackage source);
public static Bitmap getMaskImageWithSource(Bitmap source) {return getMaskImageWithSource(new ImagePackage(source)).getBitmap();}

/**
 * The native method is spelled readMaskkchannelWithIndex while the public one is
 * readMaskchannelWithIndex; the native spelling is the one the JNI symbol in the library has to
 * match.
 */
private native static ImagePackage readMaskkchannelWithIndex(ImagePackage mask,int index);
public static Bitmap readMaskchannelWithIndex(Bitmap mask,int index) {return readMaskkchannelWithIndex(new ImagePackage(mask),index).getBitmap();}

/**
 * The channel index is passed through unchecked; this Java code enforces no range for it.
 */
private native static ImagePackage writeMaskchannelWithIndex(ImagePackage mask,ImagePackage consult,int index);
public static Bitmap writeMaskchannelWithIndex(Bitmap mask,Bitmap consult,int index) {return writeMaskchannelWithIndex(new ImagePackage(mask),new ImagePackage(consult),index).getBitmap();}

private native static ImagePackage combineRgbAndAlpha(ImagePackage rgb,ImagePackage alpha);
public static Bitmap combineRgbAndAlpha(Bitmap rgb,Bitmap alpha) {return combineRgbAndAlpha(new ImagePackage(rgb),new ImagePackage(alpha)).getBitmap();}
 
private native static ImagePackage combineRgbAndMask(ImagePackage rgb,ImagePackage mask);
public static Bitmap combineRgbAndMask(Bitmap rgb,Bitmap mask) {return combineRgbAndMask(new ImagePackage(rgb),new ImagePackage(mask)).getBitmap();}

private native static ImagePackage combineTwoAlphas(ImagePackage first,ImagePackage second);
public static Bitmap combineTwoAlphas(Bitmap first,Bitmap second) {return combineTwoAlphas(new ImagePackage(first),new ImagePackage(second)).getBitmap();}

/**
 * Unlike its neighbours, this pair returns the native IntSize directly, with no ImagePackage or
 * Bitmap conversion.
 */
private native static IntSize sampleImageSize(int sample,int width,int height);
public static IntSize sampleImage(int sample,int width,int height) {return sampleImageSize(sample,width,height);}

private native static ImagePackage resizeImage(ImagePackage orginal,int width,int height);
public static Bitmap resizeImage(Bitmap orginal,int width,int height) {return resizeImage(new ImagePackage(orginal),width,height).getBitmap();}

private native static ImagePackage flipImageUpDown(ImagePackage orginal);
public static Bitmap flipImageUpDown(Bitmap orginal){return flipImageUpDown(new ImagePackage(orginal)).getBitmap();}

private native static ImagePackage flipImageLeftRight(ImagePackage orginal);
public static Bitmap flipImageLeftRight(Bitmap orginal){return flipImageLeftRight(new ImagePackage(orginal)).getBitmap();}

private native static ImagePackage rotateImageWithAngle(ImagePackage orginal,double angle);
public static Bitmap rotateImageWithAngle(Bitmap orginal,double angle){return rotateImageWithAngle(new ImagePackage(orginal),angle).getBitmap();}

private native static ImagePackage cropImageWithRect(ImagePackage orginal,int x,int y,int width,int height);
public static Bitmap cropImageWithRect(Bitmap orginal,int x,int y,int width,int height){return cropImageWithRect(new ImagePackage(orginal),x,y,width,height).getBitmap();}

private native static ImagePackage getAlphaFromRgba(ImagePackage rgba);
public static Bitmap getAlphaFromRgba(Bitmap rgba) {return getAlphaFromRgba(new ImagePackage(rgba)).getBitmap();}

/**
 * No source image is involved: the native side builds the result from width and height alone.
 */
private native static ImagePackage getMosaicWithImage(int width,int height);
public static Bitmap getMosaic(int width,int height){return getMosaicWithImage(width,height).getBitmap();}

private native static ImagePackage binaryzation(ImagePackage orginal,int value);
public static Bitmap binaryzation(Bitmap orginal,int value){return binaryzation(new ImagePackage(orginal),value).getBitmap();}

/**
 * The four colour components are passed as plain ints with no clamping here.
 */
private native static ImagePackage getMonoImage(int width,int height,int r,int g,int b,int a);
public static Bitmap getMono(int width,int height,int r,int g,int b,int a){return getMonoImage(width,height,r,g,b,a).getBitmap();}

private native static ImagePackage combineRgbaWithAlphaPara(ImagePackage back,ImagePackage fore,int alphaPara);
public static Bitmap combineRgbaWithAlphaPara(Bitmap back,Bitmap fore,int alphaPara) {return combineRgbaWithAlphaPara(new ImagePackage(back),new ImagePackage(fore),alphaPara).getBitmap();}

/**
 * Three separate images go to native code, each wrapped in its own ImagePackage.
 */
private native static ImagePackage combineImagesWithAlphaImage(ImagePackage rgba,ImagePackage filter,ImagePackage malp);
public static Bitmap combineImagesWithAlphaImage(Bitmap rgba,Bitmap filter,Bitmap malp) {return combineImagesWithAlphaImage(new ImagePackage(rgba),new ImagePackage(filter),new ImagePackage(malp)).getBitmap();}

/**
 * Scale, angle and offset are forwarded as floats exactly as received.
 */
private native static ImagePackage backCastingForeWithParameters(ImagePackage back,ImagePackage fore,float scale,float angle,float x,float y);
public static Bitmap backCastingForeWithParameters(Bitmap back,Bitmap fore,float scale,float angle,float x,float y) {return backCastingForeWithParameters(new ImagePackage(back),new ImagePackage(fore),scale,angle,x,y).getBitmap();}

/**
 * Returns the native int code unchanged; this class defines no constants for its values.
 */
private native static int imageType(ImagePackage bitmap);
public static int imageType(Bitmap bitmap){return imageType(new ImagePackage(bitmap));}

private native static ImagePackage blackWhite(ImagePackage bitmap); 
public static Bitmap blackWhite(Bitmap bitmap){return blackWhite(new ImagePackage(bitmap)).getBitmap();}

}
