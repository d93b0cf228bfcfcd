/*
 * Base activity for sub-module pages: it reads the module id, title and parameters from the
 * launching intent, downloads or retrieves the sub-module configuration feed through
 * SubModuleParser, and passes the result to the subclass through setList. onCreate must settle
 * param and title before loadData runs, because the feed request and its cache key are built from
 * them. The download reports back through onFeedRetrevied, which is final and acts only on code
 * 200. Helpers turn a chosen sub-module into an Intent, pick row icons and build error dialogs.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Parser.SubModuleParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * The classes that extend from this class typically changes the contents
 * of the current page based on the user's selection of the navigation 
 */
public abstract class AbstractFramedSubModule extends BaseFrameActivity implements OnFeedRetreivedListener
{
	private static final String TAG = "AbstractFramedSubModule";
	
	/**
	 * Dialog ids for onCreateDialog; createErrorDialog falls back to id 0, the no-network dialog.
	 */
	private static final int DIALOG_NO_NET = 0;
	private static final int DIALOG_NO_DATA = 1;
	
	protected String param;
	protected String title;
	
	protected DownloadOrRetreiveTask.FeedType feedType = DownloadOrRetreiveTask.FeedType.XML;
	
	/**
	 * Passed to each DownloadOrRetreiveTask as the parser for the feed; its sub-module data is
	 * what loadData checks and onFeedRetrevied reads.
	 */
	protected SubModuleParser feedParser;
	private DownloadOrRetreiveTask downloadTask;
	protected int moduleID;
	private String campusId;
	private int mID;
	private boolean isDistrict;
	/**
	 * Five resource ids: three row drawables followed by two colours.
	 */
	protected int[] accessibleResources;
	protected boolean isAccessiblityEnabled = false;
	/**
	 * Read from R.bool.useMultiCampusFeed in onCreate; when false, the campus id is never sent
	 * with the feed request.
	 */
	private boolean useMultiCampusFeed;
	
	private String cacheName;
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
	protected void setCampusId(String campusId) {
		this.campusId = campusId;
	}
	
	protected AbstractFramedSubModule()
	{
		feedParser = new SubModuleParser();
		
		accessibleResources = new int[]{ R.drawable.submodule_accessible_row, R.drawable.submodule_accessible_row, R.drawable.submodule_accessible_row, R.color.black, R.color.black};	
	}
	
	@Override
	protected void onCreate(Bundle options) {
		super.onCreate(options);
		
		// getExtras() must not be null, so the intent needs extras; a missing ModuleID gives 0.
		mID = getIntent().getExtras().getInt("ModuleID");
	
		isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
		
		isAccessiblityEnabled = ApplicationController.isAccessibilityEnabled();
		
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		
		// for athletics campus sub module feeds
		campusId = getIntent().getStringExtra("athleticsCampusID");
		
		if(title == null) {
			title = getDefaultTitle();
		}
		
		// Fallback order for param is the Param extra, then ModuleID as text, then
		// getDefaultParam. With no Param and ModuleID 0 the value becomes "0", and the next check
		// replaces it.
		if(param == null || param.equals("")) {
			param = mID + "";
		}
		
		if(param == null || param.equals("") || param.equals("0")) { // no param, build a param
			param = getDefaultParam();
		}
		
		// getDefaultTitle and getDefaultParam may still return null, and creation stops here in
		// that case.
		if(param == null || title == null) {
			throw new RuntimeException("Not Enough Parameters to initialize, Did you pass in ModuleID and Title?");
		}
		
		useMultiCampusFeed = (getResources().getBoolean(R.bool.useMultiCampusFeed));
				
		// By this point param must be a decimal integer, or parseInt throws NumberFormatException;
		// "42" gives moduleID 42.
		moduleID = Integer.parseInt(param);
		
		setActivityTitle(title);
			
		// Runs last because it uses param, moduleID, campusId and useMultiCampusFeed, all set
		// above.
		loadData();
	}
	
