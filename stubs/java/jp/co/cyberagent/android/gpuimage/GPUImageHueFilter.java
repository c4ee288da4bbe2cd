// CPU replacement for GPUImage 1.x (see GPUImageFilter): turns the hue by an angle in degrees in
// YIQ space (0 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float mHue;

    public GPUImageHueFilter() {
        this(90f);
    }

    public GPUImageHueFilter(float hue) {
        setHue(hue);
    }

    public void setHue(float hue) {
        mHue = (float) ((hue % 360.0f) * Math.PI / 180.0f);
    }

    @Override
    protected void mapColor(float[] c, float x, float y) {
        float yp = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        float i = 0.595716f * c[0] - 0.274453f * c[1] - 0.321263f * c[2];
        float q = 0.211456f * c[0] - 0.522591f * c[1] + 0.31135f * c[2];
        double hue = Math.atan2(q, i) - mHue, chroma = Math.sqrt(i * i + q * q);
        i = (float) (chroma * Math.cos(hue));
        q = (float) (chroma * Math.sin(hue));
        c[0] = yp + 0.9563f * i + 0.6210f * q;
        c[1] = yp - 0.2721f * i - 0.6474f * q;
        c[2] = yp - 1.1070f * i + 1.7046f * q;
    }
}
