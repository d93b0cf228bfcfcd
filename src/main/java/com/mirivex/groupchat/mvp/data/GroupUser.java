/*
 * Holds a user's profile and setting values and converts them to and from an Android Parcel. An
 * instance is filled either by the setters or by the Parcel constructor, which CREATOR calls.
 * writeToParcel writes eighteen strings, then rc, rm and IsEmailNotificationOn. The constructor
 * must read them back in exactly that order because a Parcel stores values by position, not by
 * name.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUser implements Parcelable {
    /**
     * Dates such as CreatedOn and ModifiedOn and on/off values such as IsNotificationOn and
     * Inactive are stored as raw strings. Nothing here parses or validates them, and a null is
     * carried through the parcel as null.
     */
    private String UserId, FirstName, LastName, Phone, Email, RoleId,Photo, InstanceId, CampusId,
            ModuleId, DeviceId, IsNotificationOn, CreatedOn, ModifiedOn,Inactive,GuestAssociation,Children,RoleLabel;
    private int rc;
    private String rm;
    /**
     * Declared apart from the other strings and parceled last, after rc and rm. Moving it in the
     * sequence means changing the constructor and writeToParcel together.
     */
    private String IsEmailNotificationOn;

    /**
     * Leaves every string null and rc zero until the setters run.
     */
    public GroupUser() {
    }

    /**
     * Mirrors writeToParcel position by position. For example, RoleLabel is the eighteenth string
     * read. If a new string were inserted before it in only one of the two methods, RoleLabel
     * would receive the wrong data, and rc, rm and IsEmailNotificationOn would be misaligned.
     */
    public GroupUser(Parcel in) {
        UserId = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Phone = in.readString();
        Email = in.readString();
        RoleId = in.readString();
        Photo = in.readString();
        InstanceId = in.readString();
        CampusId = in.readString();
        ModuleId = in.readString();
        DeviceId = in.readString();
        IsNotificationOn = in.readString();
        CreatedOn = in.readString();
        ModifiedOn = in.readString();
        Inactive = in.readString();
        GuestAssociation = in.readString();
        Children = in.readString();
        RoleLabel = in.readString();
        rc = in.readInt();
        rm = in.readString();
        IsEmailNotificationOn = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild GroupUser objects and arrays from a parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
        @Override
        public GroupUser[] newArray(int size) {
            return new GroupUser[size];
        }

        @Override
        public GroupUser createFromParcel(Parcel in) {
            return new GroupUser(in);
        }
    };

    /**
     * flags is not used because every value written is a string or an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Phone);
        dest.writeString(Email);
        dest.writeString(RoleId);
        dest.writeString(Photo);
        dest.writeString(InstanceId);
        dest.writeString(CampusId);
        dest.writeString(ModuleId);
        dest.writeString(DeviceId);
        dest.writeString(IsNotificationOn);
        dest.writeString(CreatedOn);
        dest.writeString(ModifiedOn);
        dest.writeString(Inactive);
        dest.writeString(GuestAssociation);
        dest.writeString(Children);
        dest.writeString(RoleLabel);
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeString(IsEmailNotificationOn);
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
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

    public String getModuleId() {
        return ModuleId;
    }

    public void setModuleId(String moduleId) {
        ModuleId = moduleId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getIsNotificationOn() {
        return IsNotificationOn;
    }

    public void setIsNotificationOn(String isNotificationOn) {
        IsNotificationOn = isNotificationOn;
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

    public String getGuestAssociation() {
        return GuestAssociation;
    }

    public void setGuestAssociation(String guestAssociation) {
        GuestAssociation = guestAssociation;
    }

    public String getChildren() {
        return Children;
    }

    public void setChildren(String children) {
        Children = children;
    }

    public String getRoleLabel() {
        return RoleLabel;
    }

    public void setRoleLabel(String roleLabel) {
        RoleLabel = roleLabel;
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

    /**
     * Returning 0 declares no file descriptors in the flattened data.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIsEmailNotificationOn() {
        return IsEmailNotificationOn;
    }

    public void setIsEmailNotificationOn(String isEmailNotificationOn) {
        IsEmailNotificationOn = isEmailNotificationOn;
    }
}
