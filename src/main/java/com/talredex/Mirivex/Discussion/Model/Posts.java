/*
 * Holds one discussion post, filled in by DiscussionPostFeedParser: the author, the text and an
 * author image URL, each null until it is set.
 */
package com.talredex.Mirivex.Discussion.Model;

/**
 * A post of a discussion board.
 */
public class Posts {

	private String author;
	private String description;
	private String urlToAuthorImage;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrlToAuthorImage() {
		return urlToAuthorImage;
	}

	public void setUrlToAuthorImage(String urlToAuthorImage) {
		this.urlToAuthorImage = urlToAuthorImage;
	}
}
