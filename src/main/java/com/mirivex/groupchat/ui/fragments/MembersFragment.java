/*
 * Shows the member list of one group, reading members from the local GroupDB first and falling
 * back to a network feed when nothing is cached. Feed results arrive in onGsonReceived, which
 * stores the server timestamp and the members in the database and refreshes the tab badges. It
 * then calls setView, which rereads the database every time and picks between the list and an
 * empty layout. The "new_member" broadcast, registered in onResume and unregistered in onPause,
 * and results from BackgroundUpdateIntentService trigger further refreshes. Role changes requested
 * by the adapter go through AcceptRejectTask, which refetches members on success; groupMember is
 * the shared state sent with every request.
 */
package com.mirivex.groupchat.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.listeners.OnMemberRoleChangeListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.adapters.MembersAdapter;
import com.mirivex.groupchat.ui.custom.DividerItemDecoration;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the feed callback for member downloads, as the role-change listener handed to
 * MembersAdapter, and as the click listener for the invite text.
 */
public class MembersFragment extends Fragment implements OnGsonRetreivedListener, OnMemberRoleChangeListener, View.OnClickListener {

    private LinearLayout layoutMemberContent;
    private RecyclerView rvMembers;
    private ProgressBar progressBar;

    /**
     * Last response parsed by onGsonReceived; it is only read inside that method.
     */
    private MembersList membersList;
    /**
     * Group being shown, read from the arguments in onCreate and passed on to the invite fragment
     * and the background service; a type-2 service result replaces it.
     */
    private GroupMember groupMember;
    private GroupDB db;
    /**
     * Member list last read from GroupDB; loadData and setView both reload it rather than trusting
     * a previous value.
     */
    private List<Members> members;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvAddMembers;
    private TextView tvInviteMembers;
    private View viewDivider;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // 0 for showing progress Bar , 1 for showing swipe refresh.
    private int progressType = 0;

