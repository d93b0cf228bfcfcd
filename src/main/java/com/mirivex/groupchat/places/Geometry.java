/*
 * Parcelable wrapper for an optional latitude and longitude pair, written as a presence flag
 * followed by the two doubles.
 */
package com.mirivex.groupchat.places;

import android.os.Parcel;
import android.os.Parcelable;

public class Geometry implements Parcelable {

    private Location location;

    public Geometry() {
    }

    protected Geometry(Parcel in) {
        // A flag of 1 means the two doubles follow; with 0 nothing more is read and location stays
        // null.
        if (in.readInt() == 1) {
            location = new Location();
            location.lat = in.readDouble();
            location.lng = in.readDouble();
        }
    }

    public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
        @Override
        public Geometry createFromParcel(Parcel in) {
            return new Geometry(in);
        }

        @Override
        public Geometry[] newArray(int size) {
            return new Geometry[size];
        }
    };

    public Location getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flag lets a null location survive the round trip; the write order, lat then lng,
        // must match the constructor.
        parcel.writeInt(location == null ? 0 : 1);
        if (location != null) {
            parcel.writeDouble(location.lat);
            parcel.writeDouble(location.lng);
        }
    }

    /**
     * Not Parcelable itself and has no setters, so its private fields are set by the outer class's
     * constructor here or by reflection.
     */
    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
