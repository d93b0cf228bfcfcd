/*
 * Carries three identifier strings and five separate int counters, one for each option. It is
 * filled by the setters or rebuilt from a Parcel through CREATOR. writeToParcel writes the three
 * strings followed by the five counters, and the Parcel constructor reads them in that same order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class McqReplies implements Parcelable {

    private String MessageId;
    private String GroupId;
    private String UserId;
    /**
     * The five counters are separate fields, not an array. Adding a sixth option therefore means
     * adding a field, its accessors, and matching lines at the same position in both the
     * constructor and writeToParcel.
     */
    private int Option1Count;
    private int Option2Count;
    private int Option3Count;
    private int Option4Count;
    private int Option5Count;


    /**
     * Every counter starts at zero and every id starts as null.
     */
    public McqReplies() {
    }

    /**
     * Reads the three strings before the five ints. If writeToParcel wrote 3, 0, 1, 0, 2 for
     * Option1Count through Option5Count, these reads restore exactly 3, 0, 1, 0, 2. That works
     * only because both methods keep the same sequence.
     */
    public McqReplies(Parcel in) {
        MessageId = in.readString();
        GroupId = in.readString();
        UserId = in.readString();
        Option1Count = in.readInt();
        Option2Count = in.readInt();
        Option3Count = in.readInt();
        Option4Count = in.readInt();
        Option5Count = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when it recreates McqReplies objects and
     * arrays.
     */
    public static Creator<McqReplies> CREATOR = new Creator<McqReplies>() {
        @Override
        public McqReplies[] newArray(int size) {
            return new McqReplies[size];
        }

        @Override
        public McqReplies createFromParcel(Parcel in) {
            return new McqReplies(in);
        }
    };

    /**
     * flags is not used, since only strings and ints are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MessageId);
        dest.writeString(GroupId);
        dest.writeString(UserId);
        dest.writeInt(Option1Count);
        dest.writeInt(Option2Count);
        dest.writeInt(Option3Count);
        dest.writeInt(Option4Count);
        dest.writeInt(Option5Count);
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

    public int getOption1Count() {
        return Option1Count;
    }

    public void setOption1Count(int option1Count) {
        Option1Count = option1Count;
    }

    public int getOption2Count() {
        return Option2Count;
    }

    public void setOption2Count(int option2Count) {
        Option2Count = option2Count;
    }

    public int getOption3Count() {
        return Option3Count;
    }

    public void setOption3Count(int option3Count) {
        Option3Count = option3Count;
    }

    public int getOption4Count() {
        return Option4Count;
    }

    public void setOption4Count(int option4Count) {
        Option4Count = option4Count;
    }

    public int getOption5Count() {
        return Option5Count;
    }

    public void setOption5Count(int option5Count) {
        Option5Count = option5Count;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
