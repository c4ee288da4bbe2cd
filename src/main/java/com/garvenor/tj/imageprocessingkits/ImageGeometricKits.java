package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;

public class ImageGeometricKits {
    /**
     * This function scales the image size to the largest size that fits in areaSize.
     * It is always used for showing image within a view, which has specific size.
     * @return A scaled size of image.
     */
    public static IntSize aspectFitImageInRectangleArea(Bitmap image, IntSize areaSize) {
        return aspectFitSizeInRectangleArea(new IntSize(image), areaSize);
    }

    /**
     * A long edge above length is brought down to length; a smaller image keeps its size. For
     * example, 1280x960 with length 640 gives 640x480, and 400x300 stays 400x300. Square input
     * takes the width branch.
     */
    public static IntSize scaleImageSizeLongEdgeNoMoreThanLength(Bitmap image, int length) {
        IntSize newSize = new IntSize();
        float ratio = (float) image.getWidth() / image.getHeight();
        if (ratio >= 1) {
            if (image.getWidth() <= length) {
                newSize.width = image.getWidth();
                newSize.height = image.getHeight();
            } else {
                newSize.width = length;
                newSize.height = (int) (newSize.width / ratio);
            }
        } else {
            if (image.getHeight() <= length) {
                newSize.width = image.getWidth();
                newSize.height = image.getHeight();
            } else {
                newSize.height = length;
                newSize.width = (int) (newSize.height * ratio);
            }
        }
        return newSize;
    }

    /**
     * Fits by height when the area is relatively wider, otherwise by width. For example, a 400x300
     * image in a 1000x500 area gives 666x500. Float division by a zero height gives infinity or
     * NaN, not an exception.
     */
    public static IntSize aspectFitSizeInRectangleArea(IntSize srcSize, IntSize areaSize) {
        IntSize dstSize = new IntSize(0, 0);
        final float canvas_aspect_ratio = (float) areaSize.width / areaSize.height;
        final float image_aspect_ratio = (float) srcSize.width / srcSize.height;
        if (canvas_aspect_ratio >= image_aspect_ratio) {
            dstSize.height = areaSize.height;
            dstSize.width = (int) (((float) srcSize.width / srcSize.height) * dstSize.height);
        } else {
            dstSize.width = areaSize.width;
            dstSize.height = (int) (((float) srcSize.height / srcSize.width) * dstSize.width);
        }
        return dstSize;
    }


}
