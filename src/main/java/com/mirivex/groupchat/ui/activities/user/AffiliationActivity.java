/*
 * Collects either an official email address or a free-text affiliation from the user and sends it,
 * with the stored user id, to a group member approval feed. onCreate reads the join and update
 * flags and a group from the launching intent, and initUI wires both buttons. Each click sets
 * isAffiliation before submitRequest shows a progress dialog and starts a download task that
 * reports back to onGsonReceived. On a successful UserData reply the flags, group and reply go to
 * ActivationCodeActivity, and this screen finishes with RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class AffiliationActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    private TextView tvEmailHeader;
    private EditText etEmail, etAffiliationText;
    private TextView tvSubmit, tvContinue;
    /**
     * isAffiliation is set by onClick just before each request and decides which field
     * submitRequest sends.
     */
    private boolean isJoinGroup, isUpdate, isAffiliation;
    private Members joinGroup;
    private UserData userData;
    private String userId;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource flag picks the layout route: one uses setContentView and clears the top bar
        // background, the other uses setContentPane and hides the header layout.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.activity_affiliation);
            this.findViewById(R.id.common_topbar_layout).setBackgroundDrawable(null);
        } else {
            setContentPane(R.layout.activity_affiliation);
            this.findViewById(R.id.header_layout).setVisibility(View.GONE);
        }


        Intent intent = this.getIntent();
        isJoinGroup = intent.getBooleanExtra("isJoinGroup", false);
        // When the extras are absent, is_update defaults to true and isJoinGroup to false; both
        // are passed on unchanged to ActivationCodeActivity.
        isUpdate = intent.getBooleanExtra("is_update", true);
        joinGroup = intent.getParcelableExtra("group");
        ((TextView) findViewById(R.id.common_topbar_title)).setText("Confirmation");
        ApplicationController.sendTrackerAppScreen(AffiliationActivity.this, this.getClass().getSimpleName());

        // The user id is read once here; if nothing is stored it is the empty string, and
        // submitRequest sends it as "uid" as is.
        userId = DataManager.getInstance().getString("key_uid", "");

        initUI();
    }

    private void initUI() {
        tvEmailHeader = (TextView) findViewById(R.id.tv_email_header);
        // The stored AutoApprovalText is appended to the header only when it is non-empty;
        // otherwise the plain sentence is shown.
        if (!TextUtils.isEmpty(DataManager.getInstance().getString("AutoApprovalText", ""))) {
            tvEmailHeader.setText("To create new Group instantly, please resubmit with your official domain email address " + DataManager.getInstance().getString("AutoApprovalText", ""));
        } else {
            tvEmailHeader.setText("To create new Group instantly, please resubmit with your official domain email address");
        }
        etEmail = (EditText) findViewById(R.id.et_email);
        etAffiliationText = (EditText) findViewById(R.id.et_affiliation_text);

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvContinue = (TextView) findViewById(R.id.tv_continue);

        tvSubmit.setOnClickListener(this);
        tvContinue.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            // The email is saved under key_email before the request is made, so it stays saved
            // even if the server rejects it.
            if (!TextUtils.isEmpty(etEmail.getText().toString())) {
                DataManager.getInstance().setString("key_email", etEmail.getText().toString());
                isAffiliation = false;
                submitRequest();
            } else {
                Toast.makeText(AffiliationActivity.this, "Field can not be blank.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.tv_continue) {
            // The affiliation path sends only the free text and leaves key_email untouched.
            if (!TextUtils.isEmpty(etAffiliationText.getText().toString())) {
                isAffiliation = true;
                submitRequest();
            } else {
                Toast.makeText(AffiliationActivity.this, "Field can not be blank.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onGsonReceived(Object feedObject, int taskId) {
        // The dialog is dismissed on every callback, whatever the taskId. This relies on
        // submitRequest having called showProgress, which creates mProgressDialog.
        dismissProgress();
        // Only taskId 200 is handled; any other id just closes the progress dialog.
        if (taskId == 200) {
            if (feedObject instanceof UserData) {
                userData = (UserData) feedObject;
                // An rc of 0 means success; any other rc goes to the message-only branch below.
                if (userData != null && userData.getRc() == 0) {

                    // An auto-approval value of 0 forwards at once. Any other value first shows
                    // the server message in a dialog that cannot be cancelled, and forwards only
                    // when Ok is tapped.
                    if (userData.getIsAutoApproval() == 0) {
                        // The current email field text is copied into the reply before it is
                        // forwarded, on either submit path.
                        userData.setEmail(etEmail.getText().toString());
                        DataManager.getInstance().setBoolean("key_affiliation", true);
                        Intent intent = new Intent(AffiliationActivity.this, ActivationCodeActivity.class);
                        intent.putExtra("group", joinGroup);
                        intent.putExtra("isJoinGroup", isJoinGroup);
                        intent.putExtra("is_update", isUpdate);
                        intent.putExtra("userData", userData);
                        startActivityForResult(intent, 0);
                        // The result is set and the screen finished right after launching the next
                        // activity, so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        try {
                            AlertDialog.Builder alert = new AlertDialog.Builder(AffiliationActivity.this);
                            alert.setMessage(userData.getRm());
                            alert.setCancelable(false);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    userData.setEmail(etEmail.getText().toString());
                                    DataManager.getInstance().setBoolean("key_affiliation", true);
                                    Intent intent = new Intent(AffiliationActivity.this, ActivationCodeActivity.class);
                                    intent.putExtra("group", joinGroup);
                                    intent.putExtra("isJoinGroup", isJoinGroup);
                                    intent.putExtra("is_update", isUpdate);
                                    intent.putExtra("userData", userData);
                                    startActivityForResult(intent, 0);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            alert.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        // A failure shows a dialog only when the reply carries a non-empty
                        // message; otherwise nothing is shown.
                        if (userData != null && !TextUtils.isEmpty(userData.getRm())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(AffiliationActivity.this);
                            alert.setMessage(userData.getRm());
                            alert.setCancelable(false);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parameters are built in a fixed shape: "uid" always, then "af" with act "1" for affiliation
     * text, or "e" with act "0" for an email.
     */
    private void submitRequest() {
        showProgress();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("uid", userId));
        if (isAffiliation) {
            nameValuePairs.add(new BasicNameValuePair("af", etAffiliationText.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("act", "1"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("e", etEmail.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("act", "0"));
        }

        String url = Constants.buildFeedUrl(AffiliationActivity.this, R.string.group_member_approval_type_feed, nameValuePairs);
        // The userData field is passed in as the task's object; it is null until a first reply has
        // arrived.
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "affiliation", null, "affiliation",
                url, userData, UserData.class, true, this);
        task.execute();
    }

    /**
     * A new dialog is created on each call. BadTokenException from show is caught so a closing
     * window doesn't crash, and the transparent background and custom layout are applied after
     * show.
     */
    private void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        try {
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mProgressDialog.setContentView(R.layout.layout_progress);
    }

    /**
     * This assumes showProgress ran first; mProgressDialog is null until then.
     */
    protected void dismissProgress() {
        mProgressDialog.dismiss();

    }
}
