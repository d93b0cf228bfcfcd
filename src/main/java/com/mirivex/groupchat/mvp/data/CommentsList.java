/*
 * Holds a list of Comments together with several string fields and one int, and lets Android pass
 * the whole set between components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two must always change together. Getters and setters expose each field directly.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentsList implements Parcelable {

    private List<Comments> comments;
    /**
     * IsDirectRepliesOn and TotalLikes are kept as strings, so any parsing into other types is
     * left to callers.
     */
    private String IsDirectRepliesOn;
    private int rc;
    private String rm;
    private String msid;
    private String uid;
    private String gid;
    private String TotalLikes;
    private String EmojiIconId;

    public CommentsList() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; any mismatch would put every
     * later value into the wrong field. If a null list was written, createTypedArrayList gives
     * back null here.
     */
    public CommentsList(Parcel in) {
        comments = in.createTypedArrayList(Comments.CREATOR);
        IsDirectRepliesOn = in.readString();
        rc = in.readInt();
        rm = in.readString();
        msid = in.readString();
        uid = in.readString();
        gid = in.readString();
        TotalLikes = in.readString();
        EmojiIconId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(comments);
        dest.writeString(IsDirectRepliesOn);
        // rc is the only int and uses writeInt, so its read must stay readInt at the same
        // position.
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeString(msid);
        dest.writeString(uid);
        dest.writeString(gid);
        dest.writeString(TotalLikes);
        dest.writeString(EmojiIconId);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<CommentsList> CREATOR = new Parcelable.Creator<CommentsList>() {

        @Override
        public CommentsList createFromParcel(Parcel in) {
            return new CommentsList(in);
        }

        @Override
        public CommentsList[] newArray(int size) {
            return new CommentsList[size];
        }
    };

    public List<Comments> getComments() {
        return comments;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here and are included by
     * writeToParcel.
     */
    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public String getIsDirectRepliesOn() {
        return IsDirectRepliesOn;
    }

    public void setIsDirectRepliesOn(String isDirectRepliesOn) {
        IsDirectRepliesOn = isDirectRepliesOn;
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

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTotalLikes() {
        return TotalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        TotalLikes = totalLikes;
    }

    public String getEmojiIconId() {
        return EmojiIconId;
    }

    public void setEmojiIconId(String emojiIconId) {
        EmojiIconId = emojiIconId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
