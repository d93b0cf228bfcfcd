/*
 * Holds one course entry's text fields and its list of sections, and classifies the entry by which
 * of those fields are filled in. It lets Android pass the entry between components as a Parcel.
 * writeToParcel and readFromParcel must handle the fields in the same order. Sections are written
 * after their count as nested parcelables, and the boolean flag is written last as a string.
 */
package com.talredex.Mirivex.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Course implements Parcelable {
	/**
	 * Type codes returned by getType, which picks one based on which content fields are non-empty.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_PDF  = 2;
	public static final int TYPE_HTML = 3;

	private String name       = "";
	private String subtext    = "";
	private String id         = "";
	private String link 	  = "";
	/**
	 * Unlike the other strings, linktype has no default and stays null until it is set.
	 */
	private String linktype;
	private String attachment = "";
	private String content    = "";
	private String image	  = "";

	private ArrayList<Section> sections = new ArrayList<Section>();
	private boolean pkardSecurity;

	public Course() {
	}
	
	public Course(Parcel parcel) {
		readFromParcel(parcel);
	}

	public boolean isPkardSecurity() {
		return pkardSecurity;
	}

	public void setPkardSecurity(boolean pkardSecurity) {
		this.pkardSecurity = pkardSecurity;
	}

	public void setName( String name ) {
		// The trimming setters call trim() on their argument, so a null argument throws
		// NullPointerException.
		this.name = name.trim();
	}
	
	public String getName() {
		return name;
	}

	public void setSubtext( String subtext ) {
		this.subtext = subtext.trim();
	}
	
	public String getSubtext() {
		return subtext;
	}
	
	public void setId( String id ) {
		this.id = id.trim();
	}

	public String getId() {
		return id;
	}

	public void setLink( String link ) {
		this.link = link.trim();
	}

	public String getLink() {
		return link;
	}

	public void setLinkType( String linktype ) {
		this.linktype = linktype;
	}

	public String getLinkType() {
		return linktype;
	}

	public void setAttachment( String attachment ) {
		this.attachment = attachment.trim();
	}

	public String getAttachment() {
		return attachment;
	}

	public void setContent( String content ) {
		// Content is stored untrimmed, so whitespace-only content still counts as non-empty in
		// getType.
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}

	public void addSection(Section section) {
		sections.add( section );
	}
	
	public ArrayList<Section> getSections() {
		return sections;
	}

	public int getSectionCount() {
		return sections.size();
	}

	public String getImage() {
		return image;
	}

	public void setImage( String image ) {
		this.image = image;
	}

	public int getType() {
		// Link wins over attachment, and attachment wins over content. For example, link "" with
		// attachment "a.pdf" and content "<p>x</p>" gives TYPE_PDF, and all three empty gives
		// TYPE_ITEM.
		if( !link.equalsIgnoreCase( "" ) ) {
			return TYPE_LINK;
		}
		else if( !attachment.equals("")) {
			return TYPE_PDF;
		}
		else if( !content.equals("")) {
			return TYPE_HTML;
		}
		else {
			return TYPE_ITEM;
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(name);

		if( sections.size() > 0 ) {
			sb.append("\n");
			sb.append("Sections: ");
			sb.append(sections.toString());
		}
		
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeString( name );
		out.writeString( subtext );
		out.writeString( id );
		out.writeString( link );
		// The string order here is the read order in readFromParcel, and the two must change
		// together.
		out.writeString( getLinkType() );
		out.writeString( attachment );
		out.writeString( content );
		out.writeString( image );

		// The count goes first so the reader knows how many readParcelable calls to make.
		out.writeInt( sections.size() );
		for( Section section : sections ) {
			out.writeParcelable(section, i);
		}
		// The flag is encoded as "true"/"false" text, and readFromParcel compares it ignoring
		// case.
		out.writeString( isPkardSecurity() ? "true" : "false" );
	}

	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
	    public Course createFromParcel(Parcel in) {
	        return new Course(in);
	    }

	    public Course[] newArray(int size) {
	        return new Course[size];
	    }
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them, and appends sections to the
	 * existing list.
	 */
	public void readFromParcel( Parcel in ) {
		name       = in.readString();
		subtext    = in.readString();
		id         = in.readString();
		link       = in.readString();
		setLinkType( in.readString() );
		attachment = in.readString();
		content    = in.readString();
		image	   = in.readString();
	
		int sectionCount = in.readInt();
		for( int i = 0; i < sectionCount; i++ ) {
			// Section's class loader is passed so the nested parcelable can be instantiated.
			addSection( (Section) in.readParcelable(Section.class.getClassLoader()) );
		}
	
		pkardSecurity = (in.readString().equalsIgnoreCase("true"));
	}
}
