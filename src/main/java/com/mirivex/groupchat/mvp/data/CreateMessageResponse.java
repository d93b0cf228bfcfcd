/*
 * Carries the fields of a message-creation reply, rc, rm, gid, uid, msid, pns and sm, as an
 * Android Parcelable. writeToParcel writes them in declaration order, with rc and pns as ints and
 * the rest as strings, and the Parcel constructor reads them back in that order when CREATOR
 * rebuilds an instance. The getters and setters are listed in a different order from the fields,
 * and only the Parcel methods depend on field order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateMessageResponse implements Parcelable {

    private int rc;
    private String rm;
    private String gid;
    private String uid;
    private String msid;
    /**
     * pns is the second int in the layout, parcelled at the sixth position between msid and sm.
     */
    private int pns;
    private String sm;

    public CreateMessageResponse() {
    }

    /**
     * Reads int, string, string, string, string, int, string; any change must be mirrored in
     * writeToParcel.
     */
    public CreateMessageResponse(Parcel in) {
        rc = in.readInt();
        rm = in.readString();
        gid = in.readString();
        uid = in.readString();
        msid = in.readString();
        pns = in.readInt();
        sm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeString(gid);
        dest.writeString(uid);
        dest.writeString(msid);
        dest.writeInt(pns);
        dest.writeString(sm);
    }

    public static Parcelable.Creator<CreateMessageResponse> CREATOR = new Parcelable.Creator<CreateMessageResponse>() {
        // createFromParcel hands the Parcel straight to the constructor above.
        @Override
        public CreateMessageResponse createFromParcel(Parcel source) {
            return new CreateMessageResponse(source);
        }

        @Override
        public CreateMessageResponse[] newArray(int size) {
            return new CreateMessageResponse[size];
        }
    };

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

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPns() {
        return pns;
    }

    public void setPns(int pns) {
        this.pns = pns;
    }
}
