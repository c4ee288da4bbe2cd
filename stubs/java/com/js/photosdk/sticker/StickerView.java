/*
 * Replacement for the outside photo SDK's sticker view (com.js.photosdk.sticker, not served here): a
 * view that shows a picture with text stickers in its middle, the one being edited framed. Only the
 * members the app calls exist.
 */
package com.js.photosdk.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    private final Bitmap picture;
    private final List<TextLayer> layers = new ArrayList<>();
    private final Paint framePaint = new Paint();
    private boolean multiAdd;
    private boolean editing;

    public StickerView(Context context, Bitmap picture) {
        super(context);
        this.picture = picture;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);
    }

    /** Whether a new text joins those on the picture (true) or takes the place of the one there. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    /** Puts the text in the middle of the picture, a quarter of its height tall, framed while it is edited. */
    public void addTextLayer(TextLayer layer) {
        if (!multiAdd) {
            layers.clear();
        }
        layer.paint.setTextSize(picture.getHeight() / 4f);
        layers.add(layer);
        editing = true;
        invalidate();
    }

    /** Drops the edit frame, so that drawing the view gives the finished picture. */
    public void prepareForSave() {
        editing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(picture, 0, 0, null);
        float x = picture.getWidth() / 2f;
        float y = picture.getHeight() / 2f;
        for (TextLayer layer : layers) {
            layer.draw(canvas, x, y);
        }
        if (editing && !layers.isEmpty()) {
            TextLayer last = layers.get(layers.size() - 1);
            float w = last.paint.measureText(last.text) / 2 + 4;
            float h = last.paint.getTextSize() / 2 + 4;
            canvas.drawRect(x - w, y - h, x + w, y + h, framePaint);
        }
    }
}
