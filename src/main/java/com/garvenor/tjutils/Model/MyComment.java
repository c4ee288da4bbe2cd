/*
 * Holds one comment record as eighteen public fields, with an empty constructor and one that sets
 * every field. The boxed Integer and Long values may be null.
 */
package com.garvenor.tjutils.Model;

public class MyComment {
    public Integer type;
    public Integer userID;
    /**
     * muserID and userID are separate Integer fields; nothing here relates or checks them against
     * each other.
     */
    public Integer muserID;
    public String userName;
    public String avatPath;
    public Integer socialID;
    public String socialName;
    public Integer themeID;
    public Integer ptID;
    public Integer prID;
    public String file;
    public String text;
    public String tgfl;
    public String tgtx;
    /**
     * time is a Long, so it may be null, and auto-unboxing a null into a long throws
     * NullPointerException.
     */
    public Long time;
    public Integer status;
    public String url;
    public String icon;

    public MyComment() {

    }
    /**
     * The constructor takes muserID before userID, the reverse of their declaration order. Both
     * are Integer, so swapped arguments compile without warning, and positional calls must follow
     * this signature.
     */
    public MyComment(Integer type, Integer muserID, Integer userID, String userName, String avatPath, Integer socialID, String socialName, Integer themeID, Integer ptID, Integer prID, String file, String text, String tgfl, String tgtx, Long time, Integer status, String url, String icon) {
        this.type = type;
        this.userID = userID;
        this.muserID = muserID;
        this.userName = userName;
        this.avatPath = avatPath;
        this.socialID = socialID;
        this.socialName = socialName;
        this.themeID = themeID;
        this.ptID = ptID;
        this.prID = prID;
        this.file = file;
        this.text = text;
        this.tgfl = tgfl;
        this.tgtx = tgtx;
        this.time = time;
        this.status = status;
        this.url = url;
        this.icon = icon;
    }

    /**
     * Prints fields in constructor order, type then muserID then userID, with strings
     * single-quoted and unset values shown as null.
     */
    @Override
    public String toString() {
        return "MyComment{" +
                "type=" + type +
                ", muserID=" + muserID +
                ", userID=" + userID +
                ", userName='" + userName + '\'' +
                ", avatPath='" + avatPath + '\'' +
                ", socialID=" + socialID +
                ", socialName='" + socialName + '\'' +
                ", themeID=" + themeID +
                ", ptID=" + ptID +
                ", prID=" + prID +
                ", file='" + file + '\'' +
                ", text='" + text + '\'' +
                ", tgfl='" + tgfl + '\'' +
                ", tgtx='" + tgtx + '\'' +
                ", time=" + time +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
