/*
 * Shows one group's events as a scrolling list, drawn from events cached in GroupDB, and keeps
 * that cache current. Events are fetched from the events feed through DownloadOrRetreiveTask when
 * the cache is empty, on pull-to-refresh, when a matching "new_event" broadcast arrives and when
 * the user taps "Load previous events". Each response comes back through onGsonReceived, which
 * writes events and the server timestamp into GroupDB and then calls setList. setList always
 * re-reads the database and rebuilds the adapter rows. The flags isScroll, isLoadMore and
 * receivedCount are set by whichever request starts and are read when its response is drawn. The
 * fragment also imports iCal URLs, subscribes the device calendar, and downloads and shares a PDF
 * events report through a Retrofit and RxJava call.
 */
package com.mirivex.groupchat.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.mirivex.groupchat.api.EventsApi;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.listeners.OnEventFooterItemClickListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.FooterItem;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.HeaderItem;
import com.mirivex.groupchat.mvp.data.ListItem;
import com.mirivex.groupchat.mvp.data.SubscribeItem;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.subscribe.ICAL_Service;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.event.EventCreateActivity;
import com.mirivex.groupchat.ui.activities.event.EventDetailActivity;
import com.mirivex.groupchat.ui.activities.event.EventsListActivity;
import com.mirivex.groupchat.ui.adapters.EventsAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Serves as the feed download callback, as the click handler for the empty-state and iCal buttons,
 * and as the adapter's listener for the subscribe and share rows, since setList passes this to
 * every EventsAdapter it creates.
 */
public class EventsFragment extends Fragment implements OnGsonRetreivedListener, View.OnClickListener, OnEventFooterItemClickListener {

    public String TAG = getClass().getSimpleName();
    private Bundle bundle;
    private EventsAdapter adapter;
    private Context context;
    /**
     * Events for the current group as read from GroupDB; setList reloads it on every call, so it
     * never holds network data directly.
     */
    private List<GroupEvents.Event> eventList;
    private RecyclerView rvEvents;
    private ImageView ivEvent;
    private ProgressBar progressBar;
    /**
     * Picks the loading indicator: 0 uses the inline ProgressBar and 1 uses the swipe-refresh
     * spinner. Pull-to-refresh sets it to 1 and hideProgress puts it back to 0.
     */
    private int progressType = 0;
    private GroupDB groupDb;

