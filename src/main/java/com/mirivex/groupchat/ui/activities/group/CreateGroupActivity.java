/*
 * Collects a group name, a group code and, in some setups, an email, then asks a feed to create
 * the group. Listeners on the two text fields keep has-text and has-focus flags, and showImages
 * uses them to set each field's trailing icon. The create button runs these steps in order: hide
 * the keyboard, check the connection, run checkValidation, copy the inputs into fields, then call
 * createGroup. createGroup starts an async download whose callback, onGsonReceived, either shows
 * the server message or opens GroupWelcomeActivity with the returned Group and finishes with
 * RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class CreateGroupActivity extends BaseFrameActivity implements OnGsonRetreivedListener,
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private EditText etGroupName, etGroupId, etEmail;
    private TextView tvGroupName, tvGroupId, tvTerms;
    private ImageView ivGnInfo, ivGiInfo;
    private View btnCreate;
    private LinearLayout layoutEmail;

    /**
     * userRole decides three things: whether the email row is shown, whether it is validated, and
     * whether its value is sent as "se"; email holds the value createGroup sends.
     */
    private String email, userRole;

    /**
     * Starts null; createGroup sets it to the empty instance given to the download task, and
     * onGsonReceived replaces it with the parsed response.
     */
    private Group group = null;
    private String groupName;
    private String groupId;

    /**
     * Set by afterTextChanged from each field's current text; showImages combines them with the
     * focus flags below.
     */
    private boolean isNameHasText = false;
    private boolean isCodeHasText = false;

    /**
     * Set by onFocusChange for the name and code fields only.
     */
    private boolean isNameHasFocus = false;
    private boolean isCodeHasFocus = false;

    ImageButton commonTopbarLeftarrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_create_group_layout);
        setActivityTitle("Create Group");
        initView();
    }

    private void initView() {

        commonTopbarLeftarrow = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
        layoutEmail = (LinearLayout) findViewById(R.id.layout_email);

        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupId = (TextView) findViewById(R.id.tv_group_id);

        etGroupName = (EditText) findViewById(R.id.et_group_name);
        etGroupId = (EditText) findViewById(R.id.et_group_id);

        ivGnInfo = (ImageView) findViewById(R.id.iv_gn_info);
        ivGiInfo = (ImageView) findViewById(R.id.iv_gi_info);

        btnCreate = findViewById(R.id.btn_create);
        tvTerms = (TextView) findViewById(R.id.tv_terms);

        etEmail = (EditText) findViewById(R.id.et_email);

        // First role lookup, from mPrefs; further down it is read again from DataManager, and that
        // later value is the one the click, validation and request code use.
        userRole = mPrefs.getString("key_user_role", "");

        // Both fields share this activity's afterTextChanged, which rereads both fields on every
        // edit instead of using the Editable it is given.
        etGroupName.addTextChangedListener(CreateGroupActivity.this);
        etGroupId.addTextChangedListener(CreateGroupActivity.this);

        etGroupName.setOnFocusChangeListener(CreateGroupActivity.this);
        etGroupId.setOnFocusChangeListener(CreateGroupActivity.this);

        tvGroupName.setOnClickListener(CreateGroupActivity.this);
        tvGroupId.setOnClickListener(CreateGroupActivity.this);

        ivGnInfo.setOnClickListener(CreateGroupActivity.this);
        ivGiInfo.setOnClickListener(CreateGroupActivity.this);

        btnCreate.setOnClickListener(CreateGroupActivity.this);

        // Outside the is_teamreach setup, the email row is hidden for the faculty_staff role
        // (compared ignoring case) because those users' stored key_email is used instead; other
        // roles type an email.
        if(!getResources().getBoolean(R.bool.is_teamreach)) {

            if(userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {

                layoutEmail.setVisibility(View.GONE);

            } else {

                layoutEmail.setVisibility(View.VISIBLE);

                // The email watcher only makes afterTextChanged recompute the name and code flags;
                // the email text itself is not tracked.
                etEmail.addTextChangedListener(CreateGroupActivity.this);

            }


            // The terms text is shown only while ApplicationController.isGroupFlagOn is false.
            if(ApplicationController.isGroupFlagOn) {

                findViewById(R.id.tv_terms).setVisibility(View.GONE);

            } else{

                findViewById(R.id.tv_terms).setVisibility(View.VISIBLE);

            }

        }

        // Hides the base frame's forward and back controls and shows this layout's own left arrow
        // in their place.
        this.forwardButton.setVisibility(View.GONE);
        this.leftarrow.setVisibility(View.GONE);
        this.backwardTextView.setVisibility(View.GONE);
        commonTopbarLeftarrow.setVisibility(View.VISIBLE);

        // Visibility is set again below using the role from DataManager, so the DataManager value
        // decides what is finally shown.
        userRole = DataManager.getInstance().getString("key_user_role", "");

        if (!getResources().getBoolean(R.bool.is_teamreach)) {

            if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {

                layoutEmail.setVisibility(View.GONE);

            } else {

                layoutEmail.setVisibility(View.VISIBLE);

            }

            if (ApplicationController.isGroupFlagOn) {

                tvTerms.setVisibility(View.GONE);

            } else {

                tvTerms.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The labels always explain their field; the icons below do this only when the field is
        // empty.
        if (id == R.id.tv_group_name) {

            showPopup("Group Name", "Please enter an easy to remember and meaningful name for your Group");

        } else if (id == R.id.tv_group_id) {

            showPopup("Group Code", "Group Code is an easy way for your members to find and access the group." +
                    "  You will need to share this code with anyone who would like to join the group." +
                    "\nWe recommend the Group Code be short and meaningful.  For example \"vball2020\"");

        } else if (id == R.id.iv_gn_info) {

            // With text present, showImages has drawn the clear icon, so a tap empties the field;
            // the resulting afterTextChanged then resets the flag and the icon.
            if (isNameHasText) {

                etGroupName.setText("");

            } else {

                showPopup("Group Name", "Please enter an easy to remember and meaningful name for your Group");

            }

        } else if (id == R.id.iv_gi_info) {

            if (isCodeHasText) {

                etGroupId.setText("");

            } else {

                showPopup("Group Code", "Group Code is an easy way for your members to find and access the group." +
                        "  You will need to share this code with anyone who would like to join the group." +
                        "\nWe recommend the Group Code be short and meaningful.  For example \"vball2020\"");

            }

        } else if (id == R.id.btn_create) {

            // The keyboard is hidden first, even when the request is not sent afterwards.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(etGroupId.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // When offline, only a toast is shown and validation is not run.
            if (Constants.isInternetAvailable()) {

                if (checkValidation()) {

                    groupName = etGroupName.getText().toString();

                    groupId = etGroupId.getText().toString();

                    // The email comes from the typed field only outside the is_teamreach setup and
                    // for roles other than faculty_staff; in every other case the stored key_email
                    // is used.
                    if (!getResources().getBoolean(R.bool.is_teamreach)) {

                        if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {

                            email = DataManager.getInstance().getString("key_email", "");

                        } else {

                            email = etEmail.getText().toString();

                        }

                    } else {

                        email = DataManager.getInstance().getString("key_email", "");

                    }

                    // createGroup reads groupName, groupId and email from fields, so they must be
                    // assigned before this call.
                    createGroup();

                }

            } else {

                Toast.makeText(getApplicationContext(), "No Internet Connection, try later.", Toast.LENGTH_SHORT).show();

            }

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both flags are recomputed from the current field contents whichever field changed, and
     * showImages runs after each recomputation.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String groupName = etGroupName.getText().toString();

        String groupId = etGroupId.getText().toString();

        if (groupName == null || groupName.isEmpty()) {

            isNameHasText = false;

            showImages();

        } else {

            if (groupName != null && !groupName.isEmpty()) {

                isNameHasText = true;

                showImages();

            }

        }

        if (groupId == null || groupId.isEmpty()) {

            isCodeHasText = false;

            showImages();

        } else {

            if (groupId != null && !groupId.isEmpty()) {

                isCodeHasText = true;

                showImages();

            }
        }

    }

    /**
     * Records which field gained or lost focus and redraws both icons.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        int id = v.getId();

        if (id == R.id.et_group_name) {

            if (hasFocus) {

                isNameHasFocus = true;

                showImages();

            } else {

                isNameHasFocus = false;

                showImages();

            }

        } else if (id == R.id.et_group_id) {

            if (hasFocus) {

                isCodeHasFocus = true;

                showImages();

            } else {

                isCodeHasFocus = false;

                showImages();

            }

        }

    }

    /**
     * Each check runs even after an earlier one fails, so every field gets its Validation call;
     * the result is true only if all pass.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasText(etGroupName))
            ret = false;

        if (!Validation.hasText(etGroupId)) {

            ret = false;

        }

        // The email is validated only when it is typed, which is the same condition used for the
        // email row and for the "se" parameter.
        if (!getResources().getBoolean(R.bool.is_teamreach)) {

            if (!userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {

                if (!Validation.isEmailAddress(etEmail, true))
                    ret = false;

            }

        }

        // The group code must pass both hasText and isGroupId.
        if (!Validation.isGroupId(etGroupId, true))
            ret = false;

        return ret;
    }

    /**
     * Shows the progress bar, which onGsonReceived or onResume hides. If no key_uid is stored, uid
     * falls back to "0". Parameters are added in the order shown; "se" is included only for a
     * typed email, matching how onClick chose the email.
     */
    private void createGroup() {
        progressBar.setVisibility(View.VISIBLE);
        String uid = DataManager.getInstance().getString("key_uid", "0");

        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        paramList.add(new BasicNameValuePair("action", "create"));
        paramList.add(new BasicNameValuePair("platform", "android"));

        paramList.add(new BasicNameValuePair("gi", groupId));
        paramList.add(new BasicNameValuePair("gn", groupName));
        paramList.add(new BasicNameValuePair("token", FeedSecurity.getToken()));
        if (!getResources().getBoolean(R.bool.is_teamreach)) {

            if (!userRole.equalsIgnoreCase(getString(R.string.faculty_staff)))
                paramList.add(new BasicNameValuePair("se", email));
        }

        paramList.add(new BasicNameValuePair("uid", uid));

        String feedUrl = Constants.buildFeedUrl(this, R.string.create_group_feed, paramList);

        group = new Group();
        // The Group instance and Group.class tell the task what type to parse; the result comes
        // back to onGsonReceived through the listener passed as this.
        DownloadOrRetreiveTask downloadTask = new DownloadOrRetreiveTask(this, "create_group", null, "create_group", feedUrl, group, Group.class, true, this);
        downloadTask.execute();
    }

    /**
     * Only status 200 with non-null data is handled; any other outcome just hides the progress
     * bar. An rc of 1 shows the server's rm text and keeps the form open. Any other rc, for
     * example 0, opens the welcome screen with the Group and finishes with RESULT_OK.
     */
    @Override
    public void onGsonReceived(Object data, int resultCode) {
        progressBar.setVisibility(View.GONE);

        if (resultCode == 200 && data != null) {
            group = (Group) data;

            if (group.getRc() == 1) {
                Toast.makeText(this, group.getRm(), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, GroupWelcomeActivity.class);
                intent.putExtra("key_group", group);
                startActivity(intent);

                setResult(RESULT_OK);
                CreateGroupActivity.this.finish();
            }

        }
    }


    /**
     * Any returning activity makes this screen finish with RESULT_OK, whatever the request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        setResult(RESULT_OK);

        CreateGroupActivity.this.finish();
    }

    /**
     * Exceptions while building or showing the dialog are caught and printed, so a failed popup
     * does not end the activity.
     */
    private void showPopup(final String title, final String msg) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupActivity.this);

            builder.setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    }).create().show();
        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Each icon has four cases. Focused with text, or unfocused with text, shows the clear icon.
     * Focused and empty shows the info icon. Unfocused and empty shows no icon. So text always
     * gives the clear icon.
     */
    private void showImages() {

        if (isNameHasFocus && isNameHasText) {

            ivGnInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_text_clear));

        } else if (isNameHasFocus && !isNameHasText) {

            ivGnInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_info));

        } else if (!isNameHasFocus && isNameHasText) {

            ivGnInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_text_clear));

        } else if (!isNameHasFocus && !isNameHasText) {

            ivGnInfo.setImageDrawable(null);

        }

        if (isCodeHasFocus && isCodeHasText) {

            ivGiInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_text_clear));

        } else if (isCodeHasFocus && !isCodeHasText) {

            ivGiInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_info));

        } else if (!isCodeHasFocus && isCodeHasText) {

            ivGiInfo.setImageDrawable(ContextCompat.getDrawable(CreateGroupActivity.this, R.drawable.group_text_clear));

        } else if (!isCodeHasFocus && !isCodeHasText) {

            ivGiInfo.setImageDrawable(null);

        }

    }

    /**
     * Restores the title and hides any progress bar left showing by createGroup when the activity
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.titleTextView.setText("Create Group");
        progressBar.setVisibility(View.GONE);
    }

}
