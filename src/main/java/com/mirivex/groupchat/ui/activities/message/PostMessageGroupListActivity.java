/*
 * Entry screen for content shared into the app from other apps: it reads a text or an image from
 * an ACTION_SEND intent, lists the groups the user may post to, and forwards the chosen group plus
 * the shared content to PostMessageActivity. Without a stored user id it shows a toast and
 * finishes. The group list is rebuilt from the local GroupDB on each onResume and on
 * swipe-to-refresh, filtered by role and by the group's direct-replies value, and an empty result
 * closes the screen. progressType decides whether showProgress and hideProgress drive the progress
 * bar or the swipe-refresh spinner.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.adapters.PostMessageAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class PostMessageGroupListActivity extends BaseFrameActivity implements View.OnClickListener {

    private RecyclerView rvData;
    private ProgressBar progressBar;
    private LinearLayoutManager linearLayoutManager;
    private PostMessageAdapter adapter;
    private EditText etGroupSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 selects the plain progress bar, 1 the swipe-refresh spinner; the refresh listener sets 1
     * and hideProgress puts it back to 0.
     */
    private int progressType = 0;
    /**
     * Backs the adapter; item clicks index into it, so it must stay the same list that setView
     * gave the adapter.
     */
    private List<GroupMember> totalGroups;
    private GroupMember selectedGroup;
    /**
     * Stays true unless the send intent is "text/plain"; it is forwarded to PostMessageActivity as
     * "isImage".
     */
    private boolean isImage = true;
    private String shareText;
    private Uri imageUri;
    private static Group group;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_share_groups);
        // GroupUID is a shared static that PostMessageActivity reads when building its upload
        // form, so it is loaded from DataManager here first.
        Constants.GroupUID = DataManager.getInstance().getString("key_uid", null);
        setActivityTitle("Message");

        if (Constants.GroupUID == null || Constants.GroupUID.isEmpty()) {
            Toast.makeText(PostMessageGroupListActivity.this,
                    "Sorry, you are not logged in.\u00a0Please launch App to login.",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        backwardTextView.setVisibility(View.VISIBLE);
        leftarrow.setVisibility(View.GONE);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a MIME type is handled: "text/plain" stores EXTRA_TEXT, and a type
        // such as "image/jpeg" stores the EXTRA_STREAM URI. Any other type leaves both null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                isImage = false;
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                isImage = true;
                handleSendImage(intent); // Handle single image being sent
            }
        }


        rvData = (RecyclerView) findViewById(R.id.rv_data);
        linearLayoutManager = new LinearLayoutManager(PostMessageGroupListActivity.this);
        rvData.setLayoutManager(linearLayoutManager);
        rvData.setHasFixedSize(true);
        etGroupSearch = (EditText) findViewById(R.id.et_search);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.green),
                ContextCompat.getColor(this, R.color.blue));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Setting 1 makes hideProgress stop the swipe spinner, which SwipeRefreshLayout is
                // already showing.
                progressType = 1;
                getGroupList();
            }
        });

        etGroupSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView edittext, int actionId, KeyEvent event) {

                // The search key only hides the keyboard and warns when offline; the list is not
                // filtered here. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) PostMessageGroupListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etGroupSearch.getWindowToken(), 0);
                    if (!Constants.isInternetAvailable()) {
                        Toast.makeText(getApplicationContext(), "No Internet Connection, try later.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

                return false;
            }


        });


        etGroupSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etGroupSearch.setCursorVisible(true);
                } else {
                    etGroupSearch.setCursorVisible(false);
                }
                // Spaces are stripped as they are typed, e.g. "ab c" becomes "abc". The setText
                // call runs afterTextChanged again, which finds no space and stops, and the cursor
                // is moved to the end.
                if (etGroupSearch.getText().toString().contains(" ")) {
                    etGroupSearch.setText(etGroupSearch.getText().toString().replaceAll(" ", ""));
                    etGroupSearch.setSelection(etGroupSearch.getText().length());
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        rvData.addOnItemTouchListener(new RecycleViewItemClickListener(PostMessageGroupListActivity.this, new RecycleViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes totalGroups, the same list handed to the adapter, so both have
                // the same order.
                selectedGroup = totalGroups.get(position);
                if (selectedGroup != null) {
                    Intent intent = new Intent(PostMessageGroupListActivity.this, PostMessageActivity.class);
                    intent.putExtra("isImage", isImage);
                    intent.putExtra("selectedGroup", selectedGroup);
                    intent.putExtra("text", shareText);
                    intent.putExtra("image", imageUri);
                    // The grant flags pass read and write access on the shared content URI to
                    // PostMessageActivity, which loads it with Glide.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                    // Closing the picker means Back from PostMessageActivity does not return to
                    // this list.
                    PostMessageGroupListActivity.this.finish();

                } else {
                    Toast.makeText(PostMessageGroupListActivity.this, "Unable to share message, please try again later.", Toast.LENGTH_SHORT).show();
                }


            }
        }));
        ApplicationController.sendTrackerAppScreen(this, Constants.GA_GROUPS_LIST_SCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search text is cleared and the list reloaded each time the screen comes back to the
        // foreground.
        etGroupSearch.setText("");
        showProgress();
        getGroupList();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_topbar_leftarrow) {
            this.finish();
        }
    }

    private void setView() {

        adapter = new PostMessageAdapter(PostMessageGroupListActivity.this, totalGroups);
        rvData.setAdapter(adapter);
    }

    /**
     * This will show the progress indicator
     */
    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }

    }

    /**
     * This will hide the progress indicator
     */
    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Reset to 0 so the next onResume load uses the plain progress bar again.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    void handleSendText(Intent intent) {
        shareText = intent.getStringExtra(Intent.EXTRA_TEXT);

    }

    void handleSendImage(Intent intent) {
        imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

    }

    private void getGroupList() {
        // A new list on each call, so a refresh replaces the previous contents.
        totalGroups = new ArrayList<>();
        List<GroupMember> leaderGroupList = GroupDB.getInstance().getGroups(Constants.GroupUID, "Leader");
        List<GroupMember> memberGroupList = GroupDB.getInstance().getGroups(Constants.GroupUID, "Member");


        if (leaderGroupList != null && !leaderGroupList.isEmpty()) {
            for (int i = 0; i < leaderGroupList.size(); i++) {
                // Leader groups are kept when the direct-replies value is "1", "3" or "4", while
                // member groups further down are kept only for "4". For example, a leader group
                // with "3" is listed but a member group with "3" is not. Leader groups come first
                // in the list.
                if (leaderGroupList.get(i).getIsDirectRepliesOn().equalsIgnoreCase("1")
                        || leaderGroupList.get(i).getIsDirectRepliesOn().equalsIgnoreCase("3")
                        || leaderGroupList.get(i).getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                    totalGroups.add(leaderGroupList.get(i));
                }
            }
        }

        if (memberGroupList != null && !memberGroupList.isEmpty()) {
            for (int i = 0; i < memberGroupList.size(); i++) {
                if (memberGroupList.get(i).getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                    totalGroups.add(memberGroupList.get(i));
                }
            }
        }


        if (totalGroups != null && !totalGroups.isEmpty()) {
            setView();
            hideProgress();
        } else {
            // Nothing to post to, so the screen closes after the toast.
            Toast.makeText(PostMessageGroupListActivity.this, "No groups found to display, please try later.", Toast.LENGTH_SHORT).show();
            hideProgress();
            finish();
        }


    }
}
