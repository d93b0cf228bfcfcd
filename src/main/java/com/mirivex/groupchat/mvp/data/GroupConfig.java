/*
 * Holds a group configuration record of 58 fields and carries it between Android components as a
 * Parcelable. Every field except rc is a String, including those named like on/off switches, times
 * and identifiers, so the class stores whatever text it receives without parsing or validating it.
 * writeToParcel writes the 56 String fields from UserId to AliasRoleNames in declaration order,
 * then rc as an int and rm as a String. The Parcel constructor reads that same sequence back, and
 * CREATOR lets the framework invoke that constructor. Setters assign directly with no checks.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupConfig implements Parcelable {

    /**
     * UserId through DeviceId are the first eleven values in the parcel, in this order. The Parcel
     * constructor relies on their position in that sequence, not on their names.
     */
    private String UserId;
    private String FirstName;
    private String LastName;
    private String Phone;
    private String Email;
    private String RoleId;
    private String Photo;
    private String InstanceId;
    private String CampusId;
    private String ModuleId;
    private String DeviceId;
    private String CreatedOn;
    private String ModifiedOn;
    private String Inactive;
    private String GuestAssociation;
    private String Children;
    /**
     * The fields named Is...On are Strings, not booleans, so whatever text the source supplies is
     * kept unchanged. A null value survives a parcel round trip as null, because writeString and
     * readString both handle null.
     */
    private String IsEmailNotificationOn;
    private String IsGroupUserEmailNotificationsOn;
    private String GroupId;
    private String GroupIdentifier;
    private String Name;
    private String SponsorEmailId;
    private String Icon;
    private String IsDirectRepliesOn;
    private String IsNotificationsOn;
    private String IsStudentGroup;
    private String IsGroupApproved;
    private String IsEnabled;
    /**
     * StartTime and EndTime are kept as raw text; no time format is enforced or parsed here.
     */
    private String StartTime;
    private String EndTime;
    private String IsMemberAgeLimitOn;
    private String IsAvailableHoursOn;
    private String ApproveKey;
    private String GroupType;
    private String IsPhotoAutoApprovalOn;
    private String IsCommentsOn;
    private String Type;
    private String RoleLable;
    private String LastActivityOn;
    private String LastEmailSentOn;
    /**
     * SilenceType and SilenceUntilTimeStamp are stored as text, so any comparison against a
     * current time has to parse them first.
     */
    private String SilenceType;
    private String SilenceUntilTimeStamp;
    /**
     * The twelve fields from IsLeaderOnlyNOn to IsPEmailNOn are parceled as one contiguous run.
     * Adding a new one means inserting its write and its read at the same position in both
     * writeToParcel and the Parcel constructor.
     */
    private String IsLeaderOnlyNOn;
    private String IsMemberOnlyNOn;
    private String IsMNOn;
    private String IsENOn;
    private String IsCNOn;
    private String IsPNOn;
    private String IsLNOn;
    private String IsLeaderOnlyEmailNOn;
    private String IsMEmailNOn;
    private String IsEEmailNOn;
    private String IsCEmailNOn;
    private String IsPEmailNOn;
    /**
     * Wallpaper and AliasRoleNames close the run of String fields. AliasRoleNames is the 56th
     * value written, immediately before the only int.
     */
    private String Wallpaper;
    private String AliasRoleNames;
    /**
     * The only int field, written with writeInt as the 57th value. Reading it with readString, or
     * reading rm before it, would misread both it and rm.
     */
    private int rc;
    private String rm;

    /**
     * Leaves every String null and rc at 0; values are then filled through the setters.
     */
    public GroupConfig() {
    }

    /**
     * Rebuilds a GroupConfig from a parcel produced by writeToParcel by reading 56 Strings, one
     * int and one String in declaration order. Because a Parcel holds only a sequence of values, a
     * skipped or reordered read shifts every later field. For example, if the FirstName read were
     * removed, the value written for LastName would land in FirstName, Phone's value in LastName,
     * and so on down to rm.
     */
    public GroupConfig(Parcel in) {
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
        CreatedOn = in.readString();
        ModifiedOn = in.readString();
        Inactive = in.readString();
        GuestAssociation = in.readString();
        Children = in.readString();
        IsEmailNotificationOn = in.readString();
        IsGroupUserEmailNotificationsOn = in.readString();
        GroupId = in.readString();
        GroupIdentifier = in.readString();
        Name = in.readString();
        SponsorEmailId = in.readString();
        Icon = in.readString();
        IsDirectRepliesOn = in.readString();
        IsNotificationsOn = in.readString();
        IsStudentGroup = in.readString();
        IsGroupApproved = in.readString();
        IsEnabled = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
        IsMemberAgeLimitOn = in.readString();
        IsAvailableHoursOn = in.readString();
        ApproveKey = in.readString();
        GroupType = in.readString();
        IsPhotoAutoApprovalOn = in.readString();
        IsCommentsOn = in.readString();
        Type = in.readString();
        RoleLable = in.readString();
        LastActivityOn = in.readString();
        LastEmailSentOn = in.readString();
        SilenceType = in.readString();
        SilenceUntilTimeStamp = in.readString();
        IsLeaderOnlyNOn = in.readString();
        IsMemberOnlyNOn = in.readString();
        IsMNOn = in.readString();
        IsENOn = in.readString();
        IsCNOn = in.readString();
        IsPNOn = in.readString();
        IsLNOn = in.readString();
        IsLeaderOnlyEmailNOn = in.readString();
        IsMEmailNOn = in.readString();
        IsEEmailNOn = in.readString();
        IsCEmailNOn = in.readString();
        IsPEmailNOn = in.readString();
        Wallpaper = in.readString();
        AliasRoleNames = in.readString();
        // The int read sits between two String reads, mirroring writeToParcel, where rc comes
        // after AliasRoleNames and before rm.
        rc = in.readInt();
        rm = in.readString();

    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. The flags argument i
     * is not used because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(UserId);
        parcel.writeString(FirstName);
        parcel.writeString(LastName);
        parcel.writeString(Phone);
        parcel.writeString(Email);
        parcel.writeString(RoleId);
        parcel.writeString(Photo);
        parcel.writeString(InstanceId);
        parcel.writeString(CampusId);
        parcel.writeString(ModuleId);
        parcel.writeString(DeviceId);
        parcel.writeString(CreatedOn);
        parcel.writeString(ModifiedOn);
        parcel.writeString(Inactive);
        parcel.writeString(GuestAssociation);
        parcel.writeString(Children);
        parcel.writeString(IsEmailNotificationOn);
        parcel.writeString(IsGroupUserEmailNotificationsOn);
        parcel.writeString(GroupId);
        parcel.writeString(GroupIdentifier);
        parcel.writeString(Name);
        parcel.writeString(SponsorEmailId);
        parcel.writeString(Icon);
        parcel.writeString(IsDirectRepliesOn);
        parcel.writeString(IsNotificationsOn);
        parcel.writeString(IsStudentGroup);
        parcel.writeString(IsGroupApproved);
        parcel.writeString(IsEnabled);
        parcel.writeString(StartTime);
        parcel.writeString(EndTime);
        parcel.writeString(IsMemberAgeLimitOn);
        parcel.writeString(IsAvailableHoursOn);
        parcel.writeString(ApproveKey);
        parcel.writeString(GroupType);
        parcel.writeString(IsPhotoAutoApprovalOn);
        parcel.writeString(IsCommentsOn);
        parcel.writeString(Type);
        parcel.writeString(RoleLable);
        parcel.writeString(LastActivityOn);
        parcel.writeString(LastEmailSentOn);
        parcel.writeString(SilenceType);
        parcel.writeString(SilenceUntilTimeStamp);
        parcel.writeString(IsLeaderOnlyNOn);
        parcel.writeString(IsMemberOnlyNOn);
        parcel.writeString(IsMNOn);
        parcel.writeString(IsENOn);
        parcel.writeString(IsCNOn);
        parcel.writeString(IsPNOn);
        parcel.writeString(IsLNOn);
        parcel.writeString(IsLeaderOnlyEmailNOn);
        parcel.writeString(IsMEmailNOn);
        parcel.writeString(IsEEmailNOn);
        parcel.writeString(IsCEmailNOn);
        parcel.writeString(IsPEmailNOn);
        parcel.writeString(Wallpaper);
        parcel.writeString(AliasRoleNames);
        parcel.writeInt(rc);
        parcel.writeString(rm);

    }

    /**
     * The framework finds this field by name to recreate GroupConfig objects. newArray returns an
     * array of the given size whose slots start as null, and createFromParcel delegates to the
     * Parcel constructor; the order of the two methods inside the anonymous class has no effect.
     */
    public static Parcelable.Creator<GroupConfig> CREATOR = new Parcelable.Creator<GroupConfig>()
    {
        @Override
        public GroupConfig[] newArray(int size)
        {
            return new GroupConfig[size];
        }

        @Override
        public GroupConfig createFromParcel(Parcel in)
        {
            return new GroupConfig(in);
        }
    };

    /**
     * Getters return the stored String unchanged: null when it was never set or was parceled as
     * null.
     */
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

    /**
     * Returns the raw text; deciding which values count as on is left to the caller.
     */
    public String getIsEmailNotificationOn() {
        return IsEmailNotificationOn;
    }

    public void setIsEmailNotificationOn(String isEmailNotificationOn) {
        IsEmailNotificationOn = isEmailNotificationOn;
    }

    public String getIsGroupUserEmailNotificationsOn() {
        return IsGroupUserEmailNotificationsOn;
    }

    public void setIsGroupUserEmailNotificationsOn(String isGroupUserEmailNotificationsOn) {
        IsGroupUserEmailNotificationsOn = isGroupUserEmailNotificationsOn;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getGroupIdentifier() {
        return GroupIdentifier;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        GroupIdentifier = groupIdentifier;
    }

    public String getName() {
        return Name;
    }

    /**
     * Uses this.Name where most setters assign the field directly; the effect is the same, since
     * the parameter name differs only in case.
     */
    public void setName(String name) {
        this.Name = name;
    }

    public String getSponsorEmailId() {
        return SponsorEmailId;
    }

    public void setSponsorEmailId(String sponsorEmailId) {
        SponsorEmailId = sponsorEmailId;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getIsDirectRepliesOn() {
        return IsDirectRepliesOn;
    }

    public void setIsDirectRepliesOn(String isDirectRepliesOn) {
        IsDirectRepliesOn = isDirectRepliesOn;
    }

    public String getIsNotificationsOn() {
        return IsNotificationsOn;
    }

    public void setIsNotificationsOn(String isNotificationsOn) {
        IsNotificationsOn = isNotificationsOn;
    }

    public String getIsStudentGroup() {
        return IsStudentGroup;
    }

    public void setIsStudentGroup(String isStudentGroup) {
        IsStudentGroup = isStudentGroup;
    }

    public String getIsGroupApproved() {
        return IsGroupApproved;
    }

    public void setIsGroupApproved(String isGroupApproved) {
        IsGroupApproved = isGroupApproved;
    }

    public String getIsEnabled() {
        return IsEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        IsEnabled = isEnabled;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getIsMemberAgeLimitOn() {
        return IsMemberAgeLimitOn;
    }

    public void setIsMemberAgeLimitOn(String isMemberAgeLimitOn) {
        IsMemberAgeLimitOn = isMemberAgeLimitOn;
    }

    public String getIsAvailableHoursOn() {
        return IsAvailableHoursOn;
    }

    public void setIsAvailableHoursOn(String isAvailableHoursOn) {
        IsAvailableHoursOn = isAvailableHoursOn;
    }

    public String getApproveKey() {
        return ApproveKey;
    }

    public void setApproveKey(String approveKey) {
        ApproveKey = approveKey;
    }

    public String getGroupType() {
        return GroupType;
    }

    public void setGroupType(String groupType) {
        GroupType = groupType;
    }

    public String getIsPhotoAutoApprovalOn() {
        return IsPhotoAutoApprovalOn;
    }

    public void setIsPhotoAutoApprovalOn(String isPhotoAutoApprovalOn) {
        IsPhotoAutoApprovalOn = isPhotoAutoApprovalOn;
    }

    public String getIsCommentsOn() {
        return IsCommentsOn;
    }

    public void setIsCommentsOn(String isCommentsOn) {
        IsCommentsOn = isCommentsOn;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * The accessor names follow the field name RoleLable exactly, so renaming the field means
     * renaming these accessors and their callers as well.
     */
    public String getRoleLable() {
        return RoleLable;
    }

    public void setRoleLable(String roleLable) {
        RoleLable = roleLable;
    }

    public String getLastActivityOn() {
        return LastActivityOn;
    }

    public void setLastActivityOn(String lastActivityOn) {
        LastActivityOn = lastActivityOn;
    }

    public String getLastEmailSentOn() {
        return LastEmailSentOn;
    }

    public void setLastEmailSentOn(String lastEmailSentOn) {
        LastEmailSentOn = lastEmailSentOn;
    }

    public String getSilenceType() {
        return SilenceType;
    }

    public void setSilenceType(String silenceType) {
        SilenceType = silenceType;
    }

    /**
     * The value is returned as the same text that was set or parceled, with no conversion to a
     * number or date.
     */
    public String getSilenceUntilTimeStamp() {
        return SilenceUntilTimeStamp;
    }

    public void setSilenceUntilTimeStamp(String silenceUntilTimeStamp) {
        SilenceUntilTimeStamp = silenceUntilTimeStamp;
    }

    public String getIsLeaderOnlyNOn() {
        return IsLeaderOnlyNOn;
    }

    public void setIsLeaderOnlyNOn(String isLeaderOnlyNOn) {
        IsLeaderOnlyNOn = isLeaderOnlyNOn;
    }

    public String getIsMemberOnlyNOn() {
        return IsMemberOnlyNOn;
    }

    public void setIsMemberOnlyNOn(String isMemberOnlyNOn) {
        IsMemberOnlyNOn = isMemberOnlyNOn;
    }

    public String getIsMNOn() {
        return IsMNOn;
    }

    public void setIsMNOn(String isMNOn) {
        IsMNOn = isMNOn;
    }

    public String getIsENOn() {
        return IsENOn;
    }

    public void setIsENOn(String isENOn) {
        IsENOn = isENOn;
    }

    public String getIsCNOn() {
        return IsCNOn;
    }

    public void setIsCNOn(String isCNOn) {
        IsCNOn = isCNOn;
    }

    public String getIsPNOn() {
        return IsPNOn;
    }

    public void setIsPNOn(String isPNOn) {
        IsPNOn = isPNOn;
    }

    public String getIsLNOn() {
        return IsLNOn;
    }

    public void setIsLNOn(String isLNOn) {
        IsLNOn = isLNOn;
    }

    public String getIsLeaderOnlyEmailNOn() {
        return IsLeaderOnlyEmailNOn;
    }

    public void setIsLeaderOnlyEmailNOn(String isLeaderOnlyEmailNOn) {
        IsLeaderOnlyEmailNOn = isLeaderOnlyEmailNOn;
    }

    public String getIsMEmailNOn() {
        return IsMEmailNOn;
    }

    public void setIsMEmailNOn(String isMEmailNOn) {
        IsMEmailNOn = isMEmailNOn;
    }

    public String getIsEEmailNOn() {
        return IsEEmailNOn;
    }

    public void setIsEEmailNOn(String isEEmailNOn) {
        IsEEmailNOn = isEEmailNOn;
    }

    public String getIsCEmailNOn() {
        return IsCEmailNOn;
    }

    public void setIsCEmailNOn(String isCEmailNOn) {
        IsCEmailNOn = isCEmailNOn;
    }

    public String getIsPEmailNOn() {
        return IsPEmailNOn;
    }

    public void setIsPEmailNOn(String isPEmailNOn) {
        IsPEmailNOn = isPEmailNOn;
    }

    public String getWallpaper() {
        return Wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        Wallpaper = wallpaper;
    }

    /**
     * Stored as a single String; any structure inside it is not parsed here.
     */
    public String getAliasRoleNames() {
        return AliasRoleNames;
    }

    public void setAliasRoleNames(String aliasRoleNames) {
        AliasRoleNames = aliasRoleNames;
    }

    /**
     * Returns 0 when rc was never set, since int fields default to 0.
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
     * Returns 0 because no parceled value is a file descriptor.
     */
    @Override
    public int describeContents() {

        return 0;
    }

}
