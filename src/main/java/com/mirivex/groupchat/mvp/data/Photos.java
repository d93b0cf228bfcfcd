/*
 * Holds one photo record: uploader name, ids, image references, width and height, orientation,
 * several processing flags and timestamps. It is Parcelable, and PhotosResponse rebuilds lists of
 * it through its CREATOR. Twenty-one fields are strings, ModifiedOn is a long and isNewImage is a
 * boolean. The Parcel constructor and writeToParcel handle all of them in one fixed order and must
 * be edited together. The boolean is sent as the string "true" or "false", so the reader compares
 * the string against "true".
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Photos implements Parcelable {

    /**
     * Android reads this static CREATOR to rebuild a Photos object from a Parcel, and
     * PhotosResponse passes it to createTypedArrayList for its photo list.
     */
    public static Parcelable.Creator<Photos> CREATOR = new Parcelable.Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel source) {
            return new Photos(source);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
    private String FirstName;
    private String LastName;
    private String PhotoId;
    private String Image;
    private String UserId;
    private String GroupId;
    private String IsApproved;
    private String CreatedOn;
    /**
     * Unlike CreatedOn and CompletedOn, ModifiedOn is a long, so it is parceled with writeLong and
     * readLong at the ninth position rather than as a string.
     */
    private long ModifiedOn;
    private String Inactive;
    private String APNSProcessed;
    private String IsReleased;
    private String GCMProcessed;
    private String IsProcessed;
    private String CompletedOn;
    private String ConfigId;
    private String Width;
    private String Height;
    private String Image2x;
    private String IsEmailProcessed;
    private String MessageId;
    private String Orientation;
    /**
     * Defaults to false. It is the only boolean field, and it travels through the parcel as text,
     * not as an int.
     */
    private boolean isNewImage;

    /**
     * Leaves the string fields null, ModifiedOn at 0 and isNewImage false until the setters run.
     */
    public Photos() {}

    /**
     * Reads in the same order writeToParcel writes: eight strings, then the long ModifiedOn, then
     * thirteen more strings, then the boolean as text. Reading a long where a string was written,
     * or the reverse, corrupts every later field.
     */
    public Photos(Parcel source) {
		FirstName=source.readString();
		LastName=source.readString();
		PhotoId=source.readString();
		Image=source.readString();
		UserId=source.readString();
		GroupId=source.readString();
		IsApproved=source.readString();
		CreatedOn=source.readString();
		ModifiedOn=source.readLong();
		Inactive=source.readString();
		APNSProcessed=source.readString();
		IsReleased=source.readString();
		GCMProcessed=source.readString();
		IsProcessed=source.readString();
		CompletedOn=source.readString();
		ConfigId=source.readString();
		Width=source.readString();
		Height=source.readString();
		Image2x=source.readString();
		IsEmailProcessed=source.readString();
		MessageId=source.readString();
		Orientation=source.readString();
		// writeToParcel always writes "true" or "false" here, so equals("true") turns the string
		// back into the boolean, and any other string gives false.
		isNewImage=source.readString().equals("true");

	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FirstName);
		dest.writeString(LastName);
		dest.writeString(PhotoId);
		dest.writeString(Image);
		dest.writeString(UserId);
		dest.writeString(GroupId);
		dest.writeString(IsApproved);
		dest.writeString(CreatedOn);
		dest.writeLong(ModifiedOn);
		dest.writeString(Inactive);
		dest.writeString(APNSProcessed);
		dest.writeString(IsReleased);
		dest.writeString(GCMProcessed);
		dest.writeString(IsProcessed);
		dest.writeString(CompletedOn);
		dest.writeString(ConfigId);
		dest.writeString(Width);
		dest.writeString(Height);
		dest.writeString(Image2x);
		dest.writeString(IsEmailProcessed);
		dest.writeString(MessageId);
		dest.writeString(Orientation);
		// The boolean goes out as text to match the equals("true") check in the Parcel
		// constructor.
		dest.writeString(isNewImage?"true":"false");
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

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        PhotoId = photoId;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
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

    public String getIsApproved() {
        return IsApproved;
    }

    public void setIsApproved(String isApproved) {
        IsApproved = isApproved;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public long getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        ModifiedOn = modifiedOn;
    }

    public String getInactive() {
        return Inactive;
    }

    public void setInactive(String inactive) {
        Inactive = inactive;
    }

    public String getAPNSProcessed() {
        return APNSProcessed;
    }

    public void setAPNSProcessed(String APNSProcessed) {
        this.APNSProcessed = APNSProcessed;
    }

    public String getIsReleased() {
        return IsReleased;
    }

    public void setIsReleased(String isReleased) {
        IsReleased = isReleased;
    }

    public String getGCMProcessed() {
        return GCMProcessed;
    }

    public void setGCMProcessed(String GCMProcessed) {
        this.GCMProcessed = GCMProcessed;
    }

    public String getIsProcessed() {
        return IsProcessed;
    }

    public void setIsProcessed(String isProcessed) {
        IsProcessed = isProcessed;
    }

    public String getCompletedOn() {
        return CompletedOn;
    }

    public void setCompletedOn(String completedOn) {
        CompletedOn = completedOn;
    }

    public String getConfigId() {
        return ConfigId;
    }

    public void setConfigId(String configId) {
        ConfigId = configId;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getImage2x() {
        return Image2x;
    }

    public void setImage2x(String image2x) {
        Image2x = image2x;
    }

    public String getIsEmailProcessed() {
        return IsEmailProcessed;
    }

    public void setIsEmailProcessed(String isEmailProcessed) {
        IsEmailProcessed = isEmailProcessed;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public String getOrientation() {
        return Orientation;
    }

    public void setOrientation(String orientation) {
        Orientation = orientation;
    }


	public boolean isNewImage() {
		return isNewImage;
	}

	public void setNewImage(boolean isNewImage) {
		this.isNewImage = isNewImage;
	}

	/**
	 * Returns 0 because no file descriptors are parceled.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


}
