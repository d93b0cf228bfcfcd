package com.mirivex.groupchat.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.user.GroupSignupActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class LoginSettingsActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener, TextWatcher {

    TextView socialEmailId, loginMessage;
    EditText etOldPass, etNewPass, etVerifyPass;
    View tvSubmit;
    View social_layout, email_layout;
    ImageView socialIcon;
    View accountType;
    View disConnect, disEmailConnect;
    final int RE_CONNECT = 102;
    UserData data = null;
    boolean isSocialLogin = false;
    private boolean isFromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_login_settings);
        setActivityTitle("Login Settings");

        social_layout = findViewById(R.id.layout_social_login);
        email_layout = findViewById(R.id.layout_email_login);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            isFromLogin = bundle.getBoolean("is_from_login");

            data = bundle.getParcelable("user_data");
        }

        if (!isFromLogin) {
            if (data == null) {
                Toast.makeText(context, "Invalid user details !", Toast.LENGTH_SHORT).show();
                return;
            }

            if (data.getLoginType().equalsIgnoreCase("1") || data.getLoginType().equalsIgnoreCase("2")) {
                isSocialLogin = true;
            }
        }

        if (isSocialLogin) {
            initSocialLayout();
        } else {
            initEmailLayout();
        }

        ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());

    }

    /**
     * Initialize views for social login
     */
    private void initSocialLayout() {
        social_layout.setVisibility(View.VISIBLE);
        socialIcon = (ImageView) findViewById(R.id.iv_social_icon);
        disConnect = findViewById(R.id.tv_disconnect);
        socialEmailId = (TextView) findViewById(R.id.tv_social_email);

        socialIcon.setImageResource(data.getLoginType().equalsIgnoreCase("1") ? R.drawable.ic_fb : R.drawable.ic_google);
        socialEmailId.setText(data.getEmail());

        if (data.getLoginType().equals("1")) {
            TextView tv = (TextView) findViewById(R.id.tv_account_type);
            tv.setText("You can reconnect using gmail\naccount");
        }

        disConnect.setOnClickListener(this);
    }

    /**
     * Initialize views for email login
     */
    private void initEmailLayout() {

        email_layout.setVisibility(View.VISIBLE);

        loginMessage = (TextView) findViewById(R.id.tv_login_mail);
        etOldPass = (EditText) findViewById(R.id.et_old_password);
        etNewPass = (EditText) findViewById(R.id.et_new_password);
        etVerifyPass = (EditText) findViewById(R.id.et_verify_password);
        tvSubmit = findViewById(R.id.tv_submit);

        if (isFromLogin) {
            etOldPass.setVisibility(View.GONE);
        } else {
            etOldPass.setVisibility(View.VISIBLE);
        }

        etOldPass.addTextChangedListener(this);
        etNewPass.addTextChangedListener(this);
        etVerifyPass.addTextChangedListener(this);
        loginMessage.setText(data.getEmail());

        tvSubmit.setOnClickListener(this);

        disEmailConnect = findViewById(R.id.tv_email_disconnect);
        disEmailConnect.setOnClickListener(this);
        disEmailConnect.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (v.getId() == R.id.tv_submit) {
            if (Constants.isInternetAvailable()) {
                submitResetRequest();
            } else
                Toast.makeText(LoginSettingsActivity.this, "Please connect to Internet.", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.tv_disconnect || v.getId() == R.id.tv_email_disconnect) {
            if (Constants.isInternetAvailable()) {
                Intent gcLogin = new Intent(LoginSettingsActivity.this, GroupSignupActivity.class);
                gcLogin.putExtra("loginInfo", data);
                startActivityForResult(gcLogin, RE_CONNECT);
            } else
                Toast.makeText(LoginSettingsActivity.this, "Please connect to Internet.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Submit reset password request to server.
     */
    private void submitResetRequest() {
        String oldPass = etOldPass.getText().toString();
        String newPass = etNewPass.getText().toString();
        String verifyPass = etVerifyPass.getText().toString();

        if ((!isFromLogin && oldPass.isEmpty()) || newPass.isEmpty() || verifyPass.isEmpty()) {
            Toast.makeText(context, "Please fill all fields.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPass.equals(verifyPass)) {
            Toast.makeText(context, "New password and verify password doesn't match", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        nameValuePairs.add(new BasicNameValuePair("e", data.getEmail()));
        nameValuePairs.add(new BasicNameValuePair("p", newPass));
        nameValuePairs.add(new BasicNameValuePair("op", oldPass));
        // the passwords go in the body of a POST, not in the URL
        String url = Constants.buildFeedUrl(this, R.string.group_member_password_update);

        DownloadOrRetreiveTask dTask = new DownloadOrRetreiveTask(this, "group_chats", null, "group_chats", url, new Group(), Group.class, nameValuePairs, "POST", true, this);
        progressBar.setVisibility(View.VISIBLE);
        dTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RE_CONNECT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onGsonReceived(Object gsonData, int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode == 200 && gsonData != null) {

            Group group = (Group) gsonData;

            if (group.getRc() == 0) {
                Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String oldPass = etOldPass.getText().toString();
        String newPass = etNewPass.getText().toString();
        String verifyPass = etVerifyPass.getText().toString();

        if ((!isFromLogin && (oldPass == null || oldPass.isEmpty())) || newPass == null || newPass.isEmpty() || verifyPass == null || verifyPass.isEmpty()) {
            tvSubmit.setBackgroundResource(R.drawable.rectangle_dark_gray);
        } else {
            tvSubmit.setBackgroundResource(R.drawable.rectangle_blue);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
