/*
 * Parcelable holder for a place's geometry and two address strings, passed between Android
 * components. The parcel layout is adr_address, formatted_address, then geometry. The Parcel
 * constructor must read in exactly the order writeToParcel writes, or fields come back shifted.
 */
package com.mirivex.groupchat.places;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceDetailResult implements Parcelable {

    private Geometry geometry;
    private String adr_address;
    private String formatted_address;

    public PlaceDetailResult() {
    }

    protected PlaceDetailResult(Parcel in) {
        adr_address = in.readString();
        formatted_address = in.readString();
        // The Geometry class loader lets the parcel recreate the nested Parcelable; a null
        // geometry is written as null and read back as null.
        geometry = in.readParcelable(Geometry.class.getClassLoader());
    }

    public static final Creator<PlaceDetailResult> CREATOR = new Creator<PlaceDetailResult>() {
        @Override
        public PlaceDetailResult createFromParcel(Parcel in) {
            return new PlaceDetailResult(in);
        }

        @Override
        public PlaceDetailResult[] newArray(int size) {
            return new PlaceDetailResult[size];
        }
    };

    public String getAdr_address() {
        return adr_address;
    }

    public void setAdr_address(String adr_address) {
        this.adr_address = adr_address;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(adr_address);
        parcel.writeString(formatted_address);
        parcel.writeParcelable(geometry, i);
    }
}
