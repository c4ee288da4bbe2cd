package com.garvenor.tj.imageprocessingkits;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The instance holds no fields, and all natives are static, so initKit and releaseKit affect every
 * caller in the process.
 */
public class PerspectiveKit {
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
    /**
     * Each point is the inset of that corner from its own image corner as a fraction of the width
     * and height (LT, RT, LB, RB). The whole source is mapped onto the quad these give, in an image
     * of the source's size that is transparent outside the quad.
     */
    private static ImagePackage jniPerspectiveOnce(ImagePackage package1, PointF point1, PointF point2,  PointF point3, PointF point4) {
        final int w = package1.getWidth(), h = package1.getHeight();
        // Quad corners in order LT, RT, RB, LB: the unit square's (0,0), (1,0), (1,1), (0,1).
        final double[] qx = {point1.x * w, w - point2.x * w, w - point4.x * w, point3.x * w};
        final double[] qy = {point1.y * h, point2.y * h, h - point4.y * h, h - point3.y * h};
        // Square to quad homography (x, y, 1) ~ M (u, v, 1), M = [a b c; d e f; g k 1].
        final double sx = qx[0] - qx[1] + qx[2] - qx[3], sy = qy[0] - qy[1] + qy[2] - qy[3];
        final double dx1 = qx[1] - qx[2], dx2 = qx[3] - qx[2], dy1 = qy[1] - qy[2], dy2 = qy[3] - qy[2];
        final double den = dx1 * dy2 - dx2 * dy1;
        final double g = den == 0 ? 0 : (sx * dy2 - dx2 * sy) / den, k = den == 0 ? 0 : (dx1 * sy - sx * dy1) / den;
        final double a = qx[1] - qx[0] + g * qx[1], b = qx[3] - qx[0] + k * qx[3], c = qx[0];
        final double d = qy[1] - qy[0] + g * qy[1], e = qy[3] - qy[0] + k * qy[3], f = qy[0];
        // The adjugate of M maps the quad back onto the square.
        final double A = e - f * k, B = c * k - b, C = b * f - c * e;
        final double D = f * g - d, E = a - c * g, F = c * d - a * f;
        final double G = d * k - e * g, H = b * g - a * k, I = a * e - b * d;
        final ImagePackage out = new ImagePackage(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final double px = x + 0.5, py = y + 0.5, z = G * px + H * py + I;
                final double u = (A * px + B * py + C) / z, v = (D * px + E * py + F) / z;
                if (u >= 0 && u < 1 && v >= 0 && v < 1) {
                    out.getData()[y * w + x] = package1.getData()[(int) (v * h) * w + (int) (u * w)];
                }
            }
        }
        return out;
    }

}
