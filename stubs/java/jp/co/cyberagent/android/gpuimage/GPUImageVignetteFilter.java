// CPU replacement for GPUImage 1.x (see GPUImageFilter): fades towards a colour between the start
// and end distances from the centre (texture coordinates 0..1).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private PointF mCenter = new PointF(0.5f, 0.5f);
    private float[] mColor = {0f, 0f, 0f};
    private float mStart = 0.3f;
    private float mEnd = 0.75f;

    public GPUImageVignetteFilter() {
    }

    public void setVignetteCenter(PointF center) {
        mCenter = center;
    }

    public void setVignetteColor(float[] color) {
        mColor = color;
    }

    public void setVignetteStart(float start) {
        mStart = start;
    }

    public void setVignetteEnd(float end) {
        mEnd = end;
    }

    @Override
    protected void mapColor(float[] c, float x, float y) {
        float d = (float) Math.hypot(x - mCenter.x, y - mCenter.y);
        float t = mEnd == mStart ? (d < mStart ? 0f : 1f) : Math.max(0f, Math.min(1f, (d - mStart) / (mEnd - mStart)));
        float p = t * t * (3f - 2f * t);
        for (int i = 0; i < 3; i++) c[i] += (mColor[i] - c[i]) * p;
    }
}
