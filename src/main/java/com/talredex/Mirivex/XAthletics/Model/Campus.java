/*
 * Holds a campus name and ID and lets Android pass them between components as a Parcelable. The
 * parcel constructor reads the two strings in the same order writeToParcel writes them, name then
 * ID.
 */
package com.talredex.Mirivex.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Campus implements Parcelable {
	
	private String campusName;
	private String campusID;
	
	public Campus(){
	}
	
	public Campus(Parcel in) {
		this.setCampusName(in.readString());
		this.setCampusID(in.readString());
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	public String getCampusName() {
		return campusName;
	}

	public void setCampusID(String campusID) {
		this.campusID = campusID;
	}

	public String getCampusID() {
		return campusID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getCampusName());
		dest.writeString(this.getCampusID());		
	}

    /**
     * Android uses this to rebuild a Campus from a parcel or to make a typed array.
     */
    public static final Parcelable.Creator<Campus> CREATOR = new Parcelable.Creator<Campus>() {
		public Campus createFromParcel(Parcel in) {
		    return new Campus(in);
		}
	
		public Campus[] newArray(int size) {
		    return new Campus[size];
		}
    };	
}
