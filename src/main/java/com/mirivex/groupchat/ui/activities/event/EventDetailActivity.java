/*
 * Displays one event passed in the launching intent and lets the user answer its RSVP, list
 * attendees, open its place in a map app and add it to the device calendar. A leader role can also
 * edit or delete it. updateView renders every section from the event and the held comment, and it
 * runs again whenever either one changes. RSVP answers and deletion both go through RequestTask,
 * which posts to a feed and, on success, updates the event and stores it in GroupDB. Edits return
 * through onActivityResult from EventCreateActivity, and the calendar action first requests
 * calendar permissions and runs again once they are granted.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.WeatherForecast;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.CalendarUtils;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shows an event: time, status or result, place, details, custom fields and weather. Members answer the RSVP
 * with an optional comment and see the attendees; a leader can edit or delete the event.
 */
public class EventDetailActivity extends BaseFrameActivity implements View.OnClickListener {

    /**
     * Codes for the comment and edit screens. RC_CALENDAR_PERMISSION is checked only in
     * onRequestPermissionsResult.
     */
    private static final int RC_COMMENT = 1;
    private static final int RC_EDIT = 2;
    private static final int RC_CALENDAR_PERMISSION = 1007;
    /**
     * The order here matches tvRsvp and the three RSVP click branches, so index i must mean the
     * same answer in all three.
     */
    private static final String[] RSVP = {"Yes", "No", "Maybe"};

