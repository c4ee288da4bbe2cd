/*
 * A LayerView for a single face that pads the inherited imageLayout on all sides by a 2 dp
 * selection-frame width. Every constructor runs initPhotoLayer once.
 */
package com.welrodor.xlayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welrodor.xcommon.utils.CommonUtil;

/**
 *
 * 专门用作于单个人脸的LayerView
 */
public class FaceLayerView extends LayerView {
    private Context context;
    int chooseFrameWidth = 2;

    public FaceLayerView(Context context) {
        super(context);
        initPhotoLayer(context);
    }

    public FaceLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPhotoLayer(context);
    }

    public FaceLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPhotoLayer(context);
    }

    public FaceLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPhotoLayer(context);
    }


    private void initPhotoLayer(Context context) {
        this.context = context;

        // This replaces the dp value with pixels, so running it twice would convert twice.
        chooseFrameWidth = CommonUtil.dip2px(context, chooseFrameWidth);

        imageLayout.setPadding(chooseFrameWidth, chooseFrameWidth, chooseFrameWidth, chooseFrameWidth);


    }






}
