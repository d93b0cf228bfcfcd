/*
 * Parcelable holding a leader's user id and first and last name, read only through getters.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaderInfo implements Parcelable {

    private String UserId;
    private String FirstName;
    private String LastName;

    /**
     * The empty constructor leaves all three fields null; nothing in this class sets them
     * afterwards.
     */
    public LeaderInfo() {
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them; reordering either
     * side swaps the values between fields.
     */
    protected LeaderInfo(Parcel in) {
        UserId = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
    }

    public static final Creator<LeaderInfo> CREATOR = new Creator<LeaderInfo>() {
        @Override
        public LeaderInfo createFromParcel(Parcel in) {
            return new LeaderInfo(in);
        }

        @Override
        public LeaderInfo[] newArray(int size) {
            return new LeaderInfo[size];
        }
    };

    public String getUserId() {
        return UserId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    /**
     * Null fields are written as null strings and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(FirstName);
        dest.writeString(LastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
