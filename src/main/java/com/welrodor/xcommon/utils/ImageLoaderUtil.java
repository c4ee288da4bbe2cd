package com.welrodor.xcommon.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/** The image loader's display options for thumbnails and previews. */
public class ImageLoaderUtil {
    /** Cached in memory and on disc. */
    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /** Cached in memory only (local files). */
    public static DisplayImageOptions getMemOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
    }

    /** Cached on disc only (downloaded previews). */
    public static DisplayImageOptions getDiscOptions() {
        return new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
    }

    /** The size grid thumbnails are decoded at. */
    public static ImageSize getGridDefaultImageSize() {
        return new ImageSize(200, 200);
    }
}
