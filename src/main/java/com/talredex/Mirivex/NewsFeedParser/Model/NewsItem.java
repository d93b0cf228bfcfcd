/*
 * One news feed item that Android can carry in a Parcel: twelve text fields, five flags, an
 * autoscroll number and an optional list of attachments. writeToParcel writes the strings, then
 * the flags packed into one boolean array, then autoscroll, then a 1 or 0 marker telling whether
 * an attachment list follows; the Parcel constructor reads in exactly that order. Text fields
 * start as empty strings, but attachment starts null and stays null unless set, so callers must
 * check it. Attachment is a nested Parcelable holding a name and a URL.
 */
package com.talredex.Mirivex.NewsFeedParser.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsItem holds the data of one feed item (rss item or bulletin)
 */
public class NewsItem implements Parcelable {
	private String title = "";
	private String description = "";
	private String shortdescription = "";
	private String link = "";
	private String pubDate = "";
	private String content = "";
	private String category = "";
	private String categoryId = "";
	private String iservGUID = "";
	private String schoolid = "";
	private String schoolname = "";
	private String imageURL = "";
	private boolean hideDate;
	private boolean external;
	private boolean pkardSecurity;
	private boolean showImage;
	private boolean descriptionEmpty;
	private int autoscroll;
	/**
	 * Null means no attachment list at all; the parcel keeps this apart from an empty list through
	 * its 1 or 0 marker.
	 */
	private List<Attachment> attachment;

	public NewsItem() {
	}

	public NewsItem(Parcel in) {
		title = in.readString();
		description = in.readString();
		shortdescription = in.readString();
		link = in.readString();
		pubDate = in.readString();
		content = in.readString();
		category = in.readString();
		categoryId = in.readString();
		iservGUID = in.readString();
		schoolid = in.readString();
		schoolname = in.readString();
		imageURL = in.readString();
		// Sized five to match the array writeToParcel writes; positions 0 to 4 map to the same
		// flags on both sides.
		boolean[] flags = new boolean[5];
		in.readBooleanArray(flags);
		hideDate = flags[0];
		external = flags[1];
		pkardSecurity = flags[2];
		showImage = flags[3];
		descriptionEmpty = flags[4];
		autoscroll = in.readInt();
		// A marker of 1 means the writer had a non-null list; with 0 the field stays null, so null
		// survives the round trip as null and an empty list as an empty list.
		if (in.readInt() == 1) {
			attachment = new ArrayList<Attachment>();
			in.readTypedList(attachment, Attachment.CREATOR);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public void setShortdescription(String shortdescription) {
		this.shortdescription = shortdescription;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * The getter and the setter below both use the iservGUID field despite their different
	 * spelling.
	 */
	public String getiServGUID() {
		return iservGUID;
	}

	public void setiservGUID(String iservGUID) {
		this.iservGUID = iservGUID;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public boolean isHideDate() {
		return hideDate;
	}

	public void setHideDate(boolean hideDate) {
		this.hideDate = hideDate;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isPkardSecurity() {
		return pkardSecurity;
	}

	public void setPkardSecurity(boolean pkardSecurity) {
		this.pkardSecurity = pkardSecurity;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public boolean isDescriptionEmpty() {
		return descriptionEmpty;
	}

	public void setDescriptionEmpty(boolean descriptionEmpty) {
		this.descriptionEmpty = descriptionEmpty;
	}

	public int getAutoscroll() {
		return autoscroll;
	}

	public void setAutoscroll(int autoscroll) {
		this.autoscroll = autoscroll;
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<Attachment> getAttachment() {
		return attachment;
	}

	/**
	 * Stores the given list itself; passing null makes writeToParcel write the marker 0 and no
	 * list.
	 */
	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(shortdescription);
		dest.writeString(link);
		dest.writeString(pubDate);
		dest.writeString(content);
		dest.writeString(category);
		dest.writeString(categoryId);
		dest.writeString(iservGUID);
		dest.writeString(schoolid);
		dest.writeString(schoolname);
		dest.writeString(imageURL);
		// Packs the five flags in a fixed order; adding a flag means changing this array and the
		// array size and indexes in the Parcel constructor together.
		dest.writeBooleanArray(new boolean[] { hideDate, external, pkardSecurity, showImage, descriptionEmpty });
		dest.writeInt(autoscroll);
		// The presence marker goes before the list so the reader knows whether to call
		// readTypedList.
		dest.writeInt(attachment != null ? 1 : 0);
		if (attachment != null)
			dest.writeTypedList(attachment);
	}

	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	/**
	 * a file attached to a bulletin
	 */
	public static class Attachment implements Parcelable {
		private String name;
		private String url;

		public Attachment() {
		}

		/**
		 * Reads name then url, the order writeToParcel writes them.
		 */
		public Attachment(Parcel in) {
			name = in.readString();
			url = in.readString();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(url);
		}

		public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
			public Attachment createFromParcel(Parcel in) {
				return new Attachment(in);
			}

			public Attachment[] newArray(int size) {
				return new Attachment[size];
			}
		};
	}
}
