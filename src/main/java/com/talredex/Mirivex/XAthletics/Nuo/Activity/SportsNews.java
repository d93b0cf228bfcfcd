/*
 * Lists a sport's news articles and opens each one as an in-app detail screen, a PDF download, a
 * media intent or a web view, depending on its description and link. onCreate reads the game name
 * and sport id, and onResume calls retreiveFeed. retreiveFeed downloads the news feed into
 * newsFeedParser, filtered by sport and an optional saved campus id, unless articles are already
 * held. onFeedRetrevied either lists the articles through CustomAdapter or reports that there are
 * none and resets the saved campus id. newsFeedParser is the shared state that the retrieve check,
 * the adapter and the click handler all read.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Mirivex.XAthletics.Model.News;
import com.talredex.Mirivex.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

public class SportsNews extends TopNavStyler {
	private NewsFeedParser newsFeedParser = new NewsFeedParser();

	private String strGameName;
	private String strSportID;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// game name and sport ID are passed through intents
		Intent extras = getIntent();
		strGameName = extras.getStringExtra("GameName");
		strSportID = extras.getStringExtra("SportID");

		// put the correct game title in the main title bar
		titleTextView.setText(strGameName);
		setTitle(strGameName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}

	// List item click listener
	@Override
	protected void onListItemClick(ListView l, View v, int newspos, long id) {

		// && binds tighter than ||, so details open when the description has at least 5 characters
		// or when the link is empty; for example, description "Hi" with link "" opens details,
		// while "Hi" with link "a.pdf" goes to the else branch.
		if (!newsFeedParser.getNews().get(newspos).getDescription().isEmpty()
				&& newsFeedParser.getNews().get(newspos).getDescription().length() >= 5
				|| newsFeedParser.getNews().get(newspos).getLink().isEmpty()) {

			Intent newsdetails = new Intent(this, NewsDetails.class);
			newsdetails.putExtra("Link", newsFeedParser.getNews().get(newspos).getLink());
			newsdetails.putExtra("Des", newsFeedParser.getNews().get(newspos)
					.getDescription());
			newsdetails.putExtra("PubDate", newsFeedParser.getNews().get(newspos)
					.getPubDate());
			newsdetails.putExtra("Title", newsFeedParser.getNews().get(newspos)
					.getTitle());
			newsdetails.putExtra("imageThumbnailUrl", newsFeedParser.getNews().get(newspos).getImageURL());
			newsdetails.putExtra("TitleBarName", newsFeedParser.getNews().get(newspos).getTitle());

			startActivityForResult(newsdetails, 0);
		} else {
				
			// The link's extension picks the handler, ignoring case: "PDF" matches the download
			// branch, mp4/mp3/m4a go to an ACTION_VIEW intent, and anything else opens in
			// URLWebView.
			String extension = Utils.getFileExtension(newsFeedParser.getNews().get(newspos).getLink());
			if (extension.equalsIgnoreCase("pdf")) {
				String url = newsFeedParser.getNews().get(newspos).getLink();
				Utils.downloadPdf(context,url);
			}
			else if (extension.equalsIgnoreCase("mp4") 
					|| extension.equalsIgnoreCase("mp3")
					|| extension.equalsIgnoreCase("m4a")) {
				Intent webLink = new Intent(Intent.ACTION_VIEW,
						Uri.parse(newsFeedParser.getNews().get(newspos).getLink()));
				startActivity(webLink);
			} else {
				Intent intent = new Intent(SportsNews.this, URLWebView.class);
				intent.putExtra("Link", newsFeedParser.getNews().get(newspos)
						.getLink());
				intent.putExtra("Callingfrom", "Athleticsnews");
				intent.putExtra("Title", newsFeedParser.getNews().get(newspos)
						.getTitle());
				startActivityForResult(intent, 0);
			}
		}
		// Sent after every tap, whichever branch handled it.
		ApplicationController.sendTrackerEvent(strGameName + " - News Article Selected",getActivityTitle().toString(), newsFeedParser.getNews().get(newspos).getTitle(), 0);
	}

	// Top nav item click listener
	@Override
	protected void onTopNavClicked(View view, SubModuleData.SubModule subModule) {
		Log.d("Test",subModule.getSubModuleID()+"");
		Log.d("Test",subModuleItems.size()+"");
		// Same behavior as the photo screen: only a different tab launches the picked activity,
		// and this screen finishes.
		if (!subModule.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())) {
			Intent launchIntent = AthleticsTopNavActivitiyPicker.pickActivity(this, subModule, subModuleItems, strGameName, strSportID);
			startActivity(launchIntent);
			finish();
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		
		SharedPreferences prefs = getSharedPreferences("u360prefs",
				Context.MODE_PRIVATE);
		String camusID =prefs.getString("athleticsCampusID", "none");
		// Downloads only when the parser holds no articles yet; otherwise the held list is reused
		// through the success path.
		if(newsFeedParser.getNews() == null || newsFeedParser.getNews().size() == 0){
			List<NameValuePair> listParam = new ArrayList<NameValuePair>();
			listParam.add(new BasicNameValuePair("s", strSportID));
			// "none" or an empty campus id leaves the CampusId parameter out of the query.
			if (!camusID.equals("none") && !camusID.isEmpty()) {
				listParam.add(new BasicNameValuePair("CampusId", camusID));
			}
			String newsFeed = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed,listParam);
			// Unlike the photo screen, the name string passed to the task carries the sport id.
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_"+ strSportID, null, newsFeed, newsFeedParser, false,this);
			downloadTask.execute();
		}
		else{

			onFeedRetrevied(200);
		}
	}

	@Override
	protected void setList() {
		// sports news rows are created with the "Game" type
		listView.setAdapter(new CustomAdapter(this, newsFeedParser.getNews(), R.layout.xathletics_common_news_row,"Game"));
		listView.setVisibility(TextView.VISIBLE);
		progressBar.setVisibility(ProgressBar.GONE);
		setListPositon();
	}

	public void onFeedRetrevied(final int status) {

		if (status == 200) {
			if (newsFeedParser.getNews().size() > 0) {
				setList();
			} else {
				progressBar.setVisibility(ProgressBar.GONE);
				Toast toast = Toast.makeText(SportsNews.this,
						R.string.athletics_news_none, Toast.LENGTH_LONG);
				toast.show();
				// With no articles, the saved campus id is reset to "none", so the next retrieve
				// on any screen reading this preference sends no CampusId.
				SharedPreferences prefs = getSharedPreferences("u360prefs",Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("athleticsCampusID", "none");
				// commit writes synchronously, so the reset is stored before this method returns.
				prefsEditor.commit();
				
			}
		} else {
			progressBar.setVisibility(ProgressBar.GONE);
			showDialog(1);
		}
	}
	
	@Override
	protected String getCurrentCodeSegmentIdentifier() {
		return "athletics_news";
	}
	
	// Class cutom adapter for custom listview
	class CustomAdapter extends ArrayAdapter<News> {
		Activity context;
		ArrayList<News> items;
		int resource;
		String type;

		CustomAdapter(Activity context, ArrayList<News> items, int resource,
				String type) {
			super(context, resource, items);
			this.context = context;
			this.items = items;
			this.resource = resource;
			this.type = type;
		}

		public View getView(final int position, View convertview,
				ViewGroup parent) {
			View row = convertview;
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(resource, null);
			}

			// With any bottom bar other than the wheel, the last row gets 40 times density of
			// bottom padding (80 px at density 2) to leave room below it.
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
				if (position == this.getCount() - 1) {
					row.setPadding(0, 0, 0, (int) (40 * ApplicationController.density));
				} else {
					// The padding is reset because rows are recycled; a former last row would
					// otherwise keep its extra space.
					row.setPadding(0, 0, 0, 0);
				}
			}	
			ImageView imgNews = (ImageView) row
					.findViewById(R.id.xathletics_commonnews_imgNews);

			// The image shows only when the item allows it and has a URL; otherwise the view is
			// hidden, so a recycled row does not keep an earlier picture.
			if (getItem(position).isShowImage()
					&& getItem(position).getImageURL() != null) {
				Glide.with(this.context)
						.load(getItem(position).getImageURL())
						.placeholder(R.drawable.icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgNews);
				imgNews.setVisibility(ImageView.VISIBLE);
			} else {
				imgNews.setVisibility(ImageView.GONE);
			}

			TextView label = (TextView) row
					.findViewById(R.id.xathletics_commonnews_label);
			TextView date = (TextView) row
					.findViewById(R.id.xathletics_commonnews_date);

			label.setText(items.get(position).getTitle());
			// A null short description hides the date view, and its text is cleared so a recycled
			// row shows nothing stale.
			if (items.get(position).getShortdescription() != null) {
				date.setVisibility(View.VISIBLE);
				date.setText(items.get(position).getShortdescription());
			} else {
				date.setText("");
				date.setVisibility(View.GONE);
			}
			// The row passes through the activity's getCustomRow, and its result is what the list
			// displays.
			return ((BaseActivity) context).getCustomRow(context, row);
		}
	}
}
