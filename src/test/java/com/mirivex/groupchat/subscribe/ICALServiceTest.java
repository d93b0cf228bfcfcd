/*
 * Checks that ICAL_Service turns a group's iCal feed into events in GroupDB. The test creates an
 * event on the stub backend, marks the group as subscribed in the ical_prefs shared preferences,
 * runs the service once in the same thread, and reads the group's events from the local store.
 */
package com.mirivex.groupchat.subscribe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.database.GroupDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICALServiceTest {

    /** A subscribed group's iCal feed becomes that group's events in the local store. */
    @Test
    public void theSubscribedCalendarBecomesTheGroupsEvents() {
        GroupChat.reset();
        String kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        String hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        GroupChat.post("group_events_create", "uid", kim, "gid", hiking, "Title", "Trail cleanup",
                "EventTime", "2099-05-04 09:00:00", "EventEndTime", "2099-05-04 12:00:00");
        // The subscription entry is keyed "ical_" plus the gid and holds the gid. commit writes it
        // before the service reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ical_prefs", Context.MODE_PRIVATE).edit()
                .putString("ical_" + hiking, hiking).commit();

        // handleIntent runs onHandleIntent in the calling thread, so the store is filled by the
        // time the next line reads it; the intent itself carries no extras.
        Robolectric.buildIntentService(ICAL_Service.class, new Intent()).handleIntent();

        List<String> titles = new ArrayList<>();
        // Reads the local store and not the backend, so the titles prove the service wrote them.
        for (GroupEvents.Event event : GroupDB.getInstance().getEvents(hiking)) {
            titles.add(event.getTitle());
        }
        assertEquals(List.of("Trail cleanup"), titles);
    }
}
