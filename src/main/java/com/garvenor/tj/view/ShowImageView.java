/*
 * An ImageView that swaps in a new bitmap and recycles the one it showed before, reading that old
 * bitmap back from its current drawable.
 */
package com.garvenor.tj.view;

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

    public void replaceBitmap(Bitmap bitmap){
        // A null bitmap is ignored and the old image stays shown.
        if(bitmap != null){
            // Taken before setImageBitmap, so the old bitmap is recycled only once it is no longer
            // displayed.
            Bitmap oldBitmap = getBitmapInDrawable();
            this.setImageBitmap(bitmap);
            if(oldBitmap != null){
                oldBitmap.recycle();
            }
        }
    }

    public Bitmap getBitmapInDrawable(){
        Drawable drawable = getDrawable();
        if(drawable == null){
            return null;
        }
        // Assumes the drawable is a BitmapDrawable, as setImageBitmap produces; any other drawable
        // type throws ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        return bd.getBitmap();
    }




}
