/*
 * Shows one group, given by the "GroupID" argument, with its name, visibility, logo and latest
 * discussion posts. From there it opens either a post's detail screen or the group screen.
 * GroupConnectTask loads the group and its posts in the background into shared fields and posts
 * MSG_RETRIEVE_POSTS, and the handler then fills the header and list on the main thread. Resuming
 * with posts already loaded replays that message instead of fetching again.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.enumeration.GroupField;
import com.google.code.linkedinapi.client.enumeration.PostField;
import com.google.code.linkedinapi.schema.Group;
import com.google.code.linkedinapi.schema.MembershipStateCode;
import com.google.code.linkedinapi.schema.Post;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Adapter.PostAdapter;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinFragment  extends BaseFragment{
	
	private static final int MSG_RETRIEVE_POSTS = 0;
	private Group group;
	private String grpId;
	private TextView joingrpTitle;
	private RelativeLayout grpLayout;
	private ImageView grpLogo;
	private TextView grpTitle,grpStatus;
	private ListView listView;
	private List<Post> postList;
	private PostAdapter adapter;
	private TextView header;
    private Parcelable listState;
	/**
	 * Colour passed to Utils.setBorderColor each time the group header is shown.
	 */
	private static int bColor = R.color.mirivex_blue;
	private GroupConnectTask groupConnectTask;
	/**
	 * Hides the progress indicator first on any message. The group header is shown only when the
	 * fetched group has an id, and the list adapter only when posts exist and the fragment is
	 * attached.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showProgress(false);
			switch (msg.what) {
			case MSG_RETRIEVE_POSTS:
				if (group.getId() != null) {
					Utils.setBorderColor(bColor);
					grpLayout.setVisibility(View.VISIBLE);
					joingrpTitle.setVisibility(View.VISIBLE);
					joingrpTitle.setOnClickListener(showGroupListener);
					grpTitle.setText(group.getName());
					if (group.isIsOpenToNonMembers())
						grpStatus.setText("Viewable to All");
					else
						grpStatus.setText("Viewable to members only");
					String logourl = group.getLargeLogoUrl();
					if (logourl != null) {
						grpLogo.setTag(logourl);
						Utils.displayImage(logourl, getActivity(), grpLogo, null);
					} else {
						grpLogo.setBackgroundResource(R.drawable.defaultface);
					}
					if (!postList.isEmpty()) {
						if(getActivity() != null) {
						header.setVisibility(View.VISIBLE);
						header.setText("Latest Discussions");
						adapter = new PostAdapter(getActivity(), postList);
						listView.setAdapter(adapter);
                    	}
                    
						// Tapping a post passes the group id, the post id and whether the viewer
						// is a full member, worked out from the group's membership code at the
						// time of the tap.
						listView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Bundle data = new Bundle();
								data.putString("Group_Id", grpId);
								Post post = postList.get(position);
								data.putString("Post_Id", post.getId());
								data.putBoolean("isMember",
										(group.getRelationToViewer().getMembershipState().getCode()) == MembershipStateCode.MEMBER);
								PostDetailFragment postDetailFragment = new PostDetailFragment();
								postDetailFragment.setArguments(data);
								replaceFragment(postDetailFragment, this.getClass().getSimpleName());
								listState = listView.onSaveInstanceState();
							}
						});
                    	// listState is saved on a post tap, so coming back restores the list to
                    	// the same scroll position.
                    	if (listState != null) 
                    	listView.onRestoreInstanceState(listState);
					} else {
						Toast.makeText(getActivity(), "No Posts Found", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "No Group Found", Toast.LENGTH_SHORT).show();
				}

			}	
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The group id must be present in the arguments, because both the group request and the
		// posts request use it.
		grpId = this.getArguments().getString("GroupID");
		View view = inflater.inflate(R.layout.linkedin_join_main, container, false);
		grpLayout = (RelativeLayout) view.findViewById(R.id.linkedin_join_rel_layout);
		joingrpTitle = (TextView) view.findViewById(R.id.linkedin_join_button_Title);
		grpLogo = (ImageView) view.findViewById(R.id.linkedin_join_cover_image);
		grpTitle = (TextView) view.findViewById(R.id.linkedin_join_Title);
		grpStatus = (TextView) view.findViewById(R.id.linkedin_join_status);
		header = (TextView) view.findViewById(R.id.linkedin_join_discussion_header);
		listView = (ListView) view.findViewById(R.id.linkedin_join_detail_list);
		Utils.enableFocusToList(getActivity(), listView);
		groupConnectTask = new GroupConnectTask();
		return view;	
	}

	@Override
	public void onResume() {
		super.onResume();
		if(client != null) {
			// Posts cached from an earlier load are redrawn without a network call; otherwise the
			// group and posts are fetched.
			if(postList != null && postList.size() >0) {
					handler.sendEmptyMessage(MSG_RETRIEVE_POSTS);
			} else {
				processConnect();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a fetch still in progress when the fragment is destroyed.
		if(groupConnectTask.isRunning()){
			groupConnectTask.cancel(true);
		}
	}
	
	protected void processConnect() {
		showProgress(true);
		// A new task starts only when the previous one is not mid-run, so repeated resumes do not
		// start overlapping fetches. A fresh instance is needed because an AsyncTask runs only
		// once.
		if(!groupConnectTask.isRunning() || groupConnectTask.getStatus().equals(AsyncTask.Status.FINISHED) || groupConnectTask.isCancelled()) {
			groupConnectTask = new GroupConnectTask();
			groupConnectTask.execute();
		}
	}
	
	private class GroupConnectTask extends
			AsyncTask<Void, Void, Void> {

		
		public GroupConnectTask() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// RELATION_TO_VIEWER is requested because the post click and showGroupListener read
			// the viewer's membership state from it.
			Set<GroupField> grpfield = new HashSet<GroupField>();
			Collections.addAll(grpfield, GroupField.ID, GroupField.NAME,
					GroupField.SHORT_DESCRIPTION, GroupField.DESCRIPTION,
					GroupField.CATEGORY, GroupField.IS_OPEN_TO_NON_MEMBERS,
					GroupField.LARGE_LOGO_URL, GroupField.SMALL_LOGO_URL,
					GroupField.ALLOW_MEMBER_INVITES,GroupField.RELATION_TO_VIEWER,GroupField.POSTS);
			group = client.getGroupById(grpId, grpfield);
			Set<PostField> postfield = new HashSet<PostField>();
			Collections.addAll(postfield, PostField.ID, PostField.TITLE,
					PostField.SUMMARY, PostField.CREATOR_FIRST_NAME,
					PostField.CREATOR_LAST_NAME, PostField.CREATOR_PICTURE_URL,
					PostField.COMMENTS, PostField.LIKES,PostField.CREATION_TIMESTAMP);
			// Posts are fetched in a second call after the group. The handler reads both fields
			// only after onPostExecute posts the message.
			postList = client.getPostsByGroup(grpId, postfield).getPostList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(MSG_RETRIEVE_POSTS);
		}
		
    	public boolean isRunning() {
    		if(getStatus().equals(AsyncTask.Status.RUNNING))
    			return true;
    		return false;
    	}

	}
	/**
	 * A membership awaiting confirmation shows a toast instead of opening the group; any other
	 * state opens GroupFragment with the same group id.
	 */
	private OnClickListener showGroupListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(group.getRelationToViewer().getMembershipState().getCode() ==  MembershipStateCode.AWAITING_CONFIRMATION) {
				Toast.makeText(getActivity(),"Your membership is pending approval", Toast.LENGTH_SHORT).show();
			} else {
				GroupFragment groupFragment = new GroupFragment();
				Bundle data = new Bundle();
				data.putString("GroupID", grpId);
				groupFragment.setArguments(data);
				replaceFragment(groupFragment, this.getClass().getSimpleName());
			}
			
		}
	};
	

	
}
