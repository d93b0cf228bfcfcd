/*
 * Adds an author and a relative-time string to the fields BlogItem inherits from NewsItem, and
 * makes the whole item Parcelable. The Parcel carries eight inherited strings, a one-element
 * boolean array for showImage, then author and diffTime. The constructor and writeToParcel must
 * follow that same order.
 */
package com.talredex.Mirivex.Blog.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

/**
 * BlogItem holds, item data of one blog
 */
public class BlogItem extends NewsItem implements Parcelable {
	/**
	 * Both start as empty strings, so getters return non-null values until a caller sets null.
	 */
	private String author = "";
	private String diffTime = "";

	 public BlogItem(){}
	 
	 /**
	  * Mirrors writeToParcel field by field; any change to the order must be made in both places.
	  */
	 public BlogItem(Parcel in) {
		    this.setTitle(in.readString());
		    this.setDescription(in.readString());
		    this.setLink(in.readString());
		    this.setCategory(in.readString());
		    this.setPubDate(in.readString());
		    this.setContent(in.readString());
		    this.setiservGUID(in.readString());
		    this.setImageURL(in.readString());
		    // showImage travels as a one-element array; readBooleanArray throws if the array
		    // length here differs from the length that was written.
		    boolean arr[] = new boolean[1]; 
		    in.readBooleanArray(arr);
		    this.setShowImage(arr[0]);
		    
		    this.setAuthor(in.readString());
		    this.setDiffTime(in.readString());
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}
	
	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}

	public String getDiffTime() {
		return diffTime;
	}
	
	 @Override
	 public int describeContents() {
		return 0;
	 }
	 
	@Override
	public void writeToParcel(Parcel dest, int reqFlags) {
		dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeString(getLink());
        dest.writeString(getCategory());
        dest.writeString(getPubDate());
        dest.writeString(getContent());
        dest.writeString(getiServGUID());
        dest.writeString(getImageURL());
        // Wrapped in an array so the reader's one-element array matches it.
        dest.writeBooleanArray(new boolean[]{this.isShowImage()});
        dest.writeString(author);
        dest.writeString(diffTime);
	}

	/**
	 * Android looks up this field by the name CREATOR when it unparcels a BlogItem.
	 */
	public static final Parcelable.Creator<BlogItem> CREATOR
		= new Parcelable.Creator<BlogItem>() {
		public BlogItem createFromParcel(Parcel in) {
		    return new BlogItem(in);
		}
		
		public BlogItem[] newArray(int size) {
			return new BlogItem[size];
		}
	};
}
