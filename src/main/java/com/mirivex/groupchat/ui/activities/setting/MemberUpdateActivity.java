/*
 * Edits one group member's profile and posts the changes to the server. onCreate reads a Members
 * object from the intent, and intView fills the form and picks which role-specific block to show:
 * children for a parent, an association for a guest, nothing otherwise. A new role or photo comes
 * back through onActivityResult, which updates the same views and the shared param and
 * imgProfile64String values. The top-bar right text validates the form, copies the fields into the
 * string members and starts UpdateMemberTask. That task runs submitRequest off the main thread,
 * then closes the screen on success or shows the server's message.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.member.SelectRolesActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so one onClick tells the add-child link, the top-bar action and
 * the role value apart by view id.
 */
public class MemberUpdateActivity extends BaseFrameActivity implements View.OnClickListener {

    private EditText etFirstName, etLastName, etEmail, etPhone, etChild, etAddChild, etGuest;
    private ImageView ivProfile;
    private TextView tvUserRole, tvAddChild;
    private Members member;
    /**
     * These are filled from the form only at submit time. param holds the role-specific value,
     * sent as pc for a parent or guestas for a guest, and is first seeded from the member whenever
     * one of those roles is shown.
     */
    private String role, firstName, lastName, email, phone, child, imgProfile64String, param;
    private View viewDiv, viewDivAddChild;
    /**
     * Side length in pixels of the square profile preview, converted from 60dp, used by both the
     * Picasso and the Glide resize.
     */
    private int profileImgSize;
    private LinearLayout layoutAddChild, layoutAllParams, layoutChild, layoutGuest;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_update_member);

        profileImgSize = Utils.dipConverter(context, 60.0F);

        // May be null, in which case intView leaves every field empty.
        member = getIntent().getParcelableExtra("key_member_info");
        titleTextView.setText("Update Member");
        intView();
    }

    /**
     * Initialise views
     */
    public void intView() {
        layoutAddChild = (LinearLayout) findViewById(R.id.layout_add_child);
        layoutAllParams = (LinearLayout) findViewById(R.id.layout_all_params);
        layoutChild = (LinearLayout) findViewById(R.id.layout_child);
        layoutGuest = (LinearLayout) findViewById(R.id.layout_guest);

        ivProfile = (ImageView) findViewById(R.id.iv_user_profile);

        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        tvUserRole = (TextView) findViewById(R.id.tv_user_role_value);
        etChild = (EditText) findViewById(R.id.et_child);
        etGuest = (EditText) findViewById(R.id.et_guest);
        tvAddChild = (TextView) findViewById(R.id.tv_add_child);
        etAddChild = (EditText) findViewById(R.id.et_add_child);
        viewDiv = findViewById(R.id.view_div);
        viewDivAddChild = findViewById(R.id.view_divider_add_child);
        tvAddChild.setOnClickListener(this);

        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Done");
        forwardTextView.setOnClickListener(this);
        tvUserRole.setOnClickListener(this);

        // The watcher is attached before the stored phone number is set below, so that value goes
        // through the formatter too.
        PhoneNumberFormattingTextWatcher mListener = new PhoneNumberFormattingTextWatcher();

        etPhone.addTextChangedListener(mListener);

        if (member != null) {
            etFirstName.setText(member.getFirstName());
            etLastName.setText(member.getLastName());
            etEmail.setText(member.getEmail());
            etPhone.setText(member.getPhone());
            tvUserRole.setText(member.getmRole());

            // A non-empty photo URL is loaded and cropped to a circle; otherwise an avatar is
            // generated from the names and user id.
            if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {

                Picasso.with(this).load(member.getmPhoto())
                        .placeholder(R.drawable.imageprogress).transform(new CircleTransform()).resize(profileImgSize, profileImgSize).into(ivProfile);
            } else {
                ivProfile.setImageBitmap(Constants.getAvatarBitmap(member.getFirstName(), member.getLastName(), member.getUserId(), Constants.bigProfile));
            }

            // Role names are matched case-insensitively against string resources, so any other
            // role hides the whole extra block.
            if (member.getmRole().equalsIgnoreCase(getString(R.string.parent)) || member.getmRole().equalsIgnoreCase(getString(R.string.guest))) {
                layoutAllParams.setVisibility(View.VISIBLE);
                if (member.getmRole().equalsIgnoreCase(getString(R.string.parent))) {
                    layoutChild.setVisibility(View.VISIBLE);
                    layoutGuest.setVisibility(View.GONE);
                    tvAddChild.setVisibility(View.VISIBLE);
                    etChild.setText(member.getChildren());
                    // Existing children are read-only here; new ones are typed into the separate
                    // add-child field and merged at submit.
                    etChild.setEnabled(false);
                    param = member.getChildren();
                } else if (member.getmRole().equalsIgnoreCase(getString(R.string.guest))) {
                    viewDivAddChild.setVisibility(View.GONE);
                    layoutChild.setVisibility(View.GONE);
                    layoutGuest.setVisibility(View.VISIBLE);
                    tvAddChild.setVisibility(View.GONE);
                    layoutAddChild.setVisibility(View.GONE);
                    viewDiv.setVisibility(View.GONE);
                    etGuest.setEnabled(true);
                    etGuest.setText(member.getGuestAssociation());
                    param = member.getGuestAssociation();


                }

            } else {
                // For other roles the add-child text is cleared, so nothing left over is merged if
                // the user later switches to parent.
                layoutAllParams.setVisibility(View.GONE);
                etAddChild.setText("");

            }
        }

    }


    @Override
    public void onClick(View v) {

        // Only reveals the add-child input; the typed text is read when the form is submitted.
        if (v.getId() == R.id.tv_add_child) {
            layoutAddChild.setVisibility(View.VISIBLE);
            viewDivAddChild.setVisibility(View.VISIBLE);
            etAddChild.setHint("E.g. Child 1, Child 2, ..., Child n");
        }
        else if (v.getId() == R.id.common_topbar_righttext) {
            if (checkValidation()) {
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();
                email = etEmail.getText().toString();
                phone = etPhone.getText().toString();
                role = tvUserRole.getText().toString();
                // The role is taken from the label, which may have been changed through
                // SelectRolesActivity, not from the member.
                if (role.equalsIgnoreCase(getString(R.string.parent))) {
                    List<String> children = new ArrayList<>();
                    if (member.getChildren() != null && !member.getChildren().isEmpty()) {
                        children.add(member.getChildren());
                    }

                    String addChild = etAddChild.getText().toString().trim();
                    if (!addChild.isEmpty()) {
                        children.add(addChild);
                    }

                    // The stored children and the trimmed new text are joined, skipping empty
                    // parts: stored "Child 1" plus typed "Child 2, Child 3" gives "Child 1, Child
                    // 2, Child 3", and two empty values give "".
                    param = TextUtils.join(", ", children);
                } else if (role.equalsIgnoreCase(getString(R.string.guest)))
                    param = etGuest.getText().toString();

                // The request runs in the background because submitRequest does network I/O.
                new UpdateMemberTask().execute();
            }
        } else if (v.getId() == R.id.tv_user_role_value) {
            Intent intent = new Intent(MemberUpdateActivity.this, SelectRolesActivity.class);
            // Request code 12 must match the role branch in onActivityResult.
            startActivityForResult(intent, 12);
        }

    }

    /**
     * Checks the required fields and the email format.
     */
    private boolean checkValidation() {
        // Every check runs even after an earlier one fails, so each field is passed to Validation;
        // the result is true only if all of them pass.
        boolean ret = true;

        if (!Validation.hasText(etFirstName)) ret = false;
        if (!Validation.hasText(etLastName)) ret = false;
        if (!Validation.hasText(etEmail)) ret = false;
        if (!Validation.hasText(etPhone)) ret = false;

        if (!Validation.isEmailAddress(etEmail, true)) ret = false;

        return ret;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After this early return every later branch already has RESULT_OK, so their own
        // resultCode tests always hold.
        if (resultCode != RESULT_OK)
            return;
        // Code 1 brings back a content Uri of a picked image.
        if (requestCode == 1 && data != null) {

            Uri selectedImage = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                // If loading fails, imgProfile64String keeps its earlier value, and no Photo field
                // is sent if it was never set, although the preview below still loads the image.
                imgProfile64String = Constants.getBase64Image(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Faild to load image", Toast.LENGTH_SHORT).show();
            }

            Picasso.with(this).load(selectedImage).placeholder(R.drawable.imageprogress)
                    .transform(new CircleTransform()).resize(profileImgSize, profileImgSize).into(ivProfile);

        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            // Code 2 works from a file path kept in mCurrentPhotoPath; unlike the code 1 branch,
            // this bitmap is compressed before encoding.
            if (mCurrentPhotoPath != null) {
                final File imageFile = new File(mCurrentPhotoPath);
                final Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
                    imgProfile64String = Constants.getBase64Image(Constants.compressBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show();
                }

                // The disk cache is skipped, so Glide keeps no copy of this temporary file.
                Glide.with(this)
                        .load(selectedImage)
                        .placeholder(R.drawable.imageprogress)
                        .override(profileImgSize, profileImgSize)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .into(ivProfile);


                // Remove the captured photo once it has been loaded
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs two seconds later on the main thread, which gives the image
                        // load time to read the file before it is deleted; clearing the path
                        // afterwards stops the file from being read again.
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        mCurrentPhotoPath = null;
                    }
                }, 2000);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {

            // The chosen role replaces the label and then goes through the same visibility rules
            // as intView.
            role = data.getStringExtra("role");
            tvUserRole.setText(role);
            if (role.equalsIgnoreCase(getString(R.string.parent)) || role.equalsIgnoreCase(getString(R.string.guest))) {
                layoutAllParams.setVisibility(View.VISIBLE);
                if (role.equalsIgnoreCase(getString(R.string.parent))) {
                    layoutChild.setVisibility(View.VISIBLE);
                    layoutGuest.setVisibility(View.GONE);
                    viewDiv.setVisibility(View.VISIBLE);
                    tvAddChild.setVisibility(View.VISIBLE);
                    // The field is cleared first, so a member with no stored children ends up with
                    // an empty field and an empty hint.
                    etChild.setText("");
                    if (member.getChildren() != null && !member.getChildren().isEmpty()) {
                        etChild.setText(member.getChildren());
                        param = member.getChildren();
                    } else {
                        etChild.setHint("");
                    }
                } else if (role.equalsIgnoreCase(getString(R.string.guest))) {
                    viewDivAddChild.setVisibility(View.GONE);
                    layoutChild.setVisibility(View.GONE);
                    layoutGuest.setVisibility(View.VISIBLE);
                    viewDiv.setVisibility(View.GONE);
                    tvAddChild.setVisibility(View.GONE);
                    layoutAddChild.setVisibility(View.GONE);
                    if (member.getGuestAssociation() != null && !member.getGuestAssociation().isEmpty()) {
                        etGuest.setEnabled(true);
                        etGuest.setVisibility(View.VISIBLE);
                        etGuest.setText(member.getGuestAssociation());
                        param = member.getGuestAssociation();
                    } else {
                        etGuest.setEnabled(true);
                        etGuest.setVisibility(View.VISIBLE);
                        etGuest.setHint("Answer");
                    }
                }
            } else {

                // For a role that is neither parent nor guest, param is left unchanged but is not
                // sent, because submitRequest adds pc or guestas only for those two roles.
                layoutAllParams.setVisibility(View.GONE);
                etAddChild.setText("");
            }

        }
    }

    /**
     * The code 2 branch reads this path and resets it to null once the file has been deleted.
     */
    private String mCurrentPhotoPath = null;

    /**
     * Called from doInBackground, so it must not touch views; it reads the string fields that
     * onClick set before the task started.
     */
    private String submitRequest() {
        Map<String, String> params = new HashMap<>();
        // The device's ANDROID_ID is sent under the key d.
        params.put("d", Settings.Secure.getString(this.getContentResolver(),
            Settings.Secure.ANDROID_ID));
        params.put("uid", member.getUserId());
        params.put("gid", member.getGroupId());
        params.put("cmpid", "1");
        params.put("fn", firstName);
        params.put("ln", lastName);
        params.put("e", email);
        params.put("p", phone);
        params.put("token", FeedSecurity.getToken());
        // The photo is sent only when an image has been encoded, so the request leaves it out when
        // no new photo was chosen.
        if (!TextUtils.isEmpty(imgProfile64String))
            params.put("Photo", imgProfile64String);
        params.put("r", role);

        if (role.equalsIgnoreCase(getString(R.string.parent))) {
            params.put("pc", param);
        } else if (role.equalsIgnoreCase(getString(R.string.guest))) {
            params.put("guestas", param);
        }

        String url = Constants.buildFeedUrl(this, R.string.update_group_user_feed);
        // Returns the raw response text, which onPostExecute parses as a Group.
        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
    }

    /**
     * Inner class, so each task uses the activity's progress bar and submitRequest and can finish
     * the activity.
     */
    class UpdateMemberTask extends AsyncTask<Void, Void, String> {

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

            Group group = null;
            try {
                // Gson returns null for null input, so an empty response falls through to the
                // generic failure toast, as does malformed JSON caught below.
                group = new Gson().fromJson(result, Group.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if (group != null) {
                // A response code of 0 is treated as success; any other code shows the server's
                // message and keeps the form open.
                if (group.getRc() == 0) {
                    MemberUpdateActivity.this.finish();
                    Toast.makeText(getApplicationContext(), "Member updated successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to update member", Toast.LENGTH_SHORT).show();
            }


            // Reached on every path, so the progress bar shown in onPreExecute is always hidden
            // again.
            progressBar.setVisibility(View.GONE);
        }
    }
}
