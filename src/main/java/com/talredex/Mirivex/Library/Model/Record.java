/*
 * Catalog record that Android can pass in a Parcel, holding seven text fields and an ordered list
 * of Detail name and value entries. Record writes its strings and then the Detail list through
 * Detail.CREATOR, and Detail writes its multiLine flag as the int 1 or 0. Every string field
 * starts as an empty string, so a new record returns "" rather than null until a setter or a
 * parcel changes it. Each Parcel constructor must read in the order its writeToParcel writes.
 */
package com.talredex.Mirivex.Library.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog record of the library search, with its detail lines.
 */
public class Record implements Parcelable {

	private String bookTitle = "";
	private String author = "";
	private String publisher = "";
	private String imageURL = "";
	private String bookid = "";
	private String callNumber = "";
	private String status = "";
	/**
	 * Starts empty; addToDescription appends entries in order and getDescription returns this same
	 * list, not a copy.
	 */
	private List<Detail> description = new ArrayList<Detail>();

	public static class Detail implements Parcelable {
		private String name = "";
		private String value = "";
		private boolean multiLine;

		public Detail() {
		}

		/**
		 * Reads name, value and then the flag, matching the order of writeToParcel below.
		 */
		public Detail(Parcel in) {
			name = in.readString();
			value = in.readString();
			// Only the int 1 reads as true; any other value reads as false, matching the 1 or 0
			// written below.
			multiLine = in.readInt() == 1;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(value);
			dest.writeInt(multiLine ? 1 : 0);
		}

		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {
			public Detail createFromParcel(Parcel in) {
				return new Detail(in);
			}

			public Detail[] newArray(int size) {
				return new Detail[size];
			}
		};

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isMultiLine() {
			return multiLine;
		}

		public void setMultiLine(boolean multiLine) {
			this.multiLine = multiLine;
		}
	}

	public Record() {
	}

	/**
	 * Reads the seven strings in the order writeToParcel writes them, then the details.
	 */
	public Record(Parcel in) {
		bookTitle = in.readString();
		author = in.readString();
		publisher = in.readString();
		imageURL = in.readString();
		bookid = in.readString();
		callNumber = in.readString();
		status = in.readString();
		// Fills the list created at the field declaration, building each entry with
		// Detail.CREATOR.
		in.readTypedList(description, Detail.CREATOR);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookTitle);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(imageURL);
		dest.writeString(bookid);
		dest.writeString(callNumber);
		dest.writeString(status);
		dest.writeTypedList(description);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
		public Record createFromParcel(Parcel in) {
			return new Record(in);
		}

		public Record[] newArray(int size) {
			return new Record[size];
		}
	};

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the live list, so edits through it change the record.
	 */
	public List<Detail> getDescription() {
		return description;
	}

	public void addToDescription(Detail detail) {
		description.add(detail);
	}
}
