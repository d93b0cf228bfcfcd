/*
 * Lists the FAQ categories of a module and opens FAQActivity for the one the user taps. onCreate
 * reads the intent extras and calls retreiveFeed, which downloads the FAQ feed or reuses questions
 * already held; either way the result arrives in onGsonReceived. That callback shows the category
 * list through CategoryAdapter. When the category list is null or has fewer than two entries, or
 * the initial category is forced, it instead forwards straight to FAQActivity with all questions
 * and closes itself. The header image is chosen from the module and submodule ids.
 */
package com.talredex.Mirivex.FAQ.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FAQ.Model.FAQData;
import com.talredex.Mirivex.FAQ.Model.FAQItem;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FAQCategory extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
	FAQData data = new FAQData();
	/**
	 * Set from the isInitialCategoryOn extra; when true the category list is skipped and the
	 * questions are downloaded again.
	 */
	boolean isInitalCategoryOn;

	int mId;
	int smid;
	String mid;
	ImageView header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("Title");
		if (title == null) {
			setActivityTitle(R.string.categories);
		} else {
			setActivityTitle(title);
		}
		isInitalCategoryOn = getIntent().getBooleanExtra("isInitialCategoryOn", false);
		mId = getIntent().getExtras().getInt("ModuleID");
		smid = getIntent().getExtras().getInt("SubModuleID",0);
		retreiveFeed();

		progressBar.setVisibility(View.VISIBLE);
		Drawable b;
		
		header = (ImageView) findViewById(R.id.faq_header);
		mid = String.valueOf(mId);
		// Any module id other than ActivityPicker.FAQ gets an id-specific name: submodule 3 gives
		// faqheader_3, otherwise module 7 gives faqheader_7.
		if (mId != ActivityPicker.FAQ) {
			if (smid > 0) {
				b = Utils.getCustomDrawable(context, "faqheader_" + smid);
			} else {
				b = Utils.getCustomDrawable(context, "faqheader_" + mid);
			}
		} else {
				b = Utils.getCustomDrawable(context, "faqheader");
		}
		if (b != null) {
			header.setVisibility(View.VISIBLE);
			header.setImageDrawable(b);
		}else {
			header.setVisibility(View.GONE);
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// Reuse already loaded questions unless the initial category is forced
		if (isInitalCategoryOn || data == null || data.getQuestions().size() == 0) {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// The feed URL carries the module as m and adds smid only for a positive submodule id,
			// and the downloaded FAQData is delivered to onGsonReceived through this listener.
			pairs.add(new BasicNameValuePair("m", mId + ""));
			if (smid > 0) {
				pairs.add(new BasicNameValuePair("smid", smid +""));
			}
			String path = Utils.buildFeedUrl(this, R.string.faqFeed, pairs);
			new DownloadOrRetreiveTask(this, "faq_category", null, "faq_category", path, data, FAQData.class, true, this).execute();
		} else {
			// Held data is passed back with status 200 so it follows the same path as a fresh
			// download.
			onGsonReceived(data, 200);
		}
	}

	/**
	 * Shows one row per entry of data.getCategory() and reads the field on every call, so it
	 * reflects whatever onGsonReceived last stored.
	 */
	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.getCategory().size();
		}

		@Override
		public Object getItem(int position) {
			return data.getCategory().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.links_links_row, null);
			}
			FAQData.FAQCategoryItem item = data.getCategory().get(position);
			TextView title = (TextView) convertView.findViewById(R.id.links_row_title);
			title.setText(item.getCategory());
			return convertView;
		}

	}

	@Override
	protected void setList() {
		listView.setAdapter(new CategoryAdapter());
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, FAQActivity.class);
		// The whole question set is passed along with the tapped category id, and FAQActivity does
		// the filtering.
		intent.putExtra("questions", data);
		intent.putExtra("ModuleID", mId);
		intent.putExtra("SubModuleID", smid);
		intent.putExtra("category", data.getCategory().get(position).getCategoryId());
		startActivity(intent);
		ApplicationController.sendTrackerEvent("FAQ Category selected", getActivityTitle().toString(), data.getCategory().get(position).getCategory(), 0);
	}

	@Override
	public void onGsonReceived(Object object, int status) {
		progressBar.setVisibility(View.GONE);
		if (status == 200) {
			data = (FAQData) object;
			// A null result or one without questions shows dialog 0 and stops; any status other
			// than 200 shows dialog 1.
			if (data == null || data.getQuestions().size() == 0) {
				showDialog(0);
				return;
			}
			if (data.getQuestions() != null) {
				// With a null or single-entry category list there is nothing to choose.
				// FAQActivity therefore opens with no category extra and so shows every question,
				// and finish removes this screen from the back stack.
				if (isInitalCategoryOn || data.getCategory() == null || data.getCategory().size() < 2) {
					String title = getIntent().getStringExtra("Title");
					Intent intent = new Intent(this, FAQActivity.class);
					intent.putExtra("Title", title);
					intent.putExtra("ModuleID", mId);
					intent.putExtra("SubModuleID", smid);
					intent.putExtra("questions", data);
					startActivity(intent);
					// The tracked label is the category of the first question.
					ApplicationController.sendTrackerEvent("FAQ Category selected", getActivityTitle().toString(), data.getQuestions().get(0).getCategory(), 0);
					finish();
				} else {
					setList();
				}
			}

		} else {
			showDialog(1);
		}
	}

	@Override
	public void onFeedRetrevied(int status) {
		

	}
}
