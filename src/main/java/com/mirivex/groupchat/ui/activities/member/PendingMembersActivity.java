/*
 * Shows the members of one group who are waiting for approval and lets the user approve or decline
 * each of them. Every server call goes through MemberApprovalTask, which posts the user id, group
 * id, affected member id and an action code to one status-change endpoint: 0 fetches the pending
 * list, 1 accepts and 2 rejects. The activity-wide requestType field is set before each task
 * starts, and onPostExecute reads it to decide whether the reply fills the list or triggers a
 * reload. When the screen is opened from a notification, it cancels that notification, runs the
 * action carried in the extras, and then reloads the list. An empty list closes the screen.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingMembersActivity extends BaseFrameActivity implements View.OnClickListener {
    private GroupMember groupMember;
    private RecyclerView recyclerView;
    private PendingApprovalAdapter adapter;
    private List<Members> membersList;

    /**
     * MemberApprovalTask sends these values unchanged as the "act" post parameter.
     */
    private final short REQUEST_GET_MEMBERS = 0;
    private final short REQUEST_ACCEPT_MEMBER = 1;
    private final short REQUEST_REJECT_MEMBER = 2;

    /**
     * Kind of the most recently started request. onPostExecute branches on this field, not on the
     * task's own action, so it is assigned just before each task is executed.
     */
    private int requestType;
    /**
     * True when the screen was launched from a notification. This enables the result toasts and
     * routes an empty list through onBackPressed.
     */
    private boolean isNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with the group and notification keys.
        Bundle bundle = getIntent().getExtras();
        groupMember = bundle.getParcelable("key_group_members");
        isNotification = bundle.getBoolean("key_is_notification");

        setContentPane(R.layout.activity_pending_member_approval);
        setActivityTitle("Members Approval");

        recyclerView = (RecyclerView) findViewById(R.id.rv_members_pending_approval);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PendingApprovalAdapter();
        recyclerView.setAdapter(adapter);

        // The notification carries a member id and an action from key_approval_status. That action
        // runs at once, and after it succeeds, onPostExecute chains a list reload.
        if (isNotification) {
            int notificationId = bundle.getInt("key_notification_id");
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            requestType = bundle.getInt("key_approval_status");
            String memberID = bundle.getString("key_member_id");
            new MemberApprovalTask(requestType).execute(memberID);
        } else {
            //Get members list
            requestType = REQUEST_GET_MEMBERS;
            // A list fetch concerns no particular member, so "0" fills the auid slot.
            new MemberApprovalTask(REQUEST_GET_MEMBERS).execute("0");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_topbar_leftarrow:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // Fetches the members awaiting approval, or approves/declines one of them
    private class MemberApprovalTask extends AsyncTask<String, Void, String> {
        /**
         * Sent as "act". onPostExecute does not read it; it reads the outer requestType instead.
         */
        private int _action;

        public MemberApprovalTask(int action) {
            _action = action;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. Only params[0], the affected member id, is used.
            return getMemberRequest(params[0]);
        }

        private String getMemberRequest(String affectedMember) {
            Map<String, String> postParams = new HashMap<>();
            postParams.put("uid", Constants.GroupUID);
            postParams.put("gid", groupMember.getGroupId());
            postParams.put("auid", affectedMember);
            postParams.put("act", _action + "");

            String url = Constants.buildFeedUrl(context, R.string.group_member_status_change);
            // Returns the raw response body, which onPostExecute receives on the main thread.
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(postParams));
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            progressBar.setVisibility(View.GONE);
            try {
                Gson gson = new Gson();
                // List replies and accept or reject replies are both parsed as MembersList. Only
                // rc (0 means success) and, for fetches, the members are read.
                MembersList membersList = gson.fromJson(json, MembersList.class);
                if (membersList != null && membersList.getRc() == 0) {
                    if (requestType == REQUEST_GET_MEMBERS) {
                        PendingMembersActivity.this.membersList = membersList.getMembers();
                        // No pending members means nothing is left to approve. A notification
                        // launch goes through onBackPressed so that a task-root activity opens the
                        // group list first; otherwise the screen just finishes.
                        if (PendingMembersActivity.this.membersList == null || PendingMembersActivity.this.membersList.isEmpty()) {
                            if (isNotification) {
                                onBackPressed();
                            } else {
                                PendingMembersActivity.this.finish();
                            }
                        } else {
                            // The adapter reads the outer membersList field directly, so replacing
                            // the field and notifying is enough to redraw.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String message;
                        if (isNotification) {
                            message = requestType == REQUEST_ACCEPT_MEMBER
                                    ? "Group membership approved." : "Group membership declined.";
                            Toast.makeText(PendingMembersActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                        // Updates the Membership requests list
                        requestType = REQUEST_GET_MEMBERS;
                        new PendingMembersActivity.MemberApprovalTask(REQUEST_GET_MEMBERS).execute("0");

                    }

                } else {
                    // Reached when rc is non-zero, or when Gson returns null for a null or empty
                    // body.
                    Toast.makeText(context, "Oops! something went wrong.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "Oops! something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Adapter to display Pending Members
    class PendingApprovalAdapter extends RecyclerView.Adapter<MyViewHolder> {

        public PendingApprovalAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_pending_members_row, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
            // position is captured at bind time. The click handlers below look up
            // membersList.get(position) again when they are tapped.
            final Members member = membersList.get(position);
            myViewHolder.tvMemberName.setText(member.getFirstName() + " " + member.getLastName());
            ImageUtils.loadCircleProfileImage(myViewHolder.ivProfile, member.getPhoto(), member.getFirstName(), member.getLastName(), member.getUserId(), Constants.bigProfile);
            myViewHolder.ivApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (membersList != null && !membersList.isEmpty()) {
                        // Set before execute so the reply is handled as an accept rather than a
                        // list.
                        requestType = REQUEST_ACCEPT_MEMBER;
                        new MemberApprovalTask(REQUEST_ACCEPT_MEMBER).execute(membersList.get(position).getUserId());
                    }
                }
            });
            myViewHolder.ivDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (membersList != null && !membersList.isEmpty()) {
                        requestType = REQUEST_REJECT_MEMBER;
                        new MemberApprovalTask(REQUEST_REJECT_MEMBER).execute(membersList.get(position).getUserId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is null until the first successful fetch, so no rows are shown before then.
            return membersList == null ? 0 : membersList.size();
        }
    }

    // ViewHolder class
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvMemberName;
        ImageView ivApprove, ivDecline;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_member_profile);
            ivApprove = (ImageView) itemView.findViewById(R.id.iv_member_approve);
            ivDecline = (ImageView) itemView.findViewById(R.id.iv_member_decline);
            tvMemberName = (TextView) itemView.findViewById(R.id.tv_member_name);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When this activity is alone in its task, as after a notification tap, the group list
            // is started first so going back lands there.
            if (isTaskRoot()) {
                Intent intent = new Intent(PendingMembersActivity.this, GroupListActivity.class);
                startActivity(intent);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            super.onBackPressed();
        }
    }
}
