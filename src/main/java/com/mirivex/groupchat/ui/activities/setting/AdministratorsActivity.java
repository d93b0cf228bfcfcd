/*
 * Shows a group's administrators and lets the user remove them. On every resume, loadData reads
 * the admins cached in GroupDB and only asks the server feed when that cache is empty. A server
 * result arrives in onGsonReceived, which stores the members in GroupDB and re-reads the admins
 * from there before updateUI rebuilds the rows. updateUI also fills imgList with each row's remove
 * icon, which the Edit toggle in onClick shows or hides, so rows must be drawn before Edit is
 * used. A removal runs DeleteAdminTask off the UI thread and then closes the screen.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.member.MemberInfoActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AdministratorsActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

	private View btnAddAdministartor;
	private GroupDB db;
	private Context mContext;
	private MembersList membersList;
	/**
	 * True while the remove icons are meant to be visible; flipped only by the top-bar right text
	 * in onClick.
	 */
	boolean editMode = false;
	private BackgroundUpdateResultReceiver mResultReceiver;
	private GroupConfig groupConfig;
	private GroupMember groupMember;
	private List<Members> members;
	/**
	 * Remove icon of each drawn row, keyed by the member's user id parsed as an int; written by
	 * updateUI, read by the Edit toggle.
	 */
	private SparseArray<ImageView> imgList = new SparseArray<ImageView>();
	/**
	 * 0 means showProgress/hideProgress use the centre progress bar, 1 means the pull-to-refresh
	 * spinner; hideProgress puts it back to 0.
	 */
	private int progressType = 0;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.groupchat_group_settings_adminstrator);
		db = GroupDB.getInstance();
		mContext = this;
		// The Handler is built on the main thread here, so onReceiveResult runs on the UI thread
		// and may touch views.
		mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
		Intent intent = getIntent();
		groupMember = intent.getParcelableExtra("key_group_members");
		groupConfig = intent.getParcelableExtra("key_group_config");
		titleTextView.setText("Administrators");
		btnAddAdministartor = findViewById(R.id.btn_add_administartor);
		btnAddAdministartor.setOnClickListener(this);
		forwardTextView.setVisibility(View.VISIBLE);
		forwardTextView.setText("Edit");
		forwardTextView.setOnClickListener(this);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeColors(
				ContextCompat.getColor(this, R.color.orange),
				ContextCompat.getColor(this, R.color.green),
				ContextCompat.getColor(this, R.color.blue));
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before retrieveData so showProgress drives the swipe spinner instead of the
				// centre bar.
				progressType = 1;
				retrieveData();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		titleTextView.setText("Administrators");
		loadData();
	}

	private void loadData() {
		// Runs on each resume, so rows reflect any change made on screens opened from here.
		members = GroupDB.getInstance().getAdmins(groupConfig.getGroupId());
		if (members == null || members.isEmpty()) {
			// Retreive from server
			if (Constants.isInternetAvailable()) {
				retrieveData();
			} else {
				// Nothing is drawn in this case, and the list stays empty until a later resume or
				// refresh.
				Toast.makeText(this, "No internet Connection.", Toast.LENGTH_SHORT).show();
			}
		} else {
			hideProgress();
			updateUI();
			// Cached rows are shown at once; 11 is the only update type the result receiver acts
			// on, and it redraws from GroupDB when the service reports back.
			startBackgroundUpdateService(11);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_administartor) {
			if (Constants.isInternetAvailable()) {
				Intent intent = new Intent(this, AddAdministratorsActivity.class);
				intent.putExtra("key_group_config", groupConfig);
				startActivity(intent);
			} else {
				Toast.makeText(this, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.common_topbar_righttext) {
			if (Constants.isInternetAvailable()) {
				// Toggling needs at least two admins, matching updateUI, which hides the Edit text
				// when only one admin is listed.
				if ((members != null) && (!members.isEmpty()) && (members.size() > 1)) {
					editMode = !editMode;
					forwardTextView.setText(editMode ? "Done" : "Edit");
					int visibility = editMode ? View.VISIBLE : View.GONE;
					for (int index = 0; index < members.size(); index++) {
						// Example: a leader with status 0, another status-0 admin and a status-1
						// admin; after Edit, the last two icons show and the leader's stays
						// hidden. Rows with any other status keep their icon state.
						if (members.get(index).getMemberStatus() == 0) {
							if (members.get(index).getIsLeader() == 1) {
								imgList.get(Integer.parseInt(members.get(index).getUserId())).setVisibility(View.GONE);
							} else {
								imgList.get(Integer.parseInt(members.get(index).getUserId())).setVisibility(visibility);
							}
						} else if (members.get(index).getMemberStatus() == 1) {
							imgList.get(Integer.parseInt(members.get(index).getUserId())).setVisibility(visibility);
						}
					}
				}
			} else {
				Toast.makeText(this, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void retrieveData() {
		showProgress();
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
		parameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
		parameters.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
		parameters.add(new BasicNameValuePair("t", "1"));
		parameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
		String url = Constants.buildFeedUrl(mContext, R.string.group_members_feed, parameters);
		membersList = new MembersList();
		// Passes this as the listener, so the parsed MembersList comes back through
		// onGsonReceived.
		DownloadOrRetreiveTask downloadOrRetreiveTask = new DownloadOrRetreiveTask(mContext,
				"administrators", null, "administrators", url, membersList, MembersList.class, true, this);
		downloadOrRetreiveTask.execute();
	}

	@Override
	public void onGsonReceived(Object gsonObject, int operation) {
		// Progress is hidden first, so the spinner stops even when the result is null or an error.
		hideProgress();
		membersList = (MembersList) gsonObject;
		if (membersList != null) {
			// An rc of 0 is treated as success; any other code shows the server's rm text.
			if (membersList.getRc() == 0) {
				members = membersList.getMembers();
				if ((members != null) && (!members.isEmpty())) {
					// The whole member list is stored, then admins are read back from GroupDB, so
					// the rows show the admin subset rather than the raw server list. An empty
					// list leaves the screen as it was.
					db.addMembers(groupConfig.getGroupId(), membersList.getMembers());
					btnAddAdministartor.setVisibility(View.VISIBLE);
					members = GroupDB.getInstance().getAdmins(groupConfig.getGroupId());
					updateUI();
				}
			} else {
				Toast.makeText(mContext, membersList.getRm(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void updateUI() {
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout adminList = (LinearLayout) findViewById(R.id.layout_admin_list);
		// Old rows are removed first, so repeated calls from resume, refresh and the receiver do
		// not stack duplicates.
		adminList.removeAllViews();
		if ((members != null) && (!members.isEmpty())) {
			btnAddAdministartor.setVisibility(View.VISIBLE);
			ImageView imageView = null;
			ImageView rejectView = null;
			TextView nameView = null;
			TextView statusView = null;
			if (members.size() > 1) {
				forwardTextView.setVisibility(View.VISIBLE);
			} else {
				forwardTextView.setVisibility(View.GONE);
			}
			for (final Members member : members) {
				View adminView = inflator.inflate(R.layout.groupchat_group_settings_adminstrator_item, null);
				imageView = (ImageView) adminView.findViewById(R.id.iv_image);
				rejectView = (ImageView) adminView.findViewById(R.id.iv_reject);
				nameView = (TextView) adminView.findViewById(R.id.tv_name);
				statusView = (TextView) adminView.findViewById(R.id.tv_status);
				// User ids must be numeric strings here; a non-numeric id throws
				// NumberFormatException.
				imgList.append(Integer.parseInt(member.getUserId()), rejectView);
				// The name is used when either half is non-empty; otherwise the role label stands
				// in.
				if ((member.getFirstName() != null && !member.getFirstName().isEmpty())
						|| (member.getLastName() != null && !member.getLastName().isEmpty())) {
					nameView.setText(member.getFirstName() + " " + member.getLastName());
				} else {
					nameView.setText(member.getRoleLable());
				}
				// Status 1 shows the extra status text under the name.
				if (member.getMemberStatus() == 1) {
					statusView.setVisibility(View.VISIBLE);
				} else {
					statusView.setVisibility(View.GONE);
				}

				ImageUtils.loadCircleProfileImage(imageView, member.getmPhoto(), member.getFirstName(),
						member.getLastName(), member.getUserId(), Constants.minProfile);

				// The member is captured per row, so each icon removes its own admin.
				rejectView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeleteAdminTask deleteAdminTask = new DeleteAdminTask();
						deleteAdminTask.execute(member);
					}
				});
				View viewDivider = adminView.findViewById(R.id.view_divider);
				viewDivider.setVisibility(View.VISIBLE);
				adminList.addView(adminView);
				adminView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AdministratorsActivity.this, MemberInfoActivity.class);
						intent.putExtra("key_member_info", member);
						intent.putExtra("key_group_members", groupMember);
						startActivity(intent);
					}
				});
			}
			adminList.setVisibility(View.VISIBLE);
		} else {
			btnAddAdministartor.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from doInBackground, so the blocking network call stays off the UI thread; returns
	 * the raw response body for onPostExecute to parse.
	 */
	private String submitRequest(Members deleteMember) {
		String response = null;
		String url = Constants.buildFeedUrl(mContext, R.string.group_member_role_update_feed);
		Map<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("uid", deleteMember.getUserId());
		inputMap.put("gid", groupConfig.getGroupId());
		inputMap.put("rt", "m");
		inputMap.put("glid", Constants.GroupUID);
		response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(inputMap));
		return response;
	}

	private void showProgress() {
		if (progressType == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	private void hideProgress() {
		if (progressType == 0) {
			progressBar.setVisibility(View.GONE);
		} else {
			// Resetting here means the next load that does not come from pull-to-refresh uses the
			// centre bar again.
			progressType = 0;
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Removes one admin: the request runs in doInBackground, and onPostExecute shows the outcome
	 * and closes the screen.
	 */
	class DeleteAdminTask extends AsyncTask<Members, Members, String> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Members... params) {
			return submitRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			forwardTextView.setText("Edit");
			Gson gson1 = new Gson();
			Group g = null;
			try {
				// Gson returns null for a null response, which falls through to the generic
				// failure message below, as does malformed JSON.
				g = gson1.fromJson(result, Group.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (g != null) {
				if ((g.getRc() == 0)) {
					Toast.makeText(mContext, "Administrator removed.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, g.getRm(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "Unable to remove as administrator", Toast.LENGTH_SHORT).show();
			}
			// The screen closes on success and failure alike.
			finish();
		}
	}

	/**
	 * Any exception from starting the service is printed and ignored, so the cached rows stay as
	 * they are.
	 */
	private void startBackgroundUpdateService(int action) {
		try {
			Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
			intent.putExtra("key_update_type", action);
			intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
			intent.putExtra("key_group_config", groupConfig);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class BackgroundUpdateResultReceiver extends ResultReceiver {
		public BackgroundUpdateResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData) {
			// Only resultCode 0 with type 11 is handled; an empty admin list from the database
			// leaves the current rows untouched.
			if (resultCode == 0) {
				int type = resultData.getInt("key_update_type", -1);
				switch (type) {
					case 11:
						members = GroupDB.getInstance().getAdmins(groupConfig.getGroupId());
						if (members != null && !members.isEmpty()) {
							updateUI();
						}
						break;
				}
			}
		}
	}
}
