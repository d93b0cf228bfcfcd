/*
 * Parcelable member record that pairs a user's profile fields with group and role fields, plus a
 * selected flag and the rc and rm values. Inside MembersList it is read and written through Gson,
 * so its field names are the JSON keys. On its own it travels as a flat parcel of 23 strings, four
 * ints and one more string.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Members implements Parcelable {

    /**
     * Field names stay exactly as they are because Gson matches them against the JSON keys when a
     * MembersList is parsed; renaming one leaves it null.
     */
    private String UserId, FirstName, LastName, Email, Phone, Photo, mPhoto, mPhoto2x;
    private String GroupId, GroupIdentifier, Name, Icon;
    private String RoleLable, mRole, AliasRoleNames, Children, GuestAssociation;
    private String IsUpdateRole, JoinStatus, JoinedOn, RolePendingText, UserRegistrationType, Inactive;
    /**
     * These ints are 0 when the JSON omits them.
     */
    private int IsLeader, MemberStatus, selected, rc;
    private String rm;

    /**
     * Every field starts as null or 0.
     */
    public Members() {
    }

    /**
     * Reads the 28 values in the very order writeToParcel writes them; adding or moving a field
     * means changing both methods together, or every later value lands in the wrong field.
     */
    protected Members(Parcel in) {
        UserId = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Email = in.readString();
        Phone = in.readString();
        Photo = in.readString();
        mPhoto = in.readString();
        mPhoto2x = in.readString();
        GroupId = in.readString();
        GroupIdentifier = in.readString();
        Name = in.readString();
        Icon = in.readString();
        RoleLable = in.readString();
        mRole = in.readString();
        AliasRoleNames = in.readString();
        Children = in.readString();
        GuestAssociation = in.readString();
        IsUpdateRole = in.readString();
        JoinStatus = in.readString();
        JoinedOn = in.readString();
        RolePendingText = in.readString();
        UserRegistrationType = in.readString();
        Inactive = in.readString();
        // The four ints follow all 23 strings, and rm closes the record, as on the write side.
        IsLeader = in.readInt();
        MemberStatus = in.readInt();
        selected = in.readInt();
        rc = in.readInt();
        rm = in.readString();
    }

    public static final Creator<Members> CREATOR = new Creator<Members>() {
        @Override
        public Members createFromParcel(Parcel in) {
            return new Members(in);
        }

        @Override
        public Members[] newArray(int size) {
            return new Members[size];
        }
    };

    public String getAliasRoleNames() {
        return AliasRoleNames;
    }

    public String getChildren() {
        return Children;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getGroupId() {
        return GroupId;
    }

    public String getGroupIdentifier() {
        return GroupIdentifier;
    }

    public String getGuestAssociation() {
        return GuestAssociation;
    }

    public String getIcon() {
        return Icon;
    }

    public String getInactive() {
        return Inactive;
    }

    /**
     * Inactive, RoleLable and selected are the only fields with setters, so they are the only ones
     * callers can change after loading.
     */
    public void setInactive(String inactive) {
        this.Inactive = inactive;
    }

    public int getIsLeader() {
        return IsLeader;
    }

    public String getIsUpdateRole() {
        return IsUpdateRole;
    }

    public String getJoinStatus() {
        return JoinStatus;
    }

    public String getJoinedOn() {
        return JoinedOn;
    }

    public String getLastName() {
        return LastName;
    }

    public int getMemberStatus() {
        return MemberStatus;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getRoleLable() {
        return RoleLable;
    }

    public void setRoleLable(String roleLable) {
        this.RoleLable = roleLable;
    }

    public String getRolePendingText() {
        return RolePendingText;
    }

    /**
     * selected is an int flag, not a boolean, so it is parcelled with writeInt like IsLeader and
     * MemberStatus.
     */
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserRegistrationType() {
        return UserRegistrationType;
    }

    public String getmPhoto() {
        return mPhoto;
    }

    public String getmPhoto2x() {
        return mPhoto2x;
    }

    public String getmRole() {
        return mRole;
    }

    /**
     * The order must mirror the Parcel constructor; rc and rm have no getters but are still
     * written, so a parcelled copy keeps them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Email);
        dest.writeString(Phone);
        dest.writeString(Photo);
        dest.writeString(mPhoto);
        dest.writeString(mPhoto2x);
        dest.writeString(GroupId);
        dest.writeString(GroupIdentifier);
        dest.writeString(Name);
        dest.writeString(Icon);
        dest.writeString(RoleLable);
        dest.writeString(mRole);
        dest.writeString(AliasRoleNames);
        dest.writeString(Children);
        dest.writeString(GuestAssociation);
        dest.writeString(IsUpdateRole);
        dest.writeString(JoinStatus);
        dest.writeString(JoinedOn);
        dest.writeString(RolePendingText);
        dest.writeString(UserRegistrationType);
        dest.writeString(Inactive);
        dest.writeInt(IsLeader);
        dest.writeInt(MemberStatus);
        dest.writeInt(selected);
        dest.writeInt(rc);
        dest.writeString(rm);
    }

    /**
     * No file descriptors are parcelled, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
