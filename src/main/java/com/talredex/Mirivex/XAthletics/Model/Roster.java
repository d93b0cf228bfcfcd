/*
 * Models a sport's roster as a list of participants, each with a name, an image link, a
 * description and a list of key/value stats. Participant and Point implement Parcelable so they
 * can be passed between Android components. Each one writes its fields to a Parcel in a fixed
 * order, and its Parcel constructor reads them back in that same order. Participant nests its
 * points through Point's CREATOR. Roster itself is not parcelable and only collects participants.
 */
package com.talredex.Mirivex.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The roster of a sport: its participants with their stats
 */
public class Roster {

    /**
     * One stat of a participant
     */
    public static class Point implements Parcelable {
        /**
         * Both key and value are free text; a stat such as a height or a position is stored as a
         * string pair.
         */
        private String key, value;

        public Point() {}

        /**
         * Reads key before value, matching the order in writeToParcel; swapping either side would
         * exchange the two fields after unparcelling.
         */
        public Point(Parcel in) {
            key = in.readString();
            value = in.readString();
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns 0 because no file descriptors or other special objects are written.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }

        /**
         * Android uses this creator to rebuild Points from a Parcel; Participant's constructor
         * depends on it to read its typed list.
         */
        public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
            public Point createFromParcel(Parcel in) {
                return new Point(in);
            }

            public Point[] newArray(int size) {
                return new Point[size];
            }
        };
    }

    /**
     * One player of the roster
     */
    public static class Participant implements Parcelable {
        private String name, imageURL, description;
        /**
         * Created eagerly so addPoint and the Parcel constructor can append without a null check.
         */
        private ArrayList<Point> points = new ArrayList<Point>();

        public Participant() {}

        /**
         * The read order (name, imageURL, description, then points) must stay aligned with
         * writeToParcel below.
         */
        public Participant(Parcel in) {
            name = in.readString();
            imageURL = in.readString();
            description = in.readString();
            // Appends the unparcelled Points into the already-created list using Point.CREATOR.
            in.readTypedList(points, Point.CREATOR);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void addPoint(Point point) {
            points.add(point);
        }

        /**
         * Returns the live list, so changes made by a caller alter this participant's stats.
         */
        public ArrayList<Point> getPoints() {
            return points;
        }

        @Override
        public String toString() {
            // Only the name is returned, so a list adapter that calls toString shows the
            // participant's name, or "null" if it was never set.
            return name;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(imageURL);
            dest.writeString(description);
            // Writes the points as a typed list so that readTypedList with Point.CREATOR can
            // rebuild them.
            dest.writeTypedList(points);
        }

        public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
            public Participant createFromParcel(Parcel in) {
                return new Participant(in);
            }

            public Participant[] newArray(int size) {
                return new Participant[size];
            }
        };
    }

    /**
     * Starts empty; participants are only added, never removed, through this class.
     */
    private ArrayList<Participant> participants = new ArrayList<Participant>();

    /**
     * Appends a single participant; adding the same one twice keeps both entries.
     */
    public void addParticipants(Participant participant) {
        participants.add(participant);
    }

    /**
     * The returned list is the live one, not a copy.
     */
    public ArrayList<Participant> getParticipants() {
        return participants;
    }
}
