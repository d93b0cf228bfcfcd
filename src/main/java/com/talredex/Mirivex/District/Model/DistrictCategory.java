package com.talredex.Mirivex.District.Model;

/**
 * A district category, as listed by the category feed and saved in the categories table.
 */
public class DistrictCategory {

	/**
	 * active is an int flag, not a boolean. isActive returns it unchanged.
	 */
	private int catId;
	private String catName;
	private int active;

	public DistrictCategory() {
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCatName() {
		return catName;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int isActive() {
		return active;
	}
}
