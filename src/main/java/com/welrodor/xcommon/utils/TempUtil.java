package com.welrodor.xcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The tool folder (cache dir + TOOL_FOLDER) where the editors keep their images, XML and temporary
 * files, and the reads and writes of files in it.
 */
public class TempUtil {
    public static final String TOOL_FOLDER = "/tool/";

    /** The tool folder, ending in a separator; it is created when missing. */
    public static String getToolDir(Context context) {
        createFolderIfNotExist(context);
        return context.getCacheDir() + TOOL_FOLDER;
    }

    public static void createFolderIfNotExist(Context context) {
        File dir = new File(context.getCacheDir() + TOOL_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The name a file is stored under. It is the name itself: screens open toolDir + name
     * directly (ShareActivity, ChangeSizeActivity) for files written here, so both must agree.
     */
    public static String encryptName(String name) {
        return name;
    }

    public static boolean isExist(Context context, String fileName) {
        return new File(getToolDir(context) + encryptName(fileName)).exists();
    }

    /** Writes name.jpg. */
    public static void saveBitmap2Temp(Context context, Bitmap bitmap, String name) {
        save(context, bitmap, name + ".jpg", Bitmap.CompressFormat.JPEG);
    }

    /** Writes name.png. */
    public static void saveBitmap2TempPNG(Context context, Bitmap bitmap, String name) {
        save(context, bitmap, name + ".png", Bitmap.CompressFormat.PNG);
    }

    /** Reads name.jpg, as saveBitmap2Temp wrote it; null when it is absent. */
    public static Bitmap getBitmapInTempByName(Context context, String name) {
        return getBitmapInTempByNameWithSuffix(context, name + ".jpg");
    }

    /** Reads a file named with its suffix; null when it is absent. */
    public static Bitmap getBitmapInTempByNameWithSuffix(Context context, String fileName) {
        return BitmapFactory.decodeFile(getToolDir(context) + encryptName(fileName));
    }

    private static void save(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(getToolDir(context) + encryptName(fileName))) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
