/*
 * Serves as the entry screen for groups, where the user can join by code, search, create a group,
 * or log in. Joining depends on a stored key_uid. Without one, it requests group details as a
 * GroupsList and, on rc 0, goes to signup carrying that group. With one, it sends a join request
 * parsed as a Group and, on rc 0, opens GroupListActivity. Constants.GroupUID controls whether the
 * login link shows and whether creating needs signup first. A RESULT_OK from signup, login, search
 * or create refreshes GroupUID and moves to the group list.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupsList;
import com.mirivex.groupchat.ui.activities.user.GroupLoginActivity;
import com.mirivex.groupchat.ui.activities.user.GroupSignupActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class GroupWelcome extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener {

    private EditText etGroupId;
    private View btnSearchGroup, btnCreateGroup;
    private TextView tvJoin;
    private TextView tvLogin;

    /**
     * Request codes used by onClick and onGsonReceived; onActivityResult handles both the same
     * way.
     */
    private int SELECT_GROUP = 102;
    private int SIGNUP = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the is_teamreach setup the layout goes straight to setContentView instead of the base
        // frame's setContentPane.
        if (getResources().getBoolean(R.bool.is_teamreach)) {

            setContentView(R.layout.groupchat_welcome_layout);

        } else {

            setContentPane(R.layout.groupchat_welcome_layout);

        }

        initWelcomeLayout();

        ApplicationController.sendTrackerAppScreen(this, Constants.GA_GROUP_HOME_SCREEN);

    }

    private void initWelcomeLayout() {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_welcome);
        ImageView icon = (ImageView) findViewById(R.id.iv_group_welcome);
        TextView welcomeText = (TextView) findViewById(R.id.tv_group_welcome);
        TextView tvCreate = (TextView) findViewById(R.id.tv_group_create);

        // Only background, icon, create-text visibility and welcome text differ by setup; with
        // isGroupFlagOn, the create text is hidden and a shorter welcome is shown.
        if (getResources().getBoolean(R.bool.is_teamreach)) {

            layout.setBackgroundDrawable(ContextCompat.getDrawable(GroupWelcome.this,
                    R.drawable.teamreach_groups_background));

            icon.setImageResource(R.drawable.group_icon);

            tvCreate.setVisibility(View.INVISIBLE);

            welcomeText.setText("Welcome to TeamReach!\nStay up to date by joining your\nteam, group or club.");

        } else {

            layout.setBackgroundDrawable(ContextCompat.getDrawable(GroupWelcome.this,
                    R.drawable.groups_background));

            icon.setImageResource(R.drawable.denali_groupchat_header);

            tvCreate.setVisibility(View.VISIBLE);

            if(ApplicationController.isGroupFlagOn) {

                welcomeText.setText("Welcome to Groups!\n\n");

                tvCreate.setVisibility(View.INVISIBLE);

            } else {

                welcomeText.setText("Welcome to Groups!\nStay up to date by joining your\nteam, group or club.");

            }

        }

        String groupsTitle = getResources().getString(R.string.groups);

        if (groupsTitle != null) {

            this.titleTextView.setText(groupsTitle);

        }

        etGroupId = (EditText) findViewById(R.id.et_group_id);
        btnSearchGroup = findViewById(R.id.btn_search_group);
        btnCreateGroup = findViewById(R.id.btn_create_group);
        tvJoin = (TextView) findViewById(R.id.tv_join_group);
        tvLogin = (TextView) findViewById(R.id.tv_login);

        etGroupId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The join text shows for any non-empty input, including whitespace only.
                if (s.length() > 0) {
                    tvJoin.setVisibility(View.VISIBLE);
                } else {
                    tvJoin.setVisibility(View.GONE);
                }
            }
        });

        etGroupId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // GO triggers join only if the trimmed code is non-empty; for "  " it returns
                // false, so the action is not consumed and no request is sent.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (etGroupId.getText().toString().trim().isEmpty())
                        return false;

                    tvJoin.performClick();
                    return true;
                }
                return false;
            }
        });

        // Starts hidden; the watcher above reveals it once text is entered.
        tvJoin.setVisibility(View.GONE);
        tvJoin.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnSearchGroup.setOnClickListener(this);
        btnCreateGroup.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the login link disappears after returning from a login that
        // set GroupUID.
        tvLogin.setVisibility(Constants.GroupUID != null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();

        bundle.putBoolean("is_search", true);

        if (v.getId() == R.id.btn_search_group) {

            Intent intent = new Intent(this, SearchGroupActivity.class);

            startActivityForResult(intent, SELECT_GROUP);

        } else if (v.getId() == R.id.tv_join_group) {

            // The progress bar stays visible until onGsonReceived hides it.
            progressBar.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(etGroupId.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            ArrayList<NameValuePair> paramList = new ArrayList<>();

            paramList.add(new BasicNameValuePair("action", "join"));
            paramList.add(new BasicNameValuePair("gi", etGroupId.getText().toString()));
            // A null or empty uid counts as not signed in.
            String uid = DataManager.getInstance().getString("key_uid", null);
            String feedUrl;
            DownloadOrRetreiveTask downloadTask;
            if (uid == null || uid.isEmpty()) {
                // Not signed in: look up the group details first
                feedUrl = Constants.buildFeedUrl(context, R.string.group_details_feed, paramList);

                // The model class passed here decides which branch onGsonReceived takes:
                // GroupsList for details, Group for a join.
                downloadTask = new DownloadOrRetreiveTask(context, "group_details", null, "group_details", feedUrl, new GroupsList(), GroupsList.class, true, this);
            } else {
                paramList.add(new BasicNameValuePair("uid", uid));
                feedUrl = Constants.buildFeedUrl(context, R.string.group_join_feed, paramList);

                downloadTask = new DownloadOrRetreiveTask(context, "join_group", null, "join_group", feedUrl, new Group(), Group.class, true, this);
            }
            downloadTask.execute();
        } else if (v.getId() == R.id.btn_create_group) {
            // Creating requires a signed-in user; without GroupUID, signup runs first with
            // isJoinGroup false. A signed-in user goes straight to CreateGroupActivity, and its
            // RESULT_OK leads onActivityResult to the group list.
            if (Constants.GroupUID == null) {
                Intent intent = new Intent(context, GroupSignupActivity.class);
                intent.putExtra("signin", true);
                intent.putExtra("isJoinGroup", false);

                startActivityForResult(intent, SIGNUP);
            } else {
                Intent intent = new Intent(context, CreateGroupActivity.class);
                intent.putExtra("is_from_list", false);

                startActivityForResult(intent, SELECT_GROUP);
            }

        } else if (v.getId() == R.id.tv_login) {
            Intent intent = new Intent(context, GroupLoginActivity.class);
            intent.putExtra("signin", true);

            startActivityForResult(intent, SIGNUP);
        }
    }

    /**
     * OK empties the code field, and through the watcher this hides the join text again.
     */
    private void noGroupAlert() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Please try entering the Group Code again or contact a group member for the code.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            etGroupId.setText("");
                        }
                    }).create().show();
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * A non-200 result or null object only hides the progress bar. On a GroupsList with rc 0,
     * signup opens carrying the group detail and isJoinGroup true. On a Group with rc 0,
     * key_first_visit is set and the list opens. Any other rc or type falls through to
     * noGroupAlert.
     */
    @Override
    public void onGsonReceived(Object obj, int result) {
        progressBar.setVisibility(View.GONE);
        if (result == 200) {

            if (obj != null) {
                if (obj instanceof GroupsList) {
                    GroupsList gspList = (GroupsList) obj;

                    if (gspList != null && gspList.getRc() == 0) {
                        Intent intent = new Intent(context, GroupSignupActivity.class);
                        intent.putExtra("group", gspList.getGroupDetail());
                        intent.putExtra("isJoinGroup", true);

                        startActivityForResult(intent, SIGNUP);
                        return;
                    }
                } else if (obj instanceof Group) {
                    Group grp = (Group) obj;

                    if (grp != null && grp.getRc() == 0) {
                        DataManager.getInstance().setBoolean("key_first_visit", true);

                        Intent intent = new Intent(context, GroupListActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                noGroupAlert();

            }
        }
    }

    /**
     * Only RESULT_OK counts. For either request code, GroupUID is reloaded from key_uid, which
     * signup or login may have just stored, and the list replaces this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == SIGNUP || requestCode == SELECT_GROUP) {
            Constants.GroupUID = DataManager.getInstance().getString("key_uid", null);

            Intent i1 = new Intent(context, GroupListActivity.class);
            startActivity(i1);
            finish();
        }

    }
}
