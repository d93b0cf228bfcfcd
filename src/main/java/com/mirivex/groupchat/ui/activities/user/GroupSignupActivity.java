/*
 * Lets a user pick email, Google or Facebook sign-in to join or create a group, or to switch the
 * login method of an existing account. It turns the chosen provider's profile into a UserData that
 * goes to launchRegistrationActivity. Intent extras read in onCreate set the mode: a loginInfo
 * extra means reconnect mode, otherwise isJoinGroup picks join or create. Google replies come
 * through onActivityResult and handleSignInResult, and Facebook replies come through the
 * CallbackManager and a Graph request. launchRegistrationActivity either opens
 * RegisterUserActivity or, when Constants.GroupUID is set, sends a login-settings request whose
 * reply reaches onGsonReceived; both success paths end this activity with RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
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
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.setting.PrivacyPolicyActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class GroupSignupActivity extends BaseFrameActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        OnGsonRetreivedListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult checks it before looking at the
     * result code, so a cancelled sign-in still reaches handleSignInResult.
     */
    final int RC_SIGN_IN = 0;
    /**
     * Request code for EmailSinginActivity in reconnect mode; a RESULT_OK reply under it finishes
     * this activity with RESULT_OK.
     */
    final int RC_DISCONNECT = 101;
    private GoogleApiClient mGoogleApiClient;
    private TextView tvMessage;
    private ImageView ivIcon, ivEmailJoin, ivGoogleJoin, ivFacebookJoin;
    private TextView tvTitle;
    /**
     * Group being joined, read from the intent only in join mode; otherwise it stays null and is
     * still put into the RegisterUserActivity intent.
     */
    private Members group;
    /**
     * signinMode only swaps the three button images for their sign-in versions; it does not change
     * which flow runs.
     */
    boolean isJoinGroup, signinMode;
    private String TAG = this.getClass().getSimpleName();

    //Facebook Signin
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Non-null only when the caller passed a loginInfo extra; that puts onCreate into reconnect
     * mode, which takes priority over isJoinGroup for the screen text and title.
     */
    private UserData userLoginInfo = null;
    /**
     * True only while onActivityResult handles an RC_SIGN_IN reply, so handleSignInResult starts
     * registration for a Google sign-in the user asked for, but not for the silent sign-in run in
     * onStart.
     */
    private boolean googleSignInRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_signup_layout);
        // All setup runs inside one try; if a step throws, the exception is printed and the steps
        // after it do not run.
        try {
            Intent intent = getIntent();
            isJoinGroup = intent.getBooleanExtra("isJoinGroup", false);
            signinMode = intent.getBooleanExtra("signin", false);
            userLoginInfo = intent.getParcelableExtra("loginInfo");
            if (isJoinGroup) {
                group = intent.getParcelableExtra("group");

                setActivityTitle("Join Group");
            } else {
                setActivityTitle("Create Group");
            }
            tvMessage = (TextView) findViewById(R.id.tv_message);
            ivIcon = (ImageView) findViewById(R.id.iv_icon);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            ivEmailJoin = (ImageView) findViewById(R.id.iv_email_join);
            ivGoogleJoin = (ImageView) findViewById(R.id.iv_google_join);
            ivFacebookJoin = (ImageView) findViewById(R.id.iv_facebook_join);

            if (ApplicationController.isXXHighResolution) {
                ivEmailJoin.setImageDrawable(Utils.resizeToXXhdpi(context, ivEmailJoin.getDrawable()));
                ivGoogleJoin.setImageDrawable(Utils.resizeToXXhdpi(context, ivGoogleJoin.getDrawable()));
                ivFacebookJoin.setImageDrawable(Utils.resizeToXXhdpi(context, ivFacebookJoin.getDrawable()));
            }

            ivEmailJoin.setOnClickListener(this);
            ivGoogleJoin.setOnClickListener(this);
            ivFacebookJoin.setOnClickListener(this);


            // Reconnect mode hides the terms text and the button for the login type already in
            // use; for example, loginInfo with type "2" hides only the Google button, leaving
            // email and Facebook as choices.
            if (userLoginInfo != null) {

                ((TextView) findViewById(R.id.tv_terms)).setVisibility(View.GONE);

                tvMessage.setText("Please select how you would like to\nreconnect.");
                setActivityTitle("Login Settings");

                if (userLoginInfo.getLoginType().equals("0")) {//Email
                    ivEmailJoin.setVisibility(View.GONE);
                } else if (userLoginInfo.getLoginType().equals("2")) {// Google
                    ivGoogleJoin.setVisibility(View.GONE);
                } else if (userLoginInfo.getLoginType().equals("1")) {//Facebook
                    ivFacebookJoin.setVisibility(View.GONE);
                }

                // Replaces the listener set above, so in reconnect mode the email button opens
                // EmailSinginActivity under RC_DISCONNECT instead of going through onClick and
                // launchRegistrationActivity.
                ivEmailJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupSignupActivity.this, EmailSinginActivity.class);
                        startActivityForResult(intent, RC_DISCONNECT);
                    }
                });

            } else if (isJoinGroup) {
                ((TextView) findViewById(R.id.tv_terms)).setVisibility(View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                // An empty icon string is turned into null so Picasso shows the placeholder
                // instead of loading a blank path; this branch needs group to be non-null from the
                // intent.
                Picasso.with(context).load(TextUtils.isEmpty(group.getIcon()) ? null : group.getIcon()).placeholder(R.drawable.imageprogress).
                        transform(new CircleTransform()).
                        resize(Constants.bigProfile, Constants.bigProfile).into(ivIcon);
                tvTitle.setText(group.getName());

            } else {
                ((TextView) findViewById(R.id.tv_terms)).setVisibility(View.VISIBLE);
                tvMessage.setText("Please select how you would like\nto sign in to create your group.");
            }

            if(signinMode){
                ivEmailJoin.setImageDrawable(getResources().getDrawable(R.drawable.email_signin));
                ivGoogleJoin.setImageDrawable(getResources().getDrawable(R.drawable.google_signin));
                ivFacebookJoin.setImageDrawable(getResources().getDrawable(R.drawable.facebook_signin));



            }

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Builds tappable links inside the terms text; each phrase must appear in that text
            // for its span range to be valid.
            TextView tvTerms = (TextView) findViewById(R.id.tv_terms);

            String textStr = tvTerms.getText().toString();

            // Spans go onto a new Spannable copy of the text, which is applied with setText once
            // both links are added.
            Spannable spanRTxt = Spannable.Factory.getInstance().newSpannable(textStr);

            String CreatorStr = "terms of service";
            //Term of service
            ClickableSpan tocClick = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("title", "Terms of Service");
                    intent.putExtra("url", getResources().getString(
                            R.string.Group_Legalinfo_Termurl));
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Drops the default link underline; the color and bold spans added below mark
                    // the link instead.
                    ds.setUnderlineText(false);

                }

            };

            // Searching a Locale.US lower-cased copy lets the text use any casing, and the offsets
            // still fit the original string because lower-casing these letters keeps its length.
            int indexOf = textStr.toLowerCase(Locale.US).lastIndexOf(
                    CreatorStr);

            // Example: if "terms of service" starts at 30, the span covers 30 up to 46, the
            // phrase's 16 characters.
            int endindexOf = indexOf + CreatorStr.length();
            spanRTxt.setSpan(tocClick, indexOf, endindexOf,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanRTxt.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.black)), indexOf, endindexOf,
                    0);

            spanRTxt.setSpan(new StyleSpan(Typeface.BOLD), indexOf, endindexOf,
                    0);

            //Privacy policy
            CreatorStr = "privacy policy";
            ClickableSpan CreatorClick = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("title", "Privacy Policy");
                    intent.putExtra("url", getResources().getString(
                            R.string.Group_Legalinfo_Privacyurl));
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);

                }

            };

            // Same lookup for "privacy policy", 14 characters long, reusing indexOf and endindexOf
            // from the first link.
            indexOf = textStr.toLowerCase(Locale.US).lastIndexOf(
                    CreatorStr);


            endindexOf = indexOf + CreatorStr.length();
            spanRTxt.setSpan(CreatorClick, indexOf, endindexOf,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanRTxt.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.black)), indexOf, endindexOf,
                    0);

            spanRTxt.setSpan(new StyleSpan(Typeface.BOLD), indexOf, endindexOf,
                    0);
            tvTerms.setText(spanRTxt);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text
            // keeps its styling but neither onClick runs.
            tvTerms.setMovementMethod(LinkMovementMethod.getInstance());


            //Facebook Signin
            callbackManager = CallbackManager.Factory.create();
            // The Facebook callback is registered on callbackManager, which only gets results that
            // the final branch of onActivityResult forwards to it.
            loginManager = LoginManager.getInstance();

            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {


                    // On login success a Graph "me" request fetches the profile asynchronously;
                    // registration starts from its callback, not from onSuccess.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try {
                                        UserData userData = new UserData();
                                        // A null profile object leads to no registration, and the
                                        // user stays on this screen.
                                        if (object != null) {

                                            if (object.has("id")) {
                                                String id = object.getString("id");
                                                if (null != id && !id.isEmpty()) {
                                                    userData.setFaceBookId(id);

                                                }
                                            }

                                            if (object.has("name")) {
                                                String firstName = object.getString("name");
                                                if (null != firstName && !firstName.isEmpty())
                                                    userData.setFirstName(firstName);

                                            }

                                            // first_name is read after name, so when both exist
                                            // first_name wins; for example, name "Jo Park" with
                                            // first_name "Jo" leaves the first name as "Jo".
                                            if (object.has("first_name")) {
                                                String firstName = object.getString("first_name");
                                                if (null != firstName && !firstName.isEmpty())
                                                    userData.setFirstName(firstName);

                                            }

                                            if (object.has("last_name")) {
                                                String lastName = object.getString("last_name");
                                                if (null != lastName && !lastName.isEmpty())
                                                    userData.setLastName(lastName);

                                            }
                                            // Type "1" is the value this Facebook path uses; the
                                            // Facebook session is logged out before the data is
                                            // passed on to registration.
                                            userData.setLoginType("1");
                                            loginManager.logOut();
                                            launchRegistrationActivity(userData);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    Bundle parameters = new Bundle();
                    // Asks for id, name, email, first_name and last_name; the callback copies only
                    // the id and the name fields into UserData.
                    parameters.putString("fields", "id,name,email,first_name,last_name");
                    request.setParameters(parameters);
                    // Run it
                    request.executeAsync();

                }

                @Override
                public void onCancel() {
                    Log.e("GroupSignupActivity", "onCancel");

                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e("GroupSignupActivity", "FacebookException" + exception.getMessage());
                }
            });

            ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Runs a silent Google sign-in each time the activity starts; because
        // googleSignInRequested is false here, a successful result only signs the cached account
        // out and starts no registration.
        super.onStart();

        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.  Cross-device
            // single sign-on will occur in this branch.
            progressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible while the silent attempt is pending and is hidden
            // before the result is handled.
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
     * Acts only on success: it builds UserData from the account, launches registration if the user
     * asked for Google sign-in, then signs out of Google in either case. A failed result is only
     * logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            Log.i(TAG, "Google login was successful");
            GoogleSignInAccount acct = result.getSignInAccount();
            UserData data = getProfileInformation(acct);
            if (data != null && googleSignInRequested) {
                launchRegistrationActivity(data);
            }
            signOut();

        }
    }

    /**
     * Opens Google's sign-in screen; the reply comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out only when the client exists and is connected; the returned status is ignored.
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
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Called by the auto-managed Google client when it cannot connect; the user sees a short
     * toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, "Connection failed", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * The order of checks matters. RC_SIGN_IN is handled first whatever the result code. Next,
     * RESULT_OK replies from RegisterUserActivity (100) and EmailSinginActivity (RC_DISCONNECT)
     * finish this activity with RESULT_OK. Every other reply, including Facebook's, goes to
     * callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The flag is set only around the synchronous handleSignInResult call, so this path
            // alone launches registration from a Google result.
            googleSignInRequested = true;
            handleSignInResult(result);
            googleSignInRequested = false;
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK);
            GroupSignupActivity.this.finish();
        } else if (resultCode == RESULT_OK && requestCode == RC_DISCONNECT) {
            setResult(RESULT_OK);
            GroupSignupActivity.this.finish();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The email button builds a bare UserData of type "0" and goes straight to registration;
        // the Google and Facebook buttons start provider flows whose results arrive later.
        int id = v.getId();
        if (id == R.id.iv_email_join) {
            UserData userData = new UserData();
            userData.setLoginType("0");
            launchRegistrationActivity(userData);
        } else if (id == R.id.iv_google_join) {
            signIn();
        } else if (id == R.id.iv_facebook_join) {
            // Only the public_profile permission is requested.
            LoginManager.getInstance().logInWithReadPermissions(this,Arrays.asList("public_profile"));
        }
    }

    /**
     * Two paths. With no Constants.GroupUID, RegisterUserActivity opens under request 100,
     * carrying the group, the join flag and the provider data. Otherwise the profile stored in
     * DataManager, plus this login type, is sent as a login-settings request, and onGsonReceived
     * handles the reply.
     */
    private void launchRegistrationActivity(UserData data) {
        if (com.mirivex.groupchat.utilities.Constants.GroupUID == null) {

            Intent intent = new Intent(GroupSignupActivity.this, RegisterUserActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("isJoinGroup", isJoinGroup);
            intent.putExtra("user_data", data);
            startActivityForResult(intent, 100);
        } else {

            progressBar.setVisibility(View.VISIBLE);

            // Missing stored values default to empty strings, so each of these parameters is
            // always sent.
            String uid = DataManager.getInstance().getString("key_uid", "");
            String firstName = DataManager.getInstance().getString("key_first_name", "");
            String lastName = DataManager.getInstance().getString("key_last_name", "");
            String emailAddress = DataManager.getInstance().getString("key_email", "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            String deviceId = new DeviceUuidFactory(context).getDeviceUuid();
            params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
            params.add(new BasicNameValuePair("uid", uid));
            // A null device id is sent as an empty string.
            params.add(new BasicNameValuePair("d", (deviceId == null) ? "" : deviceId));
            params.add(new BasicNameValuePair("lf", data.getLoginType()));
            params.add(new BasicNameValuePair("fn", firstName));
            params.add(new BasicNameValuePair("e", emailAddress));
            params.add(new BasicNameValuePair("ln", lastName));

            // lid carries the Google id for type "2" and the Facebook id for type "1"; email type
            // "0" sends no lid.
            if(data.getLoginType().equalsIgnoreCase("2"))
                params.add(new BasicNameValuePair("lid", data.getGoogleId()));
            else if(data.getLoginType().equalsIgnoreCase("1"))
                params.add(new BasicNameValuePair("lid", data.getFaceBookId()));


            String url = Constants.buildFeedUrl(this, R.string.group_member_login_settings, params);

            new DownloadOrRetreiveTask(this, "forgot_password", null, "forgot_password", url, new com.mirivex.groupchat.mvp.data.Group(),
                    com.mirivex.groupchat.mvp.data.Group.class, true, this).execute();

        }
    }

    /**
     * Maps a Google account to a UserData of type "2"; a null account shows a toast and returns
     * null, which makes handleSignInResult skip registration.
     */
    private UserData getProfileInformation(GoogleSignInAccount pef) {
        UserData userData = null;
        try {
            if (pef != null) {
                String personName = pef.getGivenName();
                String personPhotoUrl = "";
                // The photo URL is kept only when both the URI and its path are non-null;
                // otherwise an empty string is stored.
                if (pef.getPhotoUrl() != null) {
                    if (pef.getPhotoUrl().getPath() != null) {
                        personPhotoUrl = pef.getPhotoUrl().toString();
                    }
                }

                String email = pef.getEmail();

                String id = pef.getId();

                userData = new UserData();
                userData.setLoginType("2");
                userData.setGoogleId(id);
                userData.setFirstName(personName);
                // An empty or null family name is stored as an empty string, not null.
                if (!TextUtils.isEmpty(pef.getFamilyName())) {
                    userData.setLastName(pef.getFamilyName());
                } else {
                    userData.setLastName("");
                }
                userData.setEmail(email);
                userData.setPhoto(personPhotoUrl);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return userData;
    }

    @Override
    public void onGsonReceived(Object o, int requestCode) {
        progressBar.setVisibility(View.GONE);
        if (requestCode == 200) {
            Group group = (Group) o;
            if (group != null) {
                if (group.getRc() == 0) {
                    setResult(RESULT_OK);
                    GroupSignupActivity.this.finish();
                } else {
                    Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
