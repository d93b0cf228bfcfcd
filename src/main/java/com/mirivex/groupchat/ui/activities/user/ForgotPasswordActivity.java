/*
 * Asks for an account email, checks its format, and sends it with the instance name to the
 * group_member_forgot_password feed URL. Both the reset button and the keyboard action copy the
 * field into email and then call resetPassword. resetPassword opens a blocking progress dialog
 * before starting DownloadOrRetreiveTask. The task's answer arrives in onGsonReceived, which
 * dismisses that dialog. If getRc() is 0, it opens PasswordActivationCodeActivity with the
 * returned uid and the typed email, then closes this screen. The R.bool.is_teamreach flag picks
 * the layout host and images.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class ForgotPasswordActivity extends BaseFrameActivity implements View.OnClickListener,
        OnGsonRetreivedListener {

    private EditText etEmail;
    private String email;
    private TextView ivResetPassword;
    /**
     * Set to a new Group before each request, then replaced by the parsed response in
     * onGsonReceived.
     */
    private Group group;
    /**
     * Created by showProgress and used by dismissProgress. A response handled before showProgress
     * has run would find it null.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When is_teamreach is true, the layout fills the window and the top bar loses its
        // background. Otherwise the layout goes into the base frame and its header_layout is
        // hidden.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.groupchat_reset_password);
            findViewById(R.id.common_topbar_layout).setBackgroundDrawable(null);
        } else {
            setContentPane(R.layout.groupchat_reset_password);
            findViewById(R.id.header_layout).setVisibility(View.GONE);
        }

        ImageView ivBackground = (ImageView) findViewById(R.id.iv_bg);
        ImageView ivGroupWelcome = (ImageView) findViewById(R.id.iv_group_welcome);

        // The same flag picks the matching background and header image.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            ivBackground.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.teamreach_groups_background));
            ivGroupWelcome.setImageResource(R.drawable.group_icon);
        } else {
            ivBackground.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.groups_background));
            ivGroupWelcome.setImageResource(R.drawable.denali_groupchat_header);
        }

        TextView tvTitle = (TextView) findViewById(R.id.common_topbar_title);
        tvTitle.setText("Forgot Password");
        findViewById(R.id.common_topbar_leftarrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.this.finish();
            }
        });

        ivResetPassword = (TextView) findViewById(R.id.iv_reset_password);
        etEmail = (EditText) findViewById(R.id.et_email);
        // Sends taps on the reset button to this class's onClick below.
        ivResetPassword.setOnClickListener((View.OnClickListener) this);

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // The reset action id, or IME_NULL (the Enter key), runs the same path as the
                // button. It returns true even when validation fails, so the keyboard action is
                // consumed either way.
                if (id == R.id.reset || id == EditorInfo.IME_NULL) {
                    if (checkValidation()) {
                        // resetPassword reads the email field, not the EditText, so the text must
                        // be copied first.
                        email = etEmail.getText().toString();
                        resetPassword();
                    }
                    return true;
                }
                return false;
            }
        });
        ApplicationController.sendTrackerAppScreen(this, this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before validating, so any toast or later screen is not
        // covered by it.
        if (view.getId() == R.id.iv_reset_password) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 2);
            if (checkValidation()) {
                email = etEmail.getText().toString();
                resetPassword();
            }
        }
    }

    /**
     * Only the email format is checked. An empty field fails this check as well, so no request is
     * sent.
     */
    private boolean checkValidation() {
        boolean retVal = true;
        if (!Validation.isEmailAddress(etEmail, true)) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * The dialog is dismissed before the status is checked. A non-200 status gives no message and
     * leaves the user on this screen.
     */
    @Override
    public void onGsonReceived(Object gsonObject, int statusCode) {
        dismissProgress();
        if (statusCode == 200) {
            group = (Group) gsonObject;
            if (group != null && group.getRc() == 0) {
                Intent codeIntent = new Intent(this, PasswordActivationCodeActivity.class);
                // The uid comes from the response and the email from the field, so the next screen
                // gets both without another lookup.
                codeIntent.putExtra("user_id", group.getUid());
                codeIntent.putExtra("user_email", etEmail.getText().toString());
                startActivity(codeIntent);
                finish();
            } else {
                Toast.makeText(this, "Something went wrong, try later", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Shows the dialog first, so the user cannot act again while the request is running. Then it
     * sends the i and e pairs.
     */
    private void resetPassword() {
        this.showProgress();
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("i", getResources()
                .getString(R.string.instanceName)));
        data.add(new BasicNameValuePair("e", email));

        String url = Constants.buildFeedUrl(this, R.string.group_member_forgot_password, data);
        String reportType = "forgot_password";
        group = new Group();
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this,
                "forgot_password", null, reportType, url, group, Group.class,
                true, this);
        task.execute();
    }

    /**
     * A new dialog is made on every call. If the window is already gone, show() throws
     * BadTokenException, which is printed while the setup goes on. The dialog cannot be cancelled
     * with back, and its transparent window leaves only layout_progress visible.
     */
    private void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        try {
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.layout_progress);
    }

    /**
     * Dismisses the dialog most recently made by showProgress.
     */
    protected void dismissProgress() {
        mProgressDialog.dismiss();
    }
}
