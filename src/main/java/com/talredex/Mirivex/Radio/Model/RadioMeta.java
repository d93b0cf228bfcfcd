/*
 * Now-playing text of a station, filled by Gson from a JSON object whose RadioMetaData key maps
 * onto the single field, and carried through a Parcel as one string. With no setter, the value
 * comes only from Gson or from a parcel.
 */
package com.talredex.Mirivex.Radio.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Now-playing information of a radio station: {"RadioMetaData":"Artist - Song"}.
 */
public class RadioMeta implements Parcelable {

    /**
     * The annotation binds the JSON key, so renaming the field does not change what Gson reads.
     */
    @SerializedName("RadioMetaData")
    private String radioMetaData;

    public RadioMeta() {
    }

    public RadioMeta(Parcel in) {
        radioMetaData = in.readString();
    }

    public String getRadioMetaData() {
        return radioMetaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(radioMetaData);
    }

    public static final Parcelable.Creator<RadioMeta> CREATOR = new Parcelable.Creator<RadioMeta>() {
        public RadioMeta createFromParcel(Parcel in) {
            return new RadioMeta(in);
        }

        public RadioMeta[] newArray(int size) {
            return new RadioMeta[size];
        }
    };
}