    private LinearLayout emptyEvent;
    private TextView tvNewEventMessage, tvNewEvent, tvNewEventLeader, tvAddIcal;
    private GroupMember groupMember;
    private LinearLayoutManager linearLayoutManager;
    private BackgroundUpdateResultReceiver mResultReceiver;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows handed to the adapter, in this order: an optional HeaderItem, the events, an optional
     * FooterItem, then one SubscribeItem. Tap positions from the item touch listener index into
     * this list, so a header shifts every event down by one.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    /**
     * When true, setList scrolls to the first upcoming event. retrieveFeed and the background
     * result set it to true; loadPreviousEvents sets it to false so the list does not jump after
     * older events are inserted.
     */
    private boolean isScroll = true;
    /**
     * Last total events count reported by the feed response or by the background update result.
     */
    private int totalEventsCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.groupchat_events, null);
        emptyEvent = (LinearLayout) view.findViewById(R.id.layout_new_event);
        rvEvents = (RecyclerView) view.findViewById(R.id.rv_events);
        // Kept in a field because setList scrolls through this layout manager after each rebuild.
        linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        rvEvents.setLayoutManager(linearLayoutManager);
        rvEvents.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), false));
        rvEvents.setHasFixedSize(true);
        tvNewEventMessage = (TextView) view.findViewById(R.id.tv_new_event_message);
        tvNewEvent = (TextView) view.findViewById(R.id.tv_new_event);
        tvNewEventLeader = (TextView) view.findViewById(R.id.tv_new_event_leader);
        tvAddIcal = (TextView) view.findViewById(R.id.tv_add_ical);
        progressBar = (ProgressBar) view.findViewById(R.id.common_baseframe_Progress);
        progressBar.setVisibility(View.GONE);

        tvNewEvent.setOnClickListener(this);
        tvNewEventLeader.setOnClickListener(this);
        // The is_iCal resource flag gates the iCal entry points here, in setList and in the
        // role-selection popup.
        if (getResources().getBoolean(R.bool.is_iCal)) {
            tvAddIcal.setVisibility(View.VISIBLE);
            tvAddIcal.setOnClickListener(this);
        } else {
            tvAddIcal.setVisibility(View.GONE);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        // Sets progressType before fetching so showProgress uses the swipe spinner. Passing true
        // sends ts as "0" instead of the stored event timestamp.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            progressType = 1;
            retrieveFeed(true);
        });
        // Dispatches row taps by item type. An event opens its detail screen with request code 0,
        // a SubscribeItem tap does nothing here, and the header row loads older events.
        rvEvents.addOnItemTouchListener(new RecycleViewItemClickListener(getActivity(), (view1, position) -> {
            if (mListItems.get(position) instanceof GroupEvents.Event) {
                GroupEvents.Event event = (GroupEvents.Event) mListItems.get(position);
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                intent.putExtra("key_group_members", groupMember);
                intent.putExtra("event", event);
                intent.putExtra("title", groupMember.getName());
                intent.putExtra("gid", groupMember.getGroupId());
                intent.putExtra("user_role", groupMember.getRoleLabel());
                startActivityForResult(intent, 0);
            } else if (mListItems.get(position) instanceof SubscribeItem) {
            } else if (mListItems.get(position) instanceof HeaderItem) {
                if (Constants.isInternetAvailable()) {
                    // Marks the coming response as a load-more page so onGsonReceived records how
                    // many events it carried in receivedCount.
                    isLoadMore = true;
                    loadPreviousEvents();
                } else {
                    Toast.makeText(getActivity(), "No internet Connection.", Toast.LENGTH_SHORT).show();
                    // Offline: clears any spinner and redraws from whatever is already cached.
                    hideProgress();
                    setList();
                }
            }

        }));

        // Hides the soft keyboard if a view in the activity still holds focus with a window token.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bundle = getArguments();
        // The arguments bundle must carry the group member under "key_group_members". A fragment
        // created without arguments fails here, and most later methods dereference groupMember.
        groupMember = bundle.getParcelable("key_group_members");
        groupDb = GroupDB.getInstance();
        // The Handler is built on the thread running onCreate, the main thread, so onReceiveResult
        // runs on the UI thread and may touch views.
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupId()) && !TextUtils.isEmpty(groupMember.getName())) {
            // Sends the analytics screen event only when both group id and name are non-empty,
            // since both are formatted into the screen name.
            ApplicationController.sendTrackerAppScreen(getActivity(), String.format(Constants.GA_GROUP_HOME_SCREEN_EVENTS, groupMember.getGroupId(), groupMember.getName()));
        }
        // Cached for getEventApi and for building the file Uri in share, which run outside the
        // normal view lifecycle calls.
        context = getActivity();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Listens for "new_event" broadcasts only while resumed; onPause unregisters the same
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_event");
        if (getActivity() != null && receiver != null) {
            getActivity().registerReceiver(receiver, filter);
        }
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getGroupIdentifier())) {
            // Publishes the visible group's identifier globally while the tab is on screen;
            // onPause and onDestroy clear it back to null.
            ApplicationController.eventsGroupId = groupMember.getGroupIdentifier();
            // Runs on every resume, so returning from event detail or creation always redraws from
            // the cache.
            loadData();
        } else {
            Toast.makeText(getActivity(), "Something went wrong. Try later.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Cache first: with cached events it draws them and asks the background service (type 4) to
     * refresh counts. With an empty cache it fetches from the network using the stored timestamp.
     * Offline with nothing cached it falls through to setList, which shows the empty state.
     */
    private void loadData() {
        eventList = groupDb.getEvents(groupMember.getGroupId());
        if (eventList != null && !eventList.isEmpty()) {
            setList();
            hideProgress();
            startBackgroundUpdateService(4);
        } else {
            if (Constants.isInternetAvailable()) {
                retrieveFeed(false);
            } else {
                Toast.makeText(getActivity(), "No internet Connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
                setList();
            }
        }
    }

    /**
     * Requests the group's events. ts is "0" on pull-to-refresh and otherwise the server timestamp
     * that onGsonReceived last saved for this group.
     */
    private void retrieveFeed(boolean isRefresh) {
        showProgress();
        try {
            // Resets the shared flags so the response is drawn as a normal fetch: it scrolls to
            // upcoming events and leaves receivedCount unchanged.
            isIcalLoad = false;
            isScroll = true;
            isLoadMore = false;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
            params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
            params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            if (isRefresh) {
                params.add(new BasicNameValuePair("ts", "0"));
            } else {
                params.add(new BasicNameValuePair("ts", GroupDB.getInstance().getEventTimestamp(groupMember.getGroupId())));
            }
            String url = Constants.buildFeedUrl(getActivity(), R.string.group_events_feed, params);
            // The task parses the response as GroupEvents and reports back through onGsonReceived.
            // Any exception while building the request only shows a toast.
            new DownloadOrRetreiveTask(getActivity(), "group_user_ist", null, "group_user_list", url, new GroupEvents(), GroupEvents.class, true, this).execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Something went wrong, please try later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the feed for events older than the oldest cached one by sending its timestamp as rmets.
     * isLoadMore is not reset here; the header tap has already set it to true.
     */
    private void loadPreviousEvents() {
        showProgress();
        isIcalLoad = false;
        isScroll = false;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        // The oldest event timestamp is read from GroupDB, so the request depends on what earlier
        // responses have stored.
        params.add(new BasicNameValuePair("rmets", String.valueOf(groupDb.getOldestEventTimestamp(groupMember.getGroupId()))));

        String url = Constants.buildFeedUrl(getActivity(), R.string.group_events_feed, params);
        new DownloadOrRetreiveTask(getActivity(), "group_events", null, "group_events", url, new GroupEvents(), GroupEvents.class, true, this).execute();
    }


    @Override
    public void onClick(View view) {
        // Writes the current member back into the arguments before acting on any button.
        bundle.putParcelable("key_group_members", groupMember);
        // tv_new_event opens event creation directly. The leader button opens the role-selection
        // popup, and the iCal button opens the URL prompt.
        if (view.getId() == R.id.tv_new_event) {

            if (Constants.isInternetAvailable()) {
                Intent intent = new Intent(getActivity(), EventCreateActivity.class);
                intent.putExtra("key_group_members", groupMember);
                intent.putExtra("is_add", true);
                intent.putExtra("group_id", groupMember.getGroupId());
                intent.putExtra("role_label", groupMember.getRoleLabel());
                intent.putExtra("group_name", groupMember.getName());
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.tv_new_event_leader) {
            showRoleSelectionView();
        } else if (view.getId() == R.id.tv_add_ical) {
            showIcalPopUp();
        }
    }

    /**
     * Offers two paths: "Copy Link" puts the calendar iCal feed URL, built from gid and the device
     * time zone, on the clipboard; "Subscribe" continues to subscribeEvents.
     */
    private void subscribeConfirmation() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_subscribe_popup, null);
        TextView tvDialogMsg = (TextView) mView.findViewById(R.id.tv_message);
        tvDialogMsg.setText("Subscribe to calendar\n or \nCopy iCal feed to clipboard.");
        new AlertDialog.Builder(getActivity()).setView(mView)
                .setPositiveButton("Copy Link", (dialog, which) -> {
                    dialog.dismiss();
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
                    params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
                    String url = Constants.buildFeedUrl(getActivity(), R.string.calendarical_feed, params);
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("iCal_feed", url);
                    clipboard.setPrimaryClip(clip);
                }).setNegativeButton("Subscribe", (dialog, which) -> {
            dialog.dismiss();
            subscribeEvents();
        }).create().show();
    }

    private void subscribeEvents() {
        try {
            // The DataManager flag "key_subscribe" plus the group id records that this group was
            // already subscribed. The first time, a confirmation is shown; afterwards, the
            // "already exist" dialog is shown.
            if (!DataManager.getInstance().getBoolean("key_subscribe" + groupMember.getGroupId())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Subscribe to the calendar\n " + "\"" + groupMember.getName() + " Calendar\"?")
                        .setPositiveButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        }).setNegativeButton("Subscribe", (dialog, which) -> {
                    dialog.dismiss();
                    // Stores the group id in the ical_prefs preferences under "ical_" plus the id
                    // and registers the subscribe alarm. It then sets the flag so later taps take
                    // the else branch.
                    getActivity().getSharedPreferences("ical_prefs", Activity.MODE_PRIVATE).edit().putString("ical_" + groupMember.getGroupId(), groupMember.getGroupId()).apply();
                    ApplicationController.registerSubscribeAlarmService(ApplicationController.getContext());
                    DataManager.getInstance().setBoolean("key_subscribe" + groupMember.getGroupId(), true);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("The Calendar " + "\"" + groupMember.getName() + "\"" + " has been added")
                            .setPositiveButton("View Events", (dialog1, which1) -> {
                                dialog1.dismiss();
                                // CalendarContract.CONTENT_URI plus "time" and an
                                // epoch-millisecond id forms the calendar provider's view-at-time
                                // URI, here opening the calendar app at the current moment.
                                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                                builder.appendPath("time");
                                ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                                // Checks that an activity can handle the intent before starting
                                // it, so a device without a calendar app gets a toast instead of
                                // an ActivityNotFoundException.
                                if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "Unable to launch Calendar app!", Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton("Done", (dialog2, which2) -> {
                        dialog2.dismiss();
                    }).create().show();
                }).create().show();
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("Cannot Create Account").setMessage("An identical Subscribed Calendar account already exist.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            // Even when already subscribed, it re-saves the preference and starts
                            // ICAL_Service directly instead of registering the alarm.
                            getActivity().getSharedPreferences("ical_prefs", Activity.MODE_PRIVATE).edit().putString("ical_" + groupMember.getGroupId(), groupMember.getGroupId()).apply();
                            Intent intent = new Intent(getActivity(), ICAL_Service.class);
                            getActivity().startService(intent);

                        }).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when serverDate, parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
     * time zone, is strictly earlier than now. A null or unparseable string is caught and yields
     * false, so such events count as upcoming.
     */
    private boolean checkDateTime(String serverDate) {
        boolean isDate = false;
        try {
            String dateString = "yyyy-MM-dd HH:mm:ss";
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(dateString, Locale.US);
            Date date1 = null;
            Date serverDateTime = null;

            date1 = Calendar.getInstance().getTime(); // today
            serverDateTime = format.parse(serverDate); // server date

            if (serverDateTime.compareTo(date1) < 0) {
                isDate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDate;
    }

    /**
     * Set List to Adapter based on data availability.
     */
    private void setList() {
        // Guards against download and service callbacks that arrive after the fragment has been
        // detached, when getResources and the views are unusable.
        if (isAdded()) {
            // Always re-reads from GroupDB, so it shows whatever onGsonReceived or the background
            // service has just stored. It also saves the earliest event time under
            // "<gid>-first_event".
            eventList = groupDb.getEvents(groupMember.getGroupId());
            int eventCount = groupDb.getAllEventsCount(groupMember.getGroupId());
            String minteventTime = GroupDB.getInstance().getFirstEventTime(groupMember.getGroupId());
            DataManager.getInstance().setString(groupMember.getGroupId() + "-first_event", minteventTime);

            if (eventList != null && !eventList.isEmpty()) {
                mListItems = null;
                mListItems = new ArrayList<>();
                // && binds tighter than ||, so the header appears when (eventCount >= 48 and no
                // load-more has returned events yet) or the last load-more page had 48 or more.
                // For example, 50 cached events with receivedCount -1 show it, while a later page
                // of 20 sets receivedCount to 20 and hides it.
                if (eventCount >= 48 && receivedCount == -1 || receivedCount >= 48) {
                    mListItems.add(new HeaderItem("Load previous events..."));
                }
                mListItems.addAll(eventList);
                // A new adapter is built on every redraw around the freshly rebuilt row list; this
                // fragment is passed in as the subscribe and share listener.
                adapter = new EventsAdapter(mListItems, this);
                rvEvents.setAdapter(adapter);
                rvEvents.setVisibility(View.VISIBLE);
                rvEvents.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), false));
                emptyEvent.setVisibility(View.GONE);
                if (getResources().getBoolean(R.bool.is_iCal)) {
                    tvAddIcal.setVisibility(View.GONE);
                }
                // Skipped after a load-more so the user stays near the header they tapped.
                if (isScroll) {
                    // An initial jump that is always replaced by one of the two scrolls below.
                    linearLayoutManager.scrollToPositionWithOffset(eventList.size(), 0);
                    int position = 0;
                    boolean isUpcomingFlag = false;
                    // Finds the first event whose display time is not in the past. For example,
                    // with events 0 to 4 where 0 to 2 are past, position becomes 3. Because events
                    // are scanned in list order, this assumes GroupDB returns them oldest first.
                    for (int i = 0; i < eventList.size(); i++) {
                        if (!checkDateTime(eventList.get(i).getDisplayEventTime())) {
                            isUpcomingFlag = true;
                            position = i;
                            break;
                        }
                    }
                    // No upcoming event: scrolls to the last event and appends a "No Upcoming
                    // Events" footer. The footer is only ever added on this scrolling path.
                    if (!isUpcomingFlag) {
                        linearLayoutManager.scrollToPositionWithOffset(eventList.size() - 1, 0);
                        mListItems.add(new FooterItem("No Upcoming Events"));
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
                // The subscribe row is always the last row, after any footer.
                mListItems.add(new SubscribeItem("Subscribe"));
                // Leaders with events get the popup button that offers new, duplicate and iCal
                // actions; for other roles these buttons are not changed here.
                if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                    tvNewEventLeader.setVisibility(View.VISIBLE);
                    tvNewEvent.setVisibility(View.GONE);
                }
            } else {
                // Empty state: leaders see the New Event button and, if enabled, the iCal button.
                // Everyone else sees a "check back later" message and no buttons.
                emptyEvent.setVisibility(View.VISIBLE);
                rvEvents.setVisibility(View.GONE);
                if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                    tvNewEventLeader.setVisibility(View.GONE);
                    tvNewEvent.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.is_iCal)) {
                        tvAddIcal.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvNewEventMessage.setText("No Events on the Group Calendar.\nCheck back later");
                    tvNewEventLeader.setVisibility(View.GONE);
                    tvNewEvent.setVisibility(View.GONE);
                    if (getResources().getBoolean(R.bool.is_iCal)) {
                        tvAddIcal.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Set by loadIcal; cleared by the feed requests and by the Group response.
     */
    private boolean isIcalLoad = false;
    /**
     * True only between a header tap and the next retrieveFeed; onGsonReceived reads it to decide
     * whether to record receivedCount.
     */
    private boolean isLoadMore = false;
    /**
     * Stays -1 until a load-more response carries events, then holds that page's size. setList
     * compares it with 48 to decide whether to keep offering older events. An empty page leaves
     * the previous value in place.
     */
    private int receivedCount = -1;

    /**
     * When list will download from api.
     */
    @Override
    public void onGsonReceived(Object data, int errorCode) {
        // Only a 200 code with non-null data is handled; every path, including errors, still
        // reaches hideProgress at the end.
        if (errorCode == 200 && data != null) {
            // A Group response comes from the iCal save request. rc 0 triggers a fresh events
            // fetch with the stored timestamp, and anything else shows the server's rm message.
            if (data instanceof Group) {
                isIcalLoad = false;
                Group viewHomeData = (Group) data;
                if (viewHomeData.getRc() == 0) {
                    hideProgress();
                    retrieveFeed(false);
                } else {
                    Toast.makeText(getActivity(), viewHomeData.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else if (data instanceof GroupEvents) {
                // A GroupEvents response comes from either retrieveFeed or loadPreviousEvents; the
                // isLoadMore flag tells them apart.
                GroupEvents feedGroup = (GroupEvents) data;
                if (feedGroup != null) {
                    if (feedGroup.getRc() == 0) {
                        // The saved server timestamp becomes the ts parameter of the next
                        // non-refresh retrieveFeed.
                        groupDb.addEventTimestamp(groupMember.getGroupId(), String.valueOf(feedGroup.getServer_timestamp()));
                        if (feedGroup.getEvents() != null && !feedGroup.getEvents().isEmpty()) {
                            // Counts only load-more pages, so a normal fetch never changes the
                            // header decision made in setList.
                            if (isLoadMore) {
                                receivedCount = feedGroup.getEvents().size();
                            }
                            groupDb.addEvents(feedGroup.getEvents());
                        }
                    }
                    // Badge counts are refreshed from the response even when rc is not 0.
                    totalEventsCount = feedGroup.getEventsCount();
                    TabActivity.BadgeCount badgeCount = new TabActivity.BadgeCount();
                    badgeCount.eventCount = feedGroup.getEventsCount();
                    badgeCount.messageCount = feedGroup.getMessagesCount();
                    badgeCount.photosCount = feedGroup.getPhotosCount();
                    badgeCount.membersCount = feedGroup.getMembersCount();
                    TabActivity.updateBadgeCounts(getActivity(), badgeCount, R.id.tv_event_badge_count);
                    // After each events response, the background service (type 2) refreshes the
                    // group member record.
                    startBackgroundUpdateService(2);
                }
                // Redraws even when rc is not 0 or the response holds no events, showing whatever
                // the cache now contains.
                setList();
            } else {
                Toast.makeText(getActivity(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
            }
        }
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result stops here. The event detail screen uses request code 0, so its
        // results never reach the group-code branch.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // For request code 200, a non-empty "group_code" replaces the member's group
            // identifier, which the broadcast receiver and onResume match against.
            String groupIdentifier = data.getStringExtra("group_code");
            if (groupIdentifier != null && !groupIdentifier.isEmpty()) {
                groupMember.setGroupIdentifier(groupIdentifier);
            }
        }
    }

    /**
     * Show Progress dialog on requesting
     */
    private void showProgress() {
        // progressType picks the indicator: the inline bar for normal loads and the swipe spinner
        // after a pull-to-refresh.
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Hide Progress dialog after receiving response
     */
    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Resets progressType so the next non-refresh load uses the inline bar again.
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reacts only when the broadcast's "gid" equals the member's group identifier, ignoring case.
     * It bumps the unread count, refreshes the member through the service and refetches events.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String gid = intent.getStringExtra("gid");
            if (groupMember != null && gid != null && gid.equalsIgnoreCase(groupMember.getGroupIdentifier())) {
                int count = groupMember.getUnreadCount();
                int unreadCount = count + 1;
                groupMember.setUnreadCount(unreadCount);
                startBackgroundUpdateService(2);
                retrieveFeed(false);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Clears the global group markers set while the tab was visible. The unregister call pairs
        // with the registration in onResume.
        ApplicationController.eventsGroupId = null;
        getActivity().unregisterReceiver(receiver);
        ApplicationController.commentsGroupId = null;
        // Stops any running refresh spinner and its animation when the fragment leaves the screen.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationController.eventsGroupId = null;
    }

    /**
     * Reuses the groupchat_dialog layout as a full-screen popup and relabels its three rows:
     * tv_join_group becomes "New Event", tv_create_group becomes "Duplicate Event" and
     * tv_create_group_cancel becomes the iCal entry.
     */
    private void showRoleSelectionView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        final View customView = inflater.inflate(R.layout.groupchat_dialog, null);
        // Initialize a new instance of popup window
        final PopupWindow popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        TextView tvNew = (TextView) customView.findViewById(R.id.tv_join_group);
        TextView tvDuplicate = (TextView) customView.findViewById(R.id.tv_create_group);
        TextView tvAddIcal = (TextView) customView.findViewById(R.id.tv_create_group_cancel);
        tvNew.setText("New Event");
        tvDuplicate.setText("Duplicate Event");
        if (getResources().getBoolean(R.bool.is_iCal)) {
            tvAddIcal.setVisibility(View.VISIBLE);
            tvAddIcal.setText("+ Add iCal to Calendar");
        } else {
            tvAddIcal.setVisibility(View.GONE);
        }


        // The sides and bottom are converted from 10dp, while the top padding is 100 raw pixels.
        int paddingLeftRight = Utils.dipConverter(getActivity(), 10);
        int paddingTopBottom = 100;
        int paddingBottom = Utils.dipConverter(getActivity(), 10);
        customView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingBottom);

        // Half-transparent background dims the screen behind the choices; each dismiss path sets
        // it back to 255 so the drawable is not left dimmed.
        customView.getBackground().setAlpha(127);

        popupWindow.showAtLocation(new View(getActivity()), Gravity.TOP, 0, 0);
        // Tapping anywhere outside the rows dismisses the popup.
        customView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customView.getBackground().setAlpha(255);
                popupWindow.dismiss();
            }
        });
        customView.findViewById(R.id.tv_create_group_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customView.getBackground().setAlpha(255);
                popupWindow.dismiss();
            }
        });
        // "Duplicate Event" opens the events list without keeping it on the back stack; it needs a
        // connection.
        customView.findViewById(R.id.tv_create_group).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customView.getBackground().setAlpha(255);
                popupWindow.dismiss();
                if (Constants.isInternetAvailable()) {
                    Intent intent = new Intent(getActivity(), EventsListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("key_group_members", groupMember);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // "New Event" sends the same extras as the tv_new_event button in onClick.
        customView.findViewById(R.id.tv_join_group).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customView.getBackground().setAlpha(255);
                popupWindow.dismiss();
                if (Constants.isInternetAvailable()) {
                    Intent intent = new Intent(getActivity(), EventCreateActivity.class);
                    intent.putExtra("key_group_members", groupMember);
                    intent.putExtra("is_add", true);
                    intent.putExtra("group_id", groupMember.getGroupId());
                    intent.putExtra("role_label", groupMember.getRoleLabel());
                    intent.putExtra("group_name", groupMember.getName());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The iCal row dismisses the popup and opens the iCal URL prompt.
        customView.findViewById(R.id.tv_create_group_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customView.getBackground().setAlpha(255);
                popupWindow.dismiss();
                showIcalPopUp();
            }
        });

    }

    /**
     * The dialog cannot be dismissed by tapping outside. Saving an empty field just closes it; any
     * other text is passed to loadIcal.
     */
    private void showIcalPopUp() {
        try {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.layout_ical_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptsView);
            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

            alertDialogBuilder.setCancelable(false).setPositiveButton("Save", (dialog, id) -> {
                dialog.dismiss();
                String iCalUrl = userInput.getText().toString();
                if (TextUtils.isEmpty(iCalUrl)) {
                    return;
                }
                loadIcal(iCalUrl);
            }).setNegativeButton("Cancel", (dialog, id) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the entered iCal URL to the save feed. The reply is parsed as a Group and handled in
     * onGsonReceived's Group branch, which refetches events on rc 0.
     */
    private void loadIcal(String iCalUrl) {
        isIcalLoad = true;
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));

        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("icalurl", iCalUrl));

        String url = Constants.buildFeedUrl(getActivity(), R.string.group_save_ical_feed, params);
        new DownloadOrRetreiveTask(getActivity(), "group_chats", null, "group_chats", url, new Group(), Group.class, true, this).execute();
    }

    /**
     * Starts the background update; type 4 refreshes events and badge counts, type 2 refreshes the group member.
     */
    private void startBackgroundUpdateService(int updateType) {
        // Passes mResultReceiver so the service's result comes back to
        // BackgroundUpdateResultReceiver. Nothing starts when the fragment has no activity.
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), BackgroundUpdateIntentService.class);
                intent.putExtra("key_update_type", updateType);
                intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
                intent.putExtra("key_group_members", groupMember);
                getActivity().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only resultCode 0 is handled. Type 4 updates the shared TabActivity badge counts when
     * "msgCount" is present, then always redraws with scrolling. Type 2 replaces groupMember with
     * the service's copy and stores it in GroupDB.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {
        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                // The -1 default means a result without an update type matches neither branch.
                if (4 == resultData.getInt("key_update_type", -1)) {
                    if (resultData.containsKey("msgCount")) {
                        TabActivity.badgeCount = new TabActivity.BadgeCount();
                        TabActivity.badgeCount.eventCount = resultData.getInt("eCount");
                        TabActivity.badgeCount.messageCount = resultData.getInt("msgCount");
                        TabActivity.badgeCount.photosCount = resultData.getInt("pCount");
                        TabActivity.badgeCount.membersCount = resultData.getInt("mbrCount");
                        totalEventsCount = TabActivity.badgeCount.eventCount;
                        TabActivity.updateBadgeCounts(getActivity(), TabActivity.badgeCount, R.id.tv_event_badge_count);
                    }
                    isScroll = true;
                    setList();
                } else if (2 == resultData.getInt("key_update_type", -1)) {
                    groupMember = resultData.getParcelable("key_group_members");
                    ApplicationController.isGroupUpdated = true;
                    groupDb.addGroup(Constants.GroupUID, groupMember);
                }
            }
        }


    }

    /**
     * Builds a new Retrofit client on each call. Its base URL is baseGroupsFeedUrl plus
     * groupsfeedVersion plus "/", and Retrofit requires a base URL ending in a slash. Gson parses
     * bodies and RxJava2 adapts the calls.
     */
    EventsApi getEventApi() {
        return new Retrofit.Builder().baseUrl(context.getString(R.string.baseGroupsFeedUrl) + context.getString(R.string.groupsfeedVersion) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(EventsApi.class);
    }

    /**
     * Downloads the report to <external storage>/teamreach/pdf/<fileName> on the io scheduler,
     * then shares it from the main thread. The disposable container is local, so the subscription
     * is not kept by the fragment.
     */
    public void share(String fileName, String url, Map<String, String> map) {
        progressBar.setVisibility(View.VISIBLE);
        CompositeDisposable disposables = new CompositeDisposable();
        disposables.add(getEventApi().share(url, map)
                .map(responseBody -> {
                    File filePath = Environment.getExternalStorageDirectory();
                    File dir = new File(filePath, "/teamreach/pdf/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File f = new File(dir, fileName);

                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        // Copies in 4096-byte chunks. contentLength may be -1 when the server
                        // gives no length, and it is used only in the log line.
                        byte[] fileReader = new byte[4096];
                        long fileSize = responseBody.contentLength();
                        long fileSizeDownloaded = 0;
                        inputStream = responseBody.byteStream();
                        outputStream = new FileOutputStream(f);
                        while (true) {
                            int read = inputStream.read(fileReader);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(fileReader, 0, read);
                            fileSizeDownloaded += read;
                            Timber.d("file download: " + fileSizeDownloaded + " of " + fileSize);
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Converts the written file into a Uri that bindData attaches to the share
                    // intent.
                    return FileUtils.getFileUri(context, f);

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        valueEntity -> {
                            // Success: opens the share chooser for the file, then hides the bar
                            // shown at the start of share.
                            bindData(valueEntity);
                            hideLoading();
                        },
                        throwable -> {
                            // Failure: hides the bar and passes the message to showError, which
                            // only logs it.
                            throwable.printStackTrace();
                            hideLoading();
                            showError(throwable.getMessage());
                        }
                ));


    }

    /**
     * Sends the PDF with ACTION_SEND and grants the receiving app read and write access to the
     * Uri. A device with no matching app gets a toast instead of a crash.
     */
    public void bindData(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application found to share.", Toast.LENGTH_SHORT).show();

        }
    }

    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showError(String err) {
        Timber.d(err);
    }

    @Override
    public void onSubscribeClick() {
        subscribeConfirmation();
    }

    @Override
    public void onShareClick() {
        // Builds the report request: i is the instance name, v the core version, a is "1", plus
        // gid and the device time zone. The file is named "<group name>_<gid>.pdf", so a group
        // "Choir" with gid "17" saves "Choir_17.pdf".
        String url = Constants.buildFeedUrlForRetrofit(getActivity(), R.string.group_event_report_feed);
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("i", ApplicationController.getContext().getString(R.string.instanceName));
        stringStringMap.put("v", ApplicationController.getContext().getString(R.string.coreVersion));
        stringStringMap.put("a", "1");
        stringStringMap.put("gid", groupMember.getGroupId());
        stringStringMap.put("tz", TimeZone.getDefault().getID());
        share(groupMember.getName() + "_" + groupMember.getGroupId() + ".pdf", url, stringStringMap);
    }
}
