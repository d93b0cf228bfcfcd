/*
 * Vote count for one poll option, keyed by an id, that Android can carry in a Parcel as a string
 * id followed by an int count. A new Result has a null id and a count of zero until its setters
 * run. id has a setter but no getter here.
 */
package com.talredex.Mirivex.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vote count of a poll option.
 */
public class Result implements Parcelable {

    private String id;
    private int voteCount;

    public Result() {
    }

    public Result(Parcel in) {
        id = in.readString();
        // Read after the id because writeToParcel writes the id first; swapping the order on one
        // side only would break the read.
        voteCount = in.readInt();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(voteCount);
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
