/*
 * Holds the header values of one topic, including images, introduction, name, counts, user name
 * and timeNum, as public fields with a printable toString.
 */
package com.garvenor.tjbasepage.Main.Model;

public class TopicHeader {
    public Integer socialID;
    public String backImage;
    public String headIcon;
    public String introduction;
    public String socialName;
    public Integer careNum;
    public Integer number;
    public String userName;
    public Long timeNum;

    /**
     * Leaves every field null for field-by-field filling; unboxing a null count throws
     * NullPointerException.
     */
    public TopicHeader(){}

    /**
     * Copies each argument into the field of the same name without checks.
     */
    public TopicHeader(Integer socialID, String backImage, String headIcon, String introduction,
                       String socialName, Integer careNum, Integer number, String userName,Long timeNum) {
        this.socialID = socialID;
        this.backImage = backImage;
        this.headIcon = headIcon;
        this.introduction = introduction;
        this.socialName = socialName;
        this.careNum = careNum;
        this.number = number;
        this.userName = userName;
        this.timeNum = timeNum;
    }

    @Override
    public String toString() {
        return "TopicHeader{" +
                "socialID=" + socialID +
                ", backImage='" + backImage + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", introduction='" + introduction + '\'' +
                ", socialName='" + socialName + '\'' +
                ", careNum=" + careNum +
                ", number=" + number +
                ", userName='" + userName + '\'' +
                ", timeNum=" + timeNum +
                '}';
    }
}
