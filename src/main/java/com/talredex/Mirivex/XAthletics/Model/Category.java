/*
 * Holds one sport's name, image, sport ID and four feature flags (news, schedule, roster, image
 * grid), and lets Android pass them between components as a Parcelable. writeToParcel writes the
 * three strings and then one boolean array, and the parcel constructor reads them back in the same
 * order.
 */
package com.talredex.Mirivex.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    private String  name;
    private String  image;
    private String  sportID;
    private boolean isNewsEnabled;
    private boolean isScheduleEnabled;
    private boolean isRosterEnabled;
    private boolean isImageGridEnabled;

    public Category() {}

    public Category(Parcel in) {
        this.setName(in.readString());
        this.setImage(in.readString());
        this.setSportID(in.readString());
        // The length must be four to match the array written in writeToParcel.
        boolean[] array = new boolean[4];
        in.readBooleanArray(array);
        // Indexes 0 to 3 map to news, schedule, roster and image grid, the order used when
        // writing.
        this.setNewsEnabled(array[0]);
        this.setScheduleEnabled(array[1]);
        this.setRosterEnabled(array[2]);
        this.setImageGridEnabled(array[3]);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setSportID(String sportID) {
        this.sportID = sportID;
    }

    public String getSportID() {
        return sportID;
    }

    public void setNewsEnabled(boolean isNewsEnabled) {
        this.isNewsEnabled = isNewsEnabled;
    }

    public boolean isNewsEnabled() {
        return isNewsEnabled;
    }

    public void setScheduleEnabled(boolean isScheduleEnabled) {
        this.isScheduleEnabled = isScheduleEnabled;
    }

    public boolean isScheduleEnabled() {
        return isScheduleEnabled;
    }

    public void setRosterEnabled(boolean isRosterEnabled) {
        this.isRosterEnabled = isRosterEnabled;
    }

    public boolean isRosterEnabled() {
        return isRosterEnabled;
    }

    public void setImageGridEnabled(boolean isImageGridEnabled) {
        this.isImageGridEnabled = isImageGridEnabled;
    }

    public boolean isImageGridEnabled() {
        return isImageGridEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getName());
        dest.writeString(this.getImage());
        dest.writeString(this.getSportID());
        // The order here fixes the index of each flag that the parcel constructor reads back.
        dest.writeBooleanArray(new boolean[] { this.isNewsEnabled, this.isScheduleEnabled, this.isRosterEnabled,
                this.isImageGridEnabled });
    }

    /**
     * Android uses this to rebuild a Category from a parcel or to make a typed array.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
