/*
 * Java face of a native alpha-matte brush in the ImageProcessingEngine library. All its native
 * methods are static and take no handle, so any brush state the library keeps is shared by every
 * AlphaMagicBrush instance. initialParameters passes in the film and matte images and returns a
 * bitmap; after that, setRadius, setClearBrushFlag and painting work only through that native
 * state. saveCurrentOperation pushes a snapshot that undo can give back, and releaseParameters
 * ends the session.
 */
package com.garvenor.tj.imageprocessingengine;

import android.graphics.Bitmap;

import com.garvenor.tj.opencvadapter.ImagePackage;

public class AlphaMagicBrush {

static {System.loadLibrary("ImageProcessingEngine");}
	
private static native ImagePackage initAlphaMagicBrushNativeFirst(ImagePackage film,ImagePackage matte,int r);

/**
 * Two overloads: this one takes a single matte, and the other takes the matte's RGB and alpha as
 * separate bitmaps.
 */
public Bitmap initialParameters(Bitmap film,Bitmap matte,int r) {
	return initAlphaMagicBrushNativeFirst(new ImagePackage(film),new ImagePackage(matte),r).getBitmap();
}

private static native ImagePackage initAlphaMagicBrushNativeSecond(ImagePackage film,ImagePackage matteRGB,ImagePackage matteAlpha,int r);

public Bitmap initialParameters(Bitmap film,Bitmap matteRGB,Bitmap matteAlpha,int r) {
	return initAlphaMagicBrushNativeSecond(new ImagePackage(film),new ImagePackage(matteRGB),new ImagePackage(matteAlpha),r).getBitmap();
}


private static native void releaseAlphaMagicBrushNative();

public void releaseParameters() {
	releaseAlphaMagicBrushNative();
}

private static native void paintingAlphaNative(int row,int col);

/**
 * Arguments are row then column, not x then y.
 */
public void painting(int row,int col) {
	paintingAlphaNative(row,col);
}

private static native void setRadiusNative(int radius);

public void setRadius(int radius) {
	setRadiusNative(radius);
}

private static native void setClearBrushFlagNative(int flag);

/**
 * The native side takes an int, so true is sent as 1 and false as 0.
 */
public void setClearBrushFlag(boolean flag){
	if (flag) setClearBrushFlagNative(1);
	else setClearBrushFlagNative(0);
}

private static native void pushCurrentMatInBufferNative();

public void saveCurrentOperation() {
	pushCurrentMatInBufferNative();
}

private static native ImagePackage undoNative();

/**
 * A null from native code is passed on as null instead of being dereferenced.
 */
public Bitmap undo() {
	ImagePackage temp=undoNative();
	if(temp!=null) return temp.getBitmap();
	else return null;
}

private static native ImagePackage getMatteMatNative();

public Bitmap getMatteImage() {
	ImagePackage temp=getMatteMatNative();
	if(temp!=null) return temp.getBitmap();
	else return null;
}

private static native ImagePackage getMatteAlphaMatNative();

public Bitmap getMatteAlphaImage() {
	ImagePackage temp=getMatteAlphaMatNative();
	return temp.getBitmap();
}

private static native ImagePackage getChangingAlphaMatNative();

public Bitmap getMatteChangingAlphaImage() {
	ImagePackage temp=getChangingAlphaMatNative();
	return temp.getBitmap();
}

}
