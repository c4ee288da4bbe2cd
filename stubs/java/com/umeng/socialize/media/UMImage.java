/*
 * Stand-in for Umeng social's shared picture (outside code, not served): nothing is sent, so it
 * keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    public UMImage(Context context, File file) {
    }
}
