/*
 * An ImageView, used as the foreground layer, whose updateShowImage swaps in a new bitmap and
 * recycles the one it replaces.
 */
package com.welrodor.xblend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShowImageView extends ImageView {
	public ShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowImageView(Context context) {
		super(context);
	}

	public ShowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void updateShowImage(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap try_recycle_bitmap = getBitmapInDrawable();
			this.setImageBitmap(bitmap);
			// The old bitmap is recycled only after the swap and only when it is a different
			// object, so showing the same bitmap again keeps it; a null argument leaves the
			// current image in place.
			if (try_recycle_bitmap != null && try_recycle_bitmap != bitmap)
				try_recycle_bitmap.recycle();
		}
	}

	public Bitmap getBitmapInDrawable() {
		Drawable drawable = this.getDrawable();
		// Assumes that any drawable set on this view is a BitmapDrawable.
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}
}
