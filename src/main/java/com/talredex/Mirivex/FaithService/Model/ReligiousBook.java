/*
 * Wraps a list of Book entries that Gson reads from the JSON array religiousbooks. The nested Book
 * class holds one entry's id, guid, title, text, image, sort and type. Both classes are
 * Parcelable: the outer writeToParcel hands the list to writeTypedList, which writes each element
 * with Book.writeToParcel, and the Parcel constructor rebuilds it through Book.CREATOR. The outer
 * class declares only the Parcel constructor, so its list is set only by that constructor, by Gson
 * or by setReligiousbooks.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReligiousBook implements Parcelable {

    @SerializedName("religiousbooks")
    public List<Book> religiousbooks;


    /**
     * Static, so Book.CREATOR and Gson can construct it without an enclosing ReligiousBook
     * instance.
     */
    public static class Book implements Parcelable {
        @SerializedName("ReligiousBookId")
        private int ReligiousBookId;
        @SerializedName("iServGuid")
        private String iServGuid;
        @SerializedName("Title")
        private String title;
        /**
         * The JSON key Text fills ReligiousBookText, which is parcelled fourth.
         */
        @SerializedName("Text")
        private String ReligiousBookText;
        @SerializedName("Image")
        private String imageurl;
        @SerializedName("Sort")
        private int sort;
        /**
         * A free-form string from the JSON key Type; nothing in this class limits its values.
         */
        @SerializedName("Type")
        private String Type;

        /**
         * Leaves the two ints at 0 and the strings at null until Gson or the setters fill them.
         */
        public Book() {

        }

        /* Parcelable interface implementation */
        public static final Parcelable.Creator<Book> CREATOR
                = new Parcelable.Creator<Book>() {

            public Book[] newArray(int size) {
                return new Book[size];
            }

            public Book createFromParcel(Parcel in) {
                return new Book(in);
            }
        };

        /**
         * Reads ReligiousBookId, iServGuid, title, ReligiousBookText, imageurl, sort and Type, the
         * same order writeToParcel writes them. The two ints sit first and sixth.
         */
        public Book(Parcel in) {
            this.setReligiousBookId(in.readInt());
            this.setiServGuid(in.readString());
            this.setTitle(in.readString());
            this.setReligiousBookText(in.readString());
            this.setImageurl(in.readString());
            this.setSort(in.readInt());
            this.setType(in.readString());
        }

        /**
         * Must stay in step with Book(Parcel), since the reader sees only position, not names.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.getReligiousBookId());
            out.writeString(this.getiServGuid());
            out.writeString(this.getTitle());
            out.writeString(this.getReligiousBookText());
            out.writeString(this.getImageurl());
            out.writeInt(this.getSort());
            out.writeString(this.getType());
        }

        public int describeContents() {
            return 0;
        }


        public void setReligiousBookId(int prayerId) {
            this.ReligiousBookId = prayerId;
        }

        public int getReligiousBookId() {
            return ReligiousBookId;
        }

        public void setiServGuid(String iServGuid) {
            this.iServGuid = iServGuid;
        }

        public String getiServGuid() {
            return iServGuid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setReligiousBookText(String prayerText) {
            this.ReligiousBookText = prayerText;
        }

        public String getReligiousBookText() {
            return ReligiousBookText;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getSort() {
            return sort;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }
    }

    public static final Parcelable.Creator<ReligiousBook> CREATOR
            = new Parcelable.Creator<ReligiousBook>() {

        public ReligiousBook[] newArray(int size) {
            return new ReligiousBook[size];
        }

        public ReligiousBook createFromParcel(Parcel in) {
            return new ReligiousBook(in);
        }
    };

    /**
     * The list is created before reading because readTypedList fills an existing list rather than
     * returning one.
     */
    public ReligiousBook(Parcel in) {
        religiousbooks = new ArrayList<Book>();
        in.readTypedList(religiousbooks, Book.CREATOR);
    }

    /**
     * Writes the list size, then each Book in list order through Book.writeToParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getReligiousbooks());
    }

    public List<Book> getReligiousbooks() {
        return this.religiousbooks;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setReligiousbooks(List<Book> religiousbooks) {
        this.religiousbooks = religiousbooks;
    }

    public int describeContents() {
        return 0;
    }
}
