/*
 * Shows a campus tour menu for the module id passed in the intent. On each resume it either
 * downloads the tour feed or reuses the TourFeed singleton if it is already filled, then builds
 * one row for the welcome entry plus one row per tour. Tapping a row opens WelcomeTour, TourMap or
 * TourList depending on its position and stores the tour's map type in shared preferences. The
 * singleton is shared state: back navigation and onDestroy clear it, so the next visit loads the
 * feed again.
 */
package com.talredex.Mirivex.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.CampusTour.Model.TourFeed;
import com.talredex.Mirivex.CampusTour.Parser.TourFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CampusTour extends BaseFrameActivity implements View.OnClickListener, OnFeedRetreivedListener {

	public static final String TAG = "CampusTourActivity";
	
	/**
	 * Passed unchanged to CurvedListAdapter; the entries are read by position, so keep this order.
	 */
	protected int[] resources = {
			R.drawable.tourtoprow, 
			R.drawable.tourmiddlerow,
			R.drawable.tourbottomrow, 
			R.color.curvedlist_row_title_color,
			R.color.black,
			R.drawable.toursinglerow };
	
	/**
	 * Dialog ids given to showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_NO_NET = 0;
	
	private final static int DIALOG_OOM = 1;
	
	private final static int DIALOG_NO_GPS_FIX = 2;
	
	protected final static int LOCATION_SETTINGS=999;
    
    private DownloadOrRetreiveTask downloadTask;
	
	protected TourFeed tourFeed;

	protected LinearLayout listLayout;
	
	private ImageView imgTour;

	private LinearLayout menuLayoutContainer;

	/**
	 * Module id from the intent, defaulting to ActivityPicker.TOUR; it is sent as the "mid" feed
	 * parameter and is part of the download cache key.
	 */
	private int callingFromModule;

	protected ArrayList<CurvedListItem> curvedListItems;

	protected Map<String, Drawable> icons = new HashMap<String, Drawable>();

	/**
	 * Row position minus one, so -1 means the welcome row and 0 or more is an index into the tour
	 * list.
	 */
	private Integer clickIndex;
	private String strTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.campustour_campustour_main);
		
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TOUR);
		strTitle = getIntent().getStringExtra("Title");
		if (strTitle == null)
			strTitle = getResources().getString(R.string.campusTour);
		setActivityTitle(strTitle);

		menuLayoutContainer = (LinearLayout) findViewById(R.id.campustour_main_top_container);
		imgTour = (ImageView) findViewById(R.id.campustour_main_logo);

		// The icons must be loaded before any list is built, because setupListElements looks tours
		// up in this map.
		setListIcons();

	}

	/**
	 * Maps a tour's image name to a bundled drawable; "tour_default" is used when a name matches
	 * none of these keys.
	 */
	protected void setListIcons() {

		icons.put("start", Utils.getDrawable(context, null, R.drawable.start));
		icons.put("welcome",
				Utils.getDrawable(context, null, R.drawable.welcome));
		icons.put("restaurants",
				Utils.getDrawable(context, null, R.drawable.restaurants));
		icons.put("places", Utils.getDrawable(context, null, R.drawable.places));
		icons.put("tour_default",
				Utils.getDrawable(context, null, R.drawable.start));

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the success path in onFeedRetrevied hides the progress bar again, through setList.
		progressBar.setVisibility(View.VISIBLE);

		// A null tour list means the singleton has not been filled yet; otherwise the code reuses
		// it with a status of 200, so the list is built by the same path.
		if (TourFeed.getInstance().getTours() == null) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid", "" + callingFromModule));
			
			// The cache key joins the prefix and the module id, for example module 5 gives
			// "CampusTour_5"; this activity receives the result as the listener.
			downloadTask = new DownloadOrRetreiveTask(this, "CampusTour_" + callingFromModule, getResources().getString(R.string.tourFeed), Utils.buildFeedUrl(getApplicationContext(), R.string.tourFeed, params), new TourFeedParser(), true, this);
			downloadTask.execute();
		} else {
			onFeedRetrevied(200);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tourFeed = null;
		TourFeed.destroy();
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		Log.d("TOUR", Integer.toString(v.getId()));
		// The tag is the row position set in setupListElements. For example, the third row has tag
		// 2, which gives index 1 and opens TourList for the second tour.
		clickIndex = (Integer) v.getTag();
		clickIndex--;
		Log.d(TAG, "Index" + clickIndex);
		Intent i = new Intent();
		i.putExtra("Title", strTitle);
		String mapType = null;
		if (clickIndex == -1) {
			i.setClass(this, WelcomeTour.class);
			// The welcome screen gets the first tour's title only when there is at least one tour.
			if (!tourFeed.getTours().isEmpty())
				i.putExtra("indexTitle", tourFeed.getTours().get(0).getTitle());
		} else if (clickIndex == 0) {
			// Only the first tour opens the map directly; later tours open a list screen.
			i.setClass(this, TourMap.class);
			i.putExtra("tourIndex", clickIndex);
			i.putExtra("Title", tourFeed.getTours().get(clickIndex).getTitle());
			mapType = tourFeed.getTours().get(clickIndex).getMapType();

		} else {
			i.setClass(this, TourList.class);
			i.putExtra("Title", tourFeed.getTours().get(clickIndex).getTitle());
			i.putExtra("tourIndex", clickIndex);
			
			mapType = tourFeed.getTours().get(clickIndex).getMapType();
		}
		// mapType stays null for the welcome row, so the saved map mode is left unchanged. commit
		// writes it before the next activity is started.
		if(mapType != null) {
			SharedPreferences pref = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("mapMode_tour", mapType);
			ed.commit();
		}
		startActivityForResult(i, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		case DIALOG_NO_NET:
			builder.setMessage(
							getResources().getString(
									R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									finish();
								}
							});
			dialog = builder.create();
			break;
			
		case DIALOG_OOM:
			builder.setMessage(
					"Not enough memory available to perform this operation ")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									finish();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;

		}
		return dialog;
	}

	private void setList() {

		// setList runs on every resume, so old rows are removed first to avoid showing the list
		// twice.
		menuLayoutContainer.removeAllViews();

		Glide.with(context).load(tourFeed.getStartImage())
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.into(imgTour);
		
		// Converts dp to pixels; at density 2.0, 10dp becomes 20px and 20dp becomes 40px, and the
		// cast drops any fraction.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int sidepad = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		
		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(sidepad, padding, sidepad, 0);
		setupListElements();
		
		menuLayoutContainer.addView(listLayout);
		
		progressBar.setVisibility(View.GONE);
	}
	

	protected void setupListElements() {
		// The row count is one welcome row plus the number of tours.
		curvedListItems = new ArrayList<CurvedListItem>();
		
		CurvedListItem item = new CurvedListItem();
		item.setTitle(tourFeed.getWelcomeDescription().getTitle());
		item.setSubTitle(tourFeed.getWelcomeDescription().getSubTitle());
		Log.d("TOUR",tourFeed.getWelcomeDescription().getSubTitle());
		item.setIcon(getResources().getDrawable(R.drawable.welcome));
		curvedListItems.add(item);
		if (tourFeed.getTours().size() > 0) {
			for (int i = 0; i < tourFeed.getTours().size(); i++) {
				item = new CurvedListItem();
				item.setTitle(tourFeed.getTours().get(i).getTitle());
				item.setSubTitle(tourFeed.getTours().get(i).getSubtitle());
				// The icon is taken from the bundled icons by image name, otherwise the default
				// icon is used; a non-null custom drawable from Utils replaces either one.
				if(icons.containsKey(tourFeed.getTours().get(i).getImageName())) {
					item.setIcon(icons.get((tourFeed.getTours().get(i).getImageName())));
				}else {
					
					item.setIcon(icons.get("tour_default"));
					
				}
				Drawable customDrwbl = Utils.getCustomDrawable(context,
						tourFeed.getTours().get(i).getImageName());
				if (customDrwbl != null) {
					item.setIcon(customDrwbl);

				}

				curvedListItems.add(item);
			}
		}

		
		CurvedListAdapter adapter = new CurvedListAdapter(this,
				curvedListItems, resources);
		
		// Each row view is built once. Its tag holds its position for onClick, and its id is set
		// to the same position for focus handling.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			v.setTag(i);
			
			Log.d("TOUR", v.getTag().toString());
			v.setOnClickListener(this);
			// Adds the view to the layout
			listLayout.addView(v);

			listLayout.getChildAt(i).setId(i);

		}
		Utils.enableFocusToLayoutItems(listLayout);
		
		// Add handling for focus to bottom bar for the last item and setting left focus
		
		if(!adapter.isEmpty())
		{
			// Focus moves right from the last row to the bottom bar, and left from the first row
			// to the top bar's left arrow.
			setFocusFlowRightToBB(listLayout.getChildAt(adapter.getCount()-1),listLayout.getChildAt(adapter.getCount()-1).getId());
			listLayout.getChildAt(0).setNextFocusLeftId(R.id.common_topbar_leftarrow);
		}

	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == 200) {
			// Reads the singleton that the parser filled, or the one that was already loaded.
			tourFeed = TourFeed.getInstance();
			progressBar.setVisibility(View.GONE);
			setList();

		} else {
			// Any status other than 200 shows the no-network dialog, and its Ok button closes the
			// screen.
			showDialog(DIALOG_NO_NET);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the singleton so the next visit downloads the feed again.
		TourFeed.destroy();
	}

	@Override
	protected void onBackButtonPressed(View backBtn) {
		super.onBackButtonPressed(backBtn);
		TourFeed.destroy();
	}

}
