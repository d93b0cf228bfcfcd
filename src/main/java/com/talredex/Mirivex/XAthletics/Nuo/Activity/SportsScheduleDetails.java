/*
 * Shows one sports schedule entry received through intent extras, and lets the user share it or
 * add it to the device calendar. onCreate copies the extras into fields. onResume fills the views
 * and wires the add-to-calendar row. A click on that row either asks for calendar permissions,
 * which later reach addCalendarEvent through onRequestPermissionsResult, or calls addCalendarEvent
 * at once. getData builds the share text with the same three-way date formatting as the screen,
 * and ShareDialog reads it through the ShareDataProvider methods at the end.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SportsScheduleDetails extends BaseFrameActivity implements ShareDataProvider {

    /**
     * Filled once in onCreate from the extras, then read by setDataToViews, addCalendarEvent and
     * getData; eventTime is expected in the "EEE, dd MMM yyyy kk:mm:ss ZZZ" pattern parsed below.
     */
    String strOpponent = "", strGameName, strlocation, strTitle, eventDate, eventDay, eventTime, eventTimeoverride = null;
    private ShareDialog shareDialog;
    RelativeLayout addEventLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xathletics_nuo_sportsschedule_details);

        Bundle extras = getIntent().getExtras();
        strGameName = extras.getString("GameName");
        strTitle = extras.getString("Title");
        strOpponent = extras.getString("Opponent");
        eventDate = extras.getString("EventDate");
        eventDay = extras.getString("EventDay");
        strlocation = extras.getString("EventLocation");
        eventTime = extras.getString("EventTime");
        eventTimeoverride = extras.getString("EventTimeOverride");

        setActivityTitle(strGameName);

        // The activity is both the context and the data provider, so the dialog calls back into
        // getData and the is*Enabled methods.
        shareDialog = new ShareDialog(this, this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.showDialog();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is WRITE_CALENDAR because it comes first in the
        // requested array; the request code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addCalendarEvent();
        }
    }

    /**
     * Parses eventTime, builds a zero-length event in calendar 1, and looks for an event in that
     * calendar with the same title, location and start time. It inserts only when that lookup
     * finds nothing.
     */
    private void addCalendarEvent() {
        boolean  eventexists = false;
        // kk is the 1-24 hour field, and ZZZ expects a numeric offset such as +0000;
        // Locale.ENGLISH keeps day and month names matching whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZ", Locale.ENGLISH);
        Date eventdate;
        try {
            eventdate = format.parse(eventTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(SportsScheduleDetails.this, "Failed to add Schedule!", Toast.LENGTH_SHORT).show();
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.CALENDAR_ID, 1);
        String eventName = strTitle;
        // The override is used only when it is longer than two characters; an override of "7 PM"
        // turns the title "T" into "T, 7 PM".
        if(eventTimeoverride!=null && eventTimeoverride.length()>2)
            eventName = eventName+", "+eventTimeoverride;
        cv.put(CalendarContract.Events.TITLE, eventName);
        String desclocation = "";
        // The description is "Opponent: <opponent>" plus a newline and "Game: <game>", and the
        // opponent line is dropped when that string is empty.
        if(!strOpponent.isEmpty())
                desclocation = "Opponent: "+strOpponent+"\n";
        desclocation += "Game: "+strGameName;
        cv.put(CalendarContract.Events.DESCRIPTION, desclocation);
        cv.put(CalendarContract.Events.EVENT_LOCATION, strlocation);
        // Start and end are the same epoch-millisecond instant, so the event has no duration; the
        // parsed offset has already been applied, so the instant is absolute.
        cv.put(CalendarContract.Events.DTSTART, eventdate.getTime());
        cv.put(CalendarContract.Events.DTEND, eventdate.getTime());
        cv.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for false, 1 for true
        cv.put(CalendarContract.Events.HAS_ALARM, 0); // 0 for false, 1 for true

        // The device zone only controls how the calendar displays the event, because DTSTART is
        // already absolute.
        String timeZone = TimeZone.getDefault().getID();
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

        Uri CALENDAR_URI;
        // Devices before API 8 use the older calendar provider authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            CALENDAR_URI = Uri.parse("content://com.android.calendar/events");
        else
            CALENDAR_URI = Uri.parse("content://calendar/events");
        try {

            String whereclause = "((" + Events.CALENDAR_ID + " = ?) AND ("
                    + Events.TITLE + " = ?) AND (" + Events.EVENT_LOCATION + " = ?)"+
                    "AND (" + Events.DTSTART + " = ?))";

            // The arguments must follow the placeholder order. The title includes any override, so
            // the lookup matches the title that the insert writes.
            String wherearg[] = new String[]{"1", eventName,strlocation,String.valueOf(eventdate.getTime())};

            Cursor cursor = context.getContentResolver().query(CALENDAR_URI, null,whereclause, wherearg, null);
            if (cursor.getCount() > 0) {
                eventexists = true;
            }
            cursor.close();
        }catch (Exception c){
            // If the lookup fails, eventexists stays false and the insert below still runs.
            Log.e("Schedule",c.getMessage());
        }

        if(!eventexists) {
            context.getContentResolver().insert(CALENDAR_URI, cv);
            Toast.makeText(SportsScheduleDetails.this, "Schedule saved in Calendar!", Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(SportsScheduleDetails.this, "Schedule Already saved in Calendar!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the views and the click listener are rebuilt each time the
        // screen returns.
        setDataToViews();
    }

    @SuppressWarnings("deprecation")
    private void setDataToViews() {
        setData(R.id.xathletics_sportsschedule_title, strTitle);
        setData(R.id.xathletics_sportsschedule_location, strlocation);
        addEventLayout = (RelativeLayout) findViewById(R.id.xathletics_sportsschedule_addEvent);

        // When the checkPermissions flag is false, the add-to-calendar row is hidden and no
        // listener is set.
        if (!getResources().getBoolean(R.bool.checkPermissions)) {
            addEventLayout.setVisibility(View.GONE);
        } else {
            addEventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getBoolean(R.bool.checkPermissions)) {
                        // Runtime permission is asked for only on API 23 and up; below that, the
                        // manifest grant is relied on. If permission is missing, the click ends
                        // here and the add waits for onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SportsScheduleDetails.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 101);
                            return;
                        }
                    }
                    try {
                        // Failures are only printed on this path; the path through
                        // onRequestPermissionsResult has no such catch.
                        addCalendarEvent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // With no eventTime, the raw eventDate is shown. With a usable override, the text is
        // "<day>, <Utils date> <override>". Otherwise it is "<day>, <MMM dd yyyy>, <Utils time>".
        if (eventTime == null) {
            setData(R.id.xathletics_sportsschedule_date, eventDate);
        } else {
            String gameday = Utils.getAthleticsScheduleDate(eventTime);
            if(eventTimeoverride!=null && eventTimeoverride.length()>2){
                gameday = eventDay+", "+gameday+" "+eventTimeoverride;
                setData(R.id.xathletics_sportsschedule_date,gameday);
            }
            else {
                String time = Utils.getNewsTimeZoneTime(eventTime);
                gameday = eventDay+", "+getDateMonthYear(eventTime)+", "+time;
                setData(R.id.xathletics_sportsschedule_date, gameday);
            }
        }
    }

    /**
     * Reads the same pattern that addCalendarEvent parses and returns it as "MMM dd yyyy", for
     * example a month abbreviation, a two-digit day and a four-digit year. If parsing fails, the
     * input comes back unchanged. The output uses the device locale and time zone, so the printed
     * day can differ from the day written in the input when the two offsets differ.
     */
    public static String getDateMonthYear(String _date){
        SimpleDateFormat requiredFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZ", Locale.ENGLISH);
        Date date = null;
        try {
            date = requiredFormat.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return _date;
        }
        String sdate = new SimpleDateFormat("MMM dd yyyy").format(date);
        return sdate;
    }

    private void setData(int id, String data) {
        // The id has to exist in the layout set in onCreate, or findViewById yields null.
        TextView textView = (TextView) findViewById(id);
        textView.setText(data);
    }

    @Override
    protected void onBackButtonPressed(final View button) {
        super.onBackButtonPressed(button);
        // Ends the activity after the base class handles the press.
        finish();
    }

    @Override
    public ShareData getData() {
        // Follows the same three cases as setDataToViews. Title, location and date are joined by
        // blank lines, the same text goes to both the tweet and the email body, and the opponent
        // becomes the email subject.
        ShareData shareData = new ShareData();

        shareData.setName(strTitle);
        String gameday, shareText;
        if (eventTime == null) {
            gameday = eventDate;
            shareText = strTitle + "\n\n" + strlocation + "\n\n" + gameday;
        } else {
            gameday = Utils.getAthleticsScheduleDate(eventTime);

            if (eventTimeoverride != null && eventTimeoverride.length() > 2) {
                gameday = eventDay+", "+gameday + " " + eventTimeoverride;
                shareText = strTitle + "\n\n" + strlocation + "\n\n" + gameday;
            } else {
                String time = Utils.getNewsTimeZoneTime(eventTime);
                gameday = eventDay+", "+getDateMonthYear(eventTime) + ", " + time;
                shareText = strTitle + "\n\n" + strlocation + "\n\n" + gameday;
            }
        }

        shareData.setTwitterMessage(shareText);
        shareData.setEmailBody(shareText);
        shareData.setEmailSubject(strOpponent);

        return shareData;
    }

    @Override
    public boolean isEmailEnabled() {
        // Each share channel is on only when its string resource equals "true" exactly; "True" or
        // "1" count as off.
        if (this.getResources().getString(R.string.shareEmailEnabled).equals("true"))
            return true;
        return false;
    }

    @Override
    public boolean isFacebookEnabled() {
        if (this.getResources().getString(R.string.shareFacebookEnabled).equals("true"))
            return true;
        return false;
    }

    @Override
    public boolean isSMSEnabled() {
        if (this.getResources().getString(R.string.shareSMSEnabled).equals("true"))
            return true;
        return false;
    }

    @Override
    public boolean isTwitterEnabled() {
        if (this.getResources().getString(R.string.shareTwitterEnabled).equals("true"))
            return true;
        return false;
    }

    @Override
    public String getDialogTitle() {
        // The dialog heading comes from the shareArticleTitle string resource.
        return this.getResources().getString(R.string.shareArticleTitle);
    }


}
