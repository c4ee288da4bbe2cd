package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The instance holds no fields, and all natives are static, so initKit and releaseKit affect every
 * caller in the process.
 */
public class PerspectiveKit {
    static {
        System.loadLibrary("ImageProcessingKits");
    }

    private PerspectiveKit() {

    }

    private static PerspectiveKit sInstance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static PerspectiveKit getInstance() {
        if (sInstance == null) {
            sInstance = new PerspectiveKit();
        }
        return sInstance;
    }

    public void initKit(Bitmap bitmap) {
        jniInitKit(new ImagePackage(bitmap));
    }

    /**
     * Takes no image of its own, so the image can only come from an earlier initKit call.
     * perspectiveOnce carries its own image.
     */
    public Bitmap perspectiveDrawingWithCorners(PointF pointLT, PointF pointRT, PointF pointLB, PointF pointRB) {
        return jinPerspectiveDrawingWithCorners(pointLT, pointRT, pointLB, pointRB).getBitmap();
    }

    public void releaseKit() {
        jniReleaseKit();
    }

    public Bitmap perspectiveOnce(Bitmap orginal, PointF pointLT, PointF pointRT, PointF pointLB, PointF pointRB) {
        return jniPerspectiveOnce(new ImagePackage(orginal), pointLT, pointRT, pointLB, pointRB).getBitmap();
    }


    private static native void jniInitKit(ImagePackage orginal);
    /**
     * JNI binds by the exact method name, including the jin spelling, so it can only be renamed
     * together with the native side.
     */
    private static native ImagePackage jinPerspectiveDrawingWithCorners(PointF LT, PointF RT, PointF LB, PointF RB);
    private static native void jniReleaseKit();
    private static native ImagePackage jniPerspectiveOnce(ImagePackage package1, PointF point1, PointF point2,  PointF point3, PointF point4);

}
