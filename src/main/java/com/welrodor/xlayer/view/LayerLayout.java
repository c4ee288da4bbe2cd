/*
 * Touches from the layout itself and from each layer's touch listener all go through one private
 * handler. One finger feeds a GestureDetector that drags the chosen layer by its offset point, two
 * fingers go to the pinch handler, and the last finger up resets the gesture state. The listener
 * hears onPreStatus once when a gesture first changes the layer, and chooseLayer whenever a layer
 * is chosen, again after such a gesture too. addLayer, delLayer and moveLayerTo keep the list, the
 * child order and each layer's index in step through reindex.
 */
package com.welrodor.xlayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer editor's canvas: its children are the layers, bottom (index 0) to top, and
 * layerViews.get(i) is child i with getIndex() == i. One finger drags the chosen layer, two
 * fingers scale and rotate it, a tap on a layer chooses it and a tap on empty canvas chooses the
 * background. Follows FaceLayout.
 */
public class LayerLayout extends FrameLayout {

    public interface OnLayerChangeListener {
        void chooseLayer(int index);

        void onChoosePreBg();

        void onPreStatus();
    }

    private List<LayerView> layerViews = new ArrayList<>();
    private OnLayerChangeListener listener;
    private LayerView curLayer;
    /**
     * Index of curLayer in layerViews, or -1 when none is chosen.
     */
    private int curIndex = -1;
    /**
     * -1 nothing, 0 the background, 1 a layer is chosen.
     */
    private int chooseType = -1;
    private int layerLayoutWidth, layerLayoutHeight;

    /**
     * Cleared when a second finger lands and set again when the last finger is up, so lifting one
     * finger of a pinch does not turn into a drag.
     */
    private boolean singleFinger = true;
    private boolean isTouchLayerView = false;
    /**
     * The first view touched in the current gesture. It stays set until the last finger is up, so
     * later events from other views do not change isTouchLayerView.
     */
    private LayerView touchLayerView;
    /**
     * The chosen layer's offset at finger down; a drag adds the whole distance from the down event
     * to it, rather than summing steps.
     */
    private int originalX, originalY;
    /**
     * 0 means no earlier two-finger sample in this gesture; one-finger events and the final up
     * reset both.
     */
    private float preDistance;
    private float preDegree;
    private boolean exeTowFingleEvent;
    private boolean moved;
    private GestureDetector gestureDetector;

