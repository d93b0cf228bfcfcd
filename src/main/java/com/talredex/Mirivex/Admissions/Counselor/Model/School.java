/*
 * A mutable holder with one getter and setter per string field. Nothing is validated or copied,
 * and toString turns the name into a display label.
 */
package com.talredex.Mirivex.Admissions.Counselor.Model;

/**
 * School holds one high school of the high school search
 */
public class School {

    private String name, city, state, zipcode, country, iservGuid;

    /**
     * Leaves every field null, so any getter can return null until its setter has run.
     */
    public School() { }

    public void setName(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getCity() {
	return city;
    }

    public void setState(String state) {
	this.state = state;
    }

    public String getState() {
	return state;
    }

    public void setZipcode(String zipcode) {
	this.zipcode = zipcode;
    }

    public String getZipcode() {
	return zipcode;
    }

    public void setCountry(String country) {
	this.country = country;
    }

    public String getCountry() {
	return country;
    }

    public void setIservGuid(String iservGuid) {
	this.iservGuid = iservGuid;
    }

    public String getIservGuid() {
	return iservGuid;
    }

    /**
     * label of the high school spinner and value sent as highschool
     */
    @Override
    public String toString() {
	// A null name shows as an empty label instead of the text "null".
	return name == null ? "" : name;
    }
}
