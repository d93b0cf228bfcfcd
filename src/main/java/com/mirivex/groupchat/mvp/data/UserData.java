/*
 * Holds one user's profile as String fields, a String array and two ints, with plain getters and
 * setters, and lets Android pass it between components by flattening it into a Parcel.
 * writeToParcel writes the fields in one fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. A Parcel carries no field names, so the
 * two lists must stay in step: if one is shifted, values land silently in the wrong fields on the
 * receiving side. Apart from that pairing, the accessors share no state and need no call order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {

    /**
     * Flags and timestamps such as IsNotificationOn, Inactive and CreatedOn are stored as Strings
     * rather than booleans or dates, so any parsing or comparison is left to whoever reads them.
     */
    private String UserId;
    private String FirstName;
    private String LastName;
    private String Phone;
    private String Email;
    private String RoleId;
    private String Photo;
    private String InstanceId ;
    private String CampusId ;
    private String ModuleId ;
    private String DeviceId;
    private String IsNotificationOn;
    private String CreatedOn ;
    private String ModifiedOn;
    private String Inactive ;
    private String GuestAssociation ;
    private String Children ;
    private String IsEmailNotificationOn ;
    private String FaceBookId ;
    private String GoogleId;
    private String Password ;
    private String ActivationCode;
    private String ActivationCodeCreatedOn;
    private String CreateAccess ;
    /**
     * Besides rc, this is the only int field, so it defaults to 0 rather than null on an instance
     * built with the no-argument constructor.
     */
    private int IsAutoApproval ;
    private String SocialLoginEmail ;
    private String LoginType;
    private String RoleLabel;
    /**
     * Parcelled with writeStringArray and read with createStringArray, which record the length, so
     * the array is rebuilt at its original size.
     */
    private String[] MultiRoleLabels;

    private  int rc;
    private  String rm;


    /**
     * Android finds this static field by name when rebuilding instances from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls for the framework to fill.
     */
    public static Creator<UserData> CREATOR = new Creator<UserData>() {
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Leaves every String and the array null and both ints at 0. Values arrive only through the
     * setters.
     */
    public UserData() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, which is not the declaration order. All the
     * plain strings come first, with IsAutoApproval's neighbours skipped over, then the string
     * array, then IsAutoApproval, rc and finally rm. To add a field, insert its read here and its
     * write there at the same position.
     */
    public UserData(Parcel parcel) {
        UserId = parcel.readString();
        FirstName = parcel.readString();
        LastName = parcel.readString();
        Phone = parcel.readString();
        Email = parcel.readString();
        RoleId = parcel.readString();
        Photo = parcel.readString();
        InstanceId = parcel.readString();
        CampusId = parcel.readString();
        ModuleId = parcel.readString();
        DeviceId = parcel.readString();
        IsNotificationOn = parcel.readString();
        CreatedOn = parcel.readString();
        ModifiedOn = parcel.readString();
        Inactive = parcel.readString();
        GuestAssociation = parcel.readString();
        Children = parcel.readString();
        IsEmailNotificationOn = parcel.readString();
        FaceBookId = parcel.readString();
        GoogleId = parcel.readString();
        Password = parcel.readString();
        ActivationCode = parcel.readString();
        ActivationCodeCreatedOn = parcel.readString();
        CreateAccess = parcel.readString();
        SocialLoginEmail = parcel.readString();
        LoginType = parcel.readString();
        RoleLabel = parcel.readString();
        MultiRoleLabels = parcel.createStringArray();
        // The ints are read after the array, so a field placed between them on only one side would
        // make these reads consume the wrong bytes.
        IsAutoApproval = parcel.readInt();
        rc = parcel.readInt();
        rm = parcel.readString();
    }

    /**
     * flags is not consulted, so every call produces the same output. writeString accepts null,
     * and the matching readString gives null back, so unset fields stay null after a round trip.
     */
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
        dest.writeString(IsEmailNotificationOn);
        dest.writeString(FaceBookId);
        dest.writeString(GoogleId);
        dest.writeString(Password);
        dest.writeString(ActivationCode);
        dest.writeString(ActivationCodeCreatedOn);
        dest.writeString(CreateAccess);
        dest.writeString(SocialLoginEmail);
        dest.writeString(LoginType);
        dest.writeString(RoleLabel);
        // Written after the last plain string and before the ints, matching the createStringArray
        // call at the same position in the constructor.
        dest.writeStringArray(MultiRoleLabels);
        dest.writeInt(IsAutoApproval);
        dest.writeInt(rc);
        dest.writeString(rm);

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

    public String getIsEmailNotificationOn() {
        return IsEmailNotificationOn;
    }

    public void setIsEmailNotificationOn(String isEmailNotificationOn) {
        IsEmailNotificationOn = isEmailNotificationOn;
    }

    public String getFaceBookId() {
        return FaceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        FaceBookId = faceBookId;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String googleId) {
        GoogleId = googleId;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getActivationCode() {
        return ActivationCode;
    }

    public void setActivationCode(String activationCode) {
        ActivationCode = activationCode;
    }

    public String getActivationCodeCreatedOn() {
        return ActivationCodeCreatedOn;
    }

    public void setActivationCodeCreatedOn(String activationCodeCreatedOn) {
        ActivationCodeCreatedOn = activationCodeCreatedOn;
    }

    public String getCreateAccess() {
        return CreateAccess;
    }

    public void setCreateAccess(String createAccess) {
        CreateAccess = createAccess;
    }


    public String getSocialLoginEmail() {
        return SocialLoginEmail;
    }

    public void setSocialLoginEmail(String socialLoginEmail) {
        SocialLoginEmail = socialLoginEmail;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }

    public String getRoleLabel() {
        return RoleLabel;
    }

    public void setRoleLabel(String roleLabel) {
        RoleLabel = roleLabel;
    }

    /**
     * Returns and stores the array reference itself, not a copy, so changes made by the caller and
     * through this object affect the same array.
     */
    public String[] getMultiRoleLabels() {
        return MultiRoleLabels;
    }

    public void setMultiRoleLabels(String[] multiRoleLabels) {
        MultiRoleLabels = multiRoleLabels;
    }

    public int getIsAutoApproval() {
        return IsAutoApproval;
    }

    public void setIsAutoApproval(int isAutoApproval) {
        IsAutoApproval = isAutoApproval;
    }

    /**
     * rc and rm sit at the very end of the parcel sequence, as an int followed by a String, in
     * both the constructor and writeToParcel.
     */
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
     * Returns 0 because the object holds no file descriptors, so no special content flags are
     * reported to the framework.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
