/*
 * Carries one news category (name, id, school id and an inactive flag) and lets Android pass it
 * between components as a Parcelable: writeToParcel flattens the four fields and CREATOR rebuilds
 * them through the Parcel constructor.
 */
package com.talredex.Mirivex.NewsFeedParser.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsCategory implements Parcelable {
	
	private String id;
	private String name;
	private String schoolid;
	private int inActive;


	public NewsCategory() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them (name, id, schoolid, inActive);
	 * changing one order without the other swaps values between fields.
	 */
	public NewsCategory(Parcel data) {
		this.setName(data.readString());
		this.setId(data.readString());
		this.setSchoolid(data.readString());
		this.setInActive(data.readInt());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public void setInActive(int inActive) {
		this.inActive = inActive;
	}

	public int getInActive() {
		return inActive;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getName());
		dest.writeString(getId());
		dest.writeString(getSchoolid());
		dest.writeInt(getInActive());
	}

	/**
	 * Android uses this to rebuild single instances and typed arrays from a Parcel.
	 */
	public static final Parcelable.Creator<NewsCategory> CREATOR = new Parcelable.Creator<NewsCategory>() {
		@Override
		public NewsCategory[] newArray(int size) {
			return new NewsCategory[size];
		}

		@Override
		public NewsCategory createFromParcel(Parcel parcel) {
			return new NewsCategory(parcel);
		}
	};
}
