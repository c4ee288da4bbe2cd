/*
 * Image view that swaps in a new bitmap and recycles the one it replaced.
 */
package com.welrodor.xmask.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShowImageView extends ImageView
{
	public ShowImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ShowImageView(Context context)
	{
		super(context);
	}
	
	public ShowImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void updateShowImage(Bitmap image)
	{
		if(image != null)
		{
			// The old bitmap is taken before the swap, so the view never holds a recycled bitmap;
			// a null image leaves everything unchanged.
			Bitmap temp = getBitmapInDrawable();
			setImageBitmap(image);
			if(temp != null)
			{
				temp.recycle();
			}
		}
	}
	
	public Bitmap getBitmapInDrawable()
	{
		Drawable drawable = getDrawable();
		// The cast requires a BitmapDrawable, and any other drawable type throws
		// ClassCastException.
		return (drawable == null) ? 
			   null : ((BitmapDrawable) drawable).getBitmap();
	}

}