	protected abstract String getDefaultParam();
	protected abstract String getDefaultTitle();
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	private void loadData()
	{
		if(progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

		if(feedParser == null)
		 feedParser = new SubModuleParser();

		// If the parser already holds sub-modules, the download is skipped and the list is shown
		// by calling the callback directly with 200.
		if(feedParser.getSubModuleData()!=null && feedParser.getSubModuleData().getSubModules().size() != 0){
			onFeedRetrevied(200);
			return;
		}
			
			BasicNameValuePair param1 = new BasicNameValuePair("m", param);

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(param1);

			// for athletics campus sub module feeds
			if(campusId!=null && !campusId.equals("none") && useMultiCampusFeed) {
				param1 = new BasicNameValuePair("c", campusId);
				params.add(param1);   
			}
											
			final String feedUrl = Utils.buildFeedUrl(context, R.string.subModuleConfigFeed, params);

			// The cache key is submodule_ plus moduleID, with _ and the campus id appended when
			// one is set and not "none", whatever the multi-campus flag says; moduleID 12 and
			// campus 5 give submodule_12_5.
			downloadTask = new DownloadOrRetreiveTask(this,"submodule_" + moduleID + (campusId!=null && !campusId.equals("none")?("_" + campusId):""), null, feedUrl, feedParser, false, this);
			downloadTask.execute();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Asks any download still running to cancel once the activity is destroyed.
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	/**
	 * Every time the data that the list is based upon is changed
	 * after the initial loading, this method should be called to
	 * ensure the list is updated.
	 */
	protected abstract void setList(SubModuleData result);
	
	
	protected boolean isPdf(String fileName, boolean remote) {
		
		return Utils.isUrlFile(fileName, Utils.FileType.PDF, remote);
	}

	/**
	 * Returns null when a MediaURL1P param starts with neither audio/ nor video/, or when
	 * ActivityPicker returns null. InCode and InCode1P both pass moduleID, while other feed types
	 * pass NOT_VALID together with the feed type itself.
	 */
	protected Intent parseItemClick(final SubModuleData.SubModule mod)
	{
		Intent i = null;
		
		if(mod.getFeedType().equalsIgnoreCase("MediaURL1P"))
		{	
			final String param = mod.getParam();
			
			// show external player
			if(param.startsWith("audio/"))
			{
				i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(mod.getFeedURL()), "audio/*");
			}
			else if(param.startsWith("video/"))
			{
				i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(mod.getFeedURL()), "video/*");
			}
			
		}
		else if(mod.getFeedType().equalsIgnoreCase("InCode"))
		{
			i = ActivityPicker.pickActivity(this, mod.getCodeSegmentID(), moduleID, mod.getFeedURL(), mod.getTitle(), mod.getParam(), isDistrict);
		}
		else if(mod.getFeedType().equalsIgnoreCase("InCode1P"))
		{
			i = ActivityPicker.pickActivity(this, mod.getCodeSegmentID(), moduleID, mod.getFeedURL(), mod.getTitle(), mod.getParam(), isDistrict);
		}
		else
		{
			i = ActivityPicker.pickActivity(this, mod.getCodeSegmentID(), ActivityPicker.NOT_VALID, mod.getFeedURL(), mod.getTitle(), mod.getParam(), mod.getFeedType(), isDistrict);
		}
		
		if(i == null)
			return null;
		
		// The autoscroll offset is scaled by 3 on extra-high-resolution screens and by 2
		// elsewhere, so an autoscroll of 10 becomes 30 or 20.
		if(ApplicationController.isXXHighResolution)
		{
			i.putExtra("scrollY", mod.getAutoscroll() * 3);
		}
		else
		{
			i.putExtra("scrollY", mod.getAutoscroll() * 2);
		}
		
		return i;
	}
	
