/*
 * Lets the user pick a date and time for a schedule, or clear one, and returns them as "date" and
 * "time" string extras. onCreate reads any existing "selected_date"/"selected_time"; initView
 * shows them, or today and the current time, and shows the delete option only when both were
 * given. The date and time labels open picker dialogs that rewrite the labels. "Done" returns the
 * label texts; delete returns two empty strings.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddScheduleActivity extends BaseFrameActivity implements View.OnClickListener {

private TextView tvTime;
private TextView tvDeleteSchedule;
private TextView tvDate;
/**
 * Values passed in by the caller; the pickers only change the labels, so these keep the original
 * values and still seed the dialogs.
 */
private String   sDate;
private String   sTime;

@Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentPane(R.layout.groupchat_add_schedule);
    setActivityTitle("Date & Time");
    Intent intent = getIntent();
    if(intent != null) {
        sDate = intent.getStringExtra("selected_date");
        sTime = intent.getStringExtra("selected_time");
    }

    initView();
}

public void initView() {
    forwardTextView.setVisibility(View.VISIBLE);
    forwardTextView.setText("Done");
    forwardTextView.setOnClickListener(this);

    tvDate = (TextView)findViewById(R.id.tv_date);
    tvTime = (TextView)findViewById(R.id.tv_time);
    tvDeleteSchedule = (TextView)findViewById(R.id.tv_delete_schedule);

    // Defaults shown when no schedule was passed in: today and the current time
    String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    // myCalendar is a field initializer, so it is set before onCreate runs and holds the time this
    // activity was created.
    String strTime = formatTime(myCalendar.getTime().getHours(), myCalendar.getTime().getMinutes());

    if(sDate != null && !sDate.isEmpty()) {
        tvDate.setText(sDate);
    }else {
        tvDate.setText(strDate);
    }

    if(sTime != null && !sTime.isEmpty()) {
        tvTime.setText(sTime);
    }else {
        tvTime.setText(strTime);
    }

    // Delete is offered only when both a date and a time were passed in.
    if(sDate == null || sDate.isEmpty() || sTime == null || sTime.isEmpty()) {
        tvDeleteSchedule.setVisibility(View.GONE);
    }else {
        tvDeleteSchedule.setVisibility(View.VISIBLE);
        tvDeleteSchedule.setOnClickListener(this);
    }

    tvDate.setOnClickListener(this);
    tvTime.setOnClickListener(this);
}

@Override public void onClick(View view) {
    Calendar cal;
    int hour;
    int min;

    if(view.getId() == R.id.tv_date) {
        // With no incoming date, getDateCalendar returns the current date, so the dialog opens on
        // today.
        cal = getDateCalendar(sDate);
        new DatePickerDialog(AddScheduleActivity.this,
                startDateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE)).show();
    }else if(view.getId() == R.id.tv_time) {
        // For an incoming "2:05 PM", HOUR_OF_DAY gives 14 and MINUTE gives 5, which seed the
        // 12-hour (is24HourView false) dialog.
        cal = getTimeCalendar(sTime);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(AddScheduleActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        tvTime.setText(formatTime(hour, min));
                    }
                },
                hour,
                min,
                false);
        timePickerDialog.show();
    }else if(view.getId() == R.id.common_topbar_righttext) {
        String tvDate = AddScheduleActivity.this.tvDate.getText().toString();
        String tvTime = AddScheduleActivity.this.tvTime.getText().toString();
        // Rejects only the placeholder texts; any other label text is returned as is.
        if(!tvDate.equalsIgnoreCase("Select Date") && !tvTime.equalsIgnoreCase("Select Time")) {
            Intent intent = new Intent();
            intent.putExtra("date", tvDate);
            intent.putExtra("time", tvTime);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            Toast.makeText(this, "Please select proper date & time.", Toast.LENGTH_SHORT).show();
        }
    }else if(view.getId() == R.id.tv_delete_schedule) {
        // Empty strings tell the caller that the schedule was removed.
        Intent intent = new Intent();
        intent.putExtra("date", "");
        intent.putExtra("time", "");
        setResult(RESULT_OK, intent);
        finish();
    }
}

/**
 * Shared by the date listener and updateLabel, so the label always shows the last picked date.
 */
Calendar               myCalendar = Calendar.getInstance();
DatePickerDialog.OnDateSetListener startDateListener
                                   = new DatePickerDialog.OnDateSetListener() {

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // DatePicker months are 0-based, as Calendar.MONTH is, so monthOfYear is stored unchanged.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel(tvDate);
    }

};

private void updateLabel(TextView editText) {
    editText.setText(formatDate(myCalendar.getTime()));
}

private String formatDate(Date date) {
    SimpleDateFormat simpleDate;
    String str_date = "";
    try {
        simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        str_date = simpleDate.format(date);
    }catch(Exception e) {
        e.printStackTrace();
    }
    return str_date;
}

private String formatTime(int hour, int min) {
    Calendar date = Calendar.getInstance();
    // Only the hour and minute matter, since the pattern prints no date part: hour 14, min 5
    // formats as "2:05 PM" in an English default locale.
    date.set(0, 0, 0, hour, min, 0);
    long dateInMillis = date.getTimeInMillis();
    DateFormat timeFormat = new SimpleDateFormat("h:mm a");
    java.util.Date resultDate = new java.util.Date();
    resultDate.setTime(dateInMillis);
    return timeFormat.format(resultDate);
}

/**
 * Reads the same yyyy-MM-dd form that formatDate writes; null or empty input gives the current
 * date.
 */
private Calendar getDateCalendar(String date) {
    SimpleDateFormat simpleDate;
    Calendar cal = Calendar.getInstance();
    java.util.Date resultDate = null;
    if(date != null && !date.isEmpty()) {
        simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            resultDate = simpleDate.parse(date);
        }catch(ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(resultDate);
    }

    return cal;
}

/**
 * Parses the h:mm a form that formatTime writes; only the hour and minute of the result are read,
 * and null or empty input gives the current time.
 */
private Calendar getTimeCalendar(String time) {
    SimpleDateFormat simpleDate;
    Calendar cal = Calendar.getInstance();
    java.util.Date resultDate = null;
    if(time != null && !time.isEmpty()) {
        simpleDate = new SimpleDateFormat("hh:mm a");
        try {
            resultDate = simpleDate.parse(time);
        }catch(ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(resultDate);
    }

    return cal;
}

}
