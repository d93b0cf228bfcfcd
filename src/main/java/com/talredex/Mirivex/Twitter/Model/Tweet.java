/*
 * Holds the four strings of one tweet: account, text, publication date and image URL. Each field
 * stays null until its setter is called.
 */
package com.talredex.Mirivex.Twitter.Model;

/**
 * A tweet of the tweet feeds.
 */
public class Tweet {

	private String account;
	private String text;
	private String pubDate;
	private String imageUrl;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
