/*
 * Shows the news list for one sport, taken from a feed whose URL always carries the sport id and
 * also a campus id when one is stored in preferences. onCreate reads the launching extras and sets
 * up the top bar, then onResume builds the feed URL. onResume either starts a
 * DownloadOrRetreiveTask that fills the shared NewsFeedParser or reuses items the parser already
 * holds. onFeedRetrevied then binds those items through setList and CustomAdapter. Tapping an item
 * opens its details, a web view, an external player or a PDF download, depending on the item's
 * description and link.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.Model.News;
import com.talredex.Mirivex.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

public class AthleticsNews extends BaseFrameActivity implements OnFeedRetreivedListener, OnItemClickListener {
		
	/**
	 * Holds the latest fetch so onDestroy can cancel it; onResume and the retry path each replace
	 * it with a new task.
	 */
	private DownloadOrRetreiveTask downloadTask;
	private boolean isAthleticsScheduleEnabled = true;
	private ListView listview;
	private String strGameName = null;
	/**
	 * The launching intent's extras, kept whole so the same values can be handed on to
	 * ScheduleEvent.
	 */
	private Bundle extra;
	private String strSportID;
	int gamepostion = 0;
	boolean SportsList = false;
	/**
	 * Scroll position captured when an item is tapped and reapplied by setList, so the list keeps
	 * its place after returning from a detail screen.
	 */
	private Parcelable listState;
	/**
	 * Shared between the download task, which fills it, and the adapter and click handler, which
	 * read from it; because it lives as long as the activity, onResume can skip downloading when
	 * it already holds items.
	 */
	private NewsFeedParser newsFeedParser = new NewsFeedParser();
	private boolean isAcessibilityEnabled = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.xathletics_scheduleevent_main);
		isAcessibilityEnabled = ApplicationController.isAccessibilityEnabled();
		// The launching intent must carry extras, because the next lines read from this bundle
		// without a null check.
		extra = getIntent().getExtras();
		// Bundle.getBoolean returns false when the key is absent, so a missing flag hides the top
		// layout below.
		isAthleticsScheduleEnabled = extra.getBoolean("AthleticsScheduleEnabled");
		strGameName = extra.getString("GameName");
		strSportID = extra.getString("SportID");
		
		Utils.setTopBarStyle(this,R.id.xathletics_schedulemain_leftHalftone,R.id.xathletics_schedulemain_leftShine);
		Utils.setTopBarStyle(this,R.id.xathletics_schedulemain_rightHalftone,R.id.xathletics_schedulemain_rightShine);
		this.setActivityTitle(strGameName);
		listview = (ListView)findViewById(R.id.xathletics_schedulemain_list);
		listview.setDividerHeight(1);
		Utils.enableFocusToList(this,listview);
		setFocusFlowToBB(listview,R.id.xathletics_schedulemain_list);
		LinearLayout layout =(LinearLayout)findViewById(R.id.xathletics_schedulemain_full_layout);
		layout.setBackgroundColor(Color.BLACK);
		if(isAthleticsScheduleEnabled == false)
		{
			layout.setVisibility(View.GONE);
		}

		else
		{
			layout.setVisibility(View.VISIBLE);
		}

		RelativeLayout ScheduleLayout = (RelativeLayout) findViewById(R.id.xathletics_schedulemain_left_layout);
		RelativeLayout NewsLayout = (RelativeLayout) findViewById(R.id.xathletics_schedulemain_right_layout);
		NewsLayout.setOnClickListener(ScheduleLayoutListener);
		findViewById(R.id.xathletics_schedulemain_rightShine).setOnClickListener(ScheduleLayoutListener);
		// The pane colours are applied only when accessibility mode is off; otherwise the layout's
		// own backgrounds stay.
		if(!isAcessibilityEnabled)
		{
			ScheduleLayout.setBackgroundResource(R.color.mirivex_blue);
			NewsLayout.setBackgroundResource(R.color.hilite_blue);
		}
	}
	/**
	 * Opens ScheduleEvent with the same extras and then finishes this screen, so going back from
	 * the schedule does not return here.
	 */
	private OnClickListener ScheduleLayoutListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(AthleticsNews.this, ScheduleEvent.class);
			i.putExtras(extra);
			startActivityForResult(i, 0);
			finish();
		}
	};
	/**
	 * Retries the fetch with only the sport id as a parameter, under the fixed key
	 * "Athletics_News" rather than the campus and sport key that onResume builds.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		progressBar.setVisibility(View.VISIBLE);
		List<NameValuePair> gampparams = new ArrayList<NameValuePair>();
		gampparams.add(new BasicNameValuePair("s", strSportID));

		String newsUrl = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed,
				gampparams);
		downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News", null,
				newsUrl, newsFeedParser, false, this);
		downloadTask.execute();	
	}
	@Override
	protected void onResume()
	{
		
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		
		// A missing campus id reads as "none", and so does one that onFeedRetrevied has reset
		// after an empty result.
		SharedPreferences settings = getSharedPreferences("u360prefs", 0);
		String ID = settings.getString("athleticsCampusID", "none");
		String newsUrl;
		// For example, ID "12" and sport "5" give params s=5 and CampusId=12 with key
		// "Athletics_News_12_5". A missing ID gives only s=5 and the key "Athletics_News_none_5".
		if(ID.equals("none") || ID.isEmpty())
		{
			List<NameValuePair> gampparams = new ArrayList<NameValuePair>();
			gampparams.add(new BasicNameValuePair("s", strSportID)); 
	
		 newsUrl = Utils.buildFeedUrl(this,
					R.string.athleticsNewsFeed, gampparams);
		}
		else
		{
			List<NameValuePair> gampparams = new ArrayList<NameValuePair>();
			gampparams.add(new BasicNameValuePair("s", strSportID)); 
			gampparams.add(new BasicNameValuePair("CampusId", ID)); 
		
		newsUrl = Utils.buildFeedUrl(this,
				R.string.athleticsNewsFeed, gampparams);
		}
	
		// If the parser already holds items, for example after returning from a detail screen, the
		// list is rebuilt at once by faking a 200 status instead of fetching again.
		if(newsFeedParser.getNews() == null || newsFeedParser.getNews().size() == 0)
		{
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_"+ID+"_"+strSportID, null,
					newsUrl, newsFeedParser, false, this);
			downloadTask.execute();	
		}
		else
		{
			onFeedRetrevied(200);
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels any fetch still running from onResume or the retry path.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	private void setList()
	{
		 // A new adapter is made on every call, wrapping the parser's current list.
		 listview.setAdapter(new CustomAdapter(this,newsFeedParser.getNews(),R.layout.xathletics_common_news_row, "Game"));
		 listview.setOnItemClickListener(this);
		 if(listState!=null)
		 {
			 listview.onRestoreInstanceState(listState);
		 }
	}
	
	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == 200) {
			// A 200 status with no items is treated as "no news" rather than as an error.
			if(newsFeedParser.getNews().size()>0){
			setList();
			progressBar.setVisibility(View.GONE);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.athletics_news_none,Toast.LENGTH_LONG).show();
				SharedPreferences settings = getSharedPreferences("u360prefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Resets the stored campus id, so the next onResume requests the feed without a
				// CampusId filter.
				editor.putString("athleticsCampusID", "none");
				editor.commit();
			}
			
		} else {
			progressBar.setVisibility(View.GONE);
			// Any status other than 200 hides the progress bar and shows dialog 1.
			showDialog(1);
		}

	}

	
	 @Override 
	 public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	 {
		  // Saved before leaving so setList can restore the scroll position on return.
		  listState = listview.onSaveInstanceState();
		  // Missing or very short description with a link: open the link itself instead of the details page
		  if((newsFeedParser.getNews().get(position).getDescription().isEmpty()  || newsFeedParser.getNews().get(position).getDescription().length() < 5)  && !newsFeedParser.getNews().get(position).getLink().isEmpty() )
		   {
			  
			    // The link's extension picks the handler and is compared without regard to case,
			    // so "PDF" and "pdf" both take the download branch.
			    String nExt = Utils.getFileExtension(newsFeedParser.getNews().get(position).getLink());
			   
			    if(nExt.equalsIgnoreCase("pdf"))
			    {
			    	Utils.downloadPdf(context, newsFeedParser.getNews().get(position).getLink());  
			   }
			   
			    else if(nExt.equalsIgnoreCase("mp4") || nExt.equalsIgnoreCase("mp3") || nExt.equalsIgnoreCase("m4a"))
			    {
			    	// ACTION_VIEW hands mp4, mp3 and m4a links to whichever installed app can open
			    	// them.
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsFeedParser.getNews().get(position).getLink()));
			    	startActivity(intent);
			   }
			    
			    else
			    {
			    	// Any other extension opens inside the app's web view, titled with the item's
			    	// title.
			    	Intent i = new Intent(this, URLWebView.class);  
			 		i.putExtra("Link", newsFeedParser.getNews().get(position).getLink());
			 		i.putExtra("Callingfrom", "Athleticsnews");
			 		i.putExtra("Title", newsFeedParser.getNews().get(position).getTitle());
			 		startActivityForResult(i, 0);
			    }
		   }
		   else
		   {
			    
		   // Reached when the description has five or more characters, or when the link is empty.
		   // For example, "abc" with a link opens the link branch, while "abc" without a link
		   // comes here.
		   Intent i = new Intent(this, NewsDetails.class);
		   i.putExtra("Link", newsFeedParser.getNews().get(position).getLink());
	      i.putExtra("Des", newsFeedParser.getNews().get(position).getDescription());
	      i.putExtra("PubDate", newsFeedParser.getNews().get(position).getPubDate());
	      i.putExtra("Title", newsFeedParser.getNews().get(position).getTitle());
	      i.putExtra("imageThumbnailUrl", newsFeedParser.getNews().get(position).getImageURL());
		   i.putExtra("TitleBarName", newsFeedParser.getNews().get(position).getTitle());
	      startActivityForResult(i, 0);
		   }
		   
		   // Logged after either branch, so every tap is tracked with the sport name, the screen
		   // title and the item title.
		   ApplicationController.sendTrackerEvent(strGameName + " - News Article Selected",getActivityTitle().toString(),newsFeedParser.getNews().get(position).getTitle(),0);
	}
	/**
	 * Binds News items to rows showing a thumbnail, a title and a short description. It reuses
	 * recycled row views and resets anything a previous item left on them.
	 */
	class CustomAdapter extends ArrayAdapter<News> {

		ArrayList<News> items;
		Activity context;
		int resource;
		String list;

		CustomAdapter(Activity context, ArrayList<News> items, int resource,
				String list) {
			super(context, resource, items);
			this.items = items;
			this.context = context;
			this.resource = resource;
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View toReturn = convertView;
			// A new row is inflated only when no recycled view is supplied.
			if (toReturn == null) {
				toReturn = context.getLayoutInflater().inflate(resource, null);
			}
			// Unless the bottom bar is the wheel type, the last row gets 40 times the screen
			// density as bottom padding (80 px at density 2). Every other row is reset to zero,
			// because a recycled view may still carry that padding.
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
			      if (position == (getCount() - 1)) {
			          toReturn.setPadding(0, 0, 0, (int) (ApplicationController.density * 40));
			      }
			      else
			          toReturn.setPadding(0, 0, 0, 0);
			      
			}
			// A thumbnail is shown only when the item's flag is set and it has an image URL.
			// Otherwise the view is hidden.
			if(getItem(position).isShowImage()==true && getItem(position).getImageURL() != null)
			{
				ImageView icon = (ImageView) toReturn.findViewById(R.id.xathletics_commonnews_imgNews);
				icon.setTag(getItem(position).getImageURL());
				
				Utils.displayImage(getItem(position).getImageURL(), getContext(),
						icon, new Utils.ImageConfig() {
							@Override
							public boolean isFixAspect() {
								return false;
							}

							@Override
							public int getWidth() {
								// Converts 60 dp to pixels for the current display; at density 1.5
								// this gives 90 px, and getHeight does the same.
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												60, getResources()
														.getDisplayMetrics());
							}

							@Override
							public int getHeight() {
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												60, getResources()
														.getDisplayMetrics());
							}

						});
				icon.setVisibility(View.VISIBLE);
			}
			else
			{
				ImageView icon = (ImageView) toReturn.findViewById(R.id.xathletics_commonnews_imgNews);
				// Clearing the tag and drawable stops a recycled row from showing the previous
				// item's image.
				icon.setTag(null);
				icon.setImageDrawable(null);
				icon.setVisibility(View.GONE);
			}
			TextView titleView = (TextView) toReturn.findViewById(R.id.xathletics_commonnews_label);
			 TextView dateView = (TextView) toReturn.findViewById(R.id.xathletics_commonnews_date);
			titleView.setText(items.get(position).getTitle());
			// The second text view is filled with the item's short description, not a date.
			dateView.setText(items.get(position).getShortdescription()); 
			// The row is passed through BaseActivity.getCustomRow, so the adapter's context must
			// be a BaseActivity or this cast fails.
			return ((BaseActivity)context).getCustomRow(context,toReturn);
		}
	}
	
	
}
