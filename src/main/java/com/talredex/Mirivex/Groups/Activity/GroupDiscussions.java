/*
 * Lists the discussion posts of one group as the first tab of the group profile. On every resume
 * it POSTs the device id, login pair and group id to the group-discussions URL through a
 * DownloadOrRetreiveTask, using a newly created parser. The task calls back onFeedRetrevied. That
 * callback either binds the parsed posts to DiscussionPostAdapter or shows one of two dialogs, and
 * OK on the no-data dialog runs the fetch again. Tab and reply-button handling matches the other
 * group tabs, and onDestroy cancels any download still running.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Discussion.Model.Posts;
import com.talredex.Mirivex.Discussion.Parser.DiscussionPostFeedParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will show a list of discussion posts in a group.
 */
public class GroupDiscussions extends BaseFrameActivity implements OnFeedRetreivedListener {
	
	private ListView listView;
	private Group group;
	
	/**
	 * Replaced on every retreiveFeed call, so parser.getData() only ever holds the posts from the
	 * latest request.
	 */
	private DiscussionPostFeedParser parser = new DiscussionPostFeedParser();
	/**
	 * Kept so onDestroy can cancel a request that is still running.
	 */
	private DownloadOrRetreiveTask downloadTask;
	private String deviceUUID;
	private String username;
	private String password;
	
	/**
	 * Scroll state captured on item click and reapplied after the adapter is rebuilt, so a
	 * refreshed list reopens where the user left it.
	 */
	protected Parcelable listState;

