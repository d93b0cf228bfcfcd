/*
 * Collects a four-digit code from four separate boxes and sends it to the password-reset code
 * feed, along with the user id and e-mail taken from the launching intent. Focus jumps forward as
 * each box gets a digit. The same request builder also asks the server to send the code again. The
 * serverRequest field records which of the two requests was sent, so onGsonReceived, which the
 * download task calls back, knows how to read the reply. Only a validation that returns result
 * code 0 moves on, passing the returned user data to the next screen and closing this one.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * Second step of a forgotten password: the 4-digit code e-mailed to "user_email" (user "user_id"). A valid code
 * leads to UpdatePasswordActivity; the code can be sent again.
 */
public class PasswordActivationCodeActivity extends BaseFrameActivity implements View.OnClickListener,
        OnGsonRetreivedListener {

    /**
     * Each value is sent as it stands in the "action" query field, so changing one changes the
     * request the server receives.
     */
    private static final int REQUEST_VALIDATE = 1;
    private static final int REQUEST_RESEND_CODE = 2;

    private EditText[] etCodes;
    private String userId, userEmail;
    /**
     * Set just before each call to validateOrResendCode and read both there and when the reply
     * arrives; a second tap before the reply comes back overwrites it.
     */
    private int serverRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_user_activation);
        setActivityTitle("Reset Password");

        userId = getIntent().getStringExtra("user_id");
        userEmail = getIntent().getStringExtra("user_email");

        findViewById(R.id.header_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_bg).setVisibility(View.GONE);
        findViewById(R.id.iv_group_welcome).setVisibility(View.GONE);
        findViewById(R.id.layout_enter_activation).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_email_header)).setText("We emailed your code to:");
        ((TextView) findViewById(R.id.tv_message)).setText(userEmail);
        TextView tvResend = (TextView) findViewById(R.id.tv_resend);
        tvResend.setVisibility(View.VISIBLE);
        tvResend.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        etCodes = new EditText[]{(EditText) findViewById(R.id.et_code_1), (EditText) findViewById(R.id.et_code_2),
                (EditText) findViewById(R.id.et_code_3), (EditText) findViewById(R.id.et_code_4)};
        // move on to the next box once a digit is typed
        for (int i = 0; i < etCodes.length - 1; i++) {
            final EditText next = etCodes[i + 1];
            etCodes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus moves only when the box holds exactly one character, so deleting a
                    // digit back to empty leaves focus where it is.
                    if (s.length() == 1)
                        next.requestFocus();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            StringBuilder code = new StringBuilder();
            for (EditText etCode : etCodes) {
                // Any empty box ends the click silently, with no request and no message; otherwise
                // digits are joined in box order, so boxes "1", "2", "3", "4" give "1234".
                if (!Validation.hasText(etCode)) {
                    return;
                }
                code.append(etCode.getText().toString());
            }
            // Must be set before the call, because validateOrResendCode reads it to decide whether
            // to add the code field.
            serverRequest = REQUEST_VALIDATE;
            validateOrResendCode(code.toString());
        } else if (v.getId() == R.id.tv_resend) {
            serverRequest = REQUEST_RESEND_CODE;
            // Resend passes null, but the code field is added only for validation, so the null
            // never reaches the query.
            validateOrResendCode(null);
        }
    }

    private void validateOrResendCode(String code) {
        // Shown here and hidden again at the top of onGsonReceived, whatever the reply.
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> queryFields = new ArrayList<>();
        queryFields.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        queryFields.add(new BasicNameValuePair("uid", userId));
        queryFields.add(new BasicNameValuePair("e", userEmail));
        if (serverRequest == REQUEST_VALIDATE) {
            queryFields.add(new BasicNameValuePair("c", code));
        }
        queryFields.add(new BasicNameValuePair("action", String.valueOf(serverRequest)));
        String url = Constants.buildFeedUrl(this, R.string.group_password_reset_code_validate, queryFields);
        // The last argument is this activity, so the reply comes back in onGsonReceived.
        new DownloadOrRetreiveTask(this, "group_password_reset_code_validate", null,
                "group_password_reset_code_validate", url, new UserData(), UserData.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object object, int responseCode) {
        progressBar.setVisibility(View.GONE);
        // A non-200 reply ends here with no message, after the progress bar has already been
        // hidden.
        if (responseCode != 200) {
            return;
        }
        UserData userData = (UserData) object;
        // Result code 0 moves on only for validation; a successful resend falls through and shows
        // the server message, if there is one.
        if (userData != null && userData.getRc() == 0 && serverRequest == REQUEST_VALIDATE) {
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            intent.putExtra("user_email", userEmail);
            intent.putExtra("user_data", userData);
            startActivity(intent);
            // Finishing removes the code screen, so Back from the new password screen does not
            // return here.
            finish();
        } else if (userData != null && userData.getRm() != null) {
            Toast.makeText(this, userData.getRm(), Toast.LENGTH_SHORT).show();
        } else if (serverRequest == REQUEST_VALIDATE) {
            Toast.makeText(this, "Activation failed", Toast.LENGTH_SHORT).show();
        }
    }
}
