/*
 * Edits a group member's profile, and removes or blocks that member from the group. onCreate takes
 * the group and member from the intent extras and turns the base top bar's forward text into Save,
 * and initView fills the form and wires the image preview and email compose. Save validates the
 * form, then runs AddUserTask, which posts the edited fields in the background through
 * submitRequest and parses the JSON reply as a Group. Removal goes through deleteUser, either
 * directly or via the remove/block popup, and its reply arrives in onGsonReceived. Both flows
 * finish on rc 0 and otherwise show the server message.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.ui.custom.UsPhoneNumberFormatter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditNonSPUserActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    private ImageView ivProfile, ivDirectMessage;
    private EditText etFirstName, etLastName, etEmail, etPhone, etKnownAs;
    private TextView tvRemoveMember, tvRole;
    /**
     * These copies are filled by register on the main thread so the background submitRequest reads
     * plain strings instead of touching views.
     */
    private String firstName, lastName, email, phone, knownAs;
    private GroupMember groupMember;
    private Members member;
    /**
     * isRemove starts as true, so the direct deleteUser("0") path, which skips the popup, reports
     * "removed".
     */
    private boolean isRemove = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_edit_non_sp_user);
        setActivityTitle("Edit User");

        Intent intent = this.getIntent();
        // Both extras are needed: initView dereferences member at once, and the email compose and
        // submitRequest read groupMember.
        groupMember = intent.getParcelableExtra("key_group_members");
        member = intent.getParcelableExtra("key_member_info");

        // The base class's forward text becomes the Save action, and its clicks are handled by
        // this activity's onClick.
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Save");
        forwardTextView.setOnClickListener(this);
        backwardTextView.setVisibility(View.VISIBLE);
        leftarrow.setVisibility(View.GONE);


        initView();
    }

    public void initView() {
        ivProfile = (ImageView) this.findViewById(R.id.iv_user_profile);
        ivDirectMessage = (ImageView) this.findViewById(R.id.iv_member_compose);
        etFirstName = (EditText) this.findViewById(R.id.et_first_name);
        etLastName = (EditText) this.findViewById(R.id.et_last_name);
        etEmail = (EditText) this.findViewById(R.id.et_email);
        etPhone = (EditText) this.findViewById(R.id.et_phone);
        etKnownAs = (EditText) this.findViewById(R.id.et_known_as);
        tvRole = (TextView) this.findViewById(R.id.tv_role);
        tvRemoveMember = (TextView) this.findViewById(R.id.tv_remove_member);

        // The formatter is attached before the stored phone is set below, so the initial number
        // also passes through it.
        UsPhoneNumberFormatter formatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(etPhone));
        etPhone.addTextChangedListener(formatter);

        tvRemoveMember.setOnClickListener(this);

        // Each field is filled only when the member value is non-empty, leaving the layout default
        // otherwise.
        if (!TextUtils.isEmpty(member.getFirstName())) {
            etFirstName.setText(member.getFirstName());
        }
        if (!TextUtils.isEmpty(member.getLastName())) {
            etLastName.setText(member.getLastName());
        }
        if (!TextUtils.isEmpty(member.getEmail())) {
            etEmail.setText(member.getEmail());
        }
        if (!TextUtils.isEmpty(member.getPhone())) {
            etPhone.setText(member.getPhone());
        }
        if (!TextUtils.isEmpty(member.getAliasRoleNames())) {
            etKnownAs.setText(member.getAliasRoleNames());
        }
        if (!TextUtils.isEmpty(member.getRoleLable())) {
            tvRole.setText(member.getRoleLable());
        }

        ivDirectMessage.setOnClickListener(this);

        ImageUtils.loadCircleProfileImage(ivProfile, member.getmPhoto(),
                member.getFirstName(), member.getLastName(), member.getUserId(), Constants.bigProfile);

        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The higher-resolution photo is preferred, then the normal one. If both are null
                // or empty, no preview opens.
                String imgUrl = "";
                if (member.getmPhoto2x() != null && !member.getmPhoto2x().isEmpty()) {
                    imgUrl = member.getmPhoto2x();
                } else if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                    imgUrl = member.getmPhoto();
                }
                if (imgUrl != null && !imgUrl.isEmpty()) {
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("image", imgUrl);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // The soft keyboard is hidden before any click is handled, but only when a focused
            // view with a window token exists.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (v.getId() == R.id.tv_remove_member) {
                if (member != null) {
                    if (Constants.isInternetAvailable()) {
                        // Join status "1" opens the remove/block popup; any other value removes
                        // directly with status "0". A null status throws here and is caught below,
                        // which shows the generic toast.
                        if (member.getJoinStatus().equalsIgnoreCase("1")) {
                            deleteConfirmation();
                        } else {
                            deleteUser("0");
                        }
                    } else {
                        Toast.makeText(EditNonSPUserActivity.this, "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(EditNonSPUserActivity.this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.common_topbar_righttext) {
                if (Constants.isInternetAvailable()) {
                    // Nothing is sent unless all required fields pass; being offline shows a toast
                    // instead.
                    if (checkValidation()) {
                        register();
                    }
                } else {
                    Toast.makeText(EditNonSPUserActivity.this, "No Network connection found.", Toast.LENGTH_SHORT).show();
                }

            } else if (v.getId() == R.id.common_topbar_lefttext) {
                this.finish();
            } else if (v.getId() == R.id.iv_member_compose) {
                try {
                    if (!TextUtils.isEmpty(member.getEmail())) {
                        // The mailto intent addresses the member's email, and its subject is the
                        // group name followed by " - Notifications".
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", member.getEmail(), null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, groupMember.getName() + " - Notifications");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EditNonSPUserActivity.this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Field text is read here on the UI thread, because AddUserTask's doInBackground must not
     * access views.
     */
    private void register() {
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        phone = etPhone.getText().toString();
        knownAs = etKnownAs.getText().toString();

        new AddUserTask().execute();
    }

    /**
     * First name, last name and a present, valid email are all required. Every check runs, and any
     * failure makes the result false.
     */
    private boolean checkValidation() {
        boolean validation = true;
        if (!Validation.hasText(etFirstName))
            validation = false;
        if (!Validation.hasText(etLastName))
            validation = false;
        if (!Validation.hasText(etEmail) || !Validation.isEmailAddress(etEmail, true))
            validation = false;
        return validation;
    }

    /**
     * This runs on AddUserTask's background thread. It sends the instance name, the leader's
     * GroupUID as "uid", the edited member as "euid", the form values with the alias text encoded,
     * and a token from FeedSecurity, then returns the raw response string.
     */
    private String submitRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("i", this.getResources()
                .getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("euid", member.getUserId());
        params.put("fn", firstName);
        params.put("ln", lastName);
        params.put("e", email);
        params.put("p", phone);
        params.put("arn", Constants.getEncodedValue(knownAs));
        params.put("token", FeedSecurity.getToken());

        // The URL carries no parameters here; the map goes in the request body through
        // NetworkUtils.getEntity.
        String url = Constants.buildFeedUrl(context, R.string.group_member_create_by_leader_feed);
        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
    }

    // status "1" blocks the member, "0" only removes them
    private void deleteUser(String status) {
        // The progress bar shown here is hidden again in onGsonReceived. Unlike submitRequest,
        // this sends the member's own id as "uid".
        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("i", this.getResources()
                .getString(R.string.instanceName)));
        nameValuePairs.add(new BasicNameValuePair("gid", member.getGroupId()));
        nameValuePairs.add(new BasicNameValuePair("uid", member.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("reJoinStatus", status));
        String url = Constants.buildFeedUrl(this, R.string.group_member_delete_feed, nameValuePairs);

        // The empty Group and Group.class tell the download task what type to parse the reply
        // into.
        Group group = new Group();

        new DownloadOrRetreiveTask(this, "delete_member", null, "delete_member",
                url, group, Group.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object feedObject, int taskId) {
        // The progress bar is hidden for every callback, but only taskId 200 is acted on, and the
        // reply is assumed to be a Group.
        progressBar.setVisibility(View.GONE);
        if (taskId == 200) {
            Group response = (Group) feedObject;
            if (response.getRc() == 0) {
                // isRemove, set before the request, chooses between the removed and blocked
                // messages.
                if(isRemove){
                    Toast.makeText(getApplicationContext(), "User removed from the Group.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "User blocked from the Group.", Toast.LENGTH_SHORT).show();
                }

                finish();
            } else {
                Toast.makeText(getApplicationContext(), response.getRm(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A full-screen popup offers cancel, remove or block. Tapping the dimmed area outside the
     * buttons dismisses it without sending anything.
     */
    protected void deleteConfirmation() {
        final View dimView;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        dimView = inflater.inflate(R.layout.block_member_popup, null);
        final PopupWindow popupWindow = new PopupWindow(dimView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // An alpha of 127 out of 255 makes the popup background about half transparent.
        dimView.getBackground().setAlpha(127);
        final View myView = new View(context);
        popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        dimView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        dimView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // isRemove is set before deleteUser so that onGsonReceived reports the matching
                // action.
                isRemove = true;
                deleteUser("0");
            }
        });

        dimView.findViewById(R.id.tv_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isRemove = false;
                deleteUser("1");
            }
        });
    }


    /**
     * onPreExecute shows the progress bar on the UI thread, doInBackground does the network post,
     * and onPostExecute hides the bar and turns the reply into a toast.
     */
    class AddUserTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            Group group = null;
            try {
                // Malformed JSON is caught and a null result parses to null. Either way group
                // stays null and "Unable to update user." is shown.
                group = new Gson().fromJson(result, Group.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (group != null) {
                if (group.getRc() == 0) {
                    Toast.makeText(getApplicationContext(), "User updated successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to update user.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
