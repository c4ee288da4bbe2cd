package com.welrodor.xlayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.activity.ILayerCallback;

/**
 * One layer of a LayerLayout or FaceLayout: an image shown at the layer's size, placed so that
 * its centre sits at oPoint (the layout centre) plus the offset point, and rotated about that
 * centre. The view's own bounds are the layer's bounds; it always carries FrameLayout params.
 * While chosen (FRAME) it shows a frame with a delete button and a flip button, which report to
 * the ILayerCallback. A LOCK layer ignores touches.
 */
public class LayerView extends RelativeLayout {

    public enum Status {NONE, FRAME, LOCK}

    public interface OnSingleTapListener {
        void onSingleTap(int index);
    }

    /**
     * Holds the image (and a text layer's live TextView); the frame is its foreground.
     */
    protected FrameLayout imageLayout;
    protected ImageView imageView;
    private ImageView delBtn, invertBtn;
    private Bitmap bitmap;
    private boolean sized = false;
    private Point oPoint = new Point();
    private Point offsetPoint = new Point();
    private int layerLayoutW, layerLayoutH;
    private float wrh = 1f;
    private float transparency = 1f;
    private boolean invert = false;
    private Status status = Status.NONE;
    private int index;
    private OnSingleTapListener onSingleTapListener;
    private ILayerCallback layerCallback;
    private GestureDetector tapDetector;

    public LayerView(Context context) {
        super(context);
        initLayer(context);
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer(context);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer(context);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayer(context);
    }

    private void initLayer(Context context) {
        imageLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int btnSize = CommonUtil.dip2px(context, 24);
        delBtn = new ImageView(context);
        delBtn.setImageResource(R.drawable.layer_btn_del);
        RelativeLayout.LayoutParams delLp = new RelativeLayout.LayoutParams(btnSize, btnSize);
        delLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        delLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(delBtn, delLp);
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerCallback != null) layerCallback.onDelBtnClick();
            }
        });
        invertBtn = new ImageView(context);
        invertBtn.setImageResource(R.drawable.layer_btn_invert);
        RelativeLayout.LayoutParams invertLp = new RelativeLayout.LayoutParams(btnSize, btnSize);
        invertLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        invertLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(invertBtn, invertLp);
        invertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerCallback != null) layerCallback.onInvertBtnClick();
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        setLayoutParams(lp);

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onSingleTapListener != null) onSingleTapListener.onSingleTap(index);
                return true;
            }
        });
        setStatus(Status.NONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked layer lets touches through to the layout, where a tap chooses no layer.
        if (status == Status.LOCK) return false;
        tapDetector.onTouchEvent(event);
        return true;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // Until a size is given, the layer takes the bitmap's own size.
        if (!sized && bitmap != null) {
            place(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLayerWidth() {
        return getLayoutParams().width;
    }

    public int getLayerHeight() {
        return getLayoutParams().height;
    }

    public ViewGroup.LayoutParams getLayerLayoutParams() {
        return getLayoutParams();
    }

    /**
     * Only the width and height of lp are used; the centre stays where it is.
     */
    public void setLayerLayoutParams(ViewGroup.LayoutParams lp) {
        setLayerSize(lp.width, lp.height);
    }

    protected void setLayerSize(int width, int height) {
        sized = true;
        place(width, height);
    }

    private void place(int width, int height) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = oPoint.x + offsetPoint.x - width / 2;
        lp.topMargin = oPoint.y + offsetPoint.y - height / 2;
        setLayoutParams(lp);
    }

    /**
     * The offset of the layer centre from oPoint, in layout pixels. The returned point is the
     * layer's own; change it, then hand it back through setOffsetPoint.
     */
    public Point getOffsetPoint() {
        return offsetPoint;
    }

    public void setOffsetPoint(Point point) {
        offsetTo(point);
    }

    /**
     * Places the layer centre at oPoint + point.
     */
    public void offsetTo(Point point) {
        offsetPoint.set(point.x, point.y);
        place(getLayerWidth(), getLayerHeight());
    }

    public void setoPoint(Point oPoint) {
        this.oPoint = new Point(oPoint);
        place(getLayerWidth(), getLayerHeight());
    }

    public void setLayerLayoutW(int layerLayoutW) {
        this.layerLayoutW = layerLayoutW;
    }

    public void setLayerLayoutH(int layerLayoutH) {
        this.layerLayoutH = layerLayoutH;
    }

    /**
     * Width over height, kept when the layer is scaled.
     */
    public void setWRH(float wrh) {
        this.wrh = wrh;
    }

    /**
     * Opacity, 0 (invisible) to 1 (opaque).
     */
    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        imageLayout.setAlpha(transparency);
    }

    public int getLayerAlpha() {
        return (int) (transparency * 255);
    }

    public void setLayerAlpha(int alpha) {
        setTransparency(alpha / 255f);
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
        imageLayout.setScaleX(invert ? -1f : 1f);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        if (status == Status.FRAME) {
            showFrame();
        } else {
            hideFrame();
        }
    }

    /**
     * The buttons show only on a chosen, unlocked layer of a screen that handles them.
     */
    public void showFrame() {
        imageLayout.setForeground(getResources().getDrawable(status == Status.LOCK ? R.drawable.layer_frame_lock : R.drawable.layer_frame));
        int btnVisibility = (status == Status.FRAME && layerCallback != null) ? VISIBLE : GONE;
        delBtn.setVisibility(btnVisibility);
        invertBtn.setVisibility(btnVisibility);
    }

    public void hideFrame() {
        imageLayout.setForeground(null);
        delBtn.setVisibility(GONE);
        invertBtn.setVisibility(GONE);
    }

    /**
     * Scales the layer about its centre, keeping its width to height ratio.
     */
    public void scaleByFactor(float factor) {
        int width = (int) (getLayerWidth() * factor);
        int height = (int) (width / wrh);
        setLayerSize(width, height);
    }

    /**
     * Called once after a two-finger gesture on this layer has ended.
     */
    public void doneTowFingleEvent() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    public void setLayerCallback(ILayerCallback layerCallback) {
        this.layerCallback = layerCallback;
        if (status == Status.FRAME) showFrame();
    }
}
