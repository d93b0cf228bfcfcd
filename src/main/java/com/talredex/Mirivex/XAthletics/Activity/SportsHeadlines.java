/*
 * Shows a scrollable list of athletics news headlines for the game name and campus ID passed in
 * the launching intent. On each resume, retreiveFeed either reuses the news already held by
 * newsFeedParser or starts a DownloadOrRetreiveTask that fills that parser and reports back
 * through onFeedRetrevied with a status code. Status 200 with items builds the list through
 * setList and CustomAdapter. Status 200 with no items shows a toast, and any other status shows
 * dialog 1, after which onNoDataDialogOKClicked repeats the fetch. Tapping a row saves the list's
 * scroll state and opens NewsDetails with that item's fields, and setList restores that state when
 * the list is rebuilt.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.talredex.Mirivex.XAthletics.Model.News;
import com.talredex.Mirivex.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

public class SportsHeadlines extends BaseFrameActivity implements  OnFeedRetreivedListener,AdapterView.OnItemClickListener  {
	
	String strGameName=null;
	/**
	 * Sent as the "c" query parameter ("150") only when showallList is false.
	 */
	private static final int MAX_COUNT_OF_HEADLINES =150;
	/**
	 * Shared by the download task, the adapter and the click handler, so once it holds news, later
	 * resumes skip the download.
	 */
	private NewsFeedParser newsFeedParser = new NewsFeedParser();
	static boolean finish_flag;
	private DownloadOrRetreiveTask downloadTask; 
	private ListView listview;
	/**
	 * Null until a row is tapped; set in onItemClick and read back in setList to keep the scroll
	 * position after returning.
	 */
	private Parcelable listState;
	private String selectedCampusID;	
	private boolean showallList = false;
    protected Utils.ImageConfig imageConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_athleticnews_main);
		// The launching intent must carry extras, or bundleObject is null; GameName becomes the
		// title and athleticsCampusID the campus filter.
		Bundle bundleObject = getIntent().getExtras();		
		strGameName = bundleObject.getString("GameName");
		selectedCampusID=bundleObject.getString("athleticsCampusID");
		setActivityTitle(strGameName);		
		// A resource flag; when true, no headline limit is put in the query.
		showallList = getResources().getBoolean(R.bool.showallSportsNewsList);
		listview = (ListView)findViewById(R.id.xathletics_newsmain_list);
		listview.setDividerHeight(1);
		Utils.enableFocusToList(this, listview);		
		listview.setNextFocusRightId(R.id.xathletics_newsmain_list);
		setFocusFlowToBB(listview, R.id.xathletics_newsmain_list);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from NewsDetails, where cached news rebuilds
		// the list without a new download.
		retreiveFeed();
	}

	private void retreiveFeed(){
		// Shown first; onFeedRetrevied or setList hides it on each outcome.
		progressBar.setVisibility(View.VISIBLE);
		// Cached path: news already parsed, so success is reported directly with 200, which leads
		// to setList.
		if(newsFeedParser.getNews() != null && newsFeedParser.getNews().size() != 0){
			onFeedRetrevied(200);
		} else {
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			if(!showallList){
				queryParams.add(new BasicNameValuePair("c",
						Integer.valueOf(MAX_COUNT_OF_HEADLINES).toString()));
			}
			// The null check comes first so equals is never called on null. For example,
			// showallList false and campus "12" give c=150 and CampusId=12, while a campus of
			// null, "none" or "" sends only c.
			if(selectedCampusID!=null && !selectedCampusID.equals("none") && !selectedCampusID.isEmpty())
			{
				queryParams.add(new BasicNameValuePair("CampusId", selectedCampusID));
			}

			// The plain feed URL is used unless at least one query parameter was added.
			String urlQuerry= Utils.buildFeedUrl(this, R.string.athleticsNewsFeed);
			if(queryParams.size() > 0){
				urlQuerry = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed, queryParams);
			}
			// The string argument joins a fixed prefix with the campus ID, so a null campus gives
			// "Athletics_News_null".
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_"+selectedCampusID, null, urlQuerry, newsFeedParser, false, this);
			downloadTask.execute();
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadTask is null when no download was ever started, because news was reused from the
		// parser.
		if(downloadTask != null){
			downloadTask.cancel(true);
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}
	

    /**
     * Square thumbnail of 60 by density; the cast truncates density before multiplying, so density
     * 2.0 gives 120 and density 1.5 gives 60.
     */
    private Utils.ImageConfig imageConfigDefault = new Utils.ImageConfig() {

        @Override
        public int getWidth() {
            return (int) ApplicationController.density * 60;
            
        }

        @Override
        public int getHeight() {
            return (int) ApplicationController.density * 60;
        }

        @Override
        public boolean isFixAspect() {
            return false;
        }

    };
    
    /**
     * Falls back to the 60-by-density default whenever imageConfig has not been set.
     */
    public Utils.ImageConfig getImageSize() {
        if (imageConfig == null) {
            return imageConfigDefault;
        }
        return imageConfig;
    }    	

	/**
	 * Builds a fresh adapter over the parser's list on every call, then hides the progress bar and
	 * restores any saved scroll position.
	 */
	private void setList() {
		listview.setAdapter(new CustomAdapter(SportsHeadlines.this, newsFeedParser.getNews(), R.layout.xathletics_common_news_row));
		listview.setOnItemClickListener(this);

        progressBar.setVisibility(View.GONE);
		
		if (listState != null) {
			listview.onRestoreInstanceState(listState);
		}
	}
	
	
    /** 
     * Adapter that renders the news rows, with an optional thumbnail image.
     */
	class CustomAdapter extends ArrayAdapter<News> {
		Activity context;
		int resource;
		String list;
		ArrayList<News> items;
		
		CustomAdapter(Activity context, ArrayList<News> arrTemp, int resource){
			super(context, resource, arrTemp);
			this.context = context;
			this.items = arrTemp;
			this.resource = resource;			
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(resource, null);                
            }
            // With a non-wheel bottom bar, the last row gets 40 by density of bottom padding (80
            // px at density 2) so the bar does not cover it; other rows are reset to 0 because a
            // recycled row may still carry that padding.
            if(bottomBarType!=R.layout.ui_bottombar_wheel){
                if(position == getCount() -1) {
                    //Bottom padding to account the bottom bar for last list item 
                    row.setPadding(0, 0, 0, (int) (40 * ApplicationController.density));
                } else {
                    row.setPadding(0, 0, 0, 0);
                }
            }

            // The thumbnail shows only when the item allows it and has a URL; otherwise it is
            // hidden so a recycled row does not keep an earlier image.
            if (getItem(position).isShowImage() && getItem(position).getImageURL()!=null){
            	ImageView coachImage = (ImageView)row.findViewById(R.id.xathletics_commonnews_imgNews);
            	
            	Glide.with(context)
                .load(getItem(position).getImageURL())
                .placeholder(R.drawable.icon)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coachImage);
            	
            	coachImage.setVisibility(View.VISIBLE);

            } else {
            	(row.findViewById(R.id.xathletics_commonnews_imgNews)).setVisibility(View.GONE);
            }
            TextView textTitle = (TextView) row.findViewById(R.id.xathletics_commonnews_label);
            TextView textDate = (TextView) row.findViewById(R.id.xathletics_commonnews_date);

            // Set the proper text for the elements
           
            textTitle.setText(Html.fromHtml(items.get(position).getTitle()));
            // The short description goes in the date view; when null, the view is cleared and
            // hidden so recycled rows show no old text.
            if(items.get(position).getShortdescription()!=null){
            	textDate.setVisibility(View.VISIBLE);
            	textDate.setText(items.get(position).getShortdescription());
            } else {
            	textDate.setText("");
            	textDate.setVisibility(View.GONE);
            }
            
            // The context must be a BaseActivity for this cast; the row it returns is the one
            // displayed.
            row = ((BaseActivity) context).getCustomRow(context, row);
            return row;
        }		

		
	}  

	@Override
	public void onFeedRetrevied(int resultStatus) {
		// 200 means success; an empty list then gets a toast instead of an empty ListView.
		if(resultStatus == 200){
			if(newsFeedParser.getNews().size()==0){
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.athletics_news_none, Toast.LENGTH_LONG).show();
			}else{
				setList();
			}
		}else{
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved before leaving, so the onResume and setList that follow on return restore this
		// position.
		listState = listview.onSaveInstanceState();
		
		Intent intent = new Intent(this, NewsDetails.class);
		// Fields are read from the parser's list at the tapped position, matching the adapter's
		// order; the title is sent both as Title and as TitleBarName.
		intent.putExtra("Link", newsFeedParser.getNews().get(position).getLink());
		intent.putExtra("Des", newsFeedParser.getNews().get(position).getDescription());
		intent.putExtra("PubDate", newsFeedParser.getNews().get(position).getPubDate());
		intent.putExtra("Title", newsFeedParser.getNews().get(position).getTitle());
					
		//Send all models needed to load the details page web view
		intent.putExtra("imageThumbnailUrl", newsFeedParser.getNews().get(position).getImageURL());
		intent.putExtra("TitleBarName", newsFeedParser.getNews().get(position).getTitle());					
		startActivityForResult(intent, 0);
		// Logs the selection with the activity title and the article title.
		ApplicationController.sendTrackerEvent("News Article Selected", getActivityTitle().toString(), newsFeedParser.getNews().get(position).getTitle(),0);
	}		
}
