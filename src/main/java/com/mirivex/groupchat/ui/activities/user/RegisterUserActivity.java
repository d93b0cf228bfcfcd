/*
 * Runs one screen in two modes, chosen in onCreate by whether Constants.GroupUID is set: a
 * new-user registration form, or an edit form for the signed-in user's profile plus settings
 * links. In new-user mode the user data comes from the intent, and the role is either fixed or
 * picked in a checkbox popup; updateUI then shows the fields that role needs. In edit mode the
 * profile comes from GroupDB, or from the network when it is not stored, and setView fills the
 * form. Both modes submit through checkValidation and AddUserTask, which posts the form from
 * submitRequest on a background thread and routes to activation, affiliation, group join or group
 * creation. Feed replies arrive in onGsonReceived, which tells them apart by the serverRequest
 * field, so joinFragment and logoutServer set that field before starting their downloads.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.group.CreateGroupActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.ui.activities.member.SelectRolesActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupIconsPickerActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupNotificationActivity;
import com.mirivex.groupchat.ui.activities.setting.LoginSettingsActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.ui.custom.UsPhoneNumberFormatter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own click listener for every tappable view, as the receiver of feed downloads, and
 * as the text watcher that recolours the submit button while the new-user form is typed in.
 */
public class RegisterUserActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener, TextWatcher {

    /**
     * Values stored in serverRequest and tested in onGsonReceived. REQUEST_GET_PROFILE equals
     * serverRequest's starting value of 0, so a feed reply that arrives before any other request
     * has been set is handled as a profile load.
     */
    private static final int REQUEST_GET_PROFILE = 0;
    private static final int REQUEST_JOIN_FRAGMENT = 1;
    private static final int REQUEST_LOGOUT = 2;
    /**
     * Request code for LoginSettingsActivity; a RESULT_OK reply from it makes this screen finish
     * with RESULT_OK as well.
     */
    final int RC_LOGIN_SETTINGS = 105;
    /**
     * Counts taps on the version label; handler clears it three seconds after the first tap, so
     * the dialog needs five taps inside that window.
     */
    int tapCount = 0;
    Handler handler = new Handler();
    /**
     * Working copies of the form, read from the EditTexts just before submit so that submitRequest
     * can use them off the main thread. staffSocailEmail and prevUserRole start as "" so the
     * equalsIgnoreCase calls made on them never hit null. imgProfile64String holds either a URL
     * handed back by the picker or a Base64-encoded image.
     */
    private String firstName, lastName, email, phone, roleParams, password, userRole, imgProfile64String, staffSocailEmail = "", prevUserRole = "";
    /**
     * editMode is fixed in onCreate from whether Constants.GroupUID is non-null; isJoinGroup comes
     * from the launching intent and, after registration, chooses between joining a group and
     * creating one.
     */
    private boolean editMode = false, isJoinGroup;
    private EditText etFirstName, etLastName, etEmail, etStaffEmail, etPhone, etPassword, etConfirmPassword, etAddParams;
    private TextView tvRole, tvEdit, tvSubmit, tvAddParams;
    private ImageView ivProfile;
    private String mCurrentPhotoPath = null;
    /**
     * Which feed request is pending, one of the REQUEST_ constants; onGsonReceived reads it to
     * decide how to parse the reply.
     */
    private int serverRequest = 0;
    private GroupDB db;
    private View viewEmail;
    private UserData userData;
    private LinearLayout layoutProfileImage, layoutEmail, layoutPhone, layoutChild, layoutGuest, layoutStaff, layoutPassword, layoutLoginSettings, layoutLegalInfo, layoutSupport, layoutRole;
    /**
     * Uid returned by a successful submit. submitRequest sends it back when non-empty, so a second
     * new-user submit from this screen carries the uid already issued.
     */
    private String userId = "";
    /**
     * Request code for the activation or affiliation screen started by startNextActivity; a
     * RESULT_OK reply finishes this screen.
     */
    private int REQUEST_ACTIVATE_USER = 467;
    /**
     * Image state for AddUserTask: 0 means untouched, 1 means a new image was chosen and 2 means
     * the picker reported a delete. It is set only by the picker result with request code 15.
     */
    private int profileImageUpdated;
    /**
     * Passed to BackgroundUpdateIntentService so that the service's result can refresh the form
     * through setView.
     */
    private BackgroundUpdateResultReceiver mResultReceiver;

    /**
     * Group handed in by the launching intent; joinFragment sends its identifier, and
     * startNextActivity passes it on.
     */
    private Members joinGroup;
    /**
     * Extra roles beyond userRole, joined with commas and sent as "mr" by submitRequest.
     */
    private StringBuilder multiRoles = new StringBuilder();
    /**
     * TreeMap, so iteration runs in ascending key order. The key sets a checkbox's priority: the
     * checked box with the lowest key becomes the main role. In the default layout faculty_staff
     * has key 1 and coach key 2, so checking both makes faculty_staff the main role.
     */
    private Map<Integer, CheckBox> checkList = new TreeMap<Integer, CheckBox>();
    /**
     * Role labels checked in the popup, kept in the same key order as checkList.
     */
    private Map<Integer, String> selectedType = new TreeMap<>();

    /**
     * Sets up the layout, decides the mode, then either loads the stored profile or prepares the
     * empty registration form with a fixed role or the role popup.
     */
    @SuppressWarnings("ResourceAsColor")
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentPane(R.layout.groupchat_add_user);
        // With the group flag on, the role row and the email divider are hidden regardless of
        // mode.
        if (ApplicationController.isGroupFlagOn) {
            findViewById(R.id.lv_role).setVisibility(View.GONE);
            findViewById(R.id.view_email).setVisibility(View.GONE);
        }

        // The Handler is created on the main thread, so onReceiveResult, and the setView call it
        // makes, run where views may be touched.
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        db = GroupDB.getInstance();

        // Any non-null GroupUID counts as signed in, which switches the whole screen to edit mode.
        editMode = Constants.GroupUID != null;

