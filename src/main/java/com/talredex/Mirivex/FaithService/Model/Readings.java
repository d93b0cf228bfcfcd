/*
 * Wraps the list of Reading entries that Gson reads from the JSON array under the key reading. The
 * list is parcelled as a typed list: each element uses Reading.writeToParcel when written and
 * Reading.CREATOR when read back.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Readings implements Parcelable {

    @SerializedName("reading")
    public List<Reading> readings;

    /***
     * Constructor
     */
    public Readings() {
        // Starts empty, so getReadings never returns null for an instance built with this
        // constructor before Gson assigns the field.
        readings = new ArrayList<Reading>();
    }

    public List<Reading> getReadings() {
        return readings;
    }

    /**
     * Assigns the given list itself, so the caller and this object share it.
     */
    public void setPrayers(ArrayList<Reading> readings) {
        this.readings = readings;
    }

    public static final Parcelable.Creator<Readings> CREATOR
            = new Parcelable.Creator<Readings>() {

        public Readings[] newArray(int size) {
            return new Readings[size];
        }

        public Readings createFromParcel(Parcel in) {
            return new Readings(in);
        }
    };

    /**
     * Creates the list first, because readTypedList fills the list passed to it.
     */
    public Readings(Parcel in) {
        readings = new ArrayList<Reading>();
        in.readTypedList(readings, Reading.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getReadings());
    }

    public int describeContents() {
        return 0;
    }
}
