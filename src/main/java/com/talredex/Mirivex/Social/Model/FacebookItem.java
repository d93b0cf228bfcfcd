/*
 * Holds one Facebook page entry of the social feed as seven strings and lets it travel between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same order, which the parcel format depends on.
 */
package com.talredex.Mirivex.Social.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook page of the social feed (per school in district apps).
 */
public class FacebookItem implements Parcelable {

	private String schoolId;
	private String schoolName;
	private String url;
	private String userName;
	private String userId;
	private String pageName;
	private String pageId;

	public FacebookItem() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field must go in at
	 * the same position in both.
	 */
	public FacebookItem(Parcel source) {
		schoolId = source.readString();
		schoolName = source.readString();
		url = source.readString();
		userName = source.readString();
		userId = source.readString();
		pageName = source.readString();
		pageId = source.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(schoolId);
		dest.writeString(schoolName);
		dest.writeString(url);
		dest.writeString(userName);
		dest.writeString(userId);
		dest.writeString(pageName);
		dest.writeString(pageId);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild items from a parcel.
	 */
	public static final Parcelable.Creator<FacebookItem> CREATOR = new Parcelable.Creator<FacebookItem>() {
		@Override
		public FacebookItem[] newArray(int size) {
			return new FacebookItem[size];
		}

		@Override
		public FacebookItem createFromParcel(Parcel source) {
			return new FacebookItem(source);
		}
	};

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
