package com.mirivex.groupchat.ui.activities.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PhotosTest {
    private String kim;
    private String sam;
    private String hiking;

    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        GroupChat.join(sam, "hike");
        // Adds an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, so a
        // capture intent resolves to something in the test environment.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Encodes a 40 by 30 bitmap as PNG; the quality value 100 has no effect on lossless PNG.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Counts the entries of group_photos_list, requested as uid, whose Inactive is "0". For
     * example, two photos with Inactive "0" and "1" give 1. The int array lets the lambda add to a
     * count, since it cannot assign a local variable.
     */
    private int photos(String uid) {
        int[] shown = {0};
        GroupChat.post("group_photos_list", "uid", uid, "gid", hiking).getAsJsonArray("photos")
                .forEach(p -> shown[0] += p.getAsJsonObject().get("Inactive").getAsString().equals("0") ? 1 : 0);
        return shown[0];
    }

    /** G28 rule: a member's photo waits until a leader approves it from the wall's review banner. */
    @Test
    public void memberPhotoPendingUntilApproved() throws Exception {
        // With auto-approval off, a member's upload waits for a leader.
        GroupChat.post("group_settings", "uid", kim, "gid", hiking, "IsPhotoAutoApprovalOn", "0");
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        TabActivity home = GroupChat.home("Straxis Hiking Club", false);
        GroupChat.click(home, R.id.iv_media);
        GroupChat.click(home, R.id.tv_add_photo);
        // The first item of the add-photo dialog starts the camera capture that the test answers
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = GroupChat.started(home);
        // Acts as the camera by writing the PNG to the URI the app passed in EXTRA_OUTPUT, then
        // returning RESULT_OK.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png());
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals("Thanks! Your photo has been submitted for approval.", GroupChat.toast());
        // Submitted but not yet approved, the photo is not counted as active.
        assertEquals(0, photos(sam));

        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity leader = GroupChat.home("Straxis Hiking Club", true);
        // The review banner may not exist yet, so the wait checks for null before checking that it
        // is shown.
        TestApp.waitFor(() -> leader.findViewById(R.id.tv_review) != null && leader.findViewById(R.id.tv_review).isShown());
        GroupChat.click(leader, R.id.tv_review);
        PendingPhotosActivity pending = TestApp.next(leader);
        TestApp.waitFor(() -> TestApp.texts(pending).contains("Sam Ortiz"));
        GroupChat.row(pending, R.id.layout_photos_list, "Sam Ortiz").findViewById(R.id.iv_approve).performClick();
        // Approval makes the photo active, so the count reaches 1.
        TestApp.waitFor(() -> photos(sam) == 1);
    }

    /** G28: the leader's photos show in the grid; one opens full size and is deleted. */
    @Test
    public void gridViewAndDeletePhoto() {
        // Two copies of the same photo are created straight on the server, which gives the grid
        // two cells.
        String photo = Base64.getEncoder().encodeToString(png());
        GroupChat.post("group_photos_create", "uid", kim, "gid", hiking, "Photo", photo);
        GroupChat.post("group_photos_create", "uid", kim, "gid", hiking, "Photo", photo);
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupChat.click(home, R.id.iv_media);
        PhotoGridActivity grid = TestApp.next(home);
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        // The grid loads asynchronously; the test waits for both cells before tapping the first.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        CampusScreens.tap(list, 0);
        PhotoViewPagerActivity viewer = TestApp.next(grid);
        // The viewer shows the photo's position as "1/2".
        assertTrue(TestApp.texts(viewer).contains("1/2"));
        ShadowToast.reset();
        GroupChat.click(viewer, R.id.iv_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Deleted!", GroupChat.toast());
        // One photo is still active after the delete.
        assertEquals(1, photos(kim));
    }
}