    /**
     * Built in onCreate with a Handler on the calling thread, so onReceiveResult runs there and
     * can touch views.
     */
    private BackgroundUpdateResultReceiver mResultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.groupchat_members, null);

        tvAddMembers = (TextView) view.findViewById(R.id.tv_add_member);
        viewDivider = view.findViewById(R.id.view_divider);
        progressBar = (ProgressBar) view.findViewById(R.id.common_baseframe_Progress);
        // Hidden until showProgress runs with progressType 0.
        progressBar.setVisibility(View.GONE);

        tvInviteMembers = (TextView) view.findViewById(R.id.tv_invite_members);
        tvInviteMembers.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.orange),
                ContextCompat.getColor(getActivity(), R.color.green),
                ContextCompat.getColor(getActivity(), R.color.blue));

        // Pull-to-refresh sets progressType to 1 so showProgress and hideProgress use the swipe
        // spinner, and passes true so the request sends ts "0" instead of the stored timestamp.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressType = 1;
                getGroupMembers(true);
            }
        });
        // Replaces this fragment with MembersInviteFragment without a back-stack entry;
        // executePendingTransactions makes the replacement happen right away instead of on a later
        // loop pass.
        tvAddMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("key_group_members", groupMember);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.disallowAddToBackStack();

                MembersInviteFragment membersInviteFragment = new MembersInviteFragment();
                membersInviteFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, membersInviteFragment);
                transaction.commitAllowingStateLoss();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });
        layoutMemberContent = (LinearLayout) view.findViewById(R.id.layout_members_content);
        rvMembers = (RecyclerView) view.findViewById(R.id.rv_members);
        linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        rvMembers.setLayoutManager(linearLayoutManager);
        rvMembers.addItemDecoration(new DividerItemDecoration(getActivity()));
        rvMembers.setHasFixedSize(true);

        // The analytics screen name is formatted from the group id and name, so it is only sent
        // when both are non-empty.
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupId()) && !TextUtils.isEmpty(groupMember.getName())) {

            ApplicationController.sendTrackerAppScreen(getActivity(),
                    String.format(Constants.GA_GROUP_HOME_SCREEN_MEMBERS, groupMember.getGroupId(), groupMember.getName()));
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a null or incomplete groupMember is handled in
        // onResume with a toast instead of a load.
        groupMember = getArguments().getParcelable("key_group_members");

        db = GroupDB.getInstance();

        // The Handler is created here, so service results are posted back to this thread.
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("new_member");
        if (getActivity() != null && receiver != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }
        // While the fragment is resumed, the group identifier is published in the static
        // ApplicationController.membersGroupId; onPause clears it.
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupIdentifier())) {

            ApplicationController.membersGroupId = groupMember.getGroupIdentifier();
            loadData();
        } else {

            Toast.makeText(getActivity(), "Something went wrong. Try later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(receiver);
        ApplicationController.membersGroupId = null;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Reacts only when the broadcast "gid" matches the group identifier, compared
     * case-insensitively. It raises the unread count by one (for example 3 to 4), then starts a
     * type-2 background update and fetches members using the stored timestamp.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String gid = intent.getStringExtra("gid");
            if (groupMember != null && gid != null && gid.equalsIgnoreCase(groupMember.getGroupIdentifier())) {

                int total = groupMember.getUnreadCount() + 1;
                groupMember.setUnreadCount(total);

                startBackgroundUpdateService(2);
                getGroupMembers(false);
            }
        }
    };


    /**
     * With cached members the view is drawn at once and a type-6 background update is started.
     * With no cache it fetches from the network, or shows a toast and leaves the view unset when
     * offline.
     */
    private void loadData() {

        members = db.getMembers(groupMember.getGroupId());

        if (members == null || members.isEmpty()) {

            if (Constants.isInternetAvailable()) {
                getGroupMembers(false);
            } else {
                Toast.makeText(getActivity(), "No internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {

            // No request is made on this path, so the indicator is cleared directly.
            hideProgress();
            setView();
            startBackgroundUpdateService(6);
        }

    }

    /*
     * Request for list of members and show that in form of list
     * */
    private void getGroupMembers(boolean clearTimeStamp) {

        // Shows the indicator chosen by progressType. It sends ts as "0" for a full reload, or as
        // the timestamp onGsonReceived saved from the previous response. The parsed MembersList
        // comes back through onGsonReceived. If building the request throws, the indicator is
        // hidden here because no callback will follow.
        showProgress();
        try {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
            nameValuePairs.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            nameValuePairs.add(new BasicNameValuePair("t", "0"));
            nameValuePairs.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

            if (clearTimeStamp) {

                nameValuePairs.add(new BasicNameValuePair("ts", "0"));
            } else {

                // Value written by addMemberTimestamp after the previous successful response for
                // this group id.
                String ts = GroupDB.getInstance().getMemberTimestamp(groupMember.getGroupId());
                nameValuePairs.add(new BasicNameValuePair("ts", ts));
            }

            String url = Constants.buildFeedUrl(getActivity(), R.string.group_members_feed, nameValuePairs);

            // The response is parsed into a MembersList and delivered to this fragment's
            // onGsonReceived.
            DownloadOrRetreiveTask downloadMessageService = new DownloadOrRetreiveTask(getActivity(), "group_members", null, "group_members", url,
                    new MembersList(), MembersList.class, true, this);
            downloadMessageService.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, please try later", Toast.LENGTH_SHORT).show();
            hideProgress();
        }

    }


    @Override
    public void onGsonReceived(Object response, int taskId) {
        // Hidden first so the indicator clears even when the response is null or processing
        // throws.
        hideProgress();
        try {
            membersList = (MembersList) response;
            if (membersList != null) {

                // The timestamp and badge counts are stored whatever rc is, so the next
                // incremental request uses this timestamp even if no members are saved.
                GroupDB.getInstance().addMemberTimestamp(groupMember.getGroupId(), String.valueOf(membersList.getServer_timestamp()));

                // Update the badge counts after the members are received
                TabActivity.BadgeCount badgeCount = new TabActivity.BadgeCount();
                badgeCount.eventCount = membersList.getEventsCount();
                badgeCount.messageCount = membersList.getMessagesCount();
                badgeCount.photosCount = membersList.getPhotosCount();
                badgeCount.membersCount = membersList.getMembersCount();
                TabActivity.updateBadgeCounts(getActivity(), badgeCount, R.id.tv_members_badge_count);
                // Members are saved and the view redrawn only when rc is 0 and the list is
                // non-empty; an empty list leaves the stored members and the screen unchanged.
                if (membersList.getRc() == 0 && membersList.getMembers() != null && !membersList.getMembers().isEmpty()) {

                    db.addMembers(groupMember.getGroupId(), membersList.getMembers());
                    setView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used to set the View
     */
    private void setView() {
        // The result can arrive after the fragment is detached; getActivity() and getResources()
        // below need it attached.
        if (isAdded()) {

            members = db.getMembers(groupMember.getGroupId());

            // The list appears only with two or more members; a single member falls to the else
            // branch, which shows the empty layout and the add-member button.
            if (members != null && !members.isEmpty() && members.size() > 1) {

                if (isAdded()) {

                    layoutMemberContent.setVisibility(View.GONE);
                    rvMembers.setVisibility(View.VISIBLE);
                    tvInviteMembers.setVisibility(View.VISIBLE);
                    tvAddMembers.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.VISIBLE);
                    // A new adapter is built on each redraw from the freshly read list, with this
                    // fragment receiving its role-change clicks.
                    MembersAdapter membersAdapter = new MembersAdapter(getActivity(), groupMember, members, this);
                    rvMembers.setAdapter(membersAdapter);
                    membersAdapter.notifyDataSetChanged();
                }
            } else {

                viewDivider.setVisibility(View.GONE);

                layoutMemberContent.setVisibility(View.VISIBLE);
                rvMembers.setVisibility(View.GONE);
                tvInviteMembers.setVisibility(View.GONE);
                tvAddMembers.setVisibility(View.VISIBLE);

                // Added the margins to the TextView
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Horizontal margin is twice the Utils.dipConverter value for 35dp; if it returns
                // 70, each side gets 140.
                int margin = (Utils.dipConverter(getActivity(),
                        35.0F)) * 2;
                // The vertical margins of 20 are passed as they are, without the dp conversion
                // used for the horizontal ones.
                params.setMargins(margin, 20, margin, 20);
                tvAddMembers.setLayoutParams(params);
                tvAddMembers.setTextColor(getResources().getColor(R.color.white));
                tvAddMembers.setBackgroundResource(R.drawable.rectangle_blue);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are used; request 200 stores a non-empty "group_code" as the
        // group identifier.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_OK) {

                    String gid = data.getStringExtra("group_code");
                    if (gid != null && !gid.isEmpty()) {
                        groupMember.setGroupIdentifier(gid);
                    }
                }
                break;
        }
    }

    /**
     * progressType 0 uses the centre ProgressBar, and any other value uses the swipe spinner.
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
            // progressType is reset to 0 so that only the request started by the swipe uses the
            // spinner. A swipe sets it to 1, the response hides the spinner and resets it, and the
            // next broadcast-driven fetch uses the bar.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onButtonClicked(String role, String uids) {

        new AcceptRejectTask().execute(role, uids);
    }


    /**
     * Start service to update for members, Its result comes to BackgroundUpdateResultReceiver
     */
    private void startBackgroundUpdateService(int updateType) {
        // Does nothing when the fragment is detached. The service gets the update type, this
        // fragment's ResultReceiver and the current group. Failures are only logged.
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(),
                        BackgroundUpdateIntentService.class);
                intent.putExtra("key_update_type", updateType);
                intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
                intent.putExtra("key_group_members", groupMember);
                getActivity().startService(intent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Handles service results only when resultCode is 0. Type 6 replaces the static
     * TabActivity.badgeCount when counts are present and redraws. Type 2 replaces groupMember,
     * marks the group as updated, saves it under Constants.GroupUID and redraws.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {

        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == 0) {
                // A missing key reads as -1, which matches neither branch, so the result is
                // ignored.
                if (6 == resultData.getInt(
                        "key_update_type", -1)) {

                    if (resultData.containsKey("msgCount")) {

                        TabActivity.badgeCount = new TabActivity.BadgeCount();
                        TabActivity.badgeCount.eventCount = resultData.getInt("eCount");
                        TabActivity.badgeCount.messageCount = resultData.getInt("msgCount");
                        TabActivity.badgeCount.photosCount = resultData.getInt("pCount");
                        TabActivity.badgeCount.membersCount = resultData.getInt("mbrCount");

                        TabActivity.updateBadgeCounts(getActivity(), TabActivity.badgeCount, R.id.tv_members_badge_count);
                    }
                    setView();

                } else if (2 == resultData.getInt(
                        "key_update_type", -1)) {

                    groupMember = resultData.getParcelable("key_group_members");
                    if (groupMember != null) {
                        ApplicationController.isGroupUpdated = true;
                        GroupDB.getInstance()
                                .addGroup(Constants.GroupUID, groupMember);
                        setView();
                    }
                }
            }
        }
    }

    /**
     * Sends a role change off the UI thread and parses the reply as a Group. When rc is 0, it
     * starts a type-2 update and a member refetch if online, or redraws from the database if
     * offline. Any other rc shows the server's rm text.
     */
    class AcceptRejectTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is used regardless of progressType, so a running swipe spinner is not
            // touched.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects exactly two parameters: role first, uids second.
            return submitRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            try {
                // Gson returns null for a null result string, which the else branch below reports
                // as a generic toast.
                Group group = new Gson().fromJson(result, Group.class);

                if (group != null) {

                    if (group.getRc() == 0) {

                        if (Constants.isInternetAvailable()) {

                            startBackgroundUpdateService(2);
                            getGroupMembers(false);
                        } else {

                            Toast.makeText(getActivity(), "No internet Connection.", Toast.LENGTH_SHORT).show();
                            setView();
                        }

                    } else {

                        Toast.makeText(getActivity(), group.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(getActivity(), "Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                // Covers malformed JSON and any failure while handling the reply.
                Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Posts uids under "gid", the current user under "uid" and the role under "rt" to the
         * role-update feed, and returns the raw response string for onPostExecute to parse.
         */
        private String submitRequest(String role, String uids) {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("gid", uids);
            parameter.put("uid", Constants.GroupUID);
            parameter.put("rt", role);
            String url = Constants.buildFeedUrl(getActivity(), R.string.group_member_role_update_feed);
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(parameter));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the invite text is handled; it opens the same invite screen as the add-member click
        // in onCreateView.
        switch (view.getId()) {

            case R.id.tv_invite_members:

                Bundle bundle = new Bundle();
                bundle.putParcelable("key_group_members", groupMember);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.disallowAddToBackStack();

                MembersInviteFragment membersInviteFragment = new MembersInviteFragment();
                membersInviteFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, membersInviteFragment);
                transaction.commitAllowingStateLoss();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
        }
    }

}
