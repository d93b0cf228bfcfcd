/*
 * Group member that Android can carry in a Parcel as four strings in a fixed order: id, name,
 * urlToImage, iservID. The write and read sides must keep that order in step, or values land in
 * the wrong fields. id and iservID have setters but no getters in this class.
 */
package com.talredex.Mirivex.Groups.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a group.
 */
public class Member implements Parcelable {

	private String id;
	private String name;
	private String urlToImage;
	private String iservID;

	public Member() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value.
	 */
	public Member(Parcel in) {
		id = in.readString();
		name = in.readString();
		urlToImage = in.readString();
		iservID = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(urlToImage);
		dest.writeString(iservID);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		public Member[] newArray(int size) {
			return new Member[size];
		}
	};

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlToImage() {
		return urlToImage;
	}

	public void setUrlToImage(String urlToImage) {
		this.urlToImage = urlToImage;
	}

	public void setIservID(String iservID) {
		this.iservID = iservID;
	}
}
