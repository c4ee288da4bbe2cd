// CPU replacement for GPUImage 1.x (see GPUImageFilter): a view showing its image through its
// filter, drawn by an ImageView instead of a GL surface.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    private final GPUImage mGPUImage;
    private final ImageView mImageView;
    private Bitmap mImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        mImageView.setImageBitmap(mImage == null ? null : mGPUImage.getBitmapWithFilterApplied(mImage));
    }

    /** The image with the filter applied. */
    public Bitmap capture() throws InterruptedException {
        return mGPUImage.getBitmapWithFilterApplied(mImage);
    }
}
