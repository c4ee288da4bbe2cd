/*
 * Hosts a single ImageWorkingAreaView and forwards each layer operation to it unchanged. The area
 * view is created on the first size change and is kept as a centered square whose side equals this
 * view's width. Every forwarding method needs that first size change to have happened, because the
 * field stays null until then.
 */
package com.garvenor.tj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvenor.tj.bean.TJImage;

public class ImageWorkingBorderView extends RelativeLayout{

    /**
     * Null until the first onSizeChanged, and reused after that so the layers it holds survive
     * later resizes.
     */
    private ImageWorkingAreaView areaView;

    public ImageWorkingBorderView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setBackgroundColor(Color.parseColor("#383838"));

    }

    public ImageWorkingBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWorkingBorderView(Context context) {
        super(context, null, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first size change creates and adds the area view; later size changes resize it.
        // The methods below talk to that single area view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getWidth());
        // Using the width for both sides keeps the area square: a 1080x1500 border gives a
        // 1080x1080 area, which this rule centers vertically.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (areaView == null) {
            areaView = new ImageWorkingAreaView(getContext());
            addView(areaView, params);
        } else {
            areaView.setLayoutParams(params);
        }
    }

    public void addImage(TJImage image) {
        areaView.addImage(image);
    }
    public void insertImage(int index, TJImage image) {
        areaView.insertImage(index,image);
    }

    public void flipHorizontal() {
        areaView.flipHorizontal();
    }

    public void flipVertical() {
        areaView.flipVertical();
    }

    public  void removeCurrentLayer(){
        areaView.removeCurrentLayer();
    }

    public void selectLayer(int index) {
        areaView.selectLayer(index);

    }

    public boolean moveLayerUp() {

        return areaView.moveLayerUp();
    }

    public boolean moveLayerDown() {

        return areaView.moveLayerDown();

    }

    public  TJImage getFlattenImage(){
        return areaView.getFlattenImage();
    }
    /**
     * Returns the image left by the last flip, or null if no flip has happened yet.
     */
    public  TJImage getTurnAndReversalImage(){
        return areaView.getTurnANDReversalImage();
    }

    public TJImage mergeAllLayers(){
        return areaView.mergeAllLayers();
    }

    /**
     * Only builds the merged image of the current layer and the one below it; mergeDownLayer then
     * puts that image into the stack, so call these two in that order.
     */
    public TJImage getDownMerges(){
          return areaView.getdownMergeLayers();
    }
    public void mergeDownLayer(){
        areaView.mergeDownLayer();
    }
    public void clearAllLayers(){
        areaView.clearAllLayers();
    }
}
