/*
 * Lists the groups stored locally for the user under the saved "key_uid" and opens a settings
 * screen for the tapped group. Each onResume reads the local GroupDB. Only when that holds
 * nothing, or on a swipe refresh, is the group list fetched from the server, stored in GroupDB
 * under Constants.GroupUID and read back by updateView. progressType decides whether the
 * full-screen progress bar or the swipe indicator shows the load, and hideProgress resets it.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.adapters.GroupNotificationAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class GroupNotificationActivity extends BaseFrameActivity implements OnGsonRetreivedListener,
        SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backs both the adapter and the click listener; it is replaced on every load, so clicks use
     * the list from the latest read.
     */
    private List<GroupMember> groups = new ArrayList<>();
    private Group group;
    private ProgressBar progressBar;
    /**
     * 0 uses the progress bar and 1 the swipe indicator; onRefresh sets it to 1 and hideProgress
     * sets it back to 0.
     */
    private int progressType = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_group_notification);
        setActivityTitle("Notifications");
        initUI();
    }

    private void initUI() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.common_baseframe_Progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(GroupNotificationActivity.this, new RecycleViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A role label of "Leader" in any letter case opens the leader settings and any
                // other role opens member settings; both get the tapped member as a Parcelable
                // extra.
                if (groups.get(position).getRoleLabel().equalsIgnoreCase("Leader")) {
                    Intent intent = new Intent(GroupNotificationActivity.this, GroupSettingsActivity.class);
                    intent.putExtra("key_group_members", (Parcelable) groups.get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GroupNotificationActivity.this, GroupMemberSettingsActivity.class);
                    intent.putExtra("key_group_members", (Parcelable) groups.get(position));
                    startActivity(intent);
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so the list is reread from GroupDB every time.
        loadData();
    }

    public void onGsonReceived(Object mObject, int responseCode) {
        hideProgress();
        if (responseCode == 200 && mObject != null) {
            group = (Group) mObject;
            // An rc of 0 marks success; any other value leaves the list and the stored timestamp
            // unchanged.
            if (group.getRc() == 0) {
                DataManager.getInstance().setString("server_timestamp", group.getServer_timestamp());
                if (group.getLeaders() != null && !group.getLeaders().isEmpty()) {
                    // Leaders are stored before members, each under Constants.GroupUID.
                    for (GroupMember member : group.getLeaders())
                        GroupDB.getInstance().addGroup(Constants.GroupUID, member);
                }
                if (group.getMembers() != null && !group.getMembers().isEmpty()) {
                    for (GroupMember member : group.getMembers())
                        GroupDB.getInstance().addGroup(Constants.GroupUID, member);
                }
                // Rereads from GroupDB instead of showing the response directly, so the list
                // reflects what was stored.
                updateView();
            }
        }
    }

    private void retrieveFeed() {
        group = new Group();
        // With no GroupUID, nothing is requested and no progress is shown.
        if (!TextUtils.isEmpty(Constants.GroupUID)) {
            showProgress();
            ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
            // The query parameters are the instance name string as "i" and the group user id as
            // "uid".
            paramList.add(new BasicNameValuePair("i", getResources().getString(
                    R.string.instanceName)));
            paramList.add(new BasicNameValuePair("uid", Constants.GroupUID));
            String url = Constants
                    .buildFeedUrl(context, R.string.group_list_user_feed,
                            paramList);
            new DownloadOrRetreiveTask(context, "group_user_ist",
                    null, "group_user_list", url,
                    group, Group.class, true, GroupNotificationActivity.this).execute();
        }
    }

    private void showProgress() {
        if (progressType == 0)
            progressBar.setVisibility(View.VISIBLE);
        else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Resets progressType, so the next load that is not a swipe refresh uses the progress bar
     * again.
     */
    private void hideProgress() {
        if (progressType == 0)
            progressBar.setVisibility(View.GONE);
        else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        progressType = 1;
        retrieveFeed();
    }

    private void loadData() {
        // A missing stored uid falls back to "-1".
        groups = GroupDB.getInstance().getAllGroups(DataManager.getInstance().getString("key_uid", "-1"));
        if (groups != null && !groups.isEmpty()) {
            GroupNotificationAdapter groupAdapter = new GroupNotificationAdapter(this, groups);
            recyclerView.setAdapter(groupAdapter);
            hideProgress();
        } else {
            // The server is fetched only when the local list is empty; otherwise the stored data
            // is shown as it is.
            retrieveFeed();
        }
    }

    private void updateView() {
        groups = GroupDB.getInstance().getAllGroups(DataManager.getInstance().getString("key_uid", "-1"));
        // An empty result keeps the previous adapter on screen.
        if (groups != null && !groups.isEmpty()) {
            GroupNotificationAdapter groupAdapter = new GroupNotificationAdapter(this, groups);
            recyclerView.setAdapter(groupAdapter);
            hideProgress();
        }
    }
}
