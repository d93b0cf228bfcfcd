/*
 * Shows a group's stored events as a scrollable list. The list is rebuilt from the local GroupDB
 * on every resume, and the events feed is fetched only when the database has none or the user
 * pulls to refresh. Each request sends the server timestamp last saved for that group in
 * DataManager. onGsonReceived stores the new timestamp and any events, then rebuilds the list
 * through setList. Tapping an event opens EventCreateActivity with that event and the group's
 * details. progressType picks which progress indicator is used, and handlingFeedResponse stops
 * setList from starting a new fetch while a response is being handled.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.ListItem;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.adapters.EventsAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventsListActivity extends BaseFrameActivity implements OnGsonRetreivedListener {
    private RecyclerView rvEvents;
    private LinearLayoutManager linearLayoutManager;
    public String TAG = getClass().getSimpleName();
    private GroupMember groupMember;
    private List<GroupEvents.Event> eventList;
    private EventsAdapter adapter;
    private ImageView ivEvent;
    private GroupDB groupDb;
    private ProgressBar progressBar;
    /**
     * 0 means the frame's progress bar; any other value means the swipe-refresh spinner.
     * Pull-to-refresh sets it to 1, and hideProgress sets it back to 0.
     */
    private int progressType = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backs the adapter built in setList. The tap handler indexes into this same list, so
     * positions match the rows shown.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    /**
     * True only while onGsonReceived runs setList. An empty database after a fetch therefore does
     * not start another fetch, which would loop.
     */
    private boolean handlingFeedResponse = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_events);
        setActivityTitle("Select Event");
        // Later code dereferences groupMember without a null check, so callers must supply the
        // "key_group_members" extra.
        groupMember = getIntent().getParcelableExtra("key_group_members");
        groupDb = GroupDB.getInstance();
        ApplicationController.sendTrackerAppScreen(this, String.format(Constants.GA_GROUP_HOME_SCREEN_EVENTS, groupMember.getGroupId(), groupMember.getName()));

        rvEvents = (RecyclerView) findViewById(R.id.rv_events);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvEvents.setLayoutManager(linearLayoutManager);
        rvEvents.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        rvEvents.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.common_baseframe_Progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marks this load as a pull-to-refresh, so showProgress and hideProgress
                        // drive the swipe spinner instead of the progress bar.
                        progressType = 1;
                        retrieveFeed();
                    }
                }
        );

        rvEvents.addOnItemTouchListener(
                new RecycleViewItemClickListener(this, new RecycleViewItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only Event items open the editor; taps on any other ListItem type are
                        // ignored.
                        if (mListItems.get(position) instanceof GroupEvents.Event) {
                            GroupEvents.Event event = (GroupEvents.Event) mListItems.get(position);
                            Intent i = new Intent(EventsListActivity.this, EventCreateActivity.class);
                            i.putExtra("key_group_members", groupMember);
                            i.putExtra("event", event);
                            i.putExtra("group_name", groupMember.getName().toString());
                            i.putExtra("group_id", groupMember.getGroupId());
                            i.putExtra("role_label", groupMember.getRoleLabel());
                            i.putExtra("is_duplicate_add", true);
                            startActivity(i);
                        }
                    }
                })
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        setList();
    }

    /**
     * Sends four request parameters: the user id, the group id, the device time zone id and the
     * saved server timestamp. The timestamp defaults to "0" when none has been stored for the
     * group. The response arrives later in onGsonReceived, because this activity is passed as the
     * listener.
     */
    private void retrieveFeed() {
        showProgress();
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        // The key is per group, for example "key_events_server_timestamp-42" for group 42, so each
        // group keeps its own sync point.
        params.add(new BasicNameValuePair("ts", DataManager.getInstance().getString("key_events_server_timestamp-" + groupMember.getGroupId(), "0")));
        String url = Constants.buildFeedUrl(this, R.string.group_events_feed, params);
        new DownloadOrRetreiveTask(this, "group_user_ist", null, "group_user_list",
                url, new GroupEvents(), GroupEvents.class, true, this).execute();
    }

    /**
     * @param strDate Date string as yyyy-MM-dd HH:mm:ss
     * @return true if date is before current date time or else false.
     */
    private boolean checkDateTime(String strDate) {
        int result = 0;
        try {
            // Locale.US keeps digit parsing independent of the device locale. The string is read
            // in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date c = Calendar.getInstance().getTime();
            Date date = sdf.parse(strDate);
            // compareTo is negative only when the parsed time is earlier than now. Any parse
            // failure goes to the catch and returns false, so an unreadable time counts as not yet
            // passed.
            result = date.compareTo(c);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result < 0;
    }

    private void setList() {

        eventList = groupDb.getEvents(groupMember.getGroupId());

        if (eventList != null && eventList.size() > 0) {
            // A new list replaces the old one, so the new adapter and the tap handler share the
            // same fresh items.
            mListItems = null;
            mListItems = new ArrayList<>();
            mListItems.addAll(eventList);
            adapter = new EventsAdapter(mListItems, null, false);
            rvEvents.setAdapter(adapter);
            rvEvents.setVisibility(View.VISIBLE);

            // Scroll to just before the first event that has not yet passed
            for (int i = 0; i < eventList.size(); i++) {
                // Example: if events 0 and 1 have passed and event 2 has not, the loop stops at
                // i=2 and scrolls to position 1, leaving one past event above. If every event has
                // passed, no scroll happens.
                if (!checkDateTime(eventList.get(i).getDisplayEventTime())) {
                    // At index 0 there is no earlier row, so the first item is shown at the top.
                    if (i > 0) {
                        linearLayoutManager.scrollToPositionWithOffset(i - 1, 0);
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(i, 0);
                    }
                    break;
                }
            }
        } else {
            // A null or empty database triggers a fetch only when online and not already inside
            // onGsonReceived. Otherwise the current list is left unchanged.
            if (Constants.isInternetAvailable() && !handlingFeedResponse) {
                retrieveFeed();
            }
        }
    }

    @Override
    public void onGsonReceived(Object gsonObject, int statusCode) {
        // Only a 200 response with a body and rc 0 is saved; any other response still falls
        // through to the list refresh below.
        if (statusCode == 200 && gsonObject != null) {
            GroupEvents groupEvents = (GroupEvents) gsonObject;
            if (groupEvents != null && groupEvents.getRc() == 0) {
                // The timestamp is saved even when no events came back, so the next request starts
                // from this server time.
                DataManager.getInstance().setString("key_events_server_timestamp-" + groupMember.getGroupId(), groupEvents.getServer_timestamp() + "");
                if (groupEvents.getEvents() != null && !groupEvents.getEvents().isEmpty()) {
                    groupDb.addEvents(groupEvents.getEvents());
                }
            }
        }
        // The flag surrounds setList so that an empty result after this response does not request
        // the feed again.
        handlingFeedResponse = true;
        setList();
        handlingFeedResponse = false;
        // This also resets progressType to 0 after a pull-to-refresh, so the next automatic fetch
        // uses the progress bar.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 200 is handled; it replaces the group identifier when
        // a non-empty "group_code" comes back.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("group_code");
            if (code != null && !code.isEmpty()) {
                groupMember.setGroupIdentifier(code);
            }
        }
    }

    /**
     * The indicator matches how the load started: the frame bar for automatic loads, the swipe
     * spinner for pull-to-refresh.
     */
    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
