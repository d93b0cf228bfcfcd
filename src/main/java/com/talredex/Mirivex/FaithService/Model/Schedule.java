/*
 * Models the mass schedule feed: a list of places, each with contact and location details and
 * timetable groups made of day and time rows. Gson fills the fields from the JSON keys named in
 * the SerializedName annotations. Every level is also Parcelable. A node writes its strings and
 * then its child list with writeTypedList, and its Parcel constructor reads them in the same order
 * through the child type's CREATOR. A Schedule can therefore be passed whole between Android
 * components.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The mass schedule feed: places with their address and their timetable groups.
 * {"places":[{"PlaceName","Street1","Street2","City","State","Zip","Phone","Email","Url","Latitude","Longitude",
 * "Groups":[{"Title","GroupTimes":[{"Days","Notes","Times"}]}]}]}
 */
public class Schedule implements Parcelable {

    /**
     * Declared as an ArrayList. The no-arg constructor supplies an empty one, which stays in place
     * when Gson finds no "places" key.
     */
    @SerializedName("places")
    private ArrayList<Places> places;

    public Schedule() {
        places = new ArrayList<Places>();
    }

    /**
     * Returns the list the Schedule holds, not a copy.
     */
    public ArrayList<Places> getPlaces() {
        return places;
    }

    /**
     * One place of worship or service: eleven strings for its name, address, contact details and
     * coordinates, plus its timetable groups.
     */
    public static class Places implements Parcelable {
        @SerializedName("PlaceName")
        private String placeName;
        @SerializedName("Street1")
        private String street1;
        @SerializedName("Street2")
        private String street2;
        @SerializedName("City")
        private String city;
        @SerializedName("State")
        private String state;
        @SerializedName("Zip")
        private String zip;
        @SerializedName("Phone")
        private String phone;
        @SerializedName("Email")
        private String email;
        @SerializedName("Url")
        private String url;
        /**
         * Latitude and longitude stay strings as given in the feed; code that places them on a map
         * has to parse them first.
         */
        @SerializedName("Latitude")
        private String latitude;
        @SerializedName("Longitude")
        private String longitude;
        /**
         * Created at declaration so the Parcel constructor has a list for readTypedList to fill.
         */
        @SerializedName("Groups")
        private List<Groups> groups = new ArrayList<Groups>();

        public Places() {
        }

        /**
         * Reads the eleven strings and then the groups in exactly the order writeToParcel writes
         * them; a change to one side needs the same change on the other.
         */
        public Places(Parcel in) {
            placeName = in.readString();
            street1 = in.readString();
            street2 = in.readString();
            city = in.readString();
            state = in.readString();
            zip = in.readString();
            phone = in.readString();
            email = in.readString();
            url = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            in.readTypedList(groups, Groups.CREATOR);
        }

        /**
         * Defines the parcel layout of a place: placeName through longitude, then groups.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(placeName);
            dest.writeString(street1);
            dest.writeString(street2);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(zip);
            dest.writeString(phone);
            dest.writeString(email);
            dest.writeString(url);
            dest.writeString(latitude);
            dest.writeString(longitude);
            dest.writeTypedList(groups);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Schedule's Parcel constructor to rebuild each place.
         */
        public static final Parcelable.Creator<Places> CREATOR = new Parcelable.Creator<Places>() {
            public Places createFromParcel(Parcel in) {
                return new Places(in);
            }

            public Places[] newArray(int size) {
                return new Places[size];
            }
        };

        public String getPlaceName() {
            return placeName;
        }

        public String getStreet1() {
            return street1;
        }

        public String getStreet2() {
            return street2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getUrl() {
            return url;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public List<Groups> getGroups() {
            return groups;
        }
    }

    /**
     * A titled block of a place's timetable holding its GroupTimes rows.
     */
    public static class Groups implements Parcelable {
        @SerializedName("Title")
        private String title;
        @SerializedName("GroupTimes")
        private List<GroupTimes> groupTimes = new ArrayList<GroupTimes>();

        public Groups() {
        }

        /**
         * Reads the title and then the rows, matching writeToParcel.
         */
        public Groups(Parcel in) {
            title = in.readString();
            in.readTypedList(groupTimes, GroupTimes.CREATOR);
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(groupTimes);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Places' Parcel constructor to rebuild each group.
         */
        public static final Parcelable.Creator<Groups> CREATOR = new Parcelable.Creator<Groups>() {
            public Groups createFromParcel(Parcel in) {
                return new Groups(in);
            }

            public Groups[] newArray(int size) {
                return new Groups[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public List<GroupTimes> getGroupTimes() {
            return groupTimes;
        }
    }

    /**
     * One timetable row. Days, notes and times are kept as free text from the feed and are not
     * parsed into dates or times.
     */
    public static class GroupTimes implements Parcelable {
        @SerializedName("Days")
        private String days;
        @SerializedName("Notes")
        private String notes;
        @SerializedName("Times")
        private String times;

        public GroupTimes() {
        }

        /**
         * Reads days, notes, times, the order writeToParcel uses.
         */
        public GroupTimes(Parcel in) {
            days = in.readString();
            notes = in.readString();
            times = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(days);
            dest.writeString(notes);
            dest.writeString(times);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Groups' Parcel constructor to rebuild each row.
         */
        public static final Parcelable.Creator<GroupTimes> CREATOR = new Parcelable.Creator<GroupTimes>() {
            public GroupTimes createFromParcel(Parcel in) {
                return new GroupTimes(in);
            }

            public GroupTimes[] newArray(int size) {
                return new GroupTimes[size];
            }
        };

        public String getDays() {
            return days;
        }

        public String getNotes() {
            return notes;
        }

        public String getTimes() {
            return times;
        }
    }

    /**
     * Rebuilds the place list, and through it every group and row, from a parcel written by
     * writeToParcel below.
     */
    public Schedule(Parcel in) {
        places = new ArrayList<Places>();
        in.readTypedList(places, Places.CREATOR);
    }

    /**
     * Writing the places writes the whole nested schedule.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(places);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Schedule from a parcel, for example from Intent extras.
     */
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
