/*
 * Lets a signed-in member set an email login: it checks an email and a password typed twice, then
 * posts them with the stored uid and names to the login-settings feed. The click handler runs
 * submitRequest, which validates the fields and starts a DownloadOrRetreiveTask. The task reports
 * back through onGsonReceived, which saves the email and finishes with RESULT_OK when the returned
 * Group's rc is 0. The progress bar is shown on submit and hidden on every validation exit and on
 * any response.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * progressBar and context are not declared here and come from BaseFrameActivity; this activity is
 * also the response listener for the task it starts.
 */
public class EmailSinginActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    /**
     * Bound once in onCreate; etEmail is read again in onGsonReceived, so the saved email is the
     * field's text at response time.
     */
    private EditText etEmail, etPassword, etConfirmPassword;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_email_signin_layout);
        setActivityTitle("Login Settings");
        etEmail = (EditText) findViewById(R.id.et_email_id);
        etPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_verify_password);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // submitRequest shows the bar again itself, so this line only makes it visible
                // slightly earlier.
                progressBar.setVisibility(View.VISIBLE);
                submitRequest();
            }
        });
        ApplicationController.sendTrackerAppScreen(this,
                this.getClass().getSimpleName());
    }

    private void submitRequest() {
        progressBar.setVisibility(View.VISIBLE);
        // These keys are written by GroupLoginActivity after a successful login; if they were
        // never stored, empty strings are sent.
        String uid = DataManager.getInstance().getString("key_uid", "");
        String firstName = DataManager.getInstance().getString("key_first_name", "");
        String lastName = DataManager.getInstance().getString("key_last_name", "");
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        // The format check runs before the emptiness check, so a malformed address returns here
        // with its own message.
        if (!Validation.isEmailAddress(etEmail, true)) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Invalid email Id", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any empty field, not only a mismatch, takes this branch and shows the same toast as the
        // mismatch at the end.
        if (password.length() == 0 || confirmPassword.length() == 0 || email.length() == 0) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Password doesn't match", Toast.LENGTH_SHORT).show();
        } else {
            if (password.equals(confirmPassword)) {
                ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
                // A null device id is sent as an empty "d" value rather than leaving the pair out.
                String uuid = new DeviceUuidFactory(context).getDeviceUuid();
                data.add(new BasicNameValuePair("i", getResources()
                        .getString(R.string.instanceName)));
                data.add(new BasicNameValuePair("uid", uid));
                data.add(new BasicNameValuePair("d", uuid != null ? uuid
                        : ""));
                data.add(new BasicNameValuePair("lf", "0"));
                data.add(new BasicNameValuePair("fn", firstName));
                data.add(new BasicNameValuePair("e", email));
                data.add(new BasicNameValuePair("ln", lastName));
                data.add(new BasicNameValuePair("pw", password));

                // the password goes in the body of a POST, not in the URL
                String url = Constants.buildFeedUrl(this, R.string.group_member_login_settings);
                // Passing Group.class makes the task parse the reply into a Group; passing this as
                // the listener routes it to onGsonReceived.
                DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this,
                        "forgot_password", null, "forgot_password",
                        url, new Group(), Group.class, data, "POST", true, this);
                task.execute();
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Password doesn't match", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGsonReceived(Object gsonObject, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 only hides the progress bar, with no message.
        if (statusCode == 200) {
            Group group = (Group) gsonObject;
            if (group != null) {
                // An rc of 0 saves the typed email, returns RESULT_OK and finishes; the toast
                // below still runs on both outcomes, showing the server's rm text.
                if (group.getRc() == 0) {
                    DataManager.getInstance().setString("key_email", etEmail.getText().toString());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
