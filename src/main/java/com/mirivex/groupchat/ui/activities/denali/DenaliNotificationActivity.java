/*
 * Shows one group's message list to a group member and, for leaders or members whose
 * direct-replies value is "4", a composer that posts text, photo, location and scheduled messages.
 * On each resume loadData either draws the list from the GroupDB cache and asks
 * BackgroundUpdateIntentService to refresh it, reporting back through
 * BackgroundUpdateResultReceiver, or fetches the first page from the feed into onGsonReceived,
 * which saves it to GroupDB and redraws from the cache. Pickers, camera, location and schedule
 * screens return through onActivityResult and fill shared composer state such as attachmentType,
 * isAttached, isPhoto, isCamera, lat, lng and dateTime. Sending goes either to PhotoUploader,
 * answered in onPhotoUpload, or to NewMessageTask; on success both reset that state with doCleanUp
 * and pull changes with getUpdatedMessages.
 */
package com.mirivex.groupchat.ui.activities.denali;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.message.AddScheduleActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.adapters.SwnMessageAdapter;
import com.mirivex.groupchat.ui.custom.EndlessRecyclerViewScrollListener;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as the click handler for its own views, as the listener for the message feed download and
 * as the listener for photo uploads, so the three flows all call back into this one instance on
 * its shared fields.
 */
public class DenaliNotificationActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener, OnPhotoUploadListener {

    /**
     * ivCaptureImg, ivCamera, ivEvent and ivMore are assigned only in initBottomBar, so they stay
     * null for members who do not get the composer bar; code that touches them is reached only
     * from that bar's views or its layout listener.
     */
    private ImageView ivBack, ivCaptureImg, ivCamera, ivEvent, ivMore;
    private RecyclerView recyclerView;

    private SwnMessageAdapter adapter;
    /**
     * tvScheduleAttachment is likewise assigned only in initBottomBar, which is why doCleanUp
     * checks it for null before hiding it.
     */
    private TextView tvSend, tvMessageCount, tvName, tvScheduleAttachment;
    private EditText etMessage;
    private LinearLayout layoutMessagesHeader, layoutPhotoAttachment;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View bottomBar;
    /**
     * Holds the list last read from GroupDB by setView, and the same list is handed to the adapter
     * that setView creates.
     */
    private List<Messages> totalMessages = new ArrayList<>();
    private BackgroundUpdateResultReceiver mResultReceiver;
    private String mCurrentPhotoPath = null;
    /**
     * Sent as the "iso" parameter; it becomes "1" only when the schedule screen returns both a
     * date and a time, and doCleanUp sets it back to "0".
     */
    private String isScheduleOn = "0";
    /**
     * date and time come back from AddScheduleActivity and are passed to it again as
     * "selected_date" and "selected_time" when it is reopened; dateTime joins them with a space
     * and is sent as the "st" parameter.
     */
    private String date;
    private String time, dateTime = "";
    /**
     * progressType picks the indicator used by showProgress and hideProgress: 0 uses the progress
     * bar and 1 uses the swipe-refresh spinner. attachmentType is set to 8 for a photo, and the
     * text watchers treat 8, 9 and 10 as content that can be sent without text.
     */
    private int progressType = 0, attachmentType = 0;
    /**
     * imageAttachmentHeight is 190dp converted to pixels in onCreate and becomes the Glide target
     * height for the camera preview; imageCount records how many images the last result held.
     */
    private int imageCount = 0, imageAttachmentHeight = 0;
    private GroupMember groupMember;
    /**
     * images is the list of paths uploaded for a gallery pick, while imagesPath is the list parsed
     * as URIs to draw the preview grid; both come from the request-200 result.
     */
    private ArrayList<String> images, imagesPath;
    /**
     * isFromDb changes how the scroll listener derives the page number. isAttached makes the
     * camera, reply and location buttons open the delete popup instead of adding another
     * attachment.
     */
    private boolean isFromDb = false, isAttached = false;
    private boolean isPhoto = false, isCamera = false;
    /**
     * Set while NewMessageTask is running so the keyboard layout listener does not show the photo
     * preview again mid-send; doCleanUp clears it after a successful send.
     */
    private boolean sendingMessage = false;
    /**
     * Replaced by a new MessagesList before every feed request and by the parsed response in
     * onGsonReceived.
     */
    private MessagesList messagesList;
    /**
     * Empty strings unless the location screen returned coordinates; sent as "lat" and "lon" with
     * every text message.
     */
    private String lat = "", lng = "";

