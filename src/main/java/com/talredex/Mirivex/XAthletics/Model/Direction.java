/*
 * Holds a venue's school name, address and position as four plain strings, set and read through
 * paired accessors with no parsing or checks.
 */
package com.talredex.Mirivex.XAthletics.Model;

/**
 * Directions to a venue: the school, its address and position
 */
public class Direction {

    /**
     * Coordinates are kept as text, so any string, including empty or null, is stored as given;
     * callers must convert them to numbers themselves.
     */
    private String schoolname, schooladdress, latitude, longitude;

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchooladdress(String schooladdress) {
        this.schooladdress = schooladdress;
    }

    public String getSchooladdress() {
        return schooladdress;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
