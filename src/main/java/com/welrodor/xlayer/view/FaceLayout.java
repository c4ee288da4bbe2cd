/*
 * A FrameLayout that holds LayerViews and routes touches to move, rotate and scale the selected
 * layer. Touches on a layer go through its OnTouchListener to the private onTouchEvent, and
 * touches on the layout itself arrive there with this as the view. Once two pointers are down the
 * layout intercepts, so a pinch that starts on a child still reaches it. One finger feeds the
 * GestureDetector, which drags the selected layer; two fingers rotate and scale it. Selection
 * changes through chooseLayer, triggered by a layer's single tap, and chooseNoLayer, triggered by
 * a tap that hit no unlocked layer; each notifies the LayerListener.
 */
package com.welrodor.xlayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail：图层布局
 */


public class FaceLayout extends FrameLayout {
    /**
     * List order matches the child order and each layer's index; addLayer and delLayer keep all
     * three in step.
     */
    private List<LayerView> layerViews = new ArrayList<>();   //所有的图层

    public void setLayerListener(LayerListener layerListener) {
        this.layerListener = layerListener;
    }

    private LayerListener layerListener;
    private LayerView curLayer;  //当前选择的图层
    /**
     * Stays equal to curLayer's list position, and delLayer shifts it when an earlier layer is
     * removed.
     */
    private int curIndex = -1; //当前选择图层的编号
    private int chooseType = -1; //选中类型

    /**
     * Goes false when a second finger appears and stays false until ACTION_UP. The finger left
     * after a pinch therefore does not feed the detector, so the layer does not jump into a drag.
     */
    private boolean singleFinger = true;//是否为单指操作
    boolean isTouchLayerView = false;
    /**
     * layoutEventX/Y hold the last coordinates seen in dispatchTouchEvent, and the distance fields
     * hold previous minus current. All four are reset to 0 on ACTION_UP.
     */
    int downX, downY, layoutEventX, layoutEventY, layoutEventDistanceX, layoutEventDistanceY, originalX, originalY;
    private GestureDetector gestureDetector;//手势
    private int layerLayoutWidth, layerLayoutHeight;// 父布局宽   父布局高

    /**
     * Zero means no earlier two-finger sample; both fields are cleared whenever one pointer
     * remains and on ACTION_UP.
     */
    private float preDistance;// 之前两个手指按下距离
    private float preDegree; // 之前两个手指按下角度
    private boolean exeTowFingleEvent; // 是否执行了缩放操作
    /**
     * The first unlocked layer touched in the current gesture; it is cleared on ACTION_UP.
     */
    LayerView touchLayerView;

    public FaceLayout(Context context) {
        super(context);
        init(context);
    }

    public FaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FaceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * 返回所有的图层信息
     */
    public List<LayerView> getLayerViews() {
        return layerViews;
    }


