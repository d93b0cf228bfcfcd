/*
 * Collects an event's fields from a form and posts them to the group events feed, either to create
 * a new event or to update an existing one. onCreate reads the member, an optional source event
 * and the edit flag from the launching intent. It then either copies the event into fields and
 * widgets through fillFromEvent or seeds a one-hour slot, and updateView renders the held fields.
 * Taps on the date, location, reminder and custom-field rows open picker screens, and
 * onActivityResult writes their answers back into the same fields before rendering again. Save
 * builds a parameter map from the fields and widgets and hands it to SaveEventTask, which stores
 * the returned events locally and closes the screen on success.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates an event, a copy of an event ("is_duplicate_add") or, with "is_edit", changes an event.
 * Event times are kept as "yyyy-MM-dd HH:mm:ss" in the event's own timezone.
 */
public class EventCreateActivity extends BaseFrameActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which picker answered, so each value must
     * stay distinct.
     */
    private static final int RC_DATE_TIME = 1;
    private static final int RC_LOCATION = 2;
    private static final int RC_REMINDER = 3;
    private static final int RC_FIELD_1 = 4;
    private static final int RC_FIELD_2 = 5;
    /**
     * Marks no repetition and no reminder. It is compared case-insensitively with reoccurring and
     * reminder, and is sent to the server as is.
     */
    private static final String NONE = "None";

    private GroupMember groupMember;
    /**
     * Event used to prefill the form, or null for a blank form. In edit mode its id becomes
     * EventId on save, so an edit launch must carry it.
     */
    private GroupEvents.Event event;
    private boolean isEdit;

    private EditText etTitle, etOnSite, etDetails, etValue1, etValue2;
    private TextView tvDateTime, tvLocation, tvReminder, tvLabel1, tvLabel2;
    private CheckBox chkAttendance, chkForecast;

    /**
     * Dates use the yyyy-MM-dd HH:mm:ss form. untilDate stays null unless the event or the picker
     * supplies one. timeZone starts as the device zone and is replaced by the event's or the
     * picker's zone.
     */
    private String startDate, endDate, untilDate, timeZone;
    /**
     * isAllDay and status are string flags that are sent to the server verbatim. reminder holds
     * the label chosen in the reminder picker.
     */
    private String isAllDay = "0", reoccurring = NONE, status = "0", reminder = NONE;
    /**
     * label1 and label2 stay null until they are set, and updateView then shows "Add Field" for
     * them.
     */
    private String location = "", address = "", mapType = "roadmap", label1, label2;
    /**
     * Both coordinates stay 0 until a location is picked or read from an event.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_event_create);

        Intent intent = getIntent();
        groupMember = intent.getParcelableExtra("key_group_members");
        event = intent.getParcelableExtra("event");
        // Without is_edit, a passed event only prefills the form, and saveEvent posts it as a new
        // event with a create action.
        isEdit = intent.getBooleanExtra("is_edit", false);
        setActivityTitle(intent.getStringExtra("group_name"));

        etTitle = (EditText) findViewById(R.id.et_event_title);
        etOnSite = (EditText) findViewById(R.id.et_event_onsite);
        etDetails = (EditText) findViewById(R.id.et_event_details);
        etValue1 = (EditText) findViewById(R.id.et_field_value_1);
        etValue2 = (EditText) findViewById(R.id.et_field_value_2);
        tvDateTime = (TextView) findViewById(R.id.tv_event_date_time);
        tvLocation = (TextView) findViewById(R.id.tv_event_location);
        tvReminder = (TextView) findViewById(R.id.tv_event_reminder);
        tvLabel1 = (TextView) findViewById(R.id.tv_field_label_1);
        tvLabel2 = (TextView) findViewById(R.id.tv_field_label_2);
        chkAttendance = (CheckBox) findViewById(R.id.chk_event_attendance);
        chkForecast = (CheckBox) findViewById(R.id.chk_event_forecast);

        tvDateTime.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvReminder.setOnClickListener(this);
        tvLabel1.setOnClickListener(this);
        tvLabel2.setOnClickListener(this);
        // The top bar's right text acts as Save, and onClick recognises it by the
        // common_topbar_righttext id.
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Save");
        forwardTextView.setOnClickListener(this);

        // The device zone is the default, and fillFromEvent replaces it only with a non-empty
        // event zone.
        timeZone = TimeZone.getDefault().getID();
        if (event != null) {
            fillFromEvent();
        } else {
            // next full hour, one hour long
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Example: at 14:37, adding an hour gives 15:37, and zeroing minutes and seconds makes
            // the start 15:00:00 and the end 16:00:00. At 23:20 the start rolls over to 00:00:00
            // on the next day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            startDate = format.format(calendar.getTime());
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            endDate = format.format(calendar.getTime());
            // Only a blank form takes default labels from the member's comma-separated list.
            // "Size, Color, Extra" gives label1 "Size" and label2 "Color", a third entry is
            // ignored, and a single entry leaves label2 null.
            if (!TextUtils.isEmpty(groupMember.getEventCustomFieldLabels())) {
                String[] labels = groupMember.getEventCustomFieldLabels().split(",");
                label1 = labels[0].trim();
                label2 = labels.length > 1 ? labels[1].trim() : null;
            }
        }
        // Runs after either branch because both have set startDate and endDate, which formatDate
        // needs.
        updateView();
    }

    /**
     * Copies the event into the form. valueOr puts defaults in place of empty fields, so later
     * comparisons with NONE and the saved parameters never carry an empty value for those fields.
     * Labels are copied as is and may stay null.
     */
    private void fillFromEvent() {
        etTitle.setText(event.getTitle());
        etOnSite.setText(event.getOnSiteLocation());
        etDetails.setText(event.getEventDetails());
        startDate = event.getEventTime();
        endDate = event.getEventEndTime();
        untilDate = event.getUntilDateTime();
        if (!TextUtils.isEmpty(event.getTimeZone())) {
            timeZone = event.getTimeZone();
        }
        isAllDay = valueOr(event.getIsAllDay(), "0");
        reoccurring = valueOr(event.getReoccurring(), NONE);
        status = valueOr(event.getEventStatus(), "0");
        reminder = valueOr(event.getReminderTimeLabel(), NONE);
        location = valueOr(event.getLocation(), "");
        address = valueOr(event.getAddress(), "");
        mapType = valueOr(event.getMapType(), "roadmap");
        latitude = toDouble(event.getLatitude());
        longitude = toDouble(event.getLongitude());
        chkAttendance.setChecked("1".equals(event.getIsAttendanceSet()));
        chkForecast.setChecked("1".equals(event.getIsForecastOn()));
        label1 = event.getLabel1();
        label2 = event.getLabel2();
        etValue1.setText(event.getValue1());
        etValue2.setText(event.getValue2());
    }

    /**
     * Renders the held fields into the rows and must run after any of them changes. Example:
     * reoccurring "Weekly" with an untilDate adds a second line "Repeats Weekly until …". An empty
     * location shows "Add Location" and hides the address.
     */
    private void updateView() {
        String dateTime = formatDate(startDate) + " - " + formatDate(endDate);
        if (!NONE.equalsIgnoreCase(reoccurring)) {
            dateTime += "\nRepeats " + reoccurring
                    + (TextUtils.isEmpty(untilDate) ? "" : " until " + DateTimeUtils.formatAllDay(untilDate));
        }
        tvDateTime.setText(dateTime);
        tvLocation.setText(TextUtils.isEmpty(location) ? "Add Location" : location
                + (TextUtils.isEmpty(address) ? "" : "\n" + address));
        tvReminder.setText(reminder);
        tvLabel1.setText(TextUtils.isEmpty(label1) ? "Add Field" : label1);
        tvLabel2.setText(TextUtils.isEmpty(label2) ? "Add Field" : label2);
    }

    /**
     * For an all-day event only the first ten characters, the yyyy-MM-dd part, are formatted, so
     * the date string must be at least that long.
     */
    private String formatDate(String date) {
        return "1".equals(isAllDay) ? DateTimeUtils.formatAllDay(date.substring(0, 10))
                : DateTimeUtils.formatDay(date, true);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.tv_event_date_time) {
            intent = new Intent(this, EventDateTimePickerActivity.class);
            // The picker gets the current values. isEditReoccurring is true only when an existing
            // event that repeats is being edited.
            intent.putExtra("isNew", !isEdit);
            intent.putExtra("selected_reoccuring", reoccurring);
            intent.putExtra("iad", isAllDay);
            intent.putExtra("start_date", startDate);
            intent.putExtra("end_date", endDate);
            intent.putExtra("ut", untilDate);
            intent.putExtra("tz", timeZone);
            intent.putExtra("status", status);
            intent.putExtra("isEditReoccurring", isEdit && !NONE.equalsIgnoreCase(reoccurring));
            startActivityForResult(intent, RC_DATE_TIME);
        } else if (id == R.id.tv_event_location) {
            startActivityForResult(new Intent(this, LocationActivity.class), RC_LOCATION);
        } else if (id == R.id.tv_event_reminder) {
            intent = new Intent(this, EventReoccuringActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("title", "Reminder");
            intent.putExtra("selected_reoccuring", reminder);
            startActivityForResult(intent, RC_REMINDER);
        } else if (id == R.id.tv_field_label_1 || id == R.id.tv_field_label_2) {
            // Both label rows share FieldsActivity, and the request code decides which label the
            // returned choice fills.
            startActivityForResult(new Intent(this, FieldsActivity.class),
                    id == R.id.tv_field_label_1 ? RC_FIELD_1 : RC_FIELD_2);
        } else if (id == R.id.common_topbar_righttext) {
            saveEvent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result intent leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RC_DATE_TIME) {
            // A date result replaces all date-related fields at once. toDateTime brings both dates
            // to the seconds form, and an empty repetition falls back to NONE.
            isAllDay = data.getStringExtra("iad");
            startDate = toDateTime(data.getStringExtra("sDate"));
            endDate = toDateTime(data.getStringExtra("eDate"));
            reoccurring = valueOr(data.getStringExtra("rc"), NONE);
            untilDate = data.getStringExtra("ut");
            timeZone = data.getStringExtra("tz");
            status = data.getStringExtra("status");
        } else if (requestCode == RC_LOCATION) {
            // A location result replaces all five location fields together, and a missing
            // coordinate reads as 0.
            location = data.getStringExtra("loc");
            address = data.getStringExtra("address");
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            mapType = data.getStringExtra("map_type");
        } else if (requestCode == RC_REMINDER) {
            reminder = data.getStringExtra("choice");
        } else if (requestCode == RC_FIELD_1) {
            label1 = data.getStringExtra("choice");
        } else if (requestCode == RC_FIELD_2) {
            label2 = data.getStringExtra("choice");
        }
        // Re-renders whichever fields the result changed.
        updateView();
    }

    /**
     * The picker returns "yyyy-MM-dd" for an all-day event and "yyyy-MM-dd HH:mm" otherwise.
     */
    private static String toDateTime(String date) {
        // A 10-character date gets " 00:00:00" appended and a 16-character one gets ":00", while
        // any other length passes through unchanged. This keeps stored times in the 19-character
        // form that the save parameters use.
        if (date.length() == 10) {
            return date + " 00:00:00";
        }
        return date.length() == 16 ? date + ":00" : date;
    }

    /**
     * Null and "" both yield the default.
     */
    private static String valueOr(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Double.parseDouble throws on null as well as on bad text, and both cases return 0.
     */
    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void saveEvent() {
        // The title is trimmed first, so a title of only spaces is rejected as empty.
        String title = etTitle.getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, "Please enter a title for the event.", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("token", FeedSecurity.getToken());
        // "tz" carries the device zone while "TimeZone" carries the event's zone, and the two
        // differ when the picker chose another zone.
        params.put("tz", TimeZone.getDefault().getID());
        params.put("action", isEdit ? "update" : "create");
        if (isEdit) {
            // EventId is sent only for an update, which relies on event being non-null in edit
            // mode.
            params.put("EventId", event.getEventId());
        }
        params.put("Title", title);
        params.put("EventTime", startDate);
        params.put("EventEndTime", endDate);
        params.put("TimeZone", timeZone);
        params.put("IsAllDay", isAllDay);
        params.put("Reoccurring", reoccurring);
        params.put("UntilDateTime", untilDate);
        params.put("EventStatus", status);
        params.put("Location", location);
        params.put("Address", address);
        params.put("Latitude", String.valueOf(latitude));
        params.put("Longitude", String.valueOf(longitude));
        params.put("MapType", mapType);
        params.put("OnSiteLocation", etOnSite.getText().toString().trim());
        params.put("EventDetails", etDetails.getText().toString().trim());
        // A reminder of "None" in any letter case gives "0", and any other label gives "1".
        params.put("IsReminderSet", NONE.equalsIgnoreCase(reminder) ? "0" : "1");
        params.put("ReminderTimeLabel", reminder);
        params.put("IsAttendanceSet", chkAttendance.isChecked() ? "1" : "0");
        params.put("IsForecastOn", chkForecast.isChecked() ? "1" : "0");
        params.put("Label1", label1);
        params.put("Value1", etValue1.getText().toString().trim());
        params.put("Label2", label2);
        params.put("Value2", etValue2.getText().toString().trim());
        new SaveEventTask(params).execute();
    }

    /**
     * Posts the parameter map off the main thread. onPreExecute and onPostExecute run on the main
     * thread and may touch views.
     */
    private class SaveEventTask extends AsyncTask<Void, Void, String> {
        private final Map<String, String> params;

        SaveEventTask(Map<String, String> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Disabling Save keeps a second tap from starting another request while this one runs.
            forwardTextView.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(EventCreateActivity.this,
                    R.string.group_events_create_feed), NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            forwardTextView.setEnabled(true);
            GroupEvents result;
            // A null or unparsable response leaves result null, which then shows the generic
            // failure message.
            try {
                result = new Gson().fromJson(response, GroupEvents.class);
            } catch (JsonParseException e) {
                result = null;
            }
            // rc 0 means success. The screen closes even if no events came back, and in that case
            // no result is set for the caller.
            if (result != null && result.getRc() == 0) {
                if (result.getEvents() != null && !result.getEvents().isEmpty()) {
                    // All returned events are stored locally. Only the first one goes back to the
                    // caller under "event", which EventDetailActivity reads after an edit.
                    GroupDB.getInstance().addEvents(result.getEvents());
                    setResult(RESULT_OK, new Intent().putExtra("event", result.getEvents().get(0)));
                }
                Toast.makeText(EventCreateActivity.this, isEdit ? "Event updated." : "Event created.",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // On failure the server's message is shown when one was parsed, and the screen
                // stays open so the user can retry.
                Toast.makeText(EventCreateActivity.this, result != null ? result.getRm()
                        : "Unable to save the event, please try later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
