package com.mirivex.groupchat.mvp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MessageComments;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.NotificationCountResponse;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Local store of the group product. Every object is kept as its JSON (the server's keys) in one table,
 * keyed by (kind, owner, id): groups are owned by the user id, members, messages, events and photos by
 * the group id, comments by the message id. Sync timestamps, unread counters and notification counts
 * are rows of their own kinds.
 */
public class GroupDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "mirivex_groups.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "cache";

    private static final String GROUP = "group", SWN_GROUP = "swn_group", SETTINGS = "settings", MEMBER = "member",
            MESSAGE = "message", SWN_MESSAGE = "swn_message", COMMENT = "comment", EVENT = "event", PHOTO = "photo",
            PROFILE = "profile", TIMESTAMP = "timestamp", UNREAD = "unread", NOTIFICATION = "notification";

    private static GroupDB instance;
    private final Gson gson = new Gson();

    public static synchronized GroupDB getInstance() {
        if (instance == null)
            instance = new GroupDB(ApplicationController.getContext());
        return instance;
    }

    private GroupDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (kind TEXT NOT NULL, owner TEXT NOT NULL, id TEXT NOT NULL, data TEXT,"
                + " PRIMARY KEY (kind, owner, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    // ---- rows

    private static String key(String s) {
        return s == null ? "" : s;
    }

    /** Stores the value, keeping the row's place (first-stored order) when it already exists. */
    private void put(String kind, String owner, String id, Object value) {
        ContentValues values = new ContentValues();
        values.put("data", value instanceof String ? (String) value : gson.toJson(value));
        String[] args = {kind, key(owner), key(id)};
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "kind=? AND owner=? AND id=?", args) == 0) {
            values.put("kind", kind);
            values.put("owner", key(owner));
            values.put("id", key(id));
            db.insert(TABLE, null, values);
        }
    }

    private void delete(String kind, String owner, String id) {
        getWritableDatabase().delete(TABLE, "kind=? AND owner=? AND id=?", new String[]{kind, key(owner), key(id)});
    }

    private String value(String kind, String owner, String id, String defaultValue) {
        List<String> rows = query("kind=? AND owner=? AND id=?", kind, key(owner), key(id));
        return rows.isEmpty() ? defaultValue : rows.get(0);
    }

    private <T> T get(String kind, String owner, String id, Class<T> type) {
        return gson.fromJson(value(kind, owner, id, null), type);
    }

    private <T> List<T> list(String kind, String owner, Class<T> type) {
        List<T> items = new ArrayList<>();
        for (String json : query("kind=? AND owner=?", kind, key(owner)))
            items.add(gson.fromJson(json, type));
        return items;
    }

    private boolean exists(String kind, String owner) {
        return !query("kind=? AND owner=?", kind, key(owner)).isEmpty();
    }

    private List<String> query(String selection, String... args) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, selection, args, null, null, "rowid");
        while (cursor.moveToNext())
            rows.add(cursor.getString(0));
        cursor.close();
        return rows;
    }

    // ---- groups (per user)

    public void addGroup(String uid, GroupMember group) {
        saveGroup(GROUP, uid, group);
    }

    public void addSwnGroup(String uid, GroupMember group) {
        saveGroup(SWN_GROUP, uid, group);
    }

    /** An inactive group is one the user left or was removed from, unless it is a pending join invitation. */
    private void saveGroup(String kind, String uid, GroupMember group) {
        if ("1".equals(group.getInactive()) && group.getEasyMemberStatus() != 1)
            delete(kind, uid, group.getGroupId());
        else
            put(kind, uid, group.getGroupId(), group);
    }

    /** Groups in which the user has the role ("Leader" or "Member"), latest activity first. */
    public List<GroupMember> getGroups(String uid, String role) {
        List<GroupMember> groups = new ArrayList<>();
        for (GroupMember group : getAllGroups(uid)) {
            if (role.equalsIgnoreCase(group.getRoleLabel()))
                groups.add(group);
        }
        return groups;
    }

    public List<GroupMember> getAllGroups(String uid) {
        return byActivity(list(GROUP, uid, GroupMember.class));
    }

    public List<GroupMember> getSwnGroups(String uid) {
        return byActivity(list(SWN_GROUP, uid, GroupMember.class));
    }

    private static List<GroupMember> byActivity(List<GroupMember> groups) {
        Collections.sort(groups, (a, b) -> Long.compare(b.getLastActivityOn(), a.getLastActivityOn()));
        return groups;
    }

    public GroupMember getGroupMember(String gid, String uid) {
        GroupMember group = get(GROUP, uid, gid, GroupMember.class);
        return group != null ? group : get(SWN_GROUP, uid, gid, GroupMember.class);
    }

    /** The user's group with the join code (GroupIdentifier). */
    public GroupMember getGroupMemberByGI(String groupIdentifier, String uid) {
        List<GroupMember> groups = getAllGroups(uid);
        groups.addAll(getSwnGroups(uid));
        for (GroupMember group : groups) {
            if (groupIdentifier.equalsIgnoreCase(group.getGroupIdentifier()))
                return group;
        }
        return null;
    }

    /** Removes the group from the user's list, with its cached members, messages, events and photos. */
    public void deleteGroup(String uid, String gid) {
        getWritableDatabase().delete(TABLE, "(kind IN (?,?) AND owner=? AND id=?) OR (kind IN (?,?,?,?,?) AND owner=?)",
                new String[]{GROUP, SWN_GROUP, key(uid), key(gid), MEMBER, MESSAGE, SWN_MESSAGE, EVENT, PHOTO, key(gid)});
    }

    public boolean isGroupsAvailable(String uid) {
        return exists(GROUP, uid);
    }

    public void addGroupListTimestamp(String uid, String ts) {
        put(TIMESTAMP, "groups", uid, ts);
    }

    public String getGroupListTimestamp(String uid) {
        return value(TIMESTAMP, "groups", uid, "0");
    }

    // ---- group settings

    public void addGroupSettings(GroupConfig config) {
        put(SETTINGS, "", config.getGroupId(), config);
    }

    public GroupConfig getGroupSettings(String gid) {
        return get(SETTINGS, "", gid, GroupConfig.class);
    }

    // ---- members (per group)

    public void addMembers(String gid, List<Members> members) {
        for (Members member : members) {
            if ("1".equals(member.getInactive()))
                delete(MEMBER, gid, member.getUserId());
            else
                put(MEMBER, gid, member.getUserId(), member);
        }
    }

    public List<Members> getMembers(String gid) {
        return list(MEMBER, gid, Members.class);
    }

    public List<Members> getMembersByRole(String gid, String role) {
        List<Members> members = new ArrayList<>();
        for (Members member : getMembers(gid)) {
            if (role.equalsIgnoreCase(member.getRoleLable()))
                members.add(member);
        }
        return members;
    }

    /** Leaders, and members with a pending leader invitation (MemberStatus 1). */
    public List<Members> getAdmins(String gid) {
        return admins(gid, true);
    }

    public List<Members> getNonAdmins(String gid) {
        return admins(gid, false);
    }

    private List<Members> admins(String gid, boolean admins) {
        List<Members> members = new ArrayList<>();
        for (Members member : getMembers(gid)) {
            boolean admin = "Leader".equalsIgnoreCase(member.getRoleLable()) || member.getMemberStatus() == 1;
            if (admin == admins)
                members.add(member);
        }
        return members;
    }

    public void addMemberTimestamp(String gid, String ts) {
        put(TIMESTAMP, "members", gid, ts);
    }

    public String getMemberTimestamp(String gid) {
        return value(TIMESTAMP, "members", gid, "0");
    }

    // ---- messages and SWN messages (per group)

    public void addMessages(List<Messages> messages) {
        saveMessages(MESSAGE, messages);
    }

    public void addSwnMessages(List<Messages> messages) {
        saveMessages(SWN_MESSAGE, messages);
    }

    private void saveMessages(String kind, List<Messages> messages) {
        for (Messages message : messages) {
            if ("1".equals(message.getInactive()))
                delete(kind, message.getGroupId(), message.getMessageId());
            else
                put(kind, message.getGroupId(), message.getMessageId(), message);
        }
    }

    /**
     * Messages of the group, latest first. Only a leader sees other people's scheduled messages before they are sent.
     */
    public List<Messages> getMessages(String gid, String roleLabel) {
        List<Messages> messages = list(MESSAGE, gid, Messages.class);
        if (!"Leader".equalsIgnoreCase(roleLabel)) {
            Iterator<Messages> iterator = messages.iterator();
            while (iterator.hasNext()) {
                Messages message = iterator.next();
                if ("1".equals(message.getIsScheduleOn()) && !key(message.getUserId()).equals(Constants.GroupUID)
                        && !DateTimeUtils.isScheduledMessageSent(message.getScheduleTime()))
                    iterator.remove();
            }
        }
        return latestFirst(messages);
    }

    public List<Messages> getSwnMessages(String gid) {
        return latestFirst(list(SWN_MESSAGE, gid, Messages.class));
    }

    private static List<Messages> latestFirst(List<Messages> messages) {
        Collections.sort(messages, (a, b) -> {
            int order = Long.compare(b.getMsgSortingTimeStamp(), a.getMsgSortingTimeStamp());
            return order != 0 ? order : Long.compare(b.getCreatedOnTimeStamp(), a.getCreatedOnTimeStamp());
        });
        return messages;
    }

    public boolean isMessagesAvailable(String gid) {
        return exists(MESSAGE, gid);
    }

    public boolean isSwnMessagesAvailable(String gid) {
        return exists(SWN_MESSAGE, gid);
    }

    /** Latest ModifiedOn of the stored messages ("0" when none): the "mon" of the next delta request. */
    public String getMessageModifiedOn(String gid) {
        return latestModifiedOn(list(MESSAGE, gid, Messages.class));
    }

    public String getSwnMessageModifiedOn(String gid) {
        return latestModifiedOn(list(SWN_MESSAGE, gid, Messages.class));
    }

    private static String latestModifiedOn(List<Messages> messages) {
        String latest = "0";
        for (Messages message : messages) {
            if (message.getModifiedOn() != null && message.getModifiedOn().compareTo(latest) > 0)
                latest = message.getModifiedOn();
        }
        return latest;
    }

    public void deleteMessage(Messages message) {
        getWritableDatabase().delete(TABLE, "(kind IN (?,?) AND id=?) OR (kind=? AND owner=?)",
                new String[]{MESSAGE, SWN_MESSAGE, key(message.getMessageId()), COMMENT, key(message.getMessageId())});
    }

    /** Gives every stored message of this message's author the author's current name and photo. */
    public void updateUsernameInMessages(String msgId, String firstName, String lastName, String photo) {
        List<String> rows = query("kind=? AND id=?", MESSAGE, key(msgId));
        if (!rows.isEmpty())
            updateNames(MESSAGE, gson.fromJson(rows.get(0), Messages.class).getUserId(), firstName, lastName, photo);
    }

    public void updateUserNameInMsgCache(String uid, String firstName, String lastName, String photo) {
        updateNames(MESSAGE, uid, firstName, lastName, photo);
    }

    public void updateSwnUserNameInMsgCache(String uid, String firstName, String lastName, String photo) {
        updateNames(SWN_MESSAGE, uid, firstName, lastName, photo);
    }

    /** A null photo leaves the stored photo as it is. */
    private void updateNames(String kind, String uid, String firstName, String lastName, String photo) {
        for (String json : query("kind=? AND data LIKE ?", kind, "%\"UserId\":\"" + uid + "\"%")) {
            Messages message = gson.fromJson(json, Messages.class);
            if (!key(uid).equals(message.getUserId()))
                continue;
            message.setFirstName(firstName);
            message.setLastName(lastName);
            if (photo != null)
                message.setmPhoto(photo);
            put(kind, message.getGroupId(), message.getMessageId(), message);
        }
    }

    // ---- comments (per message) and poll answers

    public void addComments(List<Comments> comments) {
        for (Comments comment : comments)
            put(COMMENT, comment.getMessageId(), comment.getMessageCommentId(), comment);
    }

    /** All comments of the message, removed ones included, oldest first. */
    public List<Comments> getLeaderComments(String msgId) {
        List<Comments> comments = list(COMMENT, msgId, Comments.class);
        Collections.sort(comments, (a, b) -> Long.compare(a.getCreatedOnTimeStamp(), b.getCreatedOnTimeStamp()));
        return comments;
    }

    /** The comments of the message that were not removed, oldest first. */
    public List<Comments> getMemberComments(String msgId) {
        List<Comments> comments = getLeaderComments(msgId);
        Iterator<Comments> iterator = comments.iterator();
        while (iterator.hasNext()) {
            if ("1".equals(iterator.next().getInactive()))
                iterator.remove();
        }
        return comments;
    }

    /** Records the user's poll answers in the stored messages, replacing the user's earlier answer. */
    public void addMessageComments(List<MessageComments> answers) {
        for (MessageComments answer : answers) {
            List<String> rows = query("kind=? AND id=?", MESSAGE, key(answer.getMessageId()));
            if (rows.isEmpty())
                continue;
            Messages message = gson.fromJson(rows.get(0), Messages.class);
            List<MessageComments> comments = new ArrayList<>();
            if (message.getComments() != null) {
                for (MessageComments comment : message.getComments()) {
                    if (!key(comment.getUserId()).equals(answer.getUserId()))
                        comments.add(comment);
                }
            }
            comments.add(answer);
            message.setComments(comments);
            put(MESSAGE, message.getGroupId(), message.getMessageId(), message);
        }
    }

    // ---- events (per group)

    public void addEvents(List<GroupEvents.Event> events) {
        for (GroupEvents.Event event : events) {
            if ("1".equals(event.getInactive()))
                delete(EVENT, event.getGroupId(), event.getEventId());
            else
                put(EVENT, event.getGroupId(), event.getEventId(), event);
        }
    }

    /** Events of the group in time order. */
    public List<GroupEvents.Event> getEvents(String gid) {
        List<GroupEvents.Event> events = list(EVENT, gid, GroupEvents.Event.class);
        Collections.sort(events, Comparator.comparingLong(GroupEvents.Event::getEventTimeStamp)
                .thenComparing(event -> key(event.getEventTime())));
        return events;
    }

    public int getAllEventsCount(String gid) {
        return query("kind=? AND owner=?", EVENT, key(gid)).size();
    }

    /** EventTime of the earliest stored event, null when there is none. */
    public String getFirstEventTime(String gid) {
        List<GroupEvents.Event> events = getEvents(gid);
        return events.isEmpty() ? null : events.get(0).getEventTime();
    }

    /** EventTimeStamp of the earliest stored event (0 when none): the "rmets" for loading older events. */
    public long getOldestEventTimestamp(String gid) {
        List<GroupEvents.Event> events = getEvents(gid);
        return events.isEmpty() ? 0 : events.get(0).getEventTimeStamp();
    }

    public void addEventTimestamp(String gid, String ts) {
        put(TIMESTAMP, "events", gid, ts);
    }

    public String getEventTimestamp(String gid) {
        return value(TIMESTAMP, "events", gid, "0");
    }

    // ---- photos (per group)

    /** Stores the photos; a photo first seen here, and not the user's own, is marked new until viewed. */
    public void addPhotos(List<Photos> photos) {
        for (Photos photo : photos) {
            if ("1".equals(photo.getInactive())) {
                delete(PHOTO, photo.getGroupId(), photo.getPhotoId());
                continue;
            }
            Photos stored = get(PHOTO, photo.getGroupId(), photo.getPhotoId(), Photos.class);
            photo.setNewImage(stored != null ? stored.isNewImage() : !key(photo.getUserId()).equals(Constants.GroupUID));
            put(PHOTO, photo.getGroupId(), photo.getPhotoId(), photo);
        }
    }

    /** Photos of the group, newest first. */
    public ArrayList<Photos> getPhotos(String gid) {
        ArrayList<Photos> photos = new ArrayList<>(list(PHOTO, gid, Photos.class));
        Collections.sort(photos, (a, b) -> key(b.getCreatedOn()).compareTo(key(a.getCreatedOn())));
        return photos;
    }

    public boolean isPhotosAvailable(String gid) {
        return exists(PHOTO, gid);
    }

    /** Marks the photo as seen. */
    public void updatePhotos(String gid, String photoId) {
        Photos photo = get(PHOTO, gid, photoId, Photos.class);
        if (photo != null && photo.isNewImage()) {
            photo.setNewImage(false);
            put(PHOTO, gid, photoId, photo);
        }
    }

    /** Marks every photo as seen. */
    public void updateAllPhotos() {
        for (String json : query("kind=? AND data LIKE ?", PHOTO, "%\"isNewImage\":true%")) {
            Photos photo = gson.fromJson(json, Photos.class);
            photo.setNewImage(false);
            put(PHOTO, photo.getGroupId(), photo.getPhotoId(), photo);
        }
    }

    /** Removes a deleted photo from the group's photos and from the messages that carried it. */
    public void deletePhotosFromMessage(String photoId, String gid) {
        delete(PHOTO, gid, photoId);
        for (String json : query("kind=? AND owner=? AND data LIKE ?", MESSAGE, key(gid), "%\"PhotoId\":\"" + photoId + "\"%")) {
            Messages message = gson.fromJson(json, Messages.class);
            Iterator<Photos> iterator = message.getPhotoList().iterator();
            while (iterator.hasNext()) {
                if (key(photoId).equals(iterator.next().getPhotoId()))
                    iterator.remove();
            }
            put(MESSAGE, gid, message.getMessageId(), message);
        }
    }

    public void addPhotoTimestamp(String gid, String ts) {
        put(TIMESTAMP, "photos", gid, ts);
    }

    public String getPhotoTimestamp(String gid) {
        return value(TIMESTAMP, "photos", gid, "0");
    }

    // ---- user profile

    public void addUserProfile(UserData userData) {
        put(PROFILE, "", userData.getUserId(), userData);
    }

    public UserData getUserProfile(String uid) {
        return get(PROFILE, "", uid, UserData.class);
    }

    // ---- unread counters: the count already seen, per group or (isDirect) per direct-message thread

    public static int getUnreadCount(String id, int defaultCount, boolean isDirect) {
        return Integer.parseInt(getInstance().value(UNREAD, isDirect ? "direct" : "group", id, String.valueOf(defaultCount)));
    }

    /** Stores the new count. */
    public static void setUnreadCount(String id, int count, boolean isDirect) {
        getInstance().put(UNREAD, isDirect ? "direct" : "group", id, String.valueOf(count));
    }

    public static void resetUnreadCount(String gid) {
        setUnreadCount(gid, 0, false);
    }

    // ---- notification counts

    public void addNotificationCount(NotificationCountResponse counts) {
        put(NOTIFICATION, "", "count", counts);
    }

    public NotificationCountResponse getNotificationCount() {
        return get(NOTIFICATION, "", "count", NotificationCountResponse.class);
    }

    /** Server timestamp of the last notifications the user saw, "0" when none. */
    public String getNotificationCountTimestamp() {
        return value(NOTIFICATION, "", "timestamp", "0");
    }

    public void updateNotificationCountTimestamp(long timestamp) {
        put(NOTIFICATION, "", "timestamp", String.valueOf(timestamp));
    }

    /** Drops all cached group data; unread counters and the notifications timestamp are kept. */
    public void clearGroupCache() {
        getWritableDatabase().delete(TABLE, "kind NOT IN (?,?)", new String[]{UNREAD, NOTIFICATION});
    }
}
