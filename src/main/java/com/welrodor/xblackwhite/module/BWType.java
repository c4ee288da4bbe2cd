/*
 * Holds a name paired with contrast and brightness integers; the constructor sets all three fields
 * and each has a plain getter and setter, with no range checks on the numbers.
 */
package com.welrodor.xblackwhite.module;

/********************************************************
 * 模型类 BWType
 *******************************************************/
public class BWType {
    private String name;
    private int contrast;
    private int bright;

    public BWType(String name, int contrast, int bright) {
        this.name = name;
        this.contrast = contrast;
        this.bright = bright;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }
}
