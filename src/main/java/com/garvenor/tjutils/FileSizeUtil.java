package com.garvenor.tjutils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /** The size of a file, or of all files in a folder, in B, KB, MB or GB. */
    public static String getAutoFileOrFilesSize(String path) {
        long size = sizeOf(new File(path));
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return format.format(size / 1048576.0) + "MB";
        }
        return format.format(size / 1073741824.0) + "GB";
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
