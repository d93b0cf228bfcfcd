/*
 * Group record that Android can pass between components in a Parcel, filled through its setters.
 * writeToParcel writes six strings and then the typed member list, and the Parcel constructor
 * reads them back in the same order, so both sides must change together. Each member travels as a
 * Member through Member.CREATOR. iservGUID has a setter but no getter, so it leaves the object
 * only through the parcel.
 */
package com.talredex.Mirivex.Groups.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the groups feed with its members.
 */
public class Group implements Parcelable {

	private String groupID;
	private String discussionID;
	private String name;
	private String description;
	private String urlToImage;
	private String iservGUID;
	/**
	 * Starts as an empty list so the Parcel constructor has a list for readTypedList to fill, and
	 * so getMembers returns a list unless setMembers is given null.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();

	public Group() {
	}

	public Group(Parcel in) {
		groupID = in.readString();
		discussionID = in.readString();
		name = in.readString();
		description = in.readString();
		urlToImage = in.readString();
		iservGUID = in.readString();
		// Read last because writeToParcel writes the member list after the six strings.
		in.readTypedList(members, Member.CREATOR);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupID);
		dest.writeString(discussionID);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(urlToImage);
		dest.writeString(iservGUID);
		dest.writeTypedList(members);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getDiscussionID() {
		return discussionID;
	}

	public void setDiscussionID(String discussionID) {
		this.discussionID = discussionID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrlToImage() {
		return urlToImage;
	}

	public void setUrlToImage(String urlToImage) {
		this.urlToImage = urlToImage;
	}

	public void setIservGUID(String iservGUID) {
		this.iservGUID = iservGUID;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this group.
	 */
	public List<Member> getMembers() {
		return members;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setMembers(ArrayList<Member> members) {
		this.members = members;
	}
}
