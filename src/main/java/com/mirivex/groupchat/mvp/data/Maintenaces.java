/*
 * Wraps a single APPMAINTENANCE value and parcels it as a nested Parcelable. The whole object is
 * rebuilt through CREATOR and the protected Parcel constructor.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Maintenaces implements Parcelable {
    /**
     * The field shares its type's name. A null value is written as a null marker by
     * writeParcelable and read back as null.
     */
    private APPMAINTENANCE APPMAINTENANCE;


    protected Maintenaces(Parcel in) {
        // The class name that writeParcelable stored is resolved through APPMAINTENANCE's class
        // loader.
        APPMAINTENANCE = in.readParcelable(APPMAINTENANCE.class.getClassLoader());
    }

    public static final Creator<Maintenaces> CREATOR = new Creator<Maintenaces>() {
        @Override
        public Maintenaces createFromParcel(Parcel in) {
            return new Maintenaces(in);
        }

        @Override
        public Maintenaces[] newArray(int size) {
            return new Maintenaces[size];
        }
    };

    public Maintenaces() {

    }

    public APPMAINTENANCE getAPPMAINTENANCE() {
        return APPMAINTENANCE;
    }

    public void setAPPMAINTENANCE(APPMAINTENANCE APPMAINTENANCE) {
        this.APPMAINTENANCE = APPMAINTENANCE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(APPMAINTENANCE, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
