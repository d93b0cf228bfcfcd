/*
 * Extends NewsItem with a sport ID, an image flag and two identifiers. The strings start empty,
 * and the image flag starts false, so the headline list hides an item's thumbnail unless
 * setShowImage(true) is called.
 */
package com.talredex.Mirivex.XAthletics.Model;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

public class News extends NewsItem {

	private String sportID="";
	private boolean isShowImage = false;
	private String guid = "";
	private String iServID = "";
	
	public void setSportID(String sportID) {
		this.sportID = sportID;
	}

	public String getSportID() {
		return sportID;
	}

	public void setShowImage(boolean isShowImage) {
		this.isShowImage = isShowImage;
	}

	public boolean isShowImage() {
		return isShowImage;
	}

	/**
	 * Stores into guid, which getiServGUID returns.
	 */
	public void setiservGUID(String guid) {
		this.guid = guid;
	}

	public String getiServGUID() {
		return guid;
	}

	public void setiServID(String iServID) {
		this.iServID = iServID;
	}

	public String getiServID() {
		return iServID;
	}
}
