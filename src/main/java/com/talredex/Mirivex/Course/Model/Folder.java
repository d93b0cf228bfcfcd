/*
 * Represents a folder node in a tree: a name, an id, a header image, a level, a partial flag, the
 * courses it holds and its child folders. As a Parcelable it writes itself recursively, so sending
 * the root sends the whole subtree. writeToParcel and readFromParcel must handle the fields in the
 * same order, with each list preceded by its size.
 */
package com.talredex.Mirivex.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Folder implements Parcelable {
	
	private String name 	 = "";
	private String id       = "";
	private boolean partial = false;
	/**
	 * Defaults to null, unlike name and id, which start as empty strings.
	 */
	private String HeaderImage = null;
	/**
	 * Defaults to 0 until setFolderLevel is called.
	 */
	private int folderLevel;
	
	private ArrayList<Course> courses = new ArrayList<Course>();
	private ArrayList<Folder> subfolders = new ArrayList<Folder>();
	
	public Folder() {
		super();
	}
	
	public Folder(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setId( String id ) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setPartial(boolean partial) {
		this.partial = partial;
	} 
	
	public boolean isPartial() {
		return partial;
	}
	
	public void addCourse(Course course) {
		this.courses.add(course);
	}
	
	public ArrayList<Course> getCourses() {
		return courses;
	}

	public int getCourseCount() {
		return courses.size();
	}
	
	public void addSubfolder(Folder subfolder) {
		this.subfolders.add(subfolder);
	}
	
	public ArrayList<Folder> getSubfolders() {
		return subfolders;
	}
	
	public int getSubfolderCount() {
		return subfolders.size();
	}
	
	public String getHeaderImage() {
		return HeaderImage;
	}
	
	public void setHeaderImage(String string) {
		HeaderImage = string;
	}

	public int getFolderLevel() {
		return folderLevel;
	}

	public void setFolderLevel(int level) {
		this.folderLevel = level;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(name);

		if( courses.size() > 0 ) {
			sb.append("\n");
			sb.append("Courses: ");
			sb.append(courses.toString());
		}
		
		if( subfolders.size() > 0 ) {
			sb.append("\n");
			sb.append("Subfolders: ");
			sb.append(subfolders.toString());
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
		out.writeString( id );
		out.writeString( HeaderImage );
		out.writeInt( folderLevel );

		// The partial flag travels as an int, 1 or 0, and readFromParcel treats any nonzero value
		// as true.
		if( partial ) {
			out.writeInt(1);
		}
		else {
			out.writeInt(0);
		}

		// Each list is prefixed with its size so the reader can loop the exact number of times.
		out.writeInt( courses.size() );
		for( Course course : courses ) {
			out.writeParcelable(course, i);
		}

		out.writeInt( subfolders.size() );
		for( Folder subfolder : subfolders ) {
			// Each subfolder writes its own courses and subfolders in turn, so deeper levels are
			// nested inside this parcel.
			out.writeParcelable(subfolder, i);
		}
	}

	public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
	    public Folder createFromParcel(Parcel in) {
	        return new Folder(in);
	    }

	    public Folder[] newArray(int size) {
	        return new Folder[size];
	    }
	};
	
	/**
	 * Reads in the written order: name, id, header image, level, partial, courses, subfolders.
	 * Items are appended to the existing lists.
	 */
	public void readFromParcel( Parcel in ) {
		name        = in.readString();
		id          = in.readString();
		HeaderImage = in.readString();
		folderLevel = in.readInt();

		partial = in.readInt() != 0;

		int courseCount = in.readInt();
		for( int i = 0; i < courseCount; i++ ) {
			addCourse( (Course) in.readParcelable(Course.class.getClassLoader()) );
		}

		int subfolderCount = in.readInt();
		for( int i = 0; i < subfolderCount; i++ ) {
			addSubfolder( (Folder) in.readParcelable(Folder.class.getClassLoader()) );
		}
	}
}
