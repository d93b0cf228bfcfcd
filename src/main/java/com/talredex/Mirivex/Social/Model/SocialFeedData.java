/*
 * Bundles a list of LinkedIn items and a list of Facebook items into one Parcelable. Items are
 * appended with the insert methods. writeToParcel writes the LinkedIn list and then the Facebook
 * list, and the Parcel constructor reads them back in that order.
 */
package com.talredex.Mirivex.Social.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SocialFeedData implements Parcelable{
	
	ArrayList<LinkedinItem> linkedInData = new ArrayList<LinkedinItem>();
	ArrayList<FacebookItem> facebookData = new ArrayList<FacebookItem>();
	
	public SocialFeedData(){}
	
	/**
	 * readTypedList fills the lists already created at declaration, and the read order must match
	 * writeToParcel.
	 */
	public SocialFeedData(Parcel source){
		
		source.readTypedList(linkedInData, LinkedinItem.CREATOR);
		source.readTypedList(facebookData, FacebookItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(linkedInData);
		dest.writeTypedList(facebookData);
	}
	
public static final Parcelable.Creator<SocialFeedData> CREATOR = new Parcelable.Creator<SocialFeedData>() {
        
        @Override
        public SocialFeedData[] newArray(int size) {
             return new SocialFeedData[size];
        }
        @Override
        public SocialFeedData createFromParcel(Parcel source) {
        	
             return new SocialFeedData(source);
        }
   };
   
   public void insertFbItem(FacebookItem fbItem){
	   facebookData.add(fbItem);
   }
   
   public void insertLinkedInItem(LinkedinItem item){
	   linkedInData.add(item);
   }
   
   /**
    * Only the first LinkedIn item is exposed, and the result is null when the list is empty.
    */
   public LinkedinItem getLinkedInData(){
	  if (linkedInData != null && !linkedInData.isEmpty()){
		   return linkedInData.get(0);
	   }
	  else
		  return null;
   }

   /**
    * Returns the live list rather than a copy, so a caller's changes affect this object.
    */
   public ArrayList<FacebookItem> getFaceBookData(){
	   
	   return facebookData;
   }
}
