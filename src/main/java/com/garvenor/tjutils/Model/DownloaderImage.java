/*
 * Pairs a boxed Integer status with a file string, built either empty or from both values; status
 * may therefore be null.
 */
package com.garvenor.tjutils.Model;

public class DownloaderImage {
    public Integer status;
    public String file;
    public DownloaderImage() {

    }
    public DownloaderImage (Integer status, String file) {
        this.status = status;
        this.file = file;
    }

    @Override
    public String toString() {
        return "DownloaderImage{" +
                "status=" + status +
                ", file='" + file + '\'' +
                '}';
    }
}
