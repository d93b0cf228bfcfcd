/*
 * Shows the news items of one category and opens each item the way Campusnews does. onCreate
 * chooses the feed, using the static Campusnews.parser unless a ModuleID extra is present, and
 * reads the category name and the hideNewsDetails resource. setList copies the matching items into
 * newsItems. Both the adapter and onListItemClick index that list by row position.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;

public class NewsCategoriesList extends BaseNews {

	private String category = null;
	/**
	 * Holds the items of feedParser.getNews() whose category matches, and is rebuilt on every
	 * setList call.
	 */
	private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

	private boolean hideNewsDetails = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// reuse the feed already loaded by Campusnews unless a specific module was requested
		if ((Campusnews.parser != null && getIntent().hasExtra("ModuleID") == false)) {
			feedParser = Campusnews.parser;
		} else {
		feedParser = new NewsFeedParser();
		}

		// Here the skip-details switch comes from a resource, not from the isSkipDetails intent
		// extra that Campusnews reads.
		hideNewsDetails = getResources().getBoolean(R.bool.hideNewsDetails);
		category = getIntent().getStringExtra("category");

		this.setText(category);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		NewsItem item = newsItems.get(position);
		// Same rule as Campusnews. A non-empty link opens when hideNewsDetails is set, or when
		// description and content both have fewer than 5 characters; otherwise NewsDetails opens.
		// For example, description "ok", an empty content and a link whose extension is mp3 start
		// an ACTION_VIEW intent.
		if ((hideNewsDetails && !item.getLink().isEmpty()) || (!(!item.getDescription().isEmpty() && item.getDescription().length() >= 5) && !(!item.getContent().isEmpty() && item.getContent().length() >= 5) && !item.getLink().isEmpty())) {

			String ext = Utils.getFileExtension(item.getLink());
			if (ext.equalsIgnoreCase("pdf")) {
				Utils.downloadPdf(context, item.getLink());
			} else if (ext.equalsIgnoreCase("mp4")|| ext.equalsIgnoreCase("mp3")|| ext.equalsIgnoreCase("m4a")) {
				startActivity(new Intent(Intent.ACTION_VIEW ,Uri.parse(item.getLink())));
			} else {
				Intent i = new Intent(this, URLWebView.class);
				i.putExtra("Link", item.getLink());
				i.putExtra("Callingfrom", "Campusnews");
				i.putExtra("useBrowser", item.isExternal());
				i.putExtra("Title", item.getTitle());
				// Uses request code 0 here, where Campusnews uses 414.
				startActivityForResult(i, 0);
			}
		} else {

			Intent categoryList = new Intent(this, NewsDetails.class);
			categoryList.putExtra("Link", item.getLink());
			categoryList.putExtra("Des", item.getDescription());
			categoryList.putExtra("PubDate", item.getPubDate());
			categoryList.putExtra("isHideDate", item.isHideDate());
			categoryList.putExtra("Title", item.getTitle());
			categoryList.putExtra("Content", item.getContent());
			categoryList.putExtra("imageThumbnailUrl", item.getImageURL());
			categoryList.putExtra("TitleBarName", item.getTitle());
			categoryList.putExtra("Callingfrom", "Catagories");
			startActivityForResult(categoryList, 0);
		}
		ApplicationController.sendTrackerEvent("Article Selected", this.getActivityTitle().toString(), item.getTitle(), 0);
	}

	@Override
	protected void setList() {

		// Clearing first stops a repeated setList from adding items twice. The match ignores case,
		// and a null category matches nothing because equalsIgnoreCase returns false for null.
		newsItems.clear();
		for (NewsItem item : feedParser.getNews()) {
			if (item.getCategory().equalsIgnoreCase(category)) {
				newsItems.add(item);
			}
		}

		listView.setAdapter(new CustomAdapter(this, newsItems, R.layout.xcampusnews_common_row));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		setListPositon();

	}

	class CustomAdapter extends ArrayAdapter<NewsItem> {
		int resourceID;
		Activity context;

		CustomAdapter(Context context, ArrayList<NewsItem> objects, int resource) {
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
			// The image loads only when showImage is set and a URL exists. Otherwise the drawable
			// is cleared and the view hidden, so a recycled row shows no leftover picture.
			if (getItem(position).isShowImage() && getItem(position).getImageURL() != null) {
				Glide.with(context).load(getItem(position).getImageURL()).placeholder(R.drawable.news_row_thumb).into(image);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setImageDrawable(null);
				image.setVisibility(View.GONE);
			}

			TextView label = (TextView) convertView.findViewById(R.id.xcampusnews_common_label);
			String title = getItem(position).getTitle();
			// Same fallback as Campusnews: a blank title becomes the first 50 characters of the
			// description text plus "...".
			if(title == null || title.trim().equals("")){
				title = getDesString(getItem(position).getDescription());
				if(title.length() > 50){
					title = title.substring(0, 50).concat("...");
				}
			}
			label.setText(title);

			TextView date_label = (TextView) convertView.findViewById(R.id.xcampusnews_common_date);
			// Unlike in Campusnews, an empty pubDate is still passed to getDateString, and
			// visibility depends only on isHideDate.
			date_label.setText(getDateString(getItem(position).getPubDate()));
			date_label.setTextColor(context.getResources().getColor(R.color.address_text_blue));
			if(getItem(position).isHideDate())
				date_label.setVisibility(View.INVISIBLE);
			else
				date_label.setVisibility(View.VISIBLE);

			ImageView img_arrow = (ImageView) convertView.findViewById(R.id.xcampusnews_common_arrow);
			img_arrow.setVisibility(View.VISIBLE);

			// The context must be a BaseActivity, because its getCustomRow returns the final row.
			return ((BaseActivity) context).getCustomRow(context, convertView);

		}

	}

}
