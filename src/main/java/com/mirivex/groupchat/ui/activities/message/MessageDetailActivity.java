/*
 * Shows one group message with its comments and lets the user comment with text or a photo, edit
 * or delete their own comments, and edit or delete the message. The message and member record come
 * in as intent extras; when only a message id is given, the message is fetched first. retrieveFeed
 * then downloads the comments, onGsonReceived merges them into GroupDB and reads them back by
 * role, and setViews redraws the row from the message field. Requests run in background tasks
 * whose UI-thread callbacks end in another fetch or in setViews, sharing fields such as message,
 * groupMember, selectedComment and mCurrentPhotoPath.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.CommentsList;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.adapters.IRefreshView;
import com.mirivex.groupchat.ui.adapters.MessageAttachment;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Acts as its own listener three ways. The OnGsonRetreivedListener callback receives only the
 * comments download from retrieveFeed; message-by-id downloads use separate anonymous listeners.
 * IRefreshView lets attachment views shown in the row ask for a reload. The click listener serves
 * the reply button and the top-bar delete action.
 */
public class MessageDetailActivity extends BaseFrameActivity implements
        OnGsonRetreivedListener, IRefreshView, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GroupMember groupMember;
    private Messages message;
    private RelativeLayout messageBottomBar;
    private EditText etReply;
    private TextView tvCommentReply;
    /**
     * Holds the local path of the photo to attach. initCamera sets it before launching the camera,
     * and the picker result with request code 200 sets it when a path is returned. sendReply(true)
     * uploads from it, and the upload callback sets it back to null.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Picks which spinner showProgress and hideProgress drive: 0 means the inherited progress bar,
     * and any other value means the swipe-refresh spinner. Only pull-to-refresh sets it to 1, and
     * hideProgress sets it back to 0, so every later load uses the bar again.
     */
    private int progressType = 0;
    private String imgProfile64String;
    /**
     * Local store singleton. Downloaded comments are written here before display, and a deleted
     * message is removed from it.
     */
    private GroupDB db;

    /**
     * Listens for "comments_received" broadcasts while the screen is in the foreground, since
     * onResume registers it and onPause unregisters it. A broadcast whose "gid" extra matches the
     * shown group's identifier, ignoring case, plays the default notification sound and reloads
     * the comments. Broadcasts for other groups, or with no "gid", are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String gid = intent.getStringExtra("gid");
            if (groupMember != null && gid != null && gid.equalsIgnoreCase(groupMember.getGroupIdentifier())) {
                // The sound is wrapped on its own so that a failure to play it is only logged and
                // the reload below still runs.
                try {
                    RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Raises the shared static update flag. onPause lowers it again.
                Constants.isMessageUpdate = true;
                retrieveFeed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentPane must run before any findViewById below, because the views only exist
        // after the layout is inflated into the frame.
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_messages_details);
        db = GroupDB.getInstance();
        // message may be absent when the screen is opened with only "key_message_id". groupMember,
        // however, is dereferenced right below without a check, so the "key_group_members" extra
        // is required.
        if (getIntent() != null) {
            message = getIntent().getParcelableExtra(
                    "key_message");
            groupMember = (GroupMember) getIntent().getParcelableExtra(
                    "key_group_members");
        }

        // forwardTextView and forwardButton are inherited top-bar views. For leaders the
        // right-hand button is turned into a delete icon that routes its clicks to onClick. For
        // everyone else it is hidden, so only leaders get this shortcut to deleting the whole
        // message.
        forwardTextView.setVisibility(View.GONE);
        setActivityTitle("Message");
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_delete));
            forwardButton.setVisibility(View.VISIBLE);
            forwardButton.setOnClickListener(this);
        } else {
            forwardButton.setVisibility(View.GONE);
        }

        messageBottomBar = (RelativeLayout) findViewById(R.id.message_bottom_bar);
        etReply = (EditText) findViewById(R.id.et_message);
        tvCommentReply = (TextView) findViewById(R.id.tv_message_reply);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);

        // Pull-to-refresh sets progressType to 1 before loading, so the swipe spinner is the one
        // shown and then stopped.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressType = 1;
                retrieveFeed();
            }
        });
        tvCommentReply.setOnClickListener(this);
        // Turns the reply button into a camera icon when the box is empty, and into a "Send" or
        // "Update" label otherwise, where "Update" means a comment is being edited. The second
        // check trims first and runs last, so its result wins. For example, typing "  " makes the
        // first block show "Send", but the second block then restores the camera icon.
        etReply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
                    tvCommentReply.setText("");
                } else {
                    tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (!isCommentEdit)
                        tvCommentReply.setText("Send");
                    else
                        tvCommentReply.setText("Update");
                }
                if (TextUtils.isEmpty(s.toString().trim())) {
                    tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
                    tvCommentReply.setText("");
                } else {
                    tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (!isCommentEdit)
                        tvCommentReply.setText("Send");
                    else
                        tvCommentReply.setText("Update");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // progressType is still 0 here, so this shows the progress bar. It is hidden by setViews
        // or by a download callback.
        showProgress();
        // A direct-replies setting of "0" hides the reply bar from the start. setViews repeats the
        // same rule later.
        if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")) {
            messageBottomBar.setVisibility(View.GONE);
        }

        // With no message, the empty row is hidden until fetchMessageBasedOnNotification loads
        // one. Otherwise any comments carried in the parcel are dropped, so that only the comments
        // read back from GroupDB are shown. The row is drawn at once and then the comments are
        // requested.
        if (message == null) {
            findViewById(R.id.layout_message_row).setVisibility(View.GONE);
            fetchMessageBasedOnNotification();
        } else {
            message.setGrpmsgcomments(null);
            setViews();
            retrieveFeed();
        }
        // Moves the shared rate-dialog status from 1 to 2. Any other value is left as it is.
        if (ApplicationController.rateDialogStatus == 1) {
            ApplicationController.rateDialogStatus = 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume registers the receiver and each onPause unregisters it, so the calls stay
        // paired across pause and resume cycles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("comments_received");
        registerReceiver(receiver, filter);
        // Publishes the open group's identifier while the screen is in the foreground. onPause
        // clears it to null.
        ApplicationController.commentsGroupId = groupMember.getGroupIdentifier();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Lowers the shared update flag when leaving, so that flag only reflects changes made
        // while the screen was visible.
        Constants.isMessageUpdate = false;
        unregisterReceiver(receiver);
        ApplicationController.commentsGroupId = null;
    }


    /**
     * Rebuilds the whole message row from the current message field. It runs after every
     * successful load, so it first empties the attachment and comment containers; without that,
     * each reload would add duplicate rows. It also hides the progress indicator and applies the
     * reply-bar rules based on the member's direct-replies setting.
     */
    private void setViews() {
        View rowView = findViewById(R.id.layout_message_row);
        rowView.setVisibility(View.VISIBLE);
        LinearLayout lAttachmentView = (LinearLayout) rowView.findViewById(R.id.layout_message_attachment);
        View directMessageLayout = rowView.findViewById(R.id.layout_direct_message);
        ImageView avatarView = (ImageView) rowView.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) rowView.findViewById(R.id.tv_member_name);
        TextView tvTime = (TextView) rowView.findViewById(R.id.tv_time);
        TextView tvMessageText = (TextView) rowView.findViewById(R.id.tv_message_text);
        ImageView ivEdit = (ImageView) rowView.findViewById(R.id.iv_edit);
        // Passing a null comment makes the popup act on the message itself rather than on a
        // comment.
        ivEdit.setOnClickListener(v -> showUpdatePopup(v, null));
        LinearLayout commentsLayout = (LinearLayout) rowView.findViewById(R.id.comments_layout);

        lAttachmentView.removeAllViews();
        lAttachmentView.setVisibility(View.GONE);
        commentsLayout.removeAllViews();
        commentsLayout.setVisibility(View.GONE);
        directMessageLayout.setVisibility(View.GONE);

        findViewById(R.id.message_row_divider).setVisibility(View.GONE);
        TextView tvCommentCount = (TextView) rowView.findViewById(R.id.tv_comments);

        // The builder is handed to addLocationView before it is read, so the text that ends up on
        // screen is whatever it holds after the attachment step.
        StringBuilder messageText = new StringBuilder(message.getMessage().trim());


        ImageUtils.loadCircleProfileImage(avatarView, message.getmPhoto(), message.getFirstName(), message.getLastName(), message.getUserId(), Constants.minProfile);

        tvName.setText(message.getFirstName() + " "
                + message.getLastName());

        View layoutUserInfo = rowView.findViewById(R.id.layout_user_info);
        layoutUserInfo.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 7), 0, 0);

        // The name area is painted yellow when the important flag is "1", and white for any other
        // value.
        layoutUserInfo.setBackgroundColor(ContextCompat.getColor(context, message.getIsMarkedImportant().equalsIgnoreCase("1") ? R.color.important_yellow : R.color.white));

        // A message scheduled with "1" shows its time alone once it has been sent. Before that it
        // shows "Sending on:" plus an events icon. Unscheduled messages show their creation
        // timestamp instead.
        if (message.getIsScheduleOn() != null && message.getIsScheduleOn().equals("1")) {
            if (DateTimeUtils.isScheduledMessageSent(message.getScheduleTime())) {
                tvTime.setCompoundDrawables(null, null, null, null);
                tvTime.setCompoundDrawablePadding(0);
                tvTime.setText(DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
            } else {
                tvTime.setText("Sending on: " + DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
                tvTime.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_groupchat_messages_events), null, null, null);
                tvTime.setCompoundDrawablePadding(5);
            }
        } else {
            tvTime.setCompoundDrawables(null, null, null, null);
            tvTime.setCompoundDrawablePadding(0);

            String sTimeStamp = DateTimeUtils.formatMessageDateTime(message.getCreatedOnTimeStamp(), false);
            tvTime.setText(sTimeStamp);
        }

        // The attachment label picks exactly one renderer, compared without regard to case. A null
        // label or any unlisted label adds nothing, so the container keeps the hidden state set
        // above.
        if (message.getAttachmentTypeLabel() != null) {
            if (message.getAttachmentTypeLabel().equalsIgnoreCase(
                    "photo")) {
                MessageAttachment.addPhotoAttachment(lAttachmentView, message, groupMember);
            } else if (message.getAttachmentTypeLabel().equalsIgnoreCase(
                    "mcq")) {
                MessageAttachment.addPollsView(lAttachmentView, groupMember,
                        message, this);
            } else if (message.getAttachmentTypeLabel().equalsIgnoreCase(
                    "location")) {
                MessageAttachment.addLocationView(lAttachmentView, message,
                        messageText);
            } else if (message.getAttachmentTypeLabel().equalsIgnoreCase(
                    "attachment")) {
                MessageAttachment.addAttachmentView(lAttachmentView, message);
            }
        }
        // Comments are drawn only when the list is non-empty. After a fresh load in onCreate or
        // after a fetch by id, the list was just cleared, so this stays empty until onGsonReceived
        // fills it.
        if (message.getGrpmsgcomments() != null && message.getGrpmsgcomments().size() > 0) {
            addCommentsViews(commentsLayout, tvCommentCount, message, "",
                    true);
        }

        // The text view is hidden when the trimmed message, after attachment handling, is empty.
        if (messageText.length() == 0) {

            tvMessageText.setVisibility(View.GONE);
        } else {
            tvMessageText.setVisibility(View.VISIBLE);
        }
        tvMessageText.setText(messageText.toString());

        // The smiley is hidden for direct messages and when the direct-replies setting is "0" or
        // "1". It is shown, with its emoji state, only for other settings such as "3" or "4".
        if (message.getIsDirectMessage().equalsIgnoreCase("1")
                || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")
                || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1"))
            rowView.findViewById(R.id.iv_smiley).setVisibility(View.GONE);
        else {
            rowView.findViewById(R.id.iv_smiley).setVisibility(View.VISIBLE);
            MessageAttachment.showEmojy(rowView, message, this);
        }
        // Ends whichever indicator the caller started. After a pull-to-refresh this also resets
        // progressType to 0.
        hideProgress();

        // Reply bar and comment count follow the direct-replies setting. "0" hides both. "1" hides
        // the count and shows the bar only once the schedule time is no longer in the future. "3"
        // and "4" use the same bar rule but show the count. Any other value leaves both as they
        // were.
        if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")) {
            messageBottomBar.setVisibility(View.GONE);
            tvCommentCount.setVisibility(View.GONE);
        } else if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
            if (DateTimeUtils.isGreaterThanCurrentDate(message.getScheduleTime())) {
                messageBottomBar.setVisibility(View.GONE);
            } else {
                messageBottomBar.setVisibility(View.VISIBLE);
            }
            tvCommentCount.setVisibility(View.GONE);
        } else if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase(
                "3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase(
                "4")) {
            if (DateTimeUtils.isGreaterThanCurrentDate(message.getScheduleTime())) {
                messageBottomBar.setVisibility(View.GONE);
            } else {
                messageBottomBar.setVisibility(View.VISIBLE);
            }
            tvCommentCount.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only RESULT_OK is handled. A cancelled picker, camera or editor leaves everything as it
        // was.
        switch (resultCode) {
            case RESULT_OK:
                Uri uri = null;
                // Code 200 is the image picker started by selectImage and
                // onRequestPermissionsResult. It returns a file path under "images" and a URI
                // string under "images_path", which is parsed for the preview.
                if (requestCode == 200) {
                    if (imageReturnedIntent == null)
                        return;
                    String path = imageReturnedIntent
                            .getStringExtra("images");
                    String action = imageReturnedIntent
                            .getStringExtra("images_path");
                    try {
                        // An empty path extra keeps the previously stored path instead of clearing
                        // it.
                        if (!TextUtils.isEmpty(path)) {
                            mCurrentPhotoPath = path;
                        }
                        showConfirmation(Uri.parse(action));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to load image",
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (requestCode == 2) {
                    // Code 2 is the camera. The photo was written to the path that initCamera
                    // stored, so nothing is shown if that path is null.
                    if (mCurrentPhotoPath != null) {
                        File file = new File(mCurrentPhotoPath);
                        try {
                            uri = FileUtils.getFileUri(context, file);
                            showConfirmation(uri);
                        } catch (Exception e) {
                            Toast.makeText(
                                    context,
                                    "Something went wrong, please try again.",
                                    Toast.LENGTH_SHORT).show();
                            Log.e("Error", "Error: " + e.getMessage());
                        }
                    }
                } else if (requestCode == 111) {
                    if (resultCode == RESULT_OK) {
                        fetchUpdatedMessage();
                    }
                }
                break;
        }
    }

    /**
     * Reloads the current message by its id after it was edited or one of its comments was
     * deleted. On a 200 response with data, the first returned message replaces the field and its
     * comments are cleared, the row is redrawn, and the comments are fetched again. Any other
     * response only hides the progress indicator. An exception while building the request is
     * reported with a toast.
     */
    private void fetchUpdatedMessage() {
        try {
            showProgress();

            // Every request in this screen sends the same four query parameters. uid is the
            // current user, gid and msid identify the group and message, and tz is the device's
            // default time-zone id, for example "America/New_York".
            ArrayList<NameValuePair> mParamList = new ArrayList<>();
            mParamList.add(new BasicNameValuePair(
                    "uid", Constants.GroupUID));
            mParamList.add(new BasicNameValuePair(
                    "gid", groupMember
                    .getGroupId()));
            mParamList.add(new BasicNameValuePair(
                    "msid", message
                    .getMessageId()));
            mParamList.add(new BasicNameValuePair("tz", TimeZone.getDefault()
                    .getID()));

            String url = Constants.buildFeedUrl(context,
                    R.string.group_message_byid, mParamList);

            // The response is parsed into MessagesList and delivered to this anonymous listener
            // rather than to the activity's own onGsonReceived, which casts its data to
            // CommentsList.
            new DownloadOrRetreiveTask(this, "group_comments_ist", null, "group_comments_ist", url, new MessagesList(), MessagesList.class, true,
                    new OnGsonRetreivedListener() {
                        @Override
                        public void onGsonReceived(Object data, int responseCode) {
                            hideProgress();
                            if (responseCode == 200) {
                                if (data != null) {
                                    MessagesList records = (MessagesList) data;

                                    // Takes the first message of the response as the one to show.
                                    message = records.getMessages().get(0);
                                    message.setGrpmsgcomments(null);

                                    setViews();
                                    retrieveFeed();
                                }
                            }
                        }
                    }).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as fetchUpdatedMessage, but the message id comes from the "key_message_id" intent
     * extra because the message field is still null. This path is used when the screen opens with
     * an id alone.
     */
    private void fetchMessageBasedOnNotification() {
        try {
            showProgress();
            String msid = getIntent().getStringExtra("key_message_id");

            ArrayList<NameValuePair> mParamList = new ArrayList<>();
            mParamList.add(new BasicNameValuePair(
                    "uid", Constants.GroupUID));
            mParamList.add(new BasicNameValuePair(
                    "gid", groupMember
                    .getGroupId()));
            mParamList.add(new BasicNameValuePair(
                    "msid", msid));
            mParamList.add(new BasicNameValuePair("tz", TimeZone.getDefault()
                    .getID()));

            String url = Constants.buildFeedUrl(context,
                    R.string.group_message_byid, mParamList);

            new DownloadOrRetreiveTask(this, "group_comments_ist", null, "group_comments_ist", url, new MessagesList(), MessagesList.class, true,
                    new OnGsonRetreivedListener() {
                        @Override
                        public void onGsonReceived(Object data, int responseCode) {
                            hideProgress();
                            if (responseCode == 200) {
                                if (data != null) {
                                    MessagesList records = (MessagesList) data;

                                    message = records.getMessages().get(0);
                                    message.setGrpmsgcomments(null);
                                    setViews();
                                    retrieveFeed();
                                }
                            }
                        }
                    }).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the comments of the current message, so it needs both message and groupMember set.
     * The result is delivered to this activity's onGsonReceived.
     */
    private void retrieveFeed() {
        showProgress();

        ArrayList<NameValuePair> mParamList = new ArrayList<>();
        mParamList.add(new BasicNameValuePair(
                "uid", Constants.GroupUID));
        mParamList.add(new BasicNameValuePair(
                "gid", groupMember
                .getGroupId()));
        mParamList.add(new BasicNameValuePair(
                "msid", message
                .getMessageId()));
        mParamList.add(new BasicNameValuePair("tz", TimeZone.getDefault()
                .getID()));

        String url = Constants.buildFeedUrl(context,
                R.string.group_message_comments, mParamList);

        new DownloadOrRetreiveTask(this, "group_comments_ist", null, "group_comments_ist", url, new CommentsList(), CommentsList.class, true, this).execute();
    }

    /**
     * Handles the comments download. On a 200 response with a non-empty list, the comments are
     * added to GroupDB and the list to show is read back with the leader or member query, so what
     * appears is the stored set rather than the raw response. For example, if the leader query
     * returns 5 comments, the total becomes 5 and the count reads "5 Comments". An empty list
     * keeps the existing comments, but the emoji id and like total are still copied and the row
     * redrawn.
     */
    @Override
    public void onGsonReceived(Object data, int responseCode) {
        hideProgress();
        if (responseCode == 200) {
            if (data != null) {
                CommentsList records = (CommentsList) data;
                if (records != null) {
                    if (records.getComments() != null && !records.getComments().isEmpty()) {

                        db.addComments(records.getComments());

                        List<Comments> comments;
                        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                            comments = db.getLeaderComments(message.getMessageId());
                        } else {
                            comments = db.getMemberComments(message.getMessageId());
                        }

                        message.setGrpmsgcomments(comments);

                        if (comments != null && !comments.isEmpty()) {
                            message.setGrpmsgcommentstotal(comments.size());
                        } else {
                            message.setGrpmsgcommentstotal(0);
                        }
                    }

                    message.setEmojiId(records.getEmojiIconId());
                    message.setTotalLikes(records.getTotalLikes());
                    setViews();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_message_reply) {
            // Hides the keyboard before acting, using the window token of the view that currently
            // has focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);

            // Typed text is sent by MessageReplyTask, and the button is disabled until that task's
            // onPostExecute turns it back on, which blocks double sends. An empty box opens the
            // photo chooser instead.
            if (!TextUtils.isEmpty(etReply.getText().toString())) {
                tvCommentReply.setEnabled(false);
                new MessageReplyTask().execute();
            } else {
                selectImage();
            }
        } else if (view.getId() == R.id.common_topbar_rightarrow) {
            showDeleteAlert();
        }
    }

    /**
     * Asks for confirmation before deleting the message. On "Delete" it hides the keyboard,
     * guarding against a missing focus or window token, and starts DeleteMessageTask with the
     * current message. "No" only closes the dialog.
     */
    private void showDeleteAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete the message?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);

                    new DeleteMessageTask().execute(message);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comment version of showDeleteAlert. On confirmation it hides the keyboard the same way and
     * runs DeleteCommentTask for the given comment.
     */
    private void showCommentDeleteAlert(final Comments comment) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete the comment?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);

                    new DeleteCommentTask(comment).execute();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one comment on the server. The form is posted on a background thread, and the reply
     * is handled on the UI thread in onPostExecute.
     */
    class DeleteCommentTask extends AsyncTask<Messages, Void, String> {
        private Comments comment;

        public DeleteCommentTask(Comments comment) {
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Messages... aParams) {
            return deleteCommentRequest();
        }

        /**
         * Sends gid, uid, the comment's id under "cid" and a security token as a form body. The
         * URL is built without query parameters because everything travels in the body.
         */
        private String deleteCommentRequest() {
            Map<String, String> maps = new HashMap<>();
            maps.put("gid", groupMember.getGroupId());
            maps.put("uid", Constants.GroupUID);
            maps.put("cid", comment.getMessageCommentId());
            maps.put("token", FeedSecurity.getToken());

            String apiUrl = Constants.buildFeedUrl(context, R.string.group_comments_delete);

            String response = NetworkUtils.getNetworkResponse(apiUrl, NetworkUtils.getEntity(maps));

            return response;
        }

        /**
         * The JSON reply is parsed into Group. An rc of 0 shows a toast, raises the update flag
         * and reloads the message, which in turn reloads the comments. A non-zero rc shows the
         * server's rm text. A null or unparseable reply shows a generic failure toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgress();
            try {
                Group groupchatEvents = new Gson().fromJson(result, Group.class);
                if (groupchatEvents != null) {
                    if (groupchatEvents.getRc() == 0) {
                        Toast.makeText(context, "Comment deleted.", Toast.LENGTH_SHORT).show();
                        Constants.isMessageUpdate = true;
                        fetchUpdatedMessage();
                    } else {
                        Toast.makeText(context, groupchatEvents.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Unable to delete comment.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to delete comment.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the message on the server. The message passed to execute is kept in a field so that
     * onPostExecute can remove the same object from GroupDB.
     */
    class DeleteMessageTask extends AsyncTask<Messages, Void, String> {
        private Messages deleteMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Messages... aParams) {
            deleteMessage = aParams[0];
            return deleteMessageRequest(deleteMessage);
        }

        /**
         * Posts gid, uid, the keys "t" and "id", and a token as a form body, with "id" holding the
         * message id.
         */
        private String deleteMessageRequest(Messages objMessage) {
            Map<String, String> maps = new HashMap<>();
            maps.put("gid", groupMember.getGroupId());
            maps.put("uid", Constants.GroupUID);
            maps.put("t", "1");
            maps.put("id", objMessage.getMessageId());
            maps.put("token", FeedSecurity.getToken());

            String response = NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_messages_events_delete),
                    NetworkUtils.getEntity(maps));

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hideProgress();

            try {
                Group groupchatEvents = new Gson().fromJson(result, Group.class);
                if (groupchatEvents != null) {
                    // On rc 0 the message is removed locally, the update flag is raised and the
                    // screen closes, since there is nothing left to show.
                    if (groupchatEvents.getRc() == 0) {
                        db.deleteMessage(deleteMessage);

                        Constants.isMessageUpdate = true;
                        Toast.makeText(context, "Message Deleted!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, groupchatEvents.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Unable to delete message.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to delete message.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Offers camera, library or cancel. Choices are matched by their label text, so renaming an
     * item means changing the matching check as well. On Android M and above, the library path
     * first asks for READ_EXTERNAL_STORAGE with code 1005 if it is not yet granted.
     * onRequestPermissionsResult then opens the picker, single-select and without upload, under
     * code 200.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo",
                    "Choose from Library", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, (dialog, item) -> {
                if (items[item].equals("Take Photo")) {
                    // The camera is launched directly, with no permission request on this path.
                    initCamera();
                } else if (items[item].equals("Choose from Library")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1005);
                        } else {
                            Intent intent = new Intent(MessageDetailActivity.this, MultipleImagePickerActivity.class);
                            intent.putExtra(Constants.KEY_UPLOAD, false);
                            intent.putExtra("key_group_members", groupMember);
                            intent.putExtra(Constants.KEY_MULTI_SELECT, false);
                            startActivityForResult(intent,
                                    200);
                        }
                    } else {
                        Intent intent = new Intent(MessageDetailActivity.this, MultipleImagePickerActivity.class);
                        intent.putExtra(Constants.KEY_UPLOAD, false);
                        intent.putExtra("key_group_members", groupMember);
                        intent.putExtra(Constants.KEY_MULTI_SELECT, false);
                        startActivityForResult(intent,
                                200);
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
     * Code 1006 starts the camera on a grant. Code 1005 rechecks the storage permission and opens
     * the same picker as selectImage. Only the first result is read because each request asks for
     * a single permission.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            }
        } else if (requestCode == 1005) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Intent intent = new Intent(MessageDetailActivity.this, MultipleImagePickerActivity.class);
                    intent.putExtra(Constants.KEY_UPLOAD, false);
                    intent.putExtra(Constants.KEY_MULTI_SELECT, false);
                    intent.putExtra("key_group_members", groupMember);
                    startActivityForResult(intent,
                            200);
                }
            }
        }
    }

    /**
     * Creates the target file and stores its path before launching, because the camera result
     * under code 2 carries no path and onActivityResult reads it from mCurrentPhotoPath. Nothing
     * happens if no camera app can handle the intent. If the file cannot be created, the error is
     * logged and the launch is skipped.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(this);
                if (photoFile != null) {
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                }
            } catch (IOException ex) {
                Timber.e(ex.getMessage());
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT tells the camera app to write the full-size image to this URI,
                // built from the file by FileUtils.getFileUri.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUtils.getFileUri(getApplicationContext(), photoFile));
                startActivityForResult(takePictureIntent,
                        2);
            }
        }
    }

    /**
     * Called by attachment views before they trigger a reload, so the indicator is already showing
     * when onRefresh follows.
     */
    @Override
    public void initRefresh() {
        showProgress();
    }

    /**
     * A poll update reloads the whole message, since vote data lives on the message. Any other
     * refresh reloads only the comments. The data string is not used.
     */
    @Override
    public void onRefresh(String data, boolean isPolluUpdate) {
        if (isPolluUpdate) {
            fetchPollsData();
        } else {
            retrieveFeed();
        }
    }

    /**
     * Reloads the message by id after a poll change. The first returned message replaces the field
     * and the returned list is stored with GroupDB.addMessages. Unlike fetchUpdatedMessage, it
     * neither clears the comments nor calls retrieveFeed, so setViews draws whatever comments came
     * with the response.
     */
    private void fetchPollsData() {
        showProgress();


        ArrayList<NameValuePair> mParamList = new ArrayList<>();
        mParamList.add(new BasicNameValuePair(
                "uid", Constants.GroupUID));
        mParamList.add(new BasicNameValuePair(
                "gid", groupMember
                .getGroupId()));
        mParamList.add(new BasicNameValuePair(
                "msid", message
                .getMessageId()));
        mParamList.add(new BasicNameValuePair("tz", TimeZone.getDefault()
                .getID()));

        String url = Constants.buildFeedUrl(context,
                R.string.group_message_byid, mParamList);

        new DownloadOrRetreiveTask(this, "group_polls_update", null, "group_polls_update", url, new MessagesList(), MessagesList.class, true,
                new OnGsonRetreivedListener() {
                    @Override
                    public void onGsonReceived(Object data, int responseCode) {
                        hideProgress();
                        if (responseCode == 200) {
                            if (data != null) {
                                MessagesList records = (MessagesList) data;
                                if (records != null) {
                                    if (records.getMessages() != null) {
                                        MessagesList messagesList = records;
                                        message = messagesList.getMessages().get(0);

                                        GroupDB.getInstance().addMessages(messagesList.getMessages());

                                        setViews();
                                    }
                                }
                            }
                        }

                        hideProgress();
                    }
                }).execute();

    }

    /**
     * Example: after a swipe, progressType is 1, so this starts the swipe spinner. hideProgress
     * then stops it and resets the value to 0, so the next programmatic load shows the bar
     * instead.
     */
    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Previews the chosen photo in a dialog. "Upload" disables the reply button and calls
     * sendReply(true) on the UI thread, which is acceptable here because the photo branch hands
     * the network work to PhotoUploader and returns without a blocking call. "Cancel" keeps the
     * stored path for a later attempt.
     */
    private void showConfirmation(final Uri uri) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View view = LayoutInflater.from(this).inflate(R.layout.layout_image_dialog, null);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ImageUtils.displayImage(ivImage, uri, 0, 0, false);
            builder.setView(view);
            builder.setPositiveButton("Upload", (dialog, which) -> {
                tvCommentReply.setEnabled(false);
                sendReply(true);
                dialog.dismiss();
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one form request from the reply box. A direct-replies setting of "1" targets the
     * direct-message endpoint, addressed to the message's admin and carrying the message id under
     * "rmid". Any other setting posts a comment, or updates one when an edited comment's id is
     * present. The text is trimmed and encoded. With a photo the upload is queued and null is
     * returned. Without one, the network call is made synchronously, so it must run off the main
     * thread, as MessageReplyTask does.
     */
    private String sendReply(boolean isUploadPhoto) {
        Map<String, String> maps = new HashMap<>();
        String commentIdOrReplyId = "";
        // The id is filled only while a selected comment is being edited. In every other case it
        // stays empty, and a new comment is posted instead.
        if (selectedComment != null && isCommentEdit) {
            commentIdOrReplyId = selectedComment.getMessageCommentId();
        }
        maps.put("gid",
                groupMember.getGroupId());
        maps.put("uid", Constants.GroupUID);
        maps.put("iso", "0");
        maps.put("tz", TimeZone.getDefault().getID());
        maps.put("token", FeedSecurity.getToken());
        int url;
        if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
            maps.put("idm", "1");
            maps.put("to", message.getMsgAdmin());
            maps.put("ms",
                    Constants.getEncodedValue(etReply.getText().toString().trim(), true));
            maps.put("rmid", message.getMessageId());
            url = R.string.group_send_direct_message_feed;
        } else {
            maps.put("msid",
                    message.getMessageId());
            maps.put("cmt",
                    Constants.getEncodedValue(etReply.getText().toString().trim(), true));
            maps.put("token", FeedSecurity.getToken());
            if (selectedComment != null && !TextUtils.isEmpty(commentIdOrReplyId)) {
                maps.put("cmtid", commentIdOrReplyId);
                url = R.string.group_comment_update;
            } else {
                url = R.string.group_comment_post;
            }
        }

        String apiUrl = Constants.buildFeedUrl(context, url);

        if (isUploadPhoto) {
            // "uph" is added only when an existing comment is being edited with a new photo.
            if (!TextUtils.isEmpty(commentIdOrReplyId)) {
                maps.put("uph", "1");
            }
            maps.put("mat", "photo");
            maps.put("Photo", "image");
            maps.put("phcount", "image");

            // Increments a per-group counter kept in DataManager under the group id plus
            // "_pCount". For example, group "42" with a stored 3 ends up with 4 under "42_pCount".
            int count = DataManager.getInstance().getInt(groupMember.getGroupId() + "_pCount");
            DataManager.getInstance().setInt(groupMember.getGroupId() + "_pCount", count + 1);

            // The upload callback returns early if the activity is finishing, which skips both the
            // reset and the reload. Otherwise it re-enables the button, clears the photo path, the
            // selected comment and the text, then reloads the comments. An exception during the
            // reset is logged and the reload still runs.
            PhotoUploader task = new PhotoUploader(MessageDetailActivity.this, result -> {
                Timber.d(result);
                try {
                    if (isFinishing()) {
                        return;
                    }

                    tvCommentReply.setEnabled(true);
                    MessageDetailActivity.this.mCurrentPhotoPath = null;
                    selectedComment = null;
                    etReply.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retrieveFeed();
            }, 4, apiUrl, maps, mCurrentPhotoPath, null, message.getMessageId());
            task.execute();
            return null;
        } else {
            maps.put("mat", "a");
            return NetworkUtils.getNetworkResponse(apiUrl,
                    NetworkUtils.getEntity(maps));
        }
    }

    /**
     * Sends a text reply off the UI thread through sendReply(false) and handles the server's
     * answer back on the UI thread.
     */
    class MessageReplyTask extends AsyncTask<Void, Void, String> {
        private String commentId;

        public MessageReplyTask() {
        }

        public MessageReplyTask(String commentId) {
            this.commentId = commentId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendReply(false);
        }

        /**
         * Whatever the outcome, the button is re-enabled and edit mode ends. On rc 0 the selected
         * comment is cleared. A direct reply, with setting "1", closes the screen. Otherwise the
         * update flag is raised, the top fragment is popped, the box is cleared and the comments
         * are reloaded. A non-zero rc shows rm, and a null or unparseable reply shows a generic
         * toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            tvCommentReply.setEnabled(true);
            isCommentEdit = false;
            hideProgress();
            try {
                Group groupchatEvents = new Gson().fromJson(result, Group.class);
                if (groupchatEvents != null) {
                    if (groupchatEvents.getRc() == 0) {
                        if (selectedComment != null) {
                            selectedComment = null;
                        }
                        if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
                            finish();
                        } else {
                            Constants.isMessageUpdate = true;
                            context.getSupportFragmentManager().popBackStackImmediate();
                            etReply.setText("");
                            retrieveFeed();
                        }
                    } else {
                        Toast.makeText(context, groupchatEvents.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Unable to send message.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to send message.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds one inflated row per comment, in list order, to the comments container. The count label
     * uses the stored total, with the singular form for one: a total of 1 gives "1 Comment" and a
     * total of 2 gives "2 Comments". With a null or empty list it only sets the label to "Comment"
     * and returns.
     */
    private void addCommentsViews(LinearLayout commentsLayout, TextView tvCommentCount, Messages message, String replyCommentId, boolean isReplyOrComment) {
        try {
            boolean isLatestCommentSet = false;
            Context context = commentsLayout.getContext();
            List<Comments> comments = message.getGrpmsgcomments();
            if (comments == null || comments.isEmpty()) {
                if (tvCommentCount != null)
                    tvCommentCount.setText("Comment");
                return;
            }
            if (tvCommentCount != null) {
                tvCommentCount.setVisibility(View.VISIBLE);
                if (message.getGrpmsgcommentstotal() > 1)
                    tvCommentCount.setText(message.getGrpmsgcommentstotal() + " Comments");
                else
                    tvCommentCount.setText(message.getGrpmsgcommentstotal() + " Comment");
            }

            commentsLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Iterator<Comments> iterator = comments.iterator();

            while (iterator.hasNext()) {
                Comments item = iterator.next();
                View commentRowView = inflater.inflate(R.layout.layout_user_info, null);
                ImageView ivAvatar = (ImageView) commentRowView.findViewById(R.id.iv_avatar);
                TextView tvTime = (TextView) commentRowView.findViewById(R.id.tv_time);
                TextView tvText = (TextView) commentRowView.findViewById(R.id.tv_message_text);
                TextView tvName = (TextView) commentRowView.findViewById(R.id.tv_member_name);
                TextView tvCommentTime = (TextView) commentRowView.findViewById(R.id.tv_comment_time);
                LinearLayout lAttachmentView = (LinearLayout) commentRowView.findViewById(R.id.layout_message_attachment);

                tvTime.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.VISIBLE);
                tvCommentTime.setVisibility(View.VISIBLE);
                lAttachmentView.setVisibility(View.VISIBLE);

                // Links of every kind in the comment text become clickable and are colored blue.
                tvText.setAutoLinkMask(Linkify.ALL);
                tvText.setLinkTextColor(ContextCompat.getColor(commentsLayout.getContext(), R.color.blue));
                // Only the first comment matching the reply id is highlighted
                if (!isLatestCommentSet) {
                    // The match is checked against the comment's message-id field, ignoring case.
                    // Once one row is marked, later rows are not checked at all.
                    if (item.getMessageId().equalsIgnoreCase(replyCommentId)) {
                        commentRowView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_latest_comment));
                        commentRowView.setPadding(20, 0, 0, 0);
                        isLatestCommentSet = true;
                    }
                }
                // Comment rows hide tv_time and show their timestamp in tv_comment_time instead,
                // formatted with the comment flag set to true.
                commentRowView.findViewById(R.id.tv_time).setVisibility(View.GONE);
                tvCommentTime.setVisibility(View.VISIBLE);
                tvCommentTime.setText(DateTimeUtils.formatMessageDateTime(item.getCreatedOnTimeStamp(), true));

                ImageUtils.loadCircleProfileImage(ivAvatar, item.getmPhoto(), item.getFirstName(), item.getLastName(), item.getUserId(), Constants.verySmallProfile);


                tvTime.setVisibility(View.GONE);

                String sText = item.getComment();
                if (TextUtils.isEmpty(sText)) {
                    tvText.setVisibility(View.GONE);
                } else {
                    tvText.setText(sText);
                }

                String sName = item.getFirstName() + " "
                        + item.getLastName();
                if (sName != null) {
                    tvName.setText(sName);
                }

                // A comment's photo is shown as an image grid, and only when its photo value is
                // non-empty.
                if (!TextUtils.isEmpty(item.getPhoto())) {
                    lAttachmentView.addView(ImageUtils.getImageGrid(context,
                            item.getPhoto(), false));
                }

                // Tapping a row opens the edit/remove popup for that comment, where the available
                // actions depend on ownership and role.
                commentRowView.setOnClickListener(v -> showUpdatePopup(v, item));
                commentsLayout.addView(commentRowView);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(commentsLayout.getContext(), "Something went wrong, please try later.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared edit state for comments. The popup's edit action sets both fields. The text watcher
     * reads isCommentEdit to choose between "Send" and "Update", and sendReply reads both to
     * decide whether to update or post. MessageReplyTask clears them after a send, and the photo
     * upload callback clears the selected comment.
     */
    private boolean isCommentEdit = false;
    private Comments selectedComment = null;

    /**
     * Shows an edit/remove popup under the tapped view, for the message when the comment is null
     * or for that comment otherwise. Any click handled by the listener closes the popup
     * afterwards.
     */
    protected void showUpdatePopup(View view, final Comments comment) {
        View pUpView = LayoutInflater.from(context).inflate(R.layout.layout_edit_remove, null);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(pUpView);

        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAsDropDown(view);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing the message opens NewMessageActivity with result code 111, and
                // onActivityResult reloads the message afterwards. Editing a comment that has a
                // photo starts the photo chooser in edit mode. A text-only comment is loaded into
                // the box with the "Update" label.
                if (view.getId() == R.id.tv_edit) {
                    if (comment == null) {
                        Intent intent = new Intent(MessageDetailActivity.this, NewMessageActivity.class);
                        intent.putExtra("message_edit", true);
                        intent.putExtra("message", message);
                        startActivityForResult(intent, 111);
                    } else {
                        isCommentEdit = true;
                        selectedComment = comment;
                        if (!TextUtils.isEmpty(comment.getPhoto())) {
                            selectImage();
                        } else {
                            etReply.setText(comment.getComment());
                            tvCommentReply.setText("Update");
                        }
                    }

                } else if (view.getId() == R.id.tv_remove) {
                    if (comment == null) {
                        showDeleteAlert();
                    } else {
                        showCommentDeleteAlert(comment);
                    }
                }
                popup.dismiss();
            }
        };

        TextView editTv = (TextView) pUpView.findViewById(R.id.tv_edit);
        TextView removeTv = (TextView) pUpView.findViewById(R.id.tv_remove);
        View viewDivider = pUpView.findViewById(R.id.view_divider);

        // The owner, meaning a user id equal to Constants.GroupUID compared without regard to
        // case, gets both edit and remove. A leader who is not the owner gets remove only. Anyone
        // else sees the popup with the layout's default visibility and with no click listeners
        // attached.
        if (comment == null) {
            if (message.getUserId().equalsIgnoreCase(
                    Constants.GroupUID)) {
                editTv.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.VISIBLE);
                removeTv.setVisibility(View.VISIBLE);
                editTv.setOnClickListener(listener);
                removeTv.setOnClickListener(listener);
            } else if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                editTv.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
                removeTv.setVisibility(View.VISIBLE);
                removeTv.setOnClickListener(listener);
            }

        } else {
            if (comment.getUserId().equalsIgnoreCase(
                    Constants.GroupUID)) {
                editTv.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.VISIBLE);
                removeTv.setVisibility(View.VISIBLE);
                editTv.setOnClickListener(listener);
                removeTv.setOnClickListener(listener);
            } else if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                editTv.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
                removeTv.setVisibility(View.VISIBLE);
                removeTv.setOnClickListener(listener);
            }
        }
    }
}
