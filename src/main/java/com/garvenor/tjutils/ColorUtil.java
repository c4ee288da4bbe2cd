package com.garvenor.tjutils;

import android.content.Context;

public class ColorUtil {

    /** The colour a fraction (0 to 1) of the way from one colour resource to another, channel by channel. */
    public static int getNewColorByStartEndColor(Context context, float fraction, int startColor, int endColor) {
        int start = context.getResources().getColor(startColor);
        int end = context.getResources().getColor(endColor);
        int color = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int from = (start >>> shift) & 0xff;
            int to = (end >>> shift) & 0xff;
            color |= ((int) (from + (to - from) * fraction) & 0xff) << shift;
        }
        return color;
    }
}
