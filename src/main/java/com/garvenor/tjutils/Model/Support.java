/*
 * Carries one set of ID, text, timing and status values in public boxed fields. They can be filled
 * one by one after the no-arg constructor or all at once through the ten-argument constructor.
 * Nothing checks or defaults them.
 */
package com.garvenor.tjutils.Model;

public class Support {
    public Support() {
    }

    /**
     * userID : 用户 ID

     socialID : 社交动态ID

     commentID : 社交评论ID

     authorID : 被评论者ID

     */
        public Integer userID;
        public Integer socialID;
        public Integer themeID;
        public Integer commentID;
        public Integer authorID;
        public String imageName;
        public String replyText;
        public Long timeNum;
        public Integer uploadStatus;
        public Integer status;

    /**
     * Arguments are assigned in field declaration order. Most of them are Integer, so swapping two
     * of them still compiles, and call sites must follow this order exactly.
     */
    public Support(Integer userID, Integer socialID, Integer themeID, Integer commentID, Integer authorID, String imageName, String replyText, Long timeNum, Integer uploadStatus, Integer status) {
        this.userID = userID;
        this.socialID = socialID;
        this.themeID = themeID;
        this.commentID = commentID;
        this.authorID = authorID;
        this.imageName = imageName;
        this.replyText = replyText;
        this.timeNum = timeNum;
        this.uploadStatus = uploadStatus;
        this.status = status;
    }

    /**
     * Unset fields print as null. For example, an object from the no-arg constructor renders
     * userID=null and imageName='null'.
     */
    @Override
    public String toString() {
        return "Support{" +
                "userID=" + userID +
                ", socialID=" + socialID +
                ", themeID=" + themeID +
                ", commentID=" + commentID +
                ", authorID=" + authorID +
                ", imageName='" + imageName + '\'' +
                ", replyText='" + replyText + '\'' +
                ", timeNum=" + timeNum +
                ", uploadStatus=" + uploadStatus +
                ", status=" + status +
                '}';
    }
}
