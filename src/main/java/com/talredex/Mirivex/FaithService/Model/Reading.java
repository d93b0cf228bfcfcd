/*
 * Holds one reading that Gson fills from the JSON keys named in SerializedName, and makes it
 * Parcelable. It has both a full PrayerText and a separate PrayerShortText. writeToParcel writes
 * an int followed by six strings through the getters. The Parcel constructor reads them back
 * through the setters in the same order.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Reading implements Parcelable {

    @SerializedName("ReadingId")
    private int readingId;
    @SerializedName("iServGuid")
    private String iServGuid;
    @SerializedName("Title")
    private String title;
    @SerializedName("PrayerText")
    private String prayerText;
    /**
     * Taken from its own JSON key, independent of prayerText; either one can be null while the
     * other is set.
     */
    @SerializedName("PrayerShortText")
    private String prayershorttext;
    @SerializedName("Image")
    private String imageurl;
    @SerializedName("Audio")
    private String audioUrl;

    /**
     * Leaves readingId at 0 and every string at null until Gson or the setters fill them.
     */
    public Reading() {

    }



    /* Parcelable interface implementation */


    public static final Parcelable.Creator<Reading> CREATOR
            = new Parcelable.Creator<Reading>() {

        public Reading[] newArray(int size) {
            return new Reading[size];
        }

        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }
    };

    /**
     * Reads readingId, iServGuid, title, prayerText, prayershorttext, imageurl, audioUrl. The
     * short text comes fifth, between prayerText and imageurl, which is where writeToParcel puts
     * it.
     */
    public Reading(Parcel in) {
        this.setReadingId(in.readInt());
        this.setiServGuid(in.readString());
        this.setTitle(in.readString());
        this.setPrayerText(in.readString());
        this.setPrayerShortText(in.readString());
        this.setImageurl(in.readString());
        this.setAudioUrl(in.readString());
    }

    /**
     * Any field added to Reading needs a write here and a read at the same position in the Parcel
     * constructor. Otherwise every value after it lands in the wrong field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.getReadingId());
        out.writeString(this.getiServGuid());
        out.writeString(this.getTitle());
        out.writeString(this.getPrayerText());
        out.writeString(this.getPrayerShortText());
        out.writeString(this.getImageurl());
        out.writeString(this.getAudioUrl());
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }


    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public int getReadingId() {
        return readingId;
    }

    public void setiServGuid(String iServGuid) {
        this.iServGuid = iServGuid;
    }

    public String getiServGuid() {
        return iServGuid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPrayerText(String prayerText) {
        this.prayerText = prayerText;
    }

    public String getPrayerText() {
        return prayerText;
    }

    public String getPrayerShortText() {
        return prayershorttext;
    }

    public void setPrayerShortText(String prayershorttext) {
        this.prayershorttext = prayershorttext;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
