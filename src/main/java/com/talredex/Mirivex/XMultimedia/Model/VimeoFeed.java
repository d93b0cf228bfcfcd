/*
 * Holds a list of VimeoItem videos read from Vimeo JSON. SerializedName annotations tell Gson
 * which JSON keys fill the thumbnail and statistics fields, while the other fields use keys equal
 * to their names. Each VimeoItem is Parcelable, so a single video can be passed between Android
 * components; the feed list itself is not.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The videos of a Vimeo channel (Vimeo simple API JSON)
 */
public class VimeoFeed {

	/**
	 * One Vimeo video
	 */
	public static class VimeoItem implements Parcelable {
		private String id, title, description, url;
		/**
		 * Gson fills this from the thumbnail_medium key, so renaming the field does not change
		 * which key it reads.
		 */
		@SerializedName("thumbnail_medium")
		private String imageurl;
		@SerializedName("thumbnail_large")
		private String largeImageUrl;
		/**
		 * Play and like counts are kept as strings, exactly as given.
		 */
		@SerializedName("stats_number_of_plays")
		private String statPlays;
		@SerializedName("stats_number_of_likes")
		private String statLikes;
		/**
		 * Stored as an int and written last in the parcel, after the eight strings.
		 */
		private int duration;

		public VimeoItem() {}

		/**
		 * Reads eight strings and then the int, in writeToParcel's order; moving readInt anywhere
		 * else would misread every field after it.
		 */
		public VimeoItem(Parcel in) {
			id = in.readString();
			title = in.readString();
			description = in.readString();
			url = in.readString();
			imageurl = in.readString();
			largeImageUrl = in.readString();
			statPlays = in.readString();
			statLikes = in.readString();
			duration = in.readInt();
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}

		public String getImageurl() {
			return imageurl;
		}

		public String getLargeImageUrl() {
			return largeImageUrl;
		}

		public String getStatPlays() {
			return statPlays;
		}

		public String getStatLikes() {
			return statLikes;
		}

		/**
		 * Length of the video in seconds
		 */
		public int getDuration() {
			return duration;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(description);
			dest.writeString(url);
			dest.writeString(imageurl);
			dest.writeString(largeImageUrl);
			dest.writeString(statPlays);
			dest.writeString(statLikes);
			dest.writeInt(duration);
		}

		public static final Parcelable.Creator<VimeoItem> CREATOR = new Parcelable.Creator<VimeoItem>() {
			public VimeoItem createFromParcel(Parcel in) {
				return new VimeoItem(in);
			}

			public VimeoItem[] newArray(int size) {
				return new VimeoItem[size];
			}
		};
	}

	private ArrayList<VimeoItem> feeds = new ArrayList<VimeoItem>();

	public ArrayList<VimeoItem> getFeeds() {
		return feeds;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the passed list show
	 * here, and passing null makes getFeeds return null.
	 */
	public void setFeed(ArrayList<VimeoItem> feeds) {
		this.feeds = feeds;
	}
}
