/*
 * Poll answer option of an id and a text value, carried through a Parcel as two strings in the
 * order id then value. The Parcel constructor must read that same order. Only value has a getter;
 * no method of this class reads id back.
 */
package com.talredex.Mirivex.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An answer option of a poll.
 */
public class Option implements Parcelable {

    private String id;
    private String value;

    public Option() {
    }

    public Option(Parcel in) {
        // Reads id before value, the order writeToParcel writes them.
        id = in.readString();
        value = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
