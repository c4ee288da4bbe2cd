package com.welrodor.xcommon;

import android.graphics.Typeface;

/** A font offered to text layers, with the name the collage XML stores for it. */
public class TJTypeface {
    public Typeface typeface;
    public String name;

    public TJTypeface(Typeface typeface, String name) {
        this.typeface = typeface;
        this.name = name;
    }
}
