/*
 * Holds a theme ID, a social ID and a theme URL as public nullable fields, with toString printing
 * all three.
 */
package com.garvenor.tj.Model;

public class ThemeURl {

    public Integer themeID;
    public Integer socialID;
    public String themeUrl;

    public ThemeURl() {
    }

    public ThemeURl(Integer themeID, Integer socialID, String themeUrl) {
        this.themeID = themeID;
        this.socialID = socialID;
        this.themeUrl = themeUrl;
    }
    @Override
    public String toString() {
        return "ThemeURl{" +
                "themeID=" + themeID +
                ", socialID=" + socialID +
                ", themeUrl='" + themeUrl + '\'' +
                '}';
    }
}
