/*
 * Parcelable pair of strings, main_text and secondary_text, with getters and setters and a
 * no-argument constructor for building instances outside a parcel.
 */
package com.mirivex.groupchat.places;

import android.os.Parcel;
import android.os.Parcelable;

public class StructuredFormatting implements Parcelable {

    private String main_text;
    private String secondary_text;

    public StructuredFormatting() {

    }

    /**
     * Reads main_text then secondary_text, the order writeToParcel writes them; null strings
     * survive the round trip as null.
     */
    protected StructuredFormatting(Parcel in) {
        main_text = in.readString();
        secondary_text = in.readString();
    }

    public static final Creator<StructuredFormatting> CREATOR = new Creator<StructuredFormatting>() {
        @Override
        public StructuredFormatting createFromParcel(Parcel in) {
            return new StructuredFormatting(in);
        }

        @Override
        public StructuredFormatting[] newArray(int size) {
            return new StructuredFormatting[size];
        }
    };

    public String getMain_text() {
        return main_text;
    }

    public void setMain_text(String main_text) {
        this.main_text = main_text;
    }

    public String getSecondary_text() {
        return secondary_text;
    }

    public void setSecondary_text(String secondary_text) {
        this.secondary_text = secondary_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(main_text);
        parcel.writeString(secondary_text);
    }
}