        try {
            setActivityTitle("Profile/Settings");

            // Intent extras are read only for a new user; in edit mode userData comes from the
            // database in loadData.
            if (!editMode) {
                Intent intent = this.getIntent();
                isJoinGroup = intent.getBooleanExtra("isJoinGroup", false);
                joinGroup = intent.getParcelableExtra("group");
                userData = intent.getParcelableExtra("user_data");
            }

            if (userData != null && userData.getSocialLoginEmail() != null) {
                staffSocailEmail = userData.getSocialLoginEmail();
            }

            // Must run after userData is read from the intent, because initView pre-fills the
            // names and attaches the password watchers according to the login type.
            initView();

            if (editMode) {
                // Set before loadData, so that a profile fetched by retrieveFeed is routed to the
                // profile branch of onGsonReceived.
                serverRequest = REQUEST_GET_PROFILE;
                forwardTextView.setVisibility(View.VISIBLE);
                forwardTextView.setOnClickListener(this);
                loadData();
            } else {

                // Builds where is_teamreach is true skip the popup and always register as
                // faculty_staff; the role is written to DataManager and read back into userRole
                // before updateUI lays out the fields.
                if (this.getResources().getBoolean(R.bool.is_teamreach)) {
                    DataManager.getInstance().setString("key_user_role", getString(R.string.faculty_staff));
                    userRole = DataManager.getInstance().getString("key_user_role", getString(R.string.faculty_staff));
                    updateUI();
                } else {
                    backwardTextView.setVisibility(View.GONE);
                    tvSubmit.setText("Continue");

                    if (ApplicationController.isGroupFlagOn) {
                        DataManager.getInstance().setString("key_user_role", getString(R.string.faculty_staff));
                        userRole = DataManager.getInstance().getString("key_user_role", getString(R.string.faculty_staff));
                        updateUI();
                    } else {
                        // Posted rather than called directly, so the popup opens only after
                        // ivProfile is attached; showAtLocation needs an attached anchor view.
                        ivProfile.post(new Runnable() {
                            @Override
                            public void run() {
                                showUserTypePopup();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any setup failure is only logged, so the screen can stay open partly initialised.
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }

        ApplicationController.sendTrackerAppScreen(this, Constants.GA_USER_PROFILE_SCREEN);
    }

    /**
     * Prefers the cached profile keyed by GroupUID. When one is found the form is filled at once,
     * and a background update is started whose result code 0 calls setView again with the
     * refreshed record. With no cached profile it fetches over the network, or shows a toast and
     * leaves the form empty when offline.
     */
    private void loadData() {
        userData = db.getUserProfile(Constants.GroupUID);
        if (userData != null) {
            setView();
            startBackgroundUpdateService(0);
        } else {
            if (Constants.isInternetAvailable()) {
                retrieveFeed();
            } else {
                Toast.makeText(this, "No internet Connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the views and wires listeners. New-user mode shows a "Continue" button and live
     * validation colouring; edit mode shows the top-bar Save, the role row and the settings,
     * support, legal and logout links.
     */
    public void initView() {

        layoutProfileImage = (LinearLayout) findViewById(R.id.layout_profile_image);
        layoutEmail = (LinearLayout) findViewById(R.id.layout_email);
        layoutPhone = (LinearLayout) findViewById(R.id.layout_phone);
        layoutChild = (LinearLayout) findViewById(R.id.layout_child);
        layoutGuest = (LinearLayout) findViewById(R.id.layout_guest);
        layoutStaff = (LinearLayout) findViewById(R.id.layout_staff);
        layoutPassword = (LinearLayout) findViewById(R.id.layout_password);
        layoutLoginSettings = (LinearLayout) findViewById(R.id.layout_login_settings);
        layoutLegalInfo = (LinearLayout) findViewById(R.id.layout_legal_info);
        layoutSupport = (LinearLayout) findViewById(R.id.layout_support);
        viewEmail = findViewById(R.id.view_email);

        ivProfile = (ImageView) findViewById(R.id.iv_user_profile);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etStaffEmail = (EditText) findViewById(R.id.et_staff_email);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        layoutRole = (LinearLayout) findViewById(R.id.layout_role);
        tvRole = (TextView) findViewById(R.id.tv_role);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        etAddParams = (EditText) findViewById(R.id.et_add_params);
        tvAddParams = (TextView) findViewById(R.id.tv_add_params);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvSubmit.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        layoutProfileImage.setOnClickListener(this);

        // The formatter holds only a weak reference to the phone field, so it does not keep the
        // EditText alive by itself.
        UsPhoneNumberFormatter fmt = new UsPhoneNumberFormatter(new WeakReference<EditText>(etPhone));
        etPhone.addTextChangedListener(fmt);

        tvSubmit.setOnClickListener(this);

        if (!editMode) {
            backwardTextView.setVisibility(View.GONE);
            leftarrow.setVisibility(View.VISIBLE);

            tvEdit.setVisibility(View.GONE);
            if (userData != null) {
                if (!TextUtils.isEmpty(userData.getFirstName())) {
                    etFirstName.setText(userData.getFirstName());
                }
                if (!TextUtils.isEmpty(userData.getLastName())) {
                    etLastName.setText(userData.getLastName());
                }
                if (!TextUtils.isEmpty(userData.getEmail())) {
                    etEmail.setText(userData.getEmail());
                }
            }

            tvSubmit.setText("Continue");
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setOnClickListener(this);

            etFirstName.addTextChangedListener(this);
            etLastName.addTextChangedListener(this);
            etStaffEmail.addTextChangedListener(this);
            // Password fields are watched only for login type "0", the only type that asks for a
            // password here.
            if (userData != null && userData.getLoginType().equalsIgnoreCase("0")) {
                etPassword.addTextChangedListener(this);
                etConfirmPassword.addTextChangedListener(this);
            }

            // A new user picks roles in the popup, not through the role row.
            layoutRole.setVisibility(View.GONE);
        } else {

            backwardTextView.setVisibility(View.VISIBLE);
            leftarrow.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);

            forwardTextView.setVisibility(View.VISIBLE);
            forwardTextView.setText("Save");
            forwardTextView.setOnClickListener(this);

            layoutLoginSettings.setVisibility(View.VISIBLE);
            if (getResources().getBoolean(R.bool.is_teamreach)) {
                layoutRole.setVisibility(View.GONE);
            } else {
                layoutRole.setVisibility(View.VISIBLE);
                layoutRole.setOnClickListener(this);
            }
            findViewById(R.id.tv_notifications).setOnClickListener(this);
            findViewById(R.id.tv_login_settings).setOnClickListener(this);
            findViewById(R.id.tv_logout).setOnClickListener(this);

            layoutSupport.setOnClickListener(this);
            layoutLegalInfo.setOnClickListener(this);

            TextView txtViewVersion = (TextView) findViewById(R.id.tv_version);
            txtViewVersion.setText("Version 2.7");
            // Five taps within three seconds of the first tap show a dialog with the
            // groupsfeedVersion string. Trace: tap 1 schedules the reset; taps 2 to 4 only count;
            // tap 5 or later shows the dialog, and its Ok button sets the count back to 0.
            txtViewVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapCount++;
                    if (tapCount == 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tapCount = 0;
                            }
                        }, 3000);
                    } else if (tapCount >= 5) {
                        handler.removeCallbacks(null);

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserActivity.this);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int id) {
                                    tapCount = 0;
                                }
                            });
                            builder.setMessage("Current folder using: " + getResources().getString(R.string.groupsfeedVersion) + "\nversion code: 1");
                            builder.setCancelable(false);
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Only a non-empty photo URL is loaded here; the cached first and last names from mPrefs
        // are passed as well, for the avatar the image loader can draw in its place.
        if (userData != null && userData.getPhoto() != null && !userData.getPhoto().isEmpty()) {
            ImageUtils.loadCircleProfileImage(
                    ivProfile,
                    userData.getPhoto(),
                    mPrefs.getString("key_first_name", null),
                    mPrefs.getString("key_last_name", null),
                    Constants.GroupUID, Constants.bigProfile);
        }
    }

    /**
     * Fetches the profile for GroupUID. The inner buildFeedUrl turns the resource into a base URL,
     * and the outer one appends the "i" and "uid" pairs. The reply comes back to onGsonReceived as
     * a UserData object.
     */
    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        String url = Constants.buildFeedUrl(Constants.buildFeedUrl(this, R.string.user_profile_feed), nameValuePairs);
        DownloadOrRetreiveTask downLoader = new DownloadOrRetreiveTask(this, "get_profile", null, "get_profile", url, userData, UserData.class, true, this);
        downLoader.execute();
    }

    /**
     * Fills the form from the database record for the uid stored under "key_uid", defaulting to
     * "-1"; it does not use GroupUID. It is called after a cached load, after a fetched profile is
     * saved, and when the background service reports result 0.
     */
    private void setView() {
        String uid = DataManager.getInstance().getString("key_uid", "-1");
        userData = db.getUserProfile(uid);
        if (userData != null) {
            firstName = userData.getFirstName();
            lastName = userData.getLastName();
            email = userData.getEmail();
            phone = userData.getPhone();
            userRole = userData.getRoleLabel();
            // Rebuilt from scratch so that repeated calls do not append the same multi-role labels
            // twice.
            multiRoles = new StringBuilder();
            if (userData.getMultiRoleLabels() != null) {
                multiRoles.append(TextUtils.join(",", userData.getMultiRoleLabels()));
            }
            etFirstName.setText(firstName);
            etLastName.setText(lastName);
            etEmail.setText(email);
            etPhone.setText(phone);

            if (getResources().getBoolean(R.bool.is_teamreach)) {
                layoutRole.setVisibility(View.GONE);
            } else {
                layoutRole.setVisibility(View.VISIBLE);
                tvRole.setText(userData.getRoleLabel());
            }

            layoutLoginSettings.setOnClickListener(this);

            // Staff and coach profiles keep their social-login email so that submitRequest can
            // send it again as "se".
            if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                if (this.userData.getSocialLoginEmail() != null) {
                    staffSocailEmail = this.userData.getSocialLoginEmail();
                }
            }

            ImageUtils.loadCircleProfileImage(
                    ivProfile,
                    userData.getPhoto(),
                    mPrefs.getString("key_first_name", null),
                    mPrefs.getString("key_last_name", null),
                    Constants.GroupUID, Constants.bigProfile);

            // Outside is_teamreach builds, parents and guests get the extra text field; every
            // other role except staff and coach has it cleared and hidden. Inside is_teamreach
            // builds the staff section is hidden instead.
            if (!getResources().getBoolean(R.bool.is_teamreach)) {
                if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                    // staff and coach keep the current fields
                } else if (userRole.equalsIgnoreCase(getString(R.string.parent)) || userRole.equalsIgnoreCase(getString(R.string.guest))) {
                    layoutChild.setVisibility(View.VISIBLE);

                    if (userRole.equalsIgnoreCase(getString(R.string.parent))) {
                        tvAddParams.setText("Enter your child's name:");
                        etAddParams.setText(userData.getChildren());
                    } else if (userRole.equalsIgnoreCase(getString(R.string.guest))) {
                        tvAddParams.setText("How are you related to this Group?");
                        etAddParams.setHint("Answer");
                        etAddParams.setText(userData.getChildren()); // guest relation is stored in the children field
                    }
                } else {
                    etAddParams.setText("");
                    layoutChild.setVisibility(View.GONE);
                }
            } else {
                layoutStaff.setVisibility(View.GONE);
            }

            // In edit mode tvSubmit is hidden by initView, so this label is not visible there;
            // logout is reached through tv_logout.
            tvSubmit.setText("Logout");
        }
    }

