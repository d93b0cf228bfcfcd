/*
 * Shows a module's photostream categories and opens Photostream for the one tapped. The module ID
 * comes from the intent, defaults to the multimedia module, and is sent as the "mid" feed
 * parameter. Each resume calls retreiveFeed, which downloads and parses the feed only while no
 * data is held, and otherwise rebuilds the list from the kept PhotoStream. Parsed results go
 * through onFeedRetrevied to setList, where CustomAdapter draws one row per entry and tags it with
 * that entry. Back, by key or by button, returns to Photostream.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;
import com.talredex.Mirivex.XMultimedia.Parser.PhotoStreamParser;

import java.util.ArrayList;
import java.util.List;

public class PhotostreamCategories extends BaseRetrieveListActivity {


	private String title;
	private PhotoStream photostreamData;
	private PhotoStreamParser photostreamparser;
	/**
	 * Module ID from the "ModuleID" extra. It selects the feed through "mid", is part of the
	 * download key and is forwarded to Photostream.
	 */
	private int callingFromModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.MULTIMEDIA);
		title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getResources().getString(R.string.categories);
		}
		setActivityTitle(title);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    retreiveFeed();
	}
	
	@Override
	public void onFeedRetrevied(int status) {
		// Only status 200 counts as success. An empty category list then shows dialog 0; any other
		// status shows dialog 1.
		if(status == 200){
			photostreamData = photostreamparser.getData();

			if (photostreamData.getFeeds().isEmpty()) {
				showDialog(0);
			} else {
				setList();
			}
		}else{
			showDialog(1);
		}
	}
	
	@Override
	protected void retreiveFeed() {
		// Downloads only on the first call, and later resumes reuse the parsed data. If that data
		// held no entries, nothing happens here, since dialog 0 was already shown.
		if(photostreamData == null){
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid",""+callingFromModule));
			String url = Utils.buildFeedUrl(this.getApplicationContext(),R.string.photostreamfeed, params);
			photostreamparser = new PhotoStreamParser();
			// The key given to the task includes the module ID, e.g. "photostream_3" for module 3.
			downloadTask = new DownloadOrRetreiveTask(this,"photostream_"+callingFromModule, null, url , photostreamparser, false, this);
			downloadTask.execute();
		}else if(!photostreamData.getFeeds().isEmpty()){
			setList();
		}
	}

	@Override
	protected void setList() {
		if (photostreamData != null && !photostreamData.getFeeds().isEmpty()) {
			listView.setAdapter(new CustomAdapter(this,
					R.layout.common_normal_row, photostreamData.getFeeds()));
			listView.setVisibility(View.VISIBLE);
			setListPositon();
		} else {
			Toast.makeText(this, "No Categories Found", Toast.LENGTH_SHORT)
					.show();

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts Photostream and finishes this screen. It then still passes the key to the
		// superclass, so the base handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(PhotostreamCategories.this, Photostream.class));
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onBackButtonPressed(View id) {
		super.onBackButtonPressed(id);
		startActivity(new Intent(PhotostreamCategories.this, Photostream.class));
		finish();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The entry comes from the row's tag, set in getView, not from a lookup by position.
		PhotoStream.Feed item = (PhotoStream.Feed) v.getTag();

		Intent photostreamIntent = new Intent(this, Photostream.class);

		photostreamIntent.putExtra("categoryId", item.getID());
		photostreamIntent.putExtra("categoryType", item.getType());
		photostreamIntent.putExtra("Title", item.getName());
		photostreamIntent.putExtra("calledfrom", "bottombar");
		photostreamIntent.putExtra("ModuleID", callingFromModule);
		startActivity(photostreamIntent);
	}
	
	class CustomAdapter extends ArrayAdapter<PhotoStream.Feed> {
		private Activity context;
		private int resourceID;

		public CustomAdapter(Context context, int resourceID,
				List<PhotoStream.Feed> objects) {
			super(context, resourceID, objects);
			this.context = (Activity) context;
			this.resourceID = resourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resourceID, null);
			}
			// Unless the bottom bar uses the wheel layout, the last row gets 40dp of bottom
			// padding. Every other row is reset to 0, because a recycled view may still carry that
			// padding.
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
				if (position == getCount() - 1) {
					convertView.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			TextView textView;
				textView = (TextView) convertView
						.findViewById(R.id.common_normalrow_Entry);
			PhotoStream.Feed currentItem = getItem(position);
			textView.setText(currentItem.getName());
			convertView.setTag(getItem(position));
			// The row passes through the hosting BaseActivity's getCustomRow and that result is
			// returned, so context must be a BaseActivity as well as an Activity.
			convertView = ((BaseActivity) context).getCustomRow(context, convertView);
			return convertView;

		}

	}

	
}
