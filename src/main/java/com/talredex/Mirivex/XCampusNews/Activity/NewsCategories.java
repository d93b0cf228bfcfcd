/*
 * Lists the feed's category names in sorted order and opens NewsCategoriesList for the chosen one.
 * onCreate reuses the static Campusnews.parser unless a ModuleID extra asks for a separate module.
 * setList either jumps straight to the only category or shows the sorted list. Taps go through
 * onListClicked, which indexes the same category list by position.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Collections;

public class NewsCategories extends BaseNews {

	private boolean showThumbnail;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getIntent().getStringExtra("Title");

		// Without a Title extra, the screen uses the categories string resource as its title.
		if (title == null) {
			setText(getResources().getString(R.string.categories));
		} else {
			this.setText(title);
		}
		// reuse the feed already loaded by Campusnews unless a specific module was requested
		if ((Campusnews.parser != null && getIntent().hasExtra("ModuleID") == false)) {
			feedParser = Campusnews.parser;
		} else {
			feedParser = new NewsFeedParser();
		}

		showThumbnail = getResources().getBoolean(R.bool.showNewsThumbnail);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		onListClicked(position);
	}

	@Override
	protected void setList() {

		// With exactly one category there is nothing to choose, so this screen finishes without
		// animation and opens that category directly.
		if (feedParser.getCategories().size() == 1) {
			finish();
			overridePendingTransition(0, 0);
			onListClicked(0);
		} else {

			// The sort is case-sensitive String order, so "Sports", "arts", "Events" become
			// "Events", "Sports", "arts". It runs before the adapter is built so that the rows
			// match the positions onListClicked uses.
			Collections.sort(feedParser.getCategories());
			listView.setAdapter(new CustomAdapter(this, feedParser.getCategories(), R.layout.xcampusnews_newscategories_row));
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			setListPositon();

		}
	}

	private void onListClicked(int position) {

		Intent newsList = new Intent(this, NewsCategoriesList.class);
		newsList.putExtra("category", feedParser.getCategories().get(position));

		// The ModuleID is passed on so that NewsCategoriesList also builds its own parser instead
		// of reusing Campusnews.parser.
		if (getIntent().hasExtra("ModuleID")) {
			newsList.putExtra("ModuleID", getIntent().getIntExtra("ModuleID", -1));
		}
		startActivityForResult(newsList, 0);
		ApplicationController.sendTrackerEvent("News Category Selected", this.getActivityTitle().toString(), feedParser.getCategories().get(position), 0);

	}

	class CustomAdapter extends ArrayAdapter<String> {

		Activity context;
		int resourceID;

		CustomAdapter(Context context, ArrayList<String> name, int resource) {
			super(context, resource, name);
			this.context = (Activity) context;
			resourceID = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resourceID, null);
			}

			TextView label = (TextView) convertView.findViewById(R.id.xcampusnews_categories_label);
			label.setText(getItem(position));
			ImageView img_arrow = (ImageView) convertView.findViewById(R.id.xcampusnews_categories_arrow);
			img_arrow.setVisibility(View.VISIBLE);

			return ((BaseActivity) context).getCustomRow(context, convertView);

		}

	}

}
