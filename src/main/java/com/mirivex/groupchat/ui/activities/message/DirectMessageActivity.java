/*
 * Lets a user compose and send a direct message to one or more members of a group, optionally with
 * one photo. onCreate reads the group and an optional fixed recipient from the launching intent
 * and picks the first recipient: the fixed member, the group's only leader, or the only other
 * member. initView wires the views and the text watcher that turns Send on and off. Recipients
 * from MemberSelectionActivity and photos from the camera or picker come back through
 * onActivityResult, which fills memberId, mCurrentPhotoPath and isAttached. On Send, attchmentType
 * and isAttached decide the path: photos go through PhotoUploader and its callback, while other
 * messages are posted from NewMessageTask's background thread.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.member.MemberSelectionActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.KeyboardVisibilityEvent;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class DirectMessageActivity extends BaseFrameActivity implements View.OnClickListener {

    private LinearLayout layoutGroupName;
    private TextView tvMembers;
    private EditText etMessage;
    /**
     * ivPhotoAttachment shows the preview of the chosen photo, and ivCamera is the only attachment
     * button left visible.
     */
    private ImageView ivPhotoAttachment, ivCamera, ivLocation, ivPolls, ivAttachment, ivEvent, ivImportant;
    private TextView tvSend;
    private TextView tvChars;
    private LinearLayout attachmentLayout;
    private GroupMember groupMember;
    private Members selectedMember;
    /**
     * Holds the recipients picked in MemberSelectionActivity. It is passed back to that screen in
     * edit mode and is replaced as a whole by the result of request 14.
     */
    private ArrayList<Members> selectedMembers = new ArrayList<>();
    /**
     * Holds the absolute file path of the camera output, set before capture, or the "images" extra
     * from the picker. PhotoUploader reads it when a photo is sent.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Holds 250 dp converted to pixels. It is the width and height Glide uses for the photo
     * preview.
     */
    private int displaySize;
    private boolean isDirectMessageToMember = false;
    private boolean isAttached = false;
    /**
     * Holds 8 for photo, 9 for location and 10 for poll, as set in onClick, and 0 after an
     * attachment is deleted. A photo upload happens only when this is 8 and isAttached is true.
     */
    private int attchmentType = 0;
    /**
     * Only drives the remaining-character counter.
     */
    private int maxLength = 800;
    /**
     * These are forwarded to the schedule screen as extras when they are non-empty.
     */
    private String date, time;
    private String groupId;
    private List<Members> members;
    /**
     * Holds one user id, or a comma-joined list when several members are picked, and is sent as
     * the "to" parameter. Send refuses to go on while it is null or empty.
     */
    private String memberId;
    /**
     * Filled from the location result (request 9). A latitude or longitude of exactly 0.0 counts
     * as no location.
     */
    private String location, address, mapType;
    private double lat, lng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_new_message);

        // Converts 250 dp to pixels once so every preview load uses the same size.
        displaySize = Utils.dipConverter(context, 250);
        isDirectMessageToMember = getIntent().getBooleanExtra("key_direct_msg_to", false);
        groupMember = getIntent().getParcelableExtra("key_group_members");
        selectedMember = getIntent().getParcelableExtra("key_member_info");
        // The intent must carry key_group_members because groupMember is dereferenced here without
        // a check.
        groupId = groupMember.getGroupId();
        titleTextView.setText("New Message");
        // initView has to run after the extras are read, because it branches on
        // isDirectMessageToMember and reads selectedMember.
        initView();
        // A fixed recipient locks the recipient field. selectedMembers stays empty, so memberId
        // alone identifies the target.
        if (isDirectMessageToMember) {
            members = new ArrayList<>();
            members.add(selectedMember);
            memberId = selectedMember.getUserId();
            tvMembers.setEnabled(false);
            tvMembers.setText(selectedMember.getFirstName() + " " + selectedMember.getLastName());
        } else {
            // A plain Member may only write to leaders. A leader is preselected only when there is
            // exactly one; with two leaders nothing is preselected and the user has to pick.
            if (groupMember.getRoleLabel().equalsIgnoreCase("Member")) {
                members = GroupDB.getInstance().getMembersByRole(groupMember.getGroupId(), "Leader");
                if (members != null && members.size() == 1) {
                    // Marking the member as selected lets the selection screen show it as checked
                    // when it is reopened in edit mode.
                    members.get(0).setSelected(1);
                    selectedMembers.addAll(members);
                    Members member = selectedMembers.get(0);

                    if (member != null) {
                        memberId = member.getUserId();
                        String name = member.getFirstName() + " " + member.getLastName();
                        tvMembers.setText(name);
                    }
                }

            } else {
                // Any other role sees every member of the group except the current user,
                // Constants.GroupUID.
                members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
                if (members != null) {
                    for (Members member : members) {
                        if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                            // The loop stops right after the removal, so the for-each never goes
                            // on over a list that has just been changed.
                            members.remove(member);
                            break;
                        }
                    }
                    // For example, a group of the current user plus one other member leaves one
                    // entry after the removal, and that member is preselected.
                    if (members != null && members.size() == 1) {
                        members.get(0).setSelected(1);
                        selectedMembers.addAll(members);
                        Members member = selectedMembers.get(0);

                        if (member != null) {
                            memberId = member.getUserId();
                            String name = member.getFirstName() + " " + member.getLastName();
                            tvMembers.setText(name);
                        }
                    }
                }
            }
        }
        // While the keyboard is open the attachment strip is hidden. When the keyboard closes, the
        // strip comes back only if something is attached.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen && isAttached)
                attachmentLayout.setVisibility(View.GONE);
            else {
                if (isAttached)
                    attachmentLayout.setVisibility(View.VISIBLE);
                else
                    attachmentLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard when the user comes back, for example from the camera or picker.
        // onActivityResult runs before onResume, so an attachment added there is shown by the
        // isAttached check below.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (isAttached)
            attachmentLayout.setVisibility(View.VISIBLE);
    }

    public void initView() {
        layoutGroupName = (LinearLayout) findViewById(R.id.layout_group_name);
        tvMembers = (TextView) findViewById(R.id.tv_members);
        etMessage = (EditText) findViewById(R.id.et_message);

        ivPhotoAttachment = (ImageView) findViewById(R.id.iv_photo_attachment);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        ivPolls = (ImageView) findViewById(R.id.iv_polls);
        ivAttachment = (ImageView) findViewById(R.id.iv_attachment);
        ivEvent = (ImageView) findViewById(R.id.iv_events);
        ivImportant = (ImageView) findViewById(R.id.iv_important);
        // The "important" flag is not offered on this screen.
        ivImportant.setVisibility(View.GONE);
        tvChars = (TextView) findViewById(R.id.tv_chars);
        tvSend = (TextView) findViewById(R.id.tv_send);
        attachmentLayout = (LinearLayout) findViewById(R.id.layout_attachment);
        //Only photo attachments are offered; the other attachment types stay hidden.
        ivLocation.setVisibility(View.GONE);
        ivPolls.setVisibility(View.GONE);
        ivAttachment.setVisibility(View.GONE);
        ivEvent.setVisibility(View.GONE);

        // The recipient row opens the member picker only when the recipient is not fixed.
        if (!isDirectMessageToMember) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
            layoutGroupName.setEnabled(true);
            layoutGroupName.setOnClickListener(this);
        } else {
            layoutGroupName.setEnabled(false);
            memberId = selectedMember.getUserId();
        }

        tvSend.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivPolls.setOnClickListener(this);
        ivEvent.setOnClickListener(this);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int remLength;
                // Send is first tied to having both text and a recipient label.
                String members = tvMembers.getText().toString();

                if (s.length() > 0 && members != null && !members.isEmpty()) {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                    tvSend.setEnabled(false);
                }

                // For example, 750 typed characters leave 50, so the counter shows "50". With 600
                // characters, 200 remain and the counter stays invisible. The counter appears from
                // 701 characters on.
                remLength = maxLength - s.length();
                if (remLength <= 99) {
                    tvChars.setVisibility(View.VISIBLE);
                    tvChars.setText(String.valueOf(remLength));
                } else {
                    tvChars.setVisibility(View.INVISIBLE);
                }

                // This check runs last, so it sets the final state of Send. Whitespace-only text
                // such as "   " disables it, and any other text enables it; the recipient is
                // checked again through memberId on click.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                    tvSend.setEnabled(false);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A photo message calls submitRequest directly, which starts PhotoUploader and reports
        // through its callback. Every other message goes through NewMessageTask, because
        // submitRequest then makes a blocking network call.
        if (view.getId() == R.id.tv_send) {
            if (memberId != null && !memberId.isEmpty()) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (attchmentType == 8 && isAttached) {
                    submitRequest();
                } else {
                    new NewMessageTask().execute();
                }
            } else {
                Toast.makeText(context, "Select member to initiate direct message.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.layout_group_name) {
            // Request 14 returns the chosen members. The current selection is passed in so the
            // picker opens already filled.
            Intent intent = new Intent(this, MemberSelectionActivity.class);
            intent.putExtra("key_group_members", groupMember);
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                intent.putExtra("edit_mode", true);
                intent.putParcelableArrayListExtra("selected_member", selectedMembers);
            }
            startActivityForResult(intent, 14);
        } else if (view.getId() == R.id.iv_camera) {
            // The type is set before the attachment check. A tap while a photo is attached offers
            // to delete it instead of picking a new one.
            attchmentType = 8;
            if (isAttached) {
                popUp();
            } else {
                selectImage();
            }
        } else if (view.getId() == R.id.iv_location) {
            attchmentType = 9;
            if (isAttached) {
                popUp();
            } else {
                Intent intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 9);
            }
        } else if (view.getId() == R.id.iv_polls) {
            if (isAttached) {
                popUp();
            } else {
                // Unlike camera and location, the poll type is set only when nothing is attached
                // yet.
                attchmentType = 10;
                Intent intent = new Intent(this, AddQuestionActivity.class);
                startActivityForResult(intent, 3);
            }
        } else if (view.getId() == R.id.iv_events) {
            // Request 5 opens the schedule screen, prefilled with any stored date and time.
            Intent intent = new Intent(this, AddScheduleActivity.class);
            if (date != null && !date.isEmpty())
                intent.putExtra("selected_date", date);
            if (time != null && !time.isEmpty())
                intent.putExtra("selected_time", time);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave all state unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Any successful result other than member selection enables Send, even when the message
        // text is empty.
        if (requestCode != 14) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }
        if (requestCode == 200 && data != null) {
            // "images" becomes the path stored for the upload, while "images_path" is parsed as a
            // URI just for the preview.
            String images = data.getStringExtra("images");
            String imgPath = data.getStringExtra("images_path");
            try {
                if (!TextUtils.isEmpty(images)) {
                    mCurrentPhotoPath = images;
                    Glide.with(this).load(Uri.parse(imgPath)).placeholder(R.drawable.imageprogress)
                            .override(displaySize, displaySize).fitCenter().into(ivPhotoAttachment);

                    ivPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    isAttached = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            // The camera writes into the file prepared in initCamera, so mCurrentPhotoPath already
            // names it.
            if (mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                Uri imgPath;
                try {
                    imgPath = FileUtils.getFileUri(context, file);
                    Glide.with(this).load(imgPath).placeholder(R.drawable.imageprogress)
                            .override(displaySize, displaySize).fitCenter().into(ivPhotoAttachment);
                    ivPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    isAttached = true;
                } catch (Exception e) {
                    Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    Log.e("Error", "Error: " + e.getMessage());
                }
            }
        } else if (requestCode == 9) {
            // Stores the place details. Only a non-zero latitude and longitude mark the message as
            // having an attachment.
            location = data.getStringExtra("loc");
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("latitude", 0.0);
            lng = data.getDoubleExtra("longitude", 0.0);
            mapType = data.getStringExtra("map_type");
            if (lat != 0.0 && lng != 0.0) {
                isAttached = true;
                ivCamera.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
            }
        } else if (requestCode == 14) {
            // Joins the ids in list order, so ids a, b and c give "a,b,c". An empty or missing
            // list leaves memberId and the label as they were.
            selectedMembers = data.getParcelableArrayListExtra("selected_member");
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (i == 0) {
                        memberId = selectedMembers.get(i).getUserId();
                    } else {
                        memberId = memberId + "," + selectedMembers.get(i).getUserId();
                    }
                }
                if (selectedMembers.size() == 1) {
                    Members member = selectedMembers.get(0);
                    if (member != null) {
                        String name = member.getFirstName() + " " + member.getLastName();
                        tvMembers.setText(name);
                    }
                } else if (selectedMembers.size() > 1 && selectedMembers.size() <= 2) {
                    Members member = selectedMembers.get(0);

                    if (member != null) {
                        String name = member.getFirstName() + " " + member.getLastName();
                        name = name + " and " + (selectedMembers.size() - 1) + " other";
                        tvMembers.setText(name);
                    }
                } else if (selectedMembers.size() > 2) {
                    Members member = selectedMembers.get(0);

                    if (member != null) {
                        String name = member.getFirstName() + " " + member.getLastName();
                        name = name + " and " + (selectedMembers.size() - 1) + " others";
                        tvMembers.setText(name);
                    }
                }
            }
        }

    }

    /**
     * Runs submitRequest's blocking post off the main thread and handles the server reply on it.
     * onClick starts it only when no photo is being sent.
     */
    class NewMessageTask extends AsyncTask<Void, Void, String> {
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            try {
                Gson gson = new Gson();
                CreateMessageResponse result = gson.fromJson(response, CreateMessageResponse.class);
                if (result != null) {
                    // An rc of 0 means success. The code then bumps the global sent counter,
                    // raises the refresh flags, clears the unread count for the new msid and
                    // increments the group's unread count and its "<groupId>_msgCount" counter.
                    // finish() does not end this method, so the counter updates after it still
                    // run.
                    if (result.getRc() == 0) {
                        int count = 0;
                        count = DataManager.getInstance().getInt("key_messages_sent", 0);
                        count++;
                        DataManager.getInstance().setInt("key_messages_sent", count);
                        Constants.isMessageUpdate = true;
                        Constants.IS_GROUP_LIST_LOAD = true;
                        GroupDB.setUnreadCount(result.getMsid(), 0, true);

                        count = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                        count++;
                        GroupDB.setUnreadCount(groupMember.getGroupId(), count, false);
                        finish();
                        int msgCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_msgCount", 0);
                        msgCount++;
                        DataManager.getInstance().setInt(groupMember.getGroupId() + "_msgCount", msgCount);
                        Toast.makeText(getApplicationContext(), "Direct message sent successfully!", Toast.LENGTH_SHORT).show();

                    } else {
                        // The server's rm text is shown to the user as it is.
                        Toast.makeText(getApplicationContext(), result.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Gson returns null for a null response, which lands here.
                    Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A reply that cannot be parsed closes the screen.
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Builds the send parameters and either starts a photo upload or performs a blocking post. The
     * photo branch returns null at once, because its result only arrives in the callback.
     */
    private String submitRequest() {
        String response = null;
        Map<String, String> params = new HashMap<>();
        params.put("gid", groupId);
        params.put("uid", Constants.GroupUID);
        params.put("iso", "0");
        // The message is trimmed and then encoded by Constants.getEncodedValue before it is sent.
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim(), true));
        // Sends the device time zone ID, such as "Europe/London".
        params.put("tz", TimeZone.getDefault().getID());
        params.put("idm", "1");
        params.put("to", memberId);
        params.put("token", FeedSecurity.getToken());
        String url = Constants.buildFeedUrl(this, R.string.group_send_direct_message_feed);
        if (attchmentType == 8 && isAttached) {
            params.put("mat", "photo");
            params.put("Photo", "image");
            // On success this callback updates only the group's unread count and message counter,
            // which is less than NewMessageTask's success path does.
            new PhotoUploader(this, uploadResponse -> {
                Timber.d(uploadResponse);
                try {
                    // Skips all UI work if the screen is already closing when the upload finishes.
                    if (isFinishing()) return;
                    Gson gson = new Gson();
                    CreateMessageResponse result = gson.fromJson(uploadResponse, CreateMessageResponse.class);
                    if (result != null && result.getRc() == 0) {
                        int count = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                        count++;
                        GroupDB.setUnreadCount(groupMember.getGroupId(), count, false);

                        int msgCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_msgCount", 0);
                        msgCount++;
                        DataManager.getInstance().setInt(groupMember.getGroupId() + "_msgCount", msgCount);
                        Toast.makeText(getApplicationContext(), "Direct message sent successfully!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 4, url, params, mCurrentPhotoPath, null, "0").execute();
        } else {
            // Defaults the type to "a". A location replaces it only while the type is 9 and both
            // coordinates are non-zero, so a location that was deleted (type reset to 0) is sent
            // as plain text.
            params.put("mat", "a");
            if (attchmentType == 9 && lat != 0.0 && lng != 0.0) {
                params.put("mat", "location");
                params.put("loca", location);
                params.put("addr", address);
                params.put("lat", String.valueOf(lat));
                params.put("lon", String.valueOf(lng));
                params.put("osl", "Onsite");
                params.put("mapt", mapType);
            }
            // Blocking network call, which is why non-photo sends run inside NewMessageTask.
            response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
        }
        return response;
    }

    /**
     * Returns to the group's tab screen on fragment 0. CLEAR_TOP brings an existing instance
     * forward and removes the activities above it, and this screen then finishes.
     */
    private void loadGroupHome() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("key_group_members", groupMember);
        intent.putExtra("key_fragment", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void selectImage() {
        try {
            // The choice is matched by comparing labels, so renaming an item means changing its
            // comparison below too.
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, (dialog, item) -> {

                if (items[item].equals("Take Photo")) {
                    // The camera path asks for no runtime permission here.
                    initCamera();
                } else if (items[item].equals("Choose from Library")) {
                    // The library needs READ_EXTERNAL_STORAGE on API 23 and above. Asking for it
                    // uses request code 1005, and the picker then opens from
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(DirectMessageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1005);
                    } else {
                        Intent intent = new Intent(DirectMessageActivity.this, MultipleImagePickerActivity.class);
                        // Opens the picker for a single image that is not uploaded there; the
                        // result comes back as request 200.
                        intent.putExtra(Constants.KEY_UPLOAD, false);
                        intent.putExtra("key_group_members", groupMember);
                        intent.putExtra(Constants.KEY_MULTI_SELECT, false);
                        startActivityForResult(intent, 200);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1005) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checks the permission again before opening the picker, the same way
                    // selectImage does.
                    if (ActivityCompat.checkSelfPermission(DirectMessageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Intent intent = new Intent(DirectMessageActivity.this, MultipleImagePickerActivity.class);
                    intent.putExtra(Constants.KEY_UPLOAD, false);
                    intent.putExtra(Constants.KEY_MULTI_SELECT, false);
                    intent.putExtra("key_group_members", groupMember);
                    startActivityForResult(intent,
                            200);
                }
            }
        }
    }

    private void initCamera() {
        // Launches only when some camera app can handle the intent; otherwise the tap does
        // nothing.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(this);
                if (photoFile != null) {
                    // The path is stored before capture so the request 2 result can find the file.
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                }
            } catch (IOException e) {
                Timber.e(e.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // If the image file could not be created, no capture starts and no message is
                // shown.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getApplicationContext(), photoFile));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Uses the framework AlertDialog, not the support one used in selectImage.
     */
    private void popUp() {
        final CharSequence[] items = {"Delete", "Cancel"};
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Attachment");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete")) {
                    // Deleting resets the flags so that Send goes back to a plain text message.
                    // Only the camera button stays offered.
                    isAttached = false;
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    ivAttachment.setVisibility(View.GONE);
                    ivEvent.setVisibility(View.GONE);
                    // Only a photo preview has to be cleared; a location has no view to reset.
                    if (attchmentType == 8)
                        ivPhotoAttachment.setImageDrawable(null);
                    attchmentType = 0;
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
}
