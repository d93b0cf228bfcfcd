/*
 * Wraps one tag name so it can be passed between Android components in a Parcel, where it travels
 * as a single string. writeToParcel writes it and the Parcel constructor, reached through CREATOR,
 * reads it back.
 */
package com.talredex.Mirivex.Directory.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category holds one tag of the directory category feed
 */
public class Category implements Parcelable {
	private String tagname;

	public Category() {
	}

	public Category(Parcel in) {
		tagname = in.readString();
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getTagname() {
		return tagname;
	}

	@Override
	public String toString() {
		// Returns the raw tag, so converting a Category to a string shows the tag itself, or null
		// if none was set.
		return tagname;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tagname);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
