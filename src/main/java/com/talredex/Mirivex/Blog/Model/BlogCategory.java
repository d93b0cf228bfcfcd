/*
 * Holds one blog category: name, id, school id and an int inActive value. The object can pass
 * between Android components as a Parcel. writeToParcel and the Parcel constructor use the same
 * field order, and CREATOR lets Android rebuild the object on the receiving side.
 */
package com.talredex.Mirivex.Blog.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BlogCategory holds, category data of one category
 */
public class BlogCategory implements Parcelable {
	 private String id,name,schoolid;
	 private int inActive;
	 
	 public BlogCategory(){}

	 /**
	  * Reads name, id, schoolid, then inActive, in the exact order writeToParcel writes them; if
	  * one order changes, the other must change with it.
	  */
	 public BlogCategory(Parcel o) {
	    this.setName(o.readString());
	    this.setId(o.readString());
	    this.setSchoolid(o.readString());
	    this.setInActive(o.readInt());
	 }


	 
	 public void setName(String name) {
		 this.name = name;
	 }
	 
	 public String getName() {
		 return this.name;
	 }
	 
	 public void setId(String id) {
		this.id = id;
	 }
	 
	 public String getId() {
		 return this.id;
	 }
	 
	 public String getSchoolid() {
		return schoolid;
	 }

	 public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	 }
	 
	 public void setInActive(int inActive) {
		 this.inActive = inActive;
	 }
	 
	 public int getInActive() {
		 return this.inActive;
	 }

	 /**
	  * Returns 0 because no file descriptors or other special objects are written.
	  */
	 public int describeContents() {
			return 0;
	 }
	 @Override
	 public void writeToParcel(Parcel dest, int arg1) {
	    dest.writeString(name);
	    dest.writeString(id);
	    dest.writeString(schoolid);
	    dest.writeInt(getInActive());	    
	 }
	 
	 /**
	  * Android looks up this public static field by the name CREATOR when it unparcels a
	  * BlogCategory.
	  */
	 public static final Parcelable.Creator<BlogCategory> CREATOR = new Parcelable.Creator<BlogCategory>() {
	     public BlogCategory createFromParcel(Parcel in) {
	         return new BlogCategory(in);
	     }
	
	     public BlogCategory[] newArray(int size) {
	         return new BlogCategory[size];
	     }
	 };
	    
	    
}
