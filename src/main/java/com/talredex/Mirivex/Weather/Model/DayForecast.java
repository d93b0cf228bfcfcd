/*
 * Carries one forecast day as plain strings (day name, date, two max/min pairs, precipitation, sky
 * code, sunrise, sunset) so a list of them can travel through a Bundle. The Parcel constructor
 * reads the ten strings in exactly the order writeToParcel writes them, and CREATOR is how Android
 * rebuilds instances from a parcel. Adding or moving a field means changing both sequences
 * together.
 */
package com.talredex.Mirivex.Weather.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayForecast implements Parcelable {
    private String dayOfWeek;
    private String date;
    private String maxTemp;
    private String minTemp;
    private String maxTempC;
    private String minTempC;
    private String precipitation;
    private String skyImage;
    private String sunRise;
    private String sunSet;

    /**
     * Leaves every field null until the setters fill it.
     */
    public DayForecast(){

    }
    /**
     * Reads fields by position, because parcelled strings carry no names. This order must stay
     * identical to writeToParcel, or values land in the wrong fields; swapping the first two
     * reads, for example, would swap date and day name.
     */
    public DayForecast(Parcel data) {
        setDayOfWeek(data.readString());
        setDate(data.readString());
        setMaxTemp(data.readString());
        setMinTemp(data.readString());
        setMaxTempC(data.readString());
        setMinTempC(data.readString());
        setPrecipitation(data.readString());
        setSkyImage(data.readString());
        setSunRise(data.readString());
        setSunSet(data.readString());
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public String getMaxTempC() {
        return maxTempC;
    }

    public void setMaxTempC(String maxTempC) {
        this.maxTempC = maxTempC;
    }

    public String getMinTempC() {
        return minTempC;
    }

    public void setMinTempC(String minTempC) {
        this.minTempC = minTempC;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public void setSkyImage(String skyImage) {
        this.skyImage = skyImage;
    }

    public String getSkyImage() {
        return skyImage;
    }

    public void setSunRise(String sunRise) {
        this.sunRise = sunRise;
    }

    public String getSunRise() {
        return sunRise;
    }

    public void setSunSet(String sunSet) {
        this.sunSet = sunSet;
    }

    public String getSunSet() {
        return sunSet;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all ten fields through their getters. Parcel.writeString accepts null, and readString
     * gives null back for such an entry, so unset fields survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDayOfWeek());
        dest.writeString(getDate());
        dest.writeString(getMaxTemp());
        dest.writeString(getMinTemp());
        dest.writeString(getMaxTempC());
        dest.writeString(getMinTempC());
        dest.writeString(getPrecipitation());
        dest.writeString(getSkyImage());
        dest.writeString(getSunRise());
        dest.writeString(getSunSet());
    }

    /**
     * Required by Parcelable. putParcelableArrayList in WeatherFragment.newInstance and the
     * matching read in onCreate depend on it to recreate each DayForecast through the Parcel
     * constructor.
     */
    public static final Creator<DayForecast> CREATOR = new Creator<DayForecast>() {

        @Override
        public DayForecast createFromParcel(Parcel source) {
            return new DayForecast(source);
        }

        @Override
        public DayForecast[] newArray(int size) {
            return new DayForecast[size];
        }

    };
}
