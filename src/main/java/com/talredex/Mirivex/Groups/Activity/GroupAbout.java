/*
 * Shows the "about" tab of a group's three-tab profile: the group picture, name and description.
 * The login pair and the parcelled group arrive as intent extras in onCreate. The same three
 * extras are passed on to whichever screen is opened next. The left and middle tabs replace this
 * screen with the discussion or member tab. The expand button opens the reply page on top of it.
 * Content is filled in onResume rather than onCreate, so it is redrawn each time the screen comes
 * back.
 */
package com.talredex.Mirivex.Groups.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class GroupAbout extends BaseFrameActivity {

	/**
	 * These three values are read from the launching intent in onCreate, and every outgoing intent
	 * copies all three so the next group screen can read them the same way.
	 */
	private String username;
	private String password;
	private Group group;
	/**
	 * Tab 1 selected
	 */
	private View.OnClickListener leftTabClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Finishing right after the launch makes tabs swap screens instead of stacking them,
			// so Back leaves the group pages rather than cycling through tabs.
			Intent launchGroupDiscussion = new Intent(GroupAbout.this,GroupDiscussions.class);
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
		public void onClick(View v) {
			Intent launchGroupMember = new Intent(GroupAbout.this,GroupMember.class);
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
		// The third tab is this screen, so its click launches nothing.
		public void onClick(View v) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.groups_groupabout_main);
		this.setActivityTitle(R.string.GroupProfile);
		expandButton.setVisibility(View.VISIBLE);

		expandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent launchReplyPage = new Intent(GroupAbout.this,GroupReply.class);
				launchReplyPage.putExtra("username", username);
				launchReplyPage.putExtra("password", password);
				launchReplyPage.putExtra("group", group);
				// Request code 0; the reply page gets the same three extras as the tab screens.
				startActivityForResult(launchReplyPage,0);
			}
			
		});

		// The selected tab (right) gets mirivex_blue and the other two get hilite_blue; the
		// discussion and member screens use the same scheme for their own tab.
		findViewById(R.id.groups_profile_left_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_middle_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.groups_profile_right_layout).setBackgroundResource(R.color.mirivex_blue);
		findViewById(R.id.groups_profile_left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.groups_profile_middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.groups_profile_right_layout).setOnClickListener(rightTabClicked);

		// The click listeners read these fields only when clicked, so filling them last in
		// onCreate is enough; onResume always runs after onCreate and is the first reader here.
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		group = getIntent().getParcelableExtra("group");
	}

	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}
	
	private void setData(){
		ImageView imageView = ((ImageView)findViewById(R.id.groups_about_imgGroup));
		imageView.setTag(group.getUrlToImage());
		Utils.displayImage(group.getUrlToImage(),this,imageView, new Utils.ImageConfig() {			
			@Override
			public int getWidth() {
				// 93 dip converted to pixels for this screen, e.g. 186 px at density 2.0; the cast
				// drops any fraction.
				return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 93 ,getResources().getDisplayMetrics());
			}
			
			@Override
			public int getHeight() {
				return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 93 ,getResources().getDisplayMetrics());
			}

			@Override
			public boolean isFixAspect() {
				return false;
			}
		});
		imageView.setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.groups_about_tvGroupName)).setText(group.getName());
		TextView tvUserDesc = (TextView)findViewById(R.id.groups_about_tvGroupDes);
		// With no description, the TextView keeps the text the layout gives it.
		if(group.getDescription()!=null)
			tvUserDesc.setText(group.getDescription());
	}

}
