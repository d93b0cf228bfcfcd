/*
 * Holds one group's record for a member and converts it to and from an Android Parcel so it can be
 * passed between components. Data comes in through the setters or through the Parcel constructor,
 * which CREATOR calls. writeToParcel is the reverse and emits the same thirty values in the same
 * sequence. A Parcel stores values by position, not by name, so the constructor's read sequence
 * and writeToParcel's write sequence must stay identical. Any field that is added, removed or
 * retyped has to change in both places at the same position.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable {

    /**
     * Values such as IsStudentGroup, IsGroupApproved and Inactive are kept as strings, not
     * booleans, so they go through writeString and readString. A null survives the round trip as
     * null, and nothing here parses or checks the text.
     */
    private String GroupIdentifier, GroupId, Name, Icon, Type, IsUpdateRole, IsRoleChangedBy,
            IsStudentGroup, IsDirectRepliesOn,IsGroupApproved,Faculty,PhotoCount,RoleLabel,
            RolePendingText, Inactive,EventCustomFieldLabels,Wallpaper,GroupType,MemberPendingText;
    /**
     * PhotosCount here is an int, while PhotoCount above is a String. The two are parceled
     * separately, so a caller must use the getter that returns the type it expects.
     */
    private int UnreadCount,EventsCount,PhotosCount,MembersCount,MessagesCount;
    private int rc,EasyMemberStatus;
    private String rm;
    /**
     * Parceled with writeLong and readLong, which makes it the only eight-byte primitive in the
     * sequence. Reading it with readInt would shift every value after it.
     */
    private long LastActivityOn;
    private int selected;
    /**
     * Nested Parcelable. writeParcelable records its class name ahead of its data, and a null
     * value is written as a null marker and read back as null.
     */
    private LeaderInfo LeaderInfo;

    /**
     * Leaves every String and LeaderInfo null and every number zero until the setters fill them.
     */
    public GroupMember() {
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them: twelve strings, then
     * UnreadCount, two strings, LastActivityOn, and so on down to MemberPendingText. If one read
     * is dropped or moved, each later field receives data that was written for a different field.
     */
    public GroupMember(Parcel in) {
        GroupIdentifier = in.readString();
        GroupId = in.readString();
        Name = in.readString();
        Icon = in.readString();
        Type = in.readString();
        IsUpdateRole = in.readString();
        IsRoleChangedBy = in.readString();
        IsStudentGroup = in.readString();
        IsDirectRepliesOn = in.readString();
        IsGroupApproved = in.readString();
        Faculty = in.readString();
        PhotoCount = in.readString();
        UnreadCount = in.readInt();
        RoleLabel = in.readString();
        RolePendingText = in.readString();
        LastActivityOn = in.readLong();
        Inactive = in.readString();
        EventsCount = in.readInt();
        PhotosCount = in.readInt();
        MembersCount = in.readInt();
        MessagesCount = in.readInt();
        rc = in.readInt();
        rm = in.readString();
        selected = in.readInt();
        EventCustomFieldLabels = in.readString();
        Wallpaper = in.readString();
        // Resolves the class name that writeParcelable stored for LeaderInfo using GroupMember's
        // own class loader.
        LeaderInfo = in.readParcelable(getClass().getClassLoader());
        GroupType = in.readString();
        EasyMemberStatus = in.readInt();
        MemberPendingText = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances or arrays;
     * createFromParcel simply delegates to the Parcel constructor.
     */
    public static Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }

        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }
    };

    /**
     * Writes thirty values in the order the Parcel constructor reads them. Of these, only the
     * nested LeaderInfo write receives flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GroupIdentifier);
        dest.writeString(GroupId);
        dest.writeString(Name);
        dest.writeString(Icon);
        dest.writeString(Type);
        dest.writeString(IsUpdateRole);
        dest.writeString(IsRoleChangedBy);
        dest.writeString(IsStudentGroup);
        dest.writeString(IsDirectRepliesOn);
        dest.writeString(IsGroupApproved);
        dest.writeString(Faculty);
        dest.writeString(PhotoCount);
        dest.writeInt(UnreadCount);
        dest.writeString(RoleLabel);
        dest.writeString(RolePendingText);
        dest.writeLong(LastActivityOn);
        dest.writeString(Inactive);
        dest.writeInt(EventsCount);
        dest.writeInt(PhotosCount);
        dest.writeInt(MembersCount);
        dest.writeInt(MessagesCount);
        dest.writeInt(rc);
        dest.writeString(rm);
        dest.writeInt(selected);
        dest.writeString(EventCustomFieldLabels);
        dest.writeString(Wallpaper);
        dest.writeParcelable(LeaderInfo,flags);
        dest.writeString(GroupType);
        dest.writeInt(EasyMemberStatus);
        dest.writeString(MemberPendingText);
    }

    public String getGroupIdentifier() {
        return GroupIdentifier;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        GroupIdentifier = groupIdentifier;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getIsUpdateRole() {
        return IsUpdateRole;
    }

    public void setIsUpdateRole(String isUpdateRole) {
        IsUpdateRole = isUpdateRole;
    }

    public String getIsRoleChangedBy() {
        return IsRoleChangedBy;
    }

    public void setIsRoleChangedBy(String isRoleChangedBy) {
        IsRoleChangedBy = isRoleChangedBy;
    }

    public String getIsStudentGroup() {
        return IsStudentGroup;
    }

    public void setIsStudentGroup(String isStudentGroup) {
        IsStudentGroup = isStudentGroup;
    }

    public String getIsDirectRepliesOn() {
        return IsDirectRepliesOn;
    }

    public void setIsDirectRepliesOn(String isDirectRepliesOn) {
        IsDirectRepliesOn = isDirectRepliesOn;
    }

    public String getIsGroupApproved() {
        return IsGroupApproved;
    }

    public void setIsGroupApproved(String isGroupApproved) {
        IsGroupApproved = isGroupApproved;
    }

    public String getFaculty() {
        return Faculty;
    }

    public void setFaculty(String faculty) {
        Faculty = faculty;
    }

    public String getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(String photoCount) {
        PhotoCount = photoCount;
    }

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }

    public String getRoleLabel() {
        return RoleLabel;
    }

    public void setRoleLabel(String roleLabel) {
        RoleLabel = roleLabel;
    }

    public String getRolePendingText() {
        return RolePendingText;
    }

    public void setRolePendingText(String rolePendingText) {
        RolePendingText = rolePendingText;
    }

    public long getLastActivityOn() {
        return LastActivityOn;
    }

    public void setLastActivityOn(long lastActivityOn) {
        LastActivityOn = lastActivityOn;
    }

    public String getInactive() {
        return Inactive;
    }

    public void setInactive(String inactive) {
        Inactive = inactive;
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
     * selected is an int and is parceled like the counters, so its value is kept across a Parcel
     * round trip.
     */
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getWallpaper() {
        return Wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        Wallpaper = wallpaper;
    }

    public String getEventCustomFieldLabels() {
        return EventCustomFieldLabels;
    }

    public void setEventCustomFieldLabels(String eventCustomFieldLabels) {
        EventCustomFieldLabels = eventCustomFieldLabels;
    }

    public LeaderInfo getLeaderInfo() {
        return LeaderInfo;
    }

    public void setLeaderInfo(LeaderInfo leaderInfo) {
        LeaderInfo = leaderInfo;
    }

    /**
     * Returning 0 declares that the flattened data contains no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getEventsCount() {
        return EventsCount;
    }

    public void setEventsCount(int eventsCount) {
        EventsCount = eventsCount;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public int getMembersCount() {
        return MembersCount;
    }

    public void setMembersCount(int membersCount) {
        MembersCount = membersCount;
    }

    public int getMessagesCount() {
        return MessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        MessagesCount = messagesCount;
    }

    public String getGroupType() {
        return GroupType;
    }

    public void setGroupType(String groupType) {
        GroupType = groupType;
    }

    public int getEasyMemberStatus() {
        return EasyMemberStatus;
    }

    public void setEasyMemberStatus(int easyMemberStatus) {
        EasyMemberStatus = easyMemberStatus;
    }

    public String getMemberPendingText() {
        return MemberPendingText;
    }

    public void setMemberPendingText(String memberPendingText) {
        MemberPendingText = memberPendingText;
    }
}
