/*
 * Member-list response with counters for events, photos, members and messages. It is parcelled by
 * turning the whole object into Gson JSON and back, so the nested Members are carried by Gson too
 * and their own parcel code is not used here.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class MembersList implements Parcelable {

    /** Parcelled as its JSON, the keys the server sends. */
    public static final Creator<MembersList> CREATOR = new Creator<MembersList>() {
        @Override
        public MembersList createFromParcel(Parcel in) {
            // Builds a new instance from the JSON string, so the JSON keys must match these field
            // names.
            return new Gson().fromJson(in.readString(), MembersList.class);
        }

        @Override
        public MembersList[] newArray(int size) {
            return new MembersList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * These names double as the JSON keys used for parcelling; renaming one drops its value when a
     * parcel is read back.
     */
    private List<Members> members;
    private int rc;
    private String rm;
    private long server_timestamp;
    private int EventsCount, PhotosCount, MembersCount, MessagesCount;

    public List<Members> getMembers() {
        return members;
    }

    public int getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public int getEventsCount() {
        return EventsCount;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public int getMembersCount() {
        return MembersCount;
    }

    public int getMessagesCount() {
        return MessagesCount;
    }
}
