/*
 * Adds a Leave action to the inherited group settings screen. The action asks for confirmation,
 * sends a member-delete request and handles the reply in an override of onGsonReceived. That
 * callback is shared with the inherited settings download, so replies are told apart by type:
 * anything other than a Group goes to the parent. On success the group is removed from GroupDB,
 * the group list is flagged for reloading, and the user is taken back to the group list.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * A member's settings of a group: silence, notifications and wallpaper, and leaving the group.
 */
public class GroupMemberSettingsActivity extends GroupSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Settings");
        // The leave row exists in the shared settings layout but is made visible only on this
        // screen.
        View tvLeaveGroup = findViewById(R.id.tv_leave_group);
        tvLeaveGroup.setVisibility(View.VISIBLE);
        tvLeaveGroup.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("Leave the group \"" + groupMember.getName() + "\"?")
                .setPositiveButton("Leave", (dialog, which) -> leaveGroup())
                .setNegativeButton("Cancel", null).show());
    }

    private void leaveGroup() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("reJoinStatus", "0"));
        // The parameters go into the URL itself; the reply is delivered to onGsonReceived as a
        // Group.
        String url = Constants.buildFeedUrl(this, R.string.group_member_delete_feed, params);
        new DownloadOrRetreiveTask(this, "leave_group", null, "leave_group", url, new Group(), Group.class,
                true, this).execute();
    }

    @Override
    public void onGsonReceived(Object object, int statusCode) {
        // The inherited config download delivers a GroupConfig here. It is handed back to the
        // parent, so only the leave request is handled below.
        if (!(object instanceof Group)) {
            super.onGsonReceived(object, statusCode);
            return;
        }
        progressBar.setVisibility(View.GONE);
        Group group = (Group) object;
        // Both the HTTP status and the reply's rc must show success before any local data is
        // removed.
        if (statusCode == 200 && group.getRc() == 0) {
            // The group is deleted locally only after the server accepts the leave, so a failed
            // request leaves the cached group in place.
            GroupDB.getInstance().deleteGroup(Constants.GroupUID, groupMember.getGroupId());
            Constants.IS_GROUP_LIST_LOAD = true;
            Toast.makeText(this, "You have left the group.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, GroupListActivity.class);
            // If a group list is already in the task, CLEAR_TOP removes the screens above it, so
            // none of the left group's screens stay behind.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The server's message is shown when it sent one; otherwise a generic retry message is
            // shown.
            Toast.makeText(this, group.getRm() != null ? group.getRm() : "Something went wrong, try later.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
