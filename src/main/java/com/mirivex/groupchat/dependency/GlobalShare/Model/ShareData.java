/*
 * Carries the texts and links to share, one String per field, and can be passed between components
 * as a Parcelable. Every field starts empty and every setter turns null into an empty string, so
 * getters never return null. writeToParcel and the Parcel constructor move all nine fields in the
 * same fixed order, so a field added to one must be added to the other at the same position.
 */
package com.mirivex.groupchat.dependency.GlobalShare.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object that will hold all the data to be shared it implements the parcelable interface
 * so it can be passed to an Intent
 */
public class ShareData implements Parcelable {
    /**
     * These empty defaults keep getters non-null even on an object that no setter has touched.
     */
    private String name = "";
    private String urlResource = "";
    private String urlImgThumbnail = "";
    private String caption = "";
    private String description = "";
    private String message = "";
    private String twitterMessage = "";
    private String emailSubject = "";
    private String emailBody = "";

    public ShareData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getUrlResource() {
        return urlResource;
    }

    public void setUrlResource(String urlResource) {
        this.urlResource = urlResource == null ? "" : urlResource;
    }

    public String getUrlImgThumbnail() {
        return urlImgThumbnail;
    }

    public void setUrlImgThumbnail(String urlImgThumbnail) {
        this.urlImgThumbnail = urlImgThumbnail == null ? "" : urlImgThumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption == null ? "" : caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public String getTwitterMessage() {
        return twitterMessage;
    }

    public void setTwitterMessage(String twitterMessage) {
        this.twitterMessage = twitterMessage == null ? "" : twitterMessage;
    }

    /**
     * Returns name unchanged when it fits in size characters. Otherwise it keeps size - 1
     * characters and appends an ellipsis, so the result is exactly size long; for example,
     * "Conference" with size 5 gives "Conf…". Expects size to be at least 1 whenever name is
     * longer than size.
     */
    public String getShortenedName(int size) {
        if (name.length() > size)
            return name.substring(0, size - 1) + "\u2026";
        else
            return name;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject == null ? "" : emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody == null ? "" : emailBody;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in this order and read back in the same order by the Parcel
        // constructor, because Parcel data carries no field names.
        dest.writeString(this.getName());
        dest.writeString(this.getUrlResource());
        dest.writeString(this.getUrlImgThumbnail());
        dest.writeString(this.getCaption());
        dest.writeString(this.getDescription());
        dest.writeString(this.getMessage());
        dest.writeString(this.getTwitterMessage());
        dest.writeString(this.getEmailSubject());
        dest.writeString(this.getEmailBody());

    }

    /**
     * Used by the Parcelable machinery to rebuild ShareData instances and arrays from a Parcel.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * Constructor used to re-build the object from a Parcel
     *
     * @param parcel object to created the object from
     */
    public ShareData(Parcel parcel) {
        // Reads go through the setters, so a null string in the parcel comes back as an empty
        // string.
        this.setName(parcel.readString());
        this.setUrlResource(parcel.readString());
        this.setUrlImgThumbnail(parcel.readString());
        this.setCaption(parcel.readString());
        this.setDescription(parcel.readString());
        this.setMessage(parcel.readString());
        this.setTwitterMessage(parcel.readString());
        this.setEmailSubject(parcel.readString());
        this.setEmailBody(parcel.readString());
    }

}
