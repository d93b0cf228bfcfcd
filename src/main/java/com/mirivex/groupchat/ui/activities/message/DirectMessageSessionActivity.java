/*
 * Shows one direct-message thread of a group chat: it loads the thread from a feed, draws it as
 * rows in a vertical list, lets the member reply with text or a photo, and lets a group leader
 * delete the thread. On each resume, isValid copies the ids out of the intent's message, and only
 * then does retrieveFeed start a download; that download comes back through onGsonReceived, which
 * calls setView, and setView calls addMessageRow once for each date header and once for each
 * reply. Text replies go through ReplyMessageTask on a background thread. Photo replies go through
 * selectImage, the camera or picker result in onActivityResult, the showConfirmation dialog, and
 * then a PhotoUploader, and every path ends by calling retrieveFeed again. Fields such as the ids,
 * deleteMessageId, the map scratch values and progressType are shared between these steps, so the
 * order of the calls matters.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.data.DirectMessages;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MessageComments;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.task.SubmitCommentTask;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Screen for a single direct-message thread. It receives the downloaded feed through
 * OnGsonRetreivedListener, handles clicks on the send text and the delete button through
 * View.OnClickListener, and draws location rows through OnMapReadyCallback.
 */
public class DirectMessageSessionActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener, OnMapReadyCallback {

    /**
     * Pixel size of 240dp, computed in onCreate from the context's density.
     */
    int displaySize;
    private RelativeLayout layoutReply;
    protected ImageButton commonTopbarRightarrow;
    private NestedScrollView scrollView;
    private LinearLayout messageList;
    private GroupDB db;
    private LayoutInflater inflater;
    private EditText etComments, etReply;
    private TextView tvReply;
    /**
     * reply holds the encoded, trimmed text to send, and the background task reads it later.
     * comments holds the last answer typed in a question row. deleteMessageId is overwritten by
     * setView for every reply row it draws, so it ends up holding the id of the last reply
     * rendered.
     */
    private String reply, comments, deleteMessageId;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * These ids start as empty strings and are filled by isValid from the intent's message. Any id
     * whose getter returns null keeps its earlier value.
     */
    String groupId = "", msgId = "", rmId = "", pmId = "";
    private DirectMessages mDirectMessages;
    private GroupMember groupMember;
    private Messages message;
    private String TAG = getClass().getSimpleName();
    /**
     * Path of the photo to upload. initCamera sets it before the camera starts, and the picker
     * result sets it from the "images" extra. The upload callback clears it after a successful
     * upload.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Holds the poll view inflated most recently; every mcq row replaces it.
     */
    private View viewPolls = null;
    /**
     * Left and right padding of 45dp, in pixels, used around photos in a message row.
     */
    private int photoPadding = 0;
    /**
     * lat, lng, loc and mapType are scratch values. addMessageRow writes them for each location
     * row and onMapReady reads them, so they must hold the right row's values at the moment
     * onMapReady runs.
     */
    String lat, lng;
    private String loc;
    private GoogleMap googleMap;
    private String mapType = "roadmap";
    /**
     * 0 means showProgress and hideProgress use the base activity's progressBar; 1 means they use
     * the pull-to-refresh spinner. hideProgress sets it back to 0.
     */
    private int progressType = 0;

