/*
 * Holds a count string, a label string and a list of UserInfo entries, and moves them between
 * Android components through a Parcel, so writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MayBeData implements Parcelable {

    private String MaybeCount;
    private String MaybeLable;
    private List<UserInfo> userinfo;

    public MayBeData() {
    }

    /**
     * Reads the two strings and then the list in exactly the order writeToParcel writes them;
     * reordering either side shifts every later field.
     */
    public MayBeData(Parcel in) {
        MaybeCount = in.readString();
        MaybeLable = in.readString();
        userinfo = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Parcelable.Creator<MayBeData> CREATOR = new Parcelable.Creator<MayBeData>() {
        @Override
        public MayBeData[] newArray(int size) {
            return new MayBeData[size];
        }

        @Override
        public MayBeData createFromParcel(Parcel in) {
            return new MayBeData(in);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MaybeCount);
        dest.writeString(MaybeLable);
        // The UserInfo list goes last, matching the constructor's final read; a null list comes
        // back as null.
        dest.writeTypedList(userinfo);
    }

    @Override
    public int describeContents() {
        // Zero reports no file descriptors among the parcelled contents.
        return 0;
    }

    public String getMaybeCount() {
        return MaybeCount;
    }

    public void setMaybeCount(String maybeCount) {
        MaybeCount = maybeCount;
    }

    public String getMaybeLable() {
        return MaybeLable;
    }

    public void setMaybeLable(String maybeLable) {
        MaybeLable = maybeLable;
    }

    public List<UserInfo> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<UserInfo> userinfo) {
        this.userinfo = userinfo;
    }

}
