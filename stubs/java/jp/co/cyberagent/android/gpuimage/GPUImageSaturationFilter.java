// CPU replacement for GPUImage 1.x (see GPUImageFilter): mixes grey and colour (1 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float mSaturation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(float saturation) {
        mSaturation = saturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        float l = luminance(rgb);
        for (int i = 0; i < 3; i++) rgb[i] = l + (rgb[i] - l) * mSaturation;
    }
}
