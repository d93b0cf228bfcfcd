/*
 * Holds three int fields and carries them across Android parcels. Each field has a plain getter
 * and setter, and writeToParcel and the Parcel constructor move the three values in the same fixed
 * order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageResponses implements Parcelable
{
    private int isResponseDirectReplyOn;
    private int isResponseCommentOn;
    private int isResponseMessageOn;
    /**
     * Leaves all three values at 0 until the setters run.
     */
    public MessageResponses(){

    }

    /**
     * Reads the ints in the order writeToParcel writes them: direct reply, comment, then message.
     * A Parcel stores no field names, so reordering only one side would swap values without any
     * error.
     */
    protected MessageResponses(Parcel in) {
        isResponseDirectReplyOn = in.readInt();
        isResponseCommentOn = in.readInt();
        isResponseMessageOn = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<MessageResponses> CREATOR = new Creator<MessageResponses>() {
        @Override
        public MessageResponses createFromParcel(Parcel in) {
            return new MessageResponses(in);
        }

        @Override
        public MessageResponses[] newArray(int size) {
            return new MessageResponses[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isResponseDirectReplyOn);
        dest.writeInt(isResponseCommentOn);
        dest.writeInt(isResponseMessageOn);
    }

    public int getIsResponseDirectReplyOn() {
        return isResponseDirectReplyOn;
    }

    public void setIsResponseDirectReplyOn(int isResponseDirectReplyOn) {
        this.isResponseDirectReplyOn = isResponseDirectReplyOn;
    }

    public int getIsResponseCommentOn() {
        return isResponseCommentOn;
    }

    public void setIsResponseCommentOn(int isResponseCommentOn) {
        this.isResponseCommentOn = isResponseCommentOn;
    }

    public int getIsResponseMessageOn() {
        return isResponseMessageOn;
    }

    public void setIsResponseMessageOn(int isResponseMessageOn) {
        this.isResponseMessageOn = isResponseMessageOn;
    }
}
