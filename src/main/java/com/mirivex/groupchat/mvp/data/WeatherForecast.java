/*
 * Holds one forecast entry as eleven Strings: day and date, an icon key, a plain and a C-suffixed
 * value for both the low and the high temperature, precipitation and sky text, and two image
 * references. It is Parcelable. writeToParcel writes the fields in one order, starting with day
 * and date rather than following the declarations, and the Parcel constructor, via CREATOR, reads
 * them back in exactly that order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherForecast  implements Parcelable {
    /**
     * Temperatures are kept as Strings, so no unit conversion or numeric check happens here. Each
     * C-suffixed value is set independently of its plain counterpart, and nothing keeps the two
     * consistent.
     */
    private String keyTempLow;
    private String keyTempLowC;
    private String date;
    private String keyTempHigh;
    private String keyTempHighC;
    private String precipString;
    private String SkyString;
    private String keyIcon;
    private String day;
    private String Image1x;
    private String Image2x;

    public static Parcelable.Creator<WeatherForecast> CREATOR = new Parcelable.Creator<WeatherForecast>() {
        public WeatherForecast createFromParcel(Parcel source) {
            return new WeatherForecast(source);
        }

        public WeatherForecast[] newArray(int size) {
            return new WeatherForecast[size];
        }
    };

    public WeatherForecast() {
    }

    /**
     * The read order is day, date, keyIcon, low, lowC, high, highC, precipitation, sky, Image1x,
     * Image2x, the same as writeToParcel. A field added to only one side would shift every later
     * value, for example putting a temperature into the precipitation text.
     */
    public WeatherForecast(Parcel parcel) {
        day = parcel.readString();
        date = parcel.readString();
        keyIcon  = parcel.readString();
        keyTempLow = parcel.readString();
        keyTempLowC = parcel.readString();
        keyTempHigh = parcel.readString();
        keyTempHighC = parcel.readString();
        precipString = parcel.readString();
        SkyString  = parcel.readString();
        Image1x  = parcel.readString();
        Image2x  = parcel.readString();
    }


    /**
     * flags is not used, and each null field round-trips as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(date);
        dest.writeString(keyIcon);
        dest.writeString(keyTempLow);
        dest.writeString(keyTempLowC);
        dest.writeString(keyTempHigh);
        dest.writeString(keyTempHighC);
        dest.writeString(precipString);
        dest.writeString(SkyString);
        dest.writeString(Image1x);
        dest.writeString(Image2x);

    }


    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKeyIcon() {
        return keyIcon;
    }

    public void setKeyIcon(String keyIcon) {
        this.keyIcon = keyIcon;
    }

    public String getKeyTempLow() {
        return keyTempLow;
    }

    public void setKeyTempLow(String keyTempLow) {
        this.keyTempLow = keyTempLow;
    }

    /**
     * The matching setter, setKeyTempHigh, appears further down after the C-suffixed accessors. It
     * writes the same keyTempHigh field this getter returns.
     */
    public String getKeyTempHigh() {
        return keyTempHigh;
    }


    public String getKeyTempLowC() {
        return keyTempLowC;
    }

    public void setKeyTempLowC(String keyTempLowC) {
        this.keyTempLowC = keyTempLowC;
    }

    public String getKeyTempHighC() {
        return keyTempHighC;
    }

    public void setKeyTempHighC(String keyTempHighC) {
        this.keyTempHighC = keyTempHighC;
    }

    public void setKeyTempHigh(String keyTempHigh) {
        this.keyTempHigh = keyTempHigh;
    }


    public String getPrecipString() {
        return precipString;
    }

    public void setPrecipString(String precipString) {
        this.precipString = precipString;
    }

    public String getSkyString() {
        return SkyString;
    }

    public void setSkyString(String skyString) {
        SkyString = skyString;
    }

    public String getImage1x() {
        return Image1x;
    }

    public void setImage1x(String image1x) {
        Image1x = image1x;
    }

    public String getImage2x() {
        return Image2x;
    }

    public void setImage2x(String image2x) {
        Image2x = image2x;
    }

    /**
     * Returns 0 because no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
