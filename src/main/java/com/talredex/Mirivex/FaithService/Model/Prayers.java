/*
 * Wraps the list of Prayer entries that Gson reads from the JSON array prayers. The list is
 * parcelled with writeTypedList, which delegates each element to Prayer.writeToParcel, and rebuilt
 * through Prayer.CREATOR.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Prayers implements Parcelable {

    @SerializedName("prayers")
    public List<Prayer> prayers;

    /***
     * Constructor
     */
    public Prayers() {
        // Starts empty so getPrayers returns an empty list rather than null when no data has been
        // loaded.
        prayers = new ArrayList<Prayer>();
    }

    public List<Prayer> getPrayers() {
        return prayers;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setPrayers(ArrayList<Prayer> prayers) {
        this.prayers = prayers;
    }

    public static final Parcelable.Creator<Prayers> CREATOR
            = new Parcelable.Creator<Prayers>() {

        public Prayers[] newArray(int size) {
            return new Prayers[size];
        }

        public Prayers createFromParcel(Parcel in) {
            return new Prayers(in);
        }
    };

    /**
     * The list must exist before readTypedList runs, since that call fills the list it is given.
     */
    public Prayers(Parcel in) {
        prayers = new ArrayList<Prayer>();
        in.readTypedList(prayers, Prayer.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getPrayers());
    }

    public int describeContents() {
        return 0;
    }
}
