/*
 * Extends Messages with a header string, an int flag and an untyped member-count value. It also
 * holds two lists of its own type, so one instance can carry child DirectMessages. No Parcel
 * handling is declared here.
 */
package com.mirivex.groupchat.mvp.data;

import java.util.List;

public class DirectMessages extends Messages{

    private String header;
    private int IsLeader;
    /**
     * directmessages and messages are separate lists with the same element type; each has its own
     * getter and setter and neither is filled from the other.
     */
    private List<DirectMessages> directmessages;
    private List<DirectMessages> messages;
    /**
     * Typed as Object, so the getter returns whatever was stored, and callers must check the
     * runtime type before using it.
     */
    private Object MemberCountText;

    public Object getMemberCountText() {
        return MemberCountText;
    }

    public void setMemberCountText(Object memberCountText) {
        MemberCountText = memberCountText;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getIsLeader() {
        return IsLeader;
    }

    public void setIsLeader(int isLeader) {
        IsLeader = isLeader;
    }

    public List<DirectMessages> getDirectmessages() {
        return directmessages;
    }

    public void setDirectmessages(List<DirectMessages> directmessages) {
        this.directmessages = directmessages;
    }


    public List<DirectMessages> getMessages() {
        return messages;
    }

    public void setMessages(List<DirectMessages> messages) {
        this.messages = messages;
    }
}
