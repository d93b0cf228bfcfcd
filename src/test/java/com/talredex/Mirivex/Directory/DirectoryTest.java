/*
 * Drives the staff directory: sign-in, choosing a category, search, filters and the contact card.
 * directory() builds the Directory screen directly with the extras the category list would pass.
 * It starts the servers, clears FeedServer.QUERIES and waits for the first listing, so tests begin
 * from a loaded list. The filter choice and a navigation flag live in static fields, which
 * forgetChoices resets by reflection after each test. Screens opened by startActivity are captured
 * from the shadow and built by hand with Robolectric.buildActivity, and results are fed back with
 * receiveResult.
 */
package com.talredex.Mirivex.Directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.Directory.Activity.Directory;
import com.talredex.Mirivex.Directory.Activity.DirectoryCategory;
import com.talredex.Mirivex.Directory.Activity.DirectoryFilterActivity;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.Directory.Model.Category;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * This user belongs to two categories, so signing in with PASSWORD leads to the category list;
     * directory() passes the same pair as extras.
     */
    private static final String USER = "priya.nair@straxis.edu", PASSWORD = "library9";

    /** The filter choice and the "back from a contact card" flag are kept in static fields. */
    @After
    public void forgetChoices() throws Exception {
        // The static fields are private, so they are reached by reflection; renaming either field
        // makes every test fail in this teardown.
        Field checked = DirectoryFilterActivity.class.getDeclaredField("checkList");
        checked.setAccessible(true);
        ((Map<?, ?>) checked.get(null)).clear();
        Field fromDetails = Directory.class.getDeclaredField("fromDetails");
        fromDetails.setAccessible(true);
        fromDetails.setBoolean(null, false);
    }

    /**
     * Goes through view IDs, not fields, because the login is held only as an Activity here.
     */
    private static void signIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.common_login_username)).setText(USER);
        ((EditText) login.findViewById(R.id.common_login_password)).setText(password);
        login.findViewById(R.id.tv_common_login_submit).performClick();
    }

    /** The directory as the category list opens it after the login. */
    private static ActivityController<Directory> directory() {
        // The servers must be up before setup() below, since the list is requested while the
        // activity starts.
        TestApp.startServers();
        // Cleared here so the later check on FeedServer.QUERIES sees only this screen's requests.
        FeedServer.QUERIES.clear();
        // Only each category's tagname is set; the list travels as a parcelable extra, just as the
        // category list would send it.
        ArrayList<Category> categories = new ArrayList<>();
        for (String name : new String[]{"Faculty", "Library Staff"}) {
            Category category = new Category();
            category.setTagname(name);
            categories.add(category);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Directory.class).putExtra("username", USER)
                .putExtra("password", PASSWORD).putExtra("tagname", "Faculty").putExtra("Title", "Faculty")
                .putParcelableArrayListExtra("categories", categories);
        // setup() runs the activity through create, start and resume, and the wait makes sure the
        // first listing has arrived before the caller acts.
        ActivityController<Directory> controller = Robolectric.buildActivity(Directory.class, intent).setup();
        TestApp.waitFor(() -> TestApp.texts(controller.get()).contains("Nadia Lindqvist"));
        return controller;
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheChosenCategoryListsItsPeople() {
        Activity login = TestApp.open(15);
        assertEquals(DirectoryLogin.class, login.getClass());
        signIn(login, "guess");
        TestApp.waitFor(() -> "Login Failed, Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, PASSWORD);
        Activity categories = TestApp.next(login);
        assertEquals(DirectoryCategory.class, categories.getClass());
        // Choosing "Library Staff" opens the directory limited to that category.
        ServiceSteps.tapRow((ListView) categories.findViewById(R.id.listView_Groups), "Library Staff");
        Activity directory = TestApp.next(categories);
        TestApp.waitFor(() -> TestApp.texts(directory).contains("Grace Okafor"));
        String shown = TestApp.texts(directory);
        assertTrue(shown, shown.contains("Nadia Lindqvist"));
        // People outside the chosen category must not appear.
        assertFalse(shown, shown.contains("Elena Marsh") || shown.contains("Dana Whitfield"));
    }

    @Test
    public void aUserOfOneCategoryFindsItUnderTheCategoryLabel() {
        Activity login = TestApp.open(15);
        ((EditText) login.findViewById(R.id.common_login_username)).setText("jordan.avery@straxis.edu");
        ((EditText) login.findViewById(R.id.common_login_password)).setText("quad2024");
        login.findViewById(R.id.tv_common_login_submit).performClick();
        // This one-category user is taken straight to the directory, with no category list in
        // between.
        Activity directory = TestApp.next(login);
        TestApp.waitFor(() -> TestApp.texts(directory).contains("Elena Marsh"));
        // The category label opens a dialog listing the user's categories, and the single one is
        // "Faculty".
        directory.findViewById(R.id.directory_category_list).performClick();
        ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView_Groups);
        assertEquals("Faculty", names.getAdapter().getItem(0));
    }

    @Test
    public void searchAndFiltersNarrowWhatTheServerSends() {
        ActivityController<Directory> controller = directory();
        Directory directory = controller.get();
        EditText search = directory.findViewById(R.id.directory_main_searchText);
        search.setText("li");
        // Sending the search action with two characters is refused at once with a toast and no
        // request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter 3 or more characters to search", ShadowToast.getTextOfLatestToast());

        search.setText("librar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list is replaced later, so the wait requires both the match and the absence of a
        // non-match.
        TestApp.waitFor(() -> TestApp.texts(directory).contains("Nadia Lindqvist") && !TestApp.texts(directory).contains("Elena Marsh"));
        // the listing and the search send the password in the request's body, never in its address
        assertFalse(FeedServer.QUERIES.toString().contains(PASSWORD));

        // the filter screen lists the user's categories; choosing Library Staff shows the library staff
        directory.findViewById(R.id.common_topbar_righttext).performClick();
        // The filter screen is not launched automatically, so its intent is taken from the shadow
        // and the activity is built from it by hand.
        Intent toFilters = shadowOf(directory).getNextStartedActivity();
        ActivityController<DirectoryFilterActivity> filters = Robolectric.buildActivity(DirectoryFilterActivity.class, toFilters).setup();
        ListView tags = filters.get().findViewById(R.id.common_baseretreivelistactivity_list);
        // The adapter is set only once the categories arrive, hence the null check; two rows mean
        // the user's two categories.
        TestApp.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);
        ServiceSteps.tapRow(tags, "Library Staff");
        // The left top-bar text closes the filter screen with its result, which is then delivered
        // to the directory by hand.
        filters.get().findViewById(R.id.common_topbar_lefttext).performClick();
        shadowOf(directory).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters.get()).getResultIntent());
        // The test pauses and resumes the directory, then waits for the Library Staff listing.
        controller.pause().resume();
        TestApp.waitFor(() -> TestApp.texts(directory).contains("Grace Okafor"));
        String shown = TestApp.texts(directory);
        assertTrue(shown, shown.contains("Nadia Lindqvist"));
        assertFalse(shown, shown.contains("Elena Marsh"));
    }

    @Test
    public void theContactCardDialsMailsMapsAndAddsToTheDeviceContacts() {
        Directory directory = directory().get();
        // Tapping a person's row opens the contact card.
        ServiceSteps.tapRow((ListView) directory.findViewById(R.id.directory_main_listview), "Elena Marsh");
        Activity card = TestApp.next(directory);
        String shown = TestApp.texts(card);
        assertTrue(shown, shown.contains("Professor of Biology") && shown.contains("elena.marsh@straxis.edu"));

        ServiceSteps.tap(card, "(555) 010-0310");
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the digits: "(555) 010-0310" is expected to end in 5550100310.
        assertTrue(dial.getDataString(), dial.getDataString().endsWith("5550100310"));

        ServiceSteps.tap(card, "elena.marsh@straxis.edu");
        // The send intent is wrapped, so the mail is read from the outer intent's EXTRA_INTENT.
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("elena.marsh@straxis.edu", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ServiceSteps.tap(card, "Harlow Science Hall 214");
        Intent map = shadowOf(card).getNextStartedActivity();
        // The address is sent as a geo query at 0,0 with the room as the search text.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=Harlow Science Hall 214"));

        Application app = RuntimeEnvironment.getApplication();
        // The contacts permissions are granted before the add-contact tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        card.findViewById(R.id.directory_contactmain_addcontact).performClick();
        assertEquals("Contact Added!", ShadowToast.getTextOfLatestToast());
        // The batch applied to the Contacts authority is recorded by the content resolver's
        // shadow; there the number appears as 555-010-0310.
        String inserted = String.valueOf(shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY));
        assertTrue(inserted, inserted.contains("Elena Marsh") && inserted.contains("555-010-0310"));
    }
}
