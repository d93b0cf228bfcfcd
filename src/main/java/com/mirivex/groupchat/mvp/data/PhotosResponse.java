/*
 * Wraps a list of Photos with a result code, a result message, several counts and a server
 * timestamp, and is Parcelable. The Parcel constructor and writeToParcel share one order: rc,
 * UnApprovedPhotoCount, rm, the photo list, four int counts, then the timestamp. This order
 * differs from the field declaration order, and both sides must stay in step. The photo list is
 * written as a typed list and rebuilt through Photos.CREATOR, so each photo uses the Photos parcel
 * layout.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotosResponse implements Parcelable {

    public static Parcelable.Creator<PhotosResponse> CREATOR = new Parcelable.Creator<PhotosResponse>() {
        @Override
        public PhotosResponse createFromParcel(Parcel source) {
            return new PhotosResponse(source);
        }

        @Override
        public PhotosResponse[] newArray(int size) {
            return new PhotosResponse[size];
        }
    };
    private ArrayList<Photos> photos;
    private int rc;
    private String rm;
    private int EventsCount;
    private int PhotosCount;
    private int MembersCount;
    private int MessagesCount;
    /**
     * This count is a String while the other counts are ints, so it is parceled with writeString
     * and sits between rc and rm.
     */
    private String UnApprovedPhotoCount;
    private long server_timestamp;

    public PhotosResponse() {}

    public PhotosResponse(Parcel source) {
		rc= source.readInt();
		UnApprovedPhotoCount= source.readString();
		rm=source.readString();
		// createTypedArrayList rebuilds each element with Photos.CREATOR. A null list written by
		// writeTypedList comes back as null, not as an empty list.
		photos=source.createTypedArrayList(Photos.CREATOR);
		EventsCount=source.readInt();
		PhotosCount=source.readInt();
		MembersCount=source.readInt();
		MessagesCount=source.readInt();
        server_timestamp=source.readLong();
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rc);
		dest.writeString(UnApprovedPhotoCount);
		dest.writeString(rm);
		// writeTypedList writes the size and then each Photos through its own writeToParcel, so
		// the length of this slot depends on the list.
		dest.writeTypedList(photos);
		dest.writeInt(EventsCount);
		dest.writeInt(PhotosCount);
		dest.writeInt(MembersCount);
		dest.writeInt(MessagesCount);
        dest.writeLong(server_timestamp);
    }

    public ArrayList<Photos> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photos> photos) {
        this.photos = photos;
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

    public String getUnApprovedPhotoCount() {
        return UnApprovedPhotoCount;
    }

    public void setUnApprovedPhotoCount(String unApprovedPhotoCount) {
        UnApprovedPhotoCount = unApprovedPhotoCount;
    }

    /**
     * Returns 0 because no file descriptors are written, either here or by the nested Photos
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

}