    /**
     * 初始化手势
     *
     * @param context 传入的上下文
     */
    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener()); //包含手势探测的listener
    }


    /**
     * 处理触屏事件
     *
     * @param event 触屏事件
     */
    private void onTouchEvent(View v, MotionEvent event) {

        int pointerCount = event.getPointerCount();

        if (pointerCount == 1) {

            preDistance = 0;
            preDegree = 0;

            if (singleFinger) {
                // Only the first event of a gesture decides which layer, if any, was touched.
                if (touchLayerView == null) {
                    if (v instanceof LayerView) {
                        // A locked layer counts as not touched, so a tap on it clears the
                        // selection in onSingleTapUp.
                        if (((LayerView) v).getStatus() == LayerView.Status.LOCK) {
                            isTouchLayerView = false;
                        } else {
                            isTouchLayerView = true;
                            touchLayerView = (LayerView) v;
                        }
                    } else isTouchLayerView = false;
                }

                gestureDetector.onTouchEvent(event);
            }
        } else {
            singleFinger = false;
            towFingleEvent(event);
        }
        // getAction is not masked, so this matches only when the last finger lifts, not when one
        // finger of several lifts.
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                touchLayerView = null;
                singleFinger = true;
                preDegree = 0;
                preDistance = 0;

                // doneTowFingleEvent runs once per gesture after any pinch, not on every move.
                if (exeTowFingleEvent) {
                    exeTowFingleEvent = false;

                    if (isChooseLayer()) {
                        curLayer.doneTowFingleEvent();
                    }


                }

                // After this reset, the first distance of the next gesture is measured from (0,
                // 0).
                layoutEventX = 0;
                layoutEventY = 0;
                layoutEventDistanceX = 0;
                layoutEventDistanceY = 0;

                break;
        }
    }


    /**
     * 用来检测屏幕上面的活动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouchEvent(this, event);
        // Returning true keeps the rest of the gesture coming to this layout after ACTION_DOWN.
        return true;// 返回true表示消费该事件
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event for the layout and its children passes here first, so these are layout
        // coordinates recorded before delivery.
        int curLayoutX = (int) ev.getX();
        int curLayoutY = (int) ev.getY();
        layoutEventDistanceX = layoutEventX - curLayoutX;
        layoutEventDistanceY = layoutEventY - curLayoutY;

        layoutEventX = curLayoutX;
        layoutEventY = curLayoutY;


        return super.dispatchTouchEvent(ev);
    }

    /**
     * 多指触摸时拦截事件，交由本布局处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // From here on, events go to this layout's onTouchEvent instead of the child.
        if (ev.getPointerCount() > 1) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 手势识别
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {

            if (isChooseLayer()) {
                // The offset at touch-down is saved, and onScroll sets an absolute position from
                // it rather than adding up distanceX.
                originalX = curLayer.getOffsetPoint().x;
                originalY = curLayer.getOffsetPoint().y;
            }
            downX = layoutEventX;
            downY= layoutEventY;

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if ((chooseType == -1) | (chooseType == 0)) {
                int curX = layoutEventX;
                int curY = layoutEventY;
            }

            if (isChooseLayer()) {
                Point curOffsetPint = curLayer.getOffsetPoint();
                // Screen coordinates are used so that moving the layer does not move the reference
                // point. Example: original (100, 50) and a finger going from raw (300, 400) to
                // (320, 390) gives (120, 40).
                curOffsetPint.x = (int) (originalX - (e1.getRawX() - e2.getRawX()));
                curOffsetPint.y = (int) (originalY - (e1.getRawY() - e2.getRawY()));

                curLayer.setOffsetPoint(curOffsetPint);
            }


            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A layer's own tap listener handles selection, so this branch only clears the
            // selection when no unlocked layer was hit.
            if (!isTouchLayerView) {
                chooseNoLayer();
            }

            return super.onSingleTapUp(e);
        }
    }


    private boolean isChooseLayer() {
        // A locked layer counts as not chosen, so it can be neither dragged nor pinched.
        if (curLayer != null && curLayer.getStatus() != LayerView.Status.LOCK) return true;
        return false;
    }

    /**
     * Description: 当两个手指触摸时候影响到图层的旋转和大小的改变
     *
     * @param event touch event
     */

    private void towFingleEvent(MotionEvent event) {

        if (isChooseLayer() && chooseType != 2) {
            exeTowFingleEvent = true;

            //两指间的距离按布局的缩放换算
            double delta_x = (event.getX(0) - event.getX(1)) * getScaleX();
            double delta_y = (event.getY(0) - event.getY(1)) * getScaleY();

            // atan2 gives the angle of the line between the fingers, from -180 to 180 degrees.
            double radians = Math.atan2(delta_y, delta_x);
            float degrees = (float) Math.toDegrees(radians);
            // Zero marks no earlier sample, so a real angle of exactly 0 is skipped as well.
            if (preDegree != 0) {
                // Crossing the ±180 seam, for example from 179 to -179, gives a step of -358,
                // which the limit below ignores.
                float tweek = degrees - preDegree;
                // A step of 10 degrees or more either way is not applied, yet preDegree still
                // moves to the new angle.
                if (Math.abs(tweek) < 10) {
                    curLayer.setRotation(curLayer.getRotation() + tweek);
                }
            }
            preDegree = degrees;


            //获得距离
            float distance = (float) Math.sqrt(delta_x * delta_x
                    + delta_y * delta_y);
            if (preDistance != 0) {
                // The ratio is taken per event, so successive factors multiply to the total
                // change. Example: 100 then 200 gives 2.
                float factor = distance / preDistance;
                curLayer.scaleByFactor(factor);
            }
            preDistance = distance;
        }


    }


    /**
     * 选中图层
     */
    public void chooseLayer(final int index) {

        // index must lie within the list, because get is evaluated here even when curLayer is
        // null.
        if ((curLayer != null) & (layerViews.get(index) != curLayer)) {
            // A locked layer keeps LOCK and only has its frame hidden; other layers go back to
            // NONE.
            if (curLayer.getStatus() != LayerView.Status.LOCK) {
                curLayer.setStatus(LayerView.Status.NONE);
            } else curLayer.hideFrame();
        }

        curLayer = layerViews.get(index);

        if (curLayer.getStatus() != LayerView.Status.LOCK) {
            curLayer.setStatus(LayerView.Status.FRAME);
        } else curLayer.showFrame();

        curIndex = index;

        // The listener is called even when the same layer is chosen again.
        if (layerListener != null) {
            layerListener.haveLayerChoosed();
        }

    }


    /**
     * choose no layer
     */
    public void chooseNoLayer() {

        if (curLayer != null) {
            if (curLayer.getStatus() != LayerView.Status.LOCK) {
                curLayer.setStatus(LayerView.Status.NONE);
            } else curLayer.hideFrame();
            curIndex = -1;
            curLayer = null;
        }

        // The listener is called even if nothing was selected.
        if (layerListener != null) {
            layerListener.chooseNoLayer();
        }

    }


    /**
     * 添加图层操作
     *
     * @param layerView 待添加的图层
     */
    public void addLayer(LayerView layerView) {
        layerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(v, event);
                // Returning false lets the layer's own touch handling, including its tap listener,
                // still run.
                return false;
            }
        });

        layerView.setOnSingleTapListener(new LayerView.OnSingleTapListener() {
            @Override
            public void onSingleTap(int index) {
                // The layer reports its own index, which is used as a list position, so indices
                // must equal list positions.
                chooseLayer(index);
            }
        });

        // The new layer becomes child number layerViews.size() before it is added to the list, so
        // the child position, index and list position all agree.
        FaceLayout.this.addView(layerView, layerViews.size());
        layerView.setIndex(layerViews.size());
        layerViews.add(layerView);
        layerView.offsetTo(new Point(0, 0));
    }


    public void delLayer(int index) {

        // Example: with curIndex 3, deleting index 1 makes curIndex 2, so it still points at the
        // same layer.
        if (index == curIndex) chooseNoLayer();
        else if (index < curIndex) curIndex--;
        removeView(layerViews.get(index));
        layerViews.remove(index);
        if (index < layerViews.size()) {
            // Every later layer moves down one place. Example: deleting 2 from 0..4 renumbers
            // layers 3 and 4 to 2 and 3.
            for (int i = index; i < layerViews.size(); i++) {
                LayerView currentView = layerViews.get(i);
                currentView.setIndex(currentView.getIndex() - 1);
            }
        }
    }


    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The list is cleared too, so it does not keep layers that are no longer children.
        layerViews.clear();
    }


    public interface LayerListener {

        public void haveLayerChoosed();

        public void chooseNoLayer();

    }

}
