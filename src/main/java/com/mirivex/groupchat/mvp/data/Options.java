/*
 * Holds thirteen string fields: ids, an option number, created and modified values, an inactive
 * marker, an answer, a first and last name, and a photo reference. It is Parcelable so it can be
 * passed between Android components. The Parcel constructor and writeToParcel handle the thirteen
 * fields in one fixed order, so both must be edited together whenever a field is added, removed or
 * moved. Every field is a String, including OptionNumber and the dates, so any arithmetic or date
 * handling needs a parse first.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Options implements Parcelable {

	/**
	 * The no-argument constructor leaves every field null, for callers that fill the object
	 * through the setters.
	 */
	public Options() {}
	private String QuestionResultId;
	private String MessageAttachmentId;
	private String UserId;
	private String GroupId;
	private String MessageId;
	private String OptionNumber;
	private String CreatedOn;
	private String ModifiedOn;
	private String Inactive;
	private String Answer;
    private String FirstName;
    private String LastName;
	private String mPhoto;

	/**
	 * Android looks up this public static CREATOR field to rebuild Options from a Parcel and to
	 * allocate typed arrays of it.
	 */
	public static final Creator<Options> CREATOR = new Creator<Options>() {
		@Override
		public Options createFromParcel(Parcel source) {
			return new Options(source);
		}

		@Override
		public Options[] newArray(int size) {
			return new Options[size];
		}
	};

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Parcel values carry no
     * field names, so a mismatch silently shifts each value into the wrong field.
     */
    public Options(Parcel source) {
		QuestionResultId=source.readString();
		MessageAttachmentId=source.readString();
		UserId=source.readString();
		GroupId=source.readString();
		MessageId=source.readString();
		OptionNumber=source.readString();
		CreatedOn=source.readString();
		ModifiedOn=source.readString();
		Inactive=source.readString();
		Answer=source.readString();
		FirstName=source.readString();
		LastName=source.readString();
		mPhoto =source.readString();
	}

	/**
	 * Writes all thirteen fields, ending with mPhoto. A null field is written as a null string and
	 * is read back as null.
	 */
	@Override

	public void writeToParcel(Parcel dest, int flags) {
		    dest.writeString(QuestionResultId);
		    dest.writeString(MessageAttachmentId);
		    dest.writeString(UserId);
		    dest.writeString(GroupId);
		    dest.writeString(MessageId);
		    dest.writeString(OptionNumber);
		    dest.writeString(CreatedOn);
		    dest.writeString(ModifiedOn);
		    dest.writeString(Inactive);
	 	    dest.writeString(Answer);
		    dest.writeString(FirstName);
		    dest.writeString(LastName);
			dest.writeString(mPhoto);
	}
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getQuestionResultId() {
		return QuestionResultId;
	}

	public void setQuestionResultId(String questionResultId) {
		QuestionResultId = questionResultId;
	}

	public String getMessageAttachmentId() {
		return MessageAttachmentId;
	}

	public void setMessageAttachmentId(String messageAttachmentId) {
		MessageAttachmentId = messageAttachmentId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getMessageId() {
		return MessageId;
	}

	public void setMessageId(String messageId) {
		MessageId = messageId;
	}

	public String getOptionNumber() {
		return OptionNumber;
	}

	public void setOptionNumber(String optionNumber) {
		OptionNumber = optionNumber;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	public String getModifiedOn() {
		return ModifiedOn;
	}

	public void setModifiedOn(String modifiedOn) {
		ModifiedOn = modifiedOn;
	}

	public String getInactive() {
		return Inactive;
	}

	public void setInactive(String inactive) {
		Inactive = inactive;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

	public String getmPhoto() {
		return mPhoto;
	}

	public void setmPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}
}
