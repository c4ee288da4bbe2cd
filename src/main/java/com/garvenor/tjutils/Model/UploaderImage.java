package com.garvenor.tjutils.Model;

/**
 * The boxed status stays null, not zero, after the no-argument constructor.
 */
public class UploaderImage {
    public UploaderImage() {
    }
    public UploaderImage(Integer status, String file) {
        this.status = status;
        this.file = file;
    }

    public Integer status;
    public String file;

    @Override
    public String toString() {
        return "UploaderImage{" +
                "status=" + status +
                ", file='" + file + '\'' +
                '}';
    }
}
