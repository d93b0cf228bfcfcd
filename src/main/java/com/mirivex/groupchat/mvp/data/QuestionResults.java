/*
 * Holds a message that carries a question: ids, message text, photo, attachment type, five option
 * texts with five matching count texts, and a typed Options list. It moves all of this through an
 * Android Parcel, and CREATOR hands each parcel to the Parcel constructor. Counts are kept as
 * strings, so any arithmetic on them needs parsing by the caller. Parcel stores no field names, so
 * the constructor and writeToParcel must keep exactly the same field order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionResults implements Parcelable {


	public QuestionResults() {
	}
	private String MessageId;
	private String GroupId;
	private String UserId;
	private String Message;
	private String Photo;
	private String MessageAttachmentType;
	/**
	 * Option1 to Option5 hold the choice texts, and Option1Count to Option5Count hold the counts
	 * at the same index. Both sets are separate from OptionsList, which this class never fills
	 * from them or checks against them.
	 */
	private String Option1;
	private String Option2;
	private String Option3;
	private String Option4;
	private String Option5;
	private String Question;
	private String Option1Count;
	private String Option2Count;
	private String Option3Count;
	private String Option4Count;
	private String Option5Count;
	private List<Options> OptionsList;
	/**
	 * This is the only int field, so it goes through readInt and writeInt. When unset it defaults
	 * to 0, while the string fields default to null.
	 */
	private int rc;
	private String rm;

	/**
	 * newArray only allocates the array, and every slot starts as null until the caller fills it.
	 */
	public static Parcelable.Creator<QuestionResults> CREATOR = new Parcelable.Creator<QuestionResults>() {
		@Override
		public QuestionResults createFromParcel(Parcel source) {
			return new QuestionResults(source);
		}

		@Override
		public QuestionResults[] newArray(int size) {
			return new QuestionResults[size];
		}
	};

	/**
	 * Each readString call takes the next value in write order. Adding, removing or reordering a
	 * read here without the same change in writeToParcel shifts every later value. For example,
	 * dropping the Photo read would load the attachment type into Photo and move each following
	 * string one place.
	 */
	public QuestionResults(Parcel source) {
		MessageId=source.readString();
		GroupId=source.readString();
		UserId=source.readString();
		Message=source.readString();
		Photo=source.readString();
		MessageAttachmentType=source.readString();
		Option1=source.readString();
		Option2=source.readString();
		Option3=source.readString();
		Option4=source.readString();
		Option5=source.readString();
		Question=source.readString();
		Option1Count=source.readString();
		Option2Count=source.readString();
		Option3Count=source.readString();
		Option4Count=source.readString();
		Option5Count=source.readString();
		// createTypedArrayList rebuilds each element through Options.CREATOR and returns null when
		// a null list was written.
		OptionsList=source.createTypedArrayList(Options.CREATOR);
		rc=source.readInt();
		rm=source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(MessageId);
		dest.writeString(GroupId);
		dest.writeString(UserId);
		dest.writeString(Message);
		dest.writeString(Photo);
		dest.writeString(MessageAttachmentType);
		dest.writeString(Option1);
		dest.writeString(Option2);
		dest.writeString(Option3);
		dest.writeString(Option4);
		dest.writeString(Option5);
		dest.writeString(Question);
		dest.writeString(Option1Count);
		dest.writeString(Option2Count);
		dest.writeString(Option3Count);
		dest.writeString(Option4Count);
		dest.writeString(Option5Count);
		// The list sits between the option counts and the int, matching its place in the
		// constructor's read order.
		dest.writeTypedList(OptionsList);
		dest.writeInt(rc);
		dest.writeString(rm);
	}
	@Override
	public int describeContents() {
		// Zero means none of the contents holds a file descriptor.
		return 0;
	}

	public String getMessageId() {
		return MessageId;
	}

	public void setMessageId(String messageId) {
		MessageId = messageId;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getMessageAttachmentType() {
		return MessageAttachmentType;
	}

	public void setMessageAttachmentType(String messageAttachmentType) {
		MessageAttachmentType = messageAttachmentType;
	}

	public String getOption1() {
		return Option1;
	}

	public void setOption1(String option1) {
		Option1 = option1;
	}

	public String getOption2() {
		return Option2;
	}

	public void setOption2(String option2) {
		Option2 = option2;
	}

	public String getOption3() {
		return Option3;
	}

	public void setOption3(String option3) {
		Option3 = option3;
	}

	public String getOption4() {
		return Option4;
	}

	public void setOption4(String option4) {
		Option4 = option4;
	}

	public String getOption5() {
		return Option5;
	}

	public void setOption5(String option5) {
		Option5 = option5;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}

	public String getOption1Count() {
		return Option1Count;
	}

	public void setOption1Count(String option1Count) {
		Option1Count = option1Count;
	}

	public String getOption2Count() {
		return Option2Count;
	}

	public void setOption2Count(String option2Count) {
		Option2Count = option2Count;
	}

	public String getOption3Count() {
		return Option3Count;
	}

	public void setOption3Count(String option3Count) {
		Option3Count = option3Count;
	}

	public String getOption4Count() {
		return Option4Count;
	}

	public void setOption4Count(String option4Count) {
		Option4Count = option4Count;
	}

	public String getOption5Count() {
		return Option5Count;
	}

	public void setOption5Count(String option5Count) {
		Option5Count = option5Count;
	}

	public List<Options> getOptionsList() {
		return OptionsList;
	}

	public void setOptionsList(List<Options> optionsList) {
		OptionsList = optionsList;
	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	public String getRm() {
		return rm;
	}

	public void setRm(String rm) {
		this.rm = rm;
	}

}
