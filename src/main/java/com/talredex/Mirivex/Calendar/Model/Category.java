/*
 * Carries one event category's id, name, school id, count and an inActive integer as a Parcelable.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them, which is
 * name, id, schoolid, count, inActive. That order differs from the declaration order, so any new
 * field must take the same position in both methods.
 */
package com.talredex.Mirivex.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category holds one event category and its event count
 */
public class Category implements Parcelable {
	private String id, name, schoolid;
	private int count;
	/**
	 * Stored and parcelled as a plain int; no value of it is interpreted in this class.
	 */
	private int inActive;

	public Category() {}

	public Category(Parcel o) {
		this.setName(o.readString());
		this.setId(o.readString());
		this.setSchoolid(o.readString());
		this.setCount(o.readInt());
		this.setInActive(o.readInt());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setInActive(int inActive) {
		this.inActive = inActive;
	}

	public int getInActive() {
		return this.inActive;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(schoolid);
		dest.writeInt(count);
		dest.writeInt(inActive);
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
