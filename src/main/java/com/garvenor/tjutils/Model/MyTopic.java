/*
 * Holds one topic record as ten public fields, with an empty constructor and one that sets them
 * all.
 */
package com.garvenor.tjutils.Model;

public class MyTopic {
    public Integer userID;
    public Integer socialID;
    public Integer level;
    public Integer properieter;
    /**
     * modifyTime is a primitive long, so unlike the Integer fields it defaults to 0 and can never
     * be null.
     */
    public long modifyTime;
    public Integer hide;
    public Integer uploadStatus;
    public Integer upStatus;
    public String socialName;
    public String iconUrl;

    public MyTopic() {

    }
    /**
     * The parameter order places socialName and iconUrl among the numeric values, differing from
     * field order, so positional calls must follow this signature.
     */
    public MyTopic(Integer userID, Integer socialID, String socialName, Integer level, String iconUrl, Integer properieter, long modifyTime, Integer hide, Integer uploadStatus, Integer upStatus) {
        this.userID = userID;
        this.socialID = socialID;
        this.level = level;
        this.properieter = properieter;
        this.modifyTime = modifyTime;
        this.hide = hide;
        this.uploadStatus = uploadStatus;
        this.upStatus = upStatus;
        this.socialName = socialName;
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return "MyTopic{" +
                "userID=" + userID +
                ", socialID=" + socialID +
                ", level=" + level +
                ", properieter=" + properieter +
                ", modifyTime=" + modifyTime +
                ", hide=" + hide +
                ", uploadStatus=" + uploadStatus +
                ", upStatus=" + upStatus +
                ", socialName='" + socialName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
