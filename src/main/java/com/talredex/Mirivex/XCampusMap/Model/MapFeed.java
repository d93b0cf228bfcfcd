/*
 * Wraps a single Buildings object that carries the list of campuses, the default view and three
 * display flags, and both types are Parcelable. MapFeed writes its Buildings as a nested
 * parcelable. Buildings writes the default view, then the typed campus list, then a three-element
 * boolean array, and its Parcel constructor reads them back in that same order. The no-argument
 * constructors start with empty containers, while the Parcel constructors rebuild everything from
 * the parcel.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapFeed implements Parcelable {

    private Buildings buildings;

    public MapFeed() {
        buildings = new Buildings();
    }

    public MapFeed(Parcel in) {
        // MapFeed's class loader is used to find the Buildings class when unparcelling; if null
        // was written, buildings becomes null.
        setBuildings((Buildings) in.readParcelable(this.getClass().getClassLoader()));
    }

    public Buildings getBuildings() {
        return buildings;
    }

    public void setBuildings(Buildings buildings) {
        this.buildings = buildings;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(getBuildings(), 0);
    }

    public static final Creator<MapFeed> CREATOR = new Creator<MapFeed>() {

        @Override
        public MapFeed[] newArray(int page) {

            return new MapFeed[page];
        }

        @Override
        public MapFeed createFromParcel(Parcel in) {

            return new MapFeed(in);
        }
    };

    /**
     * Campuses are held here rather than in MapFeed, so every campus lookup goes through
     * getBuildings().getCampus().
     */
    public static class Buildings implements Parcelable {
        private ArrayList<Campus> campus;
        private String defaultView;
        private boolean isPinsEnabled;
        /**
         * This and the next two flags default to false in the no-argument constructor and are set
         * from feed attributes by the parser.
         */
        private boolean showMapListFirst;
        private boolean dropFirstMapLocation;

        public Buildings() {
            campus = new ArrayList<Campus>();
        }

        public Buildings(Parcel in) {
            setDefaultView(in.readString());
            campus = new ArrayList<Campus>();
            in.readTypedList(campus, Campus.CREATOR);
            // The length must match the three values written in writeToParcel, because
            // readBooleanArray throws when the lengths differ.
            boolean[] booleans = new boolean[3];
            in.readBooleanArray(booleans);
            isPinsEnabled = booleans[0];
            showMapListFirst = booleans[1];
            dropFirstMapLocation = booleans[2];
        }
        
        public String getDefaultView() {
            return defaultView;
        }

        public void setDefaultView(String defaultView) {
            this.defaultView = defaultView;
        }
		
		public boolean getShowMapListFirst(){
        	return this.showMapListFirst;
        }
         
        public void setShowMapListFirst(boolean value){
        	this.showMapListFirst = value;
        }

        public boolean getDropFirstMapLocation(){
        	return this.dropFirstMapLocation;
        }
        
        public void setDropFirstMapLocation(boolean value){
        	this.dropFirstMapLocation = value;
        }
		
        public void addToCampus(Campus c) {
            campus.add(c);
        }

        public ArrayList<Campus> getCampus() {
            return campus;
        }

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getDefaultView());
            dest.writeTypedList(getCampus());
            // Index 0 is pins, 1 is list-first and 2 is drop-first, matching the order in which
            // the Parcel constructor unpacks them.
            dest.writeBooleanArray(new boolean[]{isPinsEnabled(), getShowMapListFirst(),
            	    getDropFirstMapLocation()});
        }

        public static final Creator<Buildings> CREATOR = new Creator<Buildings>() {

            @Override
            public Buildings[] newArray(int page) {
                return new Buildings[page];
            }

            @Override
            public Buildings createFromParcel(Parcel in) {
                return new Buildings(in);
            }
        };

        public boolean isPinsEnabled() {
            return isPinsEnabled;
        }

        public void setPinsEnabled(boolean isPinsEnabled) {
            this.isPinsEnabled = isPinsEnabled;
        }
    }
}
