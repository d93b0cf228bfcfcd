/*
 * Robolectric test that opens the Info module, checks which items are listed, and then taps each
 * item in turn on the same Info screen. Each tap is checked by its effect: a started activity, a
 * changed pref, a dialog or popup, or an email chooser. tap() finds a row by its title, and next()
 * returns the class name of the last screen started. "My School" comes last because it finishes
 * the Info screen.
 */
package com.talredex.Mirivex.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.District.Activity.SchoolLanding;
import com.talredex.Mirivex.Info.Activity.Accessibility;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Info.Activity.TermOfUse;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The info page (module 28) and each of its items. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    public static void tap(Info info, String title) {
        // The item rows are the children of the first child of info_main_listlayout, and they are
        // matched by the text of their info_row_Entry view.
        Modules.tapRow((ViewGroup) ((ViewGroup) info.findViewById(R.id.info_main_listlayout)).getChildAt(0), R.id.info_row_Entry, title);
    }

    private static String next(Info info) {
        // Takes the next intent the Info screen started; it fails with a null pointer if that item
        // started nothing.
        return shadowOf(info).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachItemOfTheInfoPageDoesItsJob() {
        Info info = Modules.open("Info");
        TestApp.waitFor(() -> TestApp.texts(info).contains("Straxis Website"));
        // This item is not expected among the listed entries, so its absence shows the feed's list
        // has been filtered.
        assertFalse(TestApp.texts(info).contains("Old Campus Survey"));
        SharedPreferences prefs = info.getSharedPreferences("u360prefs", 0);

        tap(info, "Terms of Use");
        TermOfUse terms = TestApp.next(info);
        TextView text = terms.findViewById(R.id.info_termsofuse_text);
        TestApp.waitFor(() -> text.getText().toString().startsWith("By using the Straxis University app"));
        assertTrue(text.getText().toString().endsWith("without notice."));

        tap(info, "Accessibility");
        Accessibility accessibility = TestApp.next(info);
        TextView choice = accessibility.findViewById(R.id.spinner_accessibility);
        // The accessibility choice opens a dialog with a list, and position 1 is "Use System
        // Defaults".
        choice.performClick();
        ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView_Groups);
        shadowOf(options).performItemClick(1);
        assertEquals("Use System Defaults", choice.getText().toString());
        // The read defaults to true, so this check passes only if the pref was actually stored as
        // false.
        assertFalse(prefs.getBoolean("ignore_accessibility", true));

        tap(info, "Notifications");
        assertEquals(NotificationLanding.class.getName(), next(info));

        // Stores a directory username first, so the cache clear has something to remove.
        prefs.edit().putString("directory_username", "jordan.avery@straxis.edu").apply();
        tap(info, "Clear Cache");
        PopupWindow clear = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clear.getContentView().findViewById(R.id.tv_remove).performClick();
        assertFalse(prefs.contains("directory_username"));

        tap(info, "Share This App");
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        // The share dialog is dismissed before the next item is tapped, so the later
        // ShadowAlertDialog check does not find it still open.
        share.dismiss();

        tap(info, "Email Support");
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The email item starts a chooser, and the mail itself is the wrapped EXTRA_INTENT, whose
        // body includes device details such as the OS version.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk@straxis.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("OS Version"));

        tap(info, "Categories");
        assertEquals(DistrictCategoryActivity.class.getName(), next(info));

        tap(info, "Straxis Website");
        Intent website = shadowOf(info).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), website.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", website.getStringExtra("Url"));

        tap(info, "My School");
        assertEquals(SchoolLanding.class.getName(), next(info));
        // Opening the school landing also finishes the Info screen, which is why this item is
        // tapped last.
        assertTrue(info.isFinishing());
    }
}
