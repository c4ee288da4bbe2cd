// CPU replacement for GPUImage 1.x (see GPUImageFilter): sharpens against the four neighbours
// (sharpness -4..4, 0 = unchanged).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private float mSharpness;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(float sharpness) {
        mSharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }

    @Override
    protected void filter(int[] argb, int width, int height) {
        if (mSharpness == 0f) return;
        int[] src = argb.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int l = src[y * width + Math.max(x - 1, 0)], r = src[y * width + Math.min(x + 1, width - 1)];
                int t = src[Math.max(y - 1, 0) * width + x], b = src[Math.min(y + 1, height - 1) * width + x];
                int out = src[i] & 0xff000000;
                for (int s = 16; s >= 0; s -= 8) {
                    float v = ((src[i] >> s) & 0xff) * (1 + 4 * mSharpness)
                            - (((l >> s) & 0xff) + ((r >> s) & 0xff) + ((t >> s) & 0xff) + ((b >> s) & 0xff)) * mSharpness;
                    out |= clamp(v / 255f) << s;
                }
                argb[i] = out;
            }
        }
    }
}
