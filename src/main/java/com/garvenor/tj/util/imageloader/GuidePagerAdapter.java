package com.garvenor.tj.util.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The old picker's asynchronous image loader (SelectActivity's grid), on the app's
 * universal-image-loader. That loader is set up once by MyApplication (its own pool, LIFO), so the
 * thread count and order given to the first getInstance are kept but do not reconfigure it.
 */
public class GuidePagerAdapter {

    public enum Type {
        FIFO, LIFO
    }

    private static GuidePagerAdapter instance;

    private final int threadCount;
    private final Type type;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    private GuidePagerAdapter(int threadCount, Type type) {
        this.threadCount = threadCount;
        this.type = type;
    }

    public static synchronized GuidePagerAdapter getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new GuidePagerAdapter(threadCount, type);
        }
        return instance;
    }

    /** Shows the image at path (a local file, or a URL when isFromNet) in imageView. */
    public void loadImage(String path, ImageView imageView, boolean isFromNet) {
        ImageLoader.getInstance().displayImage(isFromNet ? path : "file://" + path, imageView, options);
    }
}
