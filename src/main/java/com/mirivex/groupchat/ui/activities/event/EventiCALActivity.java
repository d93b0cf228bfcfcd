/*
 * Lets the user save or remove an iCal feed URL for a group. The group id comes from the
 * GroupMember passed in the "key_group_members" extra. Submit sends the group id, user id and URL
 * to the save-feed endpoint, and Delete sends only the group id and user id to the update-feed
 * endpoint. Both replies are parsed as Group and arrive in onGsonReceived. The isSave flag records
 * which action was sent last, so the callback can pick the right message.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class EventiCALActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    private GroupMember groupMember;
    private TextView tvSubmit, tvDelete;
    private EditText editTextUrl;
    /**
     * Set just before each request and read in onGsonReceived; with two quick taps, the message
     * follows the last tap.
     */
    private boolean isSave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_event_ical);
        setActivityTitle("Event iCal");

        Intent intent = getIntent();
        if(intent != null) {
            groupMember = (GroupMember) intent.getParcelableExtra("key_group_members");
        }

        tvSubmit = (TextView) findViewById(R.id.tv_submit_iCal);
        tvDelete = (TextView) findViewById(R.id.tv_delete_iCal);
        editTextUrl = (EditText) findViewById(R.id.edit_iCal_feed_url);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = editTextUrl.getText().toString();
                // Blank input sends nothing and shows no message.
                if(TextUtils.isEmpty(url)) {
                    return;
                }
                isSave = true;
                ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
                parms.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
                parms.add(new BasicNameValuePair("uid", Constants.GroupUID));
                parms.add(new BasicNameValuePair("icalurl", url));
                String strURL = Constants.buildFeedUrl(context, R.string.group_save_ical_feed, parms);
                // Only the rc and rm of the Group reply are used, in onGsonReceived.
                new DownloadOrRetreiveTask(context, "group_chats", null, "group_chats", strURL, new Group(), Group.class, true, EventiCALActivity.this).execute();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike submit, this sends no URL; it sends only the group and user ids.
                isSave = false;
                ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
                parms.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
                parms.add(new BasicNameValuePair("uid", Constants.GroupUID));
                String strURL = Constants.buildFeedUrl(context, R.string.group_update_ical_feed, parms);
                new DownloadOrRetreiveTask(context, "group_chats", null, "group_chats", strURL, new Group(), Group.class, true, EventiCALActivity.this).execute();
            }
        });
    }

    @Override
    public void onGsonReceived(Object o, int i) {
        // Only i equal to 200 is parsed; any other value shows the generic error and keeps the
        // screen open.
        if (i == 200) {
            Group joinGroup = (Group) o;
            // An rc of 0 counts as success and closes the screen after the toast.
            if (joinGroup.getRc() == 0) {
                if(isSave) {
                    Toast.makeText(context, "Event iCal saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Event iCal deleted.", Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                // On failure, the server's own message from rm is shown and the user stays here to
                // retry.
                Toast.makeText(context, joinGroup.getRm(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
