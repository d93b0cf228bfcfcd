/*
 * Models one group message record: its ids, author names and photos, text, schedule and location
 * fields, a question with five options and a correct option, several counters, and nested comment,
 * photo and reply data, each behind a plain getter and setter. The class crosses Android component
 * boundaries as a Parcelable. writeToParcel flattens every field into a Parcel in one fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads the fields back in that
 * same sequence. The nested MessageComments, Comments and Photos lists and the McqReplies object
 * are parceled through their own CREATORs. No field is derived from another: counts, lists and
 * timestamps hold only what was set or read.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Messages implements Parcelable {

    /**
     * Most values, including ids, the Is-prefixed fields and dates, are kept as Strings exactly as
     * supplied. Only IsCommentsOn, the counters, UnRead and the two timestamps are numeric.
     */
    private String MessageId;
    private String GroupId;
    private String UserId;
    private String APNSProcessed;
    private String IsReleased;
    private String Message;
    private String Title;
    private String IsDirectMessage;
    private String ScheduleTime;
    private String IsScheduleOn;
    /**
     * Unlike the other Is-prefixed fields this one is an int, so it travels with writeInt and
     * readInt. Changing its type means changing both parcel methods together.
     */
    private int IsCommentsOn;
    private String Location;
    private String Address;
    private String TimeZone;
    private String Latitude;
    private String Longitude;
    private String ParentMessageId;
    private String Question;
    private String Photo;
    private String MessageAttachmentType;
    /**
     * Option1 to Option5 and CorrectOption are six separate Strings parceled one after another,
     * not a list. A further option would need a new field and matching write and read calls at the
     * same position.
     */
    private String Option1;
    private String Option2;
    private String Option3;
    private String Option4;
    private String Option5;
    private String CorrectOption;
    private String ConfigId;
    private String CampusId;
    private String CategoryId;
    private String iServGuid;
    private String CodeSegmentId;
    private String CodeIndentifier;
    private String ItemGuid;
    private String GCMProcessed;
    private String CompletedOn;
    private String CreatedOn;
    private String ModifiedOn;
    private String Inactive;
    private String RootMessageId;
    private String ReplyToMessageId;
    private String MapType;
    private String FirstName;
    private String LastName;
    /**
     * mPhoto and mPhoto2x are separate from Photo. mPhoto2x is reachable through two getter and
     * setter pairs, getmPhoto2x and getPhoto2x.
     */
    private String mPhoto;
    private String mPhoto2x;
    private String CreatedTime;
    private String msgAdmin;
    private String attachmentTypeLabel;
    private int directMessageCount;
    /**
     * Parceled with writeLong and readLong. Reading it with readInt would misalign every field
     * after it.
     */
    private long CreatedOnTimeStamp;
    private String SortMessageId;
    private int UnRead;
    private String ReplaceMessageId;

    /**
     * A stored int, not computed from the grpmsgcomments list, so the two can differ unless
     * callers keep them in step.
     */
    private int grpmsgcommentstotal;
    /**
     * PhotoCount and PhotosCount are two distinct ints, and each is parceled at its own position.
     */
    private int PhotoCount;
    /**
     * These four counters also exist on MessagesList, and this object keeps its own copies. In the
     * parcel they are written in the order Events, Photos, Members, Messages, not in the order
     * they are declared.
     */
    private int MembersCount;
    private int EventsCount;
    private int PhotosCount;
    private int MessagesCount;


    /**
     * A second long timestamp, kept apart from CreatedOnTimeStamp and parceled right after
     * PhotoCount.
     */
    private long MsgSortingTimeStamp;

    /**
     * The typed lists are parceled with writeTypedList and rebuilt with createTypedArrayList, so
     * each element type must expose a CREATOR.
     */
    private List<MessageComments> comments;
    private List<Comments> grpmsgcomments;
    private List<Photos> PhotoList;
    /**
     * Parceled with writeParcelable, which records the concrete class so it can be found again on
     * read.
     */
    private McqReplies mcqreplies;

    private String IsMarkedImportant;
    private String EmojiId;
    private String TotalLikes;

    /**
     * Attachment, IsModified and AliasMessage are the last three values in the parcel, so a new
     * field appended after them must also be read last.
     */
    private String Attachment;
    private String IsModified;
    private String AliasMessage;

    /**
     * Starts with null Strings, lists and mcqreplies and zero for every int and long. Callers fill
     * it through the setters.
     */
    public Messages() {

    }

    /**
     * Rebuilds a message by reading each field in exactly the order writeToParcel wrote it. A
     * Parcel carries no names or tags, so one missing, extra or reordered read shifts every later
     * value into the wrong field.
     */
    public Messages(Parcel in) {
        MessageId = in.readString();
        GroupId = in.readString();
        UserId = in.readString();
        APNSProcessed = in.readString();
        IsReleased = in.readString();
        Message = in.readString();
        Title = in.readString();
        IsDirectMessage = in.readString();
        ScheduleTime = in.readString();
        IsScheduleOn = in.readString();
        // Must stay readInt to match the writeInt in writeToParcel.
        IsCommentsOn = in.readInt();
        Location = in.readString();
        Address = in.readString();
        TimeZone = in.readString();
        Latitude = in.readString();
        Longitude = in.readString();
        ParentMessageId = in.readString();
        Question = in.readString();
        Photo = in.readString();
        MessageAttachmentType = in.readString();
        Option1 = in.readString();
        Option2 = in.readString();
        Option3 = in.readString();
        Option4 = in.readString();
        Option5 = in.readString();
        CorrectOption = in.readString();
        ConfigId = in.readString();
        CampusId = in.readString();
        CategoryId = in.readString();
        iServGuid = in.readString();
        CodeSegmentId = in.readString();
        CodeIndentifier = in.readString();
        ItemGuid = in.readString();
        GCMProcessed = in.readString();
        CompletedOn = in.readString();
        CreatedOn = in.readString();
        ModifiedOn = in.readString();
        Inactive = in.readString();
        RootMessageId = in.readString();
        ReplyToMessageId = in.readString();
        MapType = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        mPhoto = in.readString();
        mPhoto2x = in.readString();
        CreatedTime = in.readString();
        msgAdmin = in.readString();
        attachmentTypeLabel = in.readString();
        directMessageCount = in.readInt();
        // readLong consumes a full long, so it must line up with the writeLong in writeToParcel.
        CreatedOnTimeStamp = in.readLong();
        SortMessageId = in.readString();
        UnRead = in.readInt();
        ReplaceMessageId = in.readString();
        grpmsgcommentstotal = in.readInt();
        PhotoCount = in.readInt();
        MsgSortingTimeStamp = in.readLong();
        // Each call returns a new ArrayList built with the element CREATOR, or null when a null
        // list was written.
        comments = in.createTypedArrayList(MessageComments.CREATOR);
        grpmsgcomments = in.createTypedArrayList(Comments.CREATOR);
        PhotoList = in.createTypedArrayList(Photos.CREATOR);
        // The McqReplies class loader lets the Parcel resolve the class name that writeParcelable
        // stored. A null mcqreplies is read back as null.
        mcqreplies = in.readParcelable(McqReplies.class.getClassLoader());
        IsMarkedImportant = in.readString();
        // The order Events, Photos, Members, Messages differs from the declaration order but
        // matches writeToParcel, and the two methods must stay matched.
        EventsCount = in.readInt();
        PhotosCount = in.readInt();
        MembersCount = in.readInt();
        MessagesCount = in.readInt();
        EmojiId = in.readString();
        TotalLikes = in.readString();
        Attachment = in.readString();
        IsModified = in.readString();
        AliasMessage = in.readString();
    }

    /**
     * Android reads this field by name when unparceling a Messages object directly or as an
     * element of a typed list. createFromParcel delegates to the Parcel constructor, and newArray
     * sizes typed arrays.
     */
    public static Creator<Messages> CREATOR = new Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };

    /**
     * Writes every field in the sequence the Parcel constructor reads, with Strings, ints, longs,
     * typed lists and one Parcelable each written by their own call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MessageId);
        dest.writeString(GroupId);
        dest.writeString(UserId);
        dest.writeString(APNSProcessed);
        dest.writeString(IsReleased);
        dest.writeString(Message);
        dest.writeString(Title);
        dest.writeString(IsDirectMessage);
        dest.writeString(ScheduleTime);
        dest.writeString(IsScheduleOn);
        dest.writeInt(IsCommentsOn);
        dest.writeString(Location);
        dest.writeString(Address);
        dest.writeString(TimeZone);
        dest.writeString(Latitude);
        dest.writeString(Longitude);
        dest.writeString(ParentMessageId);
        dest.writeString(Question);
        dest.writeString(Photo);
        dest.writeString(MessageAttachmentType);
        dest.writeString(Option1);
        dest.writeString(Option2);
        dest.writeString(Option3);
        dest.writeString(Option4);
        dest.writeString(Option5);
        dest.writeString(CorrectOption);
        dest.writeString(ConfigId);
        dest.writeString(CampusId);
        dest.writeString(CategoryId);
        dest.writeString(iServGuid);
        dest.writeString(CodeSegmentId);
        dest.writeString(CodeIndentifier);
        dest.writeString(ItemGuid);
        dest.writeString(GCMProcessed);
        dest.writeString(CompletedOn);
        dest.writeString(CreatedOn);
        dest.writeString(ModifiedOn);
        dest.writeString(Inactive);
        dest.writeString(RootMessageId);
        dest.writeString(ReplyToMessageId);
        dest.writeString(MapType);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(mPhoto);
        dest.writeString(mPhoto2x);
        dest.writeString(CreatedTime);
        dest.writeString(msgAdmin);
        dest.writeString(attachmentTypeLabel);
        dest.writeInt(directMessageCount);
        dest.writeLong(CreatedOnTimeStamp);
        dest.writeString(SortMessageId);
        dest.writeInt(UnRead);
        dest.writeString(ReplaceMessageId);
        dest.writeInt(grpmsgcommentstotal);
        dest.writeInt(PhotoCount);
        dest.writeLong(MsgSortingTimeStamp);
        // writeTypedList writes the size and then each element through its own writeToParcel, or
        // writes a null marker for a null list.
        dest.writeTypedList(comments);
        dest.writeTypedList(grpmsgcomments);
        dest.writeTypedList(PhotoList);
        // flags are passed down unchanged so that the nested McqReplies is written under the same
        // conditions as this object.
        dest.writeParcelable(mcqreplies, flags);
        dest.writeString(IsMarkedImportant);
        dest.writeInt(EventsCount);
        dest.writeInt(PhotosCount);
        dest.writeInt(MembersCount);
        dest.writeInt(MessagesCount);
        dest.writeString(EmojiId);
        dest.writeString(TotalLikes);
        dest.writeString(Attachment);
        dest.writeString(IsModified);
        dest.writeString(AliasMessage);

    }

    /**
     * Returns 0, which reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getAPNSProcessed() {
        return APNSProcessed;
    }

    public void setAPNSProcessed(String APNSProcessed) {
        this.APNSProcessed = APNSProcessed;
    }

    public String getIsReleased() {
        return IsReleased;
    }

    public void setIsReleased(String isReleased) {
        IsReleased = isReleased;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIsDirectMessage() {
        return IsDirectMessage;
    }

    public void setIsDirectMessage(String isDirectMessage) {
        IsDirectMessage = isDirectMessage;
    }

    public String getScheduleTime() {
        return ScheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        ScheduleTime = scheduleTime;
    }

    public String getIsScheduleOn() {
        return IsScheduleOn;
    }

    public void setIsScheduleOn(String isScheduleOn) {
        IsScheduleOn = isScheduleOn;
    }

    public int getIsCommentsOn() {
        return IsCommentsOn;
    }

    public void setIsCommentsOn(int isCommentsOn) {
        IsCommentsOn = isCommentsOn;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * Latitude and Longitude stay Strings, so callers must parse them before doing any numeric
     * work.
     */
    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getParentMessageId() {
        return ParentMessageId;
    }

    public void setParentMessageId(String parentMessageId) {
        ParentMessageId = parentMessageId;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(String createdTime) {
        CreatedTime = createdTime;
    }

    public String getMessageAttachmentType() {
        return MessageAttachmentType;
    }

    public void setMessageAttachmentType(String messageAttachmentType) {
        MessageAttachmentType = messageAttachmentType;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        Option4 = option4;
    }

    public String getOption5() {
        return Option5;
    }

    public void setOption5(String option5) {
        Option5 = option5;
    }

    public String getCorrectOption() {
        return CorrectOption;
    }

    public void setCorrectOption(String correctOption) {
        CorrectOption = correctOption;
    }

    public String getConfigId() {
        return ConfigId;
    }

    public void setConfigId(String configId) {
        ConfigId = configId;
    }

    public String getCampusId() {
        return CampusId;
    }

    public void setCampusId(String campusId) {
        CampusId = campusId;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getiServGuid() {
        return iServGuid;
    }

    public void setiServGuid(String iServGuid) {
        this.iServGuid = iServGuid;
    }

    public String getCodeSegmentId() {
        return CodeSegmentId;
    }

    public void setCodeSegmentId(String codeSegmentId) {
        CodeSegmentId = codeSegmentId;
    }

    public String getCodeIndentifier() {
        return CodeIndentifier;
    }

    public void setCodeIndentifier(String codeIndentifier) {
        CodeIndentifier = codeIndentifier;
    }

    public String getItemGuid() {
        return ItemGuid;
    }

    public void setItemGuid(String itemGuid) {
        ItemGuid = itemGuid;
    }

    public String getGCMProcessed() {
        return GCMProcessed;
    }

    public void setGCMProcessed(String GCMProcessed) {
        this.GCMProcessed = GCMProcessed;
    }

    public String getCompletedOn() {
        return CompletedOn;
    }

    public void setCompletedOn(String completedOn) {
        CompletedOn = completedOn;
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

    public String getRootMessageId() {
        return RootMessageId;
    }

    public void setRootMessageId(String rootMessageId) {
        RootMessageId = rootMessageId;
    }

    public String getReplyToMessageId() {
        return ReplyToMessageId;
    }

    public void setReplyToMessageId(String replyToMessageId) {
        ReplyToMessageId = replyToMessageId;
    }

    public String getMapType() {
        return MapType;
    }

    public void setMapType(String mapType) {
        MapType = mapType;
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

    public String getmPhoto() {
        return mPhoto;
    }

    public void setmPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    public String getmPhoto2x() {
        return mPhoto2x;
    }

    public void setmPhoto2x(String mPhoto2x) {
        this.mPhoto2x = mPhoto2x;
    }

    public String getMsgAdmin() {
        return msgAdmin;
    }

    public void setMsgAdmin(String msgAdmin) {
        this.msgAdmin = msgAdmin;
    }

    public String getAttachmentTypeLabel() {
        return attachmentTypeLabel;
    }

    public void setAttachmentTypeLabel(String attachmentTypeLabel) {
        this.attachmentTypeLabel = attachmentTypeLabel;
    }

    public int getDirectMessageCount() {
        return directMessageCount;
    }

    public void setDirectMessageCount(int directMessageCount) {
        this.directMessageCount = directMessageCount;
    }

    /**
     * Separate from the CreatedOn and CreatedTime Strings, and nothing here keeps the three
     * consistent.
     */
    public long getCreatedOnTimeStamp() {
        return CreatedOnTimeStamp;
    }

    public void setCreatedOnTimeStamp(long createdOnTimeStamp) {
        CreatedOnTimeStamp = createdOnTimeStamp;
    }

    public String getSortMessageId() {
        return SortMessageId;
    }

    public void setSortMessageId(String sortMessageId) {
        SortMessageId = sortMessageId;
    }

    /**
     * An int that is parceled with writeInt; it is 0 on a freshly built object.
     */
    public int getUnRead() {
        return UnRead;
    }

    public void setUnRead(int unRead) {
        UnRead = unRead;
    }

    public String getReplaceMessageId() {
        return ReplaceMessageId;
    }

    public void setReplaceMessageId(String replaceMessageId) {
        ReplaceMessageId = replaceMessageId;
    }

    public int getGrpmsgcommentstotal() {
        return grpmsgcommentstotal;
    }

    public void setGrpmsgcommentstotal(int grpmsgcommentstotal) {
        this.grpmsgcommentstotal = grpmsgcommentstotal;
    }

    public int getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        PhotoCount = photoCount;
    }

    /**
     * Reads the same mPhoto2x field as getmPhoto2x, so a value set through either setter shows in
     * both getters.
     */
    public String getPhoto2x() {
        return mPhoto2x;
    }

    public void setPhoto2x(String photo2x) {
        mPhoto2x = photo2x;
    }

    public long getMsgSortingTimeStamp() {
        return MsgSortingTimeStamp;
    }

    public void setMsgSortingTimeStamp(long msgSortingTimeStamp) {
        MsgSortingTimeStamp = msgSortingTimeStamp;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it appear in this
     * message.
     */
    public List<MessageComments> getComments() {
        return comments;
    }

    /**
     * Keeps the given reference, and a null list parcels as null.
     */
    public void setComments(List<MessageComments> comments) {
        this.comments = comments;
    }

    public List<Comments> getGrpmsgcomments() {
        return grpmsgcomments;
    }

    public void setGrpmsgcomments(List<Comments> grpmsgcomments) {
        this.grpmsgcomments = grpmsgcomments;
    }

    public List<Photos> getPhotoList() {
        return PhotoList;
    }

    public void setPhotoList(List<Photos> photoList) {
        PhotoList = photoList;
    }

    public McqReplies getMcqreplies() {
        return mcqreplies;
    }

    public void setMcqreplies(McqReplies mcqreplies) {
        this.mcqreplies = mcqreplies;
    }

    public String getIsMarkedImportant() {
        return IsMarkedImportant;
    }

    public void setIsMarkedImportant(String isMarkedImportant) {
        IsMarkedImportant = isMarkedImportant;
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

    public String getEmojiId() {
        return EmojiId;
    }

    public void setEmojiId(String emojiId) {
        EmojiId = emojiId;
    }

    /**
     * TotalLikes is held as a String, so callers must parse it before counting.
     */
    public String getTotalLikes() {
        return TotalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        TotalLikes = totalLikes;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String attachment) {
        Attachment = attachment;
    }

    public String getIsModified() {
        return IsModified;
    }

    public void setIsModified(String isModified) {
        IsModified = isModified;
    }

    public String getAliasMessage() {
        return AliasMessage;
    }

    public void setAliasMessage(String aliasMessage) {
        AliasMessage = aliasMessage;
    }

}
