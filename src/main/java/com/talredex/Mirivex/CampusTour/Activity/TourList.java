/*
 * Lists the places of one tour, with tabs that open the tour map or a map-type chooser. onResume
 * either starts a feed download, passing this activity as its listener, or calls
 * onFeedRetrevied(200) directly when the TourFeed singleton already holds tours. A 200 status
 * reads the tour index from the intent and fills the list with that tour's places; any other
 * status shows the no-network dialog. Tapping a row or a map tab starts TourMap with the tour
 * index, plus the place index for a row, and finishes this screen. The chosen map type is saved in
 * shared preferences under "mapMode_tour".
 */
package com.talredex.Mirivex.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusTour.Model.Place;
import com.talredex.Mirivex.CampusTour.Model.Tour;
import com.talredex.Mirivex.CampusTour.Model.TourFeed;
import com.talredex.Mirivex.CampusTour.Parser.TourFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.QuickAction.ActionItem;
import com.talredex.Mirivex.UI.QuickAction.QuickActionBar;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class TourList extends BaseFrameActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnFeedRetreivedListener{
	private static final int DIALOG_NO_NET = 0;
	private static final String TAG = "TourListActivity";
	protected TourFeed tourFeed;
	private ListView listView;
	/**
	 * Filled by setData and read by ListAdapter for both the row count and each row's content, so
	 * it stays null until a successful feed callback.
	 */
	private ArrayList<Place> places;
	/**
	 * Read from the "tourIndex" extra (default 0) in onFeedRetrevied; it indexes
	 * tourFeed.getTours() and is passed on to TourMap.
	 */
	int tourIndex;
	private DownloadOrRetreiveTask downloadTask;
	private String strTitle;
	private int callingFromModule;
	private RelativeLayout gpsTab, listTab,showMapTab,mapTypeTab;
	/**
	 * Rebuilt on every map-type click; each action item's listener dismisses whichever bar was
	 * built last.
	 */
	protected QuickActionBar quicAction;
	private ActionItem normalMap,satelliteMap,hybridMap, terrainMap;
	/**
	 * Loaded in onCreate from "mapMode_tour", defaulting to "none".
	 */
	private String mapMode;

	// Highlights the map type tab and shows the map type chooser
	private View.OnClickListener mapTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gpsTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));
			showMapTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));
			listTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));
			mapTypeTab.setBackground(getResources().getDrawable(R.color.hilite_blue));
			// The four items must already exist, so createMapTypeActionItems has to run in
			// onCreate before this listener can fire.
			quicAction = new QuickActionBar(mapTypeTab);
			quicAction.addActionItem(normalMap);
			quicAction.addActionItem(satelliteMap);
			quicAction.addActionItem(hybridMap);
			quicAction.addActionItem(terrainMap);
			quicAction.show();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 0xFFFFFF mask drops the alpha byte and "%06X" zero-pads to six uppercase hex digits,
		// giving a "#RRGGBB" string for the darkened base blue.
		ThemeManager.setCustomColor("hilite_blue", String.format("#%06X",
				0xFFFFFF & createHiliteColor(getResources().getColor(R.color.mirivex_blue))));
		setContentPane(R.layout.campustour_tourlist_main);
		
		// Defaults to ActivityPicker.TOUR; the value becomes both the feed's "mid" parameter and
		// part of its cache name.
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TOUR);
		// The GPS button gets a click handler only when the checkPermissions boolean resource is
		// true; otherwise tapping it does nothing here.
		if(context.getResources().getBoolean(R.bool.checkPermissions))
		{
			findViewById(R.id.campustour_list_gps).setOnClickListener(this);
		}
		//Implement List Tab;
		listTab=(RelativeLayout)findViewById(R.id.campustour_list_tab_layout2);
		listTab.setOnClickListener(this);
		listTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					listTab.setBackground(getResources().getDrawable(R.drawable.image_view_border));
				else {
					listTab.setBackground(getResources().getDrawable(R.drawable.transparent_background));
					// When focus leaves, the transparent background is replaced at once by the
					// hilite_blue colour, so the list tab keeps its highlighted look.
					listTab.setBackgroundColor(getResources().getColor(R.color.hilite_blue));
				}
			}
		});
		Utils.setTopBarStyle(this, R.id.common_topbar_halftone, R.id.common_topbar_halfshine);
		Utils.setTopBarStyle(this, R.id.campustour_list_farleftHalftone, R.id.campustour_list_farleftShine);
		Utils.setTopBarStyle(this, R.id.campustour_list_leftHalftone, R.id.campustour_list_leftShine);
		Utils.setTopBarStyle(this, R.id.campustour_list_rightHalftone, R.id.campustour_list_rightShine);
		Utils.setTopBarStyle(this, R.id.campustour_list_farrightHalftone, R.id.campustour_list_farrightShine);
		
		strTitle = getIntent().getStringExtra("Title");
		if(strTitle==null)
			strTitle = getString(R.string.campusTour);
		setActivityTitle(strTitle);
		
		listView = (ListView) findViewById(R.id.campustour_list);
		// Adds 40dp of bottom padding unless the bottom bar uses the wheel layout.
		if(bottomBarType!=R.layout.ui_bottombar_wheel)
			listView.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
		listView.setSelector(R.drawable.list_view_normal_selector);
		Utils.enableFocusToList(this, listView);
		//Implement GPS Tab
		gpsTab=(RelativeLayout)findViewById(R.id.campustour_list_tab_layout1);

		showMapTab=(RelativeLayout)findViewById(R.id.campustour_list_tab_layout3);
		showMapTab.setOnClickListener(this);
		showMapTab.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                showMapTab.setBackground(getResources().getDrawable(R.drawable.image_view_border));
            else {
                showMapTab.setBackground(getResources().getDrawable(R.drawable.transparent_background));
                // Unlike the list tab, this tab goes back to the base blue when it loses focus.
                showMapTab.setBackgroundColor(getResources().getColor(R.color.mirivex_blue));
            }
        });

		//Implement Map Type Tab
		
		mapTypeTab=(RelativeLayout)findViewById(R.id.campustour_list_tab_layout4);
		mapTypeTab.setOnClickListener(mapTypeListener);
	
		ImageView mapIcon=(ImageView)findViewById(R.id.campustour_list_mapicon);
		mapIcon.setOnClickListener(mapTypeListener);
	
		// Same preferences file that setMapType writes to.
		SharedPreferences prefs=getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		mapMode=prefs.getString("mapMode_tour", "none");
		createMapTypeActionItems();
		
		if (ApplicationController.isAccessibilityEnabled()) {
			setFocusFlowRightToBB(listView, R.id.list);
			getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.campustour_list_gps,
					R.id.campustour_list_tab_layout2, R.id.campustour_list_tab_layout3, R.id.campustour_list_mapicon,
					R.id.list});
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The progress bar is hidden only in the success branch of onFeedRetrevied, so it stays
		// visible after a failure.
		progressBar.setVisibility(View.VISIBLE);
		// Runs on every resume, so a feed already held by the singleton is reused without a new
		// download.
		if(TourFeed.getInstance().getTours()==null)
		{
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mid", "" + callingFromModule));
			// The cache name combines the module ID, e.g. module 5 gives "CampusTour_5".
			downloadTask = new DownloadOrRetreiveTask(this, "CampusTour_" + callingFromModule, getResources().getString(R.string.tourFeed), Utils.buildFeedUrl(getApplicationContext(),R.string.tourFeed, param), new TourFeedParser(), false, this);
			downloadTask.execute();
		}
		else
		{
			// Passes the same status a successful download would report, so both paths share one
			// success branch.
			onFeedRetrevied(200);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadTask is still null when the feed was already loaded in onResume.
		if(downloadTask!=null)
			downloadTask.cancel(true);
	}
	/**
	 * Keeps hue and saturation and scales the HSV value to 40%; for example, 0x3366CC has value
	 * 0.8, which becomes 0.32, giving roughly #142952.
	 */
	public int createHiliteColor(int color)
	{
		float cHSV[]=new float[3];
		Color.colorToHSV(color, cHSV);
		cHSV[2] *= 0.4f;
		int hiliteColor = Color.HSVToColor(cHSV);
		
		return hiliteColor;
	}
	
	/**
	 * Builds the four chooser entries; hybrid reuses the map icon and terrain reuses the satellite
	 * icon. Each one saves its type and then dismisses the bar.
	 */
	private void createMapTypeActionItems()
	{
		normalMap = new ActionItem();
		normalMap.setTitle("Map ");
		normalMap.setIcon(getResources().getDrawable(R.drawable.map_map));
		normalMap.setOnClickListener(view -> {
            setMapType("map");
            quicAction.dismiss();
        });
		
		//Set action item Details
		satelliteMap = new ActionItem();
		satelliteMap.setTitle("Satellite ");
		satelliteMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
		satelliteMap.setOnClickListener(view -> {
            setMapType("satellite");
            quicAction.dismiss();
        });
		
		hybridMap = new ActionItem();
		hybridMap.setTitle("Hybrid ");
		hybridMap.setIcon(getResources().getDrawable(R.drawable.map_map));
		hybridMap.setOnClickListener(view -> {
            setMapType("hybrid");
            quicAction.dismiss();
        });
		
		terrainMap = new ActionItem();
		terrainMap.setTitle("Terrain ");
		terrainMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
		terrainMap.setOnClickListener(view -> {
            setMapType("terrain");
            quicAction.dismiss();
        });
	}
	
	/**
	 * Restores the tab colours with the list tab highlighted, then saves the type asynchronously
	 * through apply().
	 */
	public void setMapType(String mapType)
	{
	
		gpsTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));
		listTab.setBackground(getResources().getDrawable(R.color.hilite_blue));
		showMapTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));
		mapTypeTab.setBackground(getResources().getDrawable(R.color.mirivex_blue));

		getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE)
		.edit()
		.putString("mapMode_tour", mapType)
		.apply();
	}
	
	/**
	 * Needs tourFeed and tourIndex to be set first, as onFeedRetrevied does; get(tourIndex) throws
	 * if the intent index is outside the tour list.
	 */
	private void setData()
	{
		places = tourFeed.getTours().get(tourIndex).getPlaceList();
		ListAdapter adapter = new ListAdapter(this, R.layout.campustour_tourlist_row);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Gets no backing list from ArrayAdapter; getCount and getView read the outer places field
	 * directly.
	 */
	private class ListAdapter extends ArrayAdapter<Place>
	{
		private LayoutInflater inflater;
		private int resourceID;

		public ListAdapter(Context context, int resource) {
			super(context, resource);
			inflater = LayoutInflater.from(context);
			resourceID = resource;
		}

		@Override
		public int getCount() {
			return places.size();
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int curPos, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if(rowView == null) {
				rowView = inflater.inflate(resourceID, null);
			}
    
			TextView tv = rowView.findViewById(R.id.campustour_listrow_placeTitle);
			tv.setText(places.get(curPos).getName());
    
			ImageView iv = rowView.findViewById(R.id.campustour_listrow_placeIcon);
			// The tag holds the image link of the place this row currently shows.
			iv.setTag(places.get(curPos).getImageLink());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER); 
			Utils.displayImage(places.get(curPos).getImageLink(),TourList.this, iv, null);
			return rowView;
		}
	
	} 
	
	@Override
	public void onClick(View v) {
		// Both the GPS button and the map tab open the whole tour without a place index, and
		// finish removes this list from the back stack.
		if(v.getId()==R.id.campustour_list_gps|| v.getId()==R.id.campustour_list_tab_layout3)
		{
			Intent i = new Intent(this, TourMap.class);
			i.putExtra("tourIndex", tourIndex);
			i.putExtra("Title", strTitle);
			startActivity(i);
			finish();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id)
		{
		case DIALOG_NO_NET:
			//Network Fail dialog
			builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
			return builder.create();		
		}
		return null;
	}
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		Log.d(TAG, "onListItemClick "+tourFeed.getTours().get(tourIndex).getPlaceList().get(position).getName());
		
		Intent i = new Intent(this, TourMap.class);
		i.putExtra("tourIndex", tourIndex);
		i.putExtra("placeIndex", position);
		i.putExtra("Title", strTitle);
		startActivity(i);
		// The tracker event uses the current title as its label and the place name as its value.
		ApplicationController.sendTrackerEvent("Location Selected",getActivityTitle().toString(),tourFeed.getTours().get(tourIndex).getPlaceList().get(position).getName(),0);
		finish();
	}
	@Override
	public void onFeedRetrevied(int resultStatusCode) {
		if(200==resultStatusCode)
		{
			progressBar.setVisibility(View.GONE);
			tourIndex = getIntent().getIntExtra("tourIndex", 0);
			Log.d(TAG, "Tour Index" +tourIndex);
			tourFeed = TourFeed.getInstance();
			setData();
		}
		else
			showDialog(DIALOG_NO_NET);	
	}
}
