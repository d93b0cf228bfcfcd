/*
 * Signs a user in to the group service by one of three routes: email and password, Facebook, or
 * Google. Each route builds a request to the group_member_reassign feed with a
 * DownloadOrRetreiveTask, and every reply lands in onGsonReceived. Email login is checked by
 * checkValidation and sent as a POST body. The Facebook and Google routes first get an account id
 * from their SDK into the shared lid field and put it in the URL with lf set to 1 or 2. onStart
 * tries a silent Google sign-in, so a cached account logs in without a tap. When rc is 0,
 * onGsonReceived saves the user's uid, role, names and email in DataManager, restarts push
 * registration and finishes with RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The class plays three roles: click listener for four views, response listener for all three
 * login tasks, and failure listener for the auto-managed Google client. progressBar and context
 * come from BaseFrameActivity.
 */
public class GroupLoginActivity extends BaseFrameActivity implements View.OnClickListener,
        OnGsonRetreivedListener, GoogleApiClient.OnConnectionFailedListener {

    private EditText etEmail, etPassword;
    private TextView tvForgotPassword;

    /**
     * email and password are set only by the password field's editor action, just before
     * attemptEmailLogin reads them.
     */
    private String password;
    /**
     * lid starts empty and is overwritten with the Facebook or Google account id just before the
     * matching attempt method reads it.
     */
    private String email, lid = "";

    private ImageView ivGroupWelcome, ivLoginGoogle, ivLoginFacebook;

    private String TAG = this.getClass().getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    /**
     * onActivityResult routes request code 0 to Google sign-in handling; every other code goes to
     * the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 0;

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Each attempt method replaces this with a fresh Group, and onGsonReceived replaces it again
     * with the parsed reply.
     */
    private Group group;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The is_teamreach flag picks how the layout is attached: setContentView replaces the
        // whole window and clears the top bar background, while setContentPane places it inside
        // the base frame and hides its header. Both branches then look up iv_group_welcome and
        // iv_root, so the layout must contain them either way.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.groupchat_login_layout);
            ivGroupWelcome = (ImageView) findViewById(R.id.iv_group_welcome);
            ivGroupWelcome.setImageResource(R.drawable.group_icon);
            findViewById(R.id.common_topbar_layout).setBackgroundDrawable(null);
            ImageView ivRoot = (ImageView) findViewById(R.id.iv_root);
            ivRoot.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.teamreach_groups_background));
        } else {
            setContentPane(R.layout.groupchat_login_layout);
            ivGroupWelcome = (ImageView) findViewById(R.id.iv_group_welcome);
            ivGroupWelcome.setImageResource(R.drawable.denali_groupchat_header);
            findViewById(R.id.header_layout).setVisibility(View.GONE);
            ImageView ivRoot = (ImageView) findViewById(R.id.iv_root);
            ivRoot.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.groups_background));
        }

        // Hidden at start; onStart may show it again while a silent Google sign-in is pending.
        progressBar.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.common_topbar_title);
        tvTitle.setText("Login");
        findViewById(R.id.common_topbar_leftarrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupLoginActivity.this.finish();
            }
        });

        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivLoginGoogle = (ImageView) findViewById(R.id.iv_login_google);
        ivLoginFacebook = (ImageView) findViewById(R.id.iv_login_facebook);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);

        // Runs for the login IME action or for an Enter key-down, which arrives as IME_NULL with a
        // non-null event. It returns true whether or not validation passes, and a failed
        // validation shows no message from this handler.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.login || (id == EditorInfo.IME_NULL && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (checkValidation()) {
                        email = etEmail.getText().toString();
                        password = etPassword.getText().toString();
                        attemptEmailLogin();
                    }
                    return true;
                }
                return false;
            }
        });
        ivLoginGoogle.setOnClickListener(this);
        ivLoginFacebook.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);

        /**
         * **********************Google
         * Login********************************************
         */
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /*
																 * OnConnectionFailedListener
																 */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // The registered callback fires only if activity results reach callbackManager, which is
        // done in the default branch of onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                // A Graph "me" request asks for id, name and email, but only the id is used. It
                // goes into lid, the SDK session is logged out, and then the group login starts.
                // If reading the id throws, the exception is printed and no group login is
                // attempted.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    lid = object.getString("id").toString();
                                    loginManager.logOut();
                                    attemptFacebookLogin();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("GroupLoginActivity", "FacebookException" + e.getMessage());
            }
        });
        ApplicationController.sendTrackerAppScreen(this, this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {

        // Google and Facebook show the progress bar before handing off to their SDKs; the bar is
        // hidden again in onActivityResult or onGsonReceived.
        int id = v.getId();
        if (id == R.id.iv_login_google) {
            progressBar.setVisibility(View.VISIBLE);
            signIn();
        } else if (id == R.id.iv_login_facebook) {
            progressBar.setVisibility(View.VISIBLE);
            // Only public_profile is requested; the result comes back through onActivityResult to
            // callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else if (id == R.id.tv_forgot_password) {
            // Started without a request code, so nothing here waits for the reset screen's result.
            Intent resetPassword = new Intent(this, ForgotPasswordActivity.class);
            startActivity(resetPassword);
        } else if (id == R.id.login) {
            // the Log In button signs in as the password field's login action does
            etPassword.onEditorAction(R.id.login);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check for an existing Google Sign In account.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // This runs on every start. On success, handleSignInResult immediately starts a group
        // login and then signs out of Google.
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the asynchronous silent sign-in to finish.
            progressBar.setVisibility(View.VISIBLE);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    progressBar.setVisibility(View.GONE);
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Used by both the silent and the interactive sign-in. A failed result does nothing beyond the
     * log line. attemptGoogleLogin copies lid into the request before signOut runs, so signing out
     * does not affect the login in progress.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in with Google: log in to the group service with the account id.
            Log.i(TAG, "Google login was successful");

            GoogleSignInAccount acct = result.getSignInAccount();
            lid = acct.getId();
            attemptGoogleLogin();
            signOut();

        }
    }

    /**
     * Opens the interactive account picker; its result returns to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Sign-out is skipped when the client is null or not connected, and its result callback
     * ignores the status.
     */
    private void signOut() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {

                            @Override
                            public void onResult(Status status) {
                            }
                        });
            }
        }
    }

    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }


    /**
     * enableAutoManage reports client connection failures here; the user gets a toast and the
     * activity carries on.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(context, "Connection failed", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The bar is hidden before dispatch, whatever the request code. Any exception from
            // either handler is printed and swallowed.
            progressBar.setVisibility(View.GONE);
            switch (requestCode) {
                // Check for the request code supplied to startActivityForResult().
                case RC_SIGN_IN:
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                    break;
                default:
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends lf 0 with the password under key "p" in a POST body, tagged group_login.
     */
    private void attemptEmailLogin() {
        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> data = new ArrayList<>();

        data.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        data.add(new BasicNameValuePair("lf", "0"));
        data.add(new BasicNameValuePair("e", email));
        data.add(new BasicNameValuePair("p", password));

        // the password goes in the body of a POST, not in the URL
        String url = Constants.buildFeedUrl(this, R.string.group_member_reassign);

        group = new Group();
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "group_login", null, "group_login",
                url, group, Group.class, data, "POST", true, this);
        task.execute();
    }

    private void attemptFacebookLogin() {

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> data = new ArrayList<>();

        data.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        data.add(new BasicNameValuePair("lf", "1"));
        data.add(new BasicNameValuePair("lid", lid));

        // Unlike email login, the data goes into the URL through buildFeedUrl, and no method or
        // body is passed to the task. lf is 1 here.
        String url = Constants.buildFeedUrl(this, R.string.group_member_reassign, data);

        group = new Group();
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "fb_login", null, "fb_login",
                url, group, Group.class, true, this);
        task.execute();
    }

    private void attemptGoogleLogin() {

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> data = new ArrayList<>();

        data.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        // Same as attemptFacebookLogin apart from lf 2 and the google_login tag.
        data.add(new BasicNameValuePair("lf", "2"));
        data.add(new BasicNameValuePair("lid", lid));

        String url = Constants.buildFeedUrl(this, R.string.group_member_reassign, data);

        group = new Group();
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "google_login", null, "google_login",
                url, group, Group.class, true, this);
        task.execute();

    }

    /**
     * All three checks always run, without short-circuiting, and any single failure makes the
     * result false.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(etEmail))
            ret = false;
        if (!Validation.hasText(etPassword))
            ret = false;
        if (!Validation.isEmailAddress(etEmail, true))
            ret = false;
        return ret;
    }

    @Override
    public void onGsonReceived(Object gsonObject, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 only hides the progress bar, with no message.
        if (statusCode == 200) {
            group = (Group) gsonObject;
            // Success requires a parsed Group whose rc is 0; otherwise the failure toast at the
            // end is shown for all three routes.
            if (group != null && group.getRc() == 0) {
                DataManager.getInstance().setString("key_uid", group.getUid());
                DataManager.getInstance().setString("key_user_role", group.getRoleLabel());
                DataManager.getInstance().setString("key_first_name", group.getFirstName());
                DataManager.getInstance().setString("key_last_name", group.getLastName());
                // The reply's email is preferred. If it is missing or empty, the typed email field
                // is stored instead. For example, a Google login with an empty field and no email
                // in the reply stores an empty string.
                if (group.getEmail() != null && !TextUtils.isEmpty(group.getEmail())) {
                    DataManager.getInstance().setString("key_email", group.getEmail().toString());
                } else {
                    DataManager.getInstance().setString("key_email", etEmail.getText().toString());
                }
                DataManager.getInstance().setBoolean("key_first_visit", true);

                /*
                 * outside TeamReach, a create_access value of "1" marks the
                 * user as active
                 */
                if (!getResources().getBoolean(R.bool.is_teamreach) && group.getCreateAccess().equalsIgnoreCase("1")) {
                    DataManager.getInstance().setBoolean("key_active", true);
                }
                // The push-check flag is cleared before push registration starts.
                ApplicationController.isPushCheckDone = false;
                MirivexFCMInstanceIDService.doPushRegistration();
                // RESULT_OK tells the caller that DataManager now holds this user's uid, names and
                // email.
                setResult(Activity.RESULT_OK);
                finish();

            } else {
                Toast.makeText(context, "Login failed, Please try again", Toast.LENGTH_SHORT).show();

            }
        }
    }

}
