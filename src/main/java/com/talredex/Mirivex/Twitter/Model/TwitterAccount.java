package com.talredex.Mirivex.Twitter.Model;

/**
 * A Twitter account of the module, with the school it belongs to in district apps.
 */
public class TwitterAccount {

	/**
	 * Trimmed element text; null if the feed has no SCHOOLID.
	 */
	private String schoolid;
	private String account;
	/**
	 * The account feed parser never sets this, so parsed accounts keep 0.
	 */
	private int inActive;

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getInActive() {
		return inActive;
	}

	public void setInActive(int inActive) {
		this.inActive = inActive;
	}
}
