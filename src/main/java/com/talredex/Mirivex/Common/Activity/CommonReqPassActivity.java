/*
 * Takes an e-mail address, checks it against the platform's e-mail pattern, and posts a form to a
 * link taken from a Security object passed in the intent. That object also supplies the prompt
 * text, the set of parameters to send and the success message, so onCreate must have read it
 * before any submit can run. While a request is in flight the submit button is hidden and a
 * progress bar shown. Both result callbacks restore them and report the outcome with a toast.
 */
package com.talredex.Mirivex.Common.Activity;

import android.annotation.TargetApi;
import android.app.Service;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Security;
import com.talredex.Mirivex.FeedDownloader.AsyncRequestTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * Lets the user request a password by e-mail for a protected section
 */
public class CommonReqPassActivity extends BaseFrameActivity implements
        OnDataReceivedListener {

    protected EditText email = null;
    protected ImageView logo;
    private AsyncRequestTask asyncRequestTask;
    protected View submitButton;
    protected ProgressBar submitProgress;
    protected TextView message;
    /**
     * Read once in onCreate from the "Security" extra; onCreate and every method below dereference
     * it.
     */
    protected Security security;

    private OnClickListener reqPwdSubmitListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.FROYO)
        public void onClick(View view) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            // Hides the keyboard before validating, so the error label or progress bar is not
            // covered.
            imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

            String userEmail = email.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                submitReqPassword(userEmail);
            } else {//failed to pass the email address pattern
                // On a failed match no request is sent; only the error label is made visible.
                TextView errorMessage = (TextView) findViewById(R.id.common_reqpass_email_error);
                errorMessage.setVisibility(TextView.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.common_reqpassword_main);
        setActivityTitle("Request Password");

        // When the intent has no extras, security stays null.
        if (getIntent().getExtras() != null) {//get the security settings
            security = (Security) getIntent().getExtras().getParcelable("Security");
        }
        submitButton = findViewById(R.id.common_reqpass_submit);
        submitButton.setFocusableInTouchMode(false);
        submitProgress = (ProgressBar) findViewById(R.id.common_reqpass_progressBar);
        email = (EditText) findViewById(R.id.common_reqpass_email);

        /**
         * request protected password tell them to be request it
         */
        message = (TextView) findViewById(R.id.common_reqpass_reqmessage);
        // The prompt text telling the user how to request access comes from the Security settings.
        message.setText(security.getProtectedReqStr());
        logo = (ImageView) findViewById(R.id.common_reqpass_logo);
        logo.setImageDrawable(Utils.getCustomDrawable(context, R.drawable.loginlogo));

        // On extra-extra-high resolution devices, the logo set just above is replaced by a resized
        // copy.
        if (ApplicationController.isXXHighResolution) {
            logo.setImageDrawable(Utils.resizeToXXhdpi(context,
                    logo.getDrawable()));
        }
        submitButton.setOnClickListener(reqPwdSubmitListener);

        // Keeps the keyboard closed when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /*
      * This is the method which extracts Security object string and then
     * performs http posting using params
     */
    void submitReqPassword(String emailValue) {
        submitProgress.setVisibility(View.VISIBLE);
        // Hiding the button prevents a second submit until onDataReceived or onDataReceiveError
        // shows it again.
        submitButton.setVisibility(View.INVISIBLE);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Each field is added only when the Security parameter set names it.
        if (security.getProtectedReqParams().contains("email")) {
            nameValuePairs
                    .add(new BasicNameValuePair("email", emailValue));
        }

        if (security.getProtectedReqParams().contains("i")) {
            // The "i" parameter carries the app's instanceName string resource.
            nameValuePairs.add(new BasicNameValuePair("i", getResources()
                    .getString(R.string.instanceName)));
        }

        byte[] data = null;
        // The pairs are encoded as a POST body string, then turned into bytes with the platform
        // default charset.
        data = Utils.encodePostBody(nameValuePairs).getBytes();
        // This activity is passed both as the context and as the listener that receives
        // onDataReceived or onDataReceiveError.
        asyncRequestTask = new AsyncRequestTask(this,
                200, security.getProtectedReqLink(), data, this);
        asyncRequestTask.execute();

    }

    /*
     * This method gets status code 200 ok after successful posting.
	 */
    public void onDataReceived(int statusCode, String responseFullPath) {
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        // Only status 200 counts as success and shows the Security response text; any other code
        // delivered here shows the generic failure toast.
        if (statusCode == 200) {//after successful posting you will get status code 200 ok
            Toast.makeText(context, security.getProtectedResponseStr(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,
                    "Unable to RequestPassword, Please try again!",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /*
       * This method gets called when error at network, if status code is not
	 * 200 it indicates erro at network level e.g. timeout problem.
	 */
    public void onDataReceiveError(int statusCode, int errorType,
                                   String errorMessage) {
        // Restores the same controls as onDataReceived, so the user can submit again after a
        // network error.
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        Toast.makeText(context,
                "Unable to RequestPassword, Please try again!",
                Toast.LENGTH_SHORT).show();
    }
}
