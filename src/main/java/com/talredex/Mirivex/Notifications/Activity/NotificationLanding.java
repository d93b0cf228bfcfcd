/*
 * Lists the user's notifications. On creation it writes the stored notification-count timestamp to
 * GroupDB, then starts a DownloadOrRetreiveTask whose result comes back through onGsonReceived.
 * That callback stores the list, toggles the empty and real-time placeholders and attaches a
 * NotificationAdapter built on the same list. Tapping a row passes the chosen Notification to
 * NotificationDetails. The progress bar is shown when the fetch starts and hidden when any result
 * arrives.
 */
package com.talredex.Mirivex.Notifications.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.Notifications.adapter.NotificationAdapter;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class NotificationLanding extends BaseFrameActivity implements OnGsonRetreivedListener {

    protected RecyclerView recyclerView;
    /**
     * Null until onGsonReceived stores the parsed list; the row click handler indexes into this
     * list, so positions match the adapter built from it.
     */
    private List<Notification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.notification_recyleview);
        // A caller may set a custom screen title under "Title"; otherwise the generic
        // notifications string is used.
        setActivityTitle(getIntent().getExtras().getString("Title", getString(R.string.notifications)));

        recyclerView = (RecyclerView) findViewById(R.id.notification_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position follows the adapter order, so a tap on the third row opens
                // notifications.get(2).
                Notification notification = notifications.get(position);
                Intent intent=new Intent(view.getContext(),NotificationDetails.class);
                // Sent under the key NotificationDetails reads; this works because Notification is
                // Parcelable.
                intent.putExtra("notification",notification);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The timestamp saved under "key_nc_timestamp" (0 when none was saved) is written to the
        // group database each time this screen opens, before the feed is fetched.
        GroupDB.getInstance().updateNotificationCountTimestamp(DataManager.getInstance().getLong("key_nc_timestamp", 0L));

        retrieveFeed();

    }

    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        String url = Utils.buildFeedUrl(context, R.string.notification_data_feed);
        // This activity is passed as the listener, so the result returns through onGsonReceived.
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "group_user_ist", null, "group_user_list", url, notifications, Notification.class, true, this);
        task.execute();
    }



    @Override
    public void onGsonReceived(Object body, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A non-200 status and a null body both fall through to the empty state.
        if (statusCode == 200 && body != null) {
            Notification notification=(Notification)body;
            // The response root is itself a Notification, and its nested list holds the entries.
            notifications = notification.getNotifications();
            if (!notifications.isEmpty()) {
                // With exactly one entry, only the real-time notice is hidden. With two or more,
                // the empty layout is hidden; for example, three entries hide
                // layout_empty_notification and show three rows.
                if(notifications.size()==1){
                    findViewById(R.id.tv_real_time_notification).setVisibility(View.GONE);
                }else {
                   findViewById(R.id.layout_empty_notification).setVisibility(View.GONE);
                }
                recyclerView.setAdapter(new NotificationAdapter(notifications));
            } else {
                setNoData();
            }
        } else {
            setNoData();
        }
    }

    /**
     * This only makes the empty layout visible; the list view is left as it is.
     */
    private void setNoData(){
        findViewById(R.id.layout_empty_notification).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBackButtonPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
