/*
 * Reads a material layer for display and caches nothing. Each getter parses its stored string
 * again: sizes and centre offsets are multiplied by the shared scale and truncated, the image type
 * becomes an int, and the angle is converted from radians.
 */
package com.welrodor.xcommon.face.modeladapter;

import com.welrodor.xcommon.face.model.TJMaterialLayer;

/** A material layer read for the work area: sizes and centre scaled, the angle in degrees. */
public class TJMaterialLayerAdapter {
    private final TJMaterialLayer layer;
    private final float scale;

    public TJMaterialLayerAdapter(TJMaterialLayer layer, float scale) {
        this.layer = layer;
        this.scale = scale;
    }

    private int scaled(String value) {
        return (int) (Float.parseFloat(value) * scale);
    }

    public String getTitle() {
        return layer.getTitle();
    }

    public int getImageType() {
        return Integer.parseInt(layer.getImageType());
    }

    public int getWidth() {
        return scaled(layer.getWidth());
    }

    public int getHeight() {
        return scaled(layer.getHeight());
    }

    public int getCenterX() {
        return scaled(layer.getCenterX());
    }

    public int getCenterY() {
        return scaled(layer.getCenterY());
    }

    public float getRotation() {
        // Converts radians to degrees; for example, "3.14159" gives about 180.0 and "1.5708" about
        // 90.0.
        return (float) (Float.parseFloat(layer.getAngle()) / Math.PI * 180);
    }

    public boolean getLock() {
        // Calling equals on the literal makes a null lock count as unlocked. Any value other than
        // "1", such as "0" or "true", is unlocked too.
        return "1".equals(layer.getLock());
    }
}
