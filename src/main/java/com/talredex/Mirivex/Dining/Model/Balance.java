/*
 * Holds three balance values as strings (meals, eagleBucks, sodexoBucks) and implements
 * Parcelable, so a Balance can be flattened into a Parcel and rebuilt through CREATOR. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them.
 */
package com.talredex.Mirivex.Dining.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Balance implements Parcelable {

    private String meals;
    private String eagleBucks;
    private String sodexoBucks;

    //parcel construction
    public Balance(Parcel parcel) {
        // Reads in the write order meals, eagleBucks, sodexoBucks; because all three are strings,
        // swapping two lines would silently swap the values.
        this.setMeals(parcel.readString());
        this.setEagleBucks(parcel.readString());
        this.setSodexoBucks(parcel.readString());
    }

    //usual construction of object
    public Balance() {
    }

    public void setMeals(String meals) {
        this.meals = meals;
    }

    public String getMeals() {
        return meals;
    }

    public void setSodexoBucks(String sodexoBucks) {
        this.sodexoBucks = sodexoBucks;
    }

    public String getSodexoBucks() {
        return sodexoBucks;
    }

    public void setEagleBucks(String eagleBucks) {
        this.eagleBucks = eagleBucks;
    }

    public String getEagleBucks() {
        return eagleBucks;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getMeals());
        dest.writeString(this.getEagleBucks());
        dest.writeString(this.getSodexoBucks());
    }

    /**
     * Used by the Parcelable framework to rebuild a Balance from a Parcel or to allocate typed
     * arrays.
     */
    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        public Balance createFromParcel(Parcel parcel) {
            return new Balance(parcel);
        }

        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };
}
