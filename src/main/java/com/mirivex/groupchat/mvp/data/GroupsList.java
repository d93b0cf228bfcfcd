/*
 * Wraps a list of Members, a single Members detail, and the rc and rm values. It parcels them in
 * the order rc, rm, groupdetails, groups, and the Parcel constructor reads them back in that same
 * order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupsList implements Parcelable  {

    private List<Members> groups;
    private int rc;
    private String rm;
    private Members groupdetails;

    public GroupsList() {

    }

    public GroupsList(Parcel in) {
        rc = in.readInt();
        rm = in.readString();
        // writeParcelable stores the class name, and the class loader given here is used to
        // resolve it. A null groupdetails is read back as null.
        groupdetails = in.readParcelable(GroupMember.class.getClassLoader());
        // readArrayList rebuilds the list that writeList wrote as an ArrayList, resolving each
        // element's class through Members' loader. A null list comes back null.
        groups = in.readArrayList(Members.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeParcelable(groupdetails, flags);
        dest.writeList(groups);
    }

    public static final Creator<GroupsList> CREATOR = new Creator<GroupsList>() {
        @Override
        public GroupsList createFromParcel(Parcel in) {
            return new GroupsList(in);
        }

        @Override
        public GroupsList[] newArray(int size) {
            return new GroupsList[size];
        }
    };

    public Members getGroupDetail() {
        return groupdetails;
    }

    public void setGroupDetail(Members groupdetails) {
        this.groupdetails = groupdetails;
    }

    public List<Members> getGroups() {
        return groups;
    }

    public void setGroups(List<Members> groups) {
        this.groups = groups;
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

    @Override
    public int describeContents() {
        return 0;
    }


}
