/*
 * Wraps a face layer with a single scale factor. Every getter converts its eye coordinate afresh
 * by parsing the stored text as a float, multiplying by the scale and truncating toward zero.
 */
package com.welrodor.xcommon.face.modeladapter;

import com.welrodor.xcommon.face.model.TJFaceLayer;

/** A face layer's eye centres scaled to the work area. */
public class TJFaceLayerAdapter {
    private final TJFaceLayer layer;
    private final float scale;

    public TJFaceLayerAdapter(TJFaceLayer layer, float scale) {
        this.layer = layer;
        this.scale = scale;
    }

    private int scaled(String value) {
        // For example, "101.6" at scale 0.5 gives 50.8, which the cast truncates to 50. A null or
        // non-numeric value throws.
        return (int) (Float.parseFloat(value) * scale);
    }

    public int getLeftEyeCenterX() {
        return scaled(layer.getLeftEyeCenterX());
    }

    public int getLeftEyeCenterY() {
        return scaled(layer.getLeftEyeCenterY());
    }

    public int getRightEyeCenterX() {
        return scaled(layer.getRightEyeCenterX());
    }

    public int getRightEyeCenterY() {
        return scaled(layer.getRightEyeCenterY());
    }
}
