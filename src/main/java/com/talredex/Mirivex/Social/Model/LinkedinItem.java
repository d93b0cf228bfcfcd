/*
 * Holds seven string values for one LinkedIn entry (a group id, a company name and id, and four
 * links) and carries them through an Android Parcel. The Parcel constructor reads the strings in
 * the same order that writeToParcel writes them, so adding or reordering a field means changing
 * both methods together. CREATOR exposes that constructor to the framework and to SocialFeedData's
 * typed-list read.
 */
package com.talredex.Mirivex.Social.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkedinItem implements Parcelable {
	
	private String linkedInGroupId;
	private String linkedInCmpName;
	private String linkedInCmpId;
	private String joinLink;
	private String companyLink;
	private String jobLink;
	private String classmatesLink;
	
	/**
	 * Leaves every field null; callers fill the fields through the setters.
	 */
	public LinkedinItem(){
		
	}

	/**
	 * Reads seven strings by position, so the order must match writeToParcel, or values land in
	 * the wrong fields.
	 */
	public LinkedinItem(Parcel source) {
		setLinkedInGroupId(source.readString());
		setLinkedInCmpName(source.readString());
		setLinkedInCmpId(source.readString());
		setJoinLink(source.readString());
		setCompanyLink(source.readString());
		setJobLink(source.readString());
		setClassmatesLink(source.readString());
	}

	public String getLinkedInGroupId() {
		return linkedInGroupId;
	}

	public void setLinkedInGroupId(String linkedInGroupId) {
		this.linkedInGroupId = linkedInGroupId;
	}

	public String getLinkedInCmpName() {
		return linkedInCmpName;
	}

	public void setLinkedInCmpName(String linkedInCmpName) {
		this.linkedInCmpName = linkedInCmpName;
	}

	public String getLinkedInCmpId() {
		return linkedInCmpId;
	}

	public void setLinkedInCmpId(String linkedInCmpId) {
		this.linkedInCmpId = linkedInCmpId;
	}

	public String getJoinLink() {
		return joinLink;
	}

	public void setJoinLink(String joinLink) {
		this.joinLink = joinLink;
	}

	public String getCompanyLink() {
		return companyLink;
	}

	public void setCompanyLink(String companyLink) {
		this.companyLink = companyLink;
	}

	public String getJobLink() {
		return jobLink;
	}

	public void setJobLink(String jobLink) {
		this.jobLink = jobLink;
	}

	public String getClassmatesLink() {
		return classmatesLink;
	}

	public void setClassmatesLink(String classmatesLink) {
		this.classmatesLink = classmatesLink;
	}

	/**
	 * Returns 0 because only strings are written and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null field is written as a null string and read back as null, so unset fields survive the
	 * round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLinkedInGroupId());
		dest.writeString(getLinkedInCmpName());
		dest.writeString(getLinkedInCmpId());
		dest.writeString(getJoinLink());
		dest.writeString(getCompanyLink());
		dest.writeString(getJobLink());
		dest.writeString(getClassmatesLink());
		
	}
	
  /**
   * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
   * slots are all null.
   */
  public static final Parcelable.Creator<LinkedinItem> CREATOR = new Parcelable.Creator<LinkedinItem>() {
        
        @Override
        public LinkedinItem[] newArray(int size) {
             return new LinkedinItem[size];
        }
        @Override
        public LinkedinItem createFromParcel(Parcel source) {
        	
             return new LinkedinItem(source);
        }
   };

}
