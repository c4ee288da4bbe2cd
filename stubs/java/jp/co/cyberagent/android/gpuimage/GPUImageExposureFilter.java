// CPU replacement for GPUImage 1.x (see GPUImageFilter): exposure in stops (0 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float mExposure;

    public GPUImageExposureFilter() {
        this(1.0f);
    }

    public GPUImageExposureFilter(float exposure) {
        mExposure = exposure;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        float f = (float) Math.pow(2.0, mExposure);
        for (int i = 0; i < 3; i++) rgb[i] *= f;
    }
}
