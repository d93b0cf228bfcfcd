/*
 * Lets the user pick either members of one group or groups from a list passed in, and returns the
 * picks to the caller as a parcelable list under "selected_member" or "selected_group". The
 * is_group extra chooses the mode in onCreate; in edit mode, earlier selections from the intent
 * are copied onto matching items by id. Group mode builds the adapter straight from the intent
 * list, while member mode fetches the member feed, stores it in GroupDB, reads back all members or
 * only leaders, filters them and builds the adapter in onGsonReceived. Done collects the items
 * whose selected value is 1, and progressType decides whether loading shows on the progress bar or
 * the pull-to-refresh spinner.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.adapters.MemberSelectionAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberSelectionActivity extends BaseFrameActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnGsonRetreivedListener {

    private RecyclerView rvMembers;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MemberSelectionAdapter adapter;
    private GroupMember groupMember;
    private List<GroupMember> groups;
    private List<Members> members;
    private ArrayList<GroupMember> selectedGroups;
    private ArrayList<Members> selectedMembers;
    private boolean isGroup, isEdit;
    /**
     * 0 uses the progress bar, 1 the swipe spinner; onRefresh sets 1 and hideProgress puts it back
     * to 0.
     */
    private int progressType = 0;
    private MembersList membersList = new MembersList();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentPane(R.layout.activity_member_selection);

        Intent in = getIntent();
        isGroup = in.getBooleanExtra("is_group", false);
        if (!isGroup) {
            setActivityTitle("Select Members");
            groupMember = in.getParcelableExtra("key_group_members");
            isEdit = in.getBooleanExtra("edit_mode", false);
            if (isEdit) {
                selectedMembers = in.getParcelableArrayListExtra("selected_member");
            }
        } else {
            setActivityTitle("Select Groups");
            groups = in.getParcelableArrayListExtra("groups");
            groupMember = in.getParcelableExtra("key_group_members");
            isEdit = in.getBooleanExtra("edit_mode", false);
            if (isEdit) {
                selectedGroups = in.getParcelableArrayListExtra("selected_groups");
                // Matches every passed group against every earlier selection by group id, ignoring
                // case, and copies the selected value; when ids repeat, the last match wins.
                for (int j = 0; j < groups.size(); j++) {
                    for (int i = 0; i < selectedGroups.size(); i++) {
                        if (groups.get(j).getGroupId().equalsIgnoreCase(selectedGroups.get(i).getGroupId())) {
                            groups.get(j).setSelected(selectedGroups.get(i).getSelected());
                        }
                    }
                }
            }
        }
        initView();
    }

    public void initView() {
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Done");
        // The Done button's click comes back to onClick, which returns the selection.
        forwardTextView.setOnClickListener(this);
        rvMembers = findViewById(R.id.rv_members);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvMembers.setLayoutManager(linearLayoutManager);
        rvMembers.setHasFixedSize(true);
        progressBar = findViewById(R.id.common_baseframe_Progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        if (!isGroup) {
            getGroupMembers();
        } else {
            // The adapter also gets the current group's id when one is present.
            if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupId())) {
                adapter = new MemberSelectionAdapter(this, groupMember.getGroupId(), groups);
                rvMembers.setAdapter(adapter);
            } else {
                adapter = new MemberSelectionAdapter(this, groups);
                rvMembers.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_topbar_righttext) {
            if (adapter != null) {
                if (isGroup) {
                    // A non-empty list from the adapter replaces groups; otherwise the original
                    // list is scanned. Either way only items whose selected value is 1 are
                    // returned.
                    if (adapter.getSelectedGroups() != null && !adapter.getSelectedGroups().isEmpty()) {
                        groups = null;
                        groups = adapter.getSelectedGroups();
                    }
                    ArrayList<GroupMember> temp = new ArrayList<>();
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).getSelected() == 1) {
                            temp.add(groups.get(i));
                        }
                    }
                    Intent in = new Intent();
                    in.putParcelableArrayListExtra("selected_group", temp);
                    setResult(RESULT_OK, in);
                    finish();
                } else {
                    // Same rule for members: the adapter's list replaces members when non-empty,
                    // and only items with a selected value of 1 are returned.
                    if (adapter.getSelectedMembers() != null && !adapter.getSelectedMembers().isEmpty()) {
                        members = null;
                        members = adapter.getSelectedMembers();
                    }
                    ArrayList<Members> temp = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getSelected() == 1) {
                            temp.add(members.get(i));
                        }
                    }
                    Intent in = new Intent();
                    in.putParcelableArrayListExtra("selected_member", temp);
                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                data.getStringExtra("question_type");
            }
        }
    }

    @Override
    public void onRefresh() {
        progressType = 1;
        if (!isGroup) {
            getGroupMembers();
        } else {
            adapter = new MemberSelectionAdapter(this, groups);
            rvMembers.setAdapter(adapter);
            hideProgress();
        }

    }

    /**
     * Requests the member feed for the group, sending Constants.GroupUID as uid; the result comes
     * back to onGsonReceived as a MembersList.
     */
    private void getGroupMembers() {
        showProgress();
        ArrayList<NameValuePair> mNameValuePairs = new ArrayList<>();
        mNameValuePairs.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        mNameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        mNameValuePairs.add(new BasicNameValuePair("platform", "android"));
        mNameValuePairs.add(new BasicNameValuePair("gid", groupMember.getGroupId()));

        String feedUrl = Constants.buildFeedUrl(this, R.string.group_members_feed, mNameValuePairs);
        membersList = new MembersList();
        new DownloadOrRetreiveTask(this, "group_members", null, "group_members", feedUrl, membersList,
                MembersList.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object response, int statusCode) {
        // GroupDB is updated only when rc is 0 and the list is non-empty; otherwise the list below
        // is built from what GroupDB already holds for the group.
        hideProgress();
        membersList = (MembersList) response;
        if (membersList != null && membersList.getRc() == 0 &&
                membersList.getMembers() != null && !membersList.getMembers().isEmpty()) {
            GroupDB.getInstance().addMembers(groupMember.getGroupId(), membersList.getMembers());
        }

        // leaders can pick any member, everyone else only leaders
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
        } else {
            members = GroupDB.getInstance().getMembersByRole(groupMember.getGroupId(), "Leader");
        }

        if (members != null && !members.isEmpty()) {
            // Iterator.remove drops entries during the walk without a
            // ConcurrentModificationException. It removes the member whose id equals
            // Constants.GroupUID and any with registration type "1"; for example, 5 members with
            // one of each leave 3 rows.
            Iterator<Members> itr = members.iterator();
            while (itr.hasNext()) {
                Members member = itr.next();
                if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                    itr.remove();
                } else if (member.getUserRegistrationType().equalsIgnoreCase("1")) {
                    itr.remove();
                }
            }
        }
        // Restores earlier picks by user id, ignoring case, so edit mode opens with them already
        // checked.
        if (isEdit) {
            for (int j = 0; j < members.size(); j++) {
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (members.get(j).getUserId().equalsIgnoreCase(selectedMembers.get(i).getUserId())) {
                        members.get(j).setSelected(selectedMembers.get(i).getSelected());
                    }
                }
            }
        }
        adapter = new MemberSelectionAdapter(this, groupMember, members);
        rvMembers.setAdapter(adapter);
    }

    private void showProgress() {
        // progressType 0 means a normal load, which uses the bar; a pull-to-refresh load uses the
        // swipe spinner.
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
            // Resetting here makes the next non-refresh load use the progress bar again.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
