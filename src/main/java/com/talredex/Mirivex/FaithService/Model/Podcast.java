/*
 * Describes one podcast entry that Gson fills from the JSON keys named in SerializedName, and
 * makes it Parcelable. writeToParcel writes one int and then six strings through the getters. The
 * Parcel constructor reads them back through the setters in the same order, so a change to either
 * sequence must be repeated in the other.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Podcast implements Parcelable {

    /**
     * Filled from the JSON key ReadingId; a different key name leaves this field at 0.
     */
    @SerializedName("ReadingId")
    private int podcastId;
    @SerializedName("iServGuid")
    private String iServGuid;
    @SerializedName("Title")
    private String title;
    @SerializedName("PrayerText")
    private String prayerText;
    @SerializedName("Image")
    private String imageurl;
    @SerializedName("Audio")
    private String audioUrl;
    @SerializedName("PubDate")
    private String pubDate;

    /**
     * Leaves every field at its default, 0 or null, until Gson or the setters assign it.
     */
    public Podcast() {

    }



    /* Parcelable interface implementation */


    public static final Parcelable.Creator<Podcast> CREATOR
            = new Parcelable.Creator<Podcast>() {

        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }

        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }
    };

    /**
     * Reads podcastId first with readInt, then iServGuid, title, prayerText, imageurl, audioUrl
     * and pubDate with readString. This mirrors writeToParcel exactly.
     */
    public Podcast(Parcel in) {
        this.setPodcastId(in.readInt());
        this.setiServGuid(in.readString());
        this.setTitle(in.readString());
        this.setPrayerText(in.readString());
        this.setImageurl(in.readString());
        this.setAudioUrl(in.readString());
        this.setPubDate(in.readString());
    }

    public void writeToParcel(Parcel out, int flags) {
        // The id is a primitive written with writeInt, so an id that was never set travels as 0
        // rather than null.
        out.writeInt(this.getPodcastId());
        out.writeString(this.getiServGuid());
        out.writeString(this.getTitle());
        out.writeString(this.getPrayerText());
        out.writeString(this.getImageurl());
        out.writeString(this.getAudioUrl());
        out.writeString(this.getPubDate());
    }

    /**
     * Returns 0 since nothing written here is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }


    public void setPodcastId(int podcastId) {
        this.podcastId = podcastId;
    }

    public int getPodcastId() {
        return podcastId;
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

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDate() {
        return pubDate;
    }
}
