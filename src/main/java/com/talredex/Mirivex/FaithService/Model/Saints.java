/*
 * Wraps the list of Saint entries that Gson reads from the JSON array saints. The list is
 * parcelled with writeTypedList, which delegates each element to Saint.writeToParcel, and restored
 * through Saint.CREATOR.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Saints implements Parcelable {

    @SerializedName("saints")
    public List<Saint> saints;

    /***
     * Constructor
     */
    public Saints() {
        // Starts empty so getSaints returns an empty list rather than null before data arrives.
        saints = new ArrayList<Saint>();
    }

    public List<Saint> getSaints() {
        return saints;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setSaints(ArrayList<Saint> saints) {
        this.saints = saints;
    }

    public static final Parcelable.Creator<Saints> CREATOR
            = new Parcelable.Creator<Saints>() {

        public Saints[] newArray(int size) {
            return new Saints[size];
        }

        public Saints createFromParcel(Parcel in) {
            return new Saints(in);
        }
    };

    /**
     * Creates the list before reading, because readTypedList fills the list it is given.
     */
    public Saints(Parcel in) {
        saints = new ArrayList<Saint>();
        in.readTypedList(saints, Saint.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getSaints());
    }

    public int describeContents() {
        return 0;
    }
}
