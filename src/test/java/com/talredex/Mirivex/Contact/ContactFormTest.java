/*
 * Fills in and sends the contact form module and checks what the stub server received. Fields are
 * found by their hint with a recursive search of the window, since the form's fields are looked up
 * at run time rather than by id. Sending waits for a new answer dialog and returns its message,
 * and the server's record of posts shows what was actually sent. The pickers for office, location
 * and photo are driven by starting the screen they ask for, or by simulating the location, and
 * handing results back to the form. A third test covers the sign-in form that guards the staff
 * form.
 */
package com.talredex.Mirivex.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Contact.Activity.ContactFormLogin;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

    /**
     * Clears the private switch so later tests open modules without a sign-in.
     */
    @After
    public void publicAgain() {
        ActivityPicker.setPrivate(false);
    }

    /** The form field whose hint is given. */
    private static EditText field(View view, String hint) {
        // String.valueOf turns a missing hint into "null", so a field without a hint never matches
        // a real hint.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        // Searches depth first in child order and returns the first match; a view that is not a
        // group has no children, so the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity form(Activity form) {
        // Typing starts only once the message field exists, so callers never look up fields too
        // early.
        TestApp.waitFor(() -> field(form.getWindow().getDecorView(), "How can we help?") != null);
        return form;
    }

    private static void type(Activity form, String hint, String text) {
        field(form.getWindow().getDecorView(), hint).setText(text);
    }

    /** Sends the form and returns what the answer dialog says. */
    private static String send(Activity form) {
        // Keeping the dialog shown before sending lets the wait tell the answer to this send apart
        // from an earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.contact_form_submitButton).performClick();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String posts() throws Exception {
        // The stub server lists the contact posts it received, so tests can check what reached it.
        try (InputStream in = new URL("http://localhost:8765/feeds/v1/contactposts").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theFormSendsTextDropdownsLocationAndPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With telephony reported the form offers its call link; tapping it starts a dial intent
        // whose number is written as a tel URI with country code and digits only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity form = form(TestApp.open(1008));
        assertEquals(ContactFormActivity.class, form.getClass());
        TestApp.find(form.getWindow().getDecorView(), "Call (555) 010-0150", false).performClick();
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100150", dial.getDataString());

        type(form, "Your name", "Sam Ortiz");
        type(form, "you@example.com", "sam.ortiz@example.com");
        type(form, "How can we help?", "Is the Welcome Center open on Saturdays?");
        ((Spinner) form.findViewById(R.id.contact_form_spinner_id)).setSelection(2);

        // The office field starts a list screen; the test starts it, taps a row and hands its
        // result back to the form as the system would.
        field(form.getWindow().getDecorView(), "Choose an office").performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        Activity offices = TestApp.start(pick);
        ServiceSteps.tapRow((ListView) offices.findViewById(R.id.common_baseretreivelistactivity_list), "Student Services");
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(offices).getResultIntent());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.1);
        here.setLongitude(-84.5);
        // The simulated network fix must reach the form before its location field is tapped, which
        // is why idling comes first.
        shadowOf(form.getSystemService(LocationManager.class)).simulateLocation(here);
        TestApp.idle();
        field(form.getWindow().getDecorView(), "Tap for your location").performClick();

        field(form.getWindow().getDecorView(), "Attach a photo").performClick();
        // Item 1 of the photo dialog is the second choice, which starts a gallery pick; the answer
        // is a small PNG written to the cache.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        File photo = new File(form.getCacheDir(), "desk.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals("Your request has been sent", send(form));
        String post = posts();
        // Spinner position 2 is sent as the Housing topic, the location as latitude and longitude
        // with labels, and the photo under an image field.
        for (String sent : new String[]{"name=Sam Ortiz", "topic=Housing", "office=Student Services", "location=Lat:39.1,Lon:-84.5", "image="}) {
            assertTrue(post, post.contains(sent));
        }
    }

    @Test
    public void missingRequiredFieldsAndABadAddressAreRefused() throws Exception {
        Activity form = form(TestApp.open(1008));
        type(form, "Your name", "Robin Vale");
        // With only a name filled the required-fields check refuses the send.
        assertEquals("Please fill out the required fields", send(form));

        type(form, "you@example.com", "robin at home");
        type(form, "How can we help?", "Parking permits?");
        // Once the required fields are filled the address format is checked, and the bad address
        // is refused with its own message.
        assertEquals("Improper format for email address. Please correct and resend.", send(form));
        // No post from the refused sends reached the server.
        assertFalse(posts().contains("Robin Vale"));
    }

    @Test
    public void theStaffHelpDeskFormAsksForASignInFirst() {
        // This module opens a sign-in screen first, and a wrong password is refused with a toast.
        Activity login = TestApp.open(3008);
        assertEquals(ContactFormLogin.class, login.getClass());
        ((EditText) login.findViewById(R.id.common_login_username)).setText("priya.nair@straxis.edu");
        ((EditText) login.findViewById(R.id.common_login_password)).setText("library");
        login.findViewById(R.id.tv_common_login_submit).performClick();
        TestApp.waitFor(() -> "Login Failed, Please try again!".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.common_login_password)).setText("library9");
        login.findViewById(R.id.tv_common_login_submit).performClick();
        // After the right password the sign-in starts the form, passing the title that the form
        // receives as an extra.
        Activity form = form(TestApp.next(login));
        assertEquals(ContactFormActivity.class, form.getClass());
        assertEquals("Staff Help Desk", form.getIntent().getStringExtra("Title"));
    }
}
