package com.welrodor.xmaterial.myMT.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved material: a row of Table_All_MT, or of Table_MyMT when it sits in a group. Parcelable,
 * because lists of it travel between the material screens in Intents. groupName "" stands for the
 * all-materials view ("全部"); upLoad is "1" after a finished upload, "0" after a failed one.
 */
public class MyMT implements Parcelable {
    private String fileName;
    private String type;        // "0" jpg, "1" png
    private String userId;
    private String time;
    private String groupName;
    private String upLoad;

    public MyMT() {
    }

    protected MyMT(Parcel in) {
        fileName = in.readString();
        type = in.readString();
        userId = in.readString();
        time = in.readString();
        groupName = in.readString();
        upLoad = in.readString();
    }

    /**
     * Stamps the material with the current time in milliseconds.
     */
    public void updateTime() {
        time = String.valueOf(System.currentTimeMillis());
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUpLoad() {
        return upLoad;
    }

    public void setUpLoad(String upLoad) {
        this.upLoad = upLoad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(type);
        dest.writeString(userId);
        dest.writeString(time);
        dest.writeString(groupName);
        dest.writeString(upLoad);
    }

    public static final Creator<MyMT> CREATOR = new Creator<MyMT>() {
        @Override
        public MyMT createFromParcel(Parcel in) {
            return new MyMT(in);
        }

        @Override
        public MyMT[] newArray(int size) {
            return new MyMT[size];
        }
    };
}
