/*
 * Holds a course section's title, id, free text and an ordered map of named field values, and
 * parcels them. The map is a LinkedHashMap, so fields keep the order in which each key was first
 * set, both through getValues and across parcelling. Parcelling writes the three strings, then the
 * field count, then each key followed by its value.
 */
package com.talredex.Mirivex.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A section of a course: a title, named fields and a text.
 */
public class Section implements Parcelable {
	/**
	 * Strings start empty rather than null so callers can trim or test them directly; a setter or
	 * the Parcel constructor can still store null.
	 */
	private String title   = "";
	private String id      = "";
	private String content = "";
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public Section() {
	}

	public Section(Parcel in) {
		title   = in.readString();
		id      = in.readString();
		content = in.readString();

		// The count written by writeToParcel says how many key and value pairs follow; each pair
		// is read key first.
		int count = in.readInt();
		for( int i = 0; i < count; i++ ) {
			values.put( in.readString(), in.readString() );
		}
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setId( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Setting an existing key replaces its value but keeps its original position in the map.
	 */
	public void setValue( String key, String value ) {
		values.put( key, value );
	}

	public String getValue( String key ) {
		return values.get( key );
	}

	/**
	 * Returns the live map itself, so changes made through it alter this section.
	 */
	public Map<String, String> getValues() {
		return values;
	}

	public void setContent( String content ) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String toString() {
		return title + " " + values.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString( title );
		out.writeString( id );
		out.writeString( content );

		out.writeInt( values.size() );
		for( Map.Entry<String, String> entry : values.entrySet() ) {
			out.writeString( entry.getKey() );
			out.writeString( entry.getValue() );
		}
	}

	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
	    public Section createFromParcel(Parcel in) {
	        return new Section(in);
	    }

	    public Section[] newArray(int size) {
	        return new Section[size];
	    }
	};
}
