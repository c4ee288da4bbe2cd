// CPU replacement for GPUImage 1.x (see GPUImageFilter): each pixel becomes its luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    protected void mapColor(float[] rgb, float x, float y) {
        rgb[0] = rgb[1] = rgb[2] = luminance(rgb);
    }
}
