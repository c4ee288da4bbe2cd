// Replacement for GPUImage 1.x (jp.co.cyberagent.android.gpuimage), which is not served and whose
// 2.x renders only through OpenGL: each filter is computed on the CPU on the bitmap's pixels.
// Only the classes and members the app calls are here.
package jp.co.cyberagent.android.gpuimage;

/** The base filter: draws the image unchanged. Subclasses change each pixel's colour. */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Filters the ARGB pixels in place; alpha is kept, as the shaders keep it. */
    protected void filter(int[] argb, int width, int height) {
        float[] c = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x, p = argb[i];
                c[0] = ((p >> 16) & 0xff) / 255f;
                c[1] = ((p >> 8) & 0xff) / 255f;
                c[2] = (p & 0xff) / 255f;
                mapColor(c, (x + 0.5f) / width, (y + 0.5f) / height);
                argb[i] = (p & 0xff000000) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8) | clamp(c[2]);
            }
        }
    }

    /** One pixel's colour (0..1 each) at the texture coordinate (x, y). */
    protected void mapColor(float[] rgb, float x, float y) {
    }

    static int clamp(float v) {
        return v <= 0 ? 0 : v >= 1 ? 255 : Math.round(v * 255);
    }

    static float luminance(float[] rgb) {
        return rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f;
    }
}
