/*
 * Holds one day's date and event count and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the date as text in a fixed pattern and then the count. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order and parses the
 * text back into a Date. A new field has to be added at the same position on both sides.
 */
package com.talredex.Mirivex.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayEventCount implements Parcelable {

    private int count;
    private Date date;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The date is formatted with no null check, so a date has to be set before the object is
        // written.
        parcel.writeString(getFormattedDate(getDate()));
        parcel.writeInt(getCount());
    }

    private String getFormattedDate(Date date) {
        // No Locale is passed, so the day and month names and the full time-zone name come from
        // the default locale. The reader below uses the same pattern, so the two must change
        // together.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy").format(date);
    }

    private Date getFormattedDate(String date) {
        Date d = null;
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");
        try {
            // Any exception, whether a ParseException for text that does not match or a failure on
            // null text, is caught and printed. The method then returns null, and the restored
            // object has no date.
            d = formatter.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

    public static final Parcelable.Creator<DayEventCount> CREATOR = new Parcelable.Creator<DayEventCount>() {
        @Override
        public DayEventCount createFromParcel(Parcel parcel) {
            return new DayEventCount(parcel);
        }

        @Override
        public DayEventCount[] newArray(int i) {
            return new DayEventCount[i];
        }
    };

    public DayEventCount() {
    }

    public DayEventCount(Parcel parcel) {
        // The reads follow the write order, string first and then int. Swapping them would misread
        // the Parcel.
        setDate(getFormattedDate(parcel.readString()));
        setCount(parcel.readInt());
    }
}