    @Override
    public void onClick(View v) {
        // New-user "Continue" path. When validation passes and the login type is "0", the password
        // must exactly equal the confirmation (case-sensitive String.equals) before register runs;
        // otherwise a dialog is shown and nothing is sent.
        if (v.getId() == R.id.tv_submit) {
            if (Constants.isInternetAvailable()) {
                if (checkValidation()) {
                    if (userData.getLoginType().equalsIgnoreCase("0")) {  // simple login password check
                        password = etPassword.getText().toString();
                        String confrmPassword = etConfirmPassword.getText().toString();
                        if (password.equals(confrmPassword)) {
                            register();
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setMessage("Password do not match.");
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        register();
                    }
                }
            } else {
                Toast.makeText(this, "No Network connection found.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_logout) {
            if (Constants.isInternetAvailable()) {
                logout();
            } else {
                Toast.makeText(this, "No Network connection found.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_user_profile || v.getId() == R.id.tv_edit) {
            Intent intent = new Intent(context, GroupIconsPickerActivity.class);
            intent.putExtra("key_icon_picker", 1);
            startActivityForResult(intent, 15);
        } else if (v.getId() == R.id.common_topbar_righttext) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (Constants.isInternetAvailable()) {
                if (checkValidation()) {
                    firstName = etFirstName.getText().toString();
                    lastName = etLastName.getText().toString();
                    email = etEmail.getText().toString();
                    phone = etPhone.getText().toString();
                    // In edit mode the role is whatever the role row shows, except in is_teamreach
                    // builds, where that row is hidden and userRole is kept. A new staff or coach
                    // user submits the staff email field instead of the general one.
                    if (editMode) {
                        if (!getResources().getBoolean(R.bool.is_teamreach)) {
                            userRole = tvRole.getText().toString();
                        }
                    } else {
                        if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                            email = etStaffEmail.getText().toString();
                        }
                    }
                    if (userData.getLoginType().equalsIgnoreCase("0")) {
                        password = etPassword.getText().toString();
                    }
                    // "Select Role" is the placeholder text, so submitting with it is blocked here
                    // and again in register.
                    if (userRole.equalsIgnoreCase("Select Role")) {
                        Toast.makeText(getApplicationContext(), "Please select a Role", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only parents and guests send the extra answer; for other roles
                        // roleParams keeps any earlier value but submitRequest does not send it.
                        if (userRole.equalsIgnoreCase(getString(R.string.parent)) || userRole.equalsIgnoreCase(getString(R.string.guest))) {
                            roleParams = etAddParams.getText().toString();
                        }
                        new AddUserTask().execute();
                    }
                }
            } else {
                Toast.makeText(this, "Please connect to Internet.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_user_role_value) {
            Intent intent = new Intent(this, SelectRolesActivity.class);
            if (editMode) {
                intent.putExtra("selected_role", userRole);
            }
            startActivityForResult(intent, 12);
        } else if (v.getId() == R.id.common_topbar_leftarrow) {
            finish();
        } else if (v.getId() == R.id.tv_login_settings) {
            Intent intent = new Intent(this, LoginSettingsActivity.class);
            intent.putExtra("user_data", userData);
            startActivityForResult(intent, RC_LOGIN_SETTINGS);
        } else if (v.getId() == R.id.layout_support) {
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("type", "support");
            startActivity(intent);
        } else if (v.getId() == R.id.layout_legal_info) {
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("type", "info");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_notifications) {
            Intent intent = new Intent(this, GroupNotificationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.layout_role) {
            ArrayList<String> roleList = new ArrayList<>();
            roleList.add(userRole);
            if (userData.getMultiRoleLabels() != null && userData.getMultiRoleLabels().length != 0) {
                for (int i = 0; i < userData.getMultiRoleLabels().length; i++) {
                    roleList.add(userData.getMultiRoleLabels()[i]);
                }
            }
            Intent intent = new Intent(this, SelectUserRolesActivity.class);
            intent.putStringArrayListExtra("roles", roleList);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Copies the form into the fields and into userData, then starts AddUserTask, unless the role
     * is still the placeholder.
     */
    private void register() {
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        phone = etPhone.getText().toString();
        if (editMode) {
            if (!getResources().getBoolean(R.bool.is_teamreach)) {
                userRole = tvRole.getText().toString();
            }
        } else {
            // Staff and coach new users type their email into the staff email field, so that field
            // replaces the general one.
            if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                email = etStaffEmail.getText().toString();
            }
        }

        if (userRole.equalsIgnoreCase("Select Role")) {
            Toast.makeText(getApplicationContext(), "Please select a Role", Toast.LENGTH_SHORT).show();
        } else {
            if (userRole.equalsIgnoreCase(getString(R.string.parent)) || userRole.equalsIgnoreCase(getString(R.string.guest))) {
                roleParams = etAddParams.getText().toString();
            }
            userData.setFirstName(firstName);
            userData.setLastName(lastName);
            userData.setEmail(email);
            userData.setPhone(phone);
            new AddUserTask().execute();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, and returns false if any check
     * failed. The email field checked depends on mode and role, in the same way onTextChanged
     * picks it: edit mode uses etEmail; new users use etStaffEmail in is_teamreach builds or for
     * staff and coach, and etEmail otherwise. Passwords are only required to be present here;
     * whether they match is checked in onClick.
     */
    private boolean checkValidation() {
        boolean valid = true;
        if (!Validation.hasText(etFirstName)) {
            valid = false;
        }
        if (!Validation.hasText(etLastName)) {
            valid = false;
        }
        if (editMode) {
            if (Validation.hasText(etEmail) && Validation.isEmailAddress(etEmail, true)) {
            } else {
                valid = false;
            }
        } else {
            if (getResources().getBoolean(R.bool.is_teamreach)) {
                if (Validation.hasText(etStaffEmail) && Validation.isEmailAddress(etStaffEmail, true)) {
                } else {
                    valid = false;
                }
            } else if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                if (Validation.hasText(etStaffEmail) && Validation.isEmailAddress(etStaffEmail, true)) {
                } else {
                    valid = false;
                }
            } else {
                if (Validation.hasText(etEmail) && Validation.isEmailAddress(etEmail, true)) {
                } else {
                    valid = false;
                }
            }
        }
        if (!editMode) {
            if (userData.getLoginType().equalsIgnoreCase("0")) {  // simple login password check
                if (Validation.hasText(etPassword) && Validation.hasText(etConfirmPassword)) {

                } else {
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * Only RESULT_OK replies are handled; a cancelled picker leaves every field as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Single-role reply. prevUserRole keeps the old role so that AddUserTask can tell
            // whether the user moved to staff or coach; it is cleared when the role is unchanged.
            // Example: "Parent" changed to "Coach" keeps prevUserRole as "Parent".
            if (requestCode == 12) {
                prevUserRole = userRole;
                userRole = data.getStringExtra("role");

                if (prevUserRole.equalsIgnoreCase(userRole)) {
                    prevUserRole = "";
                }

                if (getResources().getBoolean(R.bool.is_teamreach)) {
                    tvRole.setText(userRole);
                } else {
                    tvRole.setText(userRole);
                    // Parent and guest show the extra field with a role-specific prompt and hint;
                    // any other role clears and hides it so no stale answer is sent.
                    if (userRole.equalsIgnoreCase(getString(R.string.parent)) || userRole.equalsIgnoreCase(getString(R.string.guest))) {
                        layoutChild.setVisibility(View.VISIBLE);

                        if (userRole.equalsIgnoreCase(getString(R.string.parent))) {
                            tvAddParams.setText("Enter your child's name:");
                            etAddParams.setHint("Child 1, Child 2, ..., Child n");
                        } else if (userRole.equalsIgnoreCase(getString(R.string.guest))) {
                            tvAddParams.setText("How are you related to this Group?");
                            etAddParams.setHint("Answer");
                        }
                    } else {
                        etAddParams.setText("");
                        layoutChild.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 201) {
                prevUserRole = userRole;
                userRole = data.getStringExtra("user_role");

                if (prevUserRole.equalsIgnoreCase(userRole)) {
                    prevUserRole = "";
                }

                multiRoles = null;
                multiRoles = new StringBuilder(data.getStringExtra("multi_roles"));

                if (getResources().getBoolean(R.bool.is_teamreach)) {
                    tvRole.setText(userRole);
                } else {
                    tvRole.setText(userRole);
                    if (userRole.equalsIgnoreCase(getString(R.string.parent)) || userRole.equalsIgnoreCase(getString(R.string.guest))) {
                        layoutChild.setVisibility(View.VISIBLE);

                        if (userRole.equalsIgnoreCase(getString(R.string.parent))) {
                            tvAddParams.setText("Enter your child's name:");
                            etAddParams.setHint("Child 1, Child 2, ..., Child n");
                        } else if (userRole.equalsIgnoreCase(getString(R.string.guest))) {
                            tvAddParams.setText("How are you related to this Group?");
                            etAddParams.setHint("Answer");
                        }
                    } else {
                        etAddParams.setText("");
                        layoutChild.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == RC_LOGIN_SETTINGS) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_ACTIVATE_USER) {
                setResult(RESULT_OK);
                finish();

            } else if (requestCode == 15) {

                imgProfile64String = null;
                imgProfile64String = data.getStringExtra("url");

                if (imgProfile64String != null && imgProfile64String.startsWith("http")) {
                    Glide.with(context).load(imgProfile64String).asBitmap()
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    ivProfile.setImageBitmap(Constants.getAvatarBitmap(firstName, lastName, Constants.GroupUID, Constants.bigProfile));
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    try {
                                        Bitmap bitmap = Bitmap.createBitmap(resource);
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            imgProfile64String = Constants.getBase64Image(bitmap);
                                        }
                                    } catch (Exception e) {
                                    }
                                    return false;
                                }
                            }).into(ivProfile);
                } else {

                    Uri data1 = data.getData();
                    if (data1 != null) {
                        showIcon(data1);
                    }
                }

                // The flag is set after the load starts. For a non-deleted image,
                // imgProfile64String is set back to the raw "url" extra; because
                // profileImageUpdated becomes 1, AddUserTask encodes the ImageView's bitmap again
                // at submit time anyway.
                if (data.getBooleanExtra("deleted", false)) {
                    profileImageUpdated = 2;
                } else {
                    profileImageUpdated = 1;
                    imgProfile64String = null;
                    imgProfile64String = data.getStringExtra("url");
                }

            }
        }
    }

    /**
     * Runs on AddUserTask's background thread and returns the raw response text. It builds a form
     * map from the fields captured on the main thread. Keys added only in some cases: "Photo" when
     * an image string exists; "pc" or "guestas" for parent or guest outside is_teamreach builds;
     * "se" for faculty_staff; "uid" when known.
     */
    private String submitRequest() {
        String postDataParams = "";
        DeviceUuidFactory device = new DeviceUuidFactory(context);
        String deviceUdid = device.getDeviceUuid();
        Map<String, String> map = new HashMap<>();
        map.put("i", getResources().getString(R.string.instanceName));
        map.put("d", deviceUdid == null ? "" : deviceUdid);
        map.put("cmpid", "1");
        map.put("fn", firstName);
        map.put("ln", lastName);
        map.put("e", email);
        map.put("p", phone);

        map.put("token", FeedSecurity.getToken());

        if (!TextUtils.isEmpty(imgProfile64String)) {
            map.put("Photo", imgProfile64String);
        }

        map.put("r", userRole);
        // "mr" is always sent, as an empty string when there are no extra roles.
        if (!TextUtils.isEmpty(multiRoles.toString())) {
            map.put("mr", multiRoles.toString());
        } else {
            map.put("mr", "");
        }

        if (!getResources().getBoolean(R.bool.is_teamreach)) {
            if (userRole.equalsIgnoreCase(getString(R.string.parent))) {
                map.put("pc", roleParams);
            } else if (userRole.equalsIgnoreCase(getString(R.string.guest))) {
                map.put("guestas", roleParams);
            }
        }

        // Only faculty_staff sends the social email; coach, although it is grouped with staff
        // elsewhere, does not.
        if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {
            map.put("se", staffSocailEmail);
        }

        if (!TextUtils.isEmpty(userId)) {
            map.put("uid", userId);
        }
        String url = "";
        // Edit mode always sends GroupUID as "uid", overwriting any userId added above, and posts
        // to the update feed.
        if (editMode) {
            map.put("uid", Constants.GroupUID);
            url = Constants.buildFeedUrl(context, R.string.update_group_user_feed);
        } else {
            // A new user sends the login type as "lf", then the credential for that type: the
            // password for "0", or the id from the userData getter that matches type "2" or "1",
            // under "lid". Any other type sends no credential.
            map.put("lf", userData.getLoginType());

            if (userData.getLoginType().equalsIgnoreCase("0")) {
                map.put("pw", password);
            } else if (userData.getLoginType().equalsIgnoreCase("2")) {
                map.put("lid", userData.getGoogleId());
            } else if (userData.getLoginType().equalsIgnoreCase("1")) {
                map.put("lid", userData.getFaceBookId());
            }

            map.put("action", "create");
            url = Constants.buildFeedUrl(context, R.string.create_group_user_feed);
        }
        postDataParams = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
        return postDataParams;
    }

    /**
     * Loads a local image as a circle into ivProfile, first bypassing Picasso's memory cache. On
     * success it copies the displayed bitmap and stores it as Base64. If that first load fails it
     * retries with the default cache policy, and if the retry also fails it falls back to the
     * generated avatar for the current names.
     */
    private void showIcon(Uri imageUri) {
        if (imageUri != null) {
            try {
                Picasso.with(ivProfile.getContext()).
                        load(imageUri).resize(Constants.bigProfile, Constants.bigProfile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                        transform(new CircleTransform()).
                        into(ivProfile, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                                try {
                                    // The copy is taken from the ImageView's drawable, so it
                                    // already carries CircleTransform and the resize to
                                    // Constants.bigProfile.
                                    Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable) ivProfile.getDrawable()).getBitmap());
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        imgProfile64String = Constants.getBase64Image(bitmap);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError() {
                                Picasso.with(ivProfile.getContext()).load(imageUri).resize(Constants.bigProfile, Constants.bigProfile).transform(new CircleTransform()).into(ivProfile, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                        try {
                                            Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable) ivProfile.getDrawable()).getBitmap());
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                imgProfile64String = Constants.getBase64Image(bitmap);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        ivProfile.setImageBitmap(Constants.getAvatarBitmap(firstName, lastName, Constants.GroupUID, Constants.bigProfile));
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ivProfile.setImageBitmap(Constants.getAvatarBitmap(firstName, lastName, Constants.GroupUID, Constants.bigProfile));
        }
    }

    /**
     * Handles feed replies, but only those with identifier 200; anything else just hides the
     * progress bar. serverRequest decides whether the reply is read as a profile, a group-join
     * result or a logout result.
     */
    @Override
    public void onGsonReceived(Object gson, int identifier) {
        progressBar.setVisibility(View.GONE);
        if (identifier == 200) {
            if (serverRequest == REQUEST_GET_PROFILE) {
                // A non-zero rc drops the reply without saving. Otherwise the profile is stored
                // before setView runs, because setView reads it back from the database rather than
                // using this object.
                userData = (UserData) gson;
                int rc = userData.getRc();
                if (rc != 0) {
                    return;
                }
                db.addUserProfile(userData);
                setView();
            } else if (serverRequest == REQUEST_JOIN_FRAGMENT) {
                Group group = null;

                if (gson instanceof Group) {
                    group = (Group) gson;
                } else {
                    return;
                }

                if (group != null) {
                    // rc 0 finishes at once. rc 1 first shows the server's message and finishes
                    // when OK is tapped. Any other rc leaves the screen open with no message.
                    if (group.getRc() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (group != null && group.getRc() == 1) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(group.getRm());
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (serverRequest == REQUEST_LOGOUT) {
                Group group = null;

                if (gson instanceof Group) {
                    group = (Group) gson;
                } else {
                    return;
                }

                // A successful logout clears the signed-in uid, the cached names, role, email and
                // security token, then opens the welcome screen. A failed one leaves every value
                // in place.
                if (group != null && group.getRc() == 0) {
                    Constants.GroupUID = null;
                    DataManager.getInstance().setString("key_uid", null);
                    DataManager.getInstance().setString("key_first_name", null);
                    DataManager.getInstance().setString("key_last_name", null);
                    DataManager.getInstance().setString("key_user_role", null);
                    DataManager.getInstance().setString("key_email", null);
                    ApplicationController.securityToken = null;
                    startActivity(new Intent(RegisterUserActivity.this, GroupWelcome.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the field groups for the chosen role. Students and alumni get email and phone; parents
     * also get the child field; staff and coach swap the general email for the staff section;
     * guest and other get the guest section. A role matching none of these leaves visibility as it
     * was. The password section is shown only for login type "0".
     */
    private void updateUI() {
        if (userRole.equalsIgnoreCase(getString(R.string.student)) ||
                userRole.equalsIgnoreCase(getString(R.string.incoming_student)) ||
                userRole.equalsIgnoreCase(getString(R.string.current_student))) {
            layoutEmail.setVisibility(View.VISIBLE);
            viewEmail.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutChild.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.GONE);
            layoutStaff.setVisibility(View.GONE);

        } else if (userRole.equalsIgnoreCase(getString(R.string.parent))) {
            layoutEmail.setVisibility(View.VISIBLE);
            viewEmail.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutChild.setVisibility(View.VISIBLE);
            layoutGuest.setVisibility(View.GONE);
            layoutStaff.setVisibility(View.GONE);
        } else if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
            layoutEmail.setVisibility(View.GONE);
            viewEmail.setVisibility(View.GONE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutChild.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.GONE);
            layoutStaff.setVisibility(View.VISIBLE);
        } else if (userRole.equalsIgnoreCase(getString(R.string.guest)) || userRole.equalsIgnoreCase(getString(R.string.other))) {
            layoutEmail.setVisibility(View.VISIBLE);
            viewEmail.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutChild.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.VISIBLE);
            layoutStaff.setVisibility(View.GONE);
        } else if (userRole.equalsIgnoreCase(getString(R.string.alumni))) {
            layoutEmail.setVisibility(View.VISIBLE);
            viewEmail.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutChild.setVisibility(View.GONE);
            layoutGuest.setVisibility(View.GONE);
            layoutStaff.setVisibility(View.GONE);
        }

        if (userData != null && userData.getLoginType().equalsIgnoreCase("0")) {
            layoutPassword.setVisibility(View.VISIBLE);
        } else {
            layoutPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation; only OK sends the logout request.
     */
    private void logout() {
        try {
            new AlertDialog.Builder(context)
                    .setMessage("Are you sure you want to logout?")

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logoutServer();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins joinGroup with the uid that onPostExecute has just stored in userData, so it must run
     * after that assignment. serverRequest is set first so the reply is read as a Group.
     */
    private void joinFragment() {
        serverRequest = REQUEST_JOIN_FRAGMENT;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", userData.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("gi", joinGroup.getGroupIdentifier()));
        String restOfThePath = Constants.buildFeedUrl(this, R.string.group_join_feed, nameValuePairs);
        DownloadOrRetreiveTask downLoader = new DownloadOrRetreiveTask(this, "join_group", null, "group_members", restOfThePath, new Group(), Group.class, true, this);
        downLoader.execute();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the signed-in uid, this device's id and the stored token. serverRequest is set first
     * so onGsonReceived clears the session on rc 0.
     */
    private void logoutServer() {
        serverRequest = REQUEST_LOGOUT;
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        DeviceUuidFactory device = new DeviceUuidFactory(context);
        String deviceUdid = device.getDeviceUuid();
        nameValuePairs.add(new BasicNameValuePair("device", deviceUdid));

        nameValuePairs.add(new BasicNameValuePair("token", DataManager.getInstance().getString("token")));

        String restOfThePath = Constants.buildFeedUrl(this, R.string.group_logout_feed, nameValuePairs);
        DownloadOrRetreiveTask downLoader = new DownloadOrRetreiveTask(this, "logout", null, "group_members", restOfThePath, new Group(), Group.class, true, this);
        downLoader.execute();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Recolours the submit button only: it turns blue when every required field is non-empty and
     * dark gray otherwise; it does not enable or disable the button. The email field read follows
     * the same role rules as checkValidation, and the password pair is required only for login
     * type "0".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String email = "";
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            email = etStaffEmail.getText().toString();
        } else {
            if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                email = etStaffEmail.getText().toString();
            } else {
                email = etEmail.getText().toString();
            }
        }


        if (userData != null && userData.getLoginType().equalsIgnoreCase("0")) {  // simple login password check
            String password = etPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();
            if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty() && email != null && !email.isEmpty() && password != null && !password.isEmpty() && confirmPassword != null && !confirmPassword.isEmpty()) {
                tvSubmit.setBackgroundResource(R.drawable.rectangle_blue);
            } else {
                tvSubmit.setBackgroundResource(R.drawable.rectangle_dark_gray);
            }
        } else {
            if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty() && email != null && !email.isEmpty()) {
                tvSubmit.setBackgroundResource(R.drawable.rectangle_blue);
            } else {
                tvSubmit.setBackgroundResource(R.drawable.rectangle_dark_gray);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Both onStop and onDestroy set "app_launch" to true, so the flag is set as soon as this
     * screen leaves the foreground.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().setBoolean("app_launch", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataManager.getInstance().setBoolean("app_launch", true);
    }

    /**
     * The receiver travels in the intent under the given key; result code 0 from the service makes
     * the receiver call setView.
     */
    private void startBackgroundUpdateService(int taskId) {
        Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
        intent.putExtra("key_update_type", taskId);
        intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
        startService(intent);
    }

    /**
     * Uses its own listener, so the reply bypasses onGsonReceived and serverRequest; the result is
     * only logged, and the profile submit does not wait for it.
     */
    private void deleteProfileImage() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        String restOfThePath = Constants.buildFeedUrl(this, R.string.group_member_remove_image, nameValuePairs);
        DownloadOrRetreiveTask downLoader = new DownloadOrRetreiveTask(this, "delete_profile_image", null, "delete_profile_image", restOfThePath, new Group(), Group.class, true, new OnGsonRetreivedListener() {
            @Override
            public void onGsonReceived(Object gson, int identifier) {
                if (identifier == 200) {
                    Log.d("User_Profile", "Profile Image Deleted");
                } else {
                    Log.d("User_Profile", "Delete User Profile Image Failed !");
                }
            }
        });
        downLoader.execute();
    }

    /**
     * Forwards the background service's result to the form; only result code 0 triggers a refresh.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {

        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 0:
                    setView();
                    break;
            }
        }
    }

    /**
     * Submits the profile. onPreExecute prepares the image on the main thread, doInBackground
     * posts the form, and onPostExecute applies the reply and decides the next screen.
     */
    class AddUserTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Deleted images start the delete request and send no photo. A newly picked image is
            // re-encoded from what ivProfile currently shows, which needs the main thread.
            // Untouched images send no photo.
            if (profileImageUpdated == 2) {
                deleteProfileImage();
                imgProfile64String = null;
            } else if (profileImageUpdated == 1) {
                try {
                    Bitmap bitmap = ((BitmapDrawable) ivProfile.getDrawable()).getBitmap();
                    imgProfile64String = Constants.getBase64Image(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imgProfile64String = null;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            Gson gson = new Gson();
            Group group = null;
            try {
                group = gson.fromJson(result, Group.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (group != null) {
                if (group.getRc() != 0 || TextUtils.isEmpty(group.getUid())) {
                    Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
                    return;
                }

                userId = group.getUid();

                DataManager.getInstance().setString("key_first_name", firstName);
                DataManager.getInstance().setString("key_last_name", lastName);
                DataManager.getInstance().setString("key_email", email);

                // Edit mode renames the user in the cached messages. A switch to staff or coach
                // from student, incoming or current student, parent, alumni or other marks the
                // account inactive and sends the user to activation or affiliation. Moving from
                // guest, or keeping the same role, simply finishes.
                if (editMode) {
                    GroupDB.getInstance().updateUserNameInMsgCache(Constants.GroupUID, firstName, lastName, null);

                    if (!getResources().getBoolean(R.bool.is_teamreach)) {
                        if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                            if (prevUserRole.equalsIgnoreCase(getString(R.string.student))
                                    || prevUserRole.equalsIgnoreCase(getString(R.string.incoming_student))
                                    || prevUserRole.equalsIgnoreCase(getString(R.string.current_student))
                                    || prevUserRole.equalsIgnoreCase(getString(R.string.parent))
                                    || prevUserRole.equalsIgnoreCase(getString(R.string.alumni))
                                    || prevUserRole.equalsIgnoreCase(getString(R.string.other))) {
                                DataManager.getInstance().setBoolean("key_active", false);
                                DataManager.getInstance().setInt("key_is_auto_approval", group.getIsAutoApproval());

                                if (ApplicationController.isGroupFlagOn) {
                                    startNextActivity(true, true);
                                } else {
                                    // With the group flag on, activation is always the next
                                    // screen; otherwise auto-approval 1 leads to the activation
                                    // code screen and any other value to affiliation.
                                    if (group.getIsAutoApproval() == 1) {
                                        startNextActivity(true, true);
                                    } else {
                                        startNextActivity(false, true);
                                    }
                                }
                                return;
                            }
                        }

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {

                    // New-user mode stores the returned uid in userData and DataManager before any
                    // next step, because joinFragment and startNextActivity both read userData.
                    userData.setUserId(group.getUid());
                    DataManager.getInstance().setString("key_uid", group.getUid());
                    DataManager.getInstance().setString("key_user_role", userRole);

                    if (getResources().getBoolean(R.bool.is_teamreach)) {
                        if (isJoinGroup) {
                            joinFragment();
                        } else {
                            Intent intent = new Intent(RegisterUserActivity.this, CreateGroupActivity.class);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // New staff and coach accounts start inactive and return before push
                        // registration, so they are not registered for push here. Every other role
                        // is marked active and then joins or creates a group.
                        if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff)) || userRole.equalsIgnoreCase(getString(R.string.coach))) {
                            DataManager.getInstance().setBoolean("key_active", false);
                            DataManager.getInstance().setInt("key_is_auto_approval", group.getIsAutoApproval());

                            if (ApplicationController.isGroupFlagOn) {
                                startNextActivity(true, false);
                            } else {
                                if (group.getIsAutoApproval() == 1) {
                                    startNextActivity(true, false);
                                } else {
                                    startNextActivity(false, false);
                                }
                            }
                            return;
                        } else {
                            DataManager.getInstance().setBoolean("key_active", true);
                            if (isJoinGroup) {
                                joinFragment();
                            } else {
                                Intent intent = new Intent(RegisterUserActivity.this, CreateGroupActivity.class);
                                startActivity(intent);
                                setResult(RESULT_OK);
                                finish();
                            }

                        }
                    }
                }

                // register push notification
                if (getResources().getBoolean(R.bool.is_teamreach)) {
                    // is_teamreach builds always register for push after a successful submit;
                    // other builds register only while "key_active" is true, which is the default
                    // when the key is missing. This also runs after finish() has been called
                    // above, since finish does not stop the method.
                    ApplicationController.isPushCheckDone = false;
                    MirivexFCMInstanceIDService.doPushRegistration();
                } else {
                    if (DataManager.getInstance().getBoolean("key_active", true)) {
                        ApplicationController.isPushCheckDone = false;
                        MirivexFCMInstanceIDService.doPushRegistration();
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), "Unable to create user profile.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isCode chooses the activation code screen, with "key_affiliation" true, over the affiliation
     * screen, with it false. The result is set to RESULT_OK before the next screen answers, so the
     * caller sees success even if this screen is closed another way.
     */
    private void startNextActivity(boolean isCode, boolean isEdit) {
        Intent intent = null;
        if (isCode) {
            DataManager.getInstance().setBoolean("key_affiliation", true);
            intent = new Intent(this, ActivationCodeActivity.class);
        } else {
            DataManager.getInstance().setBoolean("key_affiliation", false);
            intent = new Intent(this, AffiliationActivity.class);
        }

        intent.putExtra("is_update", isEdit);
        intent.putExtra("isJoinGroup", isJoinGroup);
        intent.putExtra("group", joinGroup);
        intent.putExtra("userData", userData);

        startActivityForResult(intent, REQUEST_ACTIVATE_USER);
        setResult(RESULT_OK);
    }

    /**
     * Shows a full-screen popup with five role checkboxes. When groupAppType is "2" the labels are
     * incoming student, current student, faculty_staff, alumni and other; otherwise student,
     * parent, guest, faculty_staff and coach. In both layouts faculty_staff gets key 1, so it wins
     * whenever it is checked.
     */
    private void showUserTypePopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.groupchat_profile_type_popup, null);
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final CheckBox one = (CheckBox) customView.findViewById(R.id.chk_one);
        final CheckBox two = (CheckBox) customView.findViewById(R.id.chk_two);
        final CheckBox three = (CheckBox) customView.findViewById(R.id.chk_three);
        final CheckBox four = (CheckBox) customView.findViewById(R.id.chk_four);
        final CheckBox five = (CheckBox) customView.findViewById(R.id.chk_five);

        if (!TextUtils.isEmpty(ApplicationController.groupAppType) && ApplicationController.groupAppType.equalsIgnoreCase("2")) {
            one.setText(R.string.incoming_student);
            two.setText(R.string.current_student);
            three.setText(R.string.faculty_staff);
            four.setText(R.string.alumni);
            five.setText(R.string.other);

            checkList.put(4, one);
            checkList.put(5, two);
            checkList.put(1, three);
            checkList.put(2, four);
            checkList.put(3, five);

        } else {
            one.setText(R.string.student);
            two.setText(R.string.parent);
            three.setText(R.string.guest);
            four.setText(R.string.faculty_staff);
            five.setText(R.string.coach);
            checkList.put(5, one);
            checkList.put(4, two);
            checkList.put(3, three);
            checkList.put(1, four);
            checkList.put(2, five);
        }

        LinearLayout popUpLayout = (LinearLayout) customView;
        int dimenPadding = Utils.dipConverter(context, 10);
        popUpLayout.setPadding(dimenPadding, dimenPadding, dimenPadding, dimenPadding);

        // set the alpha-value for the background
        //noinspection deprecation
        customView.getBackground().setAlpha(175);

        popupWindow.showAtLocation(ivProfile, Gravity.CENTER, 0, 0);

        View next = customView.findViewById(R.id.tv_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getting user type
                for (Map.Entry<Integer, CheckBox> entry : checkList.entrySet()) {
                    if (entry.getValue().isChecked()) {
                        selectedType.put(entry.getKey(), entry.getValue().getText().toString());
                    }
                }

                // The first checked entry by key becomes userRole, and the rest are joined into
                // multiRoles with a comma between each pair. Example in the default layout:
                // student (5), parent (4) and coach (2) checked are read in order 2, 4, 5, giving
                // userRole coach and multiRoles "parent,student" as their label text.
                if (selectedType.size() > 1) {
                    // first entry is the main role, the rest are joined into multiRoles
                    int flag = 0;
                    for (Map.Entry<Integer, String> entry : selectedType.entrySet()) {
                        if (flag == 0) {
                            userRole = entry.getValue();
                            flag++;
                        } else {
                            multiRoles.append(entry.getValue());
                            flag++;
                            if (flag < selectedType.size()) {
                                multiRoles.append(",");
                            }
                        }
                    }
                } else if (selectedType.size() == 1) {
                    // single role selected
                    for (Map.Entry<Integer, String> entry : selectedType.entrySet()) {
                        userRole = entry.getValue();
                    }
                } else {
                    // With nothing checked the popup stays open and no role is set.
                    return;
                }

                // Dismissed only after a role is chosen; updateUI then lays out the form for that
                // role.
                popupWindow.dismiss();
                updateUI();
            }
        });
    }

}
