/*
 * Lets a user edit one group member's name, email, phone, role, photo and role-specific extra
 * field, then posts the changes to the group-user update feed. onCreate takes the member from the
 * intent, and intView fills the form from it. intView shows a children section for a parent or a
 * guest-association section for a guest. Choosing a role goes through SelectRolesActivity, and
 * onActivityResult redraws those sections for the returned role; image results there store a
 * Base64 photo string. On Done, onClick validates the form, copies it into the fields and starts
 * UpdateMemberTask, whose background step runs submitRequest on those fields.
 */
package com.mirivex.groupchat.ui.activities.member;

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
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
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

public class MemberUpdateActivity extends BaseFrameActivity implements View.OnClickListener{

    private LinearLayout layoutChild;
    private EditText etChild;
    private EditText etAddChild;
    private EditText etGuest;
    private TextView tvAddChild;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPhone;
    private TextView tvUserRole;
    private ImageView ivProfile;
    /**
     * Base64 text of the picked or captured picture, set in onActivityResult; submitRequest sends
     * it as "Photo" only when it is non-empty.
     */
    private String imgProfile64String;
    private LinearLayout layoutAllParams;
    private LinearLayout layoutAddChild;
    private LinearLayout layoutGuest;
    private Members member;
    /**
     * Side of the profile image in pixels, converted from 60dp; used to resize both the remote
     * photo and the picked image.
     */
    private int profileImgSize;
    /**
     * File path read for request code 2; the delayed runnable there deletes the file and resets
     * this to null.
     */
    private String mCurrentPhotoPath=null;
    private String phone;
    private String email;
    private String firstName;
    private String lastName;
    private View viewDiv;
    private View viewDivAddChild;
    /**
     * Extra value for the role: the comma-joined children for a parent or the guest association
     * for a guest. submitRequest sends it as "pc" or "guestas".
     */
    private String param;
    private String role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_update_member);

        profileImgSize = Utils.dipConverter(context, 60);
        // May be null if the extra is absent; intView fills the form only when it is present.
        member = getIntent().getParcelableExtra("key_member_info");

        titleTextView.setText("Update Member");
        intView();

    }

    /**
     * Must run after setContentPane so the views exist, and after member is read, because it
     * pre-fills the form from it.
     */
    public void intView(){
        layoutAddChild = (LinearLayout)findViewById(R.id.layout_add_child);
        layoutAllParams= (LinearLayout)findViewById(R.id.layout_all_params);
        layoutChild= (LinearLayout)findViewById(R.id.layout_child);
        layoutGuest= (LinearLayout)findViewById(R.id.layout_guest);

        ivProfile = (ImageView) this.findViewById(R.id.iv_user_profile);
        etFirstName = (EditText) this.findViewById(R.id.et_first_name);
        etLastName = (EditText) this.findViewById(R.id.et_last_name);
        etEmail = (EditText) this.findViewById(R.id.et_email);
        etPhone = (EditText) this.findViewById(R.id.et_phone_number);
        tvUserRole = (TextView) this.findViewById(R.id.tv_user_role_value);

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

        // Attached before the pre-fill below, so the stored phone number is also formatted when
        // setText fires the watcher.
        PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();
        etPhone.addTextChangedListener(mPhoneNumberFormattingTextWatcher);

        if(member!=null) {
            etFirstName.setText(member.getFirstName());
            etLastName.setText(member.getLastName());
            etEmail.setText(member.getEmail());
            etPhone.setText(member.getPhone());
            tvUserRole.setText(member.getmRole());
            // Uses the stored photo URL when there is one, cropped to a circle at profileImgSize;
            // otherwise an avatar bitmap is drawn from the names and user id.
            if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                Picasso.with(this).load(member.getmPhoto()).placeholder(R.drawable.imageprogress)
                        .transform(new CircleTransform()).resize(profileImgSize, profileImgSize)
                        .into(ivProfile);
            } else {
                ivProfile.setImageBitmap(Constants.getAvatarBitmap(member.getFirstName(),
                        member.getLastName(), member.getUserId(), Constants.bigProfile));
            }
            // Roles are compared case-insensitively with the string resources. Only parent and
            // guest have an extra section; any other role hides the whole block.
            if (member.getmRole().equalsIgnoreCase(getString(R.string.parent)) || member.getmRole(). equalsIgnoreCase(getString(R.string.guest))) {
                layoutAllParams.setVisibility(View.VISIBLE);
                if(member.getmRole().equalsIgnoreCase(getString(R.string.parent))){
                    layoutChild.setVisibility(View.VISIBLE);
                    layoutGuest.setVisibility(View.GONE);
                    tvAddChild.setVisibility(View.VISIBLE);
                    etChild.setText(member.getChildren());
                    // Existing children are shown read-only; new ones are typed into etAddChild,
                    // which the add-child link reveals.
                    etChild.setEnabled(false);
                    param = member.getChildren();
               }else if(member.getmRole().equalsIgnoreCase(getString(R.string.guest))){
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
            }else{
                layoutAllParams.setVisibility(View.GONE);
                etAddChild.setText("");
            }
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.tv_add_child){
            // Reveals the free-text box for extra children; onClick later appends its text to the
            // existing children.
            layoutAddChild.setVisibility(View.VISIBLE);
            viewDivAddChild.setVisibility(View.VISIBLE);
            etAddChild.setHint("E.g. Child 1, Child 2, ..., Child n");
        }else if(v.getId() == R.id.common_topbar_righttext){
            if (checkValidation()){
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();
                email = etEmail.getText().toString();
                phone = etPhone.getText().toString();
                // The role comes from the label text, which onActivityResult may have changed, so
                // the member's original role is not used here.
                role = tvUserRole.getText().toString();

                // Example: existing children "Anna" plus typed "Ben, Cara" gives "Anna, Ben,
                // Cara". If neither is present the list is empty and param becomes "". Typed text
                // is appended untrimmed; the trim only decides whether it counts.
                if (role.equalsIgnoreCase(getString(R.string.parent))){
                    List<String> params = new ArrayList<String>();
                    if(member.getChildren()!=null && !member.getChildren().isEmpty()) {
                        params.add(member.getChildren());
                    }
                    if (etAddChild.getText().toString().trim().length() > 0) {
                        params.add(etAddChild.getText().toString());
                    }
                    param = TextUtils.join(", ", params);
               }else if(role.equalsIgnoreCase(getString(R.string.guest))){
                    param = etGuest.getText().toString();
                }
                // The task's background step calls submitRequest, which reads the fields assigned
                // just above.
                new UpdateMemberTask().execute();
            }
        }else if(v.getId() == R.id.tv_user_role_value){
            Intent intent = new Intent(this, SelectRolesActivity.class);
            // Request code 12 is matched in onActivityResult to apply the chosen role.
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Runs every check even after one fails, so each Validation call is made for its field; the
     * form is valid only if all pass.
     */
    private boolean checkValidation(){
        boolean valid = true;
        if (!Validation.hasText(etFirstName)){
            valid = false;
        }
        if (!Validation.hasText(etLastName)){
            valid = false;
        }
        if (!Validation.hasText(etEmail)){
            valid = false;
        }
        if (!Validation.hasText(etPhone)){
            valid = false;
        }
        if(!Validation.isEmailAddress(etEmail, true)){
            valid = false;
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code, so the RESULT_OK tests
        // in the branches below always hold.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1 && data!=null) {
            Uri selectedImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        selectedImage);
                // The Base64 string is only replaced when decoding succeeds; on failure the
                // previous value stays and a toast is shown.
                imgProfile64String = Constants.getBase64Image(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Faild to load image", Toast.LENGTH_SHORT).show();
            }
            // The preview is loaded from the URI even when the Base64 conversion above failed.
            Picasso.with(this).load(selectedImage).placeholder(R.drawable.imageprogress)
                    .transform(new CircleTransform()).resize(profileImgSize, profileImgSize)
                    .into(ivProfile);
        } else if (requestCode == 2 && resultCode==RESULT_OK){
            if(mCurrentPhotoPath!=null){
                final File fImage = new File(mCurrentPhotoPath);
                try {
                    // Decodes the file, compresses the bitmap, then Base64-encodes it for upload.
                    imgProfile64String = Constants.getBase64Image(Constants.compressBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"Failed to load image",Toast.LENGTH_SHORT).show();
                }
                // Skips Glide's disk cache, so no cached copy of the temporary file is kept after
                // it is deleted.
                Glide.with(this).load(Uri.parse(mCurrentPhotoPath)).placeholder(R.drawable.imageprogress).override(profileImgSize, profileImgSize).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(ivProfile);

                // Delay deletion of temp file
                Handler handler = new Handler();
                // Glide loads asynchronously; waiting 2000 ms gives it time to read the file
                // before it is removed and the path is cleared.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (fImage.exists()) {
                            fImage.delete();
                        }
                        mCurrentPhotoPath = null;
                    }
                }, 2000);
            }
        } else if(requestCode ==12 && resultCode==RESULT_OK){
            // Assumes the role picker always returns data with a "role" extra; a missing one would
            // leave role null.
            role = data.getStringExtra("role");
            tvUserRole.setText(role);
            if (role.equalsIgnoreCase(getString(R.string.parent)) || role. equalsIgnoreCase(getString(R.string.guest))) {
            layoutAllParams.setVisibility(View.VISIBLE);
            if(role.equalsIgnoreCase(getString(R.string.parent))){
                layoutChild.setVisibility(View.VISIBLE);
                layoutGuest.setVisibility(View.GONE);
                viewDiv.setVisibility(View.VISIBLE);
                tvAddChild.setVisibility(View.VISIBLE);
                // Cleared first so a previous value does not linger when the member has no
                // children on record.
                etChild.setText("");
                if(member.getChildren()!=null && !member.getChildren().isEmpty()) {
                    etChild.setText(member.getChildren());
                    param = member.getChildren();
                }else{
                    etChild.setHint("");
                }
            }else if(role.equalsIgnoreCase(getString(R.string.guest))){
                viewDivAddChild.setVisibility(View.GONE);
                layoutChild.setVisibility(View.GONE);
                layoutGuest.setVisibility(View.VISIBLE);
                viewDiv.setVisibility(View.GONE);
                tvAddChild.setVisibility(View.GONE);
                layoutAddChild.setVisibility(View.GONE);
                // Pre-fills the existing association when there is one; otherwise the field starts
                // empty with an "Answer" hint. Either way the field is enabled for editing.
                if(member.getGuestAssociation()!=null && !member.getGuestAssociation().isEmpty()) {
                    etGuest.setEnabled(true);
                    etGuest.setVisibility(View.VISIBLE);
                    etGuest.setText(member.getGuestAssociation());
                    param = member.getGuestAssociation();
                }else{
                    etGuest.setEnabled(true);
                    etGuest.setVisibility(View.VISIBLE);
                    etGuest.setHint("Answer");
                }
            }
        }else{
            // Any other role hides the extra block and clears the add-child text.
            layoutAllParams.setVisibility(View.GONE);
            etAddChild.setText("");
        }
        }
    }

    /**
     * Blocking network call, so it is only called from UpdateMemberTask.doInBackground. It reads
     * firstName, lastName, email, phone, role and param, which onClick sets first.
     */
    private String submitRequest(){
        Map<String,String> params = new HashMap<>();
        // The device's Android ID is sent as "d" with each update.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("d",androidId);
        params.put("uid",member.getUserId());
        params.put("gid",member.getGroupId());
        params.put("cmpid","1");
        params.put("fn",firstName);
        params.put("ln",lastName);
        params.put("e",email);
        params.put("p",phone);
        if(!TextUtils.isEmpty(imgProfile64String)){
            params.put("Photo",imgProfile64String);
        }
        params.put("r",role);

        // Only parent and guest send an extra key; any other role sends neither "pc" nor
        // "guestas".
        if(role.equalsIgnoreCase(getString(R.string.parent))){
            params.put("pc",param);
        }else if(role.equalsIgnoreCase(getString(R.string.guest))){
            params.put("guestas",param);
        }
        String response = NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(this, R.string.update_group_user_feed),
                NetworkUtils.getEntity(params));
        return response;
    }


    /**
     * Shows the progress bar, posts off the main thread and handles the reply back on the main
     * thread.
     */
    class UpdateMemberTask extends AsyncTask<Void , Void , String >{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = submitRequest();
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Gson gson = new Gson();
            Group jsonObj = null;
            try {
                // A null response makes Gson return null, and malformed JSON is caught here; both
                // leave jsonObj null and lead to the generic failure toast.
                jsonObj = gson.fromJson(s, Group.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if(jsonObj!=null){
                // Response code 0 means success and closes the screen. Any other code shows the
                // server message from getRm.
                if(jsonObj.getRc()==0){
                    finish();
                    // Uses the application context because the activity has already been told to
                    // finish.
                    Toast.makeText(getApplicationContext(),"Member updated successfully.",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(),jsonObj.getRm(),Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(getApplicationContext(),"Unable to update member",Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

}
