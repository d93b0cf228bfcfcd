/*
 * Drives the tipline report screen reached from open(85) and checks what MediaFeeds.TIPS recorded:
 * the form fields and the optional file. Each test picks a category, fills fields through enter
 * and may attach a photo through attachPhoto. It then taps Submit and waits, since the upload runs
 * in the background. forgetTips empties the static TIPS list after each test so that TIPS.get(0)
 * is the current test's tip.
 */
package com.talredex.Mirivex.tipline;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tap;
import static com.talredex.Mirivex.MainScreenModules.tapInDialog;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FeedServer;
import stubserver.MediaFeeds;

@RunWith(RobolectricTestRunner.class)
public class TiplineTest {

    /**
     * TIPS is static and outlives a test. Clearing it here keeps counts such as size() == 1 exact.
     */
    @After
    public void forgetTips() {
        MediaFeeds.TIPS.clear();
    }

    private static void enter(Activity report, int field, String value) {
        ((EditText) report.findViewById(field)).setText(value);
    }

    /**
     * Imitates choosing Photo Library. It copies the served library.png into the cache directory
     * and delivers its file Uri as an OK result to the picker the click started. It returns the
     * bytes so a test can compare them with the upload.
     */
    private static byte[] attachPhoto(Activity report) throws Exception {
        report.findViewById(R.id.tv_tipline_photo).performClick();
        tapInDialog("Photo Library");
        File photo = new File(report.getExternalCacheDir(), "bike-racks.png");
        byte[] bytes = Files.readAllBytes(new File(FeedServer.DATA, "media/library.png").toPath());
        Files.write(photo.toPath(), bytes);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        return bytes;
    }

    @Test
    public void aTipIsSentWithAPhotoAndStored() throws Exception {
        Activity categories = open(85);
        // Safety Concern is sent as issuecategory 3. Here it submits without any contact fields.
        Activity report = tapThrough(categories, "Safety Concern");
        enter(report, R.id.et_tipline_description, "The light by the Harlan Library bike racks is out.");

        byte[] bytes = attachPhoto(report);
        assertEquals(View.VISIBLE, report.findViewById(R.id.image_attachment).getVisibility());

        tap(report, "Submit");
        // Once the Thank You dialog shows, exactly one tip must be stored. Its photo must arrive
        // as a file part named photo, with bytes identical to the source.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thank You".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(1, MediaFeeds.TIPS.size());
        MediaFeeds.Tip tip = MediaFeeds.TIPS.get(0);
        assertEquals("The light by the Harlan Library bike racks is out.", tip.fields.get("comments"));
        assertEquals("3", tip.fields.get("issuecategory"));
        assertEquals("photo", tip.file.name);
        assertArrayEquals(bytes, tip.file.data);
    }

    @Test
    public void anAnonymousTipWithAPhotoKeepsItsWholeTextAndNoName() throws Exception {
        // A first name typed before ticking anonymous is still sent as an empty string. Text with
        // & and % arrives unchanged, so the form encoding round-trips.
        Activity report = tapThrough(open(85), "Safety Concern");
        enter(report, R.id.tipline_user_firstname, "Dana");
        report.findViewById(R.id.chk_anonymouos).performClick();
        enter(report, R.id.et_tipline_description, "Bikes & scooters block the ramp at 50% of its width.");
        attachPhoto(report);

        tap(report, "Submit");
        TestApp.waitFor(() -> !MediaFeeds.TIPS.isEmpty());
        MediaFeeds.Tip tip = MediaFeeds.TIPS.get(0);
        assertEquals("Bikes & scooters block the ramp at 50% of its width.", tip.fields.get("comments"));
        assertEquals("", tip.fields.get("firstname"));
    }

    /**
     * Facilities Damage hides the anonymous option and asks for contact details. Submit checks the
     * description first, then the phone, and stores no tip until both pass.
     */
    @Test
    public void aTipNeedsADescriptionAndSomeCategoriesAContact() {
        Activity categories = open(85);
        Activity report = tapThrough(categories, "Facilities Damage");
        assertEquals(View.GONE, report.findViewById(R.id.chk_anonymouos).getVisibility());
        assertTrue(TestApp.texts(report).contains("Contact Information"));

        tap(report, "Submit");
        assertEquals("Please provide description first", ShadowToast.getTextOfLatestToast());

        enter(report, R.id.tipline_user_firstname, "Dana");
        enter(report, R.id.tipline_user_lastname, "Ruiz");
        enter(report, R.id.tipline_user_email, "dana.ruiz@straxis.example");
        enter(report, R.id.et_tipline_description, "Broken window in Beckett Hall, room 204.");
        tap(report, "Submit");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertTrue(MediaFeeds.TIPS.isEmpty());

        // A ten-digit phone passes. The tip is then sent as issuecategory 5 with emailtype Private
        // and no file.
        enter(report, R.id.tipline_user_phone, "5550102233");
        tap(report, "Submit");
        TestApp.waitFor(() -> !MediaFeeds.TIPS.isEmpty());
        MediaFeeds.Tip tip = MediaFeeds.TIPS.get(0);
        assertEquals("Private", tip.fields.get("emailtype"));
        assertEquals("Dana", tip.fields.get("firstname"));
        assertEquals("5", tip.fields.get("issuecategory"));
        assertEquals(null, tip.file);
    }
}
