/*
 * Lists the members of one group as the middle tab of the group profile. Unlike the discussion
 * tab, it does no download: rows come straight from the member list inside the group parcelled
 * into the launching intent. Each resume builds a new GroupMemberAdapter and restores the scroll
 * position captured on the last item click. Tab switching and the reply button pass the same
 * username, password and group extras as the other group tabs, finishing this screen on a tab
 * switch.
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
import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.Groups.Model.Member;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class GroupMember extends BaseFrameActivity {

	private ListView listView;
	private Group group;
	private String username;
	private String password;
	
	/**
	 * Captured on item click and reapplied in setList so a rebuilt list keeps its scroll position.
	 */
	protected Parcelable listState;

	/**
	 * Tab 1 selected
	 */
	private View.OnClickListener leftTabClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchGroupDiscussion = new Intent(GroupMember.this,GroupDiscussions.class);
			launchGroupDiscussion.putExtra("username", username);
			launchGroupDiscussion.putExtra("password", password);
			launchGroupDiscussion.putExtra("group", group);
			startActivity(launchGroupDiscussion);
			finish();
		}
	};
	/**
	 * Tab 2 selected
	 */
	private View.OnClickListener middleTabClicked = new View.OnClickListener() {
		// The second tab is this screen, so its click does nothing.
		public void onClick(View v) {
		}
	};
	/**
	 * Tab 3 selected
	 */
	private View.OnClickListener rightTabClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchGroupAbout = new Intent(GroupMember.this,GroupAbout.class);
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
				Intent launchReplyPage = new Intent(GroupMember.this,GroupReply.class);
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
				// Saved before the click is handled, because the next onResume sets a new adapter.
				listState = listView.onSaveInstanceState();
				GroupMember.this.onListItemClick(listView, view, position, id);
			}
		});
		Utils.enableFocusToList(this, listView);
		
		// The selected tab (middle) gets mirivex_blue and the other two get hilite_blue.
		findViewById(R.id.groups_profile_left_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_middle_layout).setBackgroundResource(R.color.mirivex_blue);
		findViewById(R.id.groups_profile_right_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.groups_profile_middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.groups_profile_right_layout).setOnClickListener(rightTabClicked);

		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		// No fetch follows: the member list travels inside this parcelled group.
		group = getIntent().getParcelableExtra("group");
		
		
	}
	
	
	/*====================================================================
	 * Lifecycle methods
	 *====================================================================*/
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter on every resume from the group read in onCreate.
		setList();
	}
	
	/*===================================================================
	 * Users defined methods 
	 *===================================================================*/
	
	private void setList() {

		// group must be non-null here. The progress bar is hidden at once because no download
		// runs.
		listView.setAdapter(new GroupMemberAdapter(this, R.layout.groups_groups_row, group.getMembers()));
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
	
	/**
	 * Each row shows a member's picture (when it has a URL) and name.
	 */
	public class GroupMemberAdapter extends ArrayAdapter<Member> {

		private int resourceID;

		public GroupMemberAdapter(Context context, int alertlstview,
				List<Member> groups) {
			super(context, alertlstview, groups);
			resourceID = alertlstview;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is passed in, and inflates the row layout only when
			// there is none.
			View view = convertView;
			if (view == null) {
				LayoutInflater linflater;
				linflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				view = linflater.inflate(resourceID, null);
			}
			if(getItem(position)
					.getUrlToImage() != null){
				ImageView image = (ImageView)view
						.findViewById(R.id.groups_row_news_image);
				// Unlike the discussion adapter, this one sets the tag and reloads the image on
				// every bind, even when the URL has not changed.
				image.setTag(getItem(
						position).getUrlToImage());
				Utils.displayImage(getItem(
						position).getUrlToImage(),
						getContext(), image,
						new Utils.ImageConfig() {
	
							@Override
							public int getWidth() {
								// 63 dip in pixels, e.g. 126 px at density 2.0.
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												63,
												getResources()
														.getDisplayMetrics());
							}
	
							@Override
							public int getHeight() {
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												63,
												getResources()
														.getDisplayMetrics());
							}
	
							@Override
							public boolean isFixAspect() {
								return false;
							}
						});
				image.setVisibility(View.VISIBLE);
			} else {
				ImageView image = (ImageView)view
						.findViewById(R.id.groups_row_news_image);
				image.setTag(null);
				// Dropping the drawable as well as hiding the view keeps a recycled row from
				// holding the previous member's picture.
				image.setImageDrawable(null);
				image.setVisibility(View.GONE);
			}
			
			TextView title = (TextView) view
					.findViewById(R.id.groups_row_label);
			
			title.setVisibility(View.VISIBLE);
			title.setText(getItem(position).getName());
			
			ImageView arrow = (ImageView) view.findViewById(R.id.groups_row_arrow);
			// The row layout includes an arrow, and member rows always hide it.
			arrow.setVisibility(View.GONE);
			
			// The row handed back is whatever getCustomRow builds from the filled view, using the
			// activity's context field.
			return context.getCustomRow(context, view);
		}
		
	}

}
