/*
 * Shows the users a group can invite, lets the user filter and pick some, and posts the picked
 * user ids to the easy-join feed. onCreate reads the GroupMember extra, builds the views and calls
 * getMembers, whose download task reports back through onGsonReceived; a successful, non-empty
 * list becomes a MemberInviteAdapter. The search box filters that adapter and the adapter's
 * selection callback recolors the send button. A send tap joins the selected ids into euid and
 * starts InviteMemberTask, which posts them through submitRequest and closes the screen on
 * success.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.ui.adapters.MemberInviteAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity lists the members of a group that can be invited.
 */

public class MembersInviteActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener, MemberInviteAdapter.OnMemberSelectedListener {
    private RecyclerView mRecyclerView;
    private MemberInviteAdapter adapter;
    private EditText etSearch;
    private TextView tvClear;
    private TextView tvSendInvite;
    /**
     * Bound in initView to the base frame's progress view; showProgress and hideProgress check for
     * null before using it.
     */
    private ProgressBar progressBar;

    /**
     * Source of the group id for both the member list request and the invite post.
     */
    private GroupMember groupMember;
    private List<Members> mMembersList;
    /**
     * Comma-joined ids of the selected members, set in onClick just before InviteMemberTask starts
     * and read by submitRequest on the background thread.
     */
    private String euid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_members_invite);
        setActivityTitle("Invite");
        Intent intent = getIntent();
        if(intent!=null)
        {
            groupMember = intent.getParcelableExtra("key_group_members");
            if(groupMember==null)
            {
                Toast.makeText(this,"Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        initView();
        getMembers();
    }

    /**
     * Overridden method for API response
     * @param obj : response object
     * @param requestCode : integer requestCode for request url
     */
    @Override
    public void onGsonReceived(Object obj, int requestCode) {
        // Progress is hidden first, so every outcome below ends the spinner.
        hideProgress();
        try {
            // A response of another type throws ClassCastException, which the catch below turns
            // into the generic toast.
            MembersList list = (MembersList) obj;
            if(list!=null)
            {
                if(list.getRc()==0)
                {
                    // A successful but empty list creates no adapter, so the list stays blank and
                    // search does nothing.
                    if(list.getMembers()!=null && !list.getMembers().isEmpty())
                    {
                        mMembersList = list.getMembers();
                        updateUI();
                    }
                }else
                {
                    Toast.makeText(this,list.getRm(),Toast.LENGTH_SHORT).show();
                }
            }else
            {
                Toast.makeText(this,"Something went wrong, try later.",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"Something went wrong, try later.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onClick listeners for clear and send invite buttons
     * @param view : view clicked
     */
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.tv_clear:
                etSearch.setText("");
                break;
            case R.id.tv_send_invite:
                // Hides the keyboard that search input may have opened before the request starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if(adapter!=null)
                {
                    List<String> ids = adapter.getSelectedMembersIds();
                    if(ids!=null && !ids.isEmpty()) {
                        // Example: selected ids "12" and "40" give "12,40". With no selection
                        // nothing is sent.
                        euid = TextUtils.join(",", ids);
                        new InviteMemberTask().execute();
                    }
                }
                break;
        }
    }

    /**
     * Listener for selection of member(s);
     */
    @Override
    public void onMemberSelected() {
        // Called by the adapter when the selection changes: blue when at least one member is
        // picked, light gray when none.
        List<Members> selectedMembers = adapter.getSelectedMembers();
        if(selectedMembers!=null && !selectedMembers.isEmpty())
        {
            tvSendInvite.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle_blue_no_stroke));
        }else
        {
            tvSendInvite.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.rectangle_light_gray));
        }
    }

    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        etSearch = (EditText) findViewById(R.id.et_search);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvSendInvite = (TextView) findViewById(R.id.tv_send_invite);
        progressBar = (ProgressBar) findViewById(R.id.common_baseframe_Progress);
        progressBar.setVisibility(View.GONE);
        tvClear.setOnClickListener(this);
        tvSendInvite.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear link and the cursor show only while there is search text.
                if(s.length()>0){
                    tvClear.setVisibility(View.VISIBLE);
                    etSearch.setCursorVisible(true);
                }else{
                    tvClear.setVisibility(View.GONE);
                    etSearch.setCursorVisible(false);
                }
                // The adapter is null until the member list loads, so text typed before then
                // filters nothing.
                if(adapter!=null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    private void updateUI(){
        // A new adapter is created for each successful load and starts unfiltered.
        adapter = new MemberInviteAdapter(MembersInviteActivity.this,mMembersList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * method to get the members that can be invited.
     */
    private void getMembers(){
        showProgress();
        try{
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The user and group ids go in the feed URL's query parameters.
            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
            params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            String url = Constants.buildFeedUrl(this, R.string.group_easyjoin_memberslist_feed, params);
            // Passes this activity as the listener, so the parsed MembersList comes back through
            // onGsonReceived.
            new DownloadOrRetreiveTask(this, "members_invite", null,"members_invite",url,new MembersList(), MembersList.class,true,this).execute();
        }catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this,"Something went wrong, please try later",Toast.LENGTH_SHORT).show();
            hideProgress();
        }
    }

    private void showProgress(){
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
    }

    private String submitRequest(){
        Map<String,String> params = new HashMap<>();
        params.put("uid",Constants.GroupUID);
        params.put("gid",groupMember.getGroupId());
        // Sends the ids joined in onClick; uid and gid use the same values as the member list
        // request.
        params.put("euid",euid);
        String response = NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(this, R.string.group_easy_join_feed),
                NetworkUtils.getEntity(params));
        return response;
    }

    /**
     * Posts the invite off the main thread and shows the result on the main thread.
     */
    class InviteMemberTask extends AsyncTask<Void , Void , String >{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = submitRequest();
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // Hidden before parsing, so it is also hidden when the catch below runs.
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                Group jsonObj = gson.fromJson(s, Group.class);
                if(jsonObj!=null){
                    // Response code 0 closes the screen with a success toast; any other code shows
                    // the server message.
                    if(jsonObj.getRc()==0){
                        finish();
                        Toast.makeText(getApplicationContext(),"Member(s) invited successfully.",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(),jsonObj.getRm(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Unable to invite members, please try later.",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Unable to invite members, please try later.",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
