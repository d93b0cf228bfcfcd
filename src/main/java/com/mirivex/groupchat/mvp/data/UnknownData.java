/*
 * Same layout as NoData: a count text, a label text and a UserInfo list. They are flattened into
 * an Android Parcel and rebuilt from it through CREATOR.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UnknownData implements Parcelable {

    public static final Creator<UnknownData> CREATOR = new Creator<UnknownData>() {
        @Override
        public UnknownData createFromParcel(Parcel source) {
            return new UnknownData(source);
        }

        @Override
        public UnknownData[] newArray(int size) {
            return new UnknownData[size];
        }
    };
    private String UnknownCount;
    private String UnknownLable;
    private List<UserInfo> userinfo;

    public UnknownData() {
    }

    /**
     * Reads count, then label, then the list, in the order writeToParcel writes them. Changing one
     * order without the other misaligns the values, and a null list comes back as null.
     */
    public UnknownData(Parcel source) {
        UnknownCount = source.readString();
        UnknownLable = source.readString();
        userinfo = source.createTypedArrayList(UserInfo.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UnknownCount);
        dest.writeString(UnknownLable);
        // writeTypedList writes each UserInfo through its own writeToParcel, and UserInfo.CREATOR
        // reads each one back in the constructor.
        dest.writeTypedList(userinfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUnknownCount() {
        return UnknownCount;
    }

    public void setUnknownCount(String unknownCount) {
        this.UnknownCount = unknownCount;
    }

    public String getUnknownLable() {
        return UnknownLable;
    }

    public void setUnknownLable(String unknownLable) {
        this.UnknownLable = unknownLable;
    }

    public List<UserInfo> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<UserInfo> userinfo) {
        this.userinfo = userinfo;
    }
}
