/*
 * Shows one sport's game schedule as a list, with a detail screen for each game and an option to
 * copy every game into the device calendar. On each resume retreiveFeed starts a
 * DownloadOrRetreiveTask that fills scheduleParser, unless the parser already holds games.
 * onFeedRetrevied then either builds the list through setList and the inner CustomAdapter, or
 * reports an empty or failed response. scheduleParser is the shared state: it decides whether to
 * download, it backs the adapter rows, and it supplies the games that the forward-button dialog
 * passes to addCalendarEvent.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.CalendarUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Mirivex.XAthletics.Model.Game;
import com.talredex.Mirivex.XAthletics.Parser.ScheduleParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The listView, progressBar, forwardTextView, context, bottomBarType and isAccessibilityEnabled
 * fields used below are not declared here, so they come from the inherited classes.
 */
public class SportsSchedule extends TopNavStyler {

    /**
     * Both values come from the launching intent and are passed on to the top-nav picker, and
     * strGameName also goes to the detail screen; strSportID is the "s" feed parameter and part of
     * the download key.
     */
    private String strGameName;
    private String strSportID;
    /**
     * The parser is created with the activity, so games loaded on one resume are still there on
     * the next one, and retreiveFeed then skips the download.
     */
    protected ScheduleParser scheduleParser = new ScheduleParser();
    private CustomAdapter listAdapter;

    /**
     * The resource value read in onCreate replaces this default and controls whether the subscribe
     * button appears.
     */
    private boolean useScheduleSubscribe = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        strGameName = getIntent().getStringExtra("GameName");
        strSportID = getIntent().getStringExtra("SportID");

        useScheduleSubscribe = getResources().getBoolean(R.bool.useScheduleSubscribe);
        setActivityTitle(strGameName);
        // Rows carry their own alternating backgrounds, so the list divider is removed.
        listView.setDividerHeight(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but retreiveFeed only downloads when no games are loaded yet.
        retreiveFeed();
    }