    /**
     * Reads the member and the thread message from the intent, sets up the delete button, the
     * reply bar and the pull-to-refresh listener, and then installs the inflated layout with
     * setContentPane. No data is loaded here; the first fetch happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPadding = Utils.dipConverter(context, 45);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.groupchat_directmessage_sessionlist, null, false);
        displaySize = Utils.dipConverter(context, 240);

        setActivityTitle("Direct Message");
        db = GroupDB.getInstance();
        Intent intent = getIntent();

        if (intent != null) {
            groupMember = intent.getParcelableExtra("key_group_members");
            message = intent.getParcelableExtra("key_message");
            // If the thread already has direct messages, GroupDB is updated with that count under
            // the parent message's id, with the flag set to true.
            if (message.getDirectMessageCount() > 0) {
                int directMessageCount = message.getDirectMessageCount();
                GroupDB.setUnreadCount(message.getParentMessageId(), directMessageCount, true);
            }
        }
        Constants.isMessageUpdate = true;
        commonTopbarRightarrow = findViewById(R.id.common_topbar_rightarrow);
        commonTopbarRightarrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_delete));
        // The delete button is shown and wired to onClick only when the role label is "Leader",
        // compared without regard to case; every other role has it removed from the layout.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            commonTopbarRightarrow.setVisibility(View.VISIBLE);
            commonTopbarRightarrow.setOnClickListener(this);
        } else {
            commonTopbarRightarrow.setVisibility(View.GONE);
        }

        scrollView = view.findViewById(R.id.layout_scroll);
        messageList = view.findViewById(R.id.direct_message_list);
        layoutReply = view.findViewById(R.id.layout_reply);
        etReply = view.findViewById(R.id.et_dm_reply);
        tvReply = view.findViewById(R.id.tv_dm_reply);

        mSwipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        // A pull-to-refresh sets progressType to 1, so the fetch it starts shows the swipe spinner
        // instead of the progress bar. When isValid returns false, nothing is fetched.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                progressType = 1;

                if (isValid()) {
                    retrieveFeed();
                }
            }
        });

        View view1 = view.findViewById(R.id.view_line);
        // The reply bar and its divider line appear only when the direct-replies setting is "1",
        // "3" or "4"; any other value hides both of them.
        if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
            layoutReply.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
        } else {
            layoutReply.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }

        etReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Switches the send control between a camera icon, which opens the photo flow, and the
            // word "Send". The second check overrides the first, so text made only of spaces
            // counts as empty. For example, "  " has length 2 and first gets "Send", but it trims
            // to empty and so ends up showing the camera icon.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    tvReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
                    tvReply.setText("");
                } else {
                    tvReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvReply.setText("Send");
                }
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    tvReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
                    tvReply.setText("");
                } else {
                    tvReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvReply.setText("Send");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The listener fires when focus is gained and also when it is lost, and both cases scroll
        // the list to the bottom.
        etReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                sendScroll();
            }
        });

        tvReply.setOnClickListener(this);
        // The views above were looked up in the inflated layout before it was attached; this call
        // places that layout in the base frame.
        setContentPane(view);
    }

    /**
     * Copies the group, message, root and parent ids from the intent's message into the fields. It
     * returns false when the group id, the message id or the parent id is empty, while an empty
     * root id is allowed. When there is no message it returns true and leaves the fields
     * unchanged.
     */
    private boolean isValid() {
        boolean flag = true;
        if (message != null) {
            if (message.getGroupId() != null)
                groupId = message.getGroupId();
            if (message.getMessageId() != null)
                msgId = message.getMessageId();
            if (message.getRootMessageId() != null)
                rmId = message.getRootMessageId();
            if (message.getParentMessageId() != null)
                pmId = message.getParentMessageId();

            // For example, a message whose parent id getter returns null leaves pmId as "" on the
            // first call, so the result is false and no fetch happens.
            if (groupId == null || groupId.isEmpty() || msgId == null || msgId.isEmpty() || pmId == null || pmId.isEmpty()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Starts an asynchronous download of the thread. The query carries the current user, the
     * group, the parent and root message ids, and the device's time zone id, such as
     * "Europe/London". The parsed result arrives later in onGsonReceived, so isValid must have
     * filled the ids before this is called.
     */
    private void retrieveFeed() {
        showProgress();
        ArrayList<NameValuePair> listOfValuePairs = new ArrayList<NameValuePair>();
        listOfValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
        listOfValuePairs.add(new BasicNameValuePair("gid", groupId));
        listOfValuePairs.add(new BasicNameValuePair("prid", pmId));
        listOfValuePairs.add(new BasicNameValuePair("rmid", rmId));
        listOfValuePairs.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        String url = Constants.buildFeedUrl(context, R.string.group_direct_messages, listOfValuePairs);

        // This empty DirectMessages and its class are handed to the task so it can parse the
        // response into that type.
        mDirectMessages = new DirectMessages();
        new DownloadOrRetreiveTask(this, "DirectMessages", null, "DirectMessages", url, mDirectMessages, DirectMessages.class,
                true, this).execute();
    }

    /**
     * Rebuilds the whole list from mDirectMessages. It clears the old rows, sets up the member
     * count row, and then draws each group as a date header followed by its replies. It ends by
     * hiding the progress indicator.
     */
    private void setView() {
        messageList.removeAllViews();
        if (mDirectMessages != null) {
            List<DirectMessages> directmessages = mDirectMessages.getDirectmessages();

            final RelativeLayout rlMemberCount = findViewById(R.id.rl_member_count);
            final TextView tvMemberCount = findViewById(R.id.tvMemberCount);
            String MemberCount = mDirectMessages.getMemberCountText() != null ? mDirectMessages.getMemberCountText().toString() : null;

            // When there is member count text, tapping the row opens the members list for this
            // thread. When there is none, the row is made INVISIBLE, so it still takes up its
            // space in the layout.
            if (MemberCount != null && MemberCount != null) {
                tvMemberCount.setText(MemberCount);
                ImageView arrow = findViewById(R.id.arrow);
                arrow.setColorFilter(context.getResources().getColor(R.color.group_text_color));

                rlMemberCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(DirectMessageSessionActivity.this, DirectMessageMembersListActivity.class);
                        intent.putExtra("key_group_members", groupMember);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("pr_id", pmId);
                        startActivity(intent);

                    }
                });
            } else {
                findViewById(R.id.rl_member_count).setVisibility(View.INVISIBLE);
            }

            // Rows are added in feed order. For example, groups [A: m1, m2] and [B: m3] produce
            // header A, m1, m2, header B, m3, and deleteMessageId ends as m3's id.
            if (directmessages != null) {
                for (DirectMessages directMessages : directmessages) {
                    boolean isHeader = true;
                    addMessageRow(directMessages, isHeader);


                    List<DirectMessages> messages = directMessages.getMessages();
                    isHeader = false;
                    for (DirectMessages message : messages) {
                        deleteMessageId = message.getMessageId();
                        addMessageRow(message, isHeader);
                    }
                }
            }
        }

        hideProgress();
    }

