/*
 * Holds six string settings and one int for a login screen, and carries them between Android
 * components as a Parcelable. writeToParcel writes the fields through their getters, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order, so the two lists
 * must always change together.
 */
package com.talredex.Mirivex.Custom_Login.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {
	String titlename;
	String successurl;
	String url;
	String shorturl;
	String wrongcredential;
	String logoff;
	int autoScrollY;
	
	public LoginModel(){}
	
	/**
	 * Each read must line up with the matching write in writeToParcel; adding, removing or
	 * reordering a field on only one side shifts every later value into the wrong field.
	 */
	public LoginModel(Parcel parcel) {
		titlename = parcel.readString();
		successurl = parcel.readString();
		url=parcel.readString();
		shorturl=parcel.readString();
		wrongcredential=parcel.readString();
		logoff=parcel.readString();
		autoScrollY=parcel.readInt();
	}
	
	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getSuccessurl() {
		return successurl;
	}

	public void setSuccessurl(String successurl) {
		this.successurl = successurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
		 public String getShorturl() {
		return shorturl;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	public String getWrongcredential() {
		return wrongcredential;
	}

	public void setWrongcredential(String wrongcredential) {
		this.wrongcredential = wrongcredential;
	}

	public String getLogoff() {
		return logoff;
	}

	public void setLogoff(String logoff) {
		this.logoff = logoff;
	}

	public int getAutoScrollY() {
		return autoScrollY;
	}

	public void setAutoScrollY(int autoScrollY) {
		this.autoScrollY = autoScrollY;
	}

	public static final Parcelable.Creator<LoginModel> CREATOR = new Parcelable.Creator<LoginModel>() {
		@Override
		public LoginModel[] newArray(int size) {
			return new LoginModel[size];
		}
		
		@Override
		public LoginModel createFromParcel(Parcel in ) {
			return new LoginModel(in);
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTitlename());
		dest.writeString(getSuccessurl());
		dest.writeString(getUrl());
		dest.writeString(getShorturl());
		dest.writeString(getWrongcredential());
		dest.writeString(getLogoff());
		// The int goes last, matching readInt as the final read in the Parcel constructor.
		dest.writeInt(getAutoScrollY());
    }
}
