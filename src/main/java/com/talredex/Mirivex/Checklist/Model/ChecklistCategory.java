/*
 * Parcelable holder for a checklist category's name, identifiers, description, publication date,
 * guid and item count. All fields are strings except the int COUNTITEM. The only constructor is
 * the protected Parcel one, so code outside the package and its subclasses gets instances through
 * CREATOR. That constructor reads seven strings and then an int, in the same order writeToParcel
 * writes them.
 */
package com.talredex.Mirivex.Checklist.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChecklistCategory implements Parcelable {
    private String NAME;
    private String CATEGORYID;
    private String MODULEID;
    private String SUBMODULEID;
    private String DESCRIPTION;
    private String PubDate;
    private String ISERVGUID;
    /**
     * COUNTITEM is the only int field; it is written with writeInt last and read with readInt
     * last.
     */
    private int COUNTITEM;

    /**
     * The read order must match writeToParcel field for field, or the values land in the wrong
     * fields.
     */
    protected ChecklistCategory(Parcel in) {
        NAME = in.readString();
        CATEGORYID = in.readString();
        MODULEID = in.readString();
        SUBMODULEID = in.readString();
        DESCRIPTION = in.readString();
        PubDate = in.readString();
        ISERVGUID = in.readString();
        COUNTITEM = in.readInt();
    }

    /**
     * Android rebuilds categories through CREATOR, which delegates to the protected constructor.
     */
    public static final Creator<ChecklistCategory> CREATOR = new Creator<ChecklistCategory>() {
        @Override
        public ChecklistCategory createFromParcel(Parcel in) {
            return new ChecklistCategory(in);
        }

        @Override
        public ChecklistCategory[] newArray(int size) {
            return new ChecklistCategory[size];
        }
    };

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCATEGORYID() {
        return CATEGORYID;
    }

    public void setCATEGORYID(String CATEGORYID) {
        this.CATEGORYID = CATEGORYID;
    }

    public String getMODULEID() {
        return MODULEID;
    }

    public void setMODULEID(String MODULEID) {
        this.MODULEID = MODULEID;
    }

    public String getSUBMODULEID() {
        return SUBMODULEID;
    }

    public void setSUBMODULEID(String SUBMODULEID) {
        this.SUBMODULEID = SUBMODULEID;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getPubDate() {
        return PubDate;
    }

    public void setPubDate(String pubDate) {
        PubDate = pubDate;
    }

    public String getISERVGUID() {
        return ISERVGUID;
    }

    public void setISERVGUID(String ISERVGUID) {
        this.ISERVGUID = ISERVGUID;
    }

    public int getCOUNTITEM() {
        return COUNTITEM;
    }

    public void setCOUNTITEM(int COUNTITEM) {
        this.COUNTITEM = COUNTITEM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.NAME);
        parcel.writeString(this.CATEGORYID);
        parcel.writeString(this.MODULEID);
        parcel.writeString(this.SUBMODULEID);
        parcel.writeString(this.DESCRIPTION);
        parcel.writeString(this.PubDate);
        parcel.writeString(this.ISERVGUID);
        parcel.writeInt(this.COUNTITEM);
    }
}
