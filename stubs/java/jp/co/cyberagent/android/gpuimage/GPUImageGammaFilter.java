// CPU replacement for GPUImage 1.x (see GPUImageFilter): raises each channel to gamma (1 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
    private float mGamma;

    public GPUImageGammaFilter() {
        this(1.2f);
    }

    public GPUImageGammaFilter(float gamma) {
        mGamma = gamma;
    }

    public void setGamma(float gamma) {
        mGamma = gamma;
    }

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++) rgb[i] = (float) Math.pow(Math.max(rgb[i], 0f), mGamma);
    }
}
