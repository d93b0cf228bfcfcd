/*
 * Shows one calendar event's details and lets the user share it or add it to the device calendar.
 * onCreate reads the event fields from the intent extras. onResume then either shows them at once,
 * or, when a guid extra is present, downloads the event feed; in that case parseData overwrites
 * the fields with the first event before setDataToViews runs. setDataToViews formats the date and
 * time strings and wires the add and show-more actions. addEventToCalendar inserts a row through
 * the calendar content provider after a duplicate query, then marks uniqueId in mPrefs so later
 * visits show the already-added layout.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.CalendarUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarDetails extends BaseFrameActivity implements ShareDataProvider, OnFeedRetreivedListener {
    /**
     * Notification id that onResume cancels, so opening this screen clears any notification posted
     * under it.
     */
    private static final int C2DM_ID = 9999;
    /**
     * Character limit passed to getShortenedName when building the Twitter message in getData.
     */
    private static final int MAX_NAME_LENGTH = 40;
    private String title;
    private String link;
    private String description;
    /**
     * Expected in "MMM dd" form from the extras, because setDataToViews parses it with that
     * pattern; parseData replaces it with a "MMM dd yyyy" string.
     */
    private String eventDate;
    private String eventEndDate;
    private String eventDay;
    private String eventEndDay;
    private String eventLocation;
    private String eventTime;
    /**
     * Start time that addEventToCalendar converts to the device time zone with
     * Utils.getDeviceTimeZoneDate; it becomes DTSTART.
     */
    private String eventutcTime;
    /**
     * When longer than 2 characters, it replaces the formatted start time in setDataToViews.
     */
    private String eventTimeoverride;
    private String eventEndTime;
    /**
     * The string "1" marks an all-day event, both for display and for the ALL_DAY column.
     */
    private String eventAllDay;
    private RelativeLayout addEventLayout;
    private RelativeLayout addEventAfterLayout;
    /**
     * Read once in onCreate from mPrefs under uniqueId; it decides which of the two add layouts
     * setDataToViews shows and is not updated after a tap.
     */
    private Boolean addEventToCalendar;
    /**
     * Preference key under which addEventToCalendar records that this event was added.
     */
    private String uniqueId;
    private CalendarFeedParser parser;
    private DownloadOrRetreiveTask downloadTask;
    private String strGUID;
    private String strFeedURL;
    /**
     * True only when strGUID is longer than 3 characters; set on every onResume.
     */
    private boolean isGUIDSet;
    private ShareDialog shareArticleDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.lazyevents_calendareventsdetails_main);
        Bundle dataBundle = getIntent().getExtras();
        // Each extra is read by key; a missing key leaves the field null.
        description = dataBundle.getString("Des");
        // Falls back to the events string only when the "Title" extra is absent or null.
        title = dataBundle.getString("Title", getString(R.string.events));
        eventDate = dataBundle.getString("EventDate");
        eventEndDate = dataBundle.getString("EventEndDate");
        eventDay = dataBundle.getString("EventDay");
        eventEndDay = dataBundle.getString("EventEndDay");
        eventLocation = dataBundle.getString("EventLocation");
        link = dataBundle.getString("Link");
        eventTime = dataBundle.getString("EventTime");
        eventEndTime = dataBundle.getString("EventEndTime");
        eventutcTime = dataBundle.getString("EventUTCTime");
        eventAllDay = dataBundle.getString("EventAllDay");
        eventTimeoverride = dataBundle.getString("EventTimeOverride");
        uniqueId = dataBundle.getString("uniqueId");
        // Defaults to false, so an event never added shows the add button.
        addEventToCalendar = mPrefs.getBoolean(uniqueId, false);
        setActivityTitle(title);
        shareArticleDialog = new ShareDialog(this, this);
        // The stock share button is hidden and the event-specific one takes its place, opening the
        // same ShareDialog built on this activity's getData.
        shareButton.setVisibility(View.GONE);
        ImageView shareButtonCustom = findViewById(R.id.common_topbar_event_sharebutton);
        shareButtonCustom.setVisibility(View.VISIBLE);
        shareButtonCustom.setOnClickListener(v -> {
            shareArticleDialog.showDialog();
        });
        // When the checkPermissions resource is false, the whole add-to-calendar row is hidden.
        if(!getResources().getBoolean(R.bool.checkPermissions))
            findViewById(R.id.layout_add_to_calendar).setVisibility(View.GONE);


    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with C2DM_ID each time the screen comes to the front.
        mNM.cancel(C2DM_ID);

        // Get extra datas
        Bundle data = getIntent().getExtras();
        // Extras are read again on each resume because onNewIntent may have replaced the intent.
        strGUID = data.getString("guid");
        strFeedURL = data.getString("feedURL");

        if (strGUID != null && strGUID.length() > 3)
            isGUIDSet = true;
        else
            isGUIDSet = false;

        // On the feed path the views are filled only after onFeedRetrevied succeeds; otherwise
        // they are filled at once from the onCreate fields.
        if (isGUIDSet)
            retrieveFeed();
        else
            setDataToViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new intent the one onResume reads next, so a second notification
        // opens its own event.
        setIntent(intent);

    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void setDataToViews() {
        TextView eventDescriptionTextView = findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDescription);
        addEventLayout = findViewById(R.id.lazyevents_calendareventdetails_addevent);
        addEventAfterLayout = findViewById(R.id.lazyevents_calendareventdetails_afteraddevent);
        TextView addEventTextView = findViewById(R.id.lazyevents_calendareventdetails_addText);
        // The already-added layout only shows a toast; the add layout does the insert.
        if (addEventToCalendar) {
            addEventLayout.setVisibility(View.GONE);
            addEventAfterLayout.setVisibility(View.VISIBLE);
            addEventAfterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "This schedule was already in your calendar.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            addEventLayout.setVisibility(View.VISIBLE);
            addEventLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The runtime check runs only when checkPermissions is true and the API level
                    // is 23 or higher; in every other case the event is added directly.
                    if(getResources().getBoolean(R.bool.checkPermissions)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Marshmallow+
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                                //We don't have permission so prompt the user
                                ActivityCompat.requestPermissions(CalendarDetails.this,
                                        new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                                        100 + 1);
                                // Returns without adding; onRequestPermissionsResult adds the
                                // event if the user grants the request.
                                return;
                            }
                        }
                    }

                    // Any failure in addEventToCalendar is only logged, and the layouts are
                    // swapped to the added state regardless.
                    try {
                        addEventToCalendar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addEventLayout.setVisibility(View.GONE);
                    addEventAfterLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        TextView showMoreTextView = findViewById(R.id.tv_show_more);

        TextView detailsTextView = findViewById(R.id.tv_details);

        // With a description, the details and description show, and show-more appears only when a
        // link exists. With only a link, the description is hidden and show-more stays. With
        // neither, the views keep their layout defaults.
        if (!TextUtils.isEmpty(description)){
            detailsTextView.setVisibility(View.VISIBLE);
            eventDescriptionTextView.setVisibility(View.VISIBLE);
            eventDescriptionTextView.setText(getDesString(description));
            if (!TextUtils.isEmpty(link)) {
                showMoreTextView.setVisibility(View.VISIBLE);
                showMoreTextView.setOnClickListener(v -> {

                    // Opens the link in the app's web view screen, passing the title for its top
                    // bar.
                    Intent urlBrowse = new Intent(context, URLWebViewAPI.class);
                    urlBrowse.putExtra("Title", title);
                    urlBrowse.putExtra("Link", link);
                    startActivity(urlBrowse);
                });
            }else
                showMoreTextView.setVisibility(View.GONE);
        }else if (!TextUtils.isEmpty(link)) {
            eventDescriptionTextView.setVisibility(View.GONE);
            detailsTextView.setVisibility(View.GONE);
            showMoreTextView.setVisibility(View.VISIBLE);
            showMoreTextView.setOnClickListener(v -> {


                Intent urlBrowse = new Intent(context, URLWebViewAPI.class);
                urlBrowse.putExtra("Title", title);
                urlBrowse.putExtra("Link", link);
                startActivity(urlBrowse);
            });
        }

        RelativeLayout eventDetailsTitleRelativeLayout = findViewById(R.id.lazyevents_calendareventdetails_titlelayout);
        TextView eventDetailsTitleTextView = findViewById(R.id.lazyevents_calendareventdetails_EventDetailsTitle);
        // Titles of 56 or more characters are cut to their first 56 plus "...". A 60-character
        // title shows as 59 characters; one of exactly 56 still gains the ellipsis.
        String temptitle = title.length() >= 56 ? title.substring(0, 56) + "..." : title;
        eventDetailsTitleTextView.setText(temptitle);
        eventDetailsTitleTextView.setVisibility(View.VISIBLE);

        TextView eventDetailsTextView = findViewById(R.id.lazyevents_calendareventdetails_EventDetailsLocation);
        eventDetailsTextView.setText(eventLocation);
        eventDetailsTextView.setVisibility(View.VISIBLE);

        TextView eventDetailsTextViewDay = findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDay);
        TextView eventDetailsTextViewDate = findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDate);
        TextView eventDetailsTextViewEndDate = findViewById(R.id.lazyevents_calendareventdetails_EventEndDate);
        TextView eventDetailsTextViewEndDay = findViewById(R.id.lazyevents_calendareventdetails_EventEndDay);
        // setting the data to TextView
        if ((eventEndDay != null) || (eventEndTime != null) || (eventAllDay.equalsIgnoreCase("1"))) {
            try {

                // The pattern has no year, so the parsed dates carry SimpleDateFormat's default
                // year; only month and day matter for the comparisons below.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                Date date = formatter.parse(eventDate);
                Date enddate = formatter.parse(eventEndDate);
                if (eventTime != null) {
                    if (eventTimeoverride.length() > 2) {
                        eventTime = eventTimeoverride;
                    } else {
                        // Without an override, the raw start time is formatted by
                        // Utils.getFormattedTime against the parsed start date.
                        eventTime = Utils.getFormattedTime(date,
                                eventTime);
                    }
                    // Formatting back normalizes the day to two digits, so "Jan 5" becomes "Jan
                    // 05", and any trailing text after month and day is dropped.
                    eventDate = formatter.format(date);
                    eventEndDate = formatter.format(enddate);
                    eventEndTime = Utils.getFormattedTime(date,
                            eventEndTime);

                    SimpleDateFormat formatter1st = new SimpleDateFormat(
                            "hh:mm aa");
                    SimpleDateFormat formatter2nd = new SimpleDateFormat(
                            "h:mm aa");
                    // The start time is rebuilt as a 12-hour string from getHours, which is 0 to
                    // 23. "9:05 PM" gives 21, so hours becomes 9 with "PM". Hour 0 becomes 12 AM,
                    // and hour 12 stays 12 PM.
                    java.util.Date date1st = formatter2nd.parse(eventTime);
                    int hours = date1st.getHours();
                    int minutes = date1st.getMinutes();
                    String dayHalf = null;
                    if (hours > 12) {
                        hours = hours - 12;
                        dayHalf = "PM";
                    } else if (hours == 12) {
                        hours = 12;
                        dayHalf = "PM";
                    } else if (hours == 0) {
                        hours = 12;
                        dayHalf = "AM";
                    } else if (hours < 12) {
                        dayHalf = "AM";
                    }
                    int min = date1st.getMinutes();
                    // Minutes below 10 get a leading zero, so 5 prints as ":05".
                    if (min < 10) {
                        eventTime = hours + ":0" + minutes + " " + dayHalf;
                    } else {
                        eventTime = hours + ":" + minutes + " " + dayHalf;
                    }

                    // All-day events show day and date, with the all-day text in the end-date
                    // view, and hide the end-day view.
                    if (eventAllDay.equalsIgnoreCase("1")) {
                        eventTime = context.getResources().getString(
                                R.string.all_day);
                        eventDetailsTextViewDay.setVisibility(View.VISIBLE);
                        eventDetailsTextViewDate.setVisibility(View.VISIBLE);
                        eventDetailsTextViewDay.setText(eventDay);
                        eventDetailsTextViewDate.setText(eventDate);
                        eventDetailsTextViewEndDate.setVisibility(View.VISIBLE);
                        eventDetailsTextViewEndDate.setText(eventTime);
                        eventDetailsTextViewEndDay.setVisibility(View.GONE);
                    } else {

                        Date Evetenddate = formatter.parse(eventEndDate);
                        Date Evedate = formatter.parse(eventDate);

                        // On a single-day event, equal start and end times collapse into one line
                        // such as ", Jan 05 9:05 PM"; different times show "start to" and the end
                        // time.
                        if (Evetenddate.equals(Evedate)) {
                            Date endDatetime = formatter1st
                                    .parse(eventEndTime);
                            Date datetime = formatter1st
                                    .parse(eventTime);
                            if (endDatetime.equals(datetime)) {
                                eventDetailsTextViewDay.setVisibility(View.VISIBLE);
                                eventDetailsTextViewDate.setVisibility(View.VISIBLE);
                                eventDetailsTextViewDay.setText(eventDay);
                                eventDetailsTextViewDate
                                        .setText(", " + eventDate + " "
                                                + eventTime);
                                eventDetailsTextViewEndDay.setVisibility(View.GONE);
                                eventDetailsTextViewEndDate
                                        .setVisibility(View.GONE);
                            } else {

                                eventDetailsTextViewDay.setVisibility(View.VISIBLE);
                                eventDetailsTextViewDate.setVisibility(View.VISIBLE);
                                eventDetailsTextViewEndDate
                                        .setVisibility(View.VISIBLE);
                                eventDetailsTextViewEndDay.setVisibility(View.VISIBLE);
                                eventDetailsTextViewDay.setText(eventDay);
                                eventDetailsTextViewDate
                                        .setText(", " + eventDate);
                                eventDetailsTextViewEndDay
                                        .setText(eventTime + " to");
                                eventDetailsTextViewEndDate
                                        .setText(eventEndTime);
                            }

                        } else {

                            // A multi-day event shows both days, each with its date and time.
                            eventDetailsTextViewDay.setVisibility(View.VISIBLE);
                            eventDetailsTextViewDate.setVisibility(View.VISIBLE);
                            eventDetailsTextViewEndDate
                                    .setVisibility(View.VISIBLE);
                            eventDetailsTextViewEndDay.setVisibility(View.VISIBLE);
                            eventDetailsTextViewDay.setText(eventDay + ", ");
                            eventDetailsTextViewDate.setText(eventDate
                                    + ", " + eventTime + " to");
                            eventDetailsTextViewEndDay.setText(eventEndDay + ", ");
                            eventDetailsTextViewEndDate.setText(eventEndDate + ", "
                                    + eventEndTime);
                        }
                    }

                } else {
                    // With no start time, only the date text is set.
                    eventDetailsTextViewDate.setText(eventDate);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Theme colour for the add text applies only when themes are enabled app-wide.
        if(ApplicationController.isThemesEnabled)
            addEventTextView.setTextColor(context.getResources().getColor(R.color.add_text_color));
        if (ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(context, eventDescriptionTextView);
            // Accessibility focus flows from the description when one exists, otherwise from the
            // start date.
            if (description != null)
                setFocusFlowRightToBB(eventDescriptionTextView, R.id.lazyevents_calendareventdetails_EventDetailsDescription);
            else
                setFocusFlowRightToBB(eventDetailsTextViewDate, R.id.lazyevents_calendareventdetails_EventDetailsDate);
            Utils.enableFocus(context, eventDetailsTitleRelativeLayout);
            Utils.enableFocus(context, eventDetailsTextViewDate);
            Utils.enableFocus(context, eventDetailsTextViewDay);
            Utils.enableFocus(context, eventDetailsTextViewEndDate);
            Utils.enableFocus(context, eventDetailsTextViewEndDay);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not compared, and only the first result is checked. That is
        // WRITE_CALENDAR, since it comes first in the request array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addEventToCalendar();
        }
    }

    /**
     * Retrieves the event feed for the GUID.
     */
    private void retrieveFeed() {
        // The progress bar stays visible until onFeedRetrevied hides it on every outcome.
        progressBar.setVisibility(View.VISIBLE);

        // Create the parser
        parser = new CalendarFeedParser();

        // prepare the feed url
        strFeedURL += ("&" + "guid" + "=" + strGUID);

        // This activity is both the context and the listener; the parser fills with events that
        // onFeedRetrevied reads back.
        downloadTask = new DownloadOrRetreiveTask(this, "C2DM_Event", null, strFeedURL, parser, false, this);
        downloadTask.execute();
    }

    @Override
    public ShareData getData() {
        // Builds every share channel's text from the same event fields. They hold either the
        // extras or, after a download, the parsed event.
        ShareData dataToShare = new ShareData();
        // The message is empty, so the Twitter text begins with a space followed by the shortened
        // name.
        dataToShare.setMessage("");
        dataToShare.setName(title);
        // Without a description, the title is shared in its place.
        if (description != null)
            dataToShare.setDescription(description);
        else
            dataToShare.setDescription(title);
        // A URL and thumbnail are attached only when the link is non-empty.
        if (link != null && (!link.equalsIgnoreCase(""))) {
            dataToShare.setUrlResource(link);
            dataToShare.setUrlImgThumbnail((getResources().getString(R.string.share_thumbnail)));
        }
        // The caption is "day date location", trimmed, with the location left out when null.
        StringBuilder strCaption = new StringBuilder(eventDay);
        strCaption.append(" ");
        strCaption.append(eventDate);

        if (eventLocation != null) {
            strCaption.append(" ");
            strCaption.append(eventLocation);
        }

        dataToShare.setCaption(strCaption.toString().trim());
        dataToShare.setTwitterMessage(dataToShare.getMessage() + " "
                + dataToShare.getShortenedName(MAX_NAME_LENGTH) + " "
        );
        // The email body joins name, description and caption with spaces; the subject is the name
        // alone.
        dataToShare.setEmailBody(dataToShare.getName() + " "
                + dataToShare.getDescription() + " "
                + dataToShare.getCaption());
        dataToShare.setEmailSubject(dataToShare.getName());

        return dataToShare;
    }

    @Override
    public boolean isEmailEnabled() {
        // True only when the resource string is exactly "true", compared case-sensitively; the
        // other three flags follow the same rule.
        return getResources().getString(R.string.shareEmailEnabled).equals("true") ? true
                : false;
    }

    @Override
    public boolean isFacebookEnabled() {
        return getResources().getString(R.string.shareFacebookEnabled).equals(
                "true") ? true : false;
    }

    @Override
    public boolean isSMSEnabled() {
        return getResources().getString(R.string.shareSMSEnabled).equals("true") ? true
                : false;
    }

    @Override
    public boolean isTwitterEnabled() {
        return getResources().getString(R.string.shareTwitterEnabled).equals(
                "true") ? true : false;
    }

    @Override
    public String getDialogTitle() {
        return getResources().getString(R.string.shareArticleTitle);
    }

    @Override
    public void onFeedRetrevied(int status) {

        // Status 200 with a null parser result shows dialog 0, and any other status shows dialog
        // 1; the base activity handles those dialog ids.
        if (status == 200) {
            // Successful

            if (parser.getData() == null) {
                progressBar.setVisibility(View.GONE);
                showDialog(0);
            } else {
                // parseData must run first, because setDataToViews reads the fields it overwrites.
                parseData(); // parse the data from datalist
                setDataToViews();// setup/populate views with data
                progressBar.setVisibility(View.GONE);
            }

        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(1);
        }
    }

    /**
     * Reads the first event from the parsed feed.
     */
    @SuppressLint("SimpleDateFormat")
    private void parseData() {
        // Only the first event in the feed is used. The end date, end time and time override keep
        // their values from the extras.
        final Event objEvent = parser.getData().get(0);
        description = objEvent.getDescription();
        title = objEvent.getTitle();
        // This date string includes the year, unlike the "MMM dd" values from the extras.
        eventDate = new SimpleDateFormat("MMM dd yyyy")
                .format(objEvent.getDate());
        eventDay = new SimpleDateFormat("EEEE").format(objEvent.getDate());
        eventLocation = objEvent.getLocation();
        link = objEvent.getUrl();
        eventAllDay = objEvent.getAllday();
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // OK on the no-data dialog starts a fresh download with the same GUID.
        retrieveFeed();

    }

    @Override
    protected void onBackButtonPressed(View v) {

        // Back navigation is delegated to BackButtonListener, which receives the GUID.
        BackButtonListener backButtonListener = new BackButtonListener();
        backButtonListener.finish((ApplicationController) getApplication(),
                this, strGUID);

    }

    void addEventToCalendar() {

        ContentValues event = new ContentValues();

        // The start time comes from the UTC time converted to the device zone, not from the
        // formatted display strings.
        Date offsetdate = Utils.getDeviceTimeZoneDate(eventutcTime);
        long startTime = offsetdate.getTime();
        // The end defaults to the start, so a missing or unparsable end time gives a zero-length
        // event.
        Date offsetenddate = offsetdate;
        // the event ends at its end time on its end day ("MMM dd"), in the year it starts, or the next one when it ends in an earlier month
        try {
            Calendar end = Calendar.getInstance();
            // eventEndDate and eventEndTime must be in "MMM dd" and "h:mm a" form, which
            // setDataToViews produces for timed events.
            end.setTime(new SimpleDateFormat("MMM dd h:mm a").parse(eventEndDate + " " + eventEndTime));
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year of the start.
            end.set(Calendar.YEAR, 1900 + offsetdate.getYear());
            // Both months are zero-based. A start in month 11 and an end of "Jan 02 10:00 AM" give
            // month 0, less than 11, so the end moves into the next year.
            if (end.get(Calendar.MONTH) < offsetdate.getMonth())
                end.add(Calendar.YEAR, 1);
            offsetenddate = end.getTime();
        } catch (Exception e) {
            // no end time: the event ends as it starts
        }
        long endTime = offsetenddate.getTime();


        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);

        event.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        Boolean isAllDay = false;
        // ALL_DAY is set only when a start time exists and the all-day flag is exactly "1"; the
        // same flag selects the all-day duplicate query.
        if (eventTime != null
                && eventAllDay.equals("1")) {
            event.put(CalendarContract.Events.ALL_DAY, 1);
            isAllDay = true;
        }

        // The target calendar id comes from CalendarUtils and must match the id isEventsinCal
        // queries.
        event.put(CalendarContract.Events.CALENDAR_ID, CalendarUtils.getCalendarId(this));
        // The event time zone is the device's default zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 0);

        try {

            Uri uri = Uri.parse("content://com.android.calendar/events");
            // An event counts as a duplicate when its title and start milliseconds match a row in
            // the same calendar.
            if (isEventsinCal(title, Long.toString(offsetdate.getTime()), isAllDay)) {
                Toast.makeText(context, "Event Already Added!",
                        Toast.LENGTH_SHORT).show();

            } else {
                getContentResolver().insert(uri, event);
                Toast.makeText(context, "Event Added!", Toast.LENGTH_SHORT).show();
            }
            // The preference is set both after an insert and when a duplicate is found, but not
            // when an exception is thrown before this line.
            mPrefs.edit().putBoolean(uniqueId, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true when at least one event row in the app's calendar matches the title and start.
     */
    private boolean isEventsinCal(String title, String start, boolean allday) {

        ContentResolver cr = getContentResolver();
        Cursor c = null;
        // All-day rows are matched on the given start or that start floored to a whole day. For
        // example, 1,000,000,000 ms divided by 86,400,000 gives 11, so it floors to 950,400,000.
        if (allday)
            c = cr.query(Uri.parse("content://com.android.calendar/events"),
                    new String[]{"calendar_id", "title"},
                    "calendar_id = ? AND " + CalendarContract.Events.TITLE + " = ?  AND " + CalendarContract.Events.ALL_DAY + " = 1 AND (" + CalendarContract.Events.DTSTART + " = ? OR " + CalendarContract.Events.DTSTART + " = ?)",
                    // the calendar keeps an all-day start at UTC midnight
                    new String[]{String.valueOf(CalendarUtils.getCalendarId(this)), title, start, String.valueOf(Long.parseLong(start) / 86400000L * 86400000L)}, null);
        else
            c = cr.query(Uri.parse("content://com.android.calendar/events"),
                    new String[]{"calendar_id", "title", "dtstart"},
                    "calendar_id = ? AND " + CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{String.valueOf(CalendarUtils.getCalendarId(this)), title, start}, null);

        // Any matching row counts, and the cursor is closed on both branches.
        if (c.getCount() >= 1) {
            c.close();
            return true;
        } else
            c.close();
        return false;
    }
}
