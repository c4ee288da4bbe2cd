package com.welrodor.xcommon.utils;

/**
 * The screens the common code and other modules open, found by class name so that this package
 * names none of them.
 */
public class ActivityClassUtil {
    public static Class<?> getMaskActivity() {
        return find("com.welrodor.xmask.MaskActivity");
    }

    public static Class<?> getCropActivity() {
        return find("com.welrodor.xcrop.CropActivity");
    }

    public static Class<?> getLayerActivity() {
        return find("com.welrodor.xlayer.activity.LayerActivity");
    }

    public static Class<?> getBoxBlendActivity() {
        return find("com.welrodor.xblend.activity.BoxBlendActivity");
    }

    public static Class<?> getShareActivity() {
        return find("com.welrodor.xalbum.Activity.ShareActivity");
    }

    public static Class<?> getReleaseThemeActivity() {
        return find("com.welrodor.xalbum.Activity.ReleaseThemeActivity");
    }

    /** The collection box (the collected images waiting to be filed into groups). */
    public static Class<?> getCollectCardActivity() {
        return find("com.welrodor.xmaterial.activity.CollectMTActivity");
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build", e);
        }
    }
}
