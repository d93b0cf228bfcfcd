/*
 * Holds one counselor's profile as thirteen string fields and lets Android pass it between
 * components as a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * be changed together. Instances are filled one field at a time through the setters, for example
 * by the feed parser, and no field is checked or required.
 */
package com.talredex.Mirivex.Admissions.Counselor.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Counselor implements Parcelable{

    private String firstName;
    private String lastName;
    private String iServGUID;
    private String title;
    private String subTitle;
    private String phone;
    private String email;
    private String link;
    private String imgProfile;
    private String imgLarge;
    private String imgThumbnail;
    private String details;
    private String id;

    public Counselor ( ) { }

    /**
     * Values are read by position: each readString returns the next string written, so swapping
     * two lines here without swapping them in writeToParcel would put, for example, the phone into
     * the email field.
     */
    public Counselor ( Parcel source ) {
	
        setFirstName(source.readString ( ));
        setLastName ( source.readString ( ) );
        setiServGUID ( source.readString ( ) );
        setTitle ( source.readString ( ) );
        setSubTitle ( source.readString ( ) );
        setPhone ( source.readString ( ) );
        setEmail ( source.readString ( ) );
        setLink ( source.readString ( ) );
        setImgProfile ( source.readString ( ) );
        setImgLarge ( source.readString ( ) );
        setImgThumbnail ( source.readString ( ) );
        setDetails ( source.readString ( ) );
        setId ( source.readString ( ) );
    }
    
    public void setFirstName(String firstName){
	this.firstName = firstName;
    }
    
    public String getFirstName(){
	return firstName;
    }

    
    public void setLastName(String lastName){
	this.lastName = lastName;
    }
    
    public String getLastName(){
	return lastName;
    }
    
    public void setiServGUID(String iServGUID){
	this.iServGUID = iServGUID;
    }
    
    public String getIServGUID(){
	return iServGUID;
    }
    
    public void setTitle(String title){
	this.title = title;
    }
    
    public String getTitle(){
	return title;
    }
    
    public void setPhone(String phone){
	this.phone = phone;
    }
    
    public String getPhone( ) {
	
        return phone;
    }
    
    public void setEmail(String email){
	this.email = email;
    }
    
    public String getEmail( ) {
	
        return email;
    }
    
    public void setLink(String link){
	this.link = link;
    }
    
    public String getLink(){
	return link;
    }
    
    public void setImgProfile(String imgProfile){
	this.imgProfile = imgProfile;
    }
    
    public String getImgProfile(){
	return imgProfile;
    }
    
    public void setImgLarge(String imgLarge){
	this.imgLarge = imgLarge;
    }
    
    public String getImgLarge(){
	return imgLarge;
    }
    
    public void setImgThumbnail(String imgThumbnail){
	this.imgThumbnail = imgThumbnail;
    }
    
    public String getImgThumbnail(){
	return imgThumbnail;
    }
    
    public void setDetails(String details){
	this.details = details;
    }
    
    public String getDetails(){
	return details;
    }
    
    /**
     * Joins the two names with one space using string concatenation, so a null part appears as the
     * text "null"; firstName "Ann" with lastName null gives "Ann null".
     */
    public String getFullName(){
	return firstName + " " + lastName;
    }
    
    public void setSubTitle(String subTitle){
	this.subTitle = subTitle;
    }
    
    public String getSubTitle(){
	return subTitle;
    }

    public void setId(String id){
	this.id = id;
    }
    public String getId(){
	return id;
    }

    /**
     * Zero declares that the flattened data holds no file descriptors.
     */
    public int describeContents ( ) {
	
        return 0;
    }

    /**
     * The flags argument is ignored. The thirteen strings are written in the order the Parcel
     * constructor reads them, and a null field is written as null and read back as null.
     */
    public void writeToParcel ( Parcel dest, int flags ) {
	
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(iServGUID);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(link);
        dest.writeString(imgProfile);
        dest.writeString(imgLarge);
        dest.writeString(imgThumbnail);
        dest.writeString(details);
        dest.writeString(id);
    }
    
    
    /**
     * Android finds this field by name to rebuild Counselor objects and arrays from a Parcel, so
     * it must stay public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator < Counselor > CREATOR = new Parcelable.Creator < Counselor > ( ) {

	// Returns an array of the requested length with every slot null.
	public Counselor[] newArray ( int size ) {
        
	    return new Counselor[size];
        }
    
	public Counselor createFromParcel ( Parcel source ) {
        
	    return new Counselor ( source );
        }
    };
}
