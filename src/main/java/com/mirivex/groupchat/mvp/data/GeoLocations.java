/*
 * Holds a location name, address lines, and latitude and longitude as strings, and can be passed
 * between Android components as a Parcelable. writeToParcel writes location, addressLines, lat and
 * then lng, and the Parcel constructor reads them back in that order through CREATOR. The four
 * fields have package access, so classes in the same package can read and write them without the
 * setters.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoLocations implements Parcelable{
    /**
     * lat and lng stay strings, so nothing here checks that they hold numbers or valid coordinate
     * ranges.
     */
    String location, addressLines, lat, lng;

    public GeoLocations() {
    }

    /**
     * Reads the four strings in write order; swapping lat and lng on either side would silently
     * exchange the coordinates.
     */
    public GeoLocations(Parcel in) {
        location = in.readString();
        addressLines = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddressLines() {
        return addressLines;
    }

    public void setAddressLines(String addressLines) {
        this.addressLines = addressLines;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * The order of the two Creator methods does not matter; only the read and write order of the
     * fields does.
     */
    public static final Creator<GeoLocations> CREATOR = new Creator<GeoLocations>() {
        @Override
        public GeoLocations[] newArray(int size) {
            return new GeoLocations[size];
        }

        @Override
        public GeoLocations createFromParcel(Parcel source) {
            return new GeoLocations(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep location, addressLines, lat, lng in the same order that the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(addressLines);
        dest.writeString(lat);
        dest.writeString(lng);
    }
}
