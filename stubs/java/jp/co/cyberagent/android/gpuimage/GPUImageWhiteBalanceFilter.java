// CPU replacement for GPUImage 1.x (see GPUImageFilter): white balance by colour temperature
// (5000 = unchanged; lower is cooler, higher warmer) and tint (0 = unchanged; green - / magenta +).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private static final float[] WARM = {0.93f, 0.54f, 0.0f};
    private float mTemperature;
    private float mTint;

    public GPUImageWhiteBalanceFilter() {
        this(5000.0f, 0.0f);
    }

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        setTemperature(temperature);
        setTint(tint);
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature < 5000 ? 0.0004f * (temperature - 5000) : 0.00006f * (temperature - 5000);
    }

    public void setTint(float tint) {
        mTint = tint / 100.0f;
    }

    @Override
    protected void mapColor(float[] c, float x, float y) {
        float yp = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        float i = 0.596f * c[0] - 0.274f * c[1] - 0.322f * c[2];
        float q = 0.212f * c[0] - 0.523f * c[1] + 0.311f * c[2];
        q = Math.max(-0.5226f, Math.min(0.5226f, q + mTint * 0.5226f * 0.1f));
        c[0] = yp + 0.956f * i + 0.621f * q;
        c[1] = yp - 0.272f * i - 0.647f * q;
        c[2] = yp - 1.105f * i + 1.702f * q;
        for (int k = 0; k < 3; k++) {
            float warm = c[k] < 0.5f ? 2f * c[k] * WARM[k] : 1f - 2f * (1f - c[k]) * (1f - WARM[k]);
            c[k] += (warm - c[k]) * mTemperature;
        }
    }
}
