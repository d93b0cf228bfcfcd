/*
 * Takes a four-digit activation code typed into four single-character boxes and sends it to the
 * server, or asks the server to resend the code. There are two server variants, chosen by the
 * is_teamreach resource. All replies come back through onGsonReceived, which uses the
 * serverRequest field to tell which request a reply belongs to, so that field must be set before
 * each request is sent. On success the user goes to UpdatePasswordActivity, joins a group with a
 * second request, or moves to the group creation or group list screens. Leaving with back clears
 * the stored login.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.group.CreateGroupActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.util.ArrayList;

public class ActivationCodeActivity extends BaseFrameActivity implements View.OnClickListener,
        OnGsonRetreivedListener {

    private EditText etCode1, etCode2, etCode3, etCode4;
    private TextView tvSubmit, tvMessage, tvResend, tvEmailHeader;
    /**
     * Read from DataManager in onCreate and sent with every request.
     */
    private String userId = "";
    private String userEmail = "";
    private String code1, code2, code3, code4;
    /**
     * Comes from the launching intent. It is passed to the download task as the object to fill,
     * and is replaced by the parsed reply.
     */
    private UserData userData;
    private ProgressDialog mProgressDialog;
    /**
     * Group the user is joining. Only read when isJoinGroup is set after a successful activation.
     */
    private Members joinGroup;
    private boolean isJoinGroup, isUpdate;
    /**
     * Tells onGsonReceived which request a reply answers. It goes from REQUEST_ACTIVATION to
     * REQUEST_JOIN_FRAGMENT when a join follows activation.
     */
    private int serverRequest = 0;
    private static final int REQUEST_ACTIVATION = 0;
    private static final int REQUEST_RESEND_CODE = 1;
    private static final int REQUEST_JOIN_FRAGMENT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The teamreach variant fills the whole window. The other variant sits inside the base
        // frame with its own header hidden.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.groupchat_user_activation);
        } else {
            setContentPane(R.layout.groupchat_user_activation);
            findViewById(R.id.header_layout).setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        isJoinGroup = intent.getBooleanExtra("isJoinGroup", false);
        isUpdate = intent.getBooleanExtra("is_update", false);
        joinGroup = intent.getParcelableExtra("group");
        userData = intent.getParcelableExtra("userData");

        // The title follows the flow the user came from: an update shows "Groups", otherwise it
        // shows join or create.
        if (isUpdate == false) {
            if (isJoinGroup) {
                ((TextView) findViewById(R.id.common_topbar_title)).setText("Join Group");
            } else {
                ((TextView) findViewById(R.id.common_topbar_title)).setText("Create Group");
            }
        } else {
            ((TextView) findViewById(R.id.common_topbar_title)).setText("Groups");
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.groupchat_login_layout);

        ImageView ivBG = (ImageView) findViewById(R.id.iv_bg);
        ImageView ivGroupWelcome = (ImageView) findViewById(R.id.iv_group_welcome);

        if (getResources().getBoolean(R.bool.is_teamreach)) {
            findViewById(R.id.common_topbar_layout).setBackgroundDrawable(null);
            ivBG.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.teamreach_groups_background));
            ivGroupWelcome.setImageResource(R.drawable.group_icon);
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            ivBG.setVisibility(View.GONE);
            ivGroupWelcome.setVisibility(View.GONE);
            findViewById(R.id.layout_enter_activation).setVisibility(View.VISIBLE);
        }

        // These are saved before this screen opens. An empty uid or email is still sent as is.
        userEmail = DataManager.getInstance().getString("key_email", "");
        userId = DataManager.getInstance().getString("key_uid", "");

        initView();
    }

    @Override
    protected void onBackButtonPressed(View v) {

        // Leaving before activation clears the stored session, so the user has to sign in again.
        doLogOut();
        super.onBackButtonPressed(v);
    }

    @Override
    public void onBackPressed() {

        doLogOut();
        super.onBackPressed();
    }

    /**
     * Clears the group UID, the security token and the stored uid, names, role and email, so no
     * half-registered user stays signed in.
     */
    private void doLogOut() {

        Constants.GroupUID = null;
        DataManager.getInstance().setString("key_uid", null);
        DataManager.getInstance().setString("key_first_name", null);
        DataManager.getInstance().setString("key_last_name", null);
        DataManager.getInstance().setString("key_user_role", null);
        DataManager.getInstance().setString("key_email", null);
        ApplicationController.securityToken = null;
    }

    public void initView() {

        etCode1 = (EditText) findViewById(R.id.et_code_1);
        etCode2 = (EditText) findViewById(R.id.et_code_2);
        etCode3 = (EditText) findViewById(R.id.et_code_3);
        etCode4 = (EditText) findViewById(R.id.et_code_4);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvResend = (TextView) findViewById(R.id.tv_resend);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(userEmail);
        tvEmailHeader = (TextView) findViewById(R.id.tv_email_header);

        // Only the non-teamreach layout shows the resend link, so REQUEST_RESEND_CODE can only be
        // sent from that variant.
        if (!getResources().getBoolean(R.bool.is_teamreach)) {
            tvEmailHeader.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvMessage.setTextColor(ContextCompat.getColor(this, R.color.black));

            tvEmailHeader.setText("We emailed your code to:");
            tvEmailHeader.setGravity(Gravity.LEFT);
            tvMessage.setGravity(Gravity.LEFT);

            tvResend.setVisibility(View.VISIBLE);
            tvResend.setOnClickListener(this);
        }

        tvSubmit.setOnClickListener(this);

        // Each of the first three boxes moves focus to the next box once it holds one character,
        // so the code can be typed without tapping.
        etCode1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 1)
                    etCode2.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 1)
                    etCode3.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 1)
                    etCode4.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The last box submits through tvSubmit, so the keyboard's submit action and the button
        // share one path.
        etCode4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.submit || actionId == EditorInfo.IME_NULL) {
                    tvSubmit.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_submit) {
            // The keyboard is hidden before validation so the progress dialog and any toast are
            // not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Nothing is sent unless all four boxes have text.
            if (checkValidation()) {
                code1 = etCode1.getText().toString();
                code2 = etCode2.getText().toString();
                code3 = etCode3.getText().toString();
                code4 = etCode4.getText().toString();

                serverRequest = REQUEST_ACTIVATION;
                // The four boxes are joined in order. Boxes holding 4, 7, 1 and 9 send "4719".
                activateUserOrResendCode(code1 + code2 + code3 + code4);
            }
        } else if (v.getId() == R.id.tv_resend) {
            serverRequest = REQUEST_RESEND_CODE;
            // A resend sends no code, only action 2.
            activateUserOrResendCode(null);
        }
    }

    @Override
    public void onGsonReceived(Object object, int responseCode) {

        // This runs first so the dialog closes on every reply, including failures.
        dismissProgress();
        if (responseCode == 200) {

            if (serverRequest == REQUEST_ACTIVATION) {
                if (getResources().getBoolean(R.bool.is_teamreach)) {

                    // The teamreach activation reply is read as UserData. An rc of 0 means
                    // success, and the user goes on to set a password.
                    userData = (UserData) object;

                    if (userData != null && userData.getRc() == 0) {
                        DataManager.getInstance().setBoolean("key_active", true);
                        Intent intent = new Intent(ActivationCodeActivity.this, UpdatePasswordActivity.class);
                        intent.putExtra("user_email", userEmail);
                        intent.putExtra("user_data", userData);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server message (rm) is shown when there is one, otherwise a fixed
                        // text.
                        Toast.makeText(context, userData != null ? userData.getRm() : "Activation failed",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {

                    userData = (UserData) object;

                    if (userData != null && userData.getRc() == 0) {

                        // Clearing isPushCheckDone before registering makes push registration run
                        // again for the newly active user.
                        ApplicationController.isPushCheckDone = false;
                        MirivexFCMInstanceIDService.doPushRegistration();

                        DataManager.getInstance().setBoolean("key_active", true);
                        // After activation the next screen depends on the intent flags. An update
                        // goes to the group list, a join sends a second request, and anything else
                        // opens group creation.
                        if (!isUpdate) {
                            if (isJoinGroup) {

                                // The second request reuses this callback, so serverRequest
                                // changes before it is sent. The reply is parsed as a Group.
                                serverRequest = REQUEST_JOIN_FRAGMENT;
                                ArrayList<NameValuePair> queryFields = new ArrayList<NameValuePair>();
                                queryFields.add(new BasicNameValuePair("uid", userId));
                                queryFields.add(new BasicNameValuePair("gi", joinGroup.getGroupIdentifier()));

                                String url = Constants.buildFeedUrl(ActivationCodeActivity.this,
                                        R.string.group_join_feed, queryFields);

                                DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(
                                        ActivationCodeActivity.this, "join_group", null,
                                        "group_members", url, new Group(),
                                        Group.class, true, ActivationCodeActivity.this);
                                task.execute();
                                // A new dialog is shown for the join request because the
                                // activation dialog was closed at the top of this method.
                                showProgress();
                            } else {
                                Intent intent = new Intent(ActivationCodeActivity.this,
                                        CreateGroupActivity.class);
                                setResult(RESULT_OK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(ActivationCodeActivity.this,
                                    GroupListActivity.class);
                            setResult(RESULT_OK);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Toast.makeText(context, userData != null ? userData.getRm() : "Activation failed",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (serverRequest == REQUEST_JOIN_FRAGMENT && object instanceof Group) {
                Group group = (Group) object;
                if (group != null) {
                    if (group.getRc() != 0)
                        Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Builds the query for the current serverRequest and starts the download. A null
     * activationCode is only expected when resending.
     */
    private void activateUserOrResendCode(String activationCode) {

        showProgress();
        ArrayList<NameValuePair> queryFields = new ArrayList<NameValuePair>();
        queryFields.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        queryFields.add(new BasicNameValuePair("uid", userId));

        String url = "";
        // The teamreach variant also sends the email and uses the password-reset code feed with
        // parameter "c". The other variant uses the member activation feed with parameter "ac". In
        // both, action 1 activates and action 2 resends.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            queryFields.add(new BasicNameValuePair("e", userEmail));

            if (serverRequest == REQUEST_ACTIVATION) {
                queryFields.add(new BasicNameValuePair("c", activationCode));
                queryFields.add(new BasicNameValuePair("action", "1"));
            } else if (serverRequest == REQUEST_RESEND_CODE) {
                queryFields.add(new BasicNameValuePair("action", "2"));
            }

            url = Constants.buildFeedUrl(ActivationCodeActivity.this,
                    R.string.group_password_reset_code_validate, queryFields);
        } else {

            if (serverRequest == REQUEST_ACTIVATION) {
                queryFields.add(new BasicNameValuePair("ac", activationCode));
                queryFields.add(new BasicNameValuePair("action", "1"));
            } else if (serverRequest == REQUEST_RESEND_CODE) {
                queryFields.add(new BasicNameValuePair("action", "2"));
            }

            url = Constants.buildFeedUrl(ActivationCodeActivity.this,
                    R.string.group_member_activation, queryFields);
        }

        // userData is passed as the object to fill, and the reply comes back to onGsonReceived as
        // UserData.
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(
                ActivationCodeActivity.this, "group_member_activation", null,
                "group_member_activation", url, userData, UserData.class, true,
                ActivationCodeActivity.this);
        task.execute();
    }

    /**
     * A new dialog is made on every call, and mProgressDialog points only to the newest one.
     */
    private void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        // show() can fail with BadTokenException when the window is no longer valid. The error is
        // logged and the setup below still runs.
        try {
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        mProgressDialog.setCancelable(false);
        // The transparent background and custom layout are set after show(), so only
        // layout_progress is visible.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.layout_progress);
    }

    /**
     * Closes only the dialog from the latest showProgress call, and expects showProgress to have
     * run first.
     */
    protected void dismissProgress() {
        mProgressDialog.dismiss();
    }

    /**
     * Checks all four boxes and returns false if any one is empty.
     */
    private boolean checkValidation() {

        boolean ret = true;
        if (!Validation.hasText(etCode1))
            ret = false;
        if (!Validation.hasText(etCode2))
            ret = false;
        if (!Validation.hasText(etCode3))
            ret = false;
        if (!Validation.hasText(etCode4))
            ret = false;

        return ret;
    }
}
