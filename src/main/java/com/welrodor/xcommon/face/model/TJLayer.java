package com.welrodor.xcommon.face.model;

/** A layer of a face module XML, its sizes as the XML writes them (layer 0: the canvas). */
public class TJLayer {
    private String width;
    private String height;

    public TJLayer(String width, String height) {
        this.width = width;
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
