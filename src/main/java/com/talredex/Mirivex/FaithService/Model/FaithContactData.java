/*
 * Holds one contact entry as eighteen String fields with plain getters and setters, and makes it
 * Parcelable so Android can carry it inside a Parcel. writeToParcel writes the fields in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence. A Parcel carries no field names, so the two sequences must stay in step; a mismatch
 * shifts values into the wrong fields without any error. Values such as CreatedOn, SortOrder and
 * Inactive are kept as raw strings, so callers parse them themselves.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class FaithContactData implements Parcelable {
    /**
     * Each field is read by the Parcel constructor and written by writeToParcel. A new field must
     * be added at the same position in both, or every later field shifts by one.
     */
    private String ContactMinistriId;
    private String InstanceId;
    private String CampusId;
    private String SubModuleId;
    private String iServGuid;
    private String Name;
    private String Title;
    private String Email;
    private String Phone;
    private String CreatedOn;
    private String ModifiedOn;
    private String Inactive;
    private String Image;
    private String SortOrder;
    private String Address1;
    private String Address2;
    private String Address3;
    private String DialPhone;

    /**
     * Reads the eighteen strings in exactly the order writeToParcel writes them, from
     * ContactMinistriId to DialPhone. readString gives back null wherever null was written, so
     * unset fields stay null after the round trip. Being protected, this constructor is reachable
     * only from this package and subclasses; other code gets instances through CREATOR.
     */
    protected FaithContactData(Parcel in) {
        ContactMinistriId = in.readString();
        InstanceId = in.readString();
        CampusId = in.readString();
        SubModuleId = in.readString();
        iServGuid = in.readString();
        Name = in.readString();
        Title = in.readString();
        Email = in.readString();
        Phone = in.readString();
        CreatedOn = in.readString();
        ModifiedOn = in.readString();
        Inactive = in.readString();
        Image = in.readString();
        SortOrder = in.readString();
        Address1 = in.readString();
        Address2 = in.readString();
        Address3 = in.readString();
        DialPhone = in.readString();
    }

    /**
     * Android unmarshalling looks up this public static field by the name CREATOR. Renaming it or
     * making it non-static stops the object from being read back from a Parcel.
     */
    public static final Creator<FaithContactData> CREATOR = new Creator<FaithContactData>() {
        @Override
        public FaithContactData createFromParcel(Parcel in) {
            return new FaithContactData(in);
        }

        @Override
        public FaithContactData[] newArray(int size) {
            return new FaithContactData[size];
        }
    };

    public String getContactMinistriId() {
        return ContactMinistriId;
    }

    public void setContactMinistriId(String contactMinistriId) {
        ContactMinistriId = contactMinistriId;
    }

    public String getInstanceId() {
        return InstanceId;
    }

    public void setInstanceId(String instanceId) {
        InstanceId = instanceId;
    }

    public String getCampusId() {
        return CampusId;
    }

    public void setCampusId(String campusId) {
        CampusId = campusId;
    }

    public String getSubModuleId() {
        return SubModuleId;
    }

    public void setSubModuleId(String subModuleId) {
        SubModuleId = subModuleId;
    }

    public String getiServGuid() {
        return iServGuid;
    }

    public void setiServGuid(String iServGuid) {
        this.iServGuid = iServGuid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        ModifiedOn = modifiedOn;
    }

    public String getInactive() {
        return Inactive;
    }

    public void setInactive(String inactive) {
        Inactive = inactive;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String sortOrder) {
        SortOrder = sortOrder;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public void setAddress3(String address3) {
        Address3 = address3;
    }

    public String getDialPhone() {
        return DialPhone;
    }

    public void setDialPhone(String dialPhone) {
        DialPhone = dialPhone;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ContactMinistriId);
        dest.writeString(InstanceId);
        dest.writeString(CampusId);
        dest.writeString(SubModuleId);
        dest.writeString(iServGuid);
        dest.writeString(Name);
        dest.writeString(Title);
        dest.writeString(Email);
        dest.writeString(Phone);
        dest.writeString(CreatedOn);
        dest.writeString(ModifiedOn);
        dest.writeString(Inactive);
        dest.writeString(Image);
        dest.writeString(SortOrder);
        dest.writeString(Address1);
        dest.writeString(Address2);
        dest.writeString(Address3);
        dest.writeString(DialPhone);

    }
}
