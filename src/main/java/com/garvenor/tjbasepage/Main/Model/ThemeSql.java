/*
 * Holds one theme post's values, including user, images, text, comment and support counts, as
 * public fields that callers read and write directly, with a readable toString for printing.
 */
package com.garvenor.tjbasepage.Main.Model;

public class ThemeSql {
    /**
     * Every field uses a wrapper type, so each can be null; unboxing a null field into int or long
     * throws NullPointerException.
     */
    public Integer socialID;
    public Integer themeID;
    public String userName;
    public String iconUrl;
    public Integer commentID;
    public Integer commentNum;
    public Integer supportNum;
    public String contentImageUrl;
    public String contentText;
    public Integer editImageStatus;
    public Long timeNum;
    public Integer userID;
    public Integer supportStatus;

    /**
     * Leaves every field null, for callers that fill fields one at a time.
     */
    public ThemeSql(){}

    /**
     * Copies each argument into the field of the same name without checks, so null arguments stay
     * null.
     */
    public ThemeSql(Integer socialID, Integer themeID, String userName, String iconUrl, Integer commentID,
                    Integer commentNum, Integer supportNum, String contentImageUrl, String contentText,
                    Integer editImageStatus, Long timeNum, Integer userID, Integer supportStatus) {
        this.socialID = socialID;
        this.themeID = themeID;
        this.userName = userName;
        this.iconUrl = iconUrl;
        this.commentID = commentID;
        this.commentNum = commentNum;
        this.supportNum = supportNum;
        this.contentImageUrl = contentImageUrl;
        this.contentText = contentText;
        this.editImageStatus = editImageStatus;
        this.timeNum = timeNum;
        this.userID = userID;
        this.supportStatus = supportStatus;
    }

    @Override
    public String toString() {
        return "ThemeSql{" +
                "socialID=" + socialID +
                ", themeID=" + themeID +
                ", userName='" + userName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", commentID=" + commentID +
                ", commentNum=" + commentNum +
                ", supportNum=" + supportNum +
                ", contentImageUrl='" + contentImageUrl + '\'' +
                ", contentText='" + contentText + '\'' +
                ", editImageStatus=" + editImageStatus +
                ", timeNum=" + timeNum +
                ", userID=" + userID +
                ", supportStatus=" + supportStatus +
                '}';
    }


}
