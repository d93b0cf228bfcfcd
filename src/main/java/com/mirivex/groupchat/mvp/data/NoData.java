/*
 * Carries a count text, a label text and a list of UserInfo entries. It flattens them into an
 * Android Parcel and rebuilds them from one, so the object can be passed between components.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NoData implements Parcelable {

    public static final Creator<NoData> CREATOR = new Creator<NoData>() {
        @Override
        public NoData createFromParcel(Parcel source) {
            return new NoData(source);
        }

        @Override
        public NoData[] newArray(int size) {
            return new NoData[size];
        }
    };
    private String NoCount;
    private String NoLable;
    private List<UserInfo> userinfo;

    public NoData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: count, then label, then the typed
     * list. A null list written out comes back as null, not as an empty list.
     */
    public NoData(Parcel source) {
        NoCount = source.readString();
        NoLable = source.readString();
        userinfo = source.createTypedArrayList(UserInfo.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(NoCount);
        dest.writeString(NoLable);
        dest.writeTypedList(userinfo);
    }

    @Override
    public int describeContents() {
        // Zero means nothing in the contents holds a file descriptor.
        return 0;
    }

    public String getNoCount() {
        return NoCount;
    }

    public void setNoCount(String noCount) {
        this.NoCount = noCount;
    }

    public String getNoLable() {
        return NoLable;
    }

    public void setNoLable(String noLable) {
        this.NoLable = noLable;
    }

    public List<UserInfo> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<UserInfo> userinfo) {
        this.userinfo = userinfo;
    }
}
