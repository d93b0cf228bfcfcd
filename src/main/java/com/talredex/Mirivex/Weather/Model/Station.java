/*
 * Holds one station's current readings as strings, including the wind chill, heat index and
 * dewpoint that WeatherFragment chooses between. It is a Parcelable so it can be stored in the
 * fragment's arguments. Parceling is positional: the Parcel constructor reads eight strings in the
 * same order writeToParcel writes them.
 */
package com.talredex.Mirivex.Weather.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Station implements Parcelable {
    private String heatIndex;
    private String windSpeed;
    private String relativeHumidity;
    private String skyImage;
    private String temperature;
    private String dewpoint;
    private String city;
    private String windChill;

    /**
     * Leaves every field null until it is set.
     */
    public Station(){

    }
    /**
     * The read order follows writeToParcel, not the field declarations: windChill comes before
     * city both here and in the writer, and the two must always be changed together.
     */
    public Station(Parcel data) {
        setHeatIndex(data.readString());
        setWindSpeed(data.readString());
        setRelativeHumidity(data.readString());
        setSkyImage(data.readString());
        setTemperature(data.readString());
        setDewpoint(data.readString());
        setWindChill(data.readString());
        setCity(data.readString());
    }

    public void setHeatIndex(String heatIndex) {
        this.heatIndex = heatIndex;
    }

    public String getHeatIndex() {
        return heatIndex;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setRelativeHumidity(String relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public String getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setSkyImage(String skyImage) {
        this.skyImage = skyImage;
    }

    public String getSkyImage() {
        return skyImage;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setDewpoint(String dewpoint) {
        this.dewpoint = dewpoint;
    }

    public String getDewpoint() {
        return dewpoint;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setWindChill(String windChill) { this.windChill = windChill; }

    public String getWindChill() { return windChill; }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight fields through their getters; null values are written as null and read back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getHeatIndex());
        dest.writeString(getWindSpeed());
        dest.writeString(getRelativeHumidity());
        dest.writeString(getSkyImage());
        dest.writeString(getTemperature());
        dest.writeString(getDewpoint());
        dest.writeString(getWindChill());
        dest.writeString(getCity());
    }

    /**
     * Used when WeatherFragment reads the "station" argument back out of its bundle, to rebuild
     * the object through the Parcel constructor.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {

        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }

    };
}
