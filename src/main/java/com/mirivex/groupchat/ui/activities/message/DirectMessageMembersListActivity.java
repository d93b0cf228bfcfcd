/*
 * Shows the members of a direct-message thread and may offer a link to the add screen. onCreate
 * reads the GroupMember, group id and pr id from the intent and decides whether the add label is
 * visible. onResume fetches the member feed with idmm=1, and onGsonReceived fills a MembersAdapter
 * or, on a non-zero rc, hides the label, shows a toast and closes. Because the fetch repeats on
 * every resume, members added on DirectMessageMembersAddActivity show up when the user returns.
 * progressType picks the progress bar (0) or the swipe spinner (1).
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.ui.adapters.MembersAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageMembersListActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener {
    private RecyclerView rvMembers;
    private LinearLayoutManager linearLayoutManager;
    private MembersList membersList;
    private GroupMember groupMember;
    private TextView tvAddMembers;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int progressType = 0;
    private String groupId;
    private String prId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_direct_message_members);
        setActivityTitle("Details");
        final Intent intent = getIntent();
        // Extras are read only when an intent is present. Otherwise groupId and prId stay null and
        // go into the feed request as they are.
        if (intent != null) {
            groupMember = intent.getParcelableExtra("key_group_members");
            groupId = intent.getStringExtra("group_id");
            prId = intent.getStringExtra("pr_id");
        }

        tvAddMembers = findViewById(R.id.tv_add_member);
        rvMembers = findViewById(R.id.rv_members);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvMembers.setLayoutManager(this.linearLayoutManager);

        rvMembers.setHasFixedSize(true);

        mSwipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh switches indicators to the spinner for this one request, and
                // hideProgress restores 0 afterwards.
                progressType = 1;
                getGroupMembers();
            }
        });

        // The add label appears only for a "Leader" role when isDirectRepliesOn is "1", "3" or
        // "4". For example, "2" hides it whatever the role. With no GroupMember extra, the
        // layout's own visibility is kept.
        if (groupMember != null) {
            if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                    tvAddMembers.setVisibility(View.VISIBLE);
                    // The click listener is attached only in the visible case, so a hidden label
                    // never gets one.
                    tvAddMembers.setOnClickListener(this);
                } else {
                    tvAddMembers.setVisibility(View.GONE);
                }

            } else {
                tvAddMembers.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on the add screen after the user comes
        // back.
        getGroupMembers();
    }

    private void getGroupMembers() {
        showProgress();
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        list.add(new BasicNameValuePair("uid", com.mirivex.groupchat.utilities.Constants.GroupUID));
        list.add(new BasicNameValuePair("gid", groupId));
        // This screen asks with idmm=1, while the add screen asks the same feed with idmm=0.
        list.add(new BasicNameValuePair("idmm", "1"));
        list.add(new BasicNameValuePair("prid", prId));
        String url = Constants.buildFeedUrl(DirectMessageMembersListActivity.this, R.string.group_direct_message_memberlist_feed, list);

        membersList = new MembersList();
        new DownloadOrRetreiveTask(DirectMessageMembersListActivity.this, "group_members", null, "group_members", url, membersList, MembersList.class, true, DirectMessageMembersListActivity.this).execute();
    }

    @Override
    public void onGsonReceived(Object gson, int code) {
        // The indicator is hidden before the result is inspected, so it stops on success and on
        // failure alike.
        hideProgress();
        membersList = (MembersList) gson;
        if (membersList.getRc() == 0) {
            List<Members> members = membersList.getMembers();
            MembersAdapter adapter = new MembersAdapter(DirectMessageMembersListActivity.this, groupMember, members, false, false);
            rvMembers.setAdapter(adapter);
        } else {
            // Any non-zero rc hides the add option and closes the screen instead of showing an
            // empty list.
            tvAddMembers.setVisibility(View.GONE);
            Toast.makeText(DirectMessageMembersListActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Passes on the same group_id and pr_id extras that DirectMessageMembersAddActivity reads
        // in its onCreate.
        if (v.getId() == R.id.tv_add_member) {
            Intent intent = new Intent(DirectMessageMembersListActivity.this, DirectMessageMembersAddActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("pr_id", prId);
            startActivity(intent);
        }
    }

    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Resetting to 0 makes the next load on resume use the progress bar again.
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
