// CPU replacement for GPUImage 1.x (see GPUImageFilter): holds an image and a filter and renders
// the filtered copy from the bitmap's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter mFilter = new GPUImageFilter();
    private Bitmap mImage;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mImage);
    }

    /** A new ARGB_8888 bitmap of the same size; the source is left unchanged. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        mFilter.filter(pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
