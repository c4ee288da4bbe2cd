/*
 * Mutable float x and y coordinates, starting at zero or copied from an Android PointF.
 */
package com.garvenor.tj.imageprocessingkits;

import android.graphics.PointF;

public class FloatPoint {

    public float x;
    public float y;

    public FloatPoint() {
        x = 0.0f;
        y = 0.0f;
    }

    public FloatPoint(PointF point) {
        x = point.x;
        y = point.y;
    }

}
