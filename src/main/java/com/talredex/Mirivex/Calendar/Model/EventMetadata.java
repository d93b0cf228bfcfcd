/*
 * Carries a feed's summary as a Parcelable: a record count, the earliest and latest dates, a
 * show-time flag and a long timestamp. Dates are written as text in a fixed pattern, with null in
 * place of an unset date. The flag is written as the text "true" or "false". The Parcel
 * constructor reads the five values in exactly the order writeToParcel writes them, so the two
 * must stay in step.
 */
package com.talredex.Mirivex.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventMetadata implements Parcelable {

	private int recordCount;
	private java.util.Date minDate, maxDate;
	private boolean showTime;
	private long lastInternalUpdatedTime;

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public java.util.Date getMinDate() {
		return minDate;
	}

	public void setMinDate(java.util.Date minDate) {
		this.minDate = minDate;
	}

	public java.util.Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(java.util.Date maxDate) {
		this.maxDate = maxDate;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public long getLastInternalUpdatedTime() {
		return lastInternalUpdatedTime;
	}

	public void setLastInternalUpdatedTime(long lastInternalUpdatedTime) {
		this.lastInternalUpdatedTime = lastInternalUpdatedTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// lastInternalUpdatedTime is left out of this text. An unset date prints as "null".
		sb.append(recordCount).append(" ").append(minDate).append(" ").append(maxDate).append(" ").append(showTime);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(getRecordCount());
		// A null date is written as a null string. When it is read back, parsing that null throws
		// inside getFormattedDate, which is caught, so the date comes back as null again.
		parcel.writeString(getMinDate() != null ? getFormattedDate(getMinDate()) : null);
		parcel.writeString(getMaxDate() != null ? getFormattedDate(getMaxDate()) : null);
		// The flag goes out as text. On reading, any value other than "true", compared ignoring
		// case, becomes false.
		parcel.writeString(isShowTime() ? "true" : "false");
		parcel.writeLong(getLastInternalUpdatedTime());
	}

	private String getFormattedDate(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy").format(date);
	}

	/**
	 * A string that cannot be parsed, null included, gives back null after its stack trace is
	 * printed.
	 */
	private Date getFormattedDate(String date) {
		Date d = null;
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");
		try {
			d = formatter.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return d;
	}

	public static final Parcelable.Creator<EventMetadata> CREATOR = new Parcelable.Creator<EventMetadata>() {
		@Override
		public EventMetadata createFromParcel(Parcel parcel) {
			return new EventMetadata(parcel);
		}

		@Override
		public EventMetadata[] newArray(int i) {
			return new EventMetadata[i];
		}
	};

	public EventMetadata() {
	}

	public EventMetadata(Parcel parcel) {
		setRecordCount(parcel.readInt());
		setMinDate(getFormattedDate(parcel.readString()));
		setMaxDate(getFormattedDate(parcel.readString()));
		// Only "true" in any letter case gives true.
		setShowTime(parcel.readString().equalsIgnoreCase("true") ? true : false);
		setLastInternalUpdatedTime(parcel.readLong());
	}
}
