/*
 * Checks that PhotoUploader sends files to the stub group backend and hands the backend's JSON
 * answer to a callback. A helper runs each uploader and waits on a shared one-slot array that the
 * callback fills. The test first uploads a generated PNG with form fields and confirms the stored
 * size through the photo list. It then uploads a text file whose name contains a space and
 * downloads it again from the returned URL to compare the bytes.
 */
package com.mirivex.groupchat.fileupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirivex.groupchat.GroupChat;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploaderTest {
    /**
     * A one-element array so the callback lambdas can store the answer; a plain local String could
     * not be assigned from inside a lambda.
     */
    private final String[] response = new String[1];

    @Before
    public void setUp() {
        // Each test starts from an empty backend and a signed-out app.
        GroupChat.reset();
    }

    /**
     * Clears the slot, starts the upload, polls until the callback has written the answer, then
     * parses it as a JSON object.
     */
    private JsonObject upload(PhotoUploader uploader) {
        // Without this reset, the second upload in a test would see the first answer at once and
        // return before its own request finished.
        response[0] = null;
        uploader.execute();
        TestApp.waitFor(() -> response[0] != null);
        return JsonParser.parseString(response[0]).getAsJsonObject();
    }

    /** A photo and a document go up as multipart parts; the backend keeps them and serves them back. */
    @Test
    public void uploadsAPhotoAndADocumentAsMultipart() throws IOException {
        String kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        String hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "summit.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 PNG, so the listed Width and Height must read "40" and "30".
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", kim);
        fields.put("gid", hiking);
        fields.put("Photo", "image");
        // The photo upload passes a form with uid, gid and a Photo field, the number 1, no MIME
        // type and "0"; the document upload below passes an empty form, 5, "text/plain" and null.
        JsonObject added = upload(new PhotoUploader(RuntimeEnvironment.getApplication(), json -> response[0] = json, 1,
                GroupChat.url("group_photos_create"), fields, photo.getPath(), null, "0"));
        assertEquals(1, added.get("IsPhotoApproved").getAsInt());
        JsonObject listed = GroupChat.post("group_photos_list", "uid", kim, "gid", hiking).getAsJsonArray("photos").get(0)
                .getAsJsonObject();
        assertEquals("40", listed.get("Width").getAsString());
        assertEquals("30", listed.get("Height").getAsString());

        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "packing list.txt");
        Files.write(document.toPath(), "boots, water, map".getBytes());
        JsonObject stored = upload(new PhotoUploader(RuntimeEnvironment.getApplication(), json -> response[0] = json, 5,
                GroupChat.url("group_file_upload"), new HashMap<>(), document.getPath(), "text/plain", null));
        String url = stored.get("Attachment").getAsString();
        // The space in "packing list.txt" comes back percent-encoded as %20 in the stored URL.
        assertTrue(url, url.endsWith("packing%20list.txt"));
        // Fetches the file from the returned URL and compares its bytes with what was written.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals("boots, water, map".getBytes(), in.readAllBytes());
        }
    }
}
