/*
 * Holds nine String fields: ids for an attendee entry, event, group and user, plus a response,
 * comments, two timestamps and a username. It implements Parcelable so instances can move between
 * Android components. writeToParcel and the Parcel constructor, reached via CREATOR, must list the
 * fields in the same order, and that order differs from the declaration order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo  implements Parcelable {

    private String EventAttendeesId;
    private String UserId;
    private String Response;
    private String GroupId;
    private String CreatedOn;
    private String ModifiedOn;
    private String Comments;
    private String EventId;
    private String Username;


    /**
     * Rebuilds instances through the Parcel constructor, and newArray allocates a typed array of
     * nulls. The field is final, so the creator the framework looks up cannot be reassigned.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Leaves all nine fields null until the setters fill them.
     */
    public UserInfo() {
    }

    /**
     * Order here is EventAttendeesId, Response, Comments, EventId, GroupId, UserId, CreatedOn,
     * ModifiedOn, Username, mirroring writeToParcel. Reordering only one side would, for example,
     * swap GroupId and UserId on the receiving end without any error.
     */
    public UserInfo(Parcel parcel) {
        EventAttendeesId =  parcel.readString();
        Response = parcel.readString();
        Comments = parcel.readString();
        EventId  =  parcel.readString();
        GroupId =  parcel.readString();
        UserId  =  parcel.readString();
        CreatedOn =  parcel.readString();
        ModifiedOn  =  parcel.readString();
        Username =  parcel.readString();
    }

    /**
     * flags is ignored. Null fields are written as null strings and come back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EventAttendeesId);
        dest.writeString(Response);
        dest.writeString(Comments);
        dest.writeString(EventId);
        dest.writeString(GroupId);
        dest.writeString(UserId);
        dest.writeString(CreatedOn);
        dest.writeString(ModifiedOn);
        dest.writeString(Username);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEventAttendeesId() {
        return EventAttendeesId;
    }

    public void setEventAttendeesId(String eventAttendeesId) {
        EventAttendeesId = eventAttendeesId;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getEventId() {
        return EventId;
    }

    public void setEventId(String eventId) {
        EventId = eventId;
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

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
