/*
 * Shows one sport's game schedule as a list. onResume builds a feed URL from either the sport ID
 * or an entry GUID, plus a stored campus ID, and starts a DownloadOrRetreiveTask that fills the
 * shared scheduleParser and reports back through onFeedRetrevied. A 200 result with games fills
 * the list through CustomAdapter and can show a subscribe button; any other result opens a dialog
 * whose OK retries the download without the campus filter. Tapping a row opens a details screen,
 * and the forward button offers to copy every parsed game into the device calendar. The parser is
 * the download target and also the data source for the list, row clicks and calendar export.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Model.Game;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsScheduleDetails;
import com.talredex.Mirivex.XAthletics.Parser.ScheduleParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleEvent extends BaseFrameActivity implements OnFeedRetreivedListener {

    public static final String TAG = "AthleticsSchedule"; 
	/**
	 * Notification ID that onCreate cancels, so a posted notification with this ID is removed when
	 * the schedule opens.
	 */
	static final private int C2DM_ID = 9999;
	private ScheduleParser scheduleParser;

	// GUI
	RelativeLayout newsLayout = null;
	RelativeLayout scheduleLayout = null;
	LinearLayout fullLayout = null;
	RelativeLayout progress_layout = null;
	private ListView listview;
	String GameName = null;
	String SportId = null;
	int gamepostion = 0;

	// dialog			
	static boolean finish_flag = false;
	
	/**
	 * True when the intent carried a guid longer than three characters; it switches to the entry
	 * feed, turns caching off and takes the title from TitleBarName.
	 */
	private boolean isGUIDSet = false;
	private Bundle extra;
	private String strGUID;
	
	private DownloadOrRetreiveTask downloadTask;

	private boolean isAccessibilityEnabled = false;
	private boolean isAthleticsNewsEnabled = true;
	private boolean useScheduleSubscribe = true;

	/**
	 * Creating the parser here gives onResume an empty schedule on first show, so the first resume
	 * always starts a download.
	 */
	public ScheduleEvent() {
		scheduleParser = new ScheduleParser();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_scheduleevent_main);
		context = this;
		
		isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();

		Intent intent = getIntent();
		// Every setting below is read from these extras, so the launching intent is expected to
		// carry them.
		extra = intent.getExtras();
		
		useScheduleSubscribe = getResources().getBoolean(R.bool.useScheduleSubscribe);
		// Bundle.getBoolean returns false for a missing key, so callers that omit this flag get
		// the news strip hidden.
		isAthleticsNewsEnabled = extra.getBoolean("AthleticsNewsEnabled");
		GameName = extra.getString("GameName");
		SportId = extra.getString("SportId");
		
		// Callers may pass the sport under either "SportId" or "SportID"; the second spelling is
		// only a fallback.
		if(SportId == null)
		{
			SportId = extra.getString("SportID");
		}
		
		 strGUID = extra.getString("guid");
		// Only a guid longer than three characters counts; a three-character guid is treated as
		// absent and the sport feed is used.
		if(strGUID != null && strGUID.length()>3)
		{
			 isGUIDSet = true;
			 scheduleParser = new ScheduleParser();
			 GameName = extra.getString("TitleBarName");
		}
		else
		{
			isGUIDSet = false;
		}
		Utils.setTopBarStyle(this, R.id.xathletics_schedulemain_leftHalftone, R.id.xathletics_schedulemain_leftShine); 
		Utils.setTopBarStyle(this, R.id.xathletics_schedulemain_rightHalftone, R.id.xathletics_schedulemain_rightShine);
		setActivityTitle(GameName);

		fullLayout = (LinearLayout) this.findViewById(R.id.xathletics_schedulemain_full_layout);
		fullLayout.setBackgroundColor(Color.BLACK);
		
		if(isAthleticsNewsEnabled == false)
		{
			fullLayout.setVisibility(View.GONE);
		}
		else
		{
			fullLayout.setVisibility(View.VISIBLE);
		}
			
		newsLayout = (RelativeLayout) this.findViewById(R.id.xathletics_schedulemain_left_layout);
		newsLayout.setOnClickListener(NewsLayoutListener);
		
		this.findViewById(R.id.xathletics_schedulemain_leftShine).setOnClickListener(NewsLayoutListener);

		scheduleLayout = (RelativeLayout) this.findViewById(R.id.xathletics_schedulemain_right_layout);

		listview = (ListView) findViewById(R.id.xathletics_schedulemain_list);
		
		// The blue tab colours are only applied when accessibility is off; accessibility mode
		// instead gets thick black list dividers below.
		if(!isAccessibilityEnabled)
		{
			newsLayout.setBackgroundResource(R.color.hilite_blue);
			scheduleLayout.setBackgroundResource(R.color.mirivex_blue);
		}

		if(isAccessibilityEnabled)
		{
			listview.setDivider(getResources().getDrawable(R.color.black));
			listview.setDividerHeight(2);
		}
		
		Utils.enableFocusToList(context, listview);

		setFocusFlowToBB(listview, R.id.xathletics_schedulemain_list);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(C2DM_ID);
	}
	public void onDestroy()
	{
		super.onDestroy();
		
		if(downloadTask != null)
			downloadTask.cancel(true);
			
		scheduleParser = null;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Mode 0 is a private preferences file; the "none" default means no campus has been
		// chosen, and it then stays out of the feed parameters.
		SharedPreferences campusPrefs = getSharedPreferences("u360prefs", 0);
		String athleticsCampusID = campusPrefs.getString("athleticsCampusID", "none");

		
		// A download starts only when nothing has been parsed yet, so returning to this screen
		// after a successful load reuses the list without fetching again.
		if(scheduleParser == null || scheduleParser.getSchedule().getGameCount() == 0)
		{	
			
			progressBar.setVisibility(View.VISIBLE);
			
			List<NameValuePair> params = null;
			String url;
			
			if (isGUIDSet==false) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("s", SportId));
				
				if(!athleticsCampusID.equals("none")) {
	            	params.add(new BasicNameValuePair("CampusId", athleticsCampusID));
	            }
				
				url = Utils.buildFeedUrl(this, R.string.athleticsScheduleFeed, params);
			} else {
				params = new ArrayList<NameValuePair>();
				
				
				params.add(new BasicNameValuePair("guid", strGUID));
				
				// Unlike the sport feed branch, the entry feed branch also skips an empty campus
				// ID.
				if(!athleticsCampusID.equals("none") && !athleticsCampusID.isEmpty()) {
	            	params.add(new BasicNameValuePair("CampusId", athleticsCampusID));
	            }
				
				url = Utils.buildFeedUrl(this, R.string.athleticsEntryFeed, params);
			}
			
			// The cache key joins campus and sport, so campus "12" and sport "7" give
			// "Athletics_Schedule_12_7" and each pair gets its own key.
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Schedule_"+athleticsCampusID+"_"+SportId, null, url, scheduleParser, false, this);
			
			if(isGUIDSet==true) {
				// entry feeds are not cached
				downloadTask.setCacheMode(false);
			}
			
			downloadTask.execute();
		}
	}

	private void setList() 
	{	
		// The adapter is handed the parser's own game list, so row positions match indexes into
		// getGames() used by the click handler.
		listview.setAdapter(new CustomAdapter(this, scheduleParser.getSchedule().getGames(), R.layout.xathletics_scheduleevent_row));
		
		
		// The forward button becomes a subscribe button only when the resource flag allows it and
		// at least one game was parsed.
		if(useScheduleSubscribe && scheduleParser.getSchedule().getGameCount() > 0) {
			forwardTextView.setText(getResources().getString(R.string.subscribeString));
			forwardTextView.setVisibility(View.VISIBLE);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				Game game = scheduleParser.getSchedule().getGames().get(position);

				Intent i = new Intent(ScheduleEvent.this.context, SportsScheduleDetails.class);
				i.putExtra("GameName", GameName);
				i.putExtra("Title", game.getTitle());
				i.putExtra("Opponent", game.getOpponent());

				// Both formats use the default locale, giving a short month name, two-digit day
				// and four-digit year, then the full weekday name.
				SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");
				String StartDate = format.format(game.getDate());
				i.putExtra("EventDate", StartDate);

				format = new SimpleDateFormat("EEEE");
				String StartDay = format.format(game.getDate());
				i.putExtra("EventDay", StartDay);

				i.putExtra("EventLocation", game.getLocation());
				i.putExtra("EventTime" , game.getEventTime());
				i.putExtra("EventTimeOverride" , game.getTimeOverride());
				
				startActivityForResult(i, 0);
			}
		});
	}



	/**
	 * Returns the third space-separated word, a space, then the second word with its trailing
	 * space if one follows; "w1 w2 w3 w4" gives "w3 w2 ". With one space, "x y" gives " y", and
	 * with no space the result is a single space.
	 */
	public String getDateString(String str) {
		StringBuilder sb=new StringBuilder();//Declaring Stringbuilder object
		StringBuilder year=new StringBuilder();//Declaring Stringbuilder object

		char c;
		int space=0; 

		Log.e(getClass().getSimpleName(), " Date in Getview str " + str);

		// On the second space the inner loop copies the next word into year and moves i onto the
		// space that ends it; later spaces only raise the counter.
		for(int i=0;i<str.length();i++) {
			
			c=str.charAt(i);
			
			if(c!=' ') {
				sb.append(c);//appends every non-space character

			} else {
				space++;
				if(space==2) {

					for(int j=i+1;j<str.length();j++) {
						char y=str.charAt(j);
						
						if(y!=' ') {
							year.append(y);// appends the word after the second space
						} else {
							i=j;
							break;
						}
					}
				}
			}
		}

		year.append(' ');
		// The second pass skips the first word and copies the word after the first space,
		// including that word's trailing space, then stops.
		for(int k=0;k<str.length();k++) {
			char d=str.charAt(k);
			if(d!=' ') {
				sb.append(d);//appends the part before the first space
			} else {
				while(k<str.length()) {
					k=k+1;	
					if(k>=str.length()) {
						break;
					}
					char e=str.charAt(k);
					year.append(e);//appends the word after the first space, including its trailing space
					if(e==' ') {
						break;
					}//end of if
				}//end of while loop
				break;//stop after the first space
			}//end of else
		}//end of for loop
		return year.toString();
	}
	
	
	/**
	 * Passes all of this screen's extras on to the news screen and finishes, so switching tabs
	 * replaces this screen instead of stacking it.
	 */
	private View.OnClickListener NewsLayoutListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent(ScheduleEvent.this, AthleticsNews.class);
			i.putExtras(extra);
			startActivityForResult(i,0);
			finish();
		}
	};


	@Override
	public void onFeedRetrevied(int mode) {
		// Status 200 with games fills the list; 200 with no games shows a toast; any other status
		// opens dialog 1, whose OK leads to onNoDataDialogOKClicked.
		if (mode == 200) {
			if(scheduleParser.getSchedule().getGameCount() > 0) {
				setList();
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.schedule_none, Toast.LENGTH_LONG).show();
			}
		} else {
			
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}		
	}
	
	@Override
	protected void onNoDataDialogOKClicked() {
		// The retry uses only the sport parameter and the plain "Athletics_Schedule" cache key,
		// and it takes the sport feed even when this screen was opened with a guid.
		progressBar.setVisibility(View.VISIBLE);
		
		//retry without the campus filter
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("s", SportId));
		
		String url = Utils.buildFeedUrl(this, R.string.athleticsScheduleFeed, params);
		downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Schedule", null, url, scheduleParser, false, this);
		downloadTask.execute();
	}
	
	
	@Override
	protected void onBackButtonPressed(View v) {
		
		// Back navigation is handed to BackButtonListener together with the guid, which is null
		// when the screen was opened by sport.
		BackButtonListener listernter = new BackButtonListener();
		listernter.finish( (ApplicationController)getApplication() , ScheduleEvent.this,strGUID);
		
	}
	
	@Override
	protected void onForwardButtonPressed(View v)
	{
		
		super.onForwardButtonPressed(v);
		
		// Without parsed games the forward button does nothing beyond the base behaviour and no
		// dialog appears.
		if (scheduleParser == null || scheduleParser.getSchedule().getGameCount() == 0) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
       	
       	builder.setMessage(getResources().getString(R.string.scheduledialogString))
       		   .setPositiveButton("Yes", dialogClickListener)
       		   .setNegativeButton("No", dialogClickListener)
       		   .show();
       	
       	
	}
	
	
	
	private DialogInterface.OnClickListener dialogClickListener =
		        new DialogInterface.OnClickListener() 
	{
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            switch (which) 
		            {
		            case DialogInterface.BUTTON_POSITIVE:
		                //Yes button clicked
		            	
		            	progressBar.setVisibility(View.VISIBLE);
		            	// The export runs inside this click handler and hides the progress bar
		            	// again when it is done.
		            	addCalendarEvent(scheduleParser.getSchedule().getGames());
		                
		                break;

		            case DialogInterface.BUTTON_NEGATIVE:
		                //No button clicked
		                dialog.dismiss();
		                break;
		            }
		        }
	};
	
	/**
	 * Each game becomes one calendar row unless an identical row already exists. Games whose event
	 * time does not parse are skipped, and the toast at the end is shown regardless.
	 */
	private void addCalendarEvent(ArrayList<Game> games)
	{
		for (Game g : games) {
			String title = g.getTitle();
			String opponent = g.getOpponent();
			String eventtime = g.getTimeOverride();
			String eventLocation = g.getLocation();
				
			String dateStr = g.getEventTime();
			// The event time must match this RFC 822 style pattern in the US locale; kk is the
			// 1-24 hour field.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZ", Locale.US);	
			Date javaDate = null;
			try {
				javaDate = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace ();
				continue;
			}
            
            ContentValues entry = new ContentValues();
            // Every event goes into the calendar whose ID is 1.
            entry.put("calendar_id", 1);
            
            // The time override is appended only when longer than two characters: "TBA" makes
            // "Title, TBA", but "PM" is ignored.
            if (eventtime != null && eventtime.length() > 2){
            	title += ", " + eventtime;
            }
            
            entry.put("title", title);
            
            String description = "";
            
            // The opponent must be non-null here; an empty opponent simply leaves out the first
            // description line.
            description += !opponent.isEmpty() ? "Opponent: " + opponent + "\n" : "";
            description += "Game: "+GameName;
            
            
            entry.put("description", description);
            entry.put("eventLocation", eventLocation);
            
            // Start and end are the same instant, so each entry has zero duration.
            entry.put("dtstart", javaDate.getTime());
            entry.put("dtend", javaDate.getTime());
            
            entry.put("allDay", 0);
            entry.put("hasAlarm", 0);
            
            entry.put("eventTimezone", TimeZone.getDefault().getID());
            
            
            Uri calendarUri = null;
            
            // API level 8 and later use the com.android.calendar authority; older releases use the
            // plain calendar authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {       
                calendarUri = Uri.parse("content://com.android.calendar/events");            
            } else {           
                calendarUri = Uri.parse("content://calendar/events"); 
            }
            
            boolean entExist = false;
            
	        try {

	            // The duplicate check matches calendar 1, the final title including any appended
	            // override, the location and the exact start millis. A failed query is logged and
	            // counts as not found, so the event is inserted.
	            String[] params = {"1", title,eventLocation, String.valueOf(javaDate.getTime()) };
		    	Cursor cur = context.getContentResolver().query(calendarUri, null, "((calendar_id = ?) AND (title = ?) AND (eventLocation = ?)AND (dtstart = ?))", params, null);
		    	entExist = cur.getCount()>0 ? true : false;
		    	cur.close();
	        	
	        } catch(Exception e) {
	            android.util.Log.e("Schedule", e.getMessage());
	        }
            
            if (entExist) { 
            	// already in the calendar
            } else {
            	context.getContentResolver().insert(calendarUri, entry);
            }
        	
        }
		
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, "All Schedules saved in Calendar!", Toast.LENGTH_SHORT).show();
		
	}
	
	
	//###########################################  Adapter class for list ##########################################
	
	class CustomAdapter extends ArrayAdapter<Game> {
		
		/**
		 * The list, the row layout ID and the hosting activity are kept for getView; the activity
		 * must also be a BaseActivity.
		 */
		ArrayList<Game> games;
		int resource;
		Activity context;
		
		CustomAdapter(Activity context, ArrayList<Game> games, int resource) {
			super(context, resource, games);
			
			this.context = context;
			this.resource = resource;
			this.games = games;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when there is none to recycle; recycled rows keep older
			// padding and colours, which the steps below reset.
			if(convertView == null)
				convertView = context.getLayoutInflater().inflate(resource, null);

			// Unless the wheel bottom bar is used, the last row gets 60dp of bottom padding (120px
			// at density 2.0). Other rows are set to zero so a recycled last row loses the
			// padding.
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
				if (position == getCount() - 1) {
					convertView.setPadding(0, 0, 0, (int)(ApplicationController.density * 60));
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			
			if(!isAccessibilityEnabled)
			{
				RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.xathletics_schedulerow_mainlayout);
				// When accessibility is off, odd rows are light gray and even rows white.
				if(position%2 != 0)
	            {
	    		   mainLayout.setBackgroundColor(Color.LTGRAY);
	            }
	            else
	            {
	            	mainLayout.setBackgroundColor(Color.WHITE);
	            }
			}
			
			TextView EventTitle = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_EventTitle);
			TextView EventDate = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_eventdate);
			TextView EventTime = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_eventtime);
			TextView EventLocation = (TextView) convertView.findViewById(R.id.xathletics_schedulerow_EventLocation);
			TextView EventHomeScore = (TextView)convertView.findViewById(R.id.xathletics_schedulerow_HomeScore);
			TextView EventOppScore = (TextView)convertView.findViewById(R.id.xathletics_schedulerow_OpponentScore); 
			TextView EventResult =(TextView)convertView.findViewById(R.id.xathletics_schedulerow_EventResult); 		
			TextView DashResult = (TextView)convertView.findViewById(R.id.xathletics_schedulerow_dash);

			Game game = games.get(position);

			if ( game != null ) {

				EventTitle.setText(game.getOpponent());

				String EventTimeStr = game.getEventTime();

				EventDate.setText(Utils.getAthleticsScheduleDate(EventTimeStr));

			    EventTimeStr = Utils.getNewsTimeZoneTime(game.getEventTime());
				
				// The time text is chosen in order: "DontShow" gives a blank, a 00:00:00 time part
				// gives "TBD", and otherwise the converted time is shown in upper case. Any
				// non-empty override then replaces all three.
				if(game.getEventTime().equalsIgnoreCase("DontShow") == true)
				{
					EventTime.setText(" ");
				} 
				else if (getTimeString(game.getEventTime()).trim().equalsIgnoreCase("00:00:00") == true) {
					EventTime.setText("TBD");
				}
				else
				{
					
					EventTime.setText(EventTimeStr.toUpperCase());
				}

				String overrideTimeStr = game.getTimeOverride();

				if(overrideTimeStr != null && overrideTimeStr.equalsIgnoreCase("") == false)
				{
					EventTime.setText(overrideTimeStr);	
				}

				EventLocation.setText(game.getLocation());
				EventHomeScore.setText(game.getHomeScore());
				EventOppScore.setText(game.getOpponentScore());


				String resultStr = game.getResult();

				EventResult.setText(resultStr);

				// The dash between the scores and the result appears only when there is a result.
				if(resultStr.equalsIgnoreCase(""))
					DashResult.setText(" ");
				else
					DashResult.setText("-");
				

			} else {
				EventTitle.setText("");
				EventDate.setText("");
				EventTime.setText("");
				EventLocation.setText("");
				EventHomeScore.setText("");
				EventOppScore.setText("");
				EventResult.setText("");
			}

			// The finished row is passed through the hosting activity's getCustomRow, and the view
			// it returns is what the list shows.
			BaseActivity base = (BaseActivity)context;
			return base.getCustomRow(context, convertView);
		}
	}	
}
