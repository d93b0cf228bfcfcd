/*
 * Groups four nested response objects with three counts, plus the rc int and rm string, and can be
 * passed between Android components as a Parcelable. Only the scalar fields are parcelled:
 * writeToParcel writes RespondedCount, Total, UnRespondedCount, rc and then rm, and the public
 * Parcel constructor reads them back in that order when CREATOR rebuilds an instance. The nested
 * objects reach callers only through their getters and setters on the same instance.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendees implements Parcelable {

    /**
     * None of these four nested objects is parcelled, so after a Parcel round trip each of them is
     * null.
     */
    private YesData YesData;
    private NoData NoData;
    private MayBeData MayBeData;
    private UnknownData UnKnownData;

    /**
     * Plain ints that start at 0; no code here ties RespondedCount, UnRespondedCount and Total
     * together, so keeping them consistent is up to whoever sets them.
     */
    private int RespondedCount;
    private int Total;
    private int UnRespondedCount;
    private int rc;
    private String rm;

    public Attendees() {
    }

    /**
     * Reads three ints for the counts, an int for rc and a string for rm; the types and order must
     * match writeToParcel exactly.
     */
    public Attendees(Parcel in) {
        RespondedCount = in.readInt();
        Total = in.readInt();
        UnRespondedCount = in.readInt();
        rc = in.readInt();
        rm = in.readString();
    }

    /**
     * The sequence of four ints and one string must stay in step with the Parcel constructor; a
     * reordered write would hand values to the wrong fields with no error raised.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(RespondedCount);
        dest.writeInt(Total);
        dest.writeInt(UnRespondedCount);
        dest.writeInt(rc);
        dest.writeString(rm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Attendees> CREATOR = new Parcelable.Creator<Attendees>() {

        @Override
        public Attendees createFromParcel(Parcel in) {
            return new Attendees(in);
        }

        @Override
        public Attendees[] newArray(int size) {
            return new Attendees[size];
        }
    };

    public com.mirivex.groupchat.mvp.data.YesData getYesData() {
        return YesData;
    }

    public void setYesData(com.mirivex.groupchat.mvp.data.YesData yesData) {
        YesData = yesData;
    }

    public com.mirivex.groupchat.mvp.data.NoData getNoData() {
        return NoData;
    }

    public void setNoData(com.mirivex.groupchat.mvp.data.NoData noData) {
        NoData = noData;
    }

    public com.mirivex.groupchat.mvp.data.MayBeData getMayBeData() {
        return MayBeData;
    }

    public void setMayBeData(com.mirivex.groupchat.mvp.data.MayBeData mayBeData) {
        MayBeData = mayBeData;
    }

    public com.mirivex.groupchat.mvp.data.UnknownData getUnKnownData() {
        return UnKnownData;
    }

    public void setUnKnownData(com.mirivex.groupchat.mvp.data.UnknownData unKnownData) {
        UnKnownData = unKnownData;
    }

    public int getRespondedCount() {
        return RespondedCount;
    }

    public void setRespondedCount(int respondedCount) {
        RespondedCount = respondedCount;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public int getUnRespondedCount() {
        return UnRespondedCount;
    }

    public void setUnRespondedCount(int unRespondedCount) {
        UnRespondedCount = unRespondedCount;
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

}
