/*
 * Holds one campus building's details as plain strings and lets Android pass it between components
 * as a Parcelable. writeToParcel writes the fourteen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together. getFullAddress joins the non-empty address parts into one line, and toString
 * gives the name.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirivex.groupchat.mvp.data.ListItem;

/**
 * One building of a campus on the campus map
 */
public class Building implements Parcelable, ListItem {
    /**
     * Every field, including latitude and longitude, is kept as a String, so no parsing happens
     * here and null is a valid value for any of them.
     */
    private String id, iServGUID, name, address1, address2, city, state, zip, phone, latitude, longitude, description, imageURL, createdOn;

    public Building() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering either side silently shifts values into the wrong fields.
     */
    public Building(Parcel in) {
        id = in.readString();
        iServGUID = in.readString();
        name = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        description = in.readString();
        imageURL = in.readString();
        createdOn = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getiServGUID() {
        return iServGUID;
    }

    public void setiServGUID(String iServGUID) {
        this.iServGUID = iServGUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * The address on one line: street, city, state and zip
     */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        // Parts are taken in address order; phone and description are not part of the address.
        for (String part : new String[]{address1, address2, city, state, zip}) {
            // Null and empty parts are skipped, and the separator is written only once something
            // is already in the builder, so there is no leading or doubled comma. For example 12
            // Main St, null, Springfield, an empty state and 12345 give "12 Main St, Springfield,
            // 12345"; with every part missing the result is the empty string.
            if (part != null && part.length() > 0)
                sb.append(sb.length() > 0 ? ", " : "").append(part);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Returns the name itself, so it is null when no name was set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeString(iServGUID);
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(description);
        dest.writeString(imageURL);
        dest.writeString(createdOn);
    }

    /**
     * Used by Android to rebuild a Building from a Parcel and to create typed arrays of it.
     */
    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }

        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }
    };
}
