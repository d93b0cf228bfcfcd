/*
 * Lets the user post a reply to a group discussion. onCreate reads the credentials and the Group
 * from the launching intent, shows the group's name and image, and wires the submit button. The
 * button checks the text length, then submitData posts a form to the group-reply URL in the
 * background. The server's answer comes back to onDataReceived or onDataReceiveError, and a reply
 * of "1" closes the screen. onDestroy cancels the request if one is still in flight.
 */
package com.talredex.Mirivex.Groups.Activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.AsyncRequestTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class GroupReply extends BaseFrameActivity implements OnDataReceivedListener {
	private Group group;
	private EditText editReplyText = null;
	/**
	 * Captured from the text box at click time and read later by submitData, so the text sent is
	 * the text present when submit was pressed.
	 */
	private String strReplyText = null;	
	private String password = null;
	private String username = null;
	private String deviceUUID;
	/**
	 * Kept so onDestroy can cancel it; each submit replaces it with a new task.
	 */
	private AsyncRequestTask asyncRequestTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.groups_groupreply_main);
		setActivityTitle(R.string.GroupReply);
		// Sent as the ClientId form field with every reply.
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		// setData and submitData both dereference this, so the intent must carry a "group" extra.
		group = getIntent().getParcelableExtra("group");
		ImageView submit = (ImageView)findViewById(R.id.groups_reply_submit);
		editReplyText = (EditText) findViewById(R.id.groups_reply_ReplyText);
		editReplyText.setCursorVisible(true);
		editReplyText.setFocusable(true);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strReplyText = editReplyText.getText().toString();
				// More than 3 means at least four characters, counted without trimming: "abc"
				// shows the toast, while "abcd" or four spaces submits.
				if(strReplyText.length() > 3)
				submitData();
				else
				Toast.makeText(GroupReply.this, "Please enter more than 3 characters", Toast.LENGTH_SHORT).show();
			}
		});
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (asyncRequestTask != null) {
			// Cancels the most recently started request when the screen closes.
			asyncRequestTask.cancel(true);
		}
	}	
	private void setData()
	{
		((TextView) findViewById(R.id.groups_reply_label)).setText(group.getName());
		// The topic-name view from the shared layout is not used on this screen.
		findViewById(R.id.groups_reply_TopicName).setVisibility(View.GONE);
		ImageView newsImage = (ImageView) findViewById(R.id.groups_reply_news_image);
		newsImage.setTag(group.getUrlToImage());
		Utils.displayImage(group.getUrlToImage(), this, newsImage, new Utils.ImageConfig() {
			
			@Override
			public int getWidth() {
				// Both sides are 40 dp, converted to pixels for the current screen, for example 80
				// px at density 2.0.
				return (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());
			}
			
			@Override
			public int getHeight() {
				return (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());
			}
			
			@Override
			public boolean isFixAspect() {
				return false;
			}
		});
		newsImage.setVisibility(View.VISIBLE);
	}	
	private void submitData() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ClientId", deviceUUID));
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("discussionId", group.getDiscussionID()));
		params.add(new BasicNameValuePair("groupId", group.getGroupID()));
		params.add(new BasicNameValuePair("txtMessage", strReplyText));
		// getBytes() with no argument encodes using the platform default charset.
		byte[] postData = Utils.encodePostBody(params).getBytes();
		String postUrl = Utils.buildU360Url(this,
				R.string.u360GroupReply);
		// Request id 1, with this activity as the listener, so the result arrives in the two
		// callbacks below.
		asyncRequestTask = new AsyncRequestTask(this, 1, postUrl, postData,
				this);
		asyncRequestTask.execute();

	}
	@Override
	public void onDataReceiveError(int requestId, int statusCode,
			String response) {
		Toast.makeText(GroupReply.this,
				"There was an error in submitting the post, Please try again!",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int requestId, String response) {
		// Only the exact body "1" counts as success. Any other body shows the same message as a
		// transport error and keeps the screen open so the user can retry.
		if (response.equals("1")) {
			Toast.makeText(GroupReply.this,
					"Post submitted succesfully",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {

			Toast.makeText(GroupReply.this,
					"There was an error in submitting the post, Please try again!",
					Toast.LENGTH_SHORT).show();
		}
	}


}
