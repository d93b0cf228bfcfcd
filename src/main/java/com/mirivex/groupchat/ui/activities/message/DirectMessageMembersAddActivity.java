/*
 * Lets the user pick more members for a direct-message thread and submit them. Each resume asks
 * DownloadOrRetreiveTask for the member feed with idmm=0. The task answers through onGsonReceived,
 * which removes the current user and inactive members and gives the rest to a
 * MemberSelectionAdapter. Tapping the top-bar "Add" text joins the selected user ids into
 * dmMember, and UpdateMemberTask posts them off the main thread and then closes the screen.
 * progressType, set by pull-to-refresh, chooses between the progress bar and the swipe spinner,
 * and hideProgress resets it.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.ui.adapters.MemberSelectionAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DirectMessageMembersAddActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener {
    private RecyclerView rvMembers;
    private LinearLayoutManager linearLayoutManager;
    private MembersList membersList;
    private GroupMember groupMember;
    private List<Members> members;
    private TextView tvAddMembers;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 shows the base progress bar and 1 shows the swipe-refresh spinner. Only the refresh
     * listener sets 1, and hideProgress puts it back to 0, so a refresh affects just one request
     * cycle.
     */
    private int progressType = 0;
    private MemberSelectionAdapter adapter;
    private String groupId;
    private String prId;
    /**
     * Comma-joined ids of the selected users. onClick builds it before the task starts, and
     * updateMemberRequest reads it on the worker thread.
     */
    private String dmMember;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_direct_message_members);
        setActivityTitle("Members");
        final Intent intent = getIntent();
        groupId = intent.getStringExtra("group_id");
        prId = intent.getStringExtra("pr_id");

        tvAddMembers = findViewById(R.id.tv_add_member);
        tvAddMembers.setVisibility(View.GONE);

        // The base activity's top-bar text becomes the Add button. onClick recognises it by the id
        // common_topbar_righttext.
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Add");
        forwardTextView.setOnClickListener(this);

        rvMembers = findViewById(R.id.rv_members);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvMembers.setLayoutManager(this.linearLayoutManager);

        rvMembers.setHasFixedSize(true);

        mSwipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Switch the indicator to the swipe spinner before reloading, so showProgress and
                // hideProgress drive the spinner for this request.
                progressType = 1;
                getGroupMembers();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (groupMember != null) {
            titleTextView.setText(groupMember.getName());
        }
        // Runs on every resume, including the first one after onCreate, so the list and the
        // adapter's selection are rebuilt each time the screen comes back.
        getGroupMembers();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_topbar_righttext) {
            if (adapter != null) {
                // members is replaced only by a non-empty selection. Otherwise the loop below
                // scans the fetched list, and only entries whose selected flag is 1 are sent.
                if (adapter.getSelectedMembers() != null && !adapter.getSelectedMembers().isEmpty()) {
                    members=null;
                    members=adapter.getSelectedMembers();
                }
                ArrayList<String> list = new ArrayList<>();
                // The null check in the loop condition makes a missing list yield an empty join,
                // which leads to the toast rather than a request.
                for (int i = 0; members != null && i < members.size(); i++) {
                    if(members.get(i).getSelected()==1){
                        list.add(members.get(i).getUserId());
                    }
                }

                // For example, selected ids 12 and 30 give "12,30". An empty list gives an empty
                // string, and the user is asked to select someone.
                dmMember = TextUtils.join(",", list);
                if (!TextUtils.isEmpty(dmMember)) {
                    UpdateMemberTask task = new UpdateMemberTask();
                    task.execute();
                } else {
                    Toast.makeText(context, "Please select a member", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the member-list feed URL and starts the download. The result arrives in
     * onGsonReceived, where the same progressType decides which indicator to hide.
     */
    private void getGroupMembers() {
        showProgress();
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        list.add(new BasicNameValuePair("uid", com.mirivex.groupchat.utilities.Constants.GroupUID));
        list.add(new BasicNameValuePair("gid", groupId));
        list.add(new BasicNameValuePair("idmm", "0"));
        list.add(new BasicNameValuePair("prid", prId));
        String url = Constants.buildFeedUrl(DirectMessageMembersAddActivity.this, R.string.group_direct_message_memberlist_feed, list);

        // The task gets a fresh holder each time, and onGsonReceived replaces membersList with
        // whatever object the task returns.
        membersList = new MembersList();
        new DownloadOrRetreiveTask(DirectMessageMembersAddActivity.this, "group_members", null, "group_members", url, membersList, MembersList.class, true, DirectMessageMembersAddActivity.this).execute();
    }

    @Override
    public void onGsonReceived(Object gson, int code) {
        membersList = (MembersList) gson;
        hideProgress();
        if (membersList != null) {

            // An rc of 0 builds the selection list. Any other rc shows the closing dialog only if
            // rm reads "No members found." or rc is 1. Otherwise the progress is hidden and
            // nothing else happens.
            if (membersList.getRc() == 0) {
                members = membersList.getMembers();
                if (members != null && !members.isEmpty()) {
                    //Remove Yourself from Direct Reply Option
                    Iterator<Members> memberIterator = members.iterator();
                    while (memberIterator.hasNext()) {
                        Members member = memberIterator.next();
                        if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                            memberIterator.remove();
                            continue;
                        } else if (member.getInactive().equalsIgnoreCase("1")) {
                            memberIterator.remove();
                        }
                    }
                }
                // The adapter is created even if members is null or was emptied by the filter.
                adapter = new MemberSelectionAdapter(DirectMessageMembersAddActivity.this, groupMember, members);
                rvMembers.setAdapter(adapter);

            } else {
                if ("No members found.".equalsIgnoreCase(membersList.getRm()) || membersList.getRc() == 1) {
                    noGroupAlert();
                }
            }
        } else {
            Toast.makeText(context, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the update on a background thread, then shows the outcome on the main thread. The
     * activity finishes whatever the result.
     */
    class UpdateMemberTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            return updateMemberRequest();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            hideProgress();
            // A null or empty response makes Gson return null, which leads to the fallback toast.
            Group group = new Gson().fromJson(data, Group.class);
            if (group != null) {
                if (group.getRc() == 0) {
                    Toast.makeText(context, "Record updated!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Unable to create user profile.", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Posts the group id, the joined user ids under uid, idmm=1 and prId under pmi, then returns
     * the raw response text. It runs inside doInBackground, so it must not touch views.
     */
    private String updateMemberRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("gid", groupId);
        params.put("uid", dmMember);
        params.put("idmm", "1");
        params.put("pmi", prId);
        String url = Constants.buildFeedUrl(DirectMessageMembersAddActivity.this, R.string.group_directmsg_member_update_feed);
        String data = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));

        return data;
    }

    /**
     * The dialog's OK button both dismisses the dialog and closes the activity, so the user is not
     * left on an empty list.
     */
    private void noGroupAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("No Members found.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Resetting progressType here means the next automatic load on resume uses the progress bar
     * again.
     */
    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


}
