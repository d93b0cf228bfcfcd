/*
 * Holds the security settings read from a config feed, four comma-split parameter lists and seven
 * text values such as request and submit links, and carries them between Android components as a
 * Parcelable. writeToParcel writes the four lists and then the seven strings in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so both sides
 * must change together. Setters replace values wholesale, and every getter returns the held
 * reference.
 */
package com.mirivex.groupchat.dependency.Config.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Security implements Parcelable {

    /**
     * Each list starts empty rather than null because the Parcel constructor fills these existing
     * instances with readStringList instead of assigning new ones.
     */
    private List<String> groupsubmitParams = new ArrayList<String>();
    private List<String> privateParams = new ArrayList<String>();
    private List<String> protectedReqParams = new ArrayList<String>();
    private List<String> protectedSubParams = new ArrayList<String>();
    /**
     * Read and written through getPrivateLink and setPrivateLink, not through accessors named
     * after the field.
     */
    private String privateReqLink;
    private String protectedReqLink;
    private String protectedSubmitLink;
    private String protectedReqStr;
    private String protectedResponseStr;
    private String groupSubmitLink;
    private String privateHelpLink;

    public Security() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the four lists first, then the
     * seven strings. Reordering one side without the other shifts every later value into the wrong
     * field.
     */
    public Security(Parcel in) {
        in.readStringList(groupsubmitParams);
        in.readStringList(privateParams);
        in.readStringList(protectedReqParams);
        in.readStringList(protectedSubParams);

        // The strings go through the setters, so this first one lands in privateReqLink through
        // setPrivateLink.
        this.setPrivateLink(in.readString());
        this.setProtectedReqLink(in.readString());
        this.setProtectedSubmitLink(in.readString());
        this.setProtectedReqStr(in.readString());
        this.setProtectedResponseStr(in.readString());
        this.setGroupSubmitLink(in.readString());
        this.setPrivateHelpLink(in.readString());

    }

    public List<String> getGroupsubmitParams() {
        return groupsubmitParams;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list object
     * show up here and in anything written to a Parcel afterwards.
     */
    public void setGroupsubmitParams(List<String> groupsubmitParams) {
        this.groupsubmitParams = groupsubmitParams;
    }

    public String getGroupSubmitLink() {
        return groupSubmitLink;
    }

    public void setGroupSubmitLink(String groupSubmitLink) {
        this.groupSubmitLink = groupSubmitLink;
    }

    public List<String> getPrivateParams() {
        return privateParams;
    }

    public void setPrivateParams(List<String> privateParams) {
        this.privateParams = privateParams;
    }

    public List<String> getProtectedReqParams() {
        return protectedReqParams;
    }

    public void setProtectedReqParams(List<String> protectedReqParams) {
        this.protectedReqParams = protectedReqParams;
    }

    public List<String> getProtectedSubParams() {
        return protectedSubParams;
    }

    public void setProtectedSubParams(List<String> protectedSubParams) {
        this.protectedSubParams = protectedSubParams;
    }


    public String getPrivateLink() {
        return privateReqLink;
    }

    public void setPrivateLink(String privateLink) {
        this.privateReqLink = privateLink;
    }

    public String getProtectedReqLink() {
        return protectedReqLink;
    }

    public void setProtectedReqLink(String protectedReqLink) {
        this.protectedReqLink = protectedReqLink;
    }

    public String getProtectedSubmitLink() {
        return protectedSubmitLink;
    }

    public void setProtectedSubmitLink(String protectedSubmitLink) {
        this.protectedSubmitLink = protectedSubmitLink;
    }


    public String getProtectedReqStr() {
        return protectedReqStr;
    }

    public void setProtectedReqStr(String protectedReqStr) {
        this.protectedReqStr = protectedReqStr;
    }

    public String getProtectedResponseStr() {
        return protectedResponseStr;
    }

    public void setProtectedResponseStr(String protectedResponseStr) {
        this.protectedResponseStr = protectedResponseStr;
    }

    public String getPrivateHelpLink() {
        return privateHelpLink;
    }

    public void setPrivateHelpLink(String privateHelpLink) {
        this.privateHelpLink = privateHelpLink;
    }

    /**
     * Android needs this public static field to unparcel the type; it rebuilds each instance
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<Security> CREATOR = new Parcelable.Creator<Security>() {
        public Security createFromParcel(Parcel in) {
            return new Security(in);
        }

        public Security[] newArray(int size) {
            return new Security[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor. getPrivateLink supplies
        // the value that setPrivateLink receives on the reading side.
        dest.writeStringList(this.getGroupsubmitParams());
        dest.writeStringList(this.getPrivateParams());
        dest.writeStringList(this.getProtectedReqParams());
        dest.writeStringList(this.getProtectedSubParams());
        dest.writeString(this.getPrivateLink());
        dest.writeString(this.getProtectedReqLink());
        dest.writeString(this.getProtectedSubmitLink());
        dest.writeString(this.getProtectedReqStr());
        dest.writeString(this.getProtectedResponseStr());
        dest.writeString(this.getGroupSubmitLink());
        dest.writeString(this.getPrivateHelpLink());
    }
}
