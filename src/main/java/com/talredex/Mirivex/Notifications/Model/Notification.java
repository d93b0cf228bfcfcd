/*
 * A Parcelable model for a single notification that also serves as the feed response root, with
 * the entries held in its notifications list. The parcel constructor and writeToParcel handle the
 * fields in the same order, so an instance can travel in an Intent extra. Nested photos and
 * notifications are written and rebuilt as typed lists. Every other member is a plain getter or
 * setter with no validation.
 */
package com.talredex.Mirivex.Notifications.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirivex.groupchat.mvp.data.Photos;

import java.util.List;

public class Notification implements Parcelable {
    private String messageId;
    private String title;
    private String message;
    private String completedOn;
    private String FirstName;
    private String mPhoto;
    private String mPhoto2x;
    private List<Photos> PhotoList;
    private int PhotoCount;
    private long CreatedOnTimeStamp;
    private String url;
    /**
     * Package-private and filled on the response root. writeTypedList writes a null list as a
     * marker that createTypedArrayList reads back as null, so entries without it round-trip
     * unchanged.
     */
    List<Notification> notifications;

    /**
     * Reads must follow the write order in writeToParcel exactly. A new field must go at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    protected Notification(android.os.Parcel in) {
        messageId = in.readString();
        title = in.readString();
        message = in.readString();
        completedOn = in.readString();
        FirstName = in.readString();
        mPhoto = in.readString();
        mPhoto2x = in.readString();
        // Photos.CREATOR rebuilds each photo from what writeTypedList wrote for it.
        PhotoList = in.createTypedArrayList( Photos.CREATOR);
        PhotoCount = in.readInt();
        CreatedOnTimeStamp = in.readLong();
        url = in.readString();
        // Uses this class's own CREATOR, so nested notifications are rebuilt recursively, each
        // with its own nested list.
        notifications = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(android.os.Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(completedOn);
        dest.writeString(FirstName);
        dest.writeString(mPhoto);
        dest.writeString(mPhoto2x);
        dest.writeTypedList(PhotoList);
        dest.writeInt(PhotoCount);
        dest.writeLong(CreatedOnTimeStamp);
        dest.writeString(url);
        // Writing the whole nested list means a response root sent in an Intent carries every
        // entry with it.
        dest.writeTypedList(notifications);

    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getPhoto2x() {
        return mPhoto2x;
    }

    public void setPhoto2x(String photo2x) {
        this.mPhoto2x = photo2x;
    }

    public List<Photos> getPhotoList() {
        return PhotoList;
    }

    public void setPhotoList(List<Photos> photoList) {
        PhotoList = photoList;
    }

    public int getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        PhotoCount = photoCount;
    }

    public long getCreatedOnTimeStamp() {
        return CreatedOnTimeStamp;
    }

    public void setCreatedOnTimeStamp(long createdOnTimeStamp) {
        CreatedOnTimeStamp = createdOnTimeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
