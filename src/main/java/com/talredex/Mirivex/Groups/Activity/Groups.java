/*
 * Logs in to the private group service, then lists the user's groups and opens a group's
 * discussions on tap. onResume either posts the login or, if the intent says the session exists,
 * calls onDataReceived(1, "1") directly, so both paths share one success handler. That handler
 * fetches the group feed only when the parser holds no data. onFeedRetrevied then either binds the
 * list or shows a dialog. A failed login sends the user to GroupLogin and closes this screen. The
 * parser's list is shared state: the adapter, onListItemClick and the emptiness checks all read
 * it.
 */
package com.talredex.Mirivex.Groups.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.AsyncRequestTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.Groups.Parser.GroupFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Groups extends BaseRetrieveListActivity implements
		OnDataReceivedListener {
	private GroupFeedParser parser = new GroupFeedParser();
	/**
	 * Starts from the intent extra and becomes true after a successful login, so later resumes
	 * skip the login request.
	 */
	private boolean isAlreadyLoggedIn = false;
	private String username;
	private String password;
	private AsyncRequestTask asyncRequestTask;
	private String deviceUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
		setText(R.string.Group);
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		isAlreadyLoggedIn = getIntent().getBooleanExtra("isAlreadyLoggedIn",
				false);

	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen. For example, coming back from GroupDiscussions with
		// data already loaded goes straight to setList without any network call.
		super.onResume();
		// Skip the login request when the session is already established
		if (!isAlreadyLoggedIn)
			submitData();
		else
			onDataReceived(1, "1");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Groups.this, GroupDiscussions.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		// The position indexes parser.getData() directly, which is the same list handed to the
		// adapter in setList.
		intent.putExtra("group", (Parcelable) parser.getData().get(position));
		startActivityForResult(intent, 0);
		// Logs the tap as an analytics event, using the screen title and the group name.
		ApplicationController.sendTrackerEvent("Group Selected",
				getActivityTitle().toString(), parser.getData().get(position)
						.getName(), 0);
	}

	/**
	 * Posts the login form as request id 1. The reply is handled by onDataReceived or
	 * onDataReceiveError.
	 */
	protected void submitData() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ClientId", deviceUUID));
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));
		byte[] postData = Utils.encodePostBody(params).getBytes();
		String postUrl = Utils.buildU360Url(this,
				R.string.u360PrivateLogin);
		asyncRequestTask = new AsyncRequestTask(this, 1, postUrl, postData,
				this);
		asyncRequestTask.execute();

	}

	@Override
	protected void retreiveFeed() {
		// Downloads only when the parser holds no groups, so repeated resumes reuse the loaded
		// list.
		if (parser.getData() == null || parser.getData().isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ClientId", deviceUUID));
			params.add(new BasicNameValuePair("email", username));
			params.add(new BasicNameValuePair("password", password));
			String url = Utils.buildU360Url(this, R.string.u360Groups);

			// The parser passed here is the one that onFeedRetrevied and setList later read.
			downloadTask = new DownloadOrRetreiveTask(this, "Groups", null,
					url, params, "POST", parser, false, this);
			downloadTask.execute();
		}

	}

	@Override
	protected void setList() {
		listView.setAdapter(new GroupFeedAdapter(this,
				R.layout.groups_groups_row, parser.getData()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	/**
	 * Binds each Group to a row showing its image, name and an arrow, and reuses recycled row
	 * views.
	 */
	public class GroupFeedAdapter extends ArrayAdapter<Group> {
		private int resourceID;

		public GroupFeedAdapter(Context context, int textViewResourceId,
				List<Group> objects) {
			super(context, textViewResourceId, objects);
			this.resourceID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resourceID, null);
			}
			// A group without an image URL hides the image and clears the tag, so the next item
			// bound to that row loads its own image.
			if (getItem(position).getUrlToImage() != null) {
				ImageView newsImage = (ImageView) view
						.findViewById(R.id.groups_row_news_image);
				// The tag holds the URL currently shown, so recycled rows only reload on change
				if (newsImage.getTag() == null) {
					newsImage.setTag(getItem(position).getUrlToImage());
					Utils.displayImage(getItem(position).getUrlToImage(),
							getContext(), newsImage, new Utils.ImageConfig() {

								@Override
								public int getWidth() {
									// Row images are 60 by 44 dp, for example 120 by 88 px at
									// density 2.0.
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													60,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public int getHeight() {
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													44,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public boolean isFixAspect() {
									return false;
								}
							});

					newsImage.setVisibility(View.VISIBLE);
				} else {
					// A recycled row whose tag already matches this URL skips reloading; only a
					// different URL triggers a new load.
					if (!newsImage.getTag().equals(getItem(position)
							.getUrlToImage())) {
						newsImage
								.setTag(getItem(position).getUrlToImage());
						Utils.displayImage(getItem(position).getUrlToImage(),
								getContext(), newsImage, new Utils.ImageConfig() {

									@Override
									public int getWidth() {
										return (int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														60,
														getResources()
																.getDisplayMetrics());
									}

									@Override
									public int getHeight() {
										return (int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														44,
														getResources()
																.getDisplayMetrics());
									}

									@Override
									public boolean isFixAspect() {
										return false;
									}
								});
						newsImage.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ImageView newsImage = (ImageView) view
						.findViewById(R.id.groups_row_news_image);
				newsImage.setTag(null);
				newsImage.setVisibility(View.GONE);
			}
			TextView textView = (TextView) view
					.findViewById(R.id.groups_row_label);
			textView.setVisibility(View.VISIBLE);
			textView.setText(getItem(position).getName());

			ImageView newsArrow = (ImageView) view
					.findViewById(R.id.groups_row_arrow);
			newsArrow.setVisibility(View.VISIBLE);
			return context.getCustomRow(context, view);
		}

	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// A 200 with an empty list shows dialog 0. Any status other than 200 shows dialog 1.
		if (statusCode == 200) {
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				showDialog(0);
			} else
				setList();
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);

		}
	}

	@Override
	public void onDataReceiveError(int requestId, int statusCode,
			String response) {
		// A transport failure on login is treated like a rejected login: it returns to GroupLogin
		// flagged as failed and finishes this screen.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(Groups.this,
				"Unable to login, Please try again!", Toast.LENGTH_SHORT)
				.show();

		Intent intent = new Intent(Groups.this, GroupLogin.class);
		intent.putExtra("isLoginFailed", true);
		startActivity(intent);
		finish();

	}

	@Override
	public void onDataReceived(int requestId, String response) {
		// The same body check as GroupReply: only "1" means the login succeeded.
		if (response.equals("1")) {
			isAlreadyLoggedIn = true;

			// This call also comes from onResume when the session already exists. Loaded data is
			// rebound with a synthetic 200 instead of being downloaded again.
			if (parser.getData().isEmpty())
				retreiveFeed();
			else
				onFeedRetrevied(200);
		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(Groups.this,
					"Unable to login, Please try again!", Toast.LENGTH_SHORT)
					.show();

			Intent intent = new Intent(Groups.this, GroupLogin.class);
			intent.putExtra("isLoginFailed", true);
			startActivity(intent);
			finish();
		}
	}

}
