/*
 * Holds an integer id and a string value and carries them as a Parcelable. writeToParcel writes
 * the id and then the value, and the Parcel constructor, reached through CREATOR, reads them back
 * in that order, so the two must be changed together.
 */
package com.talredex.Mirivex.Admissions.Counselor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SearchData holds one value of the counselor custom search
 */
public class SearchData implements Parcelable {

    private int id;
    private String value;

    public SearchData() { }

    /**
     * Reads the int before the string, matching writeToParcel; reading in any other order would
     * mix up the two values.
     */
    public SearchData(Parcel source) {
	id = source.readInt();
	value = source.readString();
    }

    public void setId(int id) {
	this.id = id;
    }

    public int getId() {
	return id;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }

    public int describeContents() {
	return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(id);
	dest.writeString(value);
    }

    public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {

	public SearchData[] newArray(int size) {
	    return new SearchData[size];
	}

	public SearchData createFromParcel(Parcel source) {
	    return new SearchData(source);
	}
    };
}
