/*
 * Shows the loaded news feed as a list and opens each article either in the app or at its link.
 * setList runs once BaseNews has filled feedParser, and it copies that parser into the static
 * field parser. It then opens the article matching guid directly, or fills CustomAdapter and may
 * skip a list that holds only one row. A tap goes through onListItemClick, which chooses between
 * NewsDetails and the link, and onActivityResult turns request code 414 into fromDetail.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.List;

public class Campusnews extends BaseNews {

	private boolean showSingleItem=false;

	/**
	 * Static so that NewsCategories and NewsCategoriesList can reuse the feed loaded here. setList
	 * assigns it, and onListItemClick indexes its getNews() list by row position.
	 */
	public static NewsFeedParser parser;

	/**
	 * setList reads this from the isSkipDetails intent extra. When it is true, any item with a
	 * non-empty link opens that link instead of NewsDetails.
	 */
	private boolean hideNewsDetails = false;

	@Override
	protected void onForwardButtonPressed(View view) {

		super.onForwardButtonPressed(view);

		// A district app that is showing a district feed goes to a per-school list for this
		// module. Otherwise the categories screen opens.
		if (ApplicationController.isDistrictApp && isDistrict) {
			loadAccounts = true;

			Intent intent = new Intent(this, NewsSchoolListActivity.class);
			intent.putExtra("ModuleID", callingFromModule);
			startActivityForResult(intent, 0);
		} else {
			startActivityForResult(new Intent(this, NewsCategories.class), 0);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Log.d(getClass().getSimpleName(), " onListItemClick position:"+position );
		
		NewsItem item = parser.getNews().get(position);
		String des = item.getDescription();
		String title = item.getTitle();
		String date = item.getPubDate();
		String link = item.getLink();
		String content = item.getContent();
		
		// The link opens when hideNewsDetails is set and the link is non-empty. It also opens when
		// description and content are both shorter than 5 characters and the link is non-empty.
		// For example, description "abc", an empty content and a non-empty link open the link,
		// while a 12-character description opens NewsDetails. An item with an empty link always
		// goes to NewsDetails.
		if ((hideNewsDetails && !link.isEmpty())|| (!(!des.isEmpty() && des.length() >= 5) && !(!content.isEmpty() && content.length() >= 5) && !link.isEmpty())) {

			// pdf links go to Utils.downloadPdf, and mp4, mp3 and m4a go to whichever app handles
			// ACTION_VIEW. Any other extension opens in URLWebView, and the comparison ignores
			// case.
			String ext = Utils.getFileExtension(link);
			if (ext.equalsIgnoreCase("pdf")) {
				Utils.downloadPdf(context, link);
			} else if (ext.equalsIgnoreCase("mp4")|| ext.equalsIgnoreCase("mp3")|| ext.equalsIgnoreCase("m4a")) {
				startActivity(new Intent(Intent.ACTION_VIEW ,Uri.parse(link)));
			} else {
				Intent i = new Intent(this, URLWebView.class);
				i.putExtra("Link", link);
				i.putExtra("Callingfrom", "Campusnews");
				i.putExtra("Title", title);
				i.putExtra("useBrowser", item.isExternal());
				startActivityForResult(i, 414);
			}
		} else {

			Intent newsDetails = new Intent();
			newsDetails.setClass(Campusnews.this, NewsDetails.class);
			newsDetails.putExtra("Des", des);
			newsDetails.putExtra("Title", title);
			newsDetails.putExtra("PubDate", date);
			newsDetails.putExtra("isHideDate", item.isHideDate());
			newsDetails.putExtra("Link", link);
			newsDetails.putExtra("Content", content);
			newsDetails.putExtra("imageThumbnailUrl", item.getImageURL());
			newsDetails.putExtra("TitleBarName", title);
			newsDetails.putExtra("Callingfrom", "Campusnews");
			startActivityForResult(newsDetails, 414);
		}
		
		ApplicationController.sendTrackerEvent("News Article Selected", this.getActivityTitle().toString(), title, 0);
		
	}
	
	
	@Override
	protected void setList() {
		
		parser=this.feedParser;
		
		 // A guid longer than 3 characters opens the matching article in place of the list, and
		 // the match on getiServGUID ignores case. If no item matches, the loop ends and the
		 // normal list is built.
		 if (this.guid != null && guid.length()>3) {
			
			 for (NewsItem item : parser.getNews()) {
				 
				 if (guid.equalsIgnoreCase(item.getiServGUID())) {
				 String des = item.getDescription();
				String title = item.getTitle();
				String date = item.getPubDate();
				String link = item.getLink();
				String content = item.getContent();

				// This is the inverse of the onListItemClick test but without hideNewsDetails,
				// which is only read further down. Details open when the description or content
				// has at least 5 characters, or when the link is empty. The web view here gets the
				// fixed title "News" and request code 0.
				if ((!des.isEmpty() && des.length() >= 5) || (!content.isEmpty() && content.length() >= 5) || link.isEmpty()) {

					Intent newsDetails = new Intent();
					newsDetails.setClass(this, NewsDetails.class);
					newsDetails.putExtra("Des", des);
					newsDetails.putExtra("Title", title);
					newsDetails.putExtra("PubDate", date);
					newsDetails.putExtra("Link", link);
					newsDetails.putExtra("Content", content);
					newsDetails.putExtra("TitleBarName", title);
					newsDetails.putExtra("imageThumbnailUrl", item.getImageURL());
					newsDetails.putExtra("Callingfrom", "Campusnews");
					startActivity(newsDetails);
				} else {

					String ext = Utils.getFileExtension(link);
					if (ext.equalsIgnoreCase("pdf")) {
						Utils.downloadPdf(context, link);
					} else if (ext.equalsIgnoreCase("mp4")|| ext.equalsIgnoreCase("mp3")|| ext.equalsIgnoreCase("m4a")) {
						startActivity(new Intent(Intent.ACTION_VIEW ,Uri.parse(link)));
					} else {
						Intent i = new Intent(this, URLWebView.class);
						i.putExtra("Link", link);
						i.putExtra("Callingfrom", "Campusnews");
						i.putExtra("Title", "News");
						startActivityForResult(i, 0);
					}
				}
				// finish drops this screen, so back skips the list, and return stops the adapter
				// from being built.
				finish();
				return;
			}
		}
	}
		 
		if (!ApplicationController.isDistrictApp && !isDistrict) {
			ArrayList<String> categories = parser.getCategories();
			if (categories.size() > 1) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText(getResources().getString(R.string.categories));
				forwardTextView.setVisibility(View.VISIBLE);
			}
		}
		listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setAdapter(new CustomAdapter(this, R.layout.xcampusnews_common_row, parser.getNews()));

		// This must be read before the single-item check, because the onListItemClick call below
		// depends on it.
		hideNewsDetails = getIntent().getBooleanExtra("isSkipDetails",false);
		showSingleItem=getResources().getBoolean(R.bool.showSingleCourses);
		// With exactly one row, the row view is built only so it can be passed to onListItemClick.
		// finish with overridePendingTransition(0, 0) closes this screen without animation, so the
		// user lands straight on the article or link.
		if(showSingleItem && listView.getCount()==1){
			listView.setVisibility(View.GONE);
			View v=listView.getAdapter().getView(0, null, null);
			finish();
			overridePendingTransition(0, 0);
			onListItemClick(listView, v, 0, 0);
		}else{

			listView.setVisibility(View.VISIBLE);
			Utils.enableFocusToList(this, listView);
			progressBar.setVisibility(View.GONE);		

			setListPositon();
		}

		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both routes out of onListItemClick use 414, so fromDetail is true only after returning
		// from a tapped article. The guid path and the forward button use 0, and returning from
		// them clears it.
		if (requestCode == 414) {
			fromDetail = true;
		} else
			fromDetail = false;

	}

	class CustomAdapter extends ArrayAdapter<NewsItem> {

		int resourceID;

		private Activity context;

		public CustomAdapter(Context context, int resource,
				List<NewsItem> objects) {
			super(context, resource, objects);
			resourceID = resource;
			this.context = (Activity) context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resourceID, null);

			}

			ImageView image = (ImageView) convertView.findViewById(R.id.xcampusnews_common_imgNews);
			// Rows are recycled, so both branches set the image visibility. Glide loads with the
			// icon as placeholder, crops to center and caches on disk.
			if (getItem(position).isShowImage()) {
				image.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(getItem(position).getImageURL())
						.placeholder(R.drawable.icon).centerCrop()
						.diskCacheStrategy(
								DiskCacheStrategy.ALL)
						.into(image);
			}else{
				image.setVisibility(View.GONE);
			}

			TextView label = (TextView) convertView.findViewById(R.id.xcampusnews_common_label);
			label.setVisibility(View.VISIBLE);
			String title = getItem(position).getTitle();
			// A blank title falls back to the description text from getDesString, cut to 50
			// characters plus "...". An 80-character description shows its first 50 characters and
			// "...", 53 characters in all.
			if(title == null || title.trim().equals("")){
				title = getDesString(getItem(position).getDescription());
				if(title.length() > 50){
					title = title.substring(0, 50).concat("...");
				}
			}
			label.setText(title);
			TextView date_label = (TextView) convertView.findViewById(R.id.xcampusnews_common_date);

			// An empty pubDate hides the date but keeps its space. A non-empty one is formatted by
			// Utils.getNewsTimeZoneDate and is still hidden when isHideDate is set.
			if (!getItem(position).getPubDate().isEmpty()) {

				date_label.setText(Utils.getNewsTimeZoneDate(getItem(position).getPubDate()));
				if (getItem(position).isHideDate()) {
					date_label.setVisibility(View.INVISIBLE);
				} else {
					date_label.setVisibility(View.VISIBLE);
				}
			} else {
				date_label.setVisibility(View.INVISIBLE);
			}

			// show list item right icon
			ImageView arrow = (ImageView) convertView.findViewById(R.id.xcampusnews_common_arrow);
			arrow.setVisibility(View.VISIBLE);

			// The adapter's context must be a BaseActivity, because its getCustomRow supplies the
			// final row view.
			return ((BaseActivity) context).getCustomRow(context, convertView);

		}

	}
}
