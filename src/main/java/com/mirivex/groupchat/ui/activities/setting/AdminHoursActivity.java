/*
 * Edits a group's admin hours and saves them together with the group's other settings. The member
 * and group config come from the launching intent. Only when the member's role label is "leader"
 * are the stored times and on/off flag loaded into the view and later sent. Tapping either time
 * row opens a 12-hour time picker whose choice is formatted by updateTime. Both the back arrow and
 * Done run UpdateGroupSettingsTask, which posts the settings and, on success, returns the new
 * values to the caller and closes.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class AdminHoursActivity extends BaseFrameActivity implements View.OnClickListener {

    private Context mContext;
    private GroupConfig groupConfig;
    private GroupMember groupMember;
    private ImageButton commonTopbarLeftarrow;
    private TextView tvFrom, tvTo, tvAdminHours;
    private LinearLayout layoutFrom, layoutTo;
    private CheckBox chkAvailableHours;
    /**
     * Set by submitRequest on the worker thread from the two time labels and read later in
     * onPostExecute, so the returned intent holds the values actually sent.
     */
    private String startTime, endTime;
    public String mCurrentPhotoPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_group_settings_ava_hour);
        mContext = AdminHoursActivity.this;
        Intent intent = getIntent();
        groupMember = intent.getParcelableExtra("key_group_members");
        groupConfig = intent.getParcelableExtra("key_group_config");
        // Role labels are compared ignoring case, so "Leader" or "LEADER" also qualifies.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader")) {
            titleTextView.setText("Edit Hours");
        }
        commonTopbarLeftarrow = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Done");
        layoutFrom = (LinearLayout) findViewById(R.id.layout_from);
        layoutTo = (LinearLayout) findViewById(R.id.layout_to);
        tvTo = (TextView) findViewById(R.id.tv_to);
        tvFrom = (TextView) findViewById(R.id.tv_from);
        tvAdminHours = (TextView) findViewById(R.id.tv_available_hours);
        chkAvailableHours = (CheckBox) findViewById(R.id.chk_available_hours);
        progressBar.setVisibility(View.GONE);
        // For other roles the time labels keep their layout text and the checkbox is not made
        // visible here.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader")) {
            tvTo.setText(groupConfig.getEndTime());
            tvFrom.setText(groupConfig.getStartTime());
            tvAdminHours.setText("Admin Hours");
            chkAvailableHours.setVisibility(View.VISIBLE);
            // The flag is a string, and only exactly "1" checks the box.
            if (groupConfig.getIsAvailableHoursOn().equals("1")) {
                chkAvailableHours.setChecked(true);
            } else {
                chkAvailableHours.setChecked(false);
            }
        }
        // attach listener event
        commonTopbarLeftarrow.setOnClickListener(this);
        forwardTextView.setOnClickListener(this);
        layoutFrom.setOnClickListener(this);
        layoutTo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_from) {
            // Each picker opens at the current time, not at the time already shown, and the false
            // argument requests 12-hour mode.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    tvFrom.setText(updateTime(selectedHour, selectedMinute));
                }
            }, hour, minute, false);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();

        } else if (v.getId() == R.id.layout_to) {
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    tvTo.setText(updateTime(selectedHour, selectedMinute));
                }
            }, hour, minute, false);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        } else if (v.getId() == R.id.common_topbar_leftarrow) {
            new UpdateGroupSettingsTask().execute();
        } else if (v.getId() == R.id.common_topbar_righttext) {
            new UpdateGroupSettingsTask().execute();
        }
    }

    /**
     * Formats the given hour and minute as a 12-hour time with AM/PM.
     */
    private String updateTime(int hours, int mins) {
        // Converts 24-hour input to 12-hour form: 0 becomes 12 AM, 12 stays as 12 PM, and 13 to 23
        // drop by 12 and become PM. Both parts are padded to two digits, e.g. (0, 5) gives "12:05
        // AM", (15, 7) gives "03:07 PM" and (9, 45) gives "09:45 AM".
        String timeSet = "AM";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
        } else if (hours == 12) {
            timeSet = "PM";
        }

        return (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" + (mins < 10 ? "0" + mins : String
                .valueOf(mins)) + " " + timeSet;
    }

    /**
     * Update group settings.
     */
    private String submitRequest() {

        // Called only from UpdateGroupSettingsTask.doInBackground; it reads the checkbox and time
        // labels and returns the raw response.
        String strResponse = null;
        String feedUrl = null;
        // Fill the parameters.
        Map<String, String> paramsMap = new HashMap<>();
        String availableHour = "0";
        if (chkAvailableHours.isChecked()) {
            availableHour = "1";
        }
        startTime = tvFrom.getText().toString();
        endTime = tvTo.getText().toString();
        paramsMap.put("uid", Constants.GroupUID);
        paramsMap.put("gid", groupConfig.getGroupId());
        // Direct-reply and age-limit flags are resent unchanged from groupConfig alongside the
        // hours.
        paramsMap.put("dr", groupConfig.getIsDirectRepliesOn());
        paramsMap.put("ag", groupConfig.getIsMemberAgeLimitOn());
        // Hours fields are included only for leaders, so other roles submit the remaining settings
        // without ah, st or et.
        if (groupMember.getRoleLabel().equalsIgnoreCase("leader")) {
            paramsMap.put("ah", availableHour);
            paramsMap.put("st", startTime);
            paramsMap.put("et", endTime);
        }
        paramsMap.put("tz", TimeZone.getDefault().getID());
        paramsMap.put("action", "settings");
        // Update url.
        feedUrl = Constants.buildFeedUrl(mContext, R.string.group_settings_feed);
        strResponse = NetworkUtils.getNetworkResponse(feedUrl, NetworkUtils.getEntity(paramsMap));
        return strResponse;
    }

    //Task to save the group settings.
    class UpdateGroupSettingsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            Gson gson = new Gson();
            Group group = null;
            // A malformed reply is treated the same as a missing one and shows the generic failure
            // message.
            try {
                group = gson.fromJson(s, Group.class);
            } catch (JsonParseException e) {
                group = null;
            }
            if (group != null) {
                if (group.getRc() == 0) {
                    Toast.makeText(mContext, "Group settings updated successfully.", Toast.LENGTH_SHORT).show();
                    // The caller receives "1" or "0" for the checkbox plus the times that were
                    // sent, under the keys AvailableHoursOn, from_date and to_date.
                    Intent returnIntent = new Intent();
                    String availableHour = "0";
                    if (chkAvailableHours.isChecked()) {
                        availableHour = "1";
                    }
                    returnIntent.putExtra("AvailableHoursOn", availableHour);
                    returnIntent.putExtra("from_date", startTime);
                    returnIntent.putExtra("to_date", endTime);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // A nonzero rc shows the server's message and keeps the screen open, so the
                    // user can change values and try again.
                    Toast.makeText(mContext, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Unable to update group settings", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
