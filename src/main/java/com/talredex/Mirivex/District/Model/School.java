package com.talredex.Mirivex.District.Model;

/**
 * A school of the district, as listed by the school feed and saved in the school_campus table.
 */
public class School {

	/**
	 * active is an int flag, and isActive returns it unchanged. The accessor names are irregular
	 * (setSchooldID, setshortName, getshortName), and callers must use them as spelled.
	 */
	private int schoolID;
	private String displayName;
	private String shortName;
	private int active;

	public School() {
	}

	public void setSchooldID(int schoolID) {
		this.schoolID = schoolID;
	}

	public int getSchoolID() {
		return schoolID;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setshortName(String shortName) {
		this.shortName = shortName;
	}

	public String getshortName() {
		return shortName;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int isActive() {
		return active;
	}
}
