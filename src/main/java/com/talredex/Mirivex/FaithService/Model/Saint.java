/*
 * Holds one saint entry that Gson fills from the JSON keys SaintId, iServGuid, Title, TextContent,
 * PubDate, Audio and Link, and makes it Parcelable. The parcel sequence differs from the field
 * declaration order: pubDate comes before textContent, and link comes before audioUrl.
 * writeToParcel and the Parcel constructor share that sequence.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Saint implements Parcelable {

    @SerializedName("SaintId")
    private int saintId;
    @SerializedName("iServGuid")
    private String iServGuid;
    @SerializedName("Title")
    private String title;
    @SerializedName("TextContent")
    private String textContent;
    @SerializedName("PubDate")
    private String pubDate;
    @SerializedName("Audio")
    private String audioUrl;
    /**
     * Filled from the JSON key Link and parcelled sixth, before audioUrl.
     */
    @SerializedName("Link")
    private String link;



    /**
     * Leaves saintId at 0 and every string at null until Gson or the setters fill them.
     */
    public Saint() {

    }



    /* Parcelable interface implementation */


    public static final Parcelable.Creator<Saint> CREATOR
            = new Parcelable.Creator<Saint>() {

        public Saint[] newArray(int size) {
            return new Saint[size];
        }

        public Saint createFromParcel(Parcel in) {
            return new Saint(in);
        }
    };

    /**
     * The sequence is saintId, iServGuid, title, pubDate, textContent, link, audioUrl. When adding
     * a field, follow this sequence and the one in writeToParcel, not the field list above.
     */
    public Saint(Parcel in) {
        this.setSaintId(in.readInt());
        this.setiServGuid(in.readString());
        this.setTitle(in.readString());
        this.setPubDate(in.readString());
        this.setTextContent(in.readString());
        this.setLink(in.readString());
        this.setAudioUrl(in.readString());
    }

    /**
     * Mirrors the constructor exactly. For example, swapping pubDate and textContent here alone
     * would make getPubDate return the text content after unparcelling.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.getSaintId());
        out.writeString(this.getiServGuid());
        out.writeString(this.getTitle());
        out.writeString(this.getPubDate());
        out.writeString(this.getTextContent());
        out.writeString(this.getLink());
        out.writeString(this.getAudioUrl());
    }

    /**
     * Returns 0 because nothing written is a file descriptor.
     */
    public int describeContents() {
        return 0;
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

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setSaintId(int saintId) {
        this.saintId = saintId;
    }

    public int getSaintId() {
        return saintId;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }
}
