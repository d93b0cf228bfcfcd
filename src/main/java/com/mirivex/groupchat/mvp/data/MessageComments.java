/*
 * Parcelable answer record that ties a user and group to a message, an option number and an answer
 * text, all kept as strings. Callers build it with the empty constructor and the setters. It moves
 * between components through the parcel methods, which write and read the five fields in the same
 * order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageComments implements Parcelable {

    private String UserId;
    private String GroupId;
    private String MessageId;
    private String OptionNumber;
    private String Answer;

    public MessageComments() {
    }

    /**
     * The read order must match writeToParcel exactly; because all five fields are strings,
     * swapping two reads silently exchanges their values.
     */
    protected MessageComments(Parcel in) {
        UserId = in.readString();
        GroupId = in.readString();
        MessageId = in.readString();
        OptionNumber = in.readString();
        Answer = in.readString();
    }

    public static final Creator<MessageComments> CREATOR = new Creator<MessageComments>() {
        @Override
        public MessageComments createFromParcel(Parcel in) {
            return new MessageComments(in);
        }

        @Override
        public MessageComments[] newArray(int size) {
            return new MessageComments[size];
        }
    };

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    /**
     * GroupId can be set and is parcelled, but it has no getter.
     */
    public void setGroupId(String groupId) {
        this.GroupId = groupId;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public String getOptionNumber() {
        return OptionNumber;
    }

    public void setOptionNumber(String optionNumber) {
        this.OptionNumber = optionNumber;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        this.Answer = answer;
    }

    /**
     * Null fields are written as null strings and are read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(GroupId);
        dest.writeString(MessageId);
        dest.writeString(OptionNumber);
        dest.writeString(Answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
