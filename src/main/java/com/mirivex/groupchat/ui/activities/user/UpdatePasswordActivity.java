/*
 * Takes a new password, typed twice, for the email passed in the starting intent, and posts it
 * with the user's id to the password-update feed. onCreate reuses the login-settings layout and
 * hides the parts that do not apply. onClick checks the two fields and starts the request, and
 * onGsonReceived handles the reply. On a success code the reply handler stores that user as the
 * signed-in user and opens the group list. Both callbacks read the id from the intent's user data,
 * so the caller must supply it.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.util.ArrayList;

/**
 * Last step of a forgotten password: a new password for "user_email" ("user_data" is the user the code
 * belonged to). The user is then signed in and sees the group list.
 */
public class UpdatePasswordActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    private EditText etNewPass, etVerifyPass;
    private String userEmail;
    /**
     * Read once in onCreate and used again on submit and on the reply.
     */
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_login_settings);
        setActivityTitle("New Password");

        userEmail = getIntent().getStringExtra("user_email");
        userData = getIntent().getParcelableExtra("user_data");

        // Only the email section stays visible; the social login, old-password field and
        // disconnect link of the shared layout have no use in a reset.
        findViewById(R.id.layout_email_login).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_social_login).setVisibility(View.GONE);
        findViewById(R.id.et_old_password).setVisibility(View.GONE);
        findViewById(R.id.tv_email_disconnect).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_login_mail)).setText(userEmail);
        etNewPass = (EditText) findViewById(R.id.et_new_password);
        etVerifyPass = (EditText) findViewById(R.id.et_verify_password);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String newPass = etNewPass.getText().toString();
        // The empty check runs first, so two blank boxes give the fill-all message and never the
        // mismatch one.
        if (newPass.isEmpty() || etVerifyPass.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill all fields.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPass.equals(etVerifyPass.getText().toString())) {
            Toast.makeText(this, "New password and verify password doesn't match", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("uid", userData.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("e", userEmail));
        nameValuePairs.add(new BasicNameValuePair("p", newPass));
        // the password goes in the body of a POST, not in the URL
        String url = Constants.buildFeedUrl(this, R.string.group_member_password_update);
        // The spinner stays up until onGsonReceived hides it, which happens before any status
        // check.
        progressBar.setVisibility(View.VISIBLE);
        // The reply is parsed into Group, and the final argument makes this activity the listener
        // that receives onGsonReceived.
        new DownloadOrRetreiveTask(this, "group_chats", null, "group_chats", url, new Group(), Group.class, nameValuePairs,
                "POST", true, this).execute();
    }

    @Override
    public void onGsonReceived(Object gsonData, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A non-200 status or a missing body only hides the spinner; the user stays on the form
        // with no message.
        if (statusCode != 200 || gsonData == null) {
            return;
        }
        Group group = (Group) gsonData;
        // The server's message is shown for every parsed reply, but only rc 0 goes on to sign-in.
        Toast.makeText(this, group.getRm(), Toast.LENGTH_SHORT).show();
        if (group.getRc() == 0) {
            // signed in as the user whose password was reset
            DataManager.getInstance().setString("key_uid", userData.getUserId());
            DataManager.getInstance().setString("key_user_role", userData.getRoleLabel());
            DataManager.getInstance().setString("key_first_name", userData.getFirstName());
            DataManager.getInstance().setString("key_last_name", userData.getLastName());
            DataManager.getInstance().setString("key_email", userEmail);
            DataManager.getInstance().setBoolean("key_active", true);
            // Besides the persisted keys, the static GroupUID holds the active id in memory. The
            // security token is cleared and the push-check flag reset before push registration
            // runs again for this user.
            Constants.GroupUID = userData.getUserId();
            ApplicationController.securityToken = null;
            ApplicationController.isPushCheckDone = false;
            MirivexFCMInstanceIDService.doPushRegistration();

            Intent intent = new Intent(this, GroupListActivity.class);
            // CLEAR_TOP removes any activities above an existing group list in the task, and
            // finish() removes this screen, so back does not lead to the reset form.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