    /**
     * Requires a GroupMember parcelable under "key_group_members"; without it the activity shows a
     * toast, finishes and returns before any view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denali_notification);

        groupMember = getIntent().getParcelableExtra("key_group_members");
        if (groupMember == null) {
            Toast.makeText(this, "Group details not found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Set image attachment height
        imageAttachmentHeight = Utils.dipConverter(this, 190);

        // The Handler is created here on the main thread, so results from the background service
        // are delivered on the UI thread and setView or retry can touch views directly.
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText("All User Notifications");

        bottomBar = findViewById(R.id.message_bottom_bar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);

        // A pull-to-refresh sets progressType to 1 before loading, so showProgress and
        // hideProgress drive the swipe spinner instead of the progress bar for that one load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressType = 1;
                loadData();
            }
        });

        layoutMessagesHeader = (LinearLayout) findViewById(R.id.layout_messages_header);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Each row's size does not change the RecyclerView's own size, which lets the list skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        layoutPhotoAttachment = (LinearLayout) findViewById(R.id.layout_photo_attachment);

        etMessage = (EditText) findViewById(R.id.et_message);
        tvSend = (TextView) findViewById(R.id.tv_send_message);
        tvMessageCount = (TextView) findViewById(R.id.tv_message_count);

        ivBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);


        // The role label is compared case-insensitively and the direct-replies value must be
        // exactly "4". When neither holds, the bar is hidden and initBottomBar is skipped, leaving
        // the composer fields null. loadData tests the same condition before attaching its
        // keyboard listener.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader") || groupMember.getIsDirectRepliesOn().equals("4")) {
            bottomBar.setVisibility(View.VISIBLE);
            initBottomBar();
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // Starts with an empty adapter; setView later replaces it with a new adapter over the
        // cached list, and onGsonReceived refills whichever adapter is current.
        if (adapter == null)
            adapter = new SwnMessageAdapter(DenaliNotificationActivity.this, groupMember, new ArrayList<Messages>());
        recyclerView.setAdapter(adapter);

        //pagination
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            // When the list came from the cache, the listener's page counter does not match the
            // number of rows loaded, so the page is derived from the row count instead: 45 rows
            // gives 45 / 20 = 2 by integer division. Otherwise the listener's own page is used.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                int currentPage = page;
                if (isFromDb)
                    currentPage = totalItemsCount / 20;
                getGroupChats(currentPage, totalItemsCount);
            }
        });

        // Runs on every edit. Send is enabled when the trimmed text is non-empty or a photo,
        // location or similar attachment type (8, 9 or 10) is set. initBottomBar adds a second
        // watcher with the same logic, so for composer users both run on each change.
        etMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone does not count as text: "   " trims to length 0 and keeps Send
                // disabled unless an attachment type is set.
                if (s.toString().trim().length() <= 0 && attachmentType != 8
                        && attachmentType != 10 && attachmentType != 9) {
                    tvSend.setTextColor(getResources().getColor(R.color.gray));
                    tvSend.setEnabled(false);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                }
                // The remaining count appears once the text reaches 700 characters. At 750
                // characters it shows 800 - 750 = 50, and at 820 it shows -20.
                if (s.length() >= 700) {
                    int remainingCount = 800 - s.length();
                    tvMessageCount.setText(String.valueOf(remainingCount));
                    tvMessageCount.setVisibility(View.VISIBLE);
                } else {
                    tvMessageCount.setVisibility(View.GONE);
                }

                // The limit is not enforced by truncation; every edit that leaves 800 or more
                // characters opens this dialog again.
                if (s.length() >= 800) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DenaliNotificationActivity.this);
                        builder.setMessage("Message length cannot exceed 800 characters.");
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Send GA Screen track event
        ApplicationController.sendTrackerAppScreen(this, String.format(Constants.GA_GROUP_HOME_SCREEN_MESSAGES, groupMember.getGroupId(), groupMember.getName()));
    }

    /**
     * Reloads on every resume, including the return from the camera, picker, location and schedule
     * screens, because onActivityResult is delivered before onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Load data
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes clicks from the back arrow, the Send button and the composer icons registered in
     * onCreate and initBottomBar, all by view id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_send_message) {
            // Hides the keyboard before sending. The isPhoto flag, set by a picker or camera
            // result and cleared by popUp or a completed upload, chooses between the multipart
            // photo upload and the plain text task.
            InputMethodManager inputManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager2.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (isPhoto) {
                createPhotoMessage();
            } else {
                new NewMessageTask().execute();
            }
        } else if (id == R.id.iv_camera || id == R.id.tv_message_reply) {
            // Only one attachment is kept at a time. While one exists the popup offers to delete
            // it; otherwise the reply and dots icons are hidden, the row that holds the camera
            // icon is shown, and the photo source dialog opens.
            if (isAttached) {
                popUp();
            } else {
                ivCaptureImg.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
                View v1 = (View) ivCamera.getParent();
                v1.setVisibility(View.VISIBLE);
                selectImage();
            }
        } else if (id == R.id.imageView_dots) {
            InputMethodManager inputManager3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard to toggle, which in turn fires the layout listener from
            // loadData that switches the icon rows.
            inputManager3.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED, 0);
        } else if (id == R.id.iv_location) {
            // The location screen's result arrives under request code 9 and fills lat and lng.
            if(isAttached)
                popUp();
            else
            {
                Intent mapIntent = new Intent(this, LocationActivity.class);
                startActivityForResult(mapIntent, 9);
            }
        } else if (id == R.id.iv_event) {
            Intent eventIntent = new Intent(this, AddScheduleActivity.class);
            // Passes back any date and time chosen before so the schedule screen opens on them;
            // its result arrives under request code 5.
            if(date != null && !date.isEmpty())
                eventIntent.putExtra("selected_date", date);
            if(time != null && !time.isEmpty())
                eventIntent.putExtra("selected_time", time);
            startActivityForResult(eventIntent, 5);
        }

    }

    /**
     * Called with the HTTP status code in rc and the parsed feed in mResponse. Only a 200 response
     * with an inner rc of 0 writes messages to GroupDB. The list is then always re-read from
     * GroupDB for this group, so a fetched page or update is merged with the cache before display.
     * Any other status only hides the progress indicator.
     */
    @Override
    public void onGsonReceived(Object mResponse, int rc) {
        hideProgress();

        if (rc == 200) {
            // This local list hides the field of the same name and is not used afterwards.
            List<Messages> totalMessages = new ArrayList<>();
            messagesList = (MessagesList) mResponse;
            if (messagesList != null && messagesList.getRc() == 0) {
                List<Messages> messages = messagesList.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    GroupDB.getInstance().addSwnMessages(messages);
                }
            }

            // The adapter is cleared and refilled from the full cached list rather than appended
            // to, so paging and update results never leave duplicate rows.
            List<Messages> dbMessages = GroupDB.getInstance().getSwnMessages(groupMember.getGroupId());

            if (dbMessages != null && !dbMessages.isEmpty()) {
                adapter.clearAll();
                adapter.addAll(dbMessages);
                adapter.notifyDataSetChanged();
                // Marks the pending message update as shown; both send paths set this flag to true
                // before calling getUpdatedMessages.
                Constants.isMessageUpdate = false;
                recyclerView.setVisibility(View.VISIBLE);
                layoutMessagesHeader.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layoutMessagesHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses between two load paths. With cached messages the list is drawn from GroupDB at once
     * and, when online, the background service is started with update type 10, whose result
     * returns through the receiver. Without a cache page 0 is fetched from the network. When
     * offline, either path shows a network dialog.
     */
    private void loadData() {
        // In the cached path showProgress and hideProgress run back to back around setView, which
        // also resets progressType to 0 after a pull-to-refresh.
        if (GroupDB.getInstance().isSwnMessagesAvailable(groupMember.getGroupId())) {
            showProgress();
            setView();
            hideProgress();
            isFromDb = true;

            if (Constants.isInternetAvailable()) {
                startBackgroundUpdateService(10);
            } else
                networkError("There is network connection down, Please try later.");
        } else {
            // isFromDb is cleared so the scroll listener's own page numbers are used while paging
            // through network results.
            if (Constants.isInternetAvailable()) {
                isFromDb = false;
                getGroupChats(0, 0);
            } else
                networkError("There is network connection down, Please try later.");
        }
        // For composer users, a global layout listener is attached after a 1000 ms delay to detect
        // the soft keyboard. Each call to loadData, and so each resume, registers another
        // listener.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader") || groupMember.getIsDirectRepliesOn().equals("4")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Returns null when the layout has no fragment_messages view, and then no
                    // listener is attached.
                    final View msgLayout = findViewById(R.id.fragment_messages);

                    if (msgLayout != null) {
                        ViewTreeObserver vto = msgLayout.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Keyboard-dependent changes apply only while the message box has
                                // focus. After switching icons, the photo preview is hidden while
                                // the keyboard is open and shown again when it closes, unless a
                                // send is in progress.
                                View view = getCurrentFocus();
                                if (view != null && view.getId() == R.id.et_message) {
                                    int minKeyboardHeight = Utils.dipConverter(DenaliNotificationActivity.this, 200);
                                    // Treats the keyboard as open when the root view is taller
                                    // than the layout plus 133dp by more than 200dp. With density
                                    // 2, a root of 1920px and a layout of 1000px gives 1920 -
                                    // (1000 + 266) = 654 > 400, so it counts as open.
                                    boolean isOpenKeyboard = (msgLayout.getRootView().getHeight() - (msgLayout.getHeight() + 133 * ApplicationController.density)) > minKeyboardHeight;
                                    // check keyboard state
                                    boolean isShow = isOpenKeyboard || isScheduleOn.equals("1") || isAttached || etMessage.getText().toString().length() > 0;
                                    // Keeps the camera row visible whenever there is something to
                                    // send or schedule, even with the keyboard closed, and
                                    // otherwise returns to the compact reply and dots icons.
                                    if(isShow) {
                                        ivCaptureImg.setVisibility(View.GONE);
                                        ivMore.setVisibility(View.GONE);
                                        View vc = (View) ivCamera.getParent();
                                        vc.setVisibility(View.VISIBLE);
                                    } else {
                                        ivCaptureImg.setVisibility(View.VISIBLE);
                                        ivMore.setVisibility(View.VISIBLE);
                                        View vc = (View) ivCamera.getParent();
                                        vc.setVisibility(View.GONE);
                                    }
                                    // check post sending state
                                    if(!sendingMessage)
                                        toggleAttachment(!isOpenKeyboard);
                                }
                            }
                        });
                    }
                }
            }, 1000L);
        }
    }
    /**
     * Rebuilds the list from GroupDB for this group, replacing the adapter with a new one over the
     * cached list each time. If the first read is null or empty, the same query is run once more,
     * and the empty header is shown only if it is still empty.
     */
    private void setView(){
        totalMessages = null;
        totalMessages = GroupDB.getInstance().getSwnMessages(groupMember.getGroupId());

        if (totalMessages != null && !totalMessages.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            layoutMessagesHeader.setVisibility(View.GONE);
            adapter = new SwnMessageAdapter(DenaliNotificationActivity.this, groupMember, totalMessages);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            //Check for swnmessage in db
            totalMessages = GroupDB.getInstance().getSwnMessages(groupMember.getGroupId());
            // The second read covers the case where the first query returned nothing.
            if (totalMessages != null && !totalMessages.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                layoutMessagesHeader.setVisibility(View.GONE);
                adapter = new SwnMessageAdapter(DenaliNotificationActivity.this, groupMember, totalMessages);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                layoutMessagesHeader.setVisibility(View.VISIBLE);
            }
        }
        // Only asks the runtime to collect garbage; the JVM may ignore the request.
        System.gc();
    }

    /*
     * Get group chat messages List from server
     */
    private void getGroupChats(int currentPage, int totalItemsCount) {
        // Clearing messagesList first means nothing from the previous response stays around while
        // a new page loads.
        messagesList = null;

        showProgress();

        // Paging parameters go with every request: "nords" fixed at 20, "pn" the page and "trc"
        // the current row count. The first load sends pn 0 and trc 0.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        // pagination changes
        params.add(new BasicNameValuePair("nords", "20"));               // Set 20 records by default
        params.add(new BasicNameValuePair("pn", String.valueOf(currentPage)));
        params.add(new BasicNameValuePair("trc", String.valueOf(totalItemsCount)));

        // The result comes back through onGsonReceived, since this activity is passed as the
        // listener. The "group_chats" keys are the same as in getUpdatedMessages, so both requests
        // use one cache entry name.
        String url = Constants.buildFeedUrl(this, R.string.group_swnmessage_list_feed, params);

        messagesList = new MessagesList();

        new DownloadOrRetreiveTask(this, "group_chats", null, "group_chats", url,
                messagesList, MessagesList.class, true, this).execute();

    }

    /**
     * Used after a successful send. It queries the same feed as getGroupChats, but passes the
     * stored modified-on value under "mon" in place of the paging parameters, and the response
     * goes through the same merge in onGsonReceived.
     */
    private void getUpdatedMessages() {
        messagesList = null;

        showProgress();

        // The value is read from GroupDB for this group; it is not checked for null or emptiness
        // before being sent.
        String modifiedDate = GroupDB.getInstance().getSwnMessageModifiedOn(groupMember.getGroupId());

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        params.add(new BasicNameValuePair("mon", modifiedDate));

        String url = Constants.buildFeedUrl(this, R.string.group_swnmessage_list_feed, params);

        messagesList = new MessagesList();

        new DownloadOrRetreiveTask(this, "group_chats", null, "group_chats", url,
                messagesList, MessagesList.class, true, this).execute();

    }

    /**
     * Shown when the background service reports a non-zero result; Retry runs the whole loadData
     * choice again, including the cache check and a new service start.
     */
    private void retry(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before reloading so a new error dialog from
                            // loadData does not stack on top of it.
                            loadData();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog shown by loadData when Constants.isInternetAvailable() is false; it offers only
     * dismissal, and the user can pull to refresh to try again.
     */
    private void networkError(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service receives the update type, the result receiver and the group member. The receiver
     * reads the update type back from the result bundle, so the value sent here (10 from loadData)
     * decides what onReceiveResult does.
     */
    private void startBackgroundUpdateService(int updateType) {
        try {
            Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", updateType);
            // The extra key must match the one the service reads to find the receiver, or results
            // will never reach this activity.
            intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
            intent.putExtra("key_group_members", groupMember);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from PhotoUploader with the raw JSON body. The photo flags are cleared first,
     * whatever the outcome. The body is parsed into a CreateMessageResponse: rc 0 is success, rc 1
     * shows rm in a dialog, any other rc shows rm in a toast, and a null parse shows a generic
     * toast. Parse exceptions are caught and only printed.
     */
    @Override
    public void onPhotoUpload(String resultJson) {
        hideProgress();
        isPhoto = false;
        isCamera = false;

        try {
            CreateMessageResponse response = new Gson().fromJson(resultJson, CreateMessageResponse.class);
            if (response != null) {
                if (response.getRc() == 0) {
                    // A running total of successful sends kept in shared preferences, updated the
                    // same way by both send paths.
                    int count = mPrefs.getInt("key_messages_sent", 0) + 1;
                    mPrefs.edit().putInt("key_messages_sent", count).apply();

                    etMessage.setText("");

                    Constants.IS_GROUP_LIST_LOAD = true;
                    // The group's unread count is raised by one both on the in-memory member and
                    // in GroupDB. IS_GROUP_LIST_LOAD is set so the group list reloads.
                    int unreadCount = groupMember.getUnreadCount() + 1;

                    // Update group unread count locally
                    groupMember.setUnreadCount(unreadCount);

                    GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);

                    // Composer state is reset before fetching updates, so attachmentType is
                    // already 0 when toggleAttachment(true) runs below and the preview stays
                    // hidden.
                    doCleanUp();
                    Constants.isMessageUpdate = true;
                    getUpdatedMessages();
                } else if (response.getRc() == 1) {
                    // A rc of 1 with an empty rm shows nothing to the user.
                    if (response != null && !TextUtils.isEmpty(response.getRm())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DenaliNotificationActivity.this);
                        String message = response.getRm();
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    Toast.makeText(this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isCamera) {
            File file = new File(mCurrentPhotoPath);
            if (file.exists()) {
                file.delete();
            }
            mCurrentPhotoPath = null;
        }
        // Runs after every outcome. The preview comes back only if attachmentType is still 8,
        // which holds only after a failed upload.
        toggleAttachment(true);

    }

    /*
  * Create photo message
  */
    private void createPhotoMessage() {

        // Builds the multipart form fields for a photo message; the text box contents are encoded
        // and sent as "ms" with the photo. The "phcount" value set here is replaced in both upload
        // branches below.
        Map<String, String> params = new HashMap<>();
        params.put("i", "mirivex");
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        params.put("idm", "0");
        params.put("mat", "photo");
        params.put("Photo", "image");
        params.put("phcount", "image");
        params.put("msid", "0");
        params.put("islph", "0");
        params.put("a", "1");

        String url = Constants.buildFeedUrl(this, R.string.group_swnmessage_create_feed);

        // Both branches depend on state set by onActivityResult. The camera branch needs
        // mCurrentPhotoPath from initCamera, and the gallery branch needs images from the picker
        // result.
        if (isPhoto) {
            // Sends a single file path with mode 7 and a photo count of "1".
            if (isCamera) {
                params.put("phcount", "1");
                new PhotoUploader(this, this,
                        7, url, params,
                        mCurrentPhotoPath, null, "0").execute();
            } else {
                // Sends the whole picked list with mode 6, and the count sent is the list size,
                // for example "3" for three images.
                params.put("phcount", String.valueOf(images.size()));
                new PhotoUploader(this, this,
                        6, url, params,
                        images, true, "0").execute();
            }
        }
    }

    //enable[true] and disable[false] photo attachment
    private void toggleAttachment(boolean show) {

        // The preview is shown only for a photo attachment (type 8) and only when show is true;
        // any other type hides it whatever show is.
        layoutPhotoAttachment.setVisibility(attachmentType == 8
                && show ? View.VISIBLE : View.GONE);

    }

    /*
     * Clean up methods
     */
    private void doCleanUp() {

        // Puts the composer back to empty after a successful send. The null checks matter because
        // views from initBottomBar are missing for members without the composer.
        if (etMessage != null)
            etMessage.setText("");
        if (tvSend != null) {
            tvSend.setEnabled(false);
            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
        }

        // Clears every piece of attachment state read by the send paths, so the next message
        // carries no leftover location, schedule time or photo.
        attachmentType = 0;
        isAttached = false;
        mCurrentPhotoPath = null;
        lat = lng = "";
        isScheduleOn = "0";
        dateTime = "";

        // Clearing this lets the keyboard layout listener manage the photo preview again.
        sendingMessage = false;

        if(tvScheduleAttachment != null)
            tvScheduleAttachment.setVisibility(View.GONE);

        if (layoutPhotoAttachment != null)
            layoutPhotoAttachment.setVisibility(View.GONE);

        // Resets the event icon to its unselected drawable. The role label is compared
        // case-insensitively, so the icon only shows for leaders.
        if (ivEvent != null) {
            if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                ivEvent.setVisibility(View.VISIBLE);
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events));
            } else {
                ivEvent.setVisibility(View.GONE);
            }
        }

        isPhoto = false;
        isCamera = false;
    }

    // Initializes the reply bar shown to leaders
    private void initBottomBar() {

        //init ui variables
        ivCaptureImg = (ImageView) findViewById(R.id.tv_message_reply);
        // Looks up the composer views, registers clicks for the reply and dots icons, and sets up
        // the event icon and the low-density layout changes. It is called once from onCreate, only
        // for composer users.
        ivMore = (ImageView) findViewById(R.id.imageView_dots);
        ivCaptureImg.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        //photo attachment
        layoutPhotoAttachment = (LinearLayout) findViewById(R.id.layout_photo_attachment);

        //add event
        tvScheduleAttachment = (TextView) findViewById(R.id.tv_schedule);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivEvent = (ImageView) findViewById(R.id.iv_event);

        // A second watcher on the same box with the same rules as the one in onCreate, except that
        // its dialog is shown without a try/catch.
        etMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() <= 0 && attachmentType != 8
                        && attachmentType != 10 && attachmentType != 9) {
                    tvSend.setTextColor(getResources().getColor(R.color.gray));
                    tvSend.setEnabled(false);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                }
                if (s.length() >= 700) {
                    int remainingCount = 800 - s.length();
                    tvMessageCount.setText(String.valueOf(remainingCount));
                    tvMessageCount.setVisibility(View.VISIBLE);
                } else {
                    tvMessageCount.setVisibility(View.GONE);
                }

                if (s.length() >= 800) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DenaliNotificationActivity.this);
                    builder.setMessage("Message length cannot exceed 800 characters.");
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        });

        // Send's click listener is registered again here; setOnClickListener replaces the one from
        // onCreate with the same handler.
        tvSend.setOnClickListener(this);
        tvScheduleAttachment.setOnClickListener(this);

        ivCamera.setOnClickListener(this);
        ivEvent.setOnClickListener(this);

        // Only leaders can schedule, so non-leaders with direct replies get the composer bar
        // without the event icon.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            ivEvent.setVisibility(View.VISIBLE);
            ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events));
        } else
            ivEvent.setVisibility(View.GONE);

        isCamera = false;
        isPhoto = false;

        // The layout changes apply only when the boolean resource is_teamreach is false.
        if (!getResources().getBoolean(R.bool.is_teamreach)) {
            // Currently only applying for mobile devices.
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Getting All layouts
            LinearLayout messageLayout = (LinearLayout) findViewById(R.id.layout_typing_area);
            LinearLayout layoutBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            // Screens under 250 dpi get smaller margins and padding. setMargins and setPadding
            // take raw pixels, so these values are not scaled by density.
            if (displaymetrics.densityDpi < 250) {
                if (messageLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                // Margins are reduced on low-density screens
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
                // The cast is chosen by the actual LayoutParams class of the typing area, since it
                // depends on the parent layout.
                layoutparams.setMargins(13, 5, 13, 5);
                messageLayout.setLayoutParams(layoutparams);
                } else if (messageLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                    layoutparams.setMargins(13, 5, 13, 5);
                    messageLayout.setLayoutParams(layoutparams);
                }
                // Extra left padding and a small bottom padding on the outer bar for low-density
                // screens.
                layoutBottomBar.setPadding(25, 0, 0, 3);
            }
        }
    }

    /**
     * Handles results from the gallery picker (200), the camera (2), the location screen (9) and
     * the schedule screen (5). Any result that is not RESULT_OK is ignored, which leaves the
     * existing attachment state alone.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera capture also returns here, so mCurrentPhotoPath keeps the path
        // created by initCamera.
        if (resultCode != RESULT_OK) {
            return;
        }

        View view = etMessage;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Every result except the schedule screen enables Send, since a photo or location can be
        // sent without text. The preview container is then emptied for every result code before
        // the new result is handled.
        if (requestCode != 5) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }

        //remove old view
        layoutPhotoAttachment.removeAllViews();

        // The picker result carries two parallel lists: "images" for uploading and "images_path"
        // for URIs shown in the grid.
        if (requestCode == 200 && data != null) {
            isPhoto = true;
            isCamera = false;

            // Get the Image from data
            images = data.getStringArrayListExtra("images");
            imagesPath = data.getStringArrayListExtra("images_path");

            // An empty or missing image list leaves isPhoto true but shows no preview and sets no
            // attachment.
            if (images != null && !images.isEmpty()) {
                imageCount = images.size();
                layoutPhotoAttachment.setVisibility(View.VISIBLE);
                layoutPhotoAttachment.addView(getImageGrid());
                ivCamera.setVisibility(View.VISIBLE);
                layoutPhotoAttachment.invalidate();
                isAttached = true;
                attachmentType = 8;

                // Tapping the grid offers to delete the attachment while one is present.
                layoutPhotoAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAttached)
                            popUp();
                    }
                });
            }

        } else if (requestCode == 2) {
            // The camera returns no path in its result, so the path stored by initCamera before
            // launch is used here.
            isPhoto = true;
            isCamera = true;

            if (mCurrentPhotoPath != null) {

                File destFile = new File(mCurrentPhotoPath);
                try {
                    // The Uri comes from the FileUtils helper instead of Uri.fromFile, and any
                    // exception here is shown to the user in a dialog.
                    Uri fileUri = FileUtils.getFileUri(this, destFile);

                    imageCount = 1;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                    ImageView capturedImage = new ImageView(this);
                    capturedImage.setLayoutParams(params);
                    capturedImage.setPadding(0, 0, 0, Utils.dipConverter(this, 5));
                    capturedImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    layoutPhotoAttachment.addView(capturedImage);

                    // The image is decoded at no more than screen width by 190dp and fitted inside
                    // that box, so large camera photos are not loaded at full size.
                    Glide.with(this)
                            .load(fileUri)
                            .placeholder(R.drawable.imageprogress)
                            .override((int) ApplicationController.screenWidth, imageAttachmentHeight)
                            .fitCenter()
                            .into(capturedImage);

                    layoutPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    isAttached = true;
                    attachmentType = 8;

                    capturedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAttached)
                                popUp();
                        }
                    });

                } catch (Exception e) {
                    showAlert(e.getMessage());
                }
            }
        } 
        else if (requestCode == 9) {
            // Missing extras default to 0.0, so lat and lng become "0.0" rather than staying
            // empty. This result does not mark an attachment.
            lat = String.valueOf(data.getDoubleExtra("latitude", 0.0));
            lng = String.valueOf(data.getDoubleExtra("longitude", 0.0));
        }
        else if(requestCode == 5) {
        
            // A schedule is accepted only when both date and time are non-empty. With date
            // "2030-05-12" and time "10:30", dateTime becomes "2030-05-12 10:30" and the label
            // reads "* Scheduled: " plus the formatted date and the time.
            date = data.getStringExtra("date");
            time = data.getStringExtra("time");
            if(date != null && !date.isEmpty() && time!= null && !time.isEmpty()) {
                dateTime = date+" "+time;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events_sel));
                tvScheduleAttachment.setVisibility(View.VISIBLE);
                tvScheduleAttachment.setText("* Scheduled: " + formatDate(date) + " " + time);
                tvScheduleAttachment.setTextSize(14);
                isScheduleOn = "1";
            } else {
                // Clearing date keeps the schedule screen from being prefilled with a half-chosen
                // value next time it opens.
                date = null;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events));
                tvScheduleAttachment.setVisibility(View.GONE);
                tvScheduleAttachment.setText("");
                isScheduleOn = "0";
            }
        }
    }

    /**
     * Inflates the staggered grid and reveals the sub-layout that matches the number of images.
     * The whole inflated view is returned, not just the visible sub-layout. It returns null when
     * there are no paths.
     */
    private View getImageGrid() {

        if (imagesPath == null || imagesPath.size() == 0) {
            return null;
        }

        getLayoutInflater();
        LayoutInflater vi = LayoutInflater.from(this);
        // Inflating with a null parent means the root's layout params from XML are ignored, and
        // the caller's addView sets them instead.
        View v = vi.inflate(R.layout.stagged_grid_image_layout, null);
        View layout = null;
        // Pick the grid layout matching the number of images
        switch (imagesPath.size()) {
            // A single image uses the two-image layout with its second slot hidden.
            case 1:
                layout = v.findViewById(R.id.layout_two_images);
                View image2 = layout.findViewById(R.id.image_2);
                image2.setVisibility(View.GONE);
                break;
            case 2:
                layout = v.findViewById(R.id.layout_two_images);
                break;
            case 3:
                layout = v.findViewById(R.id.layout_three_images);
                break;
            case 4:
                layout = v.findViewById(R.id.layout_four_images);
                break;
            // Five or more images all use the five-image layout.
            default:
                layout = v.findViewById(R.id.layout_five_images);
                break;
        }

        layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < imagesPath.size(); i++) {

            Uri uri = Uri.parse(imagesPath.get(i));
            // Image views are found by building resource names image_1, image_2 and so on, so the
            // i-th path fills the view whose name ends in i + 1.
            ImageView imageView = (ImageView) layout.findViewById(
                    getResources().getIdentifier("image_" + (i + 1), "id", getPackageName()));

            Glide.with(this)
                    .load(uri)
                    .placeholder(R.drawable.default_image_landscape)
                    .fitCenter()
                    .into(imageView);

        }

        return v;
    }


    // Alert Dialog for Attachment
    private void popUp() {

        // Offers to delete the current attachment. Delete clears the photo or schedule state based
        // on attachmentType and resets it to 0; Cancel only dismisses the dialog.
        try {
            final CharSequence[] items = {"Delete", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attachment");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Delete")) {
                        // Send is disabled only when the text box is also empty, so a typed
                        // message can still be sent after the attachment is removed.
                        if (etMessage.getText().toString().isEmpty()) {
                            tvSend.setEnabled(false);
                            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                        }
                        isAttached = false;
                        ivCamera.setVisibility(View.VISIBLE);
                        // Removing a photo clears isPhoto and images, so the next Send goes
                        // through the text task instead of the uploader.
                        if (attachmentType == 8) {
                            isPhoto = false;
                            isCamera = false;
                            layoutPhotoAttachment.removeAllViews();
                            layoutPhotoAttachment.setVisibility(View.GONE);
                            images = null;

                        } else if (attachmentType == 5) {
                            // A type 5 attachment clears the schedule time and hides its label.
                            dateTime = "";
                            tvScheduleAttachment.setText("");
                            tvScheduleAttachment.setVisibility(View.GONE);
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
    // Formats a yyyy-MM-dd date with an ordinal day suffix
    private String formatDate(String date) {
        // Both formats use the default locale and time zone. A string that fails to parse leaves
        // parsedDate at the current time, so the label shows today's date instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = new Date();
        try {
            parsedDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The suffix depends on the day of the month as written without padding. Day "22" ends in
        // 2 but not 12, so it gets "nd"; days "11", "12" and "13" fall through to "th"; day "1"
        // gets "st".
        String day = new SimpleDateFormat("d").format(parsedDate);
        SimpleDateFormat outputFormat;
        //to check th,nd,rd,st
        if(day.endsWith("1") && !day.endsWith("11"))
            outputFormat = new SimpleDateFormat("EE, MMM, d'st' yyyy");
        else if(day.endsWith("2") && !day.endsWith("12"))
            outputFormat = new SimpleDateFormat("EE, MMM, d'nd' yyyy");
        else if(day.endsWith("3") && !day.endsWith("13"))
            outputFormat = new SimpleDateFormat("EE, MMM, d'rd' yyyy");
        else
            outputFormat = new SimpleDateFormat("EE, MMM, d'th' yyyy");

        // The output is the short weekday, a comma, the short month, a comma, the day with its
        // suffix and the four-digit year.
        return outputFormat.format(parsedDate);
    }

    /**
     * General dialog with a single OK; used when building the camera preview throws, showing the
     * exception's message.
     */
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Lets the user take a photo or pick images from the library
     */
    public void selectImage() {

        // Lets the user take a photo or choose from the gallery. The choice is matched by item
        // text, so renaming an item without changing its check would make that choice do nothing.
        try {

            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {

                        // The camera path stores its target file before launching and reports back
                        // under request code 2.
                        initCamera();
                    } else if (items[item].equals("Choose from Library")) {
                        // The picker is told not to upload by itself (KEY_UPLOAD false) and gets
                        // the group member; its result arrives under request code 200.
                        Intent intent = new Intent(DenaliNotificationActivity.this, MultipleImagePickerActivity.class);
                        intent.putExtra(Constants.KEY_UPLOAD, false);
                        intent.putExtra("key_group_members", groupMember);
                        startActivityForResult(intent, 200);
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

    private void initCamera() {
        // Nothing happens when no app can handle the capture intent or the image file cannot be
        // created, so the dialog closes without any feedback.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(this);
                if (photoFile != null) {
                    // The path is stored before launch because the camera app writes the full-size
                    // image to the EXTRA_OUTPUT location and returns no path; onActivityResult
                    // reads it for request code 2.
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("selectImage", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The output Uri comes from the same FileUtils helper used later to load the
                // preview.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, photoFile));
                startActivityForResult(takePictureIntent, 2);
            }
        }

    }

    /**
     * Only request code 1006 is handled: when the first result is a grant and a fresh check
     * confirms the CAMERA permission, the camera is launched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // An empty results array means the request was cancelled, and nothing is launched.
            case 1006: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        initCamera();
                    }

                }
                return;
            }
        }
    }

    /**
     * Shows whichever indicator progressType selects. The progress bar is null-checked, but the
     * swipe layout is not.
     */
    private void showProgress() {
        if (progressType == 0) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } else
            mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Once a swipe refresh finishes, progressType goes back to 0 so later loads use the progress
     * bar again.
     */
    private void hideProgress() {
        if (progressType == 0) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } else {
            // The reset happens before the spinner stops, so any showProgress call after this
            // point uses the progress bar.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Sends a text message, with any location and schedule set, off the UI thread. The text is
     * captured and the box cleared before the request. On success the same bookkeeping as
     * onPhotoUpload runs; on any failure the captured text is put back so the user can resend.
     */
    class NewMessageTask extends AsyncTask<Void, Void, String> {

        String textMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            toggleAttachment(false);
            // Marks a send in progress so the keyboard listener does not reveal the photo preview
            // while it runs.
            sendingMessage = true;

            // The text is captured on the UI thread before the box is cleared, since
            // doInBackground cannot read the view; surrounding whitespace is trimmed.
            textMessage = etMessage.getText().toString().trim();
            etMessage.setText("");
        }

        /**
         * Runs the blocking HTTP call on the task's worker thread and hands the raw response body
         * to onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            return submitRequest();
        }

        /**
         * Runs on the UI thread. A null or unparseable body either gives a null response, which
         * restores the text with a generic toast, or throws, which is caught and printed without
         * restoring the text.
         */
        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);

            hideProgress();
            try {
                CreateMessageResponse response = new Gson().fromJson(resultJson, CreateMessageResponse.class);
                if (response != null) {
                    // Success mirrors onPhotoUpload: the sent counter rises, the group list is
                    // flagged for reload, the unread count goes up by one in memory and in
                    // GroupDB, and then the composer is reset and updates are fetched.
                    if (response.getRc() == 0) {
                        int count = mPrefs.getInt("key_messages_sent", 0) + 1;
                        mPrefs.edit().putInt("key_messages_sent", count).apply();

                        Constants.IS_GROUP_LIST_LOAD = true;
                        int unreadCount = groupMember.getUnreadCount() + 1;

                        // Update group unread count locally
                        groupMember.setUnreadCount(unreadCount);

                        GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);

                        doCleanUp();

                        Constants.isMessageUpdate = true;
                        getUpdatedMessages();
                    } else if (response.getRc() == 1) {
                        // Both rc 1 and any other non-zero rc restore the text and show the server
                        // message rm.
                        etMessage.setText(textMessage);
                        Toast.makeText(DenaliNotificationActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                    } else {
                        etMessage.setText(textMessage);
                        Toast.makeText(DenaliNotificationActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    etMessage.setText(textMessage);
                    Toast.makeText(DenaliNotificationActivity.this, "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            toggleAttachment(true);
        }

        /**
         * Builds a form request from the composer state in place when the task runs, then posts it
         * synchronously through NetworkUtils and returns the response body.
         */
        private String submitRequest() {

            // Uses the trimmed text captured in onPreExecute, not the now-empty text box.
            String ms = Constants.getEncodedValue(textMessage);

            Map<String, String> params = new HashMap<String, String>();
            params.put("i", getResources().getString(R.string.instanceName));
            params.put("gid", groupMember.getGroupId());
            params.put("uid", Constants.GroupUID);
            // Schedule and location values go with every message; when none are set, "iso" is "0"
            // and "st", "lat" and "lon" are empty strings.
            params.put("iso", isScheduleOn);
            params.put("tz", TimeZone.getDefault().getID());
            params.put("ms", ms);
            params.put("idm", "0");
            params.put("lat", lat);
            params.put("lon", lng);
            // A token from FeedSecurity is added to this request only; the photo upload form built
            // in createPhotoMessage does not include one.
            params.put("token", FeedSecurity.getToken());
            params.put("mat", "a");
            params.put("st", dateTime);

            // The instance name here comes from the instanceName string resource, unlike the
            // literal used by the photo upload.
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(DenaliNotificationActivity.this, R.string.group_swnmessage_create_feed), NetworkUtils.getEntity(params));

        }

    }

    /**
     * Receives results from BackgroundUpdateIntentService on the Handler passed in, which is the
     * main thread, so it may update views directly.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {

        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A resultCode of 0 means the service finished its update; any other code offers the
            // Retry dialog, which runs loadData again.
            if (resultCode == 0) {
                // The service sends back the update type it was started with; -1 is used when the
                // key is missing, and nothing is done in that case.
                int updateType = resultData.getInt("key_update_type", -1);

                // Only update type 10, the one loadData starts, has a handler: it redraws the list
                // from GroupDB.
                switch (updateType) {
                    case 10:
                        setView();
                }
            } else {
                // The dialog is built on this activity, so it assumes the activity is still
                // showing when the service reports back.
                retry("Something went wrong, Please try later.");
            }
        }
    }
}
