// CPU replacement for GPUImage 1.x (see GPUImageFilter): tone curves through control points
// (0..1), a smooth spline for the composite and for each channel; each curve's change from the
// diagonal is added, as the library's lookup does.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.Comparator;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private static final PointF[] DEFAULT = {new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f)};
    private float[] mRgb = curve(DEFAULT), mRed = mRgb, mGreen = mRgb, mBlue = mRgb;

    public void setRgbCompositeControlPoints(PointF[] points) {
        mRgb = curve(points);
    }

    public void setRedControlPoints(PointF[] points) {
        mRed = curve(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        mGreen = curve(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        mBlue = curve(points);
    }

    @Override
    protected void mapColor(float[] c, float x, float y) {
        c[0] = apply(mRed, c[0]);
        c[1] = apply(mGreen, c[1]);
        c[2] = apply(mBlue, c[2]);
    }

    private float apply(float[] channel, float v) {
        int i = Math.max(0, Math.min(255, Math.round(v * 255)));
        return (i + (channel[i] - i) + (mRgb[i] - i)) / 255f;
    }

    /** 256 values of the natural cubic spline through the points, flat outside them. */
    private static float[] curve(PointF[] points) {
        PointF[] p = points.clone();
        Arrays.sort(p, new Comparator<PointF>() {
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = p.length;
        double[] xs = new double[n], ys = new double[n], m = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = p[i].x * 255;
            ys[i] = p[i].y * 255;
        }
        if (n > 2) { // second derivatives, natural ends (tridiagonal solve)
            double[] c = new double[n], d = new double[n];
            for (int i = 1; i < n - 1; i++) {
                double h0 = xs[i] - xs[i - 1], h1 = xs[i + 1] - xs[i];
                double a = h0 / 6, b = (h0 + h1) / 3, cc = h1 / 6;
                double r = (ys[i + 1] - ys[i]) / h1 - (ys[i] - ys[i - 1]) / h0;
                double den = b - a * c[i - 1];
                c[i] = cc / den;
                d[i] = (r - a * d[i - 1]) / den;
            }
            for (int i = n - 2; i > 0; i--) m[i] = d[i] - c[i] * m[i + 1];
        }
        float[] out = new float[256];
        for (int v = 0; v < 256; v++) {
            double r;
            // Values before the first control point take that point's y, and values after the last
            // take the last point's y. GPUImage instead fills with 0 before the first point and
            // with 255 after the last, so a curve that does not start at x 0 or end at x 1 gives
            // other values there.
            if (v <= xs[0]) r = ys[0];
            else if (v >= xs[n - 1]) r = ys[n - 1];
            else {
                int k = 0;
                while (v > xs[k + 1]) k++;
                double h = xs[k + 1] - xs[k], a = (xs[k + 1] - v) / h, b = (v - xs[k]) / h;
                r = a * ys[k] + b * ys[k + 1] + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6;
            }
            out[v] = (float) Math.max(0, Math.min(255, r));
        }
        return out;
    }
}
