/*
 * Tests the form POST path of NetworkUtils against the stub backend: getEntity builds the body
 * from a map, getNetworkResponse sends it, and the created user's profile is read back to compare
 * the stored values. An unreachable URL checks the failure return.
 */
package com.mirivex.groupchat.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirivex.groupchat.GroupChat;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Before
    public void setUp() {
        GroupChat.reset();
    }

    /** A form POST arrives with its values as typed (&, + and accents included); a null value is left out. */
    @Test
    public void formPostReachesTheBackend() {
        // A LinkedHashMap keeps the fields in the order they were put.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fn", "Zoë & Co");
        form.put("ln", "O'Neil+1");
        form.put("e", "zoe@straxis.edu");
        form.put("r", "Student");
        // A null value must be left out of the body entirely, which the check for pc= confirms.
        form.put("pc", null);
        form.put("action", "create");
        String entity = NetworkUtils.getEntity(form);
        assertFalse(entity.contains("pc="));

        JsonObject created = JsonParser.parseString(NetworkUtils.getNetworkResponse(GroupChat.url("create_group_user"), entity))
                .getAsJsonObject();
        // rc 0 marks a successful create, and the reply carries the new uid.
        assertEquals(0, created.get("rc").getAsInt());
        JsonObject profile = GroupChat.post("user_profile", "uid", created.get("uid").getAsString());
        assertEquals("Zoë & Co", profile.get("FirstName").getAsString());
        // The ampersand, the plus sign and the accent come back unchanged, so the body was encoded
        // and decoded without loss.
        assertEquals("O'Neil+1", profile.get("LastName").getAsString());
        // Port 1 on localhost has no listener, so the request fails and getNetworkResponse returns
        // null rather than throwing.
        assertNull(NetworkUtils.getNetworkResponse("https://localhost:1/groups/v1/user_profile", entity));
    }
}
