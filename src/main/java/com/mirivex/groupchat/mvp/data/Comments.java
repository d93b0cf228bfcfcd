/*
 * Carries one comment record: its ids, the comment text, status values, author name and photo, and
 * both raw and display forms of its timestamps. It can be passed between Android components as a
 * Parcelable. writeToParcel writes all twenty-one fields in declaration order, and the Parcel
 * constructor reads them back in that same order through CREATOR, so the two field lists act as
 * one shared layout. Every field except CreatedOnTimeStamp is a String, including status values
 * such as IsRead, Inactive and IsModified.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Comments implements Parcelable {

    /**
     * Identifiers and status values are all kept as strings exactly as set, with no parsing or
     * validation, so comparing them is left to the caller.
     */
    private String MessageCommentId;
    private String UserId;
    private String GroupId;
    private String MessageId;
    private String iServGuid;
    private String Comment;
    private String IsRead;
    private String CreatedOn;
    private String ModifiedOn;
    private String Inactive;
    private String SortOrder;
    private String Photo;
    private String FirstName;
    private String LastName;
    private String mPhoto;
    private String attachmentTypeLabel;

    /**
     * The one numeric field and the only one parcelled with readLong and writeLong; a new field
     * placed before it must be added at the same position on both sides.
     */
    private long CreatedOnTimeStamp;
    /**
     * Display strings are held next to the raw CreatedOn and ModifiedOn values; nothing in this
     * class derives one from the other.
     */
    private String DisplayCreatedOn;
    private String DisplayModifiedOn;
    private String IsModified;
    private String AliasComment;


    /**
     * Leaves every String null and CreatedOnTimeStamp 0 until the setters fill them.
     */
    public Comments() {
    }


    /**
     * Reads sixteen strings, then one long, then four strings, mirroring writeToParcel; a mismatch
     * in type or position would put values into the wrong fields without failing.
     */
    public Comments(Parcel in) {
        MessageCommentId = in.readString();
        UserId = in.readString();
        GroupId = in.readString();
        MessageId = in.readString();
        iServGuid = in.readString();
        Comment = in.readString();
        IsRead = in.readString();
        CreatedOn = in.readString();
        ModifiedOn = in.readString();
        Inactive = in.readString();
        SortOrder = in.readString();
        Photo = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        mPhoto = in.readString();
        attachmentTypeLabel = in.readString();
        // Read as a long at position seventeen, right where writeToParcel writes it with
        // writeLong.
        CreatedOnTimeStamp = in.readLong();
        DisplayCreatedOn = in.readString();
        DisplayModifiedOn = in.readString();
        IsModified = in.readString();
        AliasComment = in.readString();
    }

    /**
     * The write order here defines the layout that the Parcel constructor expects; keep the two
     * lists identical when fields change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MessageCommentId);
        dest.writeString(UserId);
        dest.writeString(GroupId);
        dest.writeString(MessageId);
        dest.writeString(iServGuid);
        dest.writeString(Comment);
        dest.writeString(IsRead);
        dest.writeString(CreatedOn);
        dest.writeString(ModifiedOn);
        dest.writeString(Inactive);
        dest.writeString(SortOrder);
        dest.writeString(Photo);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(mPhoto);
        dest.writeString(attachmentTypeLabel);
        // The only writeLong call; every other field goes through writeString, which also accepts
        // a null String.
        dest.writeLong(CreatedOnTimeStamp);
        dest.writeString(DisplayCreatedOn);
        dest.writeString(DisplayModifiedOn);
        dest.writeString(IsModified);
        dest.writeString(AliasComment);
    }

    // this is used to regenerate your object. All Parcelables must have a
    // CREATOR that implements these two methods
    public static Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel source) {
            return new Comments(source);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

    public String getMessageCommentId() {
        return MessageCommentId;
    }

    public void setMessageCommentId(String messageCommentId) {
        MessageCommentId = messageCommentId;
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

    public String getiServGuid() {
        return iServGuid;
    }

    public void setiServGuid(String iServGuid) {
        this.iServGuid = iServGuid;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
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

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String sortOrder) {
        SortOrder = sortOrder;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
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

    /**
     * mPhoto is a separate value from Photo; each has its own getter, setter and Parcel slot.
     */
    public String getmPhoto() {
        return mPhoto;
    }

    public void setmPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    public String getAttachmentTypeLabel() {
        return attachmentTypeLabel;
    }

    public void setAttachmentTypeLabel(String attachmentTypeLabel) {
        this.attachmentTypeLabel = attachmentTypeLabel;
    }

    /**
     * Holds 0 until set, both on a new instance and after a round trip if it was never assigned.
     */
    public long getCreatedOnTimeStamp() {
        return CreatedOnTimeStamp;
    }

    public void setCreatedOnTimeStamp(long createdOnTimeStamp) {
        CreatedOnTimeStamp = createdOnTimeStamp;
    }

    public String getDisplayCreatedOn() {
        return DisplayCreatedOn;
    }

    public void setDisplayCreatedOn(String displayCreatedOn) {
        DisplayCreatedOn = displayCreatedOn;
    }

    public String getDisplayModifiedOn() {
        return DisplayModifiedOn;
    }

    public void setDisplayModifiedOn(String displayModifiedOn) {
        DisplayModifiedOn = displayModifiedOn;
    }

    public String getIsModified() {
        return IsModified;
    }

    public void setIsModified(String isModified) {
        IsModified = isModified;
    }

    public String getAliasComment() {
        return AliasComment;
    }

    public void setAliasComment(String aliasComment) {
        AliasComment = aliasComment;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
