/*
 * Keeps the photostream's channels and images and links each image to its channel by matching the
 * image's feedId to the channel's ID. Images and channels may be added in either order: addFeed
 * picks up images already added for its ID, and addImage attaches the image to a channel already
 * present. Besides the stream's master image list, each Feed holds the images linked to it,
 * sharing the same Image objects. Lookups by ID, name or type scan channels in insertion order and
 * return the first match or null; getImageFeed and getFlickrFeed take their type strings from app
 * resources.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photostream feed: its channels (feeds) and images; each image belongs to the feed of its feed id.
 */
public class PhotoStream {

	/**
	 * A channel of the photostream
	 */
	public static class Feed {
		private String name, type, ID;
		/**
		 * Filled by PhotoStream.addFeed and addImage, not by the Feed itself.
		 */
		private List<Image> images = new ArrayList<Image>();

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getID() {
			return ID;
		}

		/**
		 * Returns the live list; PhotoStream adds to it directly.
		 */
		public List<Image> getImages() {
			return images;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A photo with its counts and comments
	 */
	public static class Image {
		private String title, guid, caption, highResURL, lowResURL, createdOn, feedId, imageLink, mediaId;
		/**
		 * Counts are stored as given and are not derived from the comments list.
		 */
		private int commentCount, likeCount;
		/**
		 * Starts empty; addToComments appends without checking for duplicates.
		 */
		private List<Comment> comments = new ArrayList<Comment>();

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public String getGuid() {
			return guid;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public String getCaption() {
			return caption;
		}

		public void setHighResURL(String highResURL) {
			this.highResURL = highResURL;
		}

		public String getHighResURL() {
			return highResURL;
		}

		public void setLowResURL(String lowResURL) {
			this.lowResURL = lowResURL;
		}

		public String getLowResURL() {
			return lowResURL;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}

		public String getFeedId() {
			return feedId;
		}

		public void setImageLink(String imageLink) {
			this.imageLink = imageLink;
		}

		public String getImageLink() {
			return imageLink;
		}

		public void setMediaId(String mediaId) {
			this.mediaId = mediaId;
		}

		public String getMediaId() {
			return mediaId;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public void setLikeCount(int likeCount) {
			this.likeCount = likeCount;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public void addToComments(Comment comment) {
			comments.add(comment);
		}

		public List<Comment> getComments() {
			return comments;
		}
	}

	/**
	 * A comment on a photo
	 */
	public static class Comment {
		private String text, createdOn, username, profilePic;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}

		public void setProfilePic(String profilePic) {
			this.profilePic = profilePic;
		}

		public String getProfilePic() {
			return profilePic;
		}
	}

	/**
	 * Every channel added, duplicates included.
	 */
	private List<Feed> feeds = new ArrayList<Feed>();
	/**
	 * Every image added, whether or not a channel with its feedId exists yet.
	 */
	private List<Image> images = new ArrayList<Image>();

	public void addFeed(Feed feed) {
		// The channel is registered first, then linked to every image already added with its ID; a
		// channel whose ID is null gets none. Adding two channels with the same ID links those
		// images to both.
		feeds.add(feed);
		for (Image image : images) {
			if (feed.getID() != null && feed.getID().equals(image.getFeedId()))
				feed.getImages().add(image);
		}
	}

	public void addImage(Image image) {
		images.add(image);
		// Only the first channel with the matching ID gets the image; an image with a null feedId,
		// or whose channel comes later, stays only in the master list until addFeed links it.
		Feed feed = getFeedById(image.getFeedId());
		if (feed != null)
			feed.getImages().add(image);
	}

	public List<Feed> getFeeds() {
		return feeds;
	}

	public List<Image> getImages() {
		return images;
	}

	public Feed getFeedById(String id) {
		for (Feed feed : feeds) {
			// A channel with a null ID never matches, and a null id argument matches nothing,
			// returning null.
			if (feed.getID() != null && feed.getID().equals(id))
				return feed;
		}
		return null;
	}

	public Feed getFeedByName(String name) {
		for (Feed feed : feeds) {
			// Name and type matches ignore case; a null argument matches nothing.
			if (feed.getName() != null && feed.getName().equalsIgnoreCase(name))
				return feed;
		}
		return null;
	}

	public Feed getFeedByType(String type) {
		for (Feed feed : feeds) {
			if (feed.getType() != null && feed.getType().equalsIgnoreCase(type))
				return feed;
		}
		return null;
	}

	/**
	 * The first feed of the images type
	 */
	public Feed getImageFeed() {
		// Needs ApplicationController's context to be available in order to read the imagetype
		// string.
		return getFeedByType(ApplicationController.getContext().getString(R.string.imagetype));
	}

	/**
	 * The first feed of the Flickr type
	 */
	public Feed getFlickrFeed() {
		return getFeedByType(ApplicationController.getContext().getString(R.string.flickrtype));
	}
}
