/*
 * Holds one contact form definition and passes it between components as a Parcelable. The
 * definition has a text color, a required-field note and prefix, a list of input fields and a list
 * of link lines. Each class writes its values in a fixed order in writeToParcel, and its Parcel
 * constructor reads them back in the same order, so both sides must change together. The nested
 * Field and Line lists are written with writeTypedList after the three strings.
 */
package com.talredex.Mirivex.Contact.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactLayout implements Parcelable {

	/**
	 * The lists start empty, so addField, addLine and readTypedList in the parcel constructor can
	 * append without a null check. The setters replace the list objects and the getters return
	 * them as they are, so callers share the live lists.
	 */
	private ArrayList<Field> fields = new ArrayList<Field>();
	private ArrayList<Line> lines = new ArrayList<Line>();
	private String textcolor = "";
	private String reqNote = "";
	private String reqPrefix = "";

	public ContactLayout() {

	}

	/**
	 * The read order must match writeToParcel: the three strings, then fields, then lines.
	 */
	public ContactLayout(Parcel parcel) {
		setTextColor(parcel.readString());
		setReqNote(parcel.readString());
		setReqPrefix(parcel.readString());
		parcel.readTypedList(fields, Field.CREATOR);
		parcel.readTypedList(lines, Line.CREATOR);
	}

	public void setTextColor(String color) {
		textcolor = color;
	}

	public String getTextColor() {
		return textcolor;
	}

	public void setReqNote(String reqNote) {
		this.reqNote = reqNote;
	}

	public String getReqNote() {
		return reqNote;
	}

	public void setReqPrefix(String reqPrefix) {
		this.reqPrefix = reqPrefix;
	}

	public String getReqPrefix() {
		return reqPrefix;
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public void addLine(Line line) {
		lines.add(line);
	}

	public void setFields(ArrayList<Field> fields) {
		this.fields = fields;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.getTextColor());
		parcel.writeString(this.getReqNote());
		parcel.writeString(this.getReqPrefix());
		parcel.writeTypedList(this.getFields());
		parcel.writeTypedList(this.getLines());
	}

	public static final Parcelable.Creator<ContactLayout> CREATOR = new Parcelable.Creator<ContactLayout>() {
		public ContactLayout createFromParcel(Parcel in) {
			return new ContactLayout(in);
		}

		public ContactLayout[] newArray(int size) {
			return new ContactLayout[size];
		}
	};

	/**
	 * One input of the form. type and required are plain integers whose meaning is set by whoever
	 * builds the layout. items holds choice values, and hasFieldItems records that the field
	 * offers them.
	 */
	public static class Field implements Parcelable {

		private String title;
		private int type;
		private String hint;
		private int required;
		private boolean hasFieldItems = false;
		/**
		 * Starts empty so that addToItems and readStringList can append directly. setItems
		 * replaces the list object.
		 */
		private ArrayList<String> items = new ArrayList<String>();
		private String fieldname;
		private String groupName;

		public Field() {

		}

		/**
		 * The read order follows writeToParcel, not the declaration order: title, placeholder,
		 * type, fieldname, required, the items flag as text, items, then groupName.
		 */
		public Field(Parcel parcel) {
			this.setTitle(parcel.readString());
			this.setPlaceHolder(parcel.readString());
			this.setType(parcel.readInt());
			this.setFieldname(parcel.readString());
			this.setRequired(parcel.readInt());
			// The flag travels as the string "true" or "false". Any other text reads back as
			// false.
			this.setCheckItems((parcel.readString())
					.equalsIgnoreCase("true") ? true : false);
			parcel.readStringList(items);
			this.setGroupName(parcel.readString());
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return (title);
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public String getFieldname() {
			return fieldname;
		}

		public void setFieldname(String fieldname) {
			this.fieldname = fieldname;
		}

		public void setPlaceHolder(String hint) {
			this.hint = hint;
		}

		public String getPlaceHolder() {
			return hint;
		}

		public void setRequired(int required) {
			this.required = required;
		}

		public int getRequired() {
			return (required);
		}

		public void setCheckItems(boolean bool) {
			hasFieldItems = bool;
		}

		public void addToItems(String fieldItem) {
			items.add(fieldItem);
		}

		public void setItems(ArrayList<String> value) {
			this.items = value;
		}

		public ArrayList<String> getItems() {
			return items;
		}

		public boolean hasItems() {
			return this.hasFieldItems;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(this.getTitle());
			parcel.writeString(this.getPlaceHolder());
			parcel.writeInt(this.getType());
			parcel.writeString(this.getFieldname());
			parcel.writeInt(this.getRequired());
			// The boolean is written as text, which the Parcel constructor turns back into a
			// boolean by comparing with "true".
			parcel.writeString(this.hasItems() ? "true" : "false");
			parcel.writeStringList(items);
			parcel.writeString(this.getGroupName());
		}

		public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
			public Field[] newArray(int size) {
				return new Field[size];
			}

			public Field createFromParcel(Parcel parcel) {
				return new Field(parcel);
			}
		};

	}

	/**
	 * One displayed line of the form, with its link and link type kept as plain strings.
	 */
	public static class Line implements Parcelable {
		private String display;
		private String link;
		private String linktype;

		public Line() {

		}

		/**
		 * Reads display, link and link type in the same order writeToParcel writes them.
		 */
		public Line(Parcel parcel) {
			this.setDisplay(parcel.readString());
			this.setLink(parcel.readString());
			this.setLinkType(parcel.readString());
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public String getDisplay() {
			return (display);
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getLink() {
			return (link);
		}

		public void setLinkType(String linkType) {
			this.linktype = linkType;
		}

		public String getLinkType() {
			return linktype;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(this.getDisplay());
			parcel.writeString(this.getLink());
			parcel.writeString(this.getLinkType());
		}

		public static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {
			public Line[] newArray(int size) {
				return new Line[size];
			}

			public Line createFromParcel(Parcel parcel) {
				return new Line(parcel);
			}
		};

	}

}
