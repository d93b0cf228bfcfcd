/*
 * Reuses SchoolListActivity's school list for news. It downloads each school's news categories,
 * caches them under the module ID, and opens CampusNewsCategoryActivity for a tapped school.
 * featchCategory creates newscategoryParser and starts the download, and onFeedRetrevied reads
 * that parser on status 200 and then sets it to null.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsCategory;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsCategoryFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class NewsSchoolListActivity extends SchoolListActivity {

	private int moduleId;
	private String param;
	private NewsCategoryFeedParser newscategoryParser = new NewsCategoryFeedParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to ActivityPicker.CAMPUS_NEWS when no ModuleID extra is sent. The value keys
		// both the category cache and the download.
		moduleId = getIntent().getIntExtra("ModuleID", ActivityPicker.CAMPUS_NEWS);

		param = getIntent().getStringExtra("Param");
	}

	@Override
	protected void onBackButtonPressed(View view) {
		super.onBackButtonPressed(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void onBackCall() {
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		super.onFeedRetrevied(statusCode);
		if (statusCode == 200) {
			if (newscategoryParser != null) {

				if (newscategoryParser != null && newscategoryParser.getFeed() != null && newscategoryParser.getFeed().size() != 0) {
					for (NewsCategory pair : newscategoryParser.getFeed()) {

						// Each category is cached with its school ID, category ID and name, keyed
						// by the module ID turned into a string.
						SchoolDataReader.cacheCategoryList(context, moduleId + "", pair.getSchoolid(), pair.getId(), pair.getName());

					}
				}
			}// Check if NewsCategory parser is null

			// Because the parser is nulled after a 200, each fetch needs a new one, which
			// featchCategory creates before starting the task.
			newscategoryParser = null;
		}
	}

	@Override
	protected void featchCategory(int schoolID) {

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("schools", String.valueOf(schoolID)));
		String feedLink = Utils.buildFeedUrl(this, R.string.newsCategoryFeed, parameters);
		newscategoryParser = new NewsCategoryFeedParser();

		downloadTask = new DownloadOrRetreiveTask(this, "News_Category_" + moduleId, null, feedLink, newscategoryParser, false, this);
		downloadTask.execute();
	}

	@Override
	protected void onListClicked(int position, View view) {

		Intent categoryIntent = new Intent(context, CampusNewsCategoryActivity.class);
		categoryIntent.putExtra("Title", "Categories");
		// The row view must carry its School as its tag. The school ID, module ID and Param extra
		// are passed on to the category screen.
		School school = (School) view.getTag();
		categoryIntent.putExtra("sid", school.getSchoolID());
		categoryIntent.putExtra("ModuleID", moduleId);
		categoryIntent.putExtra("Param", param);
		startActivityForResult(categoryIntent, 0);

	}

}