    /**
     * Left empty because taps are handled by the item click listener that setList installs.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    protected void onTopNavClicked(View view, SubModuleData.SubModule item) {
        Log.d("Test", ""+item.getSubModuleID());
        // Tapping the segment already shown does nothing; any other segment opens its activity and
        // finishes this one so the screens do not stack.
        if (!item.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())) {

            startActivity(AthleticsTopNavActivitiyPicker.pickActivity(this, item, subModuleItems, strGameName, strSportID));
            finish();
        }
    }

    @Override
    protected void retreiveFeed() {

        SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
        // "none" marks a missing campus; onFeedRetrevied writes "none" back when the feed returns
        // no games.
        String campusID = prefs.getString("athleticsCampusID", "none");

        // Downloads only when the parser is null or holds zero games, so a loaded schedule is
        // never refetched while this activity lives.
        if (scheduleParser == null || scheduleParser.getSchedule().getGameCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);

            List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
            keyValuePairs.add(new BasicNameValuePair("s", strSportID));
            // CampusId is sent only when a real, non-empty campus ID is stored.
            if (!campusID.equals("none") && !campusID.isEmpty()) {
                keyValuePairs.add(new BasicNameValuePair("CampusId", campusID));
            }
            String feedURL = Utils.buildFeedUrl(this, R.string.athleticsScheduleFeed, keyValuePairs);
            // The key combines a fixed prefix and the sport ID, so sport "12" uses
            // "Athletics_Schedule_12" and each sport keeps separate data.
            downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Schedule_" + strSportID, null, feedURL, scheduleParser, false, this);
            downloadTask.execute();
        }
    }

    @Override
    protected void setList() {
        progressBar.setVisibility(View.GONE);

		listView.setSelector(R.drawable.list_view_normal_selector);

        // The adapter is given the parser's own games list, so the rows and the click handler read
        // the same Game objects.
        listAdapter = new CustomAdapter(this, scheduleParser.getSchedule().getGames(), R.layout.xathletics_scheduleevent_row);

        listView.setAdapter(listAdapter);

        // The subscribe button is shown only when the feature is enabled and there is at least one
        // game to export.
        if (useScheduleSubscribe && scheduleParser.getSchedule().getGameCount() > 0) {
            forwardTextView.setText(getResources().getString(R.string.subscribeString));
            forwardTextView.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game schedule = listAdapter.getItem(position);
                Intent browseIntent;
                browseIntent = new Intent(context, SportsScheduleDetails.class);
                browseIntent.putExtra("GameName", strGameName);
                browseIntent.putExtra("Title", schedule.getTitle());
                browseIntent.putExtra("Opponent", schedule.getOpponent());
                // Both formats use the default locale: "MMM dd yyyy" gives an abbreviated month, a
                // two-digit day and the year, and "EEEE" gives the full weekday name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                browseIntent.putExtra("EventDate", dateFormat.format(schedule.getDate()));
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                browseIntent.putExtra("EventDay", dayFormat.format(schedule.getDate()));
                browseIntent.putExtra("EventLocation", schedule.getLocation());
                browseIntent.putExtra("EventTime", schedule.getEventTime());
                browseIntent.putExtra("EventTimeOverride", schedule.getTimeOverride());
                startActivityForResult(browseIntent, 0);
            }
        });

        listView.requestLayout();
        listView.invalidate();
        listView.setVisibility(View.VISIBLE);

        setListPositon();
    }

    @Override
    public void onFeedRetrevied(int responseCode) {
        // A 200 response with games builds the list. A 200 response with no games shows a toast
        // and resets the stored campus ID, so the next request omits CampusId. Any other code
        // hides the spinner and shows dialog 1.
        if (responseCode == 200) {
            if (scheduleParser.getSchedule().getGameCount() > 0) {
                this.setList();
            } else {
                progressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(this, R.string.schedule_none, Toast.LENGTH_LONG);
                toast.show();
                SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("athleticsCampusID", "none");
                prefsEditor.commit();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(1);
        }
    }

    @Override
    protected String getCurrentCodeSegmentIdentifier() {
        return "athletics_schedule";
    }

    class CustomAdapter extends ArrayAdapter<Game> {
        Activity context;
        ArrayList<Game> games;
        int resource;

        CustomAdapter(Activity context, ArrayList<Game> games, int resource) {
            super(context, resource, games);
            this.context = context;
            this.resource = resource;
            this.games = games;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a view is inflated only when there is none to reuse.
            if (convertView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(resource, null);
            }

            // unless the wheel bottom bar is used, give the last row bottom padding
            if (bottomBarType != R.layout.ui_bottombar_wheel) {
                // The last row gets 40 dp of bottom padding (40 × density, so 80 px at density
                // 2.0); other rows reset to zero because a recycled view may still carry that
                // padding.
                if (position == (getCount() - 1)) {
                    convertView.setPadding(0, 0, 0, (int) (ApplicationController.density * 40));
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }
            }

            if (!isAccessibilityEnabled) {
                RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.xathletics_schedulerow_mainlayout);
                // Odd positions are white and even ones gray, giving alternating rows; this is
                // skipped when accessibility is enabled.
                if (position % 2 != 0) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.gray));
                }
            }
            TextView title = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_EventTitle); // category name
            title.setText(games.get(position).getCategory().getName());

            TextView day = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_eventdate);  // game date
            String gameDateString = games.get(position).getEventTime();

            // The date text is derived from the game's event-time string, not from a separate date
            // field.
            gameDateString = Utils.getAthleticsScheduleDate(gameDateString);
            day.setText(gameDateString);

            TextView time = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_eventtime); // game time
            String eventTime = games.get(position).getEventTime();
            String localTime = Utils.getNewsTimeZoneTime(eventTime);
            // "DontShow" blanks the time, a time part of "00:00:00" shows "TBD", and otherwise the
            // converted local time is shown in upper case.
            if(eventTime.equalsIgnoreCase("DontShow")) {
                time.setText(" ");
            } else {
                if (getTimeString(eventTime).trim().equalsIgnoreCase("00:00:00"))
                    time.setText("TBD");
                else
                    time.setText(localTime.toUpperCase());
            }
            // Any non-empty time override replaces whatever time text was chosen above.
            String timeOverride = games.get(position).getTimeOverride();
            if (timeOverride != null && !timeOverride.equalsIgnoreCase(""))
                time.setText(timeOverride);

            TextView location = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_EventLocation);  // opponent name
            location.setText(games.get(position).getOpponent());
            ((TextView) convertView.findViewById(R.id.xathletics_schedulerow_HomeScore)).setText(games.get(position).getHomeScore());
            ((TextView) convertView.findViewById(R.id.xathletics_schedulerow_OpponentScore)).setText(games.get(position).getOpponentScore());
            ((TextView) convertView.findViewById(R.id.xathletics_schedulerow_EventResult)).setText(games.get(position).getResult());
            // The finished row is passed through BaseActivity.getCustomRow, so the context given
            // to this adapter has to be a BaseActivity.
            return ((BaseActivity)context).getCustomRow(context, convertView);
        }
    }

    /**
     * Returns the third space-separated token, then a space, then the second token with its
     * trailing space. For example, "A B C D" gives "C B ", and "A B" gives " B". Only the time
     * builder is returned.
     */
    @Override
    public String getDateString(String strDate) {
        StringBuilder endDate = new StringBuilder();
        StringBuilder time = new StringBuilder();
        Log.e(getClass().getSimpleName(), " Date in Getview str " + strDate);
        for (int i = 0, extraSpaceCount = 0; i < strDate.length(); i++) {
            if (strDate.charAt(i) == ' ') {
                extraSpaceCount++;
                if (extraSpaceCount == 2) {
                    for (int j = i + 1; j < strDate.length(); j++) {
                        if (strDate.charAt(j) == ' ') {
                            i = j;
                            break;
                        } else {
                            time.append(strDate.charAt(j));
                        }
                    }
                }
            } else {
                endDate.append(strDate.charAt(i));
            }
        }

        time.append(' ');
        for (int i = 0; i < strDate.length(); i++) {
            if (strDate.charAt(i) == ' ') {
                for (int j = i + 1; j < strDate.length(); j++) {
                    time.append(strDate.charAt(j));
                    if (strDate.charAt(j) == ' ') {
                        break;
                    }
                }
                break;
            } else {
                endDate.append(strDate.charAt(i));
            }
        }
        return time.toString();
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        super.onForwardButtonPressed(view);

        // The confirmation dialog opens only when there are games to export.
        if(scheduleParser != null && scheduleParser.getSchedule().getGameCount() != 0) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.scheduledialogString))
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }
    }

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Yes" shows the spinner and writes all games to the calendar on this thread; "No"
            // just dismisses the dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    progressBar.setVisibility(View.VISIBLE);
                    addCalendarEvent(scheduleParser.getSchedule().getGames());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    private void addCalendarEvent(ArrayList<Game> list) {
        //adding in calendar
        long calendarId = CalendarUtils.getCalendarId(context);
        for (Game sc : list) {

            String title = sc.getTitle();
            String desc = sc.getOpponent();
            String timeOverride = sc.getTimeOverride();
            String location = sc.getLocation();
            Date endDate = null;
            // Locale.US lets English day and month names in the event time parse whatever the
            // device language; a game whose time fails to parse is skipped by the continue.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZ", Locale.US);

            try {
                endDate = format.parse(sc.getEventTime());

            } catch (ParseException e1) {
                e1.printStackTrace();
                continue;
            }

            ContentValues cv = new ContentValues();
            cv.put("calendar_id", calendarId);
            // The override is appended only when it is longer than two characters, so "TBA" gives
            // "Title, TBA" while "PM" is dropped; the list rows instead show any non-empty
            // override.
            if (timeOverride != null && timeOverride.length() > 2) {
                title += ", " + timeOverride;
            }
            cv.put("title", title);
            // The "Opponent:" line is added only when the opponent is non-empty; the game name
            // always follows.
            cv.put("description", (desc.isEmpty() ? "" : "Opponent: " + desc + "\n") + "Game: " + strGameName);
            cv.put("eventLocation", location);

            // Start and end are the same instant, so each calendar event has zero length.
            cv.put("dtstart", endDate.getTime());
            cv.put("dtend", endDate.getTime());

            cv.put("allDay", 0);
            cv.put("hasAlarm", 0);
            cv.put("eventTimezone", TimeZone.getDefault().getID());
            Uri calanders;
            // API level 8 and above use the com.android.calendar authority, and older versions use
            // the plain calendar authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // Android API Version 8 and above
                calanders = Uri.parse("content://com.android.calendar/events");
            } else {
                calanders = Uri.parse("content://calendar/events");
            }

            // An event counts as a duplicate when its calendar, title (including any appended
            // override), location and start time all match an existing event. If the query throws,
            // isExists stays false and the event is inserted anyway.
            boolean isExists = false;
            try{
                String selection = "((calendar_id = ?) AND (title = ?) AND (eventLocation = ?)AND (dtstart = ?))";
                String[] values = {String.valueOf(calendarId), title, location, String.valueOf(endDate.getTime())};

               Cursor cur = context.getContentResolver().query(calanders, null, selection, values, null);

                // track whether to add event or not
                if(cur.getCount() > 0){
                    isExists = true;
                }else{
                    isExists = false;
                }

                cur.close();

            }catch(Exception e){
                Log.e("Schedule",e.getMessage());
            }

            if(!isExists) {
                context.getContentResolver().insert(calanders, cv);
            }

        }

        // The spinner is hidden and the toast shown once, after the loop has handled every game.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "All Schedules saved in Calendar!", Toast.LENGTH_SHORT).show();
    }
}
