/*
 * Holds one batch of Messages together with status and count fields, and lets Android pass it
 * between components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. Any new
 * field must be added to both methods at the same position.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessagesList implements Parcelable
{
    private List<Messages> messages;
    private String LatestCommentMsgId;
    /**
     * These pending counts are kept as Strings, unlike the int counts below, so callers must parse
     * them before doing arithmetic.
     */
    private String UnApprovePhotoCount;
    private String UnApproveMemberCount;
    private int rc;
    private String rm;
    private int EventsCount;
    private int PhotosCount;
    private int MembersCount;
    private int MessagesCount;

    /**
     * Leaves every reference null and every count zero until the setters fill them.
     */
    public MessagesList(){

    }

    public MessagesList(Parcel in) {
        // Each element is rebuilt through Messages.CREATOR. If a null list was written, this
        // returns null, so messages can be null after unparceling.
        messages = in.createTypedArrayList(Messages.CREATOR);
        LatestCommentMsgId = in.readString();
        UnApprovePhotoCount = in.readString();
        UnApproveMemberCount = in.readString();
        rc = in.readInt();
        rm = in.readString();
        // The four int counts are read last because they are written last. A different order would
        // silently shift every value that follows.
        EventsCount = in.readInt();
        PhotosCount = in.readInt();
        MembersCount = in.readInt();
        MessagesCount = in.readInt();
    }

    /**
     * The Parcelable framework looks up this public static CREATOR by name to rebuild instances.
     */
    public static final Creator<MessagesList> CREATOR = new Creator<MessagesList>() {
        @Override
        public MessagesList createFromParcel(Parcel in) {
            return new MessagesList(in);
        }

        @Override
        public MessagesList[] newArray(int size) {
            return new MessagesList[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a length and then each Messages through its own writeToParcel. A null list is
        // written as length -1.
        dest.writeTypedList(messages);
        dest.writeString(LatestCommentMsgId);
        dest.writeString(UnApprovePhotoCount);
        dest.writeString(UnApproveMemberCount);
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeInt(EventsCount);
        dest.writeInt(PhotosCount);
        dest.writeInt(MembersCount);
        dest.writeInt(MessagesCount);
    }

    public List<Messages> getMessages() {
        return messages;
    }

    public void setMessages(List<Messages> messages) {
        this.messages = messages;
    }

    public String getLatestCommentMsgId() {
        return LatestCommentMsgId;
    }

    public void setLatestCommentMsgId(String latestCommentMsgId) {
        LatestCommentMsgId = latestCommentMsgId;
    }

    public String getUnApprovePhotoCount() {
        return UnApprovePhotoCount;
    }

    public void setUnApprovePhotoCount(String unApprovePhotoCount) {
        UnApprovePhotoCount = unApprovePhotoCount;
    }

    public String getUnApproveMemberCount() {
        return UnApproveMemberCount;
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

    public int getEventsCount() {
        return EventsCount;
    }

    public void setEventsCount(int eventsCount) {
        EventsCount = eventsCount;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public int getMembersCount() {
        return MembersCount;
    }

    public void setMembersCount(int membersCount) {
        MembersCount = membersCount;
    }

    public int getMessagesCount() {
        return MessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        MessagesCount = messagesCount;
    }

}
