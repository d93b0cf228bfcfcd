/*
 * Holds the texts and links that one share action needs. Every field starts empty, and every
 * setter turns null into an empty string, so the getters never return null. Instances move between
 * Android components through a Parcel. writeToParcel writes the nine fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * lists must be kept in step when a field is added, removed or moved, or values land in the wrong
 * fields. Callers choose which fields each share channel uses.
 */
package com.talredex.Mirivex.GlobalShare.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {

    private String name = "";
    private String urlResource = "";
    private String urlImgThumbnail = "";
    private String caption = "";
    private String description = "";
    private String message = "";
    private String twitterMessage = "";
    private String emailSubject = "";
    private String emailBody = "";

    public ShareData() {}

    /**
     * Reads the strings in exactly the order that writeToParcel writes them. Going through the
     * setters turns any null read back into an empty string.
     */
    public ShareData(Parcel parcel) {
        setName(parcel.readString());
        setUrlResource(parcel.readString());
        setUrlImgThumbnail(parcel.readString());
        setCaption(parcel.readString());
        setDescription(parcel.readString());
        setMessage(parcel.readString());
        setTwitterMessage(parcel.readString());
        setEmailSubject(parcel.readString());
        setEmailBody(parcel.readString());
    }

    public void setName(final String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {return name; }

    public void setUrlResource(final String urlResource) {
        this.urlResource = urlResource == null ? "" : urlResource;
    }

    public String getUrlResource() { return urlResource; }

    public void setUrlImgThumbnail(final String urlImgThumbnail) {
        this.urlImgThumbnail = urlImgThumbnail == null ? "" : urlImgThumbnail;
    }

    public String getUrlImgThumbnail() { return urlImgThumbnail; }

    public void setCaption(final String caption) {
        this.caption = caption == null ? "" : caption;
    }

    public String getCaption() { return caption; }

    public void setDescription(final String description) {
        this.description = description == null ? "" : description;
    }

    public String getDescription() { return description; }

    public void setMessage(final String message) {
        this.message = message == null ? "" : message;
    }

    public String getMessage() { return message; }

    public void setTwitterMessage(final String twitterMessage) {
        this.twitterMessage = twitterMessage == null ? "" : twitterMessage;
    }

    public String getTwitterMessage() { return twitterMessage; }

    /**
     * Cuts a name longer than maxLength to maxLength - 1 characters plus an ellipsis, so the
     * result is exactly maxLength long. For example, a 12-character name with maxLength 5 becomes
     * its first 4 characters and the ellipsis. When the name is longer than maxLength, maxLength
     * must be at least 1, or substring gets a negative end and throws.
     */
    public String getShortenedName(int maxLength) {
        if (name.length() > maxLength) {
            return this.name.substring(0, maxLength - 1) + "\u2026";
        }

        return name;
    }

    public String getEmailSubject() { return emailSubject; }

    public String getEmailBody() { return emailBody; }

    public void setEmailSubject(final String emailSubject) {
        this.emailSubject = emailSubject == null ? "" : emailSubject;
    }

    public void setEmailBody(final String emailBody) {
        this.emailBody = emailBody == null ? "" : emailBody;
    }

    /**
     * The flags argument is ignored, and each field is written as a plain string in the order the
     * Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeString(getUrlResource());
        parcel.writeString(getUrlImgThumbnail());
        parcel.writeString(getCaption());
        parcel.writeString(getDescription());
        parcel.writeString(getMessage());
        parcel.writeString(getTwitterMessage());
        parcel.writeString(getEmailSubject());
        parcel.writeString(getEmailBody());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a ShareData from a Parcel by delegating to the Parcel constructor.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        public ShareData createFromParcel(Parcel parcel) {
            return new ShareData(parcel);
        }

        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

}
