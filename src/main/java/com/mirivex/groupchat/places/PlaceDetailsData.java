/*
 * Parcelable wrapper pairing a status string with one PlaceDetailResult. The nested result is
 * parceled through its own CREATOR, which is found via its class loader.
 */
package com.mirivex.groupchat.places;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceDetailsData implements Parcelable {

    private PlaceDetailResult result;
    private String status;

    public PlaceDetailsData() {
    }

    /**
     * Reads status before result, mirroring writeToParcel; changing one order without the other
     * misreads the parcel.
     */
    protected PlaceDetailsData(Parcel in) {
        status = in.readString();
        result = in.readParcelable(PlaceDetailResult.class.getClassLoader());
    }

    public static final Creator<PlaceDetailsData> CREATOR = new Creator<PlaceDetailsData>() {
        @Override
        public PlaceDetailsData createFromParcel(Parcel in) {
            return new PlaceDetailsData(in);
        }

        @Override
        public PlaceDetailsData[] newArray(int size) {
            return new PlaceDetailsData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        // The flags argument is passed on so the nested result is written under the same parceling
        // context.
        parcel.writeParcelable(result, i);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public PlaceDetailResult getResult() {
        return result;
    }

    public void setResult(PlaceDetailResult result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
