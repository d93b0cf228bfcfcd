/*
 * Lets the user pick one group member to message directly. Members come from the local group
 * database when it holds any for this group, and otherwise from the members feed through
 * DownloadOrRetreiveTask. That task's result arrives in onGsonReceived, which stores the server
 * timestamp per group for the next request. updateUI filters the list by the viewer's role. It
 * then either opens DirectMessageActivity straight away when one candidate remains, or shows a
 * searchable list whose taps call itemSelected.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.listeners.IMemberSelectListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.message.DirectMessageActivity;
import com.mirivex.groupchat.ui.adapters.SelectMembersAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class SelectMemberActivity extends BaseFrameActivity implements IMemberSelectListener, OnGsonRetreivedListener {

    private SelectMembersAdapter adapter;

    private EditText etSearch;
    private ListView lvGroups;
    private GroupMember groupMember;
    private List<Members> members;
    /**
     * Holds this activity itself; it is handed to the adapter so that row taps come back to
     * itemSelected.
     */
    private IMemberSelectListener iMemberSelectListener;
    /**
     * Replaced by a fresh object before each feed request and again by the parsed result in
     * onGsonReceived.
     */
    private MembersList membersList = new MembersList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_select_group);
        iMemberSelectListener = this;
        titleTextView.setText("Select Member");
        groupMember = getIntent().getParcelableExtra("key_group_members");
        forwardTextView.setVisibility(View.GONE);
        initView();
        // Without a group id, no members can be loaded; only a toast is shown and the list stays
        // empty.
        if (groupMember != null) {
            if (groupMember.getGroupId() != null && !groupMember.getGroupId().isEmpty()) {
                // Cached members take priority; the network feed is used only when the cache
                // returns null or an empty list.
                members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
                if (members != null && !members.isEmpty()) {
                    updateUI();
                } else {
                    getGroupMembers();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something is wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something is wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void initView() {
        etSearch = (EditText) findViewById(R.id.et_to);
        lvGroups = (ListView) findViewById(R.id.lv_groups);

        etSearch.setHint("Select a Member");
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filtering is delegated to the adapter's Filter. Before the adapter exists,
                    // typing has no effect.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public void itemSelected(Members member) {
        Intent intent = new Intent(SelectMemberActivity.this, DirectMessageActivity.class);
        // finish() runs after startActivity, so going back from the chat skips this picker.
        intent.putExtra("key_direct_msg_to", false);
        intent.putExtra("key_group_members", groupMember);
        intent.putExtra("selected_member", member);
        startActivity(intent);
        finish();
    }

    private void getGroupMembers() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        nameValuePairs.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        nameValuePairs.add(new BasicNameValuePair("t", "0"));
        nameValuePairs.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        // ts is the server timestamp saved for this group by the last successful fetch, or "0"
        // when none is stored.
        nameValuePairs.add(new BasicNameValuePair("ts", DataManager.getInstance().getString("key_members_server_timestamp-" + groupMember.getGroupId(), "0")));

        String url = Constants.buildFeedUrl(this, R.string.group_members_feed, nameValuePairs);
        membersList = new MembersList();
        // Runs asynchronously. The parsed MembersList is delivered to onGsonReceived through this
        // activity as the listener.
        new DownloadOrRetreiveTask(this, "group_members", null, "group_members", url, membersList, MembersList.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object gson, int requestCode) {
        this.membersList = (MembersList) gson;
        // Only rc 0 stores the timestamp and shows members. A non-zero rc or an empty member list
        // leaves the screen unchanged.
        if (membersList != null && membersList.getRc() == 0) {
            DataManager.getInstance().setString("key_members_server_timestamp-" + groupMember.getGroupId(), String.valueOf(membersList.getServer_timestamp()));
            members = membersList.getMembers();
            if (members != null && !members.isEmpty()) {
                updateUI();
            }
        }
    }

    private void updateUI() {

        // A leader sees everyone except themselves; anyone else sees only the leaders (without themselves)
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            for (Members member : members) {
                if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                    members.remove(member);
                    // The loop stops right after removing inside the for-each, so the iterator is
                    // never advanced over the modified list.
                    break;
                }
            }
        } else {
            // Iterator.remove is used here because several entries can be dropped in one pass.
            Iterator<Members> iterator = members.iterator();
            while (iterator.hasNext()) {
                Members member = iterator.next();
                if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                    iterator.remove();
                } else if (member.getIsLeader() == 0) {
                    iterator.remove();
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        // Exactly one candidate skips the list and opens the chat directly. In the earlier
        // example, non-leader C goes straight to A.
        if (members.size() == 1) {
            itemSelected(members.get(0));
        } else {
            adapter = new SelectMembersAdapter(SelectMemberActivity.this, members, iMemberSelectListener);
            lvGroups.setAdapter(adapter);
        }
    }
}
