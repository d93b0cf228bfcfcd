/*
 * Holds a title string, a message string and a list of MVERSION entries, and can be passed between
 * Android components as a Parcelable. Only the two strings travel through the Parcel:
 * writeToParcel writes the title and then the message, and the Parcel constructor reads them back
 * in that same order through CREATOR.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class APPMAINTENANCE implements Parcelable {
    private String MAINTENANCETITLE;
    private String MAINTENANCEMESSAGE;
    /**
     * This list is never written to or read from the Parcel, so an instance rebuilt through
     * CREATOR has it null until setMVERSION is called.
     */
    private List<MVERSION> MVERSION;

    public APPMAINTENANCE() {
    }

    /**
     * Reads title then message, matching the write order; changing one side without the other
     * would swap the two strings silently.
     */
    protected APPMAINTENANCE(Parcel in) {
        MAINTENANCETITLE = in.readString();
        MAINTENANCEMESSAGE = in.readString();
    }

    public static final Creator<APPMAINTENANCE> CREATOR = new Creator<APPMAINTENANCE>() {
        @Override
        public APPMAINTENANCE createFromParcel(Parcel in) {
            return new APPMAINTENANCE(in);
        }

        @Override
        public APPMAINTENANCE[] newArray(int size) {
            return new APPMAINTENANCE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MAINTENANCETITLE);
        dest.writeString(MAINTENANCEMESSAGE);
    }

    public String getMAINTENANCETITLE() {
        return MAINTENANCETITLE;
    }

    public void setMAINTENANCETITLE(String MAINTENANCETITLE) {
        this.MAINTENANCETITLE = MAINTENANCETITLE;
    }

    public String getMAINTENANCEMESSAGE() {
        return MAINTENANCEMESSAGE;
    }

    public void setMAINTENANCEMESSAGE(String MAINTENANCEMESSAGE) {
        this.MAINTENANCEMESSAGE = MAINTENANCEMESSAGE;
    }

    public List<MVERSION> getMVERSION() {
        return MVERSION;
    }

    public void setMVERSION(List<MVERSION> MVERSION) {
        this.MVERSION = MVERSION;
    }
}
