/*
 * Holds a count string, a label string and a list of UserInfo, and can be sent between Android
 * components as a Parcel, which rebuilds it through CREATOR.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class YesData  implements Parcelable {

    private String YesCount;
    private String YesLable;
    private List<UserInfo> userinfo;

    public static final Creator<YesData> CREATOR = new Creator<YesData>() {
        public YesData createFromParcel(Parcel source) {
            return new YesData(source);
        }

        public YesData[] newArray(int size) {
            return new YesData[size];
        }
    };

    public YesData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: count, label, then list. Reordering
     * either side would put values into the wrong fields.
     */
    public YesData(Parcel parcel) {
        YesCount =  parcel.readString();
        YesLable = parcel.readString();
        // Rebuilds each element through UserInfo.CREATOR. A null list written by writeTypedList
        // reads back as null.
        userinfo = parcel.createTypedArrayList(UserInfo.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(YesCount);
        dest.writeString(YesLable);
        dest.writeTypedList(userinfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getYesCount() {
        return YesCount;
    }

    public void setYesCount(String yesCount) {
        YesCount = yesCount;
    }

    public String getYesLable() {
        return YesLable;
    }

    public void setYesLable(String yesLable) {
        YesLable = yesLable;
    }

    public List<UserInfo> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<UserInfo> userinfo) {
        this.userinfo = userinfo;
    }
}
