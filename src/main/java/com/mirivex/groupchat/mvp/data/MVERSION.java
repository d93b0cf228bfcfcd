/*
 * Carries two string values and parcels them in the order MAINTENANCESTATUS, then
 * MAINTENANCEVERSION. The protected Parcel constructor, reached through CREATOR, reads them back
 * in the same order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MVERSION implements Parcelable {
    private String MAINTENANCESTATUS;
    private String MAINTENANCEVERSION;

    /**
     * Protected, so code outside the package and subclasses reaches it only through CREATOR.
     * Swapping the two reads would exchange the status and version values.
     */
    protected MVERSION(Parcel in) {
        MAINTENANCESTATUS = in.readString();
        MAINTENANCEVERSION = in.readString();
    }

    public static final Creator<MVERSION> CREATOR = new Creator<MVERSION>() {
        @Override
        public MVERSION createFromParcel(Parcel in) {
            return new MVERSION(in);
        }

        @Override
        public MVERSION[] newArray(int size) {
            return new MVERSION[size];
        }
    };

    /**
     * Leaves both strings null until they are set.
     */
    public MVERSION() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MAINTENANCESTATUS);
        dest.writeString(MAINTENANCEVERSION);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMAINTENANCESTATUS() {
        return MAINTENANCESTATUS;
    }

    public void setMAINTENANCESTATUS(String MAINTENANCESTATUS) {
        this.MAINTENANCESTATUS = MAINTENANCESTATUS;
    }

    public String getMAINTENANCEVERSION() {
        return MAINTENANCEVERSION;
    }

    public void setMAINTENANCEVERSION(String MAINTENANCEVERSION) {
        this.MAINTENANCEVERSION = MAINTENANCEVERSION;
    }
}
