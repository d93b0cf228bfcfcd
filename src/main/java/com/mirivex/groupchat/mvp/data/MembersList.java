package com.mirivex.groupchat.mvp.data;

import java.util.List;

public class MembersList {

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