	@Override
	public final void onFeedRetrevied(int responseCode)
	{
		// Codes other than 200 are ignored, and an empty sub-module list only hides the progress
		// bar without calling setList.
		if(responseCode == 200)
		{
			if(feedParser.getSubModuleData().getSubModules().size() == 0)
			{
				if(progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
			else
			{
				setList(feedParser.getSubModuleData());
				progressBar.setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * Only types 3, 8 and 16 get their own icons; types 1 and 30 and every other type use the news
	 * thumbnail.
	 */
	protected int getDefaultIcon(final int moduleType)
	{
		if(moduleType == 1)
		{
			return R.drawable.news_row_thumb;
		}
		else if(moduleType == 3)
		{
			return R.drawable.eventicon;
		}
		else if(moduleType == 8)
		{
			return R.drawable.twitter_logo_icon;
		}
		else if(moduleType == 16)
		{
			return R.drawable.linkicon;
		}
		else if(moduleType == 30)
		{
			return R.drawable.news_row_thumb;
		}
		
		return R.drawable.news_row_thumb;
	}
	
	/**
	 * MediaURL1P items with an audio/ or video/ param get a dialog offering a player search in the
	 * market; anything else gets the no-network dialog from id 0.
	 */
	protected Dialog createErrorDialog(final SubModuleData.SubModule mod)
	{
		if(mod.getFeedType().equalsIgnoreCase("MediaURL1P"))
		{	
			final String param = mod.getParam();
			
			// show external player
			if(param.startsWith("audio/"))
			{
				return createAudioPlayerDialog();
			}
			else if(param.startsWith("video/"))
			{
				return createVideoPlayerDialog();
			}
		}
		
		return onCreateDialog(0);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        switch(id) {
        	case DIALOG_NO_DATA:
	           builder.setMessage("Network signal strength is weak! Please try again  ")    	
	            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {                  
                    public void onClick(DialogInterface arg0, int arg1) {

                    	// Retry repeats the request with only the m parameter and the cache key
                    	// submodule_ plus moduleID, without the campus id.
                    	progressBar.setVisibility(View.VISIBLE);

            			BasicNameValuePair param1 = new BasicNameValuePair("m", param);

            			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            			params.add(param1);			
            							
            			final String feedUrl = Utils.buildFeedUrl(getApplicationContext(), R.string.subModuleConfigFeed, params);

            			downloadTask = new DownloadOrRetreiveTask(AbstractFramedSubModule.this,"submodule_" + moduleID, null, feedUrl, feedParser, false, AbstractFramedSubModule.this);
            			downloadTask.execute();                    	
                    }
                   }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {                  
	                public void onClick(DialogInterface arg0, int arg1) {
	                	// Cancel closes the activity.
	                	finish();
	                }
	               });
	           
	            return builder.create();
	            
        	case DIALOG_NO_NET:
 	           builder.setMessage("No Network Connection ")    	
	            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {                  
                   public void onClick(DialogInterface arg0, int arg1) {                  
                	   finish();
                   }
                });
	           
	            return builder.create();
        }
        
        // Unknown ids give no dialog.
        return null;
    }
	
	private AlertDialog createAudioPlayerDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Audio Player"); 
		builder.setMessage(getResources().getString(R.string.audio_problem_msg));
		builder.setCancelable(true);
		builder.setPositiveButton("Goto Market", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		       	
	    			// Opens a store search for audio player apps; the video dialog does the same
	    			// for video players.
	    			Uri uri = Uri.parse("market://search?q=mp3+player&c=apps");
	    			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    			startActivity(goToMarket);
		      }
		}).setIcon(android.R.drawable.ic_media_play);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});
		
		AlertDialog alert = builder.create();
		return alert;
	}
	
	private AlertDialog createVideoPlayerDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Video Player"); 
		builder.setMessage(getResources().getString(R.string.video_problem_msg));
		builder.setCancelable(true);
		builder.setPositiveButton("Goto Market", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	    			Uri uri = Uri.parse("market://search?q=video+player&c=apps");
	    			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    			startActivity(goToMarket);
		      }
		}).setIcon(android.R.drawable.ic_media_play);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		return alert;
	}
}
