package com.welrodor.xlayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text layer. The text is kept in a TextView and shown as its rendered bitmap; while the text
 * is edited the live TextView is shown instead (visTextView) until updateImageView renders it
 * again. The text size is in layer pixels, so the layer's size is the rendered text's size, and
 * scaling the layer scales the text.
 */
public class TextLayerView extends LayerView {

    private TextView textView;
    private boolean existFont = true;
    private String needFontName;

    public TextLayerView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setText("请输入文字");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        textView.setTextColor(Color.BLACK);
        initText();
    }

    /**
     * Takes the text and its style from textView, which stays where it is.
     */
    public TextLayerView(Context context, TextView textView) {
        super(context);
        this.textView = new TextView(context);
        this.textView.setText(textView.getText());
        this.textView.setTypeface(textView.getTypeface());
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        this.textView.setTextColor(textView.getTextColors());
        this.textView.setGravity(textView.getGravity());
        initText();
    }

    private void initText() {
        textView.setVisibility(View.INVISIBLE);
        imageLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setImageBitmap(getTextBitmap());
    }

    public TextView getTextView() {
        return textView;
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    /**
     * The text drawn at its own size, on a transparent bitmap.
     */
    public Bitmap getTextBitmap() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        int visibility = textView.getVisibility();
        textView.setVisibility(View.VISIBLE);
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        textView.setVisibility(visibility);
        textView.requestLayout();
        return bitmap;
    }

    /**
     * Shows the live TextView in place of the rendered bitmap.
     */
    public void visTextView() {
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders the text again and shows the bitmap.
     */
    public void updateImageView() {
        setImageBitmap(getTextBitmap());
        textView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void updateView() {
        updateImageView();
    }

    /**
     * After an edit the layer takes the new text's size, keeping its centre.
     */
    public void locationAfterEdit() {
        Bitmap bitmap = getTextBitmap();
        setWRH(bitmap.getWidth() * 1.0f / bitmap.getHeight());
        setLayerSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void ajustLPByTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        locationAfterEdit();
    }

    public void ajustLPByTextSize(int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        locationAfterEdit();
    }

    @Override
    public void scaleByFactor(float factor) {
        super.scaleByFactor(factor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
    }

    @Override
    public void doneTowFingleEvent() {
        setImageBitmap(getTextBitmap());
    }

    public boolean isExistFont() {
        return existFont;
    }

    public void setExistFont(boolean existFont) {
        this.existFont = existFont;
    }

    public String getNeedFontName() {
        return needFontName;
    }

    public void setNeedFontName(String needFontName) {
        this.needFontName = needFontName;
    }
}