    public LayerLayout(Context context) {
        super(context);
        init(context);
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setOnLayerChangeListener(OnLayerChangeListener listener) {
        this.listener = listener;
    }

    public List<LayerView> getLayerViews() {
        return layerViews;
    }

    public LayerView getCurLayer() {
        return curLayer;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    public void setLayerLayoutWidth(int layerLayoutWidth) {
        this.layerLayoutWidth = layerLayoutWidth;
    }

    public void setLayerLayoutHeight(int layerLayoutHeight) {
        this.layerLayoutHeight = layerLayoutHeight;
    }

    private void onTouchEvent(View v, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            preDistance = 0;
            preDegree = 0;
            if (singleFinger) {
                if (touchLayerView == null) {
                    // A locked layer counts like empty canvas here, so a tap on it is handled as a
                    // tap on the background.
                    if (v instanceof LayerView && ((LayerView) v).getStatus() != LayerView.Status.LOCK) {
                        isTouchLayerView = true;
                        touchLayerView = (LayerView) v;
                    } else {
                        isTouchLayerView = false;
                    }
                }
                gestureDetector.onTouchEvent(event);
            }
        } else {
            singleFinger = false;
            towFingleEvent(event);
        }
        // ACTION_UP comes only when the last finger leaves, so this runs once per gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchLayerView = null;
            singleFinger = true;
            preDegree = 0;
            preDistance = 0;
            if (exeTowFingleEvent) {
                exeTowFingleEvent = false;
                if (isChooseLayer()) curLayer.doneTowFingleEvent();
            }
            // The panels hidden when the gesture started come back.
            if (moved) {
                moved = false;
                if (isChooseLayer()) chooseLayer(curIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouchEvent(this, event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With two fingers down the layout takes the events from the layer, so pinch coordinates
        // are the layout's own.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (isChooseLayer()) {
                originalX = curLayer.getOffsetPoint().x;
                originalY = curLayer.getOffsetPoint().y;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: an offset of (100, 50) at down and a finger moved from raw (300, 400) to
            // (340, 380) give an offset of (140, 30).
            if (isChooseLayer() && e1 != null) {
                startMove();
                // Raw coordinates: events from a layer's listener are relative to the moving layer.
                Point offset = curLayer.getOffsetPoint();
                offset.x = (int) (originalX - (e1.getRawX() - e2.getRawX()));
                offset.y = (int) (originalY - (e1.getRawY() - e2.getRawY()));
                curLayer.setOffsetPoint(offset);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap chooses the background only when the gesture did not start on an unlocked
            // layer.
            if (!isTouchLayerView) {
                chooseNoLayer();
                if (listener != null) listener.onChoosePreBg();
            }
            return true;
        }
    }

    /**
     * moved stays set until the last finger is up, so onPreStatus is sent once per gesture.
     */
    private void startMove() {
        if (!moved) {
            moved = true;
            if (listener != null) listener.onPreStatus();
        }
    }

    private boolean isChooseLayer() {
        return curLayer != null && curLayer.getStatus() != LayerView.Status.LOCK;
    }

    private void towFingleEvent(MotionEvent event) {
        if (isChooseLayer()) {
            exeTowFingleEvent = true;
            startMove();
            // Multiplied by the layout's own scale so the distances are in on-screen pixels.
            double deltaX = (event.getX(0) - event.getX(1)) * getScaleX();
            double deltaY = (event.getY(0) - event.getY(1)) * getScaleY();
            float degrees = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
            // The first sample only sets the baseline. A step of 10 degrees or more is dropped,
            // for example the -358 jump from 179 to -179 degrees when the line between the fingers
            // crosses the atan2 cut.
            if (preDegree != 0) {
                float tweek = degrees - preDegree;
                if (Math.abs(tweek) < 10) {
                    curLayer.setRotation(curLayer.getRotation() + tweek);
                }
            }
            preDegree = degrees;
            float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            if (preDistance != 0) {
                // Scales by the change since the last sample: fingers going from 200 to 220 px
                // apart give a factor of 1.1.
                curLayer.scaleByFactor(distance / preDistance);
            }
            preDistance = distance;
        }
    }

    /**
     * Chooses the layer at index and tells the listener, even when it was chosen already.
     */
    public void chooseLayer(int index) {
        LayerView layer = layerViews.get(index);
        // The previous layer loses its frame; a locked one keeps LOCK and only hides the frame.
        if (curLayer != null && curLayer != layer) {
            if (curLayer.getStatus() != LayerView.Status.LOCK) {
                curLayer.setStatus(LayerView.Status.NONE);
            } else curLayer.hideFrame();
        }
        curLayer = layer;
        // A locked layer gets its frame shown but keeps LOCK, so isChooseLayer stays false and the
        // layer cannot be dragged or pinched.
        if (curLayer.getStatus() != LayerView.Status.LOCK) {
            curLayer.setStatus(LayerView.Status.FRAME);
        } else curLayer.showFrame();
        curIndex = index;
        if (listener != null) listener.chooseLayer(index);
    }

    public void chooseNoLayer() {
        // The listener is not told here; onSingleTapUp calls onChoosePreBg itself.
        if (curLayer != null) {
            if (curLayer.getStatus() != LayerView.Status.LOCK) {
                curLayer.setStatus(LayerView.Status.NONE);
            } else curLayer.hideFrame();
        }
        curLayer = null;
        curIndex = -1;
    }

    public void addLayer(LayerView layerView) {
        layerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(v, event);
                // Returning false lets the layer's own touch handling run as well.
                return false;
            }
        });
        layerView.setOnSingleTapListener(new LayerView.OnSingleTapListener() {
            @Override
            public void onSingleTap(int index) {
                chooseLayer(index);
            }
        });
        // The new layer's index is the list size before it is added, so child position, getIndex
        // and list position agree.
        addView(layerView, layerViews.size());
        layerView.setIndex(layerViews.size());
        layerViews.add(layerView);
        layerView.offsetTo(new Point(0, 0));
    }

    public void delLayer(int index) {
        LayerView layerView = layerViews.remove(index);
        removeView(layerView);
        if (layerView == curLayer) {
            curLayer = null;
            curIndex = -1;
        }
        reindex();
    }

    private void reindex() {
        // Deleting 1 from layers 0, 1, 2 makes the old layer 2 index 1, and curIndex follows the
        // chosen layer.
        for (int i = 0; i < layerViews.size(); i++) {
            layerViews.get(i).setIndex(i);
        }
        if (curLayer != null) curIndex = curLayer.getIndex();
    }

    public void moveUpLayer() {
        if (curLayer != null && curIndex < layerViews.size() - 1) {
            moveLayerTo(curIndex + 1);
        }
    }

    public void moveDownLayer() {
        if (curLayer != null && curIndex > 0) {
            moveLayerTo(curIndex - 1);
        }
    }

    /**
     * Moves the chosen layer to index; the layers between shift by one.
     */
    public void moveLayerTo(int index) {
        // Example: with layers A, B, C, D, B chosen and index 3, removing B gives A, C, D and
        // adding it at 3 gives A, C, D, B. The children are reordered the same way, and reindex
        // makes curIndex 3. index must lie in 0..size - 1.
        if (curLayer == null) return;
        layerViews.remove(curIndex);
        layerViews.add(index, curLayer);
        removeView(curLayer);
        addView(curLayer, index);
        reindex();
    }

    public void leftRightInvertLayer() {
        if (curLayer != null) curLayer.setInvert(!curLayer.isInvert());
    }

    public void lockLayer() {
        if (curLayer != null) {
            curLayer.setStatus(LayerView.Status.LOCK);
            chooseLayer(curIndex);
        }
    }

    public void unLockLayer(int index) {
        // Set to NONE first so chooseLayer gives the layer FRAME like any unlocked layer.
        layerViews.get(index).setStatus(LayerView.Status.NONE);
        chooseLayer(index);
    }

    /**
     * Replaces the chosen layer's bitmap. Width, centre, rotation, opacity and flip stay; the
     * height follows the new bitmap's ratio.
     */
    public void updateBitmap(Bitmap bitmap) {
        if (curLayer == null) return;
        // Example: a 400x200 bitmap gives 2.0, so a layer 300 wide becomes 150 high; the height is
        // truncated.
        float wrh = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        curLayer.setImageBitmap(bitmap);
        curLayer.setWRH(wrh);
        android.view.ViewGroup.LayoutParams lp = curLayer.getLayerLayoutParams();
        lp.height = (int) (lp.width / wrh);
        curLayer.setLayerLayoutParams(lp);
    }
}
