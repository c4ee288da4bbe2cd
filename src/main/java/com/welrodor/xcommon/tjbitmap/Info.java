package com.welrodor.xcommon.tjbitmap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names an image kept by TJBitmap in the tool folder: its title and its type
 * (0 JPEG, 1 PNG with alpha, 2 "couple": an RGB image plus a 3-channel mask).
 */
public class Info implements Parcelable {
    String title;
    int type;

    public Info(String title, int type) {
        this.title = title;
        this.type = type;
    }

    protected Info(Parcel in) {
        title = in.readString();
        type = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}
