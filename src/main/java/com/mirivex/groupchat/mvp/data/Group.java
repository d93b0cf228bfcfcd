/*
 * Holds one group record (identifiers, role and name fields, approval and rating values, one
 * nested GroupMember and three GroupMember lists) and carries it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel form a matched pair. writeToParcel emits
 * the scalar fields first, then groupdetails, then the Leader, Member and SWNGroup lists. The
 * constructor reads them back in exactly that sequence, and the framework reaches that constructor
 * through CREATOR. Getters and setters read and replace fields directly with no checks, so after
 * the no-argument constructor every reference is null and every int is 0.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Group implements Parcelable {

    /**
     * The first value in the parcel, written with writeInt and read back with readInt; it is 0
     * until set.
     */
    private int rc;
    private String rm;
    private String vem;
    private String gid;
    private String qrid;
    private String uid;
    private String image;
    private String sm;
    /**
     * Declared after sm but parceled before it. Only the shared sequence in writeToParcel and the
     * Parcel constructor matters; declaration order has no effect on the parcel layout.
     */
    private String PhotoId;

    private String userrole;
    private String RoleId;
    private String RoleLabel;
    private String FirstName;
    private String LastName;
    private String Email;
    /**
     * The three lists are parceled last, after groupdetails, in the order Leader, Member,
     * SWNGroup. A null list is recorded by writeList as a negative length, and readArrayList turns
     * that back into null rather than an empty list.
     */
    private List<GroupMember> Leader;
    private List<GroupMember> Member;
    private List<GroupMember> SWNGroup;

    private String CreateAccess;

    private String pns;

    /**
     * Unlike the String fields around it, this is an int, so it defaults to 0 rather than null,
     * and it must be parceled with writeInt and readInt at its slot.
     */
    private int IsPhotoApproved;

    private String MessageId;
    private String server_timestamp;
    private String RatingStatus;
    /**
     * An int parceled between RatingStatus and AutoApprovalText; it is read back with readInt, not
     * readString.
     */
    private int post_max_size;
    private String AutoApprovalText;
    private int IsAutoApproval;
    private String uemail;
    private String ratingid;
    /**
     * A single nested GroupMember written with writeParcelable, which requires GroupMember to be
     * Parcelable. A null value round-trips as null.
     */
    private GroupMember groupdetails;

    /**
     * Leaves all references null and all ints 0; fields are then filled through the setters.
     */
    public Group() {
    }

    /**
     * Rebuilds a Group from a parcel written by writeToParcel. A Parcel carries no field names,
     * only a sequence of values, so each read must match the write at the same position in both
     * type and order. For example, if sm were read before PhotoId, the text written for PhotoId
     * would land in sm and sm's text in PhotoId. Reading a String where an int was written would
     * shift every later value.
     */
    public Group(Parcel in) {
        rc = in.readInt();
        rm = in.readString();
        vem = in.readString();
        gid = in.readString();
        qrid = in.readString();
        uid = in.readString();
        image = in.readString();
        PhotoId = in.readString();
        sm = in.readString();
        userrole = in.readString();
        RoleId = in.readString();
        RoleLabel = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Email = in.readString();
        CreateAccess = in.readString();
        pns = in.readString();
        IsPhotoApproved = in.readInt();
        MessageId = in.readString();
        server_timestamp = in.readString();
        RatingStatus = in.readString();
        post_max_size = in.readInt();
        AutoApprovalText = in.readString();
        IsAutoApproval = in.readInt();
        uemail = in.readString();
        ratingid = in.readString();
        // The GroupMember class loader lets the framework locate the app's GroupMember class when
        // unparcelling nested objects. The same loader is passed for the list elements below.
        groupdetails = in.readParcelable(GroupMember.class.getClassLoader());
        // Returns a new ArrayList filled with the unparcelled elements, or null when the list was
        // null at write time.
        Leader = in.readArrayList(GroupMember.class.getClassLoader());
        Member = in.readArrayList(GroupMember.class.getClassLoader());
        SWNGroup = in.readArrayList(GroupMember.class.getClassLoader());

    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; any field added here
     * needs a matching read at the same position there. The flags argument i is passed on only to
     * writeParcelable for groupdetails. writeList stores each list's size followed by each
     * element.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(rc);
        parcel.writeString(rm);
        parcel.writeString(vem);
        parcel.writeString(gid);
        parcel.writeString(qrid);
        parcel.writeString(uid);
        parcel.writeString(image);
        parcel.writeString(PhotoId);
        parcel.writeString(sm);
        parcel.writeString(userrole);
        parcel.writeString(RoleId);
        parcel.writeString(RoleLabel);
        parcel.writeString(FirstName);
        parcel.writeString(LastName);
        parcel.writeString(Email);
        parcel.writeString(CreateAccess);
        parcel.writeString(pns);
        parcel.writeInt(IsPhotoApproved);
        parcel.writeString(MessageId);
        parcel.writeString(server_timestamp);
        parcel.writeString(RatingStatus);
        parcel.writeInt(post_max_size);
        parcel.writeString(AutoApprovalText);
        parcel.writeInt(IsAutoApproval);
        parcel.writeString(uemail);
        parcel.writeString(ratingid);
        parcel.writeParcelable(groupdetails,i);
        parcel.writeList(Leader);
        parcel.writeList(Member);
        parcel.writeList(SWNGroup);
    }

    public GroupMember getGroupdetails() {
        return groupdetails;
    }

    public void setGroupdetails(GroupMember groupdetails) {
        this.groupdetails = groupdetails;
    }

    /**
     * The framework finds this field by name when recreating Group objects. createFromParcel
     * delegates to the Parcel constructor, and newArray allocates an array of the requested size
     * whose slots start as null.
     */
    public static Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>()
    {
        @Override
        public Group createFromParcel(Parcel source)
        {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size)
        {
            return new Group[size];
        }
    };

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

    public String getVem() {
        return vem;
    }

    public void setVem(String vem) {
        this.vem = vem;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        PhotoId = photoId;
    }

    public String getUserrole() {
        return userrole;
    }

    public void setUserrole(String userrole) {
        this.userrole = userrole;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    public String getRoleLabel() {
        return RoleLabel;
    }

    public void setRoleLabel(String roleLabel) {
        RoleLabel = roleLabel;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * Accessors named in the plural wrap the field Leader. The stored list is the caller's own
     * reference, so later changes the caller makes to it are visible through this Group.
     */
    public List<GroupMember> getLeaders() {
        return Leader;
    }

    public void setLeaders(List<GroupMember> leaders) {
        Leader = leaders;
    }

    /**
     * Wraps the field Member. As with the leaders list, the reference is stored and returned
     * as-is, not copied.
     */
    public List<GroupMember> getMembers() {
        return Member;
    }

    public void setMembers(List<GroupMember> members) {
        Member = members;
    }

    public String getQrid() {
        return qrid;
    }

    public void setQrid(String qrid) {
        this.qrid = qrid;
    }

    public String getCreateAccess() {
        return CreateAccess;
    }

    public void setCreateAccess(String createAccess) {
        CreateAccess = createAccess;
    }

    public String getPns() {
        return pns;
    }

    public void setPns(String pns) {
        this.pns = pns;
    }

    /**
     * Returns the raw int as parceled; 0 both when it was never set and when 0 was stored.
     */
    public int getIsPhotoApproved() {
        return IsPhotoApproved;
    }

    public void setIsPhotoApproved(int isPhotoApproved) {
        IsPhotoApproved = isPhotoApproved;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(String server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    public String getRatingStatus() {
        return RatingStatus;
    }

    public void setRatingStatus(String ratingStatus) {
        RatingStatus = ratingStatus;
    }

    public int getPost_max_size() {
        return post_max_size;
    }

    public void setPost_max_size(int post_max_size) {
        this.post_max_size = post_max_size;
    }

    public String getAutoApprovalText() {
        return AutoApprovalText;
    }

    public void setAutoApprovalText(String autoApprovalText) {
        AutoApprovalText = autoApprovalText;
    }

    public int getIsAutoApproval() {
        return IsAutoApproval;
    }

    public void setIsAutoApproval(int isAutoApproval) {
        IsAutoApproval = isAutoApproval;
    }

    public String getUemail() {
        return uemail;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public String getRatingid() {
        return ratingid;
    }

    public void setRatingid(String ratingid) {
        this.ratingid = ratingid;
    }

    /**
     * Wraps SWNGroup, the third GroupMember list; it shares the same reference semantics as the
     * other two.
     */
    public List<GroupMember> getSWNGroup() {
        return SWNGroup;
    }

    public void setSWNGroup(List<GroupMember> SWNGroup) {
        this.SWNGroup = SWNGroup;
    }

    /**
     * Returns 0 because none of the parceled values is a file descriptor, so no special content
     * flags apply.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Builds comma-separated label/value text for the fields from rc through LastName only. Email,
     * the later scalar fields, groupdetails and the three lists are not included.
     * StringBuilder.append prints a null String field as the text "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("rc=");
        sb.append(rc);
        sb.append(", rm=");
        sb.append(rm);
        sb.append(", vem=");
        sb.append(vem);
        sb.append(", gid");
        sb.append(gid);
        sb.append(", qrid=");
        sb.append(qrid);
        sb.append(", uid=");
        sb.append(uid);
        sb.append(", image");
        sb.append(image);
        sb.append(", sm=");
        sb.append(sm);
        sb.append(", userrole=");
        sb.append(userrole);
        sb.append(", RoleId=");
        sb.append(RoleId);
        sb.append(", RoleLabel=");
        sb.append(RoleLabel);
        sb.append(", FirstName=");
        sb.append(FirstName);
        sb.append(", LastName");
        sb.append(LastName);


        return sb.toString();
    }
}
