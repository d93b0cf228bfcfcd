/*
 * Models a multimedia feed as a list of Feed channels, each carrying its own lists of Image, Media
 * and News items beside its descriptive strings. The outer MultimediaFeed only collects channels
 * through addFeed and can be emptied with doClear for reuse; it is not itself Parcelable, while
 * Feed and every item type are, so one channel can be passed between Android components with all
 * its items. Each Parcelable writes its fields in a fixed order that its Parcel constructor reads
 * back in the same order. News reuses Media's fields and parcel format and adds only its own
 * CREATOR.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The multimedia feed: its channels (feeds) with their images, media items and news.
 */
public class MultimediaFeed {

	/**
	 * One channel of the multimedia feed
	 */
	public static class Feed implements Parcelable {

		/**
		 * An image of an image channel
		 */
		public static class Image implements Parcelable {
			/**
			 * All image fields are strings; dates and URLs are stored as given, unparsed.
			 */
			private String title, caption, highResURL, lowResURL, createdOn;

			public Image() {}

			/**
			 * Reads the five strings in the order writeToParcel writes them.
			 */
			public Image(Parcel in) {
				title = in.readString();
				caption = in.readString();
				highResURL = in.readString();
				lowResURL = in.readString();
				createdOn = in.readString();
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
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

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(title);
				dest.writeString(caption);
				dest.writeString(highResURL);
				dest.writeString(lowResURL);
				dest.writeString(createdOn);
			}

			public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
				public Image createFromParcel(Parcel in) {
					return new Image(in);
				}

				public Image[] newArray(int size) {
					return new Image[size];
				}
			};
		}

		/**
		 * A media item (podcast, file, link) of a media channel
		 */
		public static class Media implements Parcelable {
			private String title, link, thumbUrl, createdOn;

			public Media() {}

			/**
			 * Field order must match writeToParcel below; News relies on this constructor through
			 * super(in).
			 */
			public Media(Parcel in) {
				title = in.readString();
				link = in.readString();
				thumbUrl = in.readString();
				createdOn = in.readString();
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public String getLink() {
				return link;
			}

			public void setThumbUrl(String thumbUrl) {
				this.thumbUrl = thumbUrl;
			}

			public String getThumbUrl() {
				return thumbUrl;
			}

			public void setCreatedOn(String createdOn) {
				this.createdOn = createdOn;
			}

			public String getCreatedOn() {
				return createdOn;
			}

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(title);
				dest.writeString(link);
				dest.writeString(thumbUrl);
				dest.writeString(createdOn);
			}

			public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
				public Media createFromParcel(Parcel in) {
					return new Media(in);
				}

				public Media[] newArray(int size) {
					return new Media[size];
				}
			};
		}

		/**
		 * A news item of a news channel
		 */
		public static class News extends Media {

			public News() {}

			/**
			 * News has no fields of its own, so it reads exactly what Media writes.
			 */
			public News(Parcel in) {
				super(in);
			}

			/**
			 * Its own CREATOR makes parcel reading produce News objects; Media's CREATOR would
			 * produce plain Media.
			 */
			public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
				public News createFromParcel(Parcel in) {
					return new News(in);
				}

				public News[] newArray(int size) {
					return new News[size];
				}
			};
		}

		private String defaultID, name, type, ID, URL, icon, createdOn;
		/**
		 * The three item lists are created here, before any constructor body runs, so the getters
		 * never return null and the Parcel constructor can read straight into them.
		 */
		private List<Image> images = new ArrayList<Image>();
		private ArrayList<Media> medias = new ArrayList<Media>();
		private ArrayList<News> news = new ArrayList<News>();

		public Feed() {}

		/**
		 * Reads the seven strings and then the three lists, in writeToParcel's order.
		 */
		public Feed(Parcel in) {
			defaultID = in.readString();
			name = in.readString();
			type = in.readString();
			ID = in.readString();
			URL = in.readString();
			icon = in.readString();
			createdOn = in.readString();
			// readTypedList fills the lists the field initialisers already created, which are
			// empty at this point, so the rebuilt lists hold exactly the parcelled items.
			in.readTypedList(images, Image.CREATOR);
			// Items are rebuilt through Media.CREATOR, so a News stored in medias comes back as a
			// plain Media.
			in.readTypedList(medias, Media.CREATOR);
			in.readTypedList(news, News.CREATOR);
		}

		public void setDefaultID(String defaultID) {
			this.defaultID = defaultID;
		}

		public String getDefaultID() {
			return defaultID;
		}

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

		public void setURL(String URL) {
			this.URL = URL;
		}

		public String getURL() {
			return URL;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getIcon() {
			return icon;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public void addImages(Image image) {
			images.add(image);
		}

		/**
		 * Returns the live list, so changes made by the caller change the channel itself.
		 */
		public List<Image> getImages() {
			return images;
		}

		public void addMedia(Media media) {
			medias.add(media);
		}

		public ArrayList<Media> getMedias() {
			return medias;
		}

		public void addNews(News newsItem) {
			news.add(newsItem);
		}

		public ArrayList<News> getNews() {
			return news;
		}

		@Override
		public String toString() {
			// Returns the name, null when it was never set.
			return name;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(defaultID);
			dest.writeString(name);
			dest.writeString(type);
			dest.writeString(ID);
			dest.writeString(URL);
			dest.writeString(icon);
			dest.writeString(createdOn);
			// The lists follow the strings in the order images, medias, news, matching the Parcel
			// constructor.
			dest.writeTypedList(images);
			dest.writeTypedList(medias);
			dest.writeTypedList(news);
		}

		public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
			public Feed createFromParcel(Parcel in) {
				return new Feed(in);
			}

			public Feed[] newArray(int size) {
				return new Feed[size];
			}
		};
	}

	/**
	 * Channels in the order they were added; duplicates are kept.
	 */
	private ArrayList<Feed> feeds = new ArrayList<Feed>();

	public void addFeed(Feed feed) {
		feeds.add(feed);
	}

	public ArrayList<Feed> getFeeds() {
		return feeds;
	}

	/**
	 * Drops the channels read so far
	 */
	public void doClear() {
		// Empties the list in place, so a list obtained earlier from getFeeds becomes empty too.
		feeds.clear();
	}
}
