// CPU replacement for GPUImage 1.x (see GPUImageFilter): contrast around mid grey (1 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        mContrast = contrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++) rgb[i] = (rgb[i] - 0.5f) * mContrast + 0.5f;
    }
}
