/*
 * Holds one map campus: its name, id, default flag, centre coordinates kept as strings, zoom
 * level, centre-point visibility flag and its buildings. It crosses process boundaries as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so any change to one must be mirrored in the other.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Campus implements Parcelable {

    private String name;
    private String id;
    private String centerLatitude;
    private String centerLongitude;
    private boolean isDefault;
    private ArrayList<Building> buildings;
    /**
     * These defaults stay in place when the feed's zoom or visibility value is missing or
     * unparseable, because the parser catches those failures.
     */
    private float zoomLevel = 15f;
    private int centerPointVisible = 1;


    public Campus() {
        buildings = new ArrayList<Building>();
    }

    public Campus(Parcel in) {
        setName(in.readString());
        setId(in.readString());
        // The default flag travels as the string "true" or "false", and any other string reads
        // back as false.
        setDefault((in.readString().equalsIgnoreCase("true")) ? true : false);
        setCenterLatitude(in.readString());
        setCenterLongitude(in.readString());
        setZoomLevel(in.readFloat());
        showCenterPoint(in.readInt());
        // readTypedList fills an existing list, so the list must be created first.
        buildings = new ArrayList<Building>();
        in.readTypedList(buildings, Building.CREATOR);
    }

    public static final Creator<Campus> CREATOR = new Creator<Campus>() {

        @Override
        public Campus[] newArray(int page) {

            // The argument is the array length that Android asks for, not a page number.
            return new Campus[page];
        }

        @Override
        public Campus createFromParcel(Parcel in) {

            return new Campus(in);
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getId());
        dest.writeString(isDefault() ? "true" : "false");
        dest.writeString(getCenterLatitude());
        dest.writeString(getCenterLongitude());
        dest.writeFloat(getZoomLevel());
        dest.writeInt(getCenterPointVisible());
        // Each Building is written by its own writeToParcel and read back through Building.CREATOR
        // in the constructor.
        dest.writeTypedList(getBuildings());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(String centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    public String getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(String centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public void addToBuildings(Building b) {
        buildings.add(b);
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float l) {
        zoomLevel = l;
    }

    /**
     * The live list is returned, so changes made by a caller affect this campus directly.
     */
    public ArrayList<Building> getBuildings() {
        return buildings;
    }

    /**
     * Stores the raw int as given; the default is 1 and no value is range-checked.
     */
    public void showCenterPoint(int visible) {
        this.centerPointVisible = visible;
    }

    public int getCenterPointVisible() {
        return this.centerPointVisible;
    }
}
