/*
 * Edits a group's notification options. initUI checks each box from a "1"/"0" string in the
 * GroupConfig passed in, and closeScreen writes the checked states back as "1" or "0" and returns
 * the config with RESULT_OK. The top-bar back arrow and the system back button both go through
 * closeScreen, so leaving either way hands the edited config back to the caller.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class AdvancedActivity extends BaseFrameActivity implements View.OnClickListener {

	private CheckBox chkLeaders;
	private CheckBox chkMembers;
	private CheckBox chkMessages;
	private CheckBox chkComments;
	private CheckBox chkEvents;
	private CheckBox chkPhotos;
	private CheckBox chkResponses;
	private GroupMember groupMember;
	private GroupConfig mGroupConfig;
	private ImageButton commonTopbarLeftarrow;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.activity_advanced);
		setActivityTitle("Advanced");
		Intent intent = getIntent();
		groupMember = intent.getParcelableExtra("key_group_members");
		mGroupConfig = intent.getParcelableExtra("key_group_config");
		initUI();
	}

	/**
	 * Initialize all UI components
	 */
	private void initUI() {
		try {
			commonTopbarLeftarrow = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
			chkLeaders = (CheckBox) findViewById(R.id.chk_leaders);
			chkMembers = (CheckBox) findViewById(R.id.chk_members);
			chkMessages = (CheckBox) findViewById(R.id.chk_messages_notifications);
			chkComments = (CheckBox) findViewById(R.id.chk_comments_notifications);
			chkEvents = (CheckBox) findViewById(R.id.chk_events_notifications);
			chkPhotos = (CheckBox) findViewById(R.id.chk_photos_notifications);
			chkResponses = (CheckBox) findViewById(R.id.chk_responses_notifications);

			// Only a value equal to "1", ignoring case, checks a box; any other value leaves it
			// unchecked. A missing config or value throws, which the catch below turns into a
			// toast.
			chkLeaders.setChecked(mGroupConfig.getIsLeaderOnlyNOn().equalsIgnoreCase("1"));
			chkMembers.setChecked(mGroupConfig.getIsMemberOnlyNOn().equalsIgnoreCase("1"));
			chkMessages.setChecked(mGroupConfig.getIsMNOn().equalsIgnoreCase("1"));
			chkComments.setChecked(mGroupConfig.getIsCNOn().equalsIgnoreCase("1"));
			chkEvents.setChecked(mGroupConfig.getIsENOn().equalsIgnoreCase("1"));
			chkPhotos.setChecked(mGroupConfig.getIsPNOn().equalsIgnoreCase("1"));
			chkResponses.setChecked(mGroupConfig.getIsLNOn().equalsIgnoreCase("1"));

			// The arrow may be absent from the layout, hence the null check.
			if (commonTopbarLeftarrow != null) {
				commonTopbarLeftarrow.setOnClickListener(this);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_topbar_leftarrow) {
			closeScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; closeScreen sets the result and then finishes itself.
		closeScreen();
	}

	private void closeScreen() {
		// Each flag is written back as "1" or "0", the same form initUI reads.
		mGroupConfig.setIsLeaderOnlyNOn(chkLeaders.isChecked() ? "1" : "0");
		mGroupConfig.setIsMemberOnlyNOn(chkMembers.isChecked() ? "1" : "0");
		mGroupConfig.setIsMNOn(chkMessages.isChecked() ? "1" : "0");
		mGroupConfig.setIsCNOn(chkComments.isChecked() ? "1" : "0");
		mGroupConfig.setIsENOn(chkEvents.isChecked() ? "1" : "0");
		mGroupConfig.setIsPNOn(chkPhotos.isChecked() ? "1" : "0");
		mGroupConfig.setIsLNOn(chkResponses.isChecked() ? "1" : "0");
		Intent intent = new Intent();
		// The caller reads the edited config back from this same key it passed in.
		intent.putExtra("key_group_config", mGroupConfig);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
