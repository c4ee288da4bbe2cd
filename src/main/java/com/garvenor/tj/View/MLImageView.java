/*
 * An ImageView whose outline is an oval filling its bounds and whose drawing is clipped to that
 * outline, so a square view shows a circle.
 */
package com.garvenor.tj.View;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * The round image of a topic's logo: an ImageView clipped to a circle.
 */
public class MLImageView extends ImageView {

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is taken from the view's current size each time the outline is asked
                // for. A 100 × 60 view gives an ellipse, not a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline would only shape shadows, and the image would still be drawn as
        // a rectangle.
        setClipToOutline(true);
    }
}
