/*
 * Wraps a Bitmap with a CLEAR or OPAQUE tag; the factories build one from a resource ID or from an
 * existing bitmap, and recycleTJImage frees the pixels.
 */
package com.garvenor.tj.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TJImage 
{
	public static TJImage createTJImageWithResources(Resources res, int id, ImageType imageType)
	{
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		return new TJImage(bmp, imageType);
	}
	
	public static TJImage createTJImageWithBitmap(Bitmap bmp, ImageType imageType)
	{	
		return new TJImage(bmp, imageType);
	}
	
	public enum ImageType
	{
		CLEAR, OPAQUE
	};
	
	private Bitmap mBitmap;
	private ImageType mImageType;
	
	public TJImage()
	{
		// This form holds no bitmap, so recycleTJImage needs setImage to supply one first.
		mBitmap = null;
		mImageType = ImageType.CLEAR;
	}
	
	public void recycleTJImage()
	{
		// After this the bitmap cannot be drawn, though getImage still returns the same object.
		mBitmap.recycle();
	}
	
	public TJImage(Bitmap bitmap, ImageType imageType)
	{
		mBitmap = bitmap;
		mImageType = imageType;
	}
	
	public Bitmap getImage()
	{
		return mBitmap;
	}
	
	public void setImage(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}
	
	public ImageType getImageType()
	{
		return mImageType;
	}

	public void setImageType(ImageType imageType)
	{
		mImageType = imageType;
	}
	
}
