/*
 * Replacement for the outside photo SDK's editor (com.js.photosdk.sticker, not served here): a screen
 * that puts stickers on a picture makes one for itself. Only the member the app calls exists: the
 * constructor; the app asks nothing more of it.
 */
package com.js.photosdk.sticker;

import android.app.Activity;

public class PhotoEditor {
    public PhotoEditor(Activity activity) {
    }
}
