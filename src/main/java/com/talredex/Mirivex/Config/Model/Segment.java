/*
 * Pairs a segment id with a title, both strings, and parcels them as id and then title; the Parcel
 * constructor reached through CREATOR must read them in that same order. A Segment made with the
 * empty constructor has both fields null.
 */
package com.talredex.Mirivex.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Segment implements Parcelable {

	private String id;
	private String title;

	public Segment() {
	}

	public Segment(Parcel in) {
		id = in.readString();
		title = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
	}

	public static final Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {

		@Override
		public Segment[] newArray(int size) {
			return new Segment[size];
		}

		@Override
		public Segment createFromParcel(Parcel in) {
			return new Segment(in);
		}
	};
}
