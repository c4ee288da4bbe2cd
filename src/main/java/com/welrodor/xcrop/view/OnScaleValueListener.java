package com.welrodor.xcrop.view;

/**
 * Callbacks of HorizontalScaleView: the finger goes down and up on the ruler, and the ruler's value
 * changes (value = the nearest mark, mValue = the scroll offset in marks from the left end).
 */
public interface OnScaleValueListener {
    void actionUp();

    void actionDown();

    void onValueChange(int value, float mValue);

    /**
     * The label drawn under a long mark; null draws the mark's own number.
     */
    String getValueText(int value);
}
