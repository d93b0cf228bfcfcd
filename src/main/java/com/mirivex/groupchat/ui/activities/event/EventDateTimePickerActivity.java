/*
 * Lets the user pick an event's start and end dates and times, an all-day flag, a recurrence, a
 * recurrence end date, a time zone and a status, then returns them to the caller as result extras.
 * onCreate reads the incoming extras into string fields, and setView binds the views and fills
 * them. onClick handles every tap: date and time dialogs write back into the fields through
 * listeners, while recurrence and time zone choices come back from child screens through
 * onActivityResult. Dates are held as yyyy-MM-dd strings and times as 12-hour strings such as
 * "2:05 PM", and compareDates keeps the end from falling before the start after each pick. Tapping
 * Done packs the fields into a result Intent and finishes.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered as the click listener of most views in setView, so a single onClick routes all taps
 * by view id.
 */
public class EventDateTimePickerActivity extends BaseFrameActivity implements View.OnClickListener {

    /**
     * Status codes sent back under "status"; DEFAULT means none of the three status chips is
     * selected.
     */
    private static final String CANCELLED = "1";
    private static final String DELAYED = "2";
    private static final String POSTPONED = "3";
    private static final String DEFAULT = "0";


    /**
     * Shared by all the date listeners, each of which overwrites only year, month and day, so hour
     * and minute stay as they were when the activity was created and each pick leaves its date in
     * place for the next one.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private TextView tvReoccuring;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvReoccuringUntil;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTimeZone;
    /**
     * Recurrence label; "None", compared ignoring case, keeps the until-date row hidden.
     */
    private String reoccuring = "None";
    /**
     * For a new event setView replaces this with the device's default zone ID; for an existing one
     * it holds the "tz" extra.
     */
    private String timezone = "Central Standard Time";
    private View viewReoccuring;
    /**
     * Reused by onClick for child-screen intents and reset to null on every click.
     */
    private Intent intent;
    /**
     * Date strings must be yyyy-MM-dd because formatDate and compareDates parse them that way;
     * time strings are 12-hour text that formatTimeTo24Hour and getTimeCalendar12Hour read back.
     */
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    /**
     * When false, the recurrence and its until date can't be changed.
     */
    private boolean isNew = true;
    private CheckBox chkAllDay;
    /**
     * Parsed forms of the shown dates, set as a side effect of formatDate and the date listeners;
     * dtStartDate is the lower bound used when validating the until date.
     */
    private Date dtStartDate;
    private Date dtEndDate;
    private Date dtUntilDate;
    private String untilDate;
    private View layoutStatus;
    /**
     * Current status code, carried into the result unchanged unless a chip is tapped.
     */
    private String status = DEFAULT;
    private TextView tvCancelled;
    private TextView tvDelayed;
    private TextView tvPostponed;
    /**
     * When true the status chips are hidden.
     */
    private boolean isEditReoccurring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_event_select_date);
        // This local shadows the intent field, which is only assigned later in onClick.
        Intent intent = getIntent();
        isNew = intent.getBooleanExtra("isNew", true);
        reoccuring = intent.getStringExtra("selected_reoccuring");
        String isAllDay = intent.getStringExtra("iad");
        // These locals shadow the fields of the same name, so the parsed values are stored through
        // this.
        String startDate = intent.getStringExtra("start_date");
        String endDate = intent.getStringExtra("end_date");
        untilDate = intent.getStringExtra("ut");
        timezone = intent.getStringExtra("tz");
        status = intent.getStringExtra("status");
        isEditReoccurring = intent.getBooleanExtra("isEditReoccurring", false);
        // A missing or empty status becomes DEFAULT, so the later equalsIgnoreCase calls on status
        // never see null.
        if (TextUtils.isEmpty(status)) {
            status = DEFAULT;
        }
        if (reoccuring == null || reoccuring.isEmpty()) {
            reoccuring = "None";
        }
        // An all-day event (iad "1") carries only dates, so the time fields stay null; otherwise
        // DateTimeUtils splits each timestamp into a date string and a 12-hour time string.
        if (!TextUtils.isEmpty(isAllDay) && isAllDay.contentEquals("1")) {
            if (startDate != null && !startDate.isEmpty()) {
                this.startDate = DateTimeUtils.getIsAllDayDate(startDate);
            }
            if (endDate != null && !endDate.isEmpty()) {
                this.endDate = DateTimeUtils.getIsAllDayDate(endDate);
            }
        } else {
            if (startDate != null && !startDate.isEmpty()) {
                this.startDate = DateTimeUtils.getDate(startDate);
                this.startTime = DateTimeUtils.getTime(startDate, false);
            }
            if (endDate != null && !endDate.isEmpty()) {
                this.endDate = DateTimeUtils.getDate(endDate);
                this.endTime = DateTimeUtils.getTime(endDate, false);
            }
        }
        //show untilDate accrding to endDate
        if (untilDate == null || untilDate.isEmpty()) {
            // With no until date passed in, the recurrence ends on the event's end date by
            // default.
            untilDate = this.endDate;
        }
        //set view (both new and edit event)
        setView();
        // setView must already have run because it binds chkAllDay and the time views; checking
        // the box here, before the change listener below is attached, keeps the incoming times
        // from being reset.
        if (isAllDay != null && isAllDay.contentEquals("1")) {
            chkAllDay.setChecked(true);
        }
        if (chkAllDay.isChecked()) {
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
        } else {
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
        }


        // Unchecking All day replaces both times with DateTimeUtils.getCurrentTime(0) and
        // getCurrentTime(1), dropping any earlier picks; checking only hides the time rows, and
        // the times are then left out of the result.
        chkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvStartTime.setVisibility(View.GONE);
                    tvEndTime.setVisibility(View.GONE);
                } else {
                    tvStartTime.setVisibility(View.VISIBLE);
                    tvEndTime.setVisibility(View.VISIBLE);
                    startTime = DateTimeUtils.getCurrentTime(0);
                    endTime = DateTimeUtils.getCurrentTime(1);
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                }
            }
        });
    }


    /**
     * Binds the views, wires listeners and fills the labels from the fields; it must run before
     * anything reads chkAllDay or the TextViews.
     */
    public void setView() {
        //init view
        tvReoccuring = (TextView) findViewById(R.id.tv_reoccurring_value);
        viewReoccuring = findViewById(R.id.reoccuring_layout);
        tvStartDate = (TextView) findViewById(R.id.tv_event_start_date);
        tvStartTime = (TextView) findViewById(R.id.tv_event_start_time);
        tvEndDate = (TextView) findViewById(R.id.tv_event_end_date);
        tvEndTime = (TextView) findViewById(R.id.tv_event_end_time);
        tvTimeZone = (TextView) findViewById(R.id.tv_time_zone_value);
        tvReoccuringUntil = (TextView) findViewById(R.id.tv_reoccuring_until_value);
        ImageView arrow = (ImageView) findViewById(R.id.iv_arrow);
        // The until-date row is made visible for any recurrence other than "None".
        if (!reoccuring.equalsIgnoreCase("None")) {
            viewReoccuring.setVisibility(View.VISIBLE);
        }

        if (arrow != null) {
            arrow.setColorFilter(getResources().getColor(R.color.gray));
        }
        ImageView imgViewArrowClen = (ImageView) findViewById(R.id.iv_arrow_timezone);
        if (imgViewArrowClen != null) {
            imgViewArrowClen.setColorFilter(getResources().getColor(R.color.gray));
            imgViewArrowClen.setOnClickListener(this);
        }

        layoutStatus = findViewById(R.id.layout_status);
        tvCancelled = (TextView) findViewById(R.id.tv_cancelled);
        tvDelayed = (TextView) findViewById(R.id.tv_delayed);
        tvPostponed = (TextView) findViewById(R.id.tv_postponed);

        tvCancelled.setOnClickListener(this);
        tvDelayed.setOnClickListener(this);
        tvPostponed.setOnClickListener(this);
        // While editing a recurring series the status chips are hidden; otherwise
        // updateStatus(DEFAULT) paints neutral chips, and the call at the end of this method
        // repaints them with the real status.
        if (isEditReoccurring) {
            layoutStatus.setVisibility(View.GONE);
        } else {
            layoutStatus.setVisibility(View.VISIBLE);
            updateStatus(DEFAULT);
        }

        chkAllDay = (CheckBox) findViewById(R.id.chk_all_day);
        // Only keeps the time rows' visibility in step with the box; the setChecked calls keep the
        // state the click already produced.
        chkAllDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkAllDay.isChecked()) {
                    chkAllDay.setChecked(true);
                    tvStartTime.setVisibility(View.GONE);
                    tvEndTime.setVisibility(View.GONE);
                } else {
                    chkAllDay.setChecked(false);
                    tvStartTime.setVisibility(View.VISIBLE);
                    tvEndTime.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clicks on this top-bar text reach onClick, where the result is built.
        forwardTextView.setText("Done");

        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvTimeZone.setOnClickListener(this);

        // A new event takes the device's default time zone ID and gets editable recurrence
        // controls; an existing one keeps the passed zone, and its recurrence views are disabled
        // with no click listeners, so neither the recurrence screen nor the until-date picker can
        // open.
        if (isNew) {
            timezone = TimeZone.getDefault().getID();
            arrow.setVisibility(View.VISIBLE);
            tvReoccuring.setEnabled(true);
            tvReoccuringUntil.setEnabled(true);
            tvReoccuring.setOnClickListener(this);
            tvReoccuringUntil.setOnClickListener(this);
            arrow.setOnClickListener(this);

        } else {
            tvReoccuring.setEnabled(false);
            tvReoccuringUntil.setEnabled(false);
            arrow.setVisibility(View.INVISIBLE);
        }
        setActivityTitle(R.string.group_chat_date_time);
        // The second argument of formatDate also picks where the parsed Date is stored: 0 into
        // dtStartDate, 1 into dtEndDate, 2 into dtUntilDate.
        if (!TextUtils.isEmpty(startDate)) {
            tvStartDate.setText(formatDate(startDate, 0));
        }
        if (!TextUtils.isEmpty(endDate)) {
            tvEndDate.setText(formatDate(endDate, 1));
        }
        if (!TextUtils.isEmpty(untilDate)) {
            tvReoccuringUntil.setText(formatDate(untilDate, 2));
        }
        // Times are null for all-day events, and setText then shows an empty label.
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
        tvTimeZone.setText(timezone);
        tvReoccuring.setText(reoccuring);
        updateStatus(status);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Picking a start date moves the end date and the until date to that same day, so the event
     * becomes a single day and the recurrence ends on its start.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dtStartDate = myCalendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            startDate = sdf.format(myCalendar.getTime());
            tvStartDate.setText(formatDate(startDate, 0));
            endDate = sdf.format(myCalendar.getTime());
            tvEndDate.setText(formatDate(endDate, 1));
            untilDate = startDate;
            tvReoccuringUntil.setText(formatDate(startDate, 2));
            // compareDates returns false only when the start is strictly after the end, for
            // example a start of "3:00 PM" and an end of "2:00 PM" on the same day.
            String sDate = startDate + " " + startTime;
            String eDate = endDate + " " + endTime;
            if (!compareDates(sDate, eDate)) {
                endDate = startDate;
                tvEndDate.setText(formatDate(endDate, 1));
            }
        }
    };

    /**
     * Picking an end date before the start pulls the start date back to it, with times left alone;
     * for a start on day 10 and an end picked on day 8, both become day 8.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dtEndDate = myCalendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            endDate = sdf.format(myCalendar.getTime());
            tvEndDate.setText(formatDate(endDate, 1));
            //comparing start date and end time for changing startDate acc to endDate
            String sDate = startDate + " " + startTime;
            String eDate = endDate + " " + endTime;
            if (!compareDates(sDate, eDate)) {
                startDate = endDate;
                tvStartDate.setText(formatDate(startDate, 1));
            }
        }
    };

    /**
     * Stores any picked day as the until date without checking it against the start.
     */
    DatePickerDialog.OnDateSetListener untilDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            untilDate = sdf.format(myCalendar.getTime());
            tvReoccuringUntil.setText(formatDate(untilDate, 2));
        }
    };
    /**
     * Used by the until-date row: a pick is accepted only if it falls strictly after dtStartDate,
     * otherwise a toast is shown and the old until date stays.
     */
    DatePickerDialog.OnDateSetListener untilDateValidatedListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            //validate  untilDate acc to startDate
            dtUntilDate = myCalendar.getTime();
            // If no start date has been parsed, dtStartDate is null, before throws, and the catch
            // leaves the until date unchanged.
            try {
                if (dtUntilDate.before(dtStartDate) || dtUntilDate.equals(dtStartDate)) {
                    Toast.makeText(EventDateTimePickerActivity.this, "Until date should be greater than event start date.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    untilDate = sdf.format(myCalendar.getTime());
                    tvReoccuringUntil.setText(formatDate(untilDate, 2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the recurrence screen and 6 the time-zone screen, both started in
        // onClick, and each returns its pick as the "choice" extra; a cancelled result changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
            reoccuring = data.getStringExtra("choice");
            tvReoccuring.setText(reoccuring);
            // A null choice leaves the label empty and still shows the until-date row.
            if (reoccuring != null && reoccuring.equalsIgnoreCase("None")) {
                viewReoccuring.setVisibility(View.GONE);
            } else {
                viewReoccuring.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == RESULT_OK && requestCode == 6 && data != null) {
            timezone = data.getStringExtra("choice");
            tvTimeZone.setText(timezone);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch below either opens a picker or a child screen, toggles a status, or, for the
        // Done text, returns the result.
        intent = null;
        //reoccuring
        if (v.getId() == R.id.tv_reoccurring_value || v.getId() == R.id.iv_arrow) {
            intent = new Intent(EventDateTimePickerActivity.this, EventReoccuringActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("title", getResources().getString(R.string.group_chat_event_reoccurring));
            intent.putExtra("selected_reoccuring", reoccuring);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.common_topbar_righttext) {
            // In the result, all-day events send bare yyyy-MM-dd dates, while timed events append
            // the time converted to 24-hour form, so "2:05 PM" becomes "14:05"; "iad" is "1" for
            // all day and "0" otherwise.
            String value = "0";
            if (chkAllDay.isChecked()) {
                value = "1";
            }
            Intent intent1 = new Intent();
            if (chkAllDay.isChecked()) {
                intent1.putExtra("sDate", startDate);
                intent1.putExtra("eDate", endDate);
            } else {
                intent1.putExtra("sDate", startDate + " " + formatTimeTo24Hour(startTime));
                intent1.putExtra("eDate", endDate + " " + formatTimeTo24Hour(endTime));
            }
            intent1.putExtra("rc", reoccuring);
            intent1.putExtra("tz", timezone);
            intent1.putExtra("iad", value);
            intent1.putExtra("ut", untilDate);
            intent1.putExtra("status", status);
            setResult(RESULT_OK, intent1);
            finish();
        }
        //start date
        else if (v.getId() == R.id.tv_event_start_date) {
            String sMonth = startDate;
            // The dialog opens on the current start date as read back by
            // DateTimeUtils.getDateCalendar.
            Calendar myCal = DateTimeUtils.getDateCalendar(sMonth);
            new DatePickerDialog(this, startDateListener, myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
                    myCal.get(Calendar.DAY_OF_MONTH)).show();
        }
        //end date
        else if (v.getId() == R.id.tv_event_end_date) {
            String eMonth = endDate;
            Calendar myCal = DateTimeUtils.getDateCalendar(eMonth);
            new DatePickerDialog(this, endDateListener, myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
                    myCal.get(Calendar.DAY_OF_MONTH)).show();
        }
        //start time
        else if (v.getId() == R.id.tv_event_start_time) {
            int hours = 0;
            int minute = 0;
            // The picker opens at the current start time; the false passed to the dialog puts it
            // in 12-hour mode.
            Calendar modalCalendar = DateTimeUtils.getTimeCalendar12Hour(startTime);
            hours = modalCalendar.get(Calendar.HOUR_OF_DAY);
            minute = modalCalendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startTime = formatTime(hourOfDay, minute);
                    tvStartTime.setText(startTime);
                    // Choosing a start time sets the end one hour later; formatTime rolls hour 24
                    // over, so an 11:30 PM start gives "12:30 AM", which on the same date reads as
                    // earlier than the start, and the check below then sets the end equal to the
                    // start.
                    endTime = formatTime(hourOfDay + 1, minute);
                    tvEndTime.setText(endTime);
                    //keep end time from falling before start time
                    String sDate = startDate + " " + startTime;
                    String eDate = endDate + " " + endTime;
                    if (!compareDates(sDate, eDate)) {
                        endTime = startTime;
                        tvEndTime.setText(endTime);
                    }

                }
            }, hours, minute, false);
            timePickerDialog.show();


        }
        //end time
        else if (v.getId() == R.id.tv_event_end_time) {
            int hours = 0;
            int minute = 0;
            Calendar modalCalendar = DateTimeUtils.getTimeCalendar12Hour(endTime);
            hours = modalCalendar.get(Calendar.HOUR_OF_DAY);
            minute = modalCalendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endTime = formatTime(hourOfDay, minute);
                    tvEndTime.setText(endTime);
                    //keep end time from falling before start time
                    String sDate = startDate + " " + startTime;
                    String eDate = endDate + " " + endTime;
                    // An end time earlier than the start on the same date is replaced by the start
                    // time, giving a zero-length event.
                    if (!compareDates(sDate, eDate)) {
                        endTime = startTime;
                        tvEndTime.setText(endTime);
                    }
                }
            }, hours, minute, false);
            timePickerDialog.show();
        }
        //timezone
        else if (v.getId() == R.id.tv_time_zone_value || v.getId() == R.id.iv_arrow_timezone) {
            // The time-zone screen receives the current value as "selected" and answers under
            // request code 6.
            intent = new Intent(EventDateTimePickerActivity.this, TimezonesActivity.class);
            intent.putExtra("selected", timezone);
            startActivityForResult(intent, 6);
        }
        //until date
        else if (v.getId() == R.id.tv_reoccuring_until_value) {
            // The until-date picker opens on the end date.
            String eMonth = endDate;
            Calendar myCal = DateTimeUtils.getDateCalendar(eMonth);
            new DatePickerDialog(this, untilDateValidatedListener, myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
                    myCal.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.tv_cancelled) {
            // Tapping the selected chip clears it back to DEFAULT, and tapping another one
            // replaces the selection, so at most one status is ever set.
            if (status.equalsIgnoreCase(CANCELLED)) {
                status = DEFAULT;
            } else {
                status = CANCELLED;
            }
            updateStatus(status);
        } else if (v.getId() == R.id.tv_delayed) {
            if (status.equalsIgnoreCase(DELAYED)) {
                status = DEFAULT;
            } else {
                status = DELAYED;
            }
            updateStatus(status);
        } else if (v.getId() == R.id.tv_postponed) {
            if (status.equalsIgnoreCase(POSTPONED)) {
                status = DEFAULT;
            } else {
                status = POSTPONED;
            }
            updateStatus(status);
        }
    }


    /*
     * Method  formatDate
     * this method formats a yyyy-MM-dd date for display
     * with an ordinal day suffix
     * */
    private String formatDate(String strDate, int po) {
        // Parses a yyyy-MM-dd string; on a ParseException the current date is shown and no stored
        // Date changes, and a po other than 0, 1 or 2 stores nothing.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        try {
            date = simpledateformat.parse(strDate);
            if (po == 0) {
                dtStartDate = date;
            } else if (po == 1) {
                dtEndDate = date;
            } else if (po == 2) {
                dtUntilDate = date;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The ordinal suffix comes from the day's last digit, with 11 to 13 excluded: days 1, 21
        // and 31 get "st", 2 and 22 "nd", 3 and 23 "rd", and 11, 12, 13 and the rest "th", so a
        // 22nd day renders as weekday, month, "22nd" and year.
        SimpleDateFormat formatter = new SimpleDateFormat("d");
        String dateNumberStr = formatter.format(date);
        if (dateNumberStr.endsWith("1") && !dateNumberStr.endsWith("11")) {
            formatter = new SimpleDateFormat("EE, MMM d'st' yyyy", Locale.US);
        } else if (dateNumberStr.endsWith("2") && !dateNumberStr.endsWith("12")) {
            formatter = new SimpleDateFormat("EE, MMM d'nd' yyyy", Locale.US);
        } else if (dateNumberStr.endsWith("3") && !dateNumberStr.endsWith("13")) {
            formatter = new SimpleDateFormat("EE, MMM d'rd' yyyy", Locale.US);
        } else {
            formatter = new SimpleDateFormat("EE, MMM d'th' yyyy", Locale.US);
        }

        return formatter.format(date);
    }

    /**
     * Only the hour and minute of this lenient calendar matter, since just "h:mm aa" is printed;
     * (14, 5) gives "2:05 PM", and hours of 24 or more roll into the next day and print as the
     * wrapped hour.
     */
    private String formatTime(int hours, int minutes) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.set(0, 0, 0, hours, minutes, 0);
        long millSecond = aCalendar.getTimeInMillis();
        DateFormat simpleDateFormat = new SimpleDateFormat("h:mm aa", Locale.US);
        Date resultDate = new Date();
        resultDate.setTime(millSecond);
        return simpleDateFormat.format(resultDate);

    }

    /**
     * Reads a 12-hour "hh:mm aa" string and writes "HH:mm", so "9:15 PM" gives "21:15"; on any
     * failure, including null input, the input comes back unchanged.
     */
    private String formatTimeTo24Hour(String time) {

        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String str = time;
        try {
            str = inFormat.format(outFormat.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Shifts a "yyyy-MM-dd HH:mm:ss" wall-clock time from the device zone to the zone named by the
     * timezone field by removing the device's raw offset, and its DST saving when in effect, then
     * adding the target's raw offset and saving; a device at UTC+2 and a target at UTC-5, neither
     * in DST, move "10:00:00" to "03:00:00". Unparsable input is returned as is.
     */
    private String convertToGivenTimezone(String strDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = simpledateformat.parse(strDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TimeZone sysTimeZone = TimeZone.getDefault();
            TimeZone targetTimeZone = TimeZone.getTimeZone(timezone);
            calendar.setTimeZone(sysTimeZone);
            calendar.add(Calendar.MILLISECOND, sysTimeZone.getRawOffset() * -1);
            if (sysTimeZone.inDaylightTime(calendar.getTime())) {
                calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getDSTSavings() * -1);
            }
            calendar.add(Calendar.MILLISECOND, targetTimeZone.getRawOffset());
            if (targetTimeZone.inDaylightTime(calendar.getTime())) {
                calendar.add(Calendar.MILLISECOND, targetTimeZone.getDSTSavings());
            }
            strDate = simpledateformat.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }


    /**
     * Returns false only when the start is strictly after the end, so equal times pass. Both
     * strings are first read as "yyyy-MM-dd h:mm aa"; if that fails, for example when a time is
     * null and the text ends in "null", they are compared by date alone, because parse reads the
     * leading date and ignores the rest. If both parses fail the result is true.
     */
    public boolean compareDates(String sDate, String eDate) {
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd h:mm aa", Locale.US);
        try {
            if (dfDate.parse(sDate).after(dfDate.parse(eDate))) {
                return false;
            }
        } catch (ParseException e) {
            try {
                SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                if (dfDay.parse(sDate).after(dfDay.parse(eDate))) {
                    return false;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Fills the chip matching the code with its status color and white text, and the other chips
     * white with black text; DEFAULT, an unknown code or an empty one leaves all three white. The
     * parameter shadows the field, so this only repaints and never changes the stored status.
     */
    private void updateStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            if (status.equalsIgnoreCase(CANCELLED)) {
                ImageUtils.setBackGround(this, tvCancelled, R.color.black, R.color.cancelled, 0);
                ImageUtils.setBackGround(this, tvDelayed, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvPostponed, R.color.black, R.color.white, 0);
                tvCancelled.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvDelayed.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvPostponed.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else if (status.equalsIgnoreCase(DELAYED)) {
                ImageUtils.setBackGround(this, tvCancelled, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvDelayed, R.color.black, R.color.delayed, 0);
                ImageUtils.setBackGround(this, tvPostponed, R.color.black, R.color.white, 0);
                tvCancelled.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvDelayed.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvPostponed.setTextColor(ContextCompat.getColor(this, R.color.black));

            } else if (status.equalsIgnoreCase(POSTPONED)) {
                ImageUtils.setBackGround(this, tvCancelled, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvDelayed, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvPostponed, R.color.black, R.color.postponed, 0);
                tvCancelled.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvDelayed.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvPostponed.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                ImageUtils.setBackGround(this, tvCancelled, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvDelayed, R.color.black, R.color.white, 0);
                ImageUtils.setBackGround(this, tvPostponed, R.color.black, R.color.white, 0);
                tvCancelled.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvDelayed.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvPostponed.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        } else {
            ImageUtils.setBackGround(this, tvCancelled, R.color.black, R.color.white, 0);
            ImageUtils.setBackGround(this, tvDelayed, R.color.black, R.color.white, 0);
            ImageUtils.setBackGround(this, tvPostponed, R.color.black, R.color.white, 0);
            tvCancelled.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvDelayed.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvPostponed.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

    }

}
