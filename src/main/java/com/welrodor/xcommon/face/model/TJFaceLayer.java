/*
 * Holds one face layer from a module XML: the inherited width and height plus both eye centres,
 * all kept as the unparsed strings the XML gave. TJFaceLayerAdapter turns these into scaled ints.
 */
package com.welrodor.xcommon.face.model;

/** The place of the face in a module: the centres of its eyes, in canvas pixels as text. */
public class TJFaceLayer extends TJLayer {
    /**
     * Nothing is checked when these are stored; a malformed value fails only when the adapter
     * parses it.
     */
    private String leftEyeCenterX;
    private String leftEyeCenterY;
    private String rightEyeCenterX;
    private String rightEyeCenterY;

    public TJFaceLayer(String width, String height, String leftEyeCenterX, String leftEyeCenterY,
                       String rightEyeCenterX, String rightEyeCenterY) {
        super(width, height);
        this.leftEyeCenterX = leftEyeCenterX;
        this.leftEyeCenterY = leftEyeCenterY;
        this.rightEyeCenterX = rightEyeCenterX;
        this.rightEyeCenterY = rightEyeCenterY;
    }

    public String getLeftEyeCenterX() {
        return leftEyeCenterX;
    }

    public String getLeftEyeCenterY() {
        return leftEyeCenterY;
    }

    public String getRightEyeCenterX() {
        return rightEyeCenterX;
    }

    public String getRightEyeCenterY() {
        return rightEyeCenterY;
    }
}