    private GroupMember groupMember;
    private GroupEvents.Event event;
    private String groupId, groupName;
    /**
     * True only for a user_role equal to "leader" in any letter case. Any other or missing role
     * hides Edit and Delete.
     */
    private boolean isLeader;
    private TextView tvTitle, tvDateTime, tvStatus, tvLocation, tvDetails, tvWeather, tvComment;
    private TextView[] tvRsvp;
    private ImageView ivWeather;
    /**
     * Held apart from event so a new comment can be shown or sent first. It is copied into event
     * only after the server accepts an RSVP.
     */
    private String comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_event_detail);

        Intent intent = getIntent();
        groupMember = intent.getParcelableExtra("key_group_members");
        // The event must be present, because onCreate reads its comments and updateView reads it
        // immediately.
        event = intent.getParcelableExtra("event");
        groupId = intent.getStringExtra("gid");
        groupName = intent.getStringExtra("title");
        isLeader = "leader".equalsIgnoreCase(intent.getStringExtra("user_role"));
        setActivityTitle(groupName);

        tvTitle = (TextView) findViewById(R.id.tv_event_title);
        tvDateTime = (TextView) findViewById(R.id.tv_event_date_time);
        tvStatus = (TextView) findViewById(R.id.tv_event_status);
        tvLocation = (TextView) findViewById(R.id.tv_event_location);
        tvDetails = (TextView) findViewById(R.id.tv_event_details);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        ivWeather = (ImageView) findViewById(R.id.iv_weather);
        tvComment = (TextView) findViewById(R.id.tv_rsvp_comment);
        // The order is Yes, No, Maybe, matching RSVP.
        tvRsvp = new TextView[]{(TextView) findViewById(R.id.tv_rsvp_yes), (TextView) findViewById(R.id.tv_rsvp_no),
                (TextView) findViewById(R.id.tv_rsvp_maybe)};

        for (TextView tv : tvRsvp) {
            tv.setOnClickListener(this);
        }
        tvComment.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        findViewById(R.id.tv_attendees).setOnClickListener(this);
        findViewById(R.id.tv_add_to_calendar).setOnClickListener(this);
        if (isLeader) {
            forwardTextView.setVisibility(View.VISIBLE);
            forwardTextView.setText("Edit");
            forwardTextView.setOnClickListener(this);
            View tvDelete = findViewById(R.id.tv_delete_event);
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(this);
        }
        comment = event.getComments();
        updateView();
    }

    private void updateView() {
        tvTitle.setText(event.getTitle());

        // The end time is appended only when present, and both times use the display fields.
        String dateTime = formatDate(event.getDisplayEventTime());
        if (!TextUtils.isEmpty(event.getDisplayEventEndTime())) {
            dateTime += " - " + formatDate(event.getDisplayEventEndTime());
        }
        // An empty value or "None" adds no repeat line.
        if (!TextUtils.isEmpty(event.getReoccurring()) && !event.getReoccurring().equalsIgnoreCase("None")) {
            dateTime += "\nRepeats " + event.getReoccurring();
        }
        tvDateTime.setText(dateTime);

        String status = getStatus();
        tvStatus.setText(status);
        // An empty status from getStatus hides the row.
        tvStatus.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        tvLocation.setText(join(event.getLocation(), event.getAddress()));
        // The row is hidden when the place name is empty, even if an address exists.
        tvLocation.setVisibility(TextUtils.isEmpty(event.getLocation()) ? View.GONE : View.VISIBLE);

        // join skips empty parts. Example: on-site "Field 3", empty details and label1 "Coach"
        // with a null value give "Field 3\nCoach: ".
        String details = join(event.getOnSiteLocation(), event.getEventDetails());
        if (!TextUtils.isEmpty(event.getLabel1())) {
            details = join(details, event.getLabel1() + ": " + valueOf(event.getValue1()));
        }
        if (!TextUtils.isEmpty(event.getLabel2())) {
            details = join(details, event.getLabel2() + ": " + valueOf(event.getValue2()));
        }
        tvDetails.setText(details);
        tvDetails.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);

        WeatherForecast forecast = event.getWeatherForecast();
        // Weather shows only when the forecast flag is "1" and a forecast is attached. Example:
        // "Sunny", 70, 50 and "10%" give "Sunny\nHigh 70° / Low 50°  10%".
        if ("1".equals(event.getIsForecastOn()) && forecast != null) {
            findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
            ImageUtils.displayWhetherImage(ivWeather, forecast.getImage2x());
            tvWeather.setText(join(valueOf(forecast.getSkyString()), "High " + valueOf(forecast.getKeyTempHigh())
                    + "\u00b0 / Low " + valueOf(forecast.getKeyTempLow()) + "\u00b0  " + valueOf(forecast.getPrecipString())));
        } else {
            findViewById(R.id.layout_weather).setVisibility(View.GONE);
        }

        // The RSVP section shows only when attendance is enabled for the event.
        findViewById(R.id.layout_rsvp).setVisibility("1".equals(event.getIsAttendanceSet()) ? View.VISIBLE : View.GONE);
        for (int i = 0; i < RSVP.length; i++) {
            // The match ignores letter case, and a null or unknown answer leaves all three buttons
            // unhighlighted.
            boolean selected = RSVP[i].equalsIgnoreCase(event.getAttendance());
            tvRsvp[i].setBackgroundColor(ContextCompat.getColor(this, selected ? R.color.group_chat_hilite_color : R.color.white));
            tvRsvp[i].setTextColor(ContextCompat.getColor(this, selected ? R.color.white : R.color.blue));
        }
        tvComment.setText(TextUtils.isEmpty(comment) ? "Add Comment" : comment);
    }

    private String formatDate(String dateTime) {
        if ("1".equals(event.getIsAllDay())) {
            // Only the yyyy-MM-dd prefix is used for an all-day event, so the time string must
            // hold at least ten characters.
            return DateTimeUtils.formatAllDay(dateTime.substring(0, 10));
        }
        return DateTimeUtils.formatDay(dateTime, true);
    }

    /**
     * Cancelled / delayed / postponed, or the result with the score.
     */
    private String getStatus() {
        // A cancelled, delayed or postponed status takes precedence over any result. The score is
        // added only when both scores are non-empty. Example: result "1" with scores "3" and "2"
        // gives "Win 3 - 2", and result "4" with place "2" gives "Place: 2". Any other value gives
        // "".
        String status = valueOf(event.getEventStatus());
        if (status.equals("1")) {
            return "Cancelled";
        } else if (status.equals("2")) {
            return "Delayed";
        } else if (status.equals("3")) {
            return "Postponed";
        }
        String result = valueOf(event.getEventResult());
        String score = TextUtils.isEmpty(event.getScoreUs()) || TextUtils.isEmpty(event.getScoreOpponent()) ? ""
                : " " + event.getScoreUs() + " - " + event.getScoreOpponent();
        if (result.equals("1")) {
            return "Win" + score;
        } else if (result.equals("2")) {
            return "Loss" + score;
        } else if (result.equals("3")) {
            return "Tie" + score;
        } else if (result.equals("4")) {
            return "Place: " + valueOf(event.getPlace());
        }
        return "";
    }

    /**
     * Maps null to "" so the callers can concatenate safely.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Examples: (null, "b") gives "b", ("a", "") gives "a", ("a", "b") gives "a\nb", and two empty
     * parts give "".
     */
    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return valueOf(second);
        }
        return TextUtils.isEmpty(second) ? first : first + "\n" + second;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each RSVP button posts its answer together with the currently held comment.
        if (id == R.id.tv_rsvp_yes) {
            sendAttendance(RSVP[0]);
        } else if (id == R.id.tv_rsvp_no) {
            sendAttendance(RSVP[1]);
        } else if (id == R.id.tv_rsvp_maybe) {
            sendAttendance(RSVP[2]);
        } else if (id == R.id.tv_rsvp_comment) {
            Intent intent = new Intent(this, EventAddCommentActivity.class);
            intent.putExtra("comment", comment);
            startActivityForResult(intent, RC_COMMENT);
        } else if (id == R.id.tv_attendees) {
            Intent intent = new Intent(this, AttendeesActivity.class);
            intent.putExtra("event", event);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
        } else if (id == R.id.tv_event_location) {
            // The geo URI centres on the coordinates and queries them with the place name in
            // parentheses as the pin label. The coordinate strings are used exactly as stored.
            String geo = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s (%s)", event.getLatitude(),
                    event.getLongitude(), event.getLatitude(), event.getLongitude(), event.getLocation());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
            // When no app handles geo URIs the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (id == R.id.tv_add_to_calendar) {
            addToCalendar();
        } else if (id == R.id.common_topbar_righttext) {
            // Opens the shared create screen in edit mode, and the edited event comes back under
            // "event".
            Intent intent = new Intent(this, EventCreateActivity.class);
            intent.putExtra("key_group_members", groupMember);
            intent.putExtra("event", event);
            intent.putExtra("is_edit", true);
            intent.putExtra("group_name", groupName);
            startActivityForResult(intent, RC_EDIT);
        } else if (id == R.id.tv_delete_event) {
            // Deletion posts only after the user confirms it in the dialog.
            new AlertDialog.Builder(this).setMessage("Delete this event?")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        Map<String, String> params = new HashMap<>();
                        params.put("gid", groupId);
                        params.put("uid", Constants.GroupUID);
                        params.put("t", "2");
                        params.put("id", event.getEventId());
                        params.put("token", FeedSecurity.getToken());
                        new RequestTask(R.string.group_messages_events_delete, params).execute();
                    })
                    .setNegativeButton("Cancel", null).show();
        }
    }

    private void addToCalendar() {
        // Only write access is checked, but read and write are both requested, and
        // onRequestPermissionsResult calls this method again after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR}, RC_CALENDAR_PERMISSION);
            return;
        }
        // A matching title and start time already in the calendar blocks a second copy.
        // addEventToCalendar signals failure with -1.
        if (CalendarUtils.isEventInCalendar(this, false, event.getTitle(), event.getDisplayEventTime(),
                "1".equals(event.getIsAllDay()))) {
            Toast.makeText(this, "This event is already in your calendar.", Toast.LENGTH_SHORT).show();
        } else if (CalendarUtils.addEventToCalendar(this, event) != -1) {
            Toast.makeText(this, "Event added to your calendar.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Unable to add the event to your calendar.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results follow the request order, so index 1 is WRITE_CALENDAR. Only a write grant
        // retries the add, and a denied read is ignored.
        if (requestCode == RC_CALENDAR_PERMISSION && grantResults.length > 1
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            addToCalendar();
        }
    }

    /**
     * The comment may be null, and the device zone goes as "tz".
     */
    private void sendAttendance(String response) {
        Map<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupId);
        params.put("eid", event.getEventId());
        params.put("Response", response);
        params.put("Comments", comment);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("token", FeedSecurity.getToken());
        new RequestTask(R.string.group_events_attendance_feed, params).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RC_COMMENT) {
            comment = data.getStringExtra("comment");
            // With no answer yet, the new comment is only shown and is sent with the next RSVP
            // tap. Otherwise the existing answer is re-sent carrying the new comment.
            if (TextUtils.isEmpty(event.getAttendance())) {
                updateView();
            } else {
                sendAttendance(event.getAttendance());
            }
        } else if (requestCode == RC_EDIT && data.hasExtra("event")) {
            event = data.getParcelableExtra("event");
            updateView();
        }
    }

    /**
     * Posts an RSVP or the deletion of the event.
     */
    private class RequestTask extends AsyncTask<Void, Void, String> {
        /**
         * A string resource id for the feed, which onPostExecute also uses to tell a delete from
         * an RSVP.
         */
        private final int feed;
        private final Map<String, String> params;

        RequestTask(int feed, Map<String, String> params) {
            this.feed = feed;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(EventDetailActivity.this, feed),
                    NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            Group group = new Gson().fromJson(response, Group.class);
            // A null parse or a non-zero rc shows the server's message or a generic one, and the
            // event stays unchanged.
            if (group == null || group.getRc() != 0) {
                Toast.makeText(EventDetailActivity.this, group != null ? group.getRm()
                        : "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (feed == R.string.group_messages_events_delete) {
                // an inactive event is removed from the stored list
                event.setInactive("1");
                GroupDB.getInstance().addEvents(Collections.singletonList(event));
                Toast.makeText(EventDetailActivity.this, "Event deleted.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The answer is read back from params so it matches what was sent. The comment is
                // copied in, and the event is saved and re-rendered.
                event.setAttendance(params.get("Response"));
                event.setComments(comment);
                GroupDB.getInstance().addEvents(Collections.singletonList(event));
                updateView();
            }
        }
    }
}