    /**
     * Appends views for one entry to messageList. A header entry becomes a date separator. Any
     * other entry becomes the common message row, followed, where there is an attachment view, by
     * that view for the entry's attachment label.
     */
    private void addMessageRow(DirectMessages directMessages, boolean isHeader) {
        if (isHeader) {
            View view = inflater.inflate(R.layout.groupchat_directmessage_seprator, null);
            TextView tvTime = view.findViewById(R.id.tvTime);
            String header = directMessages.getHeader();
            if (header != null) {
                String headerDate = DateTimeUtils.formatDMDate(header);
                tvTime.setText(headerDate);
            }
            messageList.addView(view);
        } else {
            // Each drawn reply refreshes the sender's name and photo in GroupDB's message cache.
            GroupDB db = GroupDB.getInstance();
            db.updateUserNameInMsgCache(directMessages.getUserId(), directMessages.getFirstName(), directMessages.getLastName(), directMessages.getmPhoto());

            View view = inflater.inflate(R.layout.layout_message_row_common, null);

            // The common row layout also has a direct-message section and a date-time view, and
            // both are hidden here because this screen already shows them in other ways.
            View viewDirectMessage = view.findViewById(R.id.layout_direct_message);
            viewDirectMessage.setVisibility(View.GONE);

            View viewDateTime = view.findViewById(R.id.tv_date_time);
            viewDateTime.setVisibility(View.GONE);

            LinearLayout layoutCommentContent = view.findViewById(R.id.layout_comment_content);
            ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
            TextView tvTime = view.findViewById(R.id.tv_time);
            TextView tvChat = view.findViewById(R.id.tv_chat);
            TextView tvName = view.findViewById(R.id.tv_member_name);
            tvTime.setVisibility(View.VISIBLE);

            ImageUtils.loadCircleProfileImage(ivAvatar, directMessages.getmPhoto(), directMessages.getFirstName(), directMessages.getLastName(), directMessages.getUserId(), Constants.minProfile);

            String modifiedOn = directMessages.getModifiedOn();
            if (modifiedOn != null) {
                tvTime.setText(DateTimeUtils.formatMessageDateTime(modifiedOn));
            }
            String message = directMessages.getMessage();
            if (!TextUtils.isEmpty(message)) {
                tvChat.setText(message);
                tvChat.setVisibility(View.VISIBLE);
            } else {
                tvChat.setVisibility(View.GONE);
            }

            String nameStr = directMessages.getFirstName() + " " + directMessages.getLastName();
            if (nameStr != null) {
                tvName.setText(nameStr);
            }
            // The current user's name is shown in blue and everyone else's in the normal text
            // color, matched by user id without regard to case.
            if (directMessages.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                tvName.setTextColor(ContextCompat.getColor(this, R.color.blue));
            } else {
                tvName.setTextColor(ContextCompat.getColor(this, R.color.group_text_color));
            }

            // The row is added before its attachment view, so polls, questions, locations and
            // files appear as separate views below the row. Photos are different: they are placed
            // inside the row's own content layout.
            messageList.addView(view);
            if (directMessages.getAttachmentTypeLabel().equals("mcq")) {

                viewPolls = inflater.inflate(R.layout.layout_message_row_mcq, null);
                TextView tvQuestion = viewPolls.findViewById(R.id.tv_question);

                RelativeLayout layoutOne = viewPolls.findViewById(R.id.layout_option_one);
                RelativeLayout layoutTwo = viewPolls.findViewById(R.id.layout_option_two);
                RelativeLayout layoutThree = viewPolls.findViewById(R.id.layout_option_three);
                RelativeLayout layoutFour = viewPolls.findViewById(R.id.layout_option_four);

                TextView tvOne = viewPolls.findViewById(R.id.tv_option_one);
                TextView tvTwo = viewPolls.findViewById(R.id.tv_option_two);
                TextView tvThree = viewPolls.findViewById(R.id.tv_option_three);
                TextView tvFour = viewPolls.findViewById(R.id.tv_option_four);
                TextView tvComments = viewPolls.findViewById(R.id.tv_add_comment);

                // The "add comment" link is hidden when comments are off for this message, and
                // also when the member's direct-replies setting is "3", even if comments are on.
                if (directMessages.getIsCommentsOn() == 0) {
                    tvComments.setVisibility(View.GONE);
                } else {
                    if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3")) {
                        tvComments.setVisibility(View.GONE);
                    } else {
                        tvComments.setVisibility(View.VISIBLE);
                    }
                }

                if (directMessages.getQuestion() != null && !directMessages.getQuestion().isEmpty()) {
                    tvQuestion.setText(directMessages.getQuestion());
                } else {
                    tvQuestion.setText("");
                }
                // Each of the four options is shown only when its text is non-empty. For example,
                // a poll with options 1 and 2 filled in shows two rows and hides the last two.
                if (directMessages.getOption1() != null && !directMessages.getOption1().isEmpty()) {
                    layoutOne.setVisibility(View.VISIBLE);
                    tvOne.setText(directMessages.getOption1());
                } else {
                    layoutOne.setVisibility(View.GONE);
                }
                if (directMessages.getOption2() != null && !directMessages.getOption2().isEmpty()) {
                    layoutTwo.setVisibility(View.VISIBLE);
                    tvTwo.setText(directMessages.getOption2());
                } else {
                    layoutTwo.setVisibility(View.GONE);
                }
                if (directMessages.getOption3() != null && !directMessages.getOption3().isEmpty()) {
                    layoutThree.setVisibility(View.VISIBLE);
                    tvThree.setText(directMessages.getOption3());
                } else {
                    layoutThree.setVisibility(View.GONE);
                }
                if (directMessages.getOption4() != null && !directMessages.getOption4().isEmpty()) {
                    layoutFour.setVisibility(View.VISIBLE);
                    tvFour.setText(directMessages.getOption4());
                } else {
                    layoutFour.setVisibility(View.GONE);
                }

                messageList.addView(viewPolls);
            } else if (directMessages.getAttachmentTypeLabel().equals("q")) {
                View viewComment = inflater.inflate(R.layout.groupchat_messages_row_comments, null);
                TextView tvQuestion = viewComment.findViewById(R.id.tv_question);
                EditText etComments = viewComment.findViewById(R.id.et_comments);
                TextView tvSend = viewComment.findViewById(R.id.tv_send);

                // Question row. It pre-fills the answer box with the current user's earlier
                // answer; when there are several answers from that user, the last one in the list
                // is the one that stays.
                tvQuestion.setText(directMessages.getQuestion());
                List<MessageComments> messageComments = directMessages.getComments();
                if (messageComments != null && !messageComments.isEmpty()) {
                    for (int i = 0; i < messageComments.size(); i++) {
                        if (Constants.GroupUID.equalsIgnoreCase(messageComments.get(i).getUserId())) {
                            String answer = messageComments.get(i).getAnswer();
                            if (answer != null && !answer.isEmpty()) {
                                etComments.setText(answer);
                            }
                        }
                    }
                }

                // The lambda reads the answer box of this row, not the activity's field of the
                // same name. The text is not trimmed, so an answer made only of spaces passes the
                // empty check. A successful post triggers a refetch through UpdateMessageTask.
                tvSend.setOnClickListener(v -> {
                    comments = etComments.getText().toString();
                    if (comments != null && !comments.isEmpty()) {
                        SubmitCommentTask.CommentMessage commentMessage = new SubmitCommentTask.CommentMessage(directMessages.getGroupId(), directMessages.getMessageId(),
                                comments, directMessages.getAttachmentTypeLabel(), null, null);
                        new UpdateMessageTask(context).execute(commentMessage);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter comment.", Toast.LENGTH_SHORT).show();
                    }
                });
                messageList.addView(viewComment);
            } else if (directMessages.getAttachmentTypeLabel().equals("photo")) {
                // A photo list takes precedence over a single photo. A single photo is loaded at
                // screen width, and tapping it opens the full preview.
                if (directMessages.getPhotoList() != null && !directMessages.getPhotoList().isEmpty()) {
                    layoutCommentContent.addView(Utils.getImageGrid(this, directMessages.getPhotoList(), groupMember));
                    layoutCommentContent.setPadding(photoPadding, 10, photoPadding, 0);
                } else if (directMessages.getPhoto() != null && !directMessages.getPhoto().isEmpty()) {
                    ImageView imageView = new ImageView(this);
                    layoutCommentContent.addView(imageView);
                    layoutCommentContent.setPadding(photoPadding, 10, photoPadding, 0);
                    ImageUtils.displayImage(imageView, directMessages.getPhoto(), (int) ApplicationController.screenWidth, 0, R.drawable.default_image_landscape);

                    imageView.setOnClickListener(v -> {
                        Intent intent = new Intent(this, ImagePreviewActivity.class);
                        intent.putExtra("image", directMessages.getPhoto());
                        startActivity(intent);
                    });
                }
            } else if (directMessages.getAttachmentTypeLabel().equals("location")) {

                View viewLocation = inflater.inflate(R.layout.groupchat_messages_row_location, null);
                TextView tvLocation = viewLocation.findViewById(R.id.tv_location);
                TextView tvAddress = viewLocation.findViewById(R.id.tv_address);

                if (directMessages.getLocation() != null && !directMessages.getLocation().isEmpty()) {
                    tvLocation.setText("Location: " + directMessages.getLocation().trim());
                }
                if (directMessages.getAddress() != null && !directMessages.getAddress().isEmpty()) {
                    tvAddress.setText("Address:  " + directMessages.getAddress().trim());
                }

                // The coordinates, the map type and the location name are stored in the shared
                // fields for onMapReady. When the entry has no map type, it falls back to
                // "roadmap".
                lat = directMessages.getLatitude();
                lng = directMessages.getLongitude();

                if (directMessages.getMapType() != null && !directMessages.getMapType().isEmpty()) {
                    mapType = directMessages.getMapType();
                } else {
                    mapType = "roadmap";
                }
                if (directMessages.getLocation() != null && !directMessages.getLocation().isEmpty()) {
                    loc = directMessages.getLocation().trim();
                }

                // The map fragment is looked up in the activity's fragment manager by id, not
                // inside viewLocation.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
                // each map is drawn with its own message's place, not with the last one read
                String rowLat = lat, rowLng = lng, rowMapType = mapType, rowLoc = loc;
                // onMapReady reads the shared fields, so the callback writes back the values
                // captured for this row before calling it.
                mapFragment.getMapAsync(map -> {
                    lat = rowLat;
                    lng = rowLng;
                    mapType = rowMapType;
                    loc = rowLoc;
                    onMapReady(map);
                });

                messageList.addView(viewLocation);
            } else if (directMessages.getAttachmentTypeLabel().equals("attachment")) {
                // File attachment row. The entry's attachment string is used as the file name
                // source and as the URI that is opened on tap.
                if (!TextUtils.isEmpty(directMessages.getAttachment())) {

                    View dyanmicView = LayoutInflater.from(this).inflate(R.layout.layout_file_attachment, null);
                    LinearLayout layoutBase = dyanmicView.findViewById(R.id.layout_file_attachment_base);
                    LinearLayout layout = dyanmicView.findViewById(R.id.layout_file_attachment);
                    TextView tvFile = dyanmicView.findViewById(R.id.tv_file_attachment);
                    ImageView ivDelete = dyanmicView.findViewById(R.id.iv_delete_file);

                    layoutBase.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.GONE);

                    layout.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW,
                            ContextCompat.getColor(this, R.color.group_text_color), 30, new int[]{
                                    ContextCompat.getColor(this, android.R.color.transparent),
                                    ContextCompat.getColor(this, android.R.color.transparent),
                                    ContextCompat.getColor(this, android.R.color.transparent)
                            }, 3));
                    // The file name is the last piece after splitting on "_____". split returns an
                    // empty array only when the string is made up of separators alone, such as
                    // "_____"; in that case the raw string is shown with a generic icon.
                    String[] splitArray = directMessages.getAttachment().split("_____");
                    if (splitArray != null && splitArray.length > 0) {
                        String filename = splitArray[splitArray.length - 1];
                        if (!TextUtils.isEmpty(filename)) {

                            try {
                                // Decodes percent-escapes in the name. If decoding fails, the name
                                // is kept as it was.
                                filename = URLDecoder.decode(filename, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String imageView = FileUtils.getFileExtension(filename);
                            StringBuilder fileName = new StringBuilder();

                            // Names longer than 30 characters are shortened to the first 18
                            // characters, then "...", then the last 7. For example,
                            // "quarterly_financial_report_final_draft.pdf" has 42 characters and
                            // becomes "quarterly_financia...aft.pdf", which has 28.
                            if (filename.length() > 30) {
                                fileName.append(filename, 0, 18);
                                fileName.append("...");
                                fileName.append(filename.substring(filename.length() - 7));
                            } else {
                                fileName.append(filename);
                            }
                            tvFile.setText(fileName.toString());
                            tvFile.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(this, imageView), null, null, null);
                        }
                    } else {
                        tvFile.setText(directMessages.getAttachment());
                        tvFile.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(this, FileUtils.getFileExtension("")), null, null, null);
                    }
                    // Opens the attachment URI with ACTION_VIEW and grants read permission, but
                    // only when some app can handle the intent; otherwise the tap does nothing.
                    tvFile.setOnClickListener(v -> {
                        if (!TextUtils.isEmpty(directMessages.getAttachment())) {

                            Uri uri = Uri.parse(directMessages.getAttachment());

                            String type = v.getContext().getContentResolver().getType(uri);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setData(uri);

                            if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The cast applies to density alone, before the multiplication. For example, a
                    // density of 2.75 gives 2 × 40 = 80 px on the left and 20 px at the bottom.
                    int leftMargin = (int) ApplicationController.density * 40;
                    int bottomMargin = (int) ApplicationController.density * 10;
                    p.setMargins(leftMargin, 0, 0, bottomMargin);
                    dyanmicView.setLayoutParams(p);

                    messageList.addView(dyanmicView);
                }
            }
        }
    }

    /**
     * Receives the downloaded thread. Only status 200 with a non-null DirectMessages result
     * redraws the list; a non-null result of another type is ignored without any message. Any
     * other status, or an exception thrown while drawing, shows a snackbar instead.
     */
    @Override
    public void onGsonReceived(Object gsonObj, int status) {
        // This call resets progressType, so the second hideProgress call at the end of setView
        // hides the progress bar.
        hideProgress();
        try {
            if (status == 200 && gsonObj != null) {
                if (gsonObj instanceof DirectMessages) {
                    mDirectMessages = (DirectMessages) gsonObj;
                    setView();
                }
            } else {
                showSnackBar("Something went wrong, try later.");
            }
        } catch (Exception e) {
            showSnackBar("Something went wrong, try later.");
        }
    }

    /**
     * Sends the reply. For photos, it starts an asynchronous PhotoUploader and returns null right
     * away. For text, it makes a blocking network call and returns the raw response, so the text
     * path must run off the main thread, as ReplyMessageTask does.
     */
    private String replyRequest(boolean isPhoto) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gid", groupId);
        map.put("uid", Constants.GroupUID);
        map.put("tz", TimeZone.getDefault().getID());
        map.put("pmi", pmId);
        map.put("iso", "0");
        // "ms" carries the encoded text from the last send tap. When the photo flow started from
        // an empty reply field, that text is empty.
        map.put("ms", reply);

        String url = Constants.buildFeedUrl(this, R.string.group_messages_reply_feed);
        if (isPhoto) {
            map.put("mat", "photo");
            map.put("Photo", "image");

            // When the upload finishes, and only if the screen is still open, the callback clears
            // the photo path, re-enables the send control, empties the field and refetches the
            // thread.
            new PhotoUploader(this, response -> {
                Timber.d(response);
                try {
                    if (isFinishing())
                        return;
                    mCurrentPhotoPath = null;
                    tvReply.setEnabled(true);
                    etReply.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retrieveFeed();

            }, 4, url, map, mCurrentPhotoPath, null, message.getMessageId()).execute();
        } else {
            map.put("mat", "a");
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
        }
        return null;
    }

    /**
     * Handles the picker result (code 200) and the camera result (code 2); results that are not
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        // "images" becomes the upload path, while "images_path" is only parsed for
                        // the preview. If "images_path" is missing, Uri.parse throws, and the
                        // catch shows the "Failed to load image" toast.
                        String extraImages = data.getStringExtra("images");
                        String path = data.getStringExtra("images_path");

                        try {
                            if (!TextUtils.isEmpty(extraImages)) {
                                mCurrentPhotoPath = extraImages;
                            }
                            showConfirmation(Uri.parse(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:
                    // The camera writes to the file that initCamera created, so the preview is
                    // built from mCurrentPhotoPath, which was set before the camera started.
                    if (mCurrentPhotoPath != null) {
                        File imageFile = new File(mCurrentPhotoPath);
                        try {
                            showConfirmation(FileUtils.getFileUri(context, imageFile));
                        } catch (Exception e) {
                            Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                            Log.e("Error", "Error: " + e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows a preview of the chosen image. "Upload" disables the send control and starts the photo
     * upload, and the upload callback enables it again; "Cancel" just closes the dialog.
     */
    private void showConfirmation(Uri path) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            View alertLayout = LayoutInflater.from(this).inflate(R.layout.layout_image_dialog, null);
            ImageView ivImage = alertLayout.findViewById(R.id.iv_image);
            ImageUtils.displayImage(ivImage, path, 0, 0, false);

            alertDialogBuilder.setView(alertLayout);

            alertDialogBuilder.setPositiveButton("Upload", (dialog, which) -> {
                tvReply.setEnabled(false);
                replyRequest(true);
                dialog.dismiss();
            });

            alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the send control and on the delete button. Any exception is only logged.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.tv_dm_reply) {

                // The trimmed text is encoded before the empty check. Non-empty text is sent as a
                // reply, and empty text opens the photo chooser instead.
                reply = Constants.getEncodedValue(etReply.getText().toString().trim(), true);
                if (!TextUtils.isEmpty(reply)) {
                    new ReplyMessageTask().execute();
                } else
                    selectImage();
                // The field is cleared in both cases; the text to send is already stored in reply.
                etReply.setText("");
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            } else if (view.getId() == R.id.common_topbar_rightarrow) {
                // Deleting needs confirmation. On "Delete", the keyboard is hidden (when something
                // has focus) and DeleteMessageTask runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete the message?");

                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (DirectMessageSessionActivity.this.getCurrentFocus() != null && DirectMessageSessionActivity.this
                                .getCurrentFocus().getWindowToken() != null) {
                            InputMethodManager inputManager = (InputMethodManager) DirectMessageSessionActivity.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(DirectMessageSessionActivity.this.getCurrentFocus().getWindowToken(), 0);
                        }
                        new DeleteMessageTask().execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the camera or the image picker. The picker needs storage read permission on API 23
     * and above; if the permission is missing, it is requested with code 1005, and
     * onRequestPermissionsResult opens the picker once it is granted.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, (dialog, item) -> {
                if (items[item].equals("Take Photo")) {
                    initCamera();
                } else if (items[item].equals("Choose from Library")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            DirectMessageSessionActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1005);
                        } else {
                            Intent gallery = new Intent(this, MultipleImagePickerActivity.class);
                            gallery.putExtra(Constants.KEY_UPLOAD, false);
                            gallery.putExtra("key_group_members", groupMember);
                            gallery.putExtra(Constants.KEY_MULTI_SELECT, false);
                            startActivityForResult(gallery, 200);
                        }
                    } else {
                        Intent gallery = new Intent(this, MultipleImagePickerActivity.class);
                        gallery.putExtra(Constants.KEY_UPLOAD, false);
                        gallery.putExtra("key_group_members", groupMember);
                        gallery.putExtra(Constants.KEY_MULTI_SELECT, false);
                        startActivityForResult(gallery, 200);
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

    /**
     * Starts the camera only when an app can take the picture and an image file could be created.
     * The file path is stored first, so the result handler for code 2 can find the photo.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {

            File imageFile = null;
            try {
                imageFile = Constants.createImageFile(this);
                if (imageFile != null) {
                    mCurrentPhotoPath = imageFile.getAbsolutePath();
                }
            } catch (IOException ex) {
                Timber.e(ex.getMessage());
            }

            if (imageFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getApplicationContext(), imageFile));
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    /**
     * Opens the picker once the storage permission requested with code 1005 has been granted; a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1005 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent gallery = new Intent(this, MultipleImagePickerActivity.class);
                gallery.putExtra(Constants.KEY_UPLOAD, false);
                gallery.putExtra("key_group_members", groupMember);
                gallery.putExtra(Constants.KEY_MULTI_SELECT, false);
                startActivityForResult(gallery, 200);
            }
        }
    }

    // Scrolls to the bottom shortly after the reply field gains focus
    private void sendScroll() {
        // The Handler is bound to the thread that calls this method, which is the main thread when
        // the call comes from the focus listener. The worker thread waits 100 ms and then posts
        // the scroll back to that thread.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Sends a text reply off the main thread. A response with rc 0 clears the unread counts and
     * refetches the thread; other responses show the server's message.
     */
    class ReplyMessageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {

            return replyRequest(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgress();
            // A null response parses to null with Gson, which leads to the "Unable to reply."
            // toast.
            Group result = new Gson().fromJson(s, Group.class);
            if (result != null) {
                if (result.getRc() == 0) {
                    // After a successful reply, the unread count is set to 0 for the parent
                    // message (flag true) and for the group (flag false).
                    GroupDB.setUnreadCount(message.getParentMessageId(), 0, true);
                    GroupDB.setUnreadCount(message.getGroupId(), 0, false);

                    if (isValid()) {
                        etReply.setText("");
                        Constants.isMessageUpdate = true;
                        retrieveFeed();
                    }
                } else {
                    Toast.makeText(context, result.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Unable to reply.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds and sends the delete request, blocking the calling thread. It uses the member's group
     * id rather than groupId, and it targets deleteMessageId, which is the last reply drawn by
     * setView.
     */
    private String deleteMessageRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("gid", groupMember.getGroupId());
        map.put("uid", Constants.GroupUID);
        map.put("t", "1");
        map.put("id", deleteMessageId);
        map.put("token", FeedSecurity.getToken());

        String url = Constants.buildFeedUrl(this, R.string.group_messages_events_delete);
        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));

    }

    /**
     * Runs the delete request off the main thread. On rc 0 it removes the message from GroupDB,
     * shows a toast and closes the screen.
     */
    class DeleteMessageTask extends AsyncTask<Messages, Void, String> {
        private Messages deleteMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Messages... messages) {
            return deleteMessageRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgress();
            Group group = new Gson().fromJson(s, Group.class);
            if (group != null) {
                if (group.getRc() == 0) {
                    // deleteMessage is used when set; otherwise the thread message from the intent
                    // is the one removed from the local database.
                    db.deleteMessage(deleteMessage != null ? deleteMessage : message);
                    Toast.makeText(context, "Message Deleted!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Unable to delete message.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refetches the thread when a "comments_received" broadcast names this member's group
     * identifier, compared without regard to case. It uses the ids that isValid already filled in.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String gid = intent.getStringExtra("gid");
            if (groupMember != null && gid != null && gid.equalsIgnoreCase(groupMember.getGroupIdentifier())) {
                retrieveFeed();
            }
        }
    };

    /**
     * The receiver is registered and the group identifier is published to ApplicationController
     * for as long as the screen is in the foreground. The thread is reloaded on every resume,
     * which includes returning from the camera or the picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("comments_received");
        registerReceiver(receiver, filter);
        ApplicationController.commentsGroupId = groupMember.getGroupIdentifier();
        if (isValid()) {
            retrieveFeed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered and clears the published group
        // identifier; a failure is only logged.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            ApplicationController.commentsGroupId = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the published group identifier again in case onPause did not reach that line.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationController.commentsGroupId = null;
    }

    /**
     * Sets up a location map from the shared lat, lng, mapType and loc fields. A "hybrid" map type
     * gives satellite imagery, and any other value gives the normal map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        if (this.googleMap == null) {
            Toast.makeText(this, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        } else {
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            if (mapType.equalsIgnoreCase("hybrid")) {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }


            // Each coordinate needs at least two characters. When that holds, the camera zooms to
            // 16 on the point and a pin marker is added.
            if (this.lat != null && this.lat.length() >= 2 && lng != null && lng.length() >= 2) {
                LatLng ll = new LatLng(Double.parseDouble(this.lat), Double.parseDouble(lng));

                MarkerOptions mo = new MarkerOptions().position(ll);
                mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pin));

                CameraPosition cameraPosition = new CameraPosition.Builder().target(ll).zoom(16).build();
                this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                this.googleMap.addMarker(mo);
                // The point and the name are captured here, so the tap handler keeps this row's
                // place even after the fields change.
                String name = loc;

                this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {


                        // Locale.ENGLISH keeps a dot as the decimal separator. For example, 12.5,
                        // 77.25 and "Park" give
                        // "geo:12.500000,77.250000?z=10&q=12.500000,77.250000 (Park)".
                        String format = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)",
                                ll.latitude, ll.longitude, 10, ll.latitude, ll.longitude, name);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
                        startActivity(mapIntent);
                    }
                });
            }
        }
    }

    /**
     * Posts a question answer through SubmitCommentTask, shows progress while it runs and
     * refetches the thread afterwards, whatever the response.
     */
    class UpdateMessageTask extends SubmitCommentTask {

        public UpdateMessageTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgress();
            retrieveFeed();
        }
    }

    /**
     * Shows the base activity's progress bar unless the fetch came from a pull-to-refresh, in
     * which case it shows the swipe spinner.
     */
    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Turns off the indicator that showProgress chose. After a refresh it also sets progressType
     * back to 0, so the next fetch that was not started by a pull uses the progress bar again.
     */
    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
