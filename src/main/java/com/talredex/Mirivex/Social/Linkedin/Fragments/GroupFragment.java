/*
 * Shows one LinkedIn group's name, description and logo, with a join button that appears only when
 * the viewer is neither a member nor blocked. The group id comes from the fragment arguments.
 * GroupConnectTask fetches the group in the background with a fixed set of fields, stores it in
 * the shared group field, then sends an empty message to the handler, which renders it. onResume
 * either re-renders a group already fetched or starts a fetch. Joining calls the inherited client
 * on a new thread and then fetches the group again.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.code.linkedinapi.client.enumeration.GroupField;
import com.google.code.linkedinapi.schema.Group;
import com.google.code.linkedinapi.schema.MembershipStateCode;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GroupFragment extends BaseFragment {
	public static final String GROUP_ID = "GroupID";
	private Group group;
	private ScrollView scroller;
	private TextView groupName;
	private TextView description;
	private ImageView groupLogo;
	private String groupId;
	private boolean isMember = false;
	private boolean isBlocked = false;
	private Button joinButton;
	private GroupConnectTask groupconnectTask;
	private static final String TAG = "LinkedInLanding";

	/**
	 * Renders the current group and recomputes both flags on every message, so it needs group to
	 * be non-null with its relation to the viewer loaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress(false);
			joinButton.setEnabled(true);
			scroller.setVisibility(View.VISIBLE);
			// A pending request (AWAITING_CONFIRMATION) counts as membership, so the join button
			// stays hidden while confirmation is awaited.
			isMember = (group.getRelationToViewer().getMembershipState()
					.getCode() == MembershipStateCode.MEMBER || group
					.getRelationToViewer().getMembershipState().getCode() == MembershipStateCode.AWAITING_CONFIRMATION) ? true
					: false;
			isBlocked = (group.getRelationToViewer().getMembershipState()
					.getCode() == MembershipStateCode.BLOCKED) ? true : false;
			// Only a viewer who is neither a member nor blocked, for example a NON_MEMBER, gets a
			// visible button with the join listener attached.
			if (isMember || isBlocked) {
				joinButton.setVisibility(View.GONE);
			} else {
				joinButton.setVisibility(View.VISIBLE);
				joinButton.setOnClickListener(joinGroupListener);
			}

			Log.d(TAG, "Group ID: " + group.getId());
			Log.d(TAG, "Name: " + group.getName());
			Log.d(TAG, "Description: " + group.getDescription());
			Log.d(TAG, "Short Desc: " + group.getShortDescription());
			Log.d(TAG, "Category: " + group.getCategory());
			Log.d(TAG, "Open Group? "
					+ (group.isIsOpenToNonMembers() ? "yes" : "no"));
			Log.d(TAG, "Logo URL: " + group.getSmallLogoUrl());
			Log.d(TAG, "Large Logo: " + group.getLargeLogoUrl());
			Log.d(TAG,
					"Relationship: "
							+ group.getRelationToViewer().getMembershipState()
									.getCode().value());

			groupName.setText(group.getName());
			description.setText(group.getDescription());
			String url = group.getLargeLogoUrl();
			// With no large logo URL, the default drawable is shown instead.
			if (url != null) {
				groupLogo.setTag(url);
				Utils.displayImage(url, getActivity(), groupLogo, null);
			} else
				groupLogo.setBackgroundResource(R.drawable.defaultface);
		}
	};

	private OnClickListener joinGroupListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that come before the first fetch has stored a group do nothing.
			if (group != null) {
				showProgress(true);
				joinButton.setEnabled(false);
				// joined off the main thread, then the group is read again on it
				new Thread(() -> {
					client.joinGroup(group.getId());
					handler.post(() -> updateGroupDetail());
				}).start();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.linkedin_group_main, container,
				false);
		// The arguments must carry a GROUP_ID string, and it is read only here.
		groupId = getArguments().getString(GROUP_ID);
		scroller = (ScrollView) view.findViewById(R.id.scroller);
		groupName = (TextView) view.findViewById(R.id.groupName);
		description = (TextView) view.findViewById(R.id.description);
		joinButton = (Button) view.findViewById(R.id.joinButton);
		groupLogo = (ImageView) view.findViewById(R.id.groupLogo);
		// Kept invisible until the handler's first render makes it visible.
		scroller.setVisibility(View.INVISIBLE);
		// Creating an unstarted task here means the isRunning checks never see null.
		groupconnectTask = new GroupConnectTask();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a client nothing is fetched or shown.
		if (client != null) {
			if (group != null) {
				// A group that is already cached is re-rendered without a new request.
				handler.sendEmptyMessage(0);
			} else {
				processConnect();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showProgress(false);
		// Only a running task is cancelled; a cancelled AsyncTask skips onPostExecute, so no
		// render follows.
		if (groupconnectTask.isRunning()) {
			groupconnectTask.cancel(true);
		}
	}

	protected void processConnect() {
		showProgress(true);
		updateGroupDetail();

	}

	private void updateGroupDetail() {
		// An AsyncTask runs only once, so a new task is created unless the current one is RUNNING.
		// The unstarted task from onCreateView is PENDING, so it gets replaced, while calls made
		// during a running fetch are ignored.
		if (!groupconnectTask.isRunning()
				|| groupconnectTask.getStatus().equals(AsyncTask.Status.FINISHED)
				|| groupconnectTask.isCancelled()) {
			groupconnectTask = new GroupConnectTask();
			groupconnectTask.execute();
		}
	}

	private class GroupConnectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			// RELATION_TO_VIEWER must be requested because the handler reads the membership state.
			Set<GroupField> groupFields = new HashSet<GroupField>();
			Collections.addAll(groupFields, GroupField.ID, GroupField.NAME,
					GroupField.SHORT_DESCRIPTION, GroupField.DESCRIPTION,
					GroupField.CATEGORY, GroupField.IS_OPEN_TO_NON_MEMBERS,
					GroupField.LARGE_LOGO_URL, GroupField.SMALL_LOGO_URL,
					GroupField.RELATION_TO_VIEWER);
			// Written on the background thread and read by the handler only after onPostExecute.
			group = client.getGroupById(groupId, groupFields);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(0);
		}

		/**
		 * PENDING and FINISHED both count as not running.
		 */
		public boolean isRunning() {
			return (getStatus().equals(AsyncTask.Status.RUNNING));
		}
	}
}
