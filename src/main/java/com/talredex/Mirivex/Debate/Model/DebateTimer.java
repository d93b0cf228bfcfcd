/*
 * Holds the countdown settings of a debate timer: a timestamp string, a label text and a completed
 * text, read from JSON through the Gson keys and passed between Android components as a
 * Parcelable. DebateTimer wraps one CountDown and parcels it as a nested Parcelable. CountDown
 * writes its three strings in a fixed order, and its Parcel constructor reads them back in that
 * same order.
 */
package com.talredex.Mirivex.Debate.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/*Class to store the countdown parameters of a debate timer*/

public class DebateTimer implements Parcelable {
	
	/**
	 * Filled from the JSON "countdown" object; stays null after the no-argument constructor until
	 * setCountDownobject is called.
	 */
	@SerializedName("countdown")
	private CountDown countDownobject;
	
	public static class CountDown implements Parcelable {
		/**
		 * Kept as the raw JSON "datetime" string; nothing here parses it into a time.
		 */
		@SerializedName("datetime")
		private String timeStamp = "";
		
		@SerializedName("labelText")
		private String labelText = "";
		
		@SerializedName("completedText")
		private String completedText = "";

		/**
		 * Reads in exactly the order writeToParcel writes (timestamp, label, completed); changing
		 * one order without the other silently swaps the fields.
		 */
		public CountDown(Parcel parcel) {
			setTimeStamp(parcel.readString());
			setLabelText(parcel.readString());
			setCompletedText(parcel.readString());
		}
		
		public void setTimeStamp(String timeStamp) {
			this.timeStamp = timeStamp;
		}

		public String getTimeStamp() {
			return timeStamp;
		}

		public void setCompletedText(String completedText) {
			this.completedText = completedText;
		}

		public String getCompletedText() {
			return completedText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		public String getLabelText() {
			return labelText;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flag) {
			parcel.writeString(getTimeStamp());
			parcel.writeString(getLabelText());
			parcel.writeString(getCompletedText());
		}
		
		// Method to create an instance of CountDown object from parcel
		public static final Parcelable.Creator<CountDown> CREATOR = new Parcelable.Creator<DebateTimer.CountDown>() {
			public CountDown[] newArray(int size) {
				return new CountDown[size];
			}

			public CountDown createFromParcel(Parcel in) {
				return new CountDown(in);
			}
		};
	}
	
	public DebateTimer() {
		
	}
		
	public DebateTimer(Parcel parcel) {
		// The class loader lets readParcelable find CountDown's CREATOR; this must mirror the
		// single writeParcelable call in writeToParcel.
		setCountDownobject((CountDown)parcel.readParcelable(DebateTimer.class.getClassLoader()));
	}
	
	public void setCountDownobject(CountDown countDownobject) {
		this.countDownobject = countDownobject;
	}

	public CountDown getCountDownobject() {
		return countDownobject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel,	int flag) {
		parcel.writeParcelable(getCountDownobject(), 0);
	}
	
	// Method to create an instance of DebateTimer object from parcel
	public static final Parcelable.Creator<DebateTimer> CREATOR = new Parcelable.Creator<DebateTimer>() {
		
		public DebateTimer[] newArray(int size) {
			return new DebateTimer[size];
		}

		public DebateTimer createFromParcel(Parcel in) {
			return new DebateTimer(in);
		}
	};
}
