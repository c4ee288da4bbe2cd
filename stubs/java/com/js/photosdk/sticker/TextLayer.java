/*
 * Replacement for the outside photo SDK's text sticker (com.js.photosdk.sticker, not served here): a
 * text with a font and a colour that a StickerView draws. Only the members the app calls exist.
 */
package com.js.photosdk.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextLayer {
    private final Context context;
    String text;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String typefaceName;
    private int color = Color.BLACK;

    public TextLayer(Context context, String text) {
        this.context = context;
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The font: null for the system's, else the asset font &lt;name&gt;.ttf. Takes effect on refresh(). */
    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    /** The text colour. Takes effect on refresh(). */
    public void setColor(int color) {
        this.color = color;
    }

    /** Gives the text its font and colour; the sticker view shows them when it next draws. */
    public void refresh() {
        paint.setTypeface(typefaceName == null ? Typeface.DEFAULT
                : Typeface.createFromAsset(context.getAssets(), typefaceName + ".ttf"));
        paint.setColor(color);
    }

    /** Draws the text centred on (x, y). */
    void draw(Canvas canvas, float x, float y) {
        canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
