/*
 * Opens AlbumActivity for a result under a stored request code and reads the "path" extra it
 * returns. The path can also be decoded into a Bitmap through Universal Image Loader. The caller
 * first calls startAlbum, then passes the Intent from onActivityResult to getAlbumResultPath or
 * getAlbumResultBitmap.
 */
package com.welrodor.xalbum.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrodor.xalbum.Activity.AlbumActivity;

public class AlbumUtil {

    Activity context;
    int requestCode;

    public AlbumUtil(Activity context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * Opens AlbumActivity for a result.
     *
     * @param flag mode passed to AlbumActivity as the "flag" extra
     */
    public void startAlbum(int flag) {
        // Both branches build the same Intent, so the flag's only effect is the extra it sets.
        if (flag == 0) {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("flag", flag);
            context.startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("flag", flag);
            context.startActivityForResult(intent, requestCode);
        }
    }

    public String getAlbumResultPath(Intent data) {
        // Gives null when the result carries no "path" extra.
        String path = data.getStringExtra("path");
        return path;
    }

    public void getAlbumResultBitmap(Intent data, final AlbumResultBitmapLoadingListener listener) {
        String path = getAlbumResultPath(data);
        // The path is handed to the loader as a URI as it stands, and loading runs asynchronously.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only success reaches the listener; on failure or cancellation it is never
                // called.
                listener.onLoadingComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Receives the decoded Bitmap once loading succeeds.
     */
    public interface AlbumResultBitmapLoadingListener {
        public void onLoadingComplete(Bitmap loadedImage);
    }
}
