/*
 * Collects a new member's first name, last name, email, phone and known-as name, checks the first
 * three, and sends them to a member-creation feed with the current user id and the group id from
 * the intent. onClick hides the keyboard and checks connectivity and validation. register then
 * copies the field text and starts AddUserTask, which runs submitRequest off the UI thread and
 * parses the reply into a Group. A reply with rc 0 and a uid closes the screen; otherwise a toast
 * shows the server message or a generic failure.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.custom.UsPhoneNumberFormatter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NonSPUserActivity extends BaseFrameActivity implements View.OnClickListener, TextWatcher {

    private EditText etFirstName, etLastName, etEmail, etPhone, etKnownAs;
    private TextView tvSubmit;

    private String firstName, lastName, email, phone, knownAs;

    /**
     * Read from the key_group_members extra; only its group id is used, and it must be non-null by
     * the time submitRequest runs.
     */
    private GroupMember groupMember;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentPane(R.layout.activity_non_sp_user);
        setActivityTitle("Add User");

        groupMember = getIntent().getParcelableExtra("key_group_members");
        initView();
    }

    public void initView() {
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etKnownAs = (EditText) findViewById(R.id.et_known_as);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        etFirstName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);

        UsPhoneNumberFormatter usPhoneNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(etPhone));
        etPhone.addTextChangedListener(usPhoneNumberFormatter);

        tvSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first, if a view has focus, then requires a network connection and
        // passing validation before submitting; with no network only a toast appears.
        if (v.getId() == R.id.tv_submit) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null)
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (Constants.isInternetAvailable()) {
                if (checkValidation())
                    register();
            } else {
                Toast.makeText(NonSPUserActivity.this, "No Network connection found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void register() {
        // The text is copied into fields here on the UI thread, and submitRequest reads these
        // fields from doInBackground.
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        phone = etPhone.getText().toString();
        knownAs = etKnownAs.getText().toString();

        new AddUserTask().execute();

    }

    private boolean checkValidation() {
        // Every check runs instead of stopping at the first failure, so each field is passed to
        // Validation; the email format is tested only when the email has text. Phone and known-as
        // are not checked.
        boolean ret = true;
        if (!Validation.hasText(etFirstName)) ret = false;
        if (!Validation.hasText(etLastName)) ret = false;
        if (!Validation.hasText(etEmail)) ret = false;
        else if (!Validation.isEmailAddress(etEmail, true)) ret = false;
        return ret;
    }


    /**
     * Runs on the background thread. Only knownAs goes through Constants.getEncodedValue; the
     * other values are sent as typed, and the raw response string is returned for onPostExecute to
     * parse.
     */
    private String submitRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("fn", firstName);
        params.put("ln", lastName);
        params.put("e", email);
        params.put("p", phone);
        params.put("arn", Constants.getEncodedValue(knownAs));
        params.put("token", FeedSecurity.getToken());

        String resp = NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_member_create_by_leader_feed), NetworkUtils.getEntity(params));
        return resp;
    }

    /**
     * The progress bar is shown before the request and hidden when its result arrives.
     */
    class AddUserTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);

            Gson gson = new Gson();

            Group group = null;
            try {
                // A null or unparsable response gives a null Group, which leads to the generic
                // failure toast.
                group = gson.fromJson(s, Group.class);
            } catch (JsonParseException e) {
                group = null;
            }
            if (group != null) {
                // Success needs both rc 0 and a non-empty uid; rc 0 without a uid shows the rm
                // text instead.
                if (group.getRc() == 0
                        && !TextUtils.isEmpty(group.getUid())) {

                    Toast.makeText(getApplicationContext(), "User added successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to create user profile.", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
