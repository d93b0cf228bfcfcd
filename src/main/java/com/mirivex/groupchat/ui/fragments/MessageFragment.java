/*
 * Runs a group's message screen. It shows the message list from the local GroupDB cache and
 * refreshes that cache from the group chats feed. A leader, or a member whose direct-replies
 * setting is "4", can write text with one attachment (photos, a location, a poll question or a
 * file) and an optional schedule. Feed downloads report back through onGsonReceived, uploads
 * through onPhotoUpload, and service updates through a ResultReceiver fed by
 * BackgroundUpdateIntentService. Each successful send resets the compose state with doCleanUp and
 * then pulls only the changes since the cached modified time. The attachmentType and isAttached
 * fields are shared by the click handlers, onActivityResult, popUp and the keyboard layout
 * listener, so they must be changed together.
 */
package com.mirivex.groupchat.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.data.Questions;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.member.PendingMembersActivity;
import com.mirivex.groupchat.ui.activities.message.AddQuestionActivity;
import com.mirivex.groupchat.ui.activities.message.AddScheduleActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.activities.photo.PendingPhotosActivity;
import com.mirivex.groupchat.ui.adapters.IRefreshView;
import com.mirivex.groupchat.ui.adapters.MessageAdapter;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.mirivex.groupchat.ui.custom.EndlessRecyclerViewScrollListener;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MessageFragment extends Fragment implements OnGsonRetreivedListener,
        IRefreshView, View.OnClickListener, OnPhotoUploadListener, OnMapReadyCallback {

    /**
     * Extra key under which MultipleImagePickerActivity returns the picked image list for request
     * code 200 in onActivityResult.
     */
    private static final String KEY_IMAGES = "images";
    /**
     * Static, so the saved position is shared by every instance of this fragment. onPause and
     * onRefresh save it, onCreate and a swipe refresh reset it to 0, and onCreateView, onResume
     * and setView scroll back to it.
     */
    public static int recyclerViewScrollPos;
    /**
     * Shared preference-style store. Here it counts sent messages under "key_messages_sent" and
     * supplies the maximum file size for attachments under "key_post_max_size".
     */
    private static DataManager dataManager = DataManager.getInstance();
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayout layoutMessagesHeader;
    private TextView tvChatsMessageHeader;
    private ProgressBar progressBar;
    private View bottomBar;

    /**
     * Banner views at the top of the list. One part offers a pending role change to accept or
     * decline, and the other points a leader to pending members or photos.
     */
    private LinearLayout layoutPopupView, layoutAcceptReject, layoutPhotoApproval;
    private TextView tvAccept, tvDecline, tvAcceptRejectHeader;
    private TextView tvUnApprovedCount, tvReview;
    /**
     * Role update code sent by AcceptRejectTask: "ua" when the user taps accept and "ud" when they
     * tap decline. onPostExecute reads it to decide whether to promote the local member to Leader.
     */
    private String roleUpdate;
    /**
     * Group and member state taken from the fragment arguments. A type-2 background update can
     * replace it, so code must read it again rather than cache its fields.
     */
    private GroupMember groupMember;
    private Bundle bundle;
    private EditText etMessage;
    private TextView tvSend;
    private TextView tvMessageCount;
    /**
     * Local message cache. Every list shown on screen is re-read from here after new data is
     * merged, so the adapter reflects cached pages as well as the latest response.
     */
    private GroupDB db;
    private List<Messages> totalMessages = new ArrayList<>();
    private Activity activity;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView ivCaptureImg, ivImportant, ivCamera, ivAttachment, ivLocation, ivPolls,
            ivEvent, ivMore;
    private LinearLayout layoutLocation, layoutPhotoAttachment, layoutMCQAttachment;
    /**
     * Location attachment fields, filled from the LocationActivity result (request 9) and sent as
     * "loca", "addr", "lat", "lon" and "mapt". doCleanUp clears them after a send.
     */
    private volatile String location = "";
    private volatile String address = "";
    private volatile String mapType = "roadmap";
    private volatile double lat, lng;
    /**
     * attachmentType selects what is attached and how it is sent: 0 for none, 6 for a file, 8 for
     * photos, 9 for a location and 10 for a poll question. imageCount is the number of photos
     * attached.
     */
    private int attachmentType = 0, unApprovedImageCount, unApprovedMemberCount, imageCount = 0;
    private String TAG = getClass().getSimpleName();
    /**
     * isAttached blocks a second attachment, because the attach buttons open the delete popup
     * while it is set. isPhoto and isCamera choose the PhotoUploader path. sendingMessage stops
     * the keyboard listener from re-showing previews during a send.
     */
    private boolean isAttached = false, isPhoto = false, isCamera = false, sendingMessage = false,
            isFromDb = false;
    private String mCurrentPhotoPath = null;
    /**
     * Schedule picked in AddScheduleActivity. dateTime is "date time", is sent as "st", and stays
     * empty when nothing is scheduled.
     */
    private String time, date, dateTime = "";
    /**
     * Sent as "iso". It is "1" only when both a date and a time came back from the schedule
     * screen; doCleanUp and the schedule-cleared branch set it back to "0".
     */
    private String isScheduleOn = "0";
    /**
     * Name and MIME type of the picked document. writeFile fills mimeType from the content
     * resolver, and createAttachmentMessage passes it to the uploader.
     */
    private String fileName, mimeType;
    private LinearLayout layoutFileAttachment, layoutLocationAttachment, layoutFileAttachmentBase;
    private TextView tvSchedule, tvScheduleAttachment, tvLocation, tvAddress, tvFileAttachment;
    private ImageView ivDeleteFile;
    /**
     * Preview height for a camera photo in pixels: 190 dp converted in onCreate and used as
     * Glide's override height.
     */
    private int imageAttachmentHeight = 0;
    /**
     * Image URIs returned by the gallery picker. Their count becomes "phcount" when PhotoUploader
     * sends them in createNewMessage.
     */
    private ArrayList<String> images = null;
    private MessagesList messagesList;
    private Questions questions;
    /**
     * NewMessageTask sends this as the "Photo" field only when it is non-empty; doCleanUp resets
     * it to null.
     */
    private String imgProfile64String;
    private File file;
    /**
     * Id from the feed or the background service that the adapter uses through
     * setCommentMessageId.
     */
    private String latestCommentMsgId;
    private BackgroundUpdateResultReceiver mResultReceiver;
    /**
     * Chooses the progress indicator. A value of 0 uses the centred progress bar; any other value
     * uses the swipe-refresh spinner, and hideProgress sets it back to 0 after use.
     */
    private int progressType = 0;
    private ArrayList<String> imagesPath;
    /**
     * Badge counts from the last type-3 background result. The Review buttons push them to the
     * member or photo tab badges before opening the pending screens.
     */
    TabActivity.BadgeCount badgeCount = null;
    private boolean isImportant = false;
    /**
     * Absolute path of the app-local copy made by writeFile. createAttachmentMessage uploads it,
     * and it is deleted after an oversize check or a finished upload.
     */
    private String mCurrentFilePath = "";
    private GoogleMap googleMap;
    /**
     * Kept so loadData can remove the previous keyboard listener before adding a new one. loadData
     * runs on every resume and every swipe refresh, so without this the listeners would pile up.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Id of one message the screen was opened for. messageValidation fetches it from the message
     * log when it is not cached yet, then clears it.
     */
    String messageId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        // Converts 190 dp to pixels once, for the height of the camera photo preview.
        imageAttachmentHeight = Utils.dipConverter(activity, 190);
        bundle = getArguments();
        groupMember = bundle.getParcelable("key_group_members");
        messageId =  bundle.getString("key_message_id");
        db = GroupDB.getInstance();
        // Writes the member's unread count to the database on open, unless the screen is coming
        // back from a photo upload flagged by Constants.isPhotoUpload. The flag is then cleared,
        // so it affects only one opening.
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupId()) &&
                groupMember.getUnreadCount() > 0 && !Constants.isPhotoUpload) {
            GroupDB.setUnreadCount(groupMember.getGroupId(), groupMember.getUnreadCount(), false);
        }
        Constants.isPhotoUpload = false;
        // A new instance starts at the top of the list, even though the static position may hold a
        // value from an earlier instance.
        recyclerViewScrollPos = 0;
    }

    /**
     * Finds the compose bar's views through the activity window and wires their click and text
     * listeners. It is only called for users allowed to post, so every other method that touches
     * these fields must tolerate them being null.
     */
    private void initBottomBar() {
        etMessage = (EditText) activity.findViewById(R.id.et_message);
        tvSend = (TextView) activity.findViewById(R.id.tv_send_message);
        tvMessageCount = (TextView) activity.findViewById(R.id.tv_message_count);
        ivCaptureImg = (ImageView) activity.findViewById(R.id.tv_message_reply);
        ivMore = (ImageView) activity.findViewById(R.id.imageView_dots);
        ivCaptureImg.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        layoutFileAttachmentBase = (LinearLayout) activity.findViewById(R.id.layout_file_attachment_base);
        layoutFileAttachment = (LinearLayout) activity.findViewById(R.id.layout_file_attachment);
        layoutLocationAttachment = (LinearLayout) activity.findViewById(R.id
                .layout_location_attachment);
        layoutMCQAttachment = (LinearLayout) activity.findViewById(R.id.layout_message_row_mcq);
        layoutMCQAttachment.setVisibility(View.GONE);
        layoutPhotoAttachment = (LinearLayout) activity.findViewById(R.id.layout_photo_attachment);
        tvScheduleAttachment = (TextView) activity.findViewById(R.id.tv_schedule);
        tvSchedule = (TextView) activity.findViewById(R.id.tv_schedule);
        layoutLocation = (LinearLayout) activity.findViewById(R.id.layout_location);
        tvLocation = (TextView) activity.findViewById(R.id.tv_location);
        tvAddress = (TextView) activity.findViewById(R.id.tv_address);
        tvFileAttachment = (TextView) activity.findViewById(R.id.tv_file_attachment);
        ivDeleteFile = (ImageView) activity.findViewById(R.id.iv_delete_file);
        ivCamera = (ImageView) activity.findViewById(R.id.iv_camera);
        ivAttachment = (ImageView) activity.findViewById(R.id.iv_attachment);
        ivLocation = (ImageView) activity.findViewById(R.id.iv_location);
        ivPolls = (ImageView) activity.findViewById(R.id.iv_polls);
        ivEvent = (ImageView) activity.findViewById(R.id.iv_event);
        ivImportant = (ImageView) activity.findViewById(R.id.iv_important);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Send is enabled for any non-blank text, or when a photo (8), location (9) or
                    // poll (10) is attached even with empty text. Whitespace-only text with no
                    // attachment leaves it grey and disabled.
                    if (s.toString().trim().length() > 0 || attachmentType == 8
                            || attachmentType == 10 || attachmentType == 9) {
                        tvSend.setTextColor(getResources().getColor(R.color.blue));
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setTextColor(getResources().getColor(R.color.gray));
                        tvSend.setEnabled(false);
                    }

                    // The counter appears from 700 characters and shows how many remain out of
                    // 800. For example, 750 characters displays 50, and 805 displays -5.
                    if (s.length() >= 700) {
                        int count = 800 - s.length();
                        tvMessageCount.setText(String.valueOf(count));
                        tvMessageCount.setVisibility(View.VISIBLE);
                    } else {
                        tvMessageCount.setVisibility(View.GONE);
                    }
                    // At 800 characters or more this only warns. The typed text is left as it is,
                    // and the dialog opens again on each further change.
                    if (s.length() >= 800) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Message length cannot exceed 800 characters.");
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvSend.setOnClickListener(this);
        tvScheduleAttachment.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivAttachment.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivPolls.setOnClickListener(this);
        ivEvent.setOnClickListener(this);
        ivImportant.setOnClickListener(this);
        // Only a member whose role label is "Leader" (any case) gets the schedule button; everyone
        // else has it hidden.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            ivEvent.setVisibility(View.VISIBLE);
            ivEvent.setImageDrawable(ContextCompat.getDrawable(activity, R
                    .drawable.ic_groupchat_messages_events));
        } else {
            ivEvent.setVisibility(View.GONE);
        }
        isCamera = false;
        isPhoto = false;
        // Layout tweak applied only when the is_teamreach flag is false. Below 250 dpi, the typing
        // area margins and the bottom bar padding are set in raw pixels.
        if(!getResources().getBoolean(R.bool.is_teamreach)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int _dens = metrics.densityDpi;
            LinearLayout layoutTypingArea = (LinearLayout) activity.findViewById(R.id
                    .layout_typing_area);
            LinearLayout llMessageEntry = (LinearLayout) activity.findViewById(R.id.bottom_bar);
            if (_dens < 250) {
                LinearLayout.LayoutParams layoutParams;
                // The typing area's parent may be a LinearLayout or a RelativeLayout, so the
                // parameters are cast to whichever type they are; any other type is left
                // untouched.
                if (layoutTypingArea.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    layoutParams = (LinearLayout.LayoutParams) layoutTypingArea.getLayoutParams();
                    layoutParams.setMargins(13, 5, 13, 5);
                    layoutTypingArea.setLayoutParams(layoutParams);
                } else if (layoutTypingArea.getLayoutParams() instanceof RelativeLayout
                        .LayoutParams) {
                    RelativeLayout.LayoutParams relLayParams = (RelativeLayout.LayoutParams) layoutTypingArea.getLayoutParams();
                    relLayParams.setMargins(13, 5, 13, 5);
                    layoutTypingArea.setLayoutParams(relLayParams);
                }
                llMessageEntry.setPadding(25, 0, 0, 3);
            }
        }
    }

    /**
     * Returns the compose bar to its empty state after a successful send and when the activity is
     * created. Each view is null-checked because initBottomBar never runs for users who cannot
     * post.
     */
    private void doCleanUp() {
        if (etMessage != null) {
            etMessage.setText("");
            // Resets the text field's left margin, which attachFile widens while a file is shown.
            setMessageMargin(false);
        }
        if (tvSend != null) {
            tvSend.setEnabled(false);
            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
        }
        location = "";
        address = "";
        lat = 0.0;
        lng = 0.0;
        questions = null;
        attachmentType = 0;
        isAttached = false;
        imgProfile64String = null;
        mCurrentPhotoPath = null;
        date = "";
        time = "";
        dateTime = "";
        isScheduleOn = "0";
        sendingMessage = false;
        if (layoutPhotoAttachment != null) {
            layoutPhotoAttachment.setVisibility(View.GONE);
        }
        if (tvScheduleAttachment != null) {
            tvScheduleAttachment.setVisibility(View.GONE);
        }
        if (layoutMCQAttachment != null) {
            layoutMCQAttachment.setVisibility(View.GONE);
        }
        if (layoutLocationAttachment != null) {
            layoutLocationAttachment.setVisibility(View.GONE);
        }
        if (layoutFileAttachment != null) {
            // Keyed on layoutFileAttachment, but it also hides the base layout and the delete
            // icon, which initBottomBar sets up at the same time.
            layoutFileAttachmentBase.setVisibility(View.GONE);
            layoutFileAttachment.setVisibility(View.GONE);
            ivDeleteFile.setVisibility(View.GONE);
        }
        if (ivCamera != null) {
            ivCamera.setVisibility(View.VISIBLE);
        }
        if (ivLocation != null) {
            ivLocation.setVisibility(View.VISIBLE);
        }
        if (ivPolls != null) {
            ivPolls.setVisibility(View.VISIBLE);
        }
        // Redoes the leader check from initBottomBar, and restores the unselected event icon after
        // a schedule was attached.
        if (ivEvent != null) {
            if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                ivEvent.setVisibility(View.VISIBLE);
                ivEvent.setImageDrawable(ContextCompat.getDrawable(activity, R
                        .drawable.ic_groupchat_messages_events));
            } else {
                ivEvent.setVisibility(View.GONE);
            }
        }
        if (ivAttachment != null) {
            ivAttachment.setVisibility(View.VISIBLE);
        }
        // Clears the important mark and its yellow background, so the next message is not flagged
        // by accident.
        if(isImportant) {
            ivImportant.setImageResource(R.drawable.ic_important_inactive);
            etMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            isImportant = false;
        }
        isPhoto = false;
        isCamera = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        layoutMessagesHeader = (LinearLayout) view.findViewById(R.id.layout_messages_header);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_data);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        bottomBar = view.findViewById(R.id.message_bottom_bar);

        layoutPopupView = (LinearLayout) view.findViewById(R.id.layout_popup_view);
        layoutAcceptReject = (LinearLayout) view.findViewById(R.id.layout_accept_reject);
        layoutPhotoApproval = (LinearLayout) view.findViewById(R.id.layout_photo_approval);
        tvAcceptRejectHeader = (TextView) view.findViewById(R.id.tv_accept_reject_header);
        tvAccept = (TextView) view.findViewById(R.id.tv_accept);
        tvDecline = (TextView) view.findViewById(R.id.tv_decline);
        tvUnApprovedCount = (TextView) view.findViewById(R.id.tv_unapproved_count);
        tvReview = (TextView) view.findViewById(R.id.tv_review);
        tvChatsMessageHeader = (TextView) view.findViewById(R.id.tv_chats_message_header);
        showAcceptRejectView();


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Lets the RecyclerView skip measuring its own size again when the adapter's content
        // changes.
        recyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        // A swipe switches progress to the spinner (progressType 1), goes back to the top, and
        // reloads through the same path as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        progressType = 1;
                        recyclerViewScrollPos = 0;
                        loadData();
                    }
                }
        );

        // A re-created view reuses the existing adapter and its rows. A new adapter starts empty
        // until loadData or setView fills it.
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity(), groupMember, new ArrayList<>(), this, "");
        }
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(recyclerViewScrollPos);
        // Loads older pages as the user scrolls. It passes the page number and the current item
        // count to the paged feed request, and hideProgress clears the listener's loading flag
        // when a response arrives.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager, groupMember.getGroupId()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getGroupChats(page, totalItemsCount);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader") ||
                groupMember.getIsDirectRepliesOn().equals("4")) {
            bottomBar.setVisibility(View.VISIBLE);
            initBottomBar();
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        ApplicationController.sendTrackerAppScreen(getActivity(), String.format(Constants.GA_GROUP_HOME_SCREEN_MESSAGES,
                groupMember.getGroupId(), groupMember.getName()));
        // Runs for all users. Its null checks let it skip the compose views that were never looked
        // up for read-only members.
        doCleanUp();
    }

    /**
     * Shows cached messages at once when the database has some for this group, then asks the
     * background service for fresh data; otherwise it fetches the first page from the network.
     * Both paths show an alert when offline.
     */
    private void loadData() {
        if (db.isMessagesAvailable(groupMember.getGroupId())) {
            setView();
            isFromDb = true;
            hideProgress();
            if (Constants.isInternetAvailable()) {
                // A plain member whose accept/decline banner is not showing also gets a type-2
                // group update, which can reveal a pending role change.
                if (groupMember.getRoleLabel().equalsIgnoreCase("Member") && layoutAcceptReject
                        .getVisibility() != View.VISIBLE) {
                    startBackgroundUpdateService(2);
                }
                // Type 3 refreshes the cached messages and the approval counts; the results arrive
                // in BackgroundUpdateResultReceiver.
                startBackgroundUpdateService(3);
            } else {
                networkError("There is network connection down, Please try later.");
            }
        } else {
            if (Constants.isInternetAvailable()) {
                if (groupMember.getRoleLabel().equalsIgnoreCase("Member") && layoutAcceptReject
                        .getVisibility() != View.VISIBLE) {
                    startBackgroundUpdateService(2);
                }
                // With no cache, the first page (0) is requested with a record count of 0, and
                // onGsonReceived fills the database and the adapter.
                isFromDb = false;
                getGroupChats(0, 0);
            } else {
                networkError("There is network connection down, Please try later.");
            }
        }
        // For users who can post, the keyboard watcher is attached after a one-second delay. It
        // looks up the messages root view through the activity and replaces any earlier listener.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader") ||
                groupMember.getIsDirectRepliesOn().equals("4")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View activityRootView = activity.findViewById(R.id.fragment_messages);
                    if (activityRootView != null) {
                        if (keyboardLayoutListener != null) {
                            activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
                        }
                        keyboardLayoutListener =
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        View focusedView = activity.getCurrentFocus();
                                        // Only reacts while the message field has focus; layout
                                        // passes caused by other views are ignored.
                                        if (focusedView != null && (focusedView.getId() == R.id.et_message || focusedView
                                                .getId() == R.id.et_message)) {
                                            // The keyboard is taken as open when the root view is much taller than the layout
                                            int heightDiff = Utils.dipConverter(activity, 200);
                                            boolean _isOpen;
                                            // The space for the bottom bar is taken as 133 times
                                            // the screen density. For example, with heightDiff 600
                                            // and density 3, a root of 2400 and a view of 1300
                                            // give 2400 - (1300 + 399) = 701, which is more than
                                            // 600, so the keyboard counts as open.
                                            if (activityRootView.getRootView().getHeight() -
                                                    (activityRootView.getHeight() + (133 * ApplicationController.density)) > heightDiff) {
                                                _isOpen = true;
                                            } else {
                                                _isOpen = false;
                                            }
                                            // The compose controls stay expanded while the
                                            // keyboard is open, a schedule is set, something is
                                            // attached, or the field has text.
                                            boolean _isKeyBoardOpen = _isOpen || isScheduleOn.equals("1") || isAttached || etMessage.getText().toString().length() > 0;
                                            int visibility = (_isKeyBoardOpen ? 1 : 0);

                                            // Collapsed state shows the capture and more icons;
                                            // expanded state hides them and shows the row that
                                            // holds the camera icon.
                                            ivCaptureImg.setVisibility((visibility == 0 ? View.VISIBLE : View.GONE));
                                            ivMore.setVisibility((visibility == 0 ? View.VISIBLE : View.GONE));
                                            ((View) ivCamera.getParent()).setVisibility((visibility == 0 ? View.GONE : View.VISIBLE));
                                            // While a send is in flight the previews stay hidden,
                                            // because NewMessageTask hides them itself and shows
                                            // them again when it finishes.
                                            if (!sendingMessage) {
                                                // Attachment previews are shown only while the
                                                // keyboard is closed, so they do not crowd the
                                                // typing area.
                                                toggleAttachment(!_isOpen);
                                            }
                                        }
                                    }
                                };
                        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        IntentFilter filter = new IntentFilter();
        recyclerView.scrollToPosition(recyclerViewScrollPos);
        filter.addAction("message_received");
        activity.registerReceiver(receiver, filter);
        ApplicationController.messageListGroupId = groupMember.getGroupIdentifier();
        startBackgroundUpdateService(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row, so onResume or a new instance can scroll back to it.
        recyclerViewScrollPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        Constants.isMessageUpdate = false;
        // Matches the registration in onResume. Calling it without a matching register would
        // throw.
        activity.unregisterReceiver(receiver);
        ApplicationController.messageListGroupId = null;
        // Hides the keyboard only when the field is attached to a window; a null token means there
        // is nothing to hide.
        if (etMessage != null && etMessage.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
        }
        // Stops any running refresh spinner, so it does not stay stuck when the screen comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationController.messageListGroupId = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_send_message) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The send path depends on what is attached: a file (type 6) goes to
            // createAttachmentMessage, photos go to createNewMessage through PhotoUploader, and
            // everything else (text, poll, location) goes to NewMessageTask.
            if (attachmentType == 6) {
                createAttachmentMessage();
            } else if (this.isPhoto) {
                createNewMessage();
            } else {
                new NewMessageTask().execute();
            }
        } else if (id == R.id.iv_attachment) {
            if (isAttached) {
                popUp();
            } else {
                Intent intent;
                // From KitKat on, the document picker is limited to plain text, images and
                // application types; older versions fall back to GET_CONTENT with application
                // types only. The result comes back under request code 6.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain", "image/*", "application/*"});
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/*");
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 6);
            }
        } else if (id == R.id.iv_event) {
            Intent intent = new Intent(activity, AddScheduleActivity.class);
            // Passes any earlier schedule back so the picker opens on it. Unlike the other
            // buttons, this one is not blocked by an existing attachment.
            if (date != null && !date.isEmpty()) {
                intent.putExtra("selected_date", date);
            }
            if (time != null && !time.isEmpty()) {
                intent.putExtra("selected_time", time);
            }
            startActivityForResult(intent, 5);
        } else if (id == R.id.iv_location) {
            if (isAttached) {
                popUp();
            } else {
                // Location picking returns under request code 9. is_event false marks this as a
                // message location rather than an event one.
                Intent intent = new Intent(activity, LocationActivity.class);
                intent.putExtra("is_event", false);
                startActivityForResult(intent, 9);
            }
        } else if (id == R.id.tv_message_reply || id == R.id.iv_camera) {
            if (isAttached) {
                popUp();
            } else {
                // Expands the compose row before showing the photo source dialog, so the camera
                // icon is visible behind it.
                ivCaptureImg.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
                ((View) ivCamera.getParent()).setVisibility(View.VISIBLE);
                selectImage();
            }
        } else if (id == R.id.iv_polls) {
            if (isAttached) {
                popUp();
            } else {
                // The poll editor receives the group member and returns a Questions object under
                // request code 3.
                Intent intent = new Intent(activity, AddQuestionActivity.class);
                intent.putExtra("key_group_members", groupMember);
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.iv_important) {
            // Toggles the important flag, which NewMessageTask and the upload requests send as
            // "imp". The yellow field background shows it is on.
            if(!isImportant) {
                ivImportant.setImageResource(R.drawable.ic_important_active);
                etMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.important_yellow));
                isImportant = true;
            } else {
                ivImportant.setImageResource(R.drawable.ic_important_inactive);
                etMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                isImportant = false;
            }
        } else if (id == R.id.imageView_dots) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The more button only forces the soft keyboard to toggle; the global layout listener
            // then expands the compose row.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }


    /**
     * Reacts to "message_received" broadcasts for this group only. The gid extra is compared with
     * the group identifier ignoring case, and other groups are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String _groupId = intent.getStringExtra("gid");
            if (groupMember != null && _groupId != null && _groupId.equalsIgnoreCase(groupMember.getGroupIdentifier())) {
                try {
                    // Plays the default notification sound. Any failure is logged, so a missing
                    // ringtone cannot stop the refresh below.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    RingtoneManager.getRingtone(context, notification).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Increments the unread count in memory and in GroupDB, fetches only the messages
                // changed since the cached time, and refreshes the group state.
                int unreadCount = groupMember.getUnreadCount();
                groupMember.setUnreadCount(++unreadCount);
                GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);
                Constants.isMessageUpdate = true;
                getUpdatedMessages();
                startBackgroundUpdateService(2);
            }
        }
    };

    @Override
    public void onGsonReceived(Object object, int responseCode) {
        hideProgress();
        if (responseCode == 200) {
            List<Messages> _list = new ArrayList<>();
            messagesList = (MessagesList) object;
            if (messagesList != null) {
                // Keeps the previous comment id when the response omits one, so an empty field
                // does not clear it.
                if (!TextUtils.isEmpty(messagesList.getLatestCommentMsgId())) {
                    latestCommentMsgId = messagesList.getLatestCommentMsgId();
                }
                // An rc other than 0 keeps the list empty, so the screen falls back to whatever is
                // already cached.
                if (messagesList.getRc() == 0) {
                    // When either pending count is present, both are parsed and a missing one
                    // counts as 0. For example, photos "3" with members empty gives 3 and 0, and
                    // the photo banner is shown. A non-numeric value makes parseInt throw.
                    if (messagesList.getUnApprovePhotoCount() != null && !messagesList
                            .getUnApprovePhotoCount().isEmpty() ||
                            (messagesList.getUnApproveMemberCount() != null && !messagesList
                                    .getUnApproveMemberCount().isEmpty())) {
                        unApprovedImageCount = TextUtils.isEmpty(messagesList.getUnApprovePhotoCount()) ? 0
                                : Integer.parseInt(messagesList.getUnApprovePhotoCount());
                        unApprovedMemberCount = TextUtils.isEmpty(messagesList.getUnApproveMemberCount()) ? 0
                                : Integer.parseInt(messagesList.getUnApproveMemberCount());
                        showPhotosApproveView();
                    }
                    _list = messagesList.getMessages();
                }
            }
            if (_list != null && !_list.isEmpty()) {
                // New rows are merged into the database first, then the full list is read back.
                // The adapter therefore shows cached older pages as well as the rows from this
                // response.
                db.addMessages(_list);
            }
            List<Messages> _sList = db.getMessages(groupMember.getGroupId(), groupMember.getRoleLabel());
            if (_sList != null && !_sList.isEmpty()) {
                adapter.clearAll();
                adapter.addAll(_sList);
                adapter.setCommentMessageId(latestCommentMsgId);
                adapter.notifyDataSetChanged();
                Constants.isMessageUpdate = false;
                recyclerView.setVisibility(View.VISIBLE);
                layoutMessagesHeader.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layoutMessagesHeader.setVisibility(View.VISIBLE);
                if (groupMember.getRoleLabel().equalsIgnoreCase("leader") ||
                        groupMember.getIsDirectRepliesOn().equals("4")) {
                    tvChatsMessageHeader.setText("Create a message \nfor the group.");
                } else {
                    tvChatsMessageHeader.setText("No new Messages \nCheck back later.");
                }
            }
        }
        // Checks whether the message the screen was opened for has arrived, and fetches it if not.
        messageValidation();
        // messagesList is set for every response that parsed, so tab badges update even when the
        // status was not 200.
        if (messagesList != null) {
            TabActivity.BadgeCount _badgeCount = new TabActivity.BadgeCount();
            _badgeCount.eventCount = messagesList.getEventsCount();
            _badgeCount.messageCount = messagesList.getMessagesCount();
            _badgeCount.photosCount = messagesList.getPhotosCount();
            _badgeCount.membersCount = messagesList.getMembersCount();
            TabActivity.updateBadgeCounts(activity, _badgeCount, R.id.tv_message_badge_count);
        }
    }

    /**
     * Rebuilds the list from the database with a new adapter, unlike onGsonReceived, which refills
     * the existing one. The new adapter then picks up latestCommentMsgId and the saved scroll
     * position.
     */
    private void setView() {
        totalMessages = null;
        totalMessages = db.getMessages(groupMember.getGroupId(), groupMember.getRoleLabel());
        if (totalMessages != null && !totalMessages.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            layoutMessagesHeader.setVisibility(View.GONE);
            adapter = new MessageAdapter(getActivity(), groupMember, totalMessages, this, latestCommentMsgId);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(recyclerViewScrollPos);
        } else {
            recyclerView.setVisibility(View.GONE);
            layoutMessagesHeader.setVisibility(View.VISIBLE);
            if (groupMember.getRoleLabel().equalsIgnoreCase("leader") ||
                    groupMember.getIsDirectRepliesOn().equals("4")) {
                tvChatsMessageHeader.setText("Create a message \nfor the group.");
            } else {
                tvChatsMessageHeader.setText("No new Messages \nCheck back later.");
            }
        }
        messageValidation();
        System.gc();
    }

    /**
     * Requests one page of 20 messages ("nords") for page pn, also sending the number of rows
     * already loaded as trc. The answer is delivered to onGsonReceived. Progress is shown before
     * the isAdded check.
     */
    private void getGroupChats(int pageNumber, int totalRecords) {
        messagesList = null;
        showProgress();
        if (isAdded()) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("uid", Constants.GroupUID));
            nameValuePair.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            nameValuePair.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            nameValuePair.add(new BasicNameValuePair("nords", "20"));
            nameValuePair.add(new BasicNameValuePair("pn", String.valueOf(pageNumber)));
            nameValuePair.add(new BasicNameValuePair("trc", String.valueOf(totalRecords)));
            String url = Constants.buildFeedUrl(activity, R.string.group_chats_feed, nameValuePair);
            messagesList = new MessagesList();
            // The same "group_chats" key and class are used by getUpdatedMessages, and both report
            // to this fragment's onGsonReceived.
            DownloadOrRetreiveTask downloadOrRetreiveTask2 = new DownloadOrRetreiveTask(
                    getActivity(), "group_chats", null,
                    "group_chats", url,
                    messagesList, MessagesList.class, true, this);
            downloadOrRetreiveTask2.execute();
        }
    }

    //Updated messages
    private void getUpdatedMessages() {
        // Fetches only the messages modified after the newest time stored in GroupDB ("mon")
        // instead of a whole page. It runs after a broadcast or a successful send.
        messagesList = null;
        //showing progress
        showProgress();
        db = GroupDB.getInstance();
        String modifiedTime = db.getMessageModifiedOn(groupMember.getGroupId());
        if (isAdded()) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("uid", Constants.GroupUID));
            nameValuePair.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            nameValuePair.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            nameValuePair.add(new BasicNameValuePair("mon", modifiedTime));
            String url = Constants.buildFeedUrl(activity, R.string.group_chats_feed, nameValuePair);
            messagesList = new MessagesList();
            DownloadOrRetreiveTask downloadOrRetreiveTask2 = new DownloadOrRetreiveTask(
                    getActivity(), "group_chats", null,
                    "group_chats", url,
                    messagesList, MessagesList.class, true, this);
            downloadOrRetreiveTask2.execute();
        }
    }

    /**
     * Offers camera or gallery. Item 0 opens the camera (request 2), item 1 opens the multi-image
     * picker with upload turned off (request 200), and item 2 just closes the dialog.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            initCamera();
                            break;
                        case 1:
                            Intent intent = new Intent(getActivity(), MultipleImagePickerActivity.class);
                            intent.putExtra(Constants.KEY_UPLOAD, false);
                            intent.putExtra("key_group_members", groupMember);
                            startActivityForResult(intent, 200);
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera only when some app can handle image capture. The photo is written to a
     * file created by Constants.createImageFile, whose path is kept in mCurrentPhotoPath for the
     * request-2 result.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(getActivity());
                if (photoFile != null) {
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                }
            } catch (IOException e) {
                Log.e("selectImage", e.getMessage());
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The camera writes the full-size photo to this URI, so the result intent carries
                // no image data and the file path is used instead.
                Uri photoURI = FileUtils.getFileUri(getActivity(), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1006:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    initCamera();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Every result except the schedule enables send. A schedule alone does not make a message
        // sendable.
        if (requestCode != 5) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }
        // Clears any earlier photo preview before a branch builds a new one.
        layoutPhotoAttachment.removeAllViews();
        // If user taken from gallery
        if (requestCode == 200 && data != null) {
            // Gallery result: the URI list drives the upload count, while the grid preview is
            // built from images_path. It becomes attachment type 8 only when the list is
            // non-empty.
            this.isPhoto = true;
            this.isCamera = false;
            this.images = data.getStringArrayListExtra(KEY_IMAGES);
            this.imagesPath = data.getStringArrayListExtra("images_path");
            if (this.images != null && !this.images.isEmpty()) {
                imageCount = images.size();
                layoutPhotoAttachment.setVisibility(View.VISIBLE);
                layoutPhotoAttachment.addView(getImageGrid());
                ivCamera.setVisibility(View.VISIBLE);
                layoutPhotoAttachment.invalidate();
                // With photos attached, only the camera icon stays visible, so no second kind of
                // attachment can be added.
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.GONE);
                isAttached = true;
                attachmentType = 8;
                layoutPhotoAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAttached) {
                            popUp();
                        }
                    }
                });
            }
        } else if (requestCode == 2) {
            // Camera result: a single photo read from the file the camera wrote. Failures while
            // building the preview are shown in an alert.
            this.isPhoto = true;
            this.isCamera = true;
            if (mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                try {
                    Uri uri = FileUtils.getFileUri(getActivity(), file);
                    imageCount = 1;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    ImageView imageView = new ImageView(activity);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setPadding(0, 0, 0, Utils.dipConverter(activity, 5));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    layoutPhotoAttachment.addView(imageView);
                    Glide.with(activity)
                            .load(uri)
                            .placeholder(R.drawable.imageprogress)
                            .override((int) ApplicationController.screenWidth, imageAttachmentHeight)
                            .fitCenter()
                            .into(imageView);
                    layoutPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    ivAttachment.setVisibility(View.GONE);
                    isAttached = true;
                    attachmentType = 8;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAttached) {
                                popUp();
                            }
                        }
                    });
                } catch (Exception e) {
                    showAlert(e.getMessage());
                }
            }
        } else if (requestCode == 3) {
            // Poll result: the preview is filled from the Questions object, and only the poll icon
            // stays visible. Type 10 is set only when a question came back.
            questions = (Questions) data.getSerializableExtra("question");
            if (questions != null) {
                updateQuestionAttachment();
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.VISIBLE);
                ivAttachment.setVisibility(View.GONE);
                attachmentType = 10;
                isAttached = true;
            }
        } else if (requestCode == 9) {
            location = data.getStringExtra("loc");
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("latitude", 0);
            lng = data.getDoubleExtra("longitude", 0);
            mapType = data.getStringExtra("map_type");
            if (mapType == null || mapType.isEmpty()) {
                mapType = "roadmap";
            }
            // A location with a zero latitude or a zero longitude is rejected. For example,
            // latitude 0 with longitude 30 shows the toast and attaches nothing.
            if (lat != 0 && lng != 0) {
                attachLocation();
                isAttached = true;
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.VISIBLE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.GONE);
                attachmentType = 9;
            } else {
                Toast.makeText(activity, "Please select proper location.", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 5) {
            // Schedule result: it needs both a non-empty date and a non-empty time. Otherwise the
            // schedule is cleared and "iso" goes back to "0".
            date = data.getStringExtra("date");
            time = data.getStringExtra("time");
            if(date != null && !date.isEmpty() && time != null && !time.isEmpty()) {
                dateTime = date + " " + time;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(activity, R
                        .drawable.ic_groupchat_messages_events_sel));
                tvSchedule.setVisibility(View.VISIBLE);
                // The date is expected as yyyy-MM-dd, which formatDate turns into a weekday and an
                // ordinal day.
                tvSchedule.setText("* Scheduled: " + formatDate(date) + " " + time);
                tvSchedule.setTextSize(14f);
                isScheduleOn = "1";
            } else {
                date = null;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(activity, R
                        .drawable.ic_groupchat_messages_events));
                tvSchedule.setVisibility(View.GONE);
                tvSchedule.setText("");
                isScheduleOn = "0";
            }
        } else if (requestCode == 6) {
            // File result: the document is copied into app storage, and its size is checked
            // against "key_post_max_size" (default 8), which the alert shows as MB. For example, a
            // copy sized 9.5 against a limit of 8 is rejected.
            attachmentType = 6;
            isAttached = true;
            fileName = FileUtils.getFileName(getActivity(), data.getData());
            double size = writeFile(data.getData());
            int _fileSize = DataManager.getInstance().getInt("key_post_max_size", 8);
            if (size < _fileSize) {
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.VISIBLE);
                attachFile();
            } else {
                // An oversize file clears the compose state and deletes the local copy before the
                // alert is shown.
                doCleanUp();
                if (!TextUtils.isEmpty(mCurrentFilePath)) {
                    File mFile = new File(mCurrentFilePath);
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    mCurrentPhotoPath = null;
                }
                showAlert("Files larger than " + _fileSize + "MB are not supported");
            }
        }
    }

    /**
     * Shows a simple alert with a single OK button. Failures, for example when the fragment is
     * detached, are only logged.
     */
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the photo preview from the image paths, choosing a preset layout by count. One image
     * uses the two-image layout with the second slot hidden, and five or more use the five-image
     * layout. It returns null when there are no paths.
     */
    private View getImageGrid() {
        if(imagesPath != null && imagesPath.size() != 0) {
            activity.getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.stagged_grid_image_layout, null);
            View layoutImages;

            switch (imagesPath.size()) {
                case 1:
                    layoutImages = layout.findViewById(R.id.layout_two_images);
                    layoutImages.findViewById(R.id.image_2).setVisibility(View.GONE);
                    break;
                case 2:
                    layoutImages = layout.findViewById(R.id.layout_two_images);
                    break;
                case 3:
                    layoutImages = layout.findViewById(R.id.layout_three_images);
                    break;
                case 4:
                    layoutImages = layout.findViewById(R.id.layout_four_images);
                    break;
                default:
                    layoutImages = layout.findViewById(R.id.layout_five_images);
                    break;
            }
            layoutImages.setVisibility(View.VISIBLE);
            for (int i = 0; i < imagesPath.size(); i++) {
                Uri uri = Uri.parse(imagesPath.get(i));
                // Slots are found by resource name, image_1, image_2 and so on, in the same order
                // as imagesPath.
                ImageView imageView = (ImageView) layoutImages.findViewById(activity.getResources()
                        .getIdentifier("image_" + (i + 1), "id", activity.getPackageName()));
                Glide.with(activity)
                        .load(uri)
                        .placeholder(R.drawable.default_image_landscape)
                        .fitCenter()
                        .into(imageView);
            }
            return layout;
        }
        return null;
    }

    /**
     * Shows the location card, enables send, and loads the map asynchronously. onMapReady reads
     * lat, lng and mapType, so those fields must be set before this is called.
     */
    private void attachLocation() {
        layoutLocationAttachment.setVisibility(View.VISIBLE);
        tvSend.setEnabled(true);
        tvSend.setTextColor(getResources().getColor(R.color.blue));
        // The place name row appears only when a name came back; the address line is always
        // filled.
        if (location != null && !location.isEmpty()) {
            layoutLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(location.trim());
        } else {
            layoutLocation.setVisibility(View.GONE);
        }
        tvAddress.setText(address.trim());
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
        mapFragment.getMapAsync(this);
        layoutLocationAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached) {
                    popUp();
                }
            }
        });
    }

    /**
     * Shows the picked file as a rounded chip with a type icon and widens the text field's margin.
     * It also wires the chip to the delete popup and the cross icon to remove the attachment
     * directly.
     */
    private void attachFile() {
        setMessageMargin(true);
        layoutFileAttachmentBase.setVisibility(View.VISIBLE);
        layoutFileAttachment.setVisibility(View.VISIBLE);
        tvFileAttachment.setVisibility(View.VISIBLE);
        ivDeleteFile.setVisibility(View.VISIBLE);
        layoutFileAttachment.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable
                .RowType.SINGLEROW, ContextCompat.getColor(getActivity(), R.color.file_attachment),
                30, new int[]{ContextCompat.getColor(getActivity(), android.R.color.transparent),
                ContextCompat.getColor(getActivity(), android.R.color.transparent), ContextCompat.getColor(getActivity(), android.R.color.transparent)}, 3));
        tvSend.setEnabled(true);
        tvSend.setTextColor(getResources().getColor(R.color.blue));
        if (!TextUtils.isEmpty(fileName)) {
            String extn = FileUtils.getFileExtension(fileName);
            StringBuilder formatFileName = new StringBuilder();
            // Names over 26 characters keep the first 12 and last 7 characters around an ellipsis.
            // For example, the 30-character abcdefghijklmnopqrstuvwxyz.pdf becomes
            // abcdefghijkl...xyz.pdf.
            if (fileName.length() > 26) {
                formatFileName.append(fileName.substring(0, 12)).append("...").append(fileName.substring(fileName.length() - 7));
            } else {
                formatFileName.append(fileName);
            }
            tvFileAttachment.setText(formatFileName.toString());
            tvFileAttachment.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(getActivity(), extn), null, null, null);
        }
        tvFileAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached) {
                    setMessageMargin(false);
                    popUp();
                }
            }
        });
        ivDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct delete undoes attachFile: it clears the chip, resets the type to 0 and
                // restores the other attach icons.
                if (isAttached) {
                    setMessageMargin(false);
                    mCurrentFilePath = null;
                    layoutFileAttachment.setBackgroundDrawable(null);
                    ivDeleteFile.setVisibility(View.GONE);
                    tvFileAttachment.setText("");
                    tvFileAttachment.setCompoundDrawables(null, null, null, null);
                    tvFileAttachment.setBackgroundDrawable(null);
                    tvFileAttachment.setVisibility(View.GONE);
                    attachmentType = 0;
                    layoutFileAttachmentBase.setVisibility(View.GONE);
                    layoutFileAttachment.setVisibility(View.GONE);
                    isAttached = false;
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.VISIBLE);
                    ivPolls.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets the message field's left margin to 10 or 2 times the screen density. The density is
     * cast to int before multiplying, so a density of 2.75 gives 20 or 4 pixels.
     */
    private void setMessageMargin(boolean isOpen) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) etMessage.getLayoutParams();
        lp.leftMargin = isOpen ? (int) ApplicationController.density * 10 : (int) ApplicationController.density * 2;
        etMessage.setLayoutParams(lp);
    }

    /**
     * Fills the shared poll row layout as a read-only preview of the question being attached.
     * Answer counts, arrows and the comment controls are hidden, and rows for empty options are
     * removed. It needs questions and its type to be non-null.
     */
    private void updateQuestionAttachment() {
        TextView tvQuestion = (TextView) layoutMCQAttachment.findViewById(R.id.tv_question);
        RelativeLayout layoutOptionOne = (RelativeLayout) layoutMCQAttachment.findViewById(R.id.layout_option_one);
        RelativeLayout layoutOptionTwo = (RelativeLayout) layoutMCQAttachment.findViewById(R.id.layout_option_two);
        RelativeLayout layoutOptionThree = (RelativeLayout) layoutMCQAttachment.findViewById(R.id.layout_option_three);
        RelativeLayout layoutOptionFour = (RelativeLayout) layoutMCQAttachment.findViewById(R.id.layout_option_four);

        TextView tvOptionOne = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_one);
        TextView tvOptionTwo = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_two);
        TextView tvOptionThree = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_three);
        TextView tvOptionFour = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_four);

        TextView tvOptionOneCount = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_one_count);
        TextView tvOptionTwoCount = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_two_count);
        TextView tvOptionThreeCount = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_three_count);
        TextView tvOptionFourCount = (TextView) layoutMCQAttachment.findViewById(R.id.tv_option_four_count);

        ImageView ivOptionOneArrow = (ImageView) layoutMCQAttachment.findViewById(R.id.iv_option_one_arrow);
        ImageView ivOptionTwoArrow = (ImageView) layoutMCQAttachment.findViewById(R.id.iv_option_two_arrow);
        ImageView ivOptionThreeArrow = (ImageView) layoutMCQAttachment.findViewById(R.id.iv_option_three_arrow);
        ImageView ivOptionFourArrow = (ImageView) layoutMCQAttachment.findViewById(R.id.iv_option_four_arrow);

        TextView tvAddComments = (TextView) layoutMCQAttachment.findViewById(R.id.tv_add_comment);
        tvAddComments.setVisibility(View.GONE);

        tvOptionOneCount.setVisibility(View.GONE);
        tvOptionTwoCount.setVisibility(View.GONE);
        tvOptionThreeCount.setVisibility(View.GONE);
        tvOptionFourCount.setVisibility(View.GONE);

        ivOptionOneArrow.setVisibility(View.GONE);
        ivOptionTwoArrow.setVisibility(View.GONE);
        ivOptionThreeArrow.setVisibility(View.GONE);
        ivOptionFourArrow.setVisibility(View.GONE);

        layoutMCQAttachment.findViewById(R.id.layout_comment).setVisibility(View.GONE);
        layoutMCQAttachment.findViewById(R.id.tv_send).setVisibility(View.GONE);

        if (questions.getQuestion() != null && !questions.getQuestion().isEmpty()) {
            tvQuestion.setText(questions.getQuestion());
        }
        if (questions.getOption1() != null && !questions.getOption1().isEmpty()) {
            tvOptionOne.setVisibility(View.VISIBLE);
            tvOptionOne.setText(questions.getOption1());
        } else {
            layoutOptionOne.setVisibility(View.GONE);
        }
        if (questions.getOption2() != null && !questions.getOption2().isEmpty()) {
            tvOptionTwo.setVisibility(View.VISIBLE);
            tvOptionTwo.setText(questions.getOption2());
        } else {
            layoutOptionTwo.setVisibility(View.GONE);
        }
        if (questions.getOption3() != null && !questions.getOption3().isEmpty()) {
            tvOptionThree.setVisibility(View.VISIBLE);
            tvOptionThree.setText(questions.getOption3());
        } else {
            layoutOptionThree.setVisibility(View.GONE);
        }
        if (questions.getOption4() != null && !questions.getOption4().isEmpty()) {
            tvOptionFour.setVisibility(View.VISIBLE);
            tvOptionFour.setText(questions.getOption4());
        } else {
            layoutOptionFour.setVisibility(View.GONE);
        }
        // A "comments" type question shows only the question text; all option labels are hidden.
        if (questions.getType().equalsIgnoreCase("comments")) {
            tvOptionOne.setVisibility(View.GONE);
            tvOptionTwo.setVisibility(View.GONE);
            tvOptionThree.setVisibility(View.GONE);
            tvOptionFour.setVisibility(View.GONE);
        }
        layoutMCQAttachment.setVisibility(View.VISIBLE);
        layoutMCQAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached) {
                    popUp();
                }
            }
        });
    }

    /**
     * Offers to delete the current attachment. Delete resets the controls shared by all types,
     * then clears the views of the type in attachmentType, and finally sets the type back to 0.
     */
    private void popUp() {
        try {
            final CharSequence[] items = {"Delete", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Attachment");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Delete")) {
                        // Send stays enabled when there is still text to send without the
                        // attachment.
                        if (etMessage.getText().toString().isEmpty()) {
                            tvSend.setEnabled(false);
                            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                        }
                        isAttached = false;
                        ivCamera.setVisibility(View.VISIBLE);
                        ivLocation.setVisibility(View.VISIBLE);
                        ivPolls.setVisibility(View.VISIBLE);
                        ivAttachment.setVisibility(View.VISIBLE);
                        if (attachmentType == 8) {
                            isPhoto = false;
                            isCamera = false;
                            layoutPhotoAttachment.removeAllViews();
                            layoutPhotoAttachment.setVisibility(View.GONE);
                            images = null;
                        } else if (attachmentType == 9) {
                            location = "";
                            address = "";
                            layoutLocationAttachment.setVisibility(View.GONE);
                        } else if (attachmentType == 10) {
                            if (layoutMCQAttachment != null) {
                                layoutMCQAttachment.setVisibility(View.GONE);
                            }
                        } else if (attachmentType == 5) {
                            dateTime = "";
                            tvScheduleAttachment.setText("");
                            tvScheduleAttachment.setVisibility(View.GONE);
                        } else if (attachmentType == 6) {
                            mCurrentFilePath = null;
                            layoutFileAttachment.setBackgroundDrawable(null);
                            ivDeleteFile.setVisibility(View.GONE);
                            tvFileAttachment.setText("");
                            tvFileAttachment.setCompoundDrawables(null, null, null, null);
                            tvFileAttachment.setBackgroundDrawable(null);
                            tvFileAttachment.setVisibility(View.GONE);
                            layoutFileAttachmentBase.setVisibility(View.GONE);
                            layoutFileAttachment.setVisibility(View.GONE);
                        }
                        attachmentType = 0;
                        dialog.dismiss();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a yyyy-MM-dd date as a weekday, short month, ordinal day and year in the default
     * locale. If parsing fails, the current date is used.
     */
    private String formatDate(String date) {
        SimpleDateFormat mDateInputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate = new Date();
        try {
            mDate = mDateInputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat mDateFormat = new SimpleDateFormat("d");
        String dateWithSuffix = mDateFormat.format(mDate);
        SimpleDateFormat mActualDateFormat;
        // The suffix follows the last digits of the day: 1, 21 and 31 get st; 2 and 22 get nd; 3
        // and 23 get rd; 11, 12 and 13 get th, as do all other days.
        if (dateWithSuffix.endsWith("1") && !dateWithSuffix.endsWith("11")) {
            mActualDateFormat = new SimpleDateFormat("EE, MMM, d'st' yyyy");
        } else if (dateWithSuffix.endsWith("2") && !dateWithSuffix.endsWith("12")) {
            mActualDateFormat = new SimpleDateFormat("EE, MMM, d'nd' yyyy");
        } else if (dateWithSuffix.endsWith("3") && !dateWithSuffix.endsWith("13")) {
            mActualDateFormat = new SimpleDateFormat("EE, MMM, d'rd' yyyy");
        } else {
            mActualDateFormat = new SimpleDateFormat("EE, MMM, d'th' yyyy");
        }
        return mActualDateFormat.format(mDate);
    }

    /**
     * Shows only the preview that matches attachmentType, and only when isOpen is true; every
     * other preview is hidden. With type 0, every preview is hidden.
     */
    private void toggleAttachment(boolean isOpen) {
        layoutPhotoAttachment.setVisibility((attachmentType == 8 && isOpen ? View.VISIBLE : View.GONE));
        layoutMCQAttachment.setVisibility((attachmentType == 10 && isOpen ? View.VISIBLE : View.GONE));
        layoutLocationAttachment.setVisibility((attachmentType == 9 && isOpen ? View.VISIBLE : View.GONE));
        layoutFileAttachmentBase.setVisibility((attachmentType == 6 && isOpen ? View.VISIBLE : View.GONE));
    }

    /**
     * Uses the centred bar for normal loads and the swipe spinner after a pull-to-refresh; the bar
     * is null-checked because the view may be gone.
     */
    private void showProgress() {
        if (progressType == 0) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgress() {
        if (progressType == 0) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Goes back to the centred bar after a refresh, so later loads do not reuse the
            // spinner.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Lets the endless scroll listener ask for the next page again once this response has been
        // handled.
        EndlessRecyclerViewScrollListener.loading = false;
    }


    /**
     * Sends the accept or decline choice for a pending role change. On success, an accept promotes
     * the local member to Leader and rebuilds the screen, and either choice hides the banner. A
     * null or unparsable response shows a retry toast.
     */
    class AcceptRejectTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = submitRequest(params[0]);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Group group = new Gson().fromJson(jsonString, Group.class);
            if (group != null) {
                if (group.getRc() == 0) {
                    // Only an accept ("ua") changes the role; a decline just hides the banner.
                    if (roleUpdate.equalsIgnoreCase("ua")) {
                        groupMember.setRoleLabel("Leader");
                        groupMember.setIsUpdateRole("0");
                        reloadTabActivity();
                    }
                    layoutAcceptReject.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts group id, user id and the role update code to the role update feed on the
         * background thread.
         */
        private String submitRequest(String groupId) {
            Map<String, String> map = new HashMap<>();
            map.put("gid", groupId);
            map.put("uid", Constants.GroupUID);
            map.put("rt", roleUpdate);
            String url = Constants.buildFeedUrl(getActivity(), R.string.group_member_role_update_feed);
            String response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
            return response;
        }


    }

    /**
     * Replaces this fragment with a new MessageFragment that carries the updated member, so the
     * leader-only bottom bar and banners are rebuilt. commitAllowingStateLoss lets it run even
     * after state has been saved.
     */
    private void reloadTabActivity() {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_group_members", groupMember);
            FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            mFragmentTransaction.disallowAddToBackStack();
            Fragment mFragment = new MessageFragment();
            mFragment.setArguments(bundle);
            mFragmentTransaction.replace(R.id.fragment_container, mFragment);
            mFragmentTransaction.commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }

    }

    /**
     * New Message API Starts here
     */

    class NewMessageTask extends AsyncTask<Void, Void, String> {

        /**
         * Text captured on the UI thread in onPreExecute, so the background request never reads
         * the view. It is put back into the field if the response is null.
         */
        String textMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Hides the previews and marks the send as in flight, so the keyboard listener does
            // not show them again before onPostExecute runs.
            toggleAttachment(false);
            sendingMessage = true;
            textMessage = etMessage.getText().toString().trim();
            // The field is cleared right away, before the request finishes.
            etMessage.setText("");
        }

        @Override
        protected String doInBackground(Void... params) {
            String jsonString = submitRequest();
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            try {
                CreateMessageResponse response = new Gson().fromJson(jsonString,
                        CreateMessageResponse.class);

                if (response != null) {
                    // rc 0 means success: the sent counter and the unread count go up, the compose
                    // state is reset, and only the changed messages are fetched.
                    if (response.getRc() == 0) {
                        int i = dataManager.getInt("key_messages_sent", 0);
                        dataManager.setInt("key_messages_sent", ++i);
                        Constants.IS_GROUP_LIST_LOAD = true;
                        int unreadCount = groupMember.getUnreadCount();
                        groupMember.setUnreadCount(++unreadCount);
                        GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);
                        doCleanUp();
                        Constants.isMessageUpdate = true;
                        getUpdatedMessages();
                    } else if (response.getRc() == 1) {
                        Toast.makeText(activity, response.getRm(), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    etMessage.setText(textMessage);
                    Toast.makeText(activity, "Unable to send new message. Please try after " +
                            "some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every outcome. After a success, doCleanUp has set the type to 0, so no
            // preview comes back.
            toggleAttachment(true);
        }

        /**
         * Builds the create-message form: the fields common to every message first, then the
         * fields for the attachment type, then the schedule time. Empty lat and lon are
         * overwritten only for a location.
         */
        private String submitRequest() {
            String encodedMsg = Constants.getEncodedValue(textMessage, true);
            Map<String, String> map = new HashMap<>();
            map.put("gid", groupMember.getGroupId());
            map.put("uid", Constants.GroupUID);
            map.put("iso", isScheduleOn);
            map.put("tz", TimeZone.getDefault().getID());
            map.put("ms", encodedMsg);
            map.put("idm", "0");
            map.put("loca", location);
            map.put("addr", address);
            map.put("lat", "");
            map.put("lon", "");
            map.put("imp", isImportant ? "1" : "0");
            map.put("token", FeedSecurity.getToken());
            switch (attachmentType) {
                case 8:
                    // Type 8 adds photo fields only when imgProfile64String holds data; otherwise
                    // no "mat" is set for this type.
                    if (imgProfile64String != null && !imgProfile64String.isEmpty()) {
                        map.put("mat", "photo");
                        map.put("Photo", imgProfile64String);
                        map.put("phcount", String.valueOf(imageCount));
                    }
                    break;
                case 10:
                    String question;
                    // A "Comments" question is sent as type "q" with the question only; every
                    // other poll is sent as "mcq" with four options, empty ones included.
                    if (questions.getType().equalsIgnoreCase("Comments")) {
                        map.put("mat", "q");
                        question = questions.getQuestion();
                        map.put("q", question);
                    } else {
                        question = questions.getQuestion();
                        map.put("mat", "mcq");
                        map.put("q", question);
                        map.put("op1", questions.getOption1());
                        map.put("op2", questions.getOption2());
                        map.put("op3", questions.getOption3());
                        map.put("op4", questions.getOption4());
                    }
                    // "ico" tells the server whether replies are allowed on the question.
                    if (questions.isCommentsOn()) {
                        map.put("ico", "1");
                    } else {
                        map.put("ico", "0");
                    }
                    break;
                // A location is sent with its coordinates as decimal strings and the map type
                // picked in LocationActivity.
                case 9:
                    map.put("mat", "location");
                    map.put("lat", String.valueOf(lat));
                    map.put("lon", String.valueOf(lng));
                    map.put("osl", "Onsite");
                    map.put("mapt", mapType);
                    break;
                // Plain text (and type 6, if it reaches here) is sent as type "a".
                default:
                    map.put("mat", "a");
                    break;

            }
            map.put("st", dateTime);
            String url = Constants.buildFeedUrl(activity, R.string.group_messages_create_feed);
            String response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
            return response;
        }
    }


    /**
     * New Message API Ends here
     */

    private void createNewMessage() {
        Map<String, String> map = new HashMap<>();
        map.put("i", getResources().getString(R.string.instanceName));
        map.put("uid", Constants.GroupUID);
        map.put("gid", groupMember.getGroupId());
        map.put("iso", isScheduleOn);
        map.put("tz", TimeZone.getDefault().getID());
        map.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        map.put("idm", "0");
        map.put("loca", location);
        map.put("addr", address);
        map.put("imp", isImportant ? "1" : "0");
        map.put("token", FeedSecurity.getToken());
        if (attachmentType == 8) {
            map.put("mat", "photo");
            map.put("Photo", "image");
            map.put("phcount", "image");
        }
        map.put("st", dateTime);
        map.put("msid", "0");
        map.put("islph", "0");
        String url = Constants.buildFeedUrl(activity, R.string.group_messages_create_feed);

        if (isPhoto) {
            // A camera shot sends the single file at mCurrentPhotoPath with count 1. A gallery
            // pick sends every URI in images with their count.
            if (isCamera) {
                map.put("phcount", "1");
                PhotoUploader uploader = new PhotoUploader(getActivity(), this, 4, url, map, mCurrentPhotoPath, null, "0");
                uploader.execute();
            } else {
                map.put("phcount", String.valueOf(images.size()));
                PhotoUploader uploader = new PhotoUploader(getActivity(), this, 3, url, map, images, true, "0");
                uploader.execute();
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Without photos, the same endpoint is called with no file; the progress bar is shown
            // here because the other modes do not show it.
            PhotoUploader uploader = new PhotoUploader(getActivity(), this, 6, url, map, "0");
            uploader.execute();
        }
    }

    /**
     * Sends a document attachment: the copy made by writeFile goes to PhotoUploader with its MIME
     * type under file type "file".
     */
    private void createAttachmentMessage() {
        Map<String, String> map = new HashMap<>();
        map.put("i", getResources().getString(R.string.instanceName));
        map.put("uid", Constants.GroupUID);
        map.put("gid", groupMember.getGroupId());
        map.put("iso", isScheduleOn);
        map.put("tz", TimeZone.getDefault().getID());
        map.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        map.put("idm", "0");
        map.put("loca", location);
        map.put("addr", address);
        map.put("imp", isImportant ? "1" : "0");
        map.put("mat", "file");
        map.put("att", "image");
        map.put("phcount", "image");
        map.put("st", dateTime);
        map.put("msid", "0");
        map.put("islph", "0");
        map.put("token", FeedSecurity.getToken());
        String url = Constants.buildFeedUrl(activity, R.string.group_messages_create_feed);
        Log.e("upload", "url: " + url);
        PhotoUploader uploader = new PhotoUploader(getActivity(), this, 5, url, map, mCurrentFilePath, mimeType, "0");
        uploader.execute();
    }

    @Override
    public void onPhotoUpload(String json) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        this.isPhoto = false;
        this.isCamera = false;

        try {
            CreateMessageResponse response = new Gson().fromJson(json,
                    CreateMessageResponse.class);
            if (response != null) {
                if (response.getRc() == 0) {
                    int i = dataManager.getInt("key_messages_sent", 0);
                    dataManager.setInt("key_messages_sent", ++i);
                    etMessage.setText("");
                    Constants.IS_GROUP_LIST_LOAD = true;
                    int unreadCount = groupMember.getUnreadCount();
                    groupMember.setUnreadCount(++unreadCount);
                    GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);
                    doCleanUp();
                    Constants.isMessageUpdate = true;
                    getUpdatedMessages();
                } else if (response.getRc() == 1) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(response.getRm());
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Unable to send new message. Please try after " +
                        "some time.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isCamera) {
            File mFile = new File(mCurrentPhotoPath);
            if (mFile.exists()) {
                mFile.delete();
            }
            mCurrentPhotoPath = null;
        } else {
            // A file copied by writeFile is deleted from app storage once the upload has finished,
            // whatever the response.
            if (!TextUtils.isEmpty(mCurrentFilePath)) {
                File mFile = new File(mCurrentFilePath);
                if (mFile.exists()) {
                    mFile.delete();
                }
                mCurrentPhotoPath = null;
            }
        }
        // Previews come back only for an attachment still set, since a successful send reset the
        // type to 0.
        toggleAttachment(true);
    }

    /**
     * Shows the pending role change banner when isUpdateRole is "1", and wires accept and decline
     * to AcceptRejectTask. Any other non-empty value hides it.
     */
    private void showAcceptRejectView() {
        try {
            if (groupMember != null && !TextUtils.isEmpty(groupMember
                    .getIsUpdateRole())) {
                if (groupMember.getIsUpdateRole().equalsIgnoreCase("1")) {
                    layoutPopupView.setVisibility(View.VISIBLE);
                    layoutAcceptReject.setVisibility(View.VISIBLE);
                    tvAcceptRejectHeader.setText(groupMember.getRolePendingText());
                    String groupName = tvAcceptRejectHeader.getText().toString();
                    // Bolds the text before the fixed sentence, i.e. the leader's name. For NAME
                    // has changed your status to Leader., NAME is bolded; if the sentence is
                    // missing, the whole header is bolded.
                    String leaderName[] = groupName.split(" has changed your status to Leader.");
                    if (leaderName[0] != null && !leaderName[0].isEmpty()) {
                        Spannable text = Spannable.Factory.getInstance().newSpannable(groupName);
                        text.setSpan(new StyleSpan(Typeface.BOLD), 0, leaderName[0].length(), 0);
                        tvAcceptRejectHeader.setText(text);
                    }
                    tvAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            roleUpdate = "ua";
                            new AcceptRejectTask().execute(groupMember.getGroupId());
                        }
                    });
                    tvDecline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            roleUpdate = "ud";
                            new AcceptRejectTask().execute(groupMember.getGroupId());
                        }
                    });
                } else {
                    layoutAcceptReject.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only leaders see the approval banner. Pending members take priority, and photos are shown
     * only when no member is waiting. With both counts at 0, the banner is hidden.
     */
    private void showPhotosApproveView() {
        if (isAdded() && groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            String notificationText = "";
            if (unApprovedMemberCount > 0) {
                tvUnApprovedCount.setText(String.valueOf(unApprovedMemberCount));
                layoutPopupView.setVisibility(View.VISIBLE);
                // The quantity string picks the singular or plural wording, e.g. 1 member versus 3
                // members.
                notificationText = getResources().getQuantityString(R.plurals.member_pending_approval,
                        unApprovedMemberCount, unApprovedMemberCount);
                TextView tvApprovalText = (TextView) layoutPhotoApproval.findViewById(R.id
                        .tv_approval_text);
                tvApprovalText.setText(notificationText);
                layoutPhotoApproval.setVisibility(View.VISIBLE);
                tvReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (badgeCount != null) {
                            TabActivity.updateBadgeCounts(activity, badgeCount, R.id
                                    .tv_members_badge_count);
                        }
                        Intent intent = new Intent(activity, PendingMembersActivity.class);
                        intent.putExtra("key_group_members", groupMember);
                        startActivity(intent);
                    }
                });
            } else if (unApprovedImageCount > 0) {
                tvUnApprovedCount.setText(String.valueOf(unApprovedImageCount));
                layoutPopupView.setVisibility(View.VISIBLE);
                layoutPhotoApproval.setVisibility(View.VISIBLE);
                notificationText = getResources().getQuantityString(R.plurals.photo_pending_approval,
                        unApprovedImageCount, unApprovedImageCount);
                TextView tvApprovalText = (TextView) layoutPhotoApproval.findViewById(R.id
                        .tv_approval_text);
                tvApprovalText.setText(notificationText);
                tvReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (badgeCount != null) {
                            TabActivity.updateBadgeCounts(activity, badgeCount, R.id.tv_photos_badge_count);
                        }
                        Intent intent = new Intent(activity, PendingPhotosActivity.class);
                        intent.putExtra("key_group_members", groupMember);
                        startActivity(intent);
                    }
                });
            } else {
                layoutPhotoApproval.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (googleMap == null) {
            Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        } else {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            if (mapType.equalsIgnoreCase("hybrid")) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            if (lat != 0 && lng != 0) {
                LatLng latLng = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pin));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                googleMap.addMarker(markerOptions);
            }
        }
    }

    @Override
    public void initRefresh() {
        progressType = 0;
        showProgress();

    }

    @Override
    public void onRefresh(String message, boolean isNewThread) {
        if (isAdded()) {
            recyclerViewScrollPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("uid", Constants.GroupUID));
            nameValuePair.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            nameValuePair.add(new BasicNameValuePair("msid", message));
            nameValuePair.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            if (ApplicationController.getContext() != null) {
                String url = Constants.buildFeedUrl(ApplicationController.getContext(), R.string.group_message_byid, nameValuePair);
                MessagesList feedModel = new MessagesList();
                DownloadOrRetreiveTask downloadOrRetreive = new DownloadOrRetreiveTask(getActivity(), "group_polls_update", null, "group_polls_update", url, feedModel, MessagesList.class, true, this);
                downloadOrRetreive.execute();
            }
        }
    }

    /**
     * Starts BackgroundUpdateIntentService with the update type, the group member and
     * mResultReceiver. Type 2 refreshes the group member and type 3 refreshes messages and counts;
     * results return to BackgroundUpdateResultReceiver.
     */
    private void startBackgroundUpdateService(int updateType) {
        try {
            Intent intent = null;
            if (activity != null) {
                intent = new Intent(activity, BackgroundUpdateIntentService.class);
                intent.putExtra("key_update_type", updateType);
                intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
                intent.putExtra("key_group_members", groupMember);
                activity.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives service results on the main thread through the Handler created in onCreate, so it
     * can touch views directly. Only resultCode 0 is handled.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {
        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                int updateType = resultData.getInt("key_update_type", -1);
                // Type 3 updates the pending counts and the banner, stores the comment id,
                // rebuilds the list from the database, and updates the tab badges when counts are
                // included.
                if (3 == updateType) {
                    unApprovedImageCount = resultData.getInt("unapproved_count", 0);
                    unApprovedMemberCount = resultData.getInt("unapproved_member_count", 0);
                    showPhotosApproveView();
                    latestCommentMsgId = resultData.getString("latest_comments_message_id", "");
                    adapter.setCommentMessageId(latestCommentMsgId);
                    setView();
                    if (resultData.containsKey("msgCount")) {
                        badgeCount = new TabActivity.BadgeCount();
                        badgeCount.eventCount = resultData.getInt("eCount");
                        badgeCount.messageCount = resultData.getInt("msgCount");
                        badgeCount.photosCount = resultData.getInt("pCount");
                        badgeCount.membersCount = resultData.getInt("mbrCount");
                        TabActivity.updateBadgeCounts(activity, badgeCount, R.id.tv_message_badge_count);
                    }
                } else if (2 == updateType) {
                    ApplicationController.isGroupUpdated = true;
                    groupMember = resultData.getParcelable("key_group_members");
                    showAcceptRejectView();
                }

            }
        }
    }

    /**
     * Shows an alert with a single Ok button, only while the fragment still has an activity.
     */
    private void networkError(String msg) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the opened-for message is in the cache, comparing ids without case. If it is
     * missing it is fetched; once found, the id is cleared, so later calls do nothing.
     */
    private void messageValidation() {
        if (!TextUtils.isEmpty(messageId)) {
            boolean isMessageLoaded = false;
            List<Messages> messages = db.getMessages(groupMember.getGroupId(), groupMember.getRoleLabel());
            if (messages != null && !messages.isEmpty()) {
                for (Messages mMessages : messages) {
                    if (mMessages.getMessageId().equalsIgnoreCase(messageId)) {
                        isMessageLoaded = true;
                        break;
                    }
                }
            }
            if (!isMessageLoaded) {
                fetchMissingMessage();
            } else {
                messageId = "";
            }
        }
    }

    /**
     * Asks the message log feed for the missing message ("mid") together with changes since the
     * cached modified time. The answer is merged into GroupDB and the adapter is refilled from it.
     */
    private void fetchMissingMessage() {
        try {
            String modifiedOn = db.getMessageModifiedOn(groupMember.getGroupId());
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("uid", Constants.GroupUID));
            nameValuePair.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            nameValuePair.add(new BasicNameValuePair("mid", messageId));
            nameValuePair.add(new BasicNameValuePair("mon", modifiedOn));
            nameValuePair.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            String url = Constants.buildFeedUrl(getActivity(), R.string.group_message_log, nameValuePair);
            DownloadOrRetreiveTask downloadOrRetreive = new DownloadOrRetreiveTask(getActivity(), "group_comments_ist", null, "group_comments_ist", url, new MessagesList(), MessagesList.class, true, new OnGsonRetreivedListener() {
                @Override
                public void onGsonReceived(Object object, int responseCode) {
                    hideProgress();
                    try {
                        // Cleared before the response is checked, so a failed fetch is not retried
                        // on the next validation.
                        messageId = "";
                        if (responseCode == 200) {
                            List<Messages> _list = new ArrayList<>();
                            messagesList = (MessagesList) object;
                            if (messagesList != null) {
                                if (!TextUtils.isEmpty(messagesList.getLatestCommentMsgId())) {
                                    latestCommentMsgId = messagesList.getLatestCommentMsgId();
                                }
                                if (messagesList.getRc() == 0) {
                                    _list = messagesList.getMessages();
                                }
                            }
                            if (_list != null && !_list.isEmpty()) {
                                db.addMessages(_list);
                            }
                            List<Messages> _sList = db.getMessages(groupMember.getGroupId(), groupMember.getRoleLabel());
                            if (_sList != null && !_sList.isEmpty()) {
                                adapter.clearAll();
                                adapter.addAll(_sList);
                                adapter.setCommentMessageId(latestCommentMsgId);
                                adapter.notifyDataSetChanged();
                                Constants.isMessageUpdate = false;
                                recyclerView.setVisibility(View.VISIBLE);
                                layoutMessagesHeader.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            downloadOrRetreive.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageValidation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies the picked document into the app's external Downloads folder and returns its size
     * from FileUtils.getFileSize. The result is 0 if copying fails, and mCurrentFilePath is set
     * only after a full copy.
     */
    private double writeFile(Uri uri) {

        if (uri != null) {
            mimeType = getActivity().getContentResolver().getType(uri);
        }
        double fSize = 0;
        try {
            byte[] buffer = new byte[1024];

            // Only the last path segment of the name is kept, and "." or ".." is dropped, so the
            // copy is created directly inside the app folder.
            if (!TextUtils.isEmpty(fileName)) {
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = null;
                }
            }

            // Without a usable name, the copy is named "file_" followed by the current time as
            // yyyyMMdd_HHmmss.
            if (TextUtils.isEmpty(fileName)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date date = new Date();
                fileName = "file_" + dateFormat.format(date);
            }

            File appDirectory = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (appDirectory != null) {
                if (!appDirectory.exists())
                    appDirectory.mkdir();
            } else {
                appDirectory = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            }

            file = new File(appDirectory, fileName);

            // An existing file with the same name is reused and overwritten by the copy below.
            if (!file.exists()) {
                file.createNewFile();
            }

            InputStream fis = getActivity().getContentResolver().openInputStream(uri);
            OutputStream fos = new FileOutputStream(file);

            int len;
            while ((len = fis.read(buffer)) > 0) {
                // Writes only the bytes actually read; a final read of 300 bytes writes 300, not
                // the full 1024-byte buffer.
                final byte[] effectiveBits = Arrays.copyOfRange(buffer, 0, Math.max(0, len));
                fos.write(effectiveBits);
            }

            fSize = FileUtils.getFileSize(file.length());
            mCurrentFilePath = file.getAbsolutePath();
            fis.close();
            fos.close();
        } catch (Exception exception) {
            Log.e("Something went wrong.", exception.getMessage());
            exception.printStackTrace();
        }
        return fSize;
    }

    /**
     * Shows a long white-text snackbar on the activity content view. With showDismiss it stays
     * until the user taps the action, labelled "Dismiss" unless other text is given. Without a
     * content view it falls back to a toast.
     */
    protected void showSnackBar(String message, boolean showDismiss, String dismissText) {
        View rootView = getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (rootView != null) {
            final Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
            if (showDismiss) {
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(
                        TextUtils.isEmpty(dismissText) ? "Dismiss" : dismissText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                            }
                        });
            }
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            TextView snackbarAction = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
            snackbarAction.setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

}
