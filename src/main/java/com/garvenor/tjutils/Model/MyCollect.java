/*
 * Holds one collected item as eleven public fields, with an empty constructor and one that fills
 * them all. The boxed Integer and Long fields may be null.
 */
package com.garvenor.tjutils.Model;

public class MyCollect {
    public Integer userID;
    public Integer mID;     /*本地存储的mID*/
    public String userName;
    public Integer socialID;
    public String socialName;
    public Integer themeID;
    public String file;     /*缩略图名称*/
    public String text;
    public Long time;
    public String url;      /*图片URL*/
    public String icon;     /*头像URL*/

    public MyCollect() {

    }
    /**
     * Parameter order differs from field order, with mID coming before userID. Both are Integer,
     * so swapping them still compiles, and positional calls must follow this signature.
     */
    public MyCollect(Integer mID, Integer userID, String userName, Integer socialID, String socialName, Integer themeID, String file, String text, Long time, String url,String icon) {
        this.userID = userID;
        this.mID = mID;
        this.userName = userName;
        this.socialID = socialID;
        this.socialName = socialName;
        this.themeID = themeID;
        this.file = file;
        this.text = text;
        this.time = time;
        this.url = url;
        this.icon = icon;
    }

    /**
     * The output is labelled MyComment and opens with a comma before mID, so its log lines read as
     * MyComment{, mID=...}.
     */
    @Override
    public String toString() {
        return "MyComment{" +
                ", mID=" + mID +
                ", userID=" + userID +
                ", userName='" + userName + '\'' +
                ", socialID=" + socialID +
                ", socialName='" + socialName + '\'' +
                ", themeID=" + themeID +
                ", file='" + file + '\'' +
                ", text='" + text + '\'' +
                ", time=" + time +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
