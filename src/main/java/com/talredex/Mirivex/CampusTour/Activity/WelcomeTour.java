/*
 * Shows the tour feed's welcome text and image, and opens TourMap on the first tour when the user
 * starts. The feed is loaded or reused in onResume as the tour list screen does, and setData runs
 * only on a 200 status. A failure shows a dialog whose Ok button closes this screen. Start can be
 * triggered from the sign image, the top-bar right text or the forward button.
 */
package com.talredex.Mirivex.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class WelcomeTour extends BaseFrameActivity implements View.OnClickListener, OnFeedRetreivedListener{
	private static final int DIALOG_NO_NET = 0;
	private TourFeed tourFeed;
	private ImageView imgWelcome;
	private String indexTitle;
	private DownloadOrRetreiveTask downloadTask;
	private int callingFromModule;
	/**
	 * Request code used when opening the system location settings from the GPS dialog.
	 */
	protected static final int LOCATION_SETTINGS = 999;
	private static final int DIALOG_NO_GPS_FIX = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.campustour_welcometour_main);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TOUR);
		
		// The forward text is labelled Start, and its clicks go to onClick.
		forwardButton.setVisibility(View.VISIBLE);
		forwardTextView.setText("Start");
		forwardTextView.setVisibility(View.VISIBLE);
		forwardTextView.setOnClickListener(this);
		
		setActivityTitle("Tour Info");
		ImageView imgTourInfo = findViewById(R.id.campustour_welcome_startsign);
		imgTourInfo.setContentDescription("Start Button");
		Utils.enableFocus(context, imgTourInfo);
		imgTourInfo.setOnClickListener(this);
		setFocusFlowRightToBB(imgTourInfo, R.id.campustour_welcome_startsign);
		// Falls back to the campus tour string when no "indexTitle" extra is given; it is passed
		// on as TourMap's "Title".
		indexTitle= getIntent().getStringExtra("indexTitle");
		if(indexTitle == null)
			indexTitle = getString(R.string.campusTour);
	
	 }
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id)
		{
		case DIALOG_NO_NET:
			//Network Fail dialog
			builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ok closes the activity, because without the feed there is nothing to show.
					finish();
				}
			});
			return builder.create();
		case DIALOG_NO_GPS_FIX:

			builder.setIcon(R.drawable.icon)
			.setTitle("GPS Unavailable")
			.setMessage(getResources().getString(R.string.gps_unavailable_message))
			.setPositiveButton("Settings", new DialogInterface.OnClickListener() 
			{  
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Opens the system location settings screen with LOCATION_SETTINGS as the
					// request code.
					startActivityForResult( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
				}
			})  
			.setNegativeButton("Close", new DialogInterface.OnClickListener() 
			{  
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return builder.create();
		}
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The progress bar stays visible after a failed load, since only the success branch hides
		// it.
		progressBar.setVisibility(View.VISIBLE);
		if(TourFeed.getInstance().getTours()==null)
		{
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mid", "" + callingFromModule));
			downloadTask = new DownloadOrRetreiveTask(this, "CampusTour_" + callingFromModule, getResources().getString(R.string.tourFeed), Utils.buildFeedUrl(getApplicationContext(),R.string.tourFeed, param), new TourFeedParser(), false, this);
			downloadTask.execute();
		}
		else
			onFeedRetrevied(200);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask!=null)
			downloadTask.cancel(true);
	}
	/**
	 * Needs tourFeed set by onFeedRetrevied; Glide caches the welcome image on disk in both
	 * original and transformed forms.
	 */
	public void setData()
	{
		TextView tv = findViewById(R.id.campustour_welcome_TourInfo);
		tv.setText(tourFeed.getWelcomeDescription().getText());
		Utils.enableFocus(context, tv);
		imgWelcome = findViewById(R.id.campustour_welcome_image);
		Glide.with(context).load(tourFeed.getWelcomeDescription().getImageLink())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imgWelcome);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.campustour_welcome_startsign)
		{
			Intent i = new Intent(this, TourMap.class);
			// Always starts at the first tour (index 0), with request code 0.
			i.putExtra("tourIndex", 0);
			i.putExtra("Title", indexTitle);
			startActivityForResult(i,0);
		}
		else if(v.getId()==R.id.common_topbar_righttext)
		{
			Intent i = new Intent(this, TourMap.class);
			i.putExtra("tourIndex", 0);
			i.putExtra("Title", indexTitle);
			startActivityForResult(i,0);
		}
	}
	@Override
	public void onFeedRetrevied(int resultStatusCode) {
		if(200==resultStatusCode)
		{
			tourFeed = TourFeed.getInstance();
			progressBar.setVisibility(View.GONE);
			setData();
		}
		else
			showDialog(DIALOG_NO_NET);
	}
	/**
	 * Unlike the two paths in onClick, this one passes no "Title" extra to TourMap.
	 */
	@Override
	protected void onForwardButtonPressed(View v)
	{
		Intent i = new Intent(this, TourMap.class);
		i.putExtra("tourIndex", 0);
		startActivityForResult(i,0);
	}
}
