// CPU replacement for GPUImage 1.x (see GPUImageFilter): adds brightness (-1..1, 0 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++) rgb[i] += mBrightness;
    }
}
