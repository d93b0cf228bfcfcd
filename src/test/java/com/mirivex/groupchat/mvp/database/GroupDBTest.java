/*
 * Tests that GroupDB keeps its data in storage that outlives the singleton. Content is created on
 * the stub backend and read back as the app's model classes. It is written into the store, the
 * singleton is closed and dropped, and every value is read back from the new instance. A later
 * sync with a modified-since timestamp must drop a message deleted on the backend. A second test
 * covers the per-group and per-direct-thread unread counters, including the default value and a
 * reset.
 */
package com.mirivex.groupchat.mvp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupDBTest {
    private String kim;
    private String hiking;

    @Before
    public void setUp() {
        GroupChat.reset();
        // Kim is the one user here and leads the single group, so every lookup below is keyed by
        // these two ids.
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
    }

    /**
     * Fetches the group's message wall with uid and gid first, followed by any extra key-value
     * pairs: wall("mon", since) posts uid, kim, gid, hiking, mon, since.
     */
    private MessagesList wall(String... more) {
        // Four slots for the fixed pairs plus one for each extra argument; the extras must come in
        // key-value pairs because the form builder reads them two at a time.
        String[] pairs = new String[4 + more.length];
        System.arraycopy(new String[]{"uid", kim, "gid", hiking}, 0, pairs, 0, 4);
        System.arraycopy(more, 0, pairs, 4, more.length);
        return GroupChat.post(MessagesList.class, "group_chats", pairs);
    }

    /**
     * Reduces messages to their texts so whole lists can be compared in order.
     */
    private static List<String> texts(List<Messages> messages) {
        return messages.stream().map(Messages::getMessage).collect(Collectors.toList());
    }

    /** Groups, messages, events and the sync timestamps are there again after the store is reopened. */
    @Test
    public void keepsGroupsMessagesEventsAndTimestampsAcrossAReopen() {
        GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "First", "mat", "a");
        String second = GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "Second", "mat", "a")
                .get("msid").getAsString();
        GroupChat.post("group_events_create", "uid", kim, "gid", hiking, "Title", "Trail cleanup",
                "EventTime", "2030-05-04 09:00:00", "EventEndTime", "2030-05-04 12:00:00");
        Group groups = GroupChat.post(Group.class, "group_list_user", "uid", kim);
        GroupEvents events = GroupChat.post(GroupEvents.class, "group_events", "uid", kim, "gid", hiking);

        GroupDB db = GroupDB.getInstance();
        // Only the groups Kim leads are stored, and each one is linked to Kim's uid.
        groups.getLeaders().forEach(group -> db.addGroup(kim, group));
        db.addMessages(wall().getMessages());
        db.addEvents(events.getEvents());
        db.addGroupListTimestamp(kim, groups.getServer_timestamp());
        db.addEventTimestamp(hiking, String.valueOf(events.getServer_timestamp()));
        // Closes the store and clears the singleton, so the next getInstance builds a new object
        // that must read from storage.
        GroupChat.reopenStore();

        GroupDB again = GroupDB.getInstance();
        // Proves the reads below come from a new instance and not from objects cached in memory.
        assertNotSame(db, again);
        assertEquals("Straxis Hiking Club", again.getGroups(kim, "Leader").get(0).getName());
        assertEquals("hike", again.getGroupMember(hiking, kim).getGroupIdentifier());
        // Messages come back newest first: "Second" was posted after "First".
        assertEquals(List.of("Second", "First"), texts(again.getMessages(hiking, "Leader")));
        assertEquals("Trail cleanup", again.getEvents(hiking).get(0).getTitle());
        assertEquals(groups.getServer_timestamp(), again.getGroupListTimestamp(kim));
        assertEquals(String.valueOf(events.getServer_timestamp()), again.getEventTimestamp(hiking));
        // A uid with no stored timestamp gives "0", which makes the first sync of the group list
        // fetch everything.
        assertEquals("0", again.getGroupListTimestamp("9999"));

        // the next sync asks for changes since the latest ModifiedOn; a removed message leaves the store
        String since = again.getMessageModifiedOn(hiking);
        // The value is a date-time text beginning with the century digits, not "0", because
        // messages are stored.
        assertTrue(since.startsWith("20"));
        GroupChat.post("group_messages_events_delete", "uid", kim, "gid", hiking, "t", "1", "id", second);
        // A sync that sends the latest ModifiedOn as "mon" receives the deletion, and applying it
        // removes the message locally.
        again.addMessages(wall("mon", since).getMessages());
        assertEquals(List.of("First"), texts(again.getMessages(hiking, "Leader")));
    }

    /** The unread count seen is kept per group and per direct thread, and survives a reopen. */
    @Test
    public void unreadCountersPerGroupAndDirectThread() {
        // With nothing stored yet, the supplied default 7 is returned.
        assertEquals(7, GroupDB.getUnreadCount(hiking, 7, false));
        GroupDB.setUnreadCount(hiking, 3, false);
        // The boolean selects the direct-thread counter, which is kept apart from the group
        // counter.
        GroupDB.setUnreadCount(hiking, 2, true);
        GroupChat.reopenStore();

        assertEquals(3, GroupDB.getUnreadCount(hiking, 0, false));
        assertEquals(2, GroupDB.getUnreadCount(hiking, 0, true));
        // After the reset the group counter reads 0 even with a default of 5, so the reset stores
        // 0 rather than deleting the entry. The direct-thread counter keeps its 2.
        GroupDB.resetUnreadCount(hiking);
        assertEquals(0, GroupDB.getUnreadCount(hiking, 5, false));
        assertEquals(2, GroupDB.getUnreadCount(hiking, 0, true));
    }
}
