package com.welrodor.xlayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layer showing a photo (or any bitmap) of the layer editor.
 */
public class PhotoLayerView extends LayerView {

    public PhotoLayerView(Context context) {
        super(context);
    }

    public PhotoLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
