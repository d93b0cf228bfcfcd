/*
 * Wraps the list of Podcast entries that Gson reads from the JSON array under the key reading. The
 * list is parcelled as one typed list: each element goes through Podcast.writeToParcel, and each
 * is rebuilt with Podcast.CREATOR.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Podcasts implements Parcelable {

    @SerializedName("reading")
    public List<Podcast> podcasts;

    /***
     * Constructor
     */
    public Podcasts() {
        // Starts with an empty list so getReadings returns an empty list, not null, before
        // anything is loaded.
        podcasts = new ArrayList<Podcast>();
    }

    public List<Podcast> getReadings() {
        return podcasts;
    }

    /**
     * Stores the caller's list itself, so later changes to that list also show through
     * getReadings.
     */
    public void setPrayers(ArrayList<Podcast> podcasts) {
        this.podcasts = podcasts;
    }

    public static final Parcelable.Creator<Podcasts> CREATOR
            = new Parcelable.Creator<Podcasts>() {

        public Podcasts[] newArray(int size) {
            return new Podcasts[size];
        }

        public Podcasts createFromParcel(Parcel in) {
            return new Podcasts(in);
        }
    };

    /**
     * Creates the list before reading, because readTypedList fills an existing list rather than
     * returning a new one.
     */
    public Podcasts(Parcel in) {
        podcasts = new ArrayList<Podcast>();
        in.readTypedList(podcasts, Podcast.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getReadings());
    }

    public int describeContents() {
        return 0;
    }
}
