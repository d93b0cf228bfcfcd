/*
 * Holds one prayer that Gson fills from the JSON keys PrayerId, iServGuid, Title, PrayerText,
 * Image and Sort, and makes it Parcelable. writeToParcel writes two ints and four strings through
 * the getters in a fixed sequence. The Parcel constructor reads them back through the setters in
 * that same sequence.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Prayer implements Parcelable {

    @SerializedName("PrayerId")
    private int prayerId;
    @SerializedName("iServGuid")
    private String iServGuid;
    @SerializedName("Title")
    private String title;
    @SerializedName("PrayerText")
    private String prayerText;
    @SerializedName("Image")
    private String imageurl;
    /**
     * Kept as an int, so it is parcelled with writeInt and stays 0 when the JSON omits the key.
     */
    @SerializedName("Sort")
    private int sort;

    /**
     * Leaves prayerId and sort at 0 and the strings at null until Gson or the setters fill them.
     */
    public Prayer() {

    }



    /* Parcelable interface implementation */


    public static final Parcelable.Creator<Prayer> CREATOR
            = new Parcelable.Creator<Prayer>() {

        public Prayer[] newArray(int size) {
            return new Prayer[size];
        }

        public Prayer createFromParcel(Parcel in) {
            return new Prayer(in);
        }
    };

    /**
     * The sequence is prayerId, iServGuid, title, prayerText, imageurl, sort. It must match
     * writeToParcel field for field, including the int reads at both ends.
     */
    public Prayer(Parcel in) {
        this.setPrayerId(in.readInt());
        this.setiServGuid(in.readString());
        this.setTitle(in.readString());
        this.setPrayerText(in.readString());
        this.setImageurl(in.readString());
        this.setSort(in.readInt());
    }

    /**
     * The ints at the start and end are written with writeInt; the four strings between them are
     * written with writeString, which also accepts null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.getPrayerId());
        out.writeString(this.getiServGuid());
        out.writeString(this.getTitle());
        out.writeString(this.getPrayerText());
        out.writeString(this.getImageurl());
        out.writeInt(this.getSort());
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }


    public void setPrayerId(int prayerId) {
        this.prayerId = prayerId;
    }

    public int getPrayerId() {
        return prayerId;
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

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }
}
