/*
 * Holds one library contact (text fields plus lists of phone numbers, email addresses and links)
 * and carries it across Android Parcel boundaries. Each nested holder wraps a single string and
 * parcels only that string. Contact writes its seven leading strings, then the three typed lists,
 * then the image URL and link address. The Parcel constructor reads them back in exactly that
 * order. Fields start as empty strings and empty lists, so a new Contact holds no nulls until a
 * setter is given one.
 */
package com.talredex.Mirivex.Library.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable {
    private String name = "";
    private String contactTitle = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String latitude = "";
    private String longitude="";
    private String linkAddress="";
    /**
     * Starts as an empty list so that addPhones and readTypedList in the Parcel constructor always
     * have a list to fill.
     */
    private List<Phones> phones = new ArrayList<Phones>();	  
    private List<Emails> emails = new ArrayList<Emails>();
    private List<Links> links = new ArrayList<Links>();
    private String imageUrl = "";
    
    /**
     * Wraps one phone number; its whole parcel form is that single string.
     */
    public static class Phones implements Parcelable {
    	private String number;
    	
    	public Phones() {
    		
    	}
    	
    	/**
    	 * Reads exactly one string, matching the single writeString in writeToParcel.
    	 */
    	public Phones(Parcel in) {
    		setNumbers(in.readString());
		}

        public void setNumbers(String number) {
            this.number = number;
        }
        
    	public String getNumbers() {
    		return number;
    	}
    	
    	/**
    	 * Used by Contact's Parcel constructor when it rebuilds the phones list with
    	 * readTypedList.
    	 */
    	public static final Parcelable.Creator<Phones> CREATOR = new Parcelable.Creator<Phones>() {
			public Phones createFromParcel(Parcel in) {
		        return new Phones(in);
		    }
		
		    public Phones[] newArray(int size) {
		        return new Phones[size];
		    }
		};
       
        public int describeContents() {
            return 0;
        }
        
        /** save object in parcel */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getNumbers());
		}
	}
    
    /**
     * Wraps one email address and parcels it as a single string, like Phones.
     */
    public static class Emails implements Parcelable {
    	private String emaildisplay;
    	
    	public Emails() {    		
    	}
    	
    	public Emails(Parcel in) {
    		setEmail(in.readString());
		}

        public void setEmail(String emaildisplay) {
            this.emaildisplay = emaildisplay;
        }
        
    	public String getEmail() {
    		return emaildisplay;
    	}
    	
    	public static final Parcelable.Creator<Emails> CREATOR = new Parcelable.Creator<Emails>() {
			public Emails createFromParcel(Parcel in) {
		        return new Emails(in);
		    }
		
		    public Emails[] newArray(int size) {
		        return new Emails[size];
		    }
		};
       
        public int describeContents() {
            return 0;
        }
        
        /** save object in parcel */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getEmail());
		}
	}
    
    /**
     * Wraps one link's display text and parcels it as a single string, like Phones.
     */
    public static class Links implements Parcelable {
    	private String linksdisplay;
    	
    	public Links() {    		
    	}
    	
    	public Links(Parcel in) {
    		setLinks(in.readString());
		}

        public void setLinks(String linksdisplay) {
            this.linksdisplay = linksdisplay;
        }
        
    	public String getLinks() {
    		return linksdisplay;
    	}
    	
    	public static final Parcelable.Creator<Links> CREATOR = new Parcelable.Creator<Links>() {
			public Links createFromParcel(Parcel in) {
		        return new Links(in);
		    }
		
		    public Links[] newArray(int size) {
		        return new Links[size];
		    }
		};
       
        public int describeContents() {
            return 0;
        }
        
        /** save object in parcel */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getLinks());
		}
	}
    
    public Contact() {    		
	}
	
	/**
	 * Reads must follow writeToParcel field by field because a parcel carries no field names. If
	 * one read were dropped or moved, every later value would shift: for example, the title would
	 * receive address1.
	 */
	public Contact(Parcel in) {
		setName(in.readString());
		setContactTitle(in.readString());
		setAddress1(in.readString());
		setAddress2(in.readString());
		setAddress3(in.readString());
		setLatitude(in.readString());
		setLongitude(in.readString());
        
		/** retrieve lists of phones, emails and links */
		in.readTypedList(phones, Phones.CREATOR);
		// The lists are filled into the field-initialized lists, so they must sit after the seven
		// leading strings and before the image URL, as they are written.
		in.readTypedList(emails, Emails.CREATOR);
		in.readTypedList(links, Links.CREATOR);
		// Image URL and link address come last, after the lists, in the same order writeToParcel
		// uses.
		setImageUrl(in.readString());
		setLinkAddress(in.readString());
	}
	
	public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setContactTitle(String contactTitle) {
        this.contactTitle = contactTitle;
    }

    public String getContactTitle() {
        return contactTitle;
    }
    
    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public String getLinkAddress() {
        return linkAddress;
    }
    
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1() {
        return address1;
    }
    
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
    }
    
    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getAddress3() {
        return address3;
    }
    
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }
    
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }
    
    /**
     * Stores the caller's list itself, so later addPhones calls append to that list, and a null
     * list makes addPhones throw.
     */
    public void setPhones(List<Phones> phones) {
        this.phones = phones;
    }
    
    public void addPhones(Phones phone) {
        this.phones.add(phone);
    }
    
    /**
     * Returns the live list; changes made through it alter this contact and what writeToParcel
     * sends.
     */
    public List<Phones> getPhones() {
        return phones;
    }
    
    public void setEmails(List<Emails> emails) {
        this.emails = emails;
    }
    
    public void addEmails(Emails email) {
        this.emails.add(email);
    }
    
    public void addLinks(Links link) {
        this.links.add(link);
    }
    public void setLinks(List<Links> links) {
        this.links = links;
    }
    
    public List<Links> getLinks() {
        return links;
    }
    
    public List<Emails> getEmails() {
        return emails;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Rebuilds a Contact from a parcel and creates typed arrays; ContactParser hands it out
     * through getModelCreator.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
	        return new Contact(in);
	    }
	
	    public Contact[] newArray(int size) {
	        return new Contact[size];
	    }
	};
   
    /**
     * Zero means the parcel contains no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    /** save object in parcel */
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here defines the parcel layout that Contact(Parcel) reads back; both must
		// change together.
		dest.writeString(name);
		dest.writeString(contactTitle);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(address3);
		dest.writeString(latitude);
		dest.writeString(longitude);
        
		/** save lists of phones, emails and links in the parcel */
		dest.writeTypedList(getPhones());
		dest.writeTypedList(getEmails());
		dest.writeTypedList(getLinks());
		// Written after the three lists, matching the read position in the Parcel constructor.
		dest.writeString(imageUrl);
		dest.writeString(linkAddress);
	}
}