	/**
	 * Tab 1 selected
	 */
	private View.OnClickListener leftTabClicked = new View.OnClickListener() {
		// The first tab is this screen, so its click does nothing.
		public void onClick(View v) {
		}
	};
	/**
	 * Tab 2 selected
	 */
	private View.OnClickListener middleTabClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchGroupMember = new Intent(GroupDiscussions.this,GroupMember.class);
			launchGroupMember.putExtra("username", username);
			launchGroupMember.putExtra("password", password);
			launchGroupMember.putExtra("group", group);
			startActivity(launchGroupMember);
			finish();
		}
	};
	/**
	 * Tab 3 selected
	 */
	private View.OnClickListener rightTabClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchGroupAbout = new Intent(GroupDiscussions.this,GroupAbout.class);
			launchGroupAbout.putExtra("username", username);
			launchGroupAbout.putExtra("password", password);
			launchGroupAbout.putExtra("group", group);
			startActivity(launchGroupAbout);
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.groups_profile_main);
		this.setActivityTitle(R.string.GroupProfile);
		expandButton.setVisibility(View.VISIBLE);

		expandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent launchReplyPage = new Intent(GroupDiscussions.this,GroupReply.class);
				launchReplyPage.putExtra("username", username);
				launchReplyPage.putExtra("password", password);
				launchReplyPage.putExtra("group", group);
				// Request code 0, with the same three extras the tab screens receive.
				startActivityForResult(launchReplyPage,0);
			}
			
		});
				
		listView = (ListView) findViewById(R.id.groups_profile_list);
		// Bottom padding is only needed when the wheel bottom bar is not used
		if (bottomBarType != R.layout.ui_bottombar_wheel) {
			listView.setPadding(0, 0, 0,Utils.dipConverter(context, 40));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved before the click is handled, because the next onResume builds a new
				// adapter and would otherwise put the list back at the top.
				listState = listView.onSaveInstanceState();
				GroupDiscussions.this.onListItemClick(listView, view, position, id);
			}
		});
		Utils.enableFocusToList(this, listView);
		
		// The selected tab (left) gets mirivex_blue and the other two get hilite_blue.
		findViewById(R.id.groups_profile_left_layout).setBackgroundResource(R.color.mirivex_blue);
		findViewById(R.id.groups_profile_middle_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_right_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.groups_profile_middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.groups_profile_right_layout).setOnClickListener(rightTabClicked);
		
		// Set before onResume, since retreiveFeed sends it as ClientId.
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		group = getIntent().getParcelableExtra("group");
	}
	
	/*====================================================================
	 * Lifecycle methods
	 *====================================================================*/

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again each time the screen resumes, including on return from the reply page.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask!=null){
			// Stops a download still in flight when the activity goes away.
			downloadTask.cancel(true);
		}
	}


	/*===================================================================
	 * Users defined methods 
	 *===================================================================*/

	private void retreiveFeed() {
		
		// A fresh parser for each request keeps a retry from mixing in posts from an earlier
		// response.
		parser = new DiscussionPostFeedParser();
		progressBar.setVisibility(View.VISIBLE);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ClientId", deviceUUID));
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));
		// group must be non-null here; it comes from the intent extra read in onCreate.
		params.add(new BasicNameValuePair("id", group.getGroupID()));

		String u360Url = Utils.buildU360Url(this,R.string.u360GroupDiscussions);
		// One cache name per group, e.g. group id 42 gives GroupDiscussionPosts42.
		String cacheName = "GroupDiscussionPosts"+group.getGroupID();
		
		downloadTask = new DownloadOrRetreiveTask(this,cacheName,null,u360Url,params,"POST",parser,true,this);
		// Cache mode is set to false before execute, so it applies to this request.
		downloadTask.setCacheMode(false);
		downloadTask.execute();

	}
	
	private void setList(){
		// The adapter wraps the parser's current list; the progress bar is hidden only once rows
		// are bound.
		listView.setAdapter(new DiscussionPostAdapter(this,
				R.layout.groups_groupdiscussions_row, parser.getData()));
		progressBar.setVisibility(View.GONE);		
		listView.setVisibility(View.VISIBLE);

		// Restoring after setAdapter matters, since setting the adapter resets the scroll
		// position.
		if(listState!=null){
			listView.onRestoreInstanceState(listState);
		}
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
	}
	
	@Override
	public void onFeedRetrevied(int responseCode) {
		// There are three outcomes: 200 with posts fills the list; 200 with no posts hides the
		// spinner and shows dialog 0; any other code hides it and shows dialog 1.
		if (responseCode == 200) {
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				showDialog(0);
			} else {
				setList();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}
	}
	
	@Override
	protected void onNoDataDialogOKClicked() {
		// OK on the no-data dialog starts a new fetch through the same path as onResume.
		retreiveFeed();
	}
	
	/**
	 * Each row shows a post's author image (when it has a URL), its description and its author.
	 */
	public class DiscussionPostAdapter extends ArrayAdapter<Posts> {

		private int resourceViewID;

		public DiscussionPostAdapter(Context context, int alertlstview,
				List<Posts> discussionPosts) {
			super(context, alertlstview, discussionPosts);
			resourceViewID = alertlstview;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list passes one in, and inflates the row layout
			// only when there is none.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceViewID, null);
			}
			if (getItem(position)
					.getUrlToAuthorImage() != null) {
				ImageView image = (ImageView) v
						.findViewById(R.id.groups_discussions_news_image);
				// The tag holds the URL this ImageView last loaded. A null tag means nothing is
				// loaded yet, so load it. A different URL means the row was recycled from another
				// post, so reload it. An equal URL skips the reload.
				if (image.getTag() == null) {
					image.setTag(getItem(
							position).getUrlToAuthorImage());
					Utils.displayImage(getItem(
							position).getUrlToAuthorImage(),
							getContext(), image,
							new Utils.ImageConfig() {
	
								@Override
								public int getWidth() {
									// 90 dip in pixels, e.g. 270 px at density 3.0.
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											getResources()
													.getDisplayMetrics());
								}
	
								@Override
								public int getHeight() {
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											getResources()
													.getDisplayMetrics());
								}
	
								@Override
								public boolean isFixAspect() {
									return false;
								}
	
							});
					image.setVisibility(View.VISIBLE);
				} else if (!image.getTag()
						.equals(getItem(position)
								.getUrlToAuthorImage())) {
					image.setTag(getItem(
							position).getUrlToAuthorImage());
					Utils.displayImage(getItem(
							position).getUrlToAuthorImage(),
							getContext(), image,
							new Utils.ImageConfig() {
	
								@Override
								public int getWidth() {
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											getResources()
													.getDisplayMetrics());
								}
	
								@Override
								public int getHeight() {
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											getResources()
													.getDisplayMetrics());
								}
	
								@Override
								public boolean isFixAspect() {
									return false;
								}
	
							});
					image.setVisibility(View.VISIBLE);
				}
	
			} else {
				ImageView image = (ImageView) v
						.findViewById(R.id.groups_discussions_news_image);
				// Clearing the tag makes a later post with an image load into this recycled row
				// instead of matching a stale URL.
				image.setTag(null);
				image.setVisibility(View.GONE);
			}
			TextView title = (TextView) v
					.findViewById(R.id.groups_discussions_GroupDes);
			title.setVisibility(View.VISIBLE);
			title.setText(getItem(position).getDescription());
	
			TextView date = (TextView) v
					.findViewById(R.id.groups_discussions_GroupAuthor);
			date.setText(getItem(position).getAuthor());
	
			// The row handed back to the list is whatever getCustomRow builds from the filled
			// view, using the activity's context field.
			return context.getCustomRow(context, v);
		}
		
	}

}
