/*
 * Robolectric tests of the group settings screens as seen by a leader and by a member. The tests
 * run on a screen 2000 dp tall so long settings forms fit without scrolling. setUp creates two
 * users and two groups led by the first user, and adds the second user to the hiking group. Each
 * test signs in, opens the group home, goes to settings and its sub-screens, and saves with the
 * top-bar button. It checks the toast, then reads the stored result back with a group_config post,
 * because the screen alone does not show what was stored. A sub-screen's choice reaches settings
 * when the test goes back with GroupChat.back.
 */
package com.mirivex.groupchat.ui.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.message.MessageResponsesActivity;
import com.mirivex.groupchat.ui.activities.photo.CropActivity;
import com.mirivex.groupchat.ui.activities.user.AboutActivity;
import com.mirivex.groupchat.ui.activities.user.RegisterUserActivity;
import com.android.image.crop.CropImageActivity;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupSettingsTest {
    /**
     * Ids returned by GroupChat, assigned again before every test.
     */
    private String kim;
    private String sam;
    private String hiking;

    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        // This group holds the code chess, which is why renaming the hiking group's code to chess
        // is refused.
        GroupChat.group(kim, "chess", "Straxis Chess Club");
        // The member belongs to the hiking group, so member settings and the administrator
        // candidate list have someone to show.
        GroupChat.join(sam, "hike");
    }

    /**
     * Opens settings from the group home and waits for the progress bar to hide, which marks the
     * settings as loaded. The type parameter lets one helper return either the leader or the
     * member settings screen; the variable the caller assigns to decides which class is expected.
     */
    private static <T extends Activity> T settings(TabActivity home) {
        GroupChat.click(home, R.id.iv_settings);
        T settings = TestApp.next(home);
        TestApp.waitFor(() -> !settings.findViewById(R.id.common_baseframe_Progress).isShown());
        return settings;
    }

    /**
     * Reads the hiking group's stored settings as the given user sees them. Values come back as
     * strings, and per-member values such as SilenceType differ from user to user.
     */
    private JsonObject config(String uid) {
        return GroupChat.post("group_config", "uid", uid, "gid", hiking);
    }

    /**
     * Clicks every row whose text equals the item. If nothing matches, nothing is clicked and a
     * later assertion on the saved value fails; if several rows match, each one is clicked.
     */
    private static void pick(Activity list, String item) {
        ListView view = list.findViewById(R.id.common_listview_listView);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(view).performItemClick(i);
            }
        }
    }

    /** G31 and G35: a leader renames the group (not to a blank name), turns comments off and sets its type, message responses and silence. */
    @Test
    public void leaderEditsGroupSettings() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupSettingsActivity settings = settings(home);
        assertTrue(TestApp.texts(settings).contains("Group Type: Public"));
        GroupChat.type(settings, R.id.et_group_code, "chess");
        GroupChat.click(settings, R.id.common_topbar_righttext);
        // The code already belongs to the other group, so the save is refused and the toast names
        // the code.
        assertEquals("The group code chess is taken. Please choose another one.", GroupChat.toast());
        GroupChat.type(settings, R.id.et_group_code, "hikers");
        // A single space counts as blank: the save is refused even though the field is not empty.
        GroupChat.type(settings, R.id.et_group_name, " ");
        // Clears earlier toasts so the next toast read can only come from this save.
        ShadowToast.reset();
        GroupChat.click(settings, R.id.common_topbar_righttext);
        assertEquals("Please enter a group name and a group code.", GroupChat.toast());
        GroupChat.type(settings, R.id.et_group_name, "Straxis Hikers");
        // One click turns comments off; IsCommentsOn is stored as 0 further down, so the box
        // started out checked.
        GroupChat.click(settings, R.id.chk_comments);

        GroupChat.click(settings, R.id.tv_group_type);
        GroupTypeActivity type = TestApp.next(settings);
        GroupChat.click(type, R.id.tv_group_type_protected);
        GroupChat.back(type, settings);
        // Message responses and silence both open MessageResponsesActivity, and each offers its
        // own items, as the picks below show.
        GroupChat.click(settings, R.id.tv_message_responses);
        MessageResponsesActivity responses = TestApp.next(settings);
        pick(responses, "Reply to Leaders Only");
        GroupChat.back(responses, settings);
        GroupChat.click(settings, R.id.tv_silence);
        MessageResponsesActivity silence = TestApp.next(settings);
        pick(silence, "1 Hour");
        GroupChat.back(silence, settings);
        // Going back to settings shows the chosen type and response mode in the row texts, before
        // anything is saved.
        assertTrue(TestApp.texts(settings).contains("Group Type: Protected\nMessage Responses: Reply to Leaders Only"));
        ShadowToast.reset();
        GroupChat.click(settings, R.id.common_topbar_righttext);
        assertEquals("Group settings updated successfully.", GroupChat.toast());
        GroupChat.back(settings, home);
        // The home header shows the new name and the new code hikers after returning, so the save
        // reached the screen that opened settings.
        assertTrue(TestApp.texts(home).contains("Straxis Hikers\nGroup Code: hikers\n"));
        JsonObject saved = config(kim);
        // How the choices are stored: Protected is GroupType 2, Reply to Leaders Only is
        // IsDirectRepliesOn 1, 1 Hour is SilenceType 1, and comments off is IsCommentsOn 0.
        assertEquals("2", saved.get("GroupType").getAsString());
        assertEquals("1", saved.get("IsDirectRepliesOn").getAsString());
        assertEquals("1", saved.get("SilenceType").getAsString());
        assertEquals("0", saved.get("IsCommentsOn").getAsString());
        // A new user who joins by the new code is told the request awaits leader approval, which
        // shows the protected type and the new code are both in force.
        assertEquals("Your request to join Straxis Hikers has been sent to the group leaders for approval.", GroupChat.post(
                "group_join", "uid", GroupChat.user("Lee", "Chan", "lchan@straxis.edu", "Student"), "gi", "hikers").get("rm").getAsString());
    }

    /** G31 (member): a member's settings hide the group's own; the silence is the member's; leaving ends access. */
    @Test
    public void memberSilencesThenLeaves() {
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        TabActivity home = GroupChat.home("Straxis Hiking Club", false);
        GroupMemberSettingsActivity settings = settings(home);
        // For a member the name field is disabled and the whole leader section is gone, not just
        // hidden.
        assertFalse(settings.findViewById(R.id.et_group_name).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_leader_settings).getVisibility());
        GroupChat.click(settings, R.id.tv_silence);
        MessageResponsesActivity silence = TestApp.next(settings);
        pick(silence, "1 Day");
        GroupChat.back(silence, settings);
        GroupChat.click(settings, R.id.common_topbar_righttext);
        assertEquals("Group settings updated successfully.", GroupChat.toast());
        // 1 Day is stored as SilenceType 3 for the member only. The leader's silence stays 0, and
        // so does GroupType, the value that goes with the Public type shown before any change.
        assertEquals("3", config(sam).get("SilenceType").getAsString());
        assertEquals("0", config(kim).get("SilenceType").getAsString());
        assertEquals("0", config(kim).get("GroupType").getAsString());

        // A fresh settings screen is opened for the leave flow.
        settings = settings(home);
        GroupChat.click(settings, R.id.tv_leave_group);
        // Leaving asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowToast.reset();
        assertEquals("You have left the group.", GroupChat.toast());
        // After leaving, the member is sent back to the group list.
        assertEquals(GroupListActivity.class.getName(), GroupChat.started(settings).getComponent().getClassName());
        // The server now refuses the member's request for the group's chats.
        assertEquals("You are not a member of this group.", GroupChat.post("group_chats", "uid", sam, "gid", hiking).get("rm").getAsString());
    }

    /** G32 and G33: a leader adds an administrator (pending their answer), removes them, and sets admin hours. */
    @Test
    public void administratorsAndAdminHours() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupSettingsActivity settings = settings(home);
        GroupChat.click(settings, R.id.tv_administrators);
        AdministratorsActivity admins = TestApp.next(settings);
        TestApp.waitFor(() -> TestApp.texts(admins).contains("Kim Lee"));
        // The member is not an administrator yet, so only the leader is listed.
        assertFalse(TestApp.texts(admins).contains("Sam Ortiz"));
        GroupChat.click(admins, R.id.btn_add_administartor);
        AddAdministratorsActivity add = TestApp.next(admins);
        // Tapping the status view on the member's row in the candidate list adds them. The toast
        // is matched exactly, including its punctuation.
        GroupChat.row(add, R.id.rv_data, "Sam Ortiz").findViewById(R.id.tv_status).performClick();
        assertEquals("Administrator added!.", GroupChat.toast());
        // After returning to the administrator list, queued services run so the list reloads and
        // includes the new administrator.
        GroupChat.comeBack(admins);
        GroupChat.runServices();
        View sam = GroupChat.row(admins, R.id.layout_admin_list, "Sam Ortiz");
        // A visible status on the row marks the administrator as still waiting for their answer.
        assertEquals(View.VISIBLE, sam.findViewById(R.id.tv_status).getVisibility());
        ShadowToast.reset();
        sam.findViewById(R.id.iv_reject).performClick();
        assertEquals("Administrator removed.", GroupChat.toast());
        // After the removal, the members query with t set to 1 returns a single entry.
        assertEquals(1, GroupChat.post("group_members", "uid", kim, "gid", hiking, "t", "1").getAsJsonArray("members").size());

        GroupChat.click(settings, R.id.tv_admin_hours);
        AdminHoursActivity hours = TestApp.next(settings);
        // Available hours must be switched on before the times are saved.
        GroupChat.click(hours, R.id.chk_available_hours);
        setTime(hours, R.id.layout_from, 9, 0);
        setTime(hours, R.id.layout_to, 17, 30);
        ShadowToast.reset();
        GroupChat.click(hours, R.id.common_topbar_righttext);
        assertEquals("Group settings updated successfully.", GroupChat.toast());
        GroupChat.back(hours, settings);
        // Times are shown in 12-hour form: 9:00 becomes 09:00 AM and 17:30 becomes 05:30 PM, and
        // EndTime is stored in the same form.
        assertTrue(TestApp.texts(settings).contains("Admin Hours: 09:00 AM - 05:30 PM"));
        JsonObject saved = config(kim);
        assertEquals("1", saved.get("IsAvailableHoursOn").getAsString());
        assertEquals("05:30 PM", saved.get("EndTime").getAsString());
    }

    /**
     * Opens the time picker from the given row, sets a 24-hour time, confirms it, and idles the
     * main looper so the time is written back to the screen before the next step.
     */
    private static void setTime(Activity screen, int field, int hour, int minute) {
        GroupChat.click(screen, field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** G36: a preset wallpaper and a cropped gallery picture as the group icon are saved with the settings. */
    @Test
    public void groupIconAndWallpaper() throws IOException {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupSettingsActivity settings = settings(home);
        // Keeps the icon as stored before, so the test can prove a new one was saved.
        String icon = config(kim).get("Icon").getAsString();

        GroupChat.click(settings, R.id.tv_wallpaper);
        GroupIconsPickerActivity wallpapers = TestApp.next(settings);
        GridView grid = wallpapers.findViewById(R.id.gridView);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        // Picks the preset at index 2; the stored wallpaper path further down ends in
        // wallpaper2.png.
        shadowOf(grid).performItemClick(2);
        CropActivity preset = TestApp.next(wallpapers);
        // Backing out of the crop preview still keeps the preset, as the saved Wallpaper value
        // shows.
        GroupChat.back(preset, wallpapers);
        GroupChat.back(wallpapers, settings);

        GroupChat.click(settings, R.id.tv_group_icon);
        GroupIconsPickerActivity icons = TestApp.next(settings);
        GroupChat.click(icons, R.id.tv_gallery);
        // The gallery request is kept so the result handed back is matched to it.
        Intent gallery = GroupChat.started(icons);
        // Writes a real 120 by 80 PNG into the cache so the crop screen has an image file to load.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "summit.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back to the picker as if the gallery had returned it, which starts the
        // crop screen.
        shadowOf(icons).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = TestApp.next(icons);
        GroupChat.back(crop, icons);
        GroupChat.back(icons, settings);

        GroupChat.click(settings, R.id.common_topbar_righttext);
        assertEquals("Group settings updated successfully.", GroupChat.toast());
        GroupChat.back(settings, home);
        JsonObject saved = config(kim);
        assertTrue(saved.get("Wallpaper").getAsString().endsWith("/files/wallpaper2.png"));
        // The wallpaper is also kept in DataManager under a key made from key_wallpaper_ and the
        // group id.
        assertEquals(saved.get("Wallpaper").getAsString(), DataManager.getInstance().getString("key_wallpaper_" + hiking));
        // The icon is saved as an https address that differs from the one stored before.
        assertNotEquals(icon, saved.get("Icon").getAsString());
        assertTrue(saved.get("Icon").getAsString().startsWith("https://"));
    }

    /** G34, G36 and G38: from the profile, notification switches of a group, a preset profile picture, and the legal pages. */
    @Test
    public void profileNotificationsPictureAndLegal() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        GroupListActivity list = GroupChat.open();
        GroupChat.click(list, R.id.iv_group_profile);
        RegisterUserActivity profile = TestApp.next(list);
        // The profile loads asynchronously; the user's address appearing marks it as loaded.
        TestApp.waitFor(() -> TestApp.texts(profile).contains("klee@straxis.edu"));

        GroupChat.click(profile, R.id.tv_notifications);
        GroupNotificationActivity groups = TestApp.next(profile);
        View row = GroupChat.row(groups, R.id.recycler_view, "Straxis Hiking Club");
        android.support.v7.widget.RecyclerView rows = groups.findViewById(R.id.recycler_view);
        // The tap uses the row's index among the recycler's current children, which holds only
        // while that row is laid out.
        CampusScreens.tap(rows, rows.indexOfChild(row));
        GroupSettingsActivity settings = TestApp.next(groups);
        TestApp.waitFor(() -> !settings.findViewById(R.id.common_baseframe_Progress).isShown());
        GroupChat.click(settings, R.id.tv_notifications);
        AdvancedActivity advanced = TestApp.next(settings);
        GroupChat.click(advanced, R.id.chk_messages_notifications);
        advanced.onBackPressed();
        GroupChat.back(advanced, settings);
        ShadowToast.reset();
        GroupChat.click(settings, R.id.common_topbar_righttext);
        assertEquals("Group settings updated successfully.", GroupChat.toast());
        // Turning message notifications off is stored as IsMNOn 0.
        assertEquals("0", config(kim).get("IsMNOn").getAsString());

        GroupChat.click(profile, R.id.layout_legal_info);
        AboutActivity legal = TestApp.next(profile);
        assertTrue(TestApp.texts(legal).contains("Privacy Policy\nTerms of Use"));
        // Item 0 is Privacy Policy, the first entry in the legal list.
        shadowOf(listView(legal)).performItemClick(0);
        PrivacyPolicyActivity privacy = TestApp.next(legal);
        // The web view loads exactly the address held in the string resource.
        assertEquals(privacy.getString(R.string.Group_Legalinfo_Privacyurl),
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        GroupChat.click(profile, R.id.iv_user_profile);
        GroupIconsPickerActivity pictures = TestApp.next(profile);
        GridView grid = pictures.findViewById(R.id.gridView);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        // Picks the preset picture at index 2, as for the wallpaper.
        shadowOf(grid).performItemClick(2);
        GroupChat.back(pictures, profile);
        ShadowToast.reset();
        GroupChat.click(profile, R.id.common_topbar_righttext);
        // Saving finishes the profile screen, so waiting for isFinishing ensures the save is done
        // before the stored photo is read.
        TestApp.waitFor(profile::isFinishing);
        assertTrue(GroupChat.post("user_profile", "uid", kim).get("Photo").getAsString().startsWith("https://"));
    }

    /**
     * Expects the screen's list to be the first child of the base frame's content pane; anything
     * else there throws a ClassCastException.
     */
    private static ListView listView(Activity activity) {
        View pane = activity.findViewById(R.id.common_baseframe_contentPane);
        return (ListView) ((android.view.ViewGroup) pane).getChildAt(0);
    }
}
