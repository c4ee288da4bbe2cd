package com.welrodor.xcommon.face.model;

/**
 * An image layer of a module, as the collage XML writes it: the image's title and type, the
 * centre's offset from the canvas centre, the angle in radians and the lock flag ("1" locked).
 */
public class TJMaterialLayer extends TJLayer {
    private String title;
    private String imageType;
    private String centerX;
    private String centerY;
    private String angle;
    private String lock;

    public TJMaterialLayer(String width, String height, String title, String imageType, String centerX,
                           String centerY, String angle, String lock) {
        super(width, height);
        this.title = title;
        this.imageType = imageType;
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.lock = lock;
    }

    public String getTitle() {
        return title;
    }

    public String getImageType() {
        return imageType;
    }

    public String getCenterX() {
        return centerX;
    }

    public String getCenterY() {
        return centerY;
    }

    public String getAngle() {
        return angle;
    }

    public String getLock() {
        return lock;
    }
}
