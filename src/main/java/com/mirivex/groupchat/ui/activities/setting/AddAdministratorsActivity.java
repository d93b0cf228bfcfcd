/*
 * Lists group members who are not yet administrators and promotes the chosen ones. On each resume,
 * non-admins are read from the local GroupDB. If none are stored, the member feed is downloaded,
 * saved to the database and read back. Otherwise the stored list is shown at once and a background
 * service is asked to refresh it, reporting back through a ResultReceiver that reloads the list.
 * Promotion sends one or more comma-joined user IDs in a role-update request on an AsyncTask and
 * closes the screen whatever the outcome.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.listeners.OnAdminAddListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.adapters.AdministratorsAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AddAdministratorsActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener, OnAdminAddListener {

    private RecyclerView rvData;
    private LinearLayoutManager linearLayoutManager;
    private GroupConfig groupConfig;
    private List<Members> members;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MembersList membersList;
    private AdministratorsAdapter adapter;
    /**
     * Selects the progress indicator: 0 uses the shared progress bar, 1 uses the swipe-refresh
     * spinner. hideProgress sets it back to 0, so only the load started by a swipe uses the
     * spinner.
     */
    private int progressType = 0;
    /**
     * Comma-separated user IDs to promote, set by onClick or onAddClick just before AddAdminTask
     * starts and read by submitRequest on the worker thread.
     */
    private String adminMembers;
    /**
     * Holds this activity as the per-row add callback handed to each new AdministratorsAdapter,
     * which leads back to onAddClick.
     */
    private OnAdminAddListener mAddAdministratorListener;
    private Context mContext;
    /**
     * Created in onCreate with a Handler bound to the main thread's looper, so onReceiveResult
     * runs where it may touch views.
     */
    private BackgroundUpdateResultReceiver mResultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_group_settings_admin_member);
        mContext = AddAdministratorsActivity.this;
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        mAddAdministratorListener = this;
        Intent intent = getIntent();
        groupConfig = intent.getParcelableExtra("key_group_config");
        rvData = (RecyclerView) findViewById(R.id.rv_data);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvData.setLayoutManager(linearLayoutManager);
        rvData.setHasFixedSize(true);
        forwardTextView.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe shows the spinner instead of the progress bar and always goes to the
                // network, even when the database already holds members.
                progressType = 1;
                retrieveData();
            }
        });
        ApplicationController.sendTrackerAppScreen(this, this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTextView.setText("Group Members");
        // loadData runs on every resume, not just in onCreate, so returning to this screen
        // re-reads the database.
        loadData();
    }

    /**
     * Load non-admin members.
     */
    private void loadData() {
        // Load data from DB.
        members = GroupDB.getInstance().getNonAdmins(groupConfig.getGroupId());
        // Check whether data is present or not.
        if (members == null || members.isEmpty()) {
            // Check whether the internet service is enable or not.
            if (Constants.isInternetAvailable()) {
                // An empty or missing database list means nothing is cached yet, so the feed is
                // fetched and onGsonReceived handles the result.
                retrieveData();
            } else {
                Toast.makeText(AddAdministratorsActivity.this, "No internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Cached data is shown immediately, and BackgroundUpdateResultReceiver redraws the
            // list when the service reports back. The 11 passed below must match the update type
            // the receiver checks.
            hideProgress();
            updateUI();
            // Also start the update service.
            startBackgroundUpdateService(11);
        }
    }

    /**
     * Retrieve data from backend.
     */
    private void retrieveData() {
        // Show progress.
        showProgress();
        // Fill the parameters.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupConfig.getGroupId()));
        params.add(new BasicNameValuePair("t", "2"));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        String feedUrl = Constants.buildFeedUrl(this, R.string.group_members_feed, params);
        membersList = new MembersList();
        // The download is parsed into MembersList and handed to onGsonReceived, because this
        // activity is passed as the listener.
        DownloadOrRetreiveTask downloadOrRetreiveTask =
                new DownloadOrRetreiveTask(
                        this, "members",
                        null,
                        "members",
                        feedUrl,
                        membersList,
                        MembersList.class,
                        true,
                        this);
        downloadOrRetreiveTask.execute();
    }

    @Override
    public void onGsonReceived(Object object, int requestType) {
        // Progress is hidden first because every path below either redraws the list or closes the
        // screen.
        hideProgress();
        membersList = (MembersList) object;
        if (membersList != null) {
            if (membersList.getRc() == 0) {
                // Members are stored first and then re-read as non-admins, so the database's
                // filtering decides what is shown rather than the raw feed.
                if (membersList.getMembers() != null && !membersList.getMembers().isEmpty()) {
                    // Add the members to database.
                    GroupDB.getInstance().addMembers(groupConfig.getGroupId(), membersList.getMembers());
                    // Retrieve data from DB.
                    members = GroupDB.getInstance().getNonAdmins(groupConfig.getGroupId());
                    // Update the UI.
                    if (members != null && !members.isEmpty()) {
                        updateUI();
                    }
                } else {
                    // A successful reply with no members leaves nothing to promote, so the screen
                    // closes.
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // A nonzero rc shows the server's message and closes the screen; a null result
                // closes it without a message.
                Toast.makeText(mContext, membersList.getRm(), Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Submit the request to update role.
     */
    private String submitRequest() {
        // Runs only on AddAdminTask's worker thread, since it performs the network call; the raw
        // response string goes to onPostExecute.
        String strResponse = null;
        String feedUrl = null;
        // Fill the parameters.
        Map<String, String> paramsMap = new HashMap<>();
        // uid carries every ID to promote as one comma-separated value, while glid carries
        // Constants.GroupUID, the value retrieveData sends as uid.
        paramsMap.put("uid", adminMembers);
        paramsMap.put("gid", groupConfig.getGroupId());
        paramsMap.put("rt", "l");
        paramsMap.put("glid", Constants.GroupUID);
        // Update url.
        feedUrl = Constants.buildFeedUrl(mContext, R.string.group_member_role_update_feed);
        strResponse = NetworkUtils.getNetworkResponse(feedUrl, NetworkUtils.getEntity(paramsMap));
        return strResponse;
    }

    @Override
    public void onClick(View view) {
        // Handles the top-bar right text as a bulk submit; nothing happens until updateUI has
        // created an adapter.
        if (view.getId() == R.id.common_topbar_righttext) {
            if (adapter != null) {
                // When the adapter reports selected members, those replace the list; otherwise the
                // displayed list is scanned. Either way only entries with getSelected() == 1 are
                // sent, e.g. rows flagged 1, 0, 1 give "id1,id3".
                if (adapter.getSelectedMembers() != null && !adapter.getSelectedMembers().isEmpty()) {
                    members = null;
                    members = adapter.getSelectedMembers();
                }
                List<String> membersId = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getSelected() == 1) {
                        membersId.add(members.get(i).getUserId());
                    }
                }
                adminMembers = TextUtils.join(",", membersId);
                new AddAdminTask().execute();
            }
        }
    }

    @Override
    public void onAddClick(Members member) {
        // Single-row path from the adapter: promotes just this member, ignoring any other
        // selections.
        adminMembers = member.getUserId();
        new AddAdminTask().execute();
    }

    /**
     * Show progress.
     */
    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Hide progress.
     */
    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * This will update the UI.
     */
    private void updateUI() {
        // Members whose isUpdateRole flag is anything but "0" (ignoring case) are removed in place
        // before display, e.g. flags "0", "1", "0" leave two rows. An exception here, such as from
        // a null flag, is only logged and the previous adapter stays on screen.
        try {
            Iterator<Members> iterator = members.iterator();
            while (iterator.hasNext()) {
                Members member = iterator.next();
                if (!member.getIsUpdateRole().equalsIgnoreCase("0")) {
                    iterator.remove();
                }
            }
            adapter = new AdministratorsAdapter(AddAdministratorsActivity.this, members, mAddAdministratorListener);
            rvData.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This will start the update service.
     */
    private void startBackgroundUpdateService(int updateType) {
        try {
            // The service receives the update type, this activity's receiver and the group config;
            // a failure to start it is only logged.
            Intent serviceIntent = new Intent(this, BackgroundUpdateIntentService.class);
            serviceIntent.putExtra("key_update_type", updateType);
            serviceIntent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
            serviceIntent.putExtra("key_group_config", groupConfig);
            startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This class is the receiver for background update service.
     * This class will receive the updated data and update the ui.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {
        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 0 for update type 11, the type loadData requests, triggers a
            // reload; the list is redrawn from GroupDB rather than from resultData.
            if (resultCode == 0 && 11 == resultData.getInt("key_update_type", -1)) {
                members = GroupDB.getInstance().getNonAdmins(groupConfig.getGroupId());
                if (members != null && !members.isEmpty()) {
                    updateUI();
                }
            }
        }
    }

    /**
     * Shows the progress bar, runs submitRequest on a worker thread, then parses the reply as a
     * Group back on the main thread.
     */
    class AddAdminTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // The reply is used only for its rc and rm fields; a response Gson cannot parse leaves
            // group null and shows the generic failure message.
            Gson gson = new Gson();
            Group group = null;
            try {
                group = gson.fromJson(s, Group.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (group != null) {
                if (group.getRc() == 0) {
                    Toast.makeText(mContext, "Administrator added!.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Unable to add as administrator", Toast.LENGTH_SHORT).show();
            }
            // The screen closes after every outcome, success or failure, so a retry means
            // reopening it.
            finish();
        }
    }
}
