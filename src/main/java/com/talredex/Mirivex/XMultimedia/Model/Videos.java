/*
 * Holds one video's strings and its Rating, and makes both Parcelable. Rating turns a missing
 * average into NotThere, and getRating returns an empty Rating when none is set, so callers can
 * chain getRating().getAverage() without null checks. The class has no setters; besides the Parcel
 * constructor nothing here assigns its fields.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the video list feed (a JSON array of these objects)
 */
public class Videos implements Parcelable {

	/**
	 * The rating of a video; "NotThere" when it has none
	 */
	public static class Rating {
		private String average;

		public String getAverage() {
			return average != null ? average : "NotThere";
		}
	}

	private String title, content, link, videoThumbnails, videoViewCount, likeCount, dislikeCount;
	private Rating rating;

	public Videos() {}

	public Videos(Parcel in) {
		title = in.readString();
		content = in.readString();
		link = in.readString();
		videoThumbnails = in.readString();
		videoViewCount = in.readString();
		likeCount = in.readString();
		dislikeCount = in.readString();
		// A Rating is always created on unparcelling; its average stays null when null was
		// written.
		rating = new Rating();
		rating.average = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getVideoThumbnails() {
		return videoThumbnails;
	}

	public String getVideoViewCount() {
		return videoViewCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getDislikeCount() {
		return dislikeCount;
	}

	public Rating getRating() {
		// The fallback Rating is new on each call and is not stored in the field.
		return rating != null ? rating : new Rating();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(link);
		dest.writeString(videoThumbnails);
		dest.writeString(videoViewCount);
		dest.writeString(likeCount);
		dest.writeString(dislikeCount);
		// Writes the raw average rather than getAverage, so NotThere is never stored and a null
		// average survives the round trip as null.
		dest.writeString(rating != null ? rating.average : null);
	}

	public static final Parcelable.Creator<Videos> CREATOR = new Parcelable.Creator<Videos>() {
		public Videos createFromParcel(Parcel in) {
			return new Videos(in);
		}

		public Videos[] newArray(int size) {
			return new Videos[size];
		}
	};
}
