/*
 * Lets the user pick one group from a list passed in the launching intent, filtering it as they
 * type. When the key_new_msg_from flag is set, a pick opens NewMessageActivity carrying the chosen
 * group and the full list; otherwise the group is returned to the caller as RESULT_OK data. Both
 * paths finish this screen.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.mirivex.groupchat.listeners.IGroupSelectListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.message.NewMessageActivity;
import com.mirivex.groupchat.ui.adapters.SelectGroupsAdapter;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class SelectGroupActivity extends BaseFrameActivity implements IGroupSelectListener {
	private ArrayList<GroupMember> totalGroups = new ArrayList<GroupMember>();
	private ListView lvGroups;
	private EditText etSearch;
	private SelectGroupsAdapter adapter;
	private boolean isFromHome;
	private IGroupSelectListener iGroupSelectListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.groupchat_select_group);
		// The activity itself is handed to the adapter as its selection listener.
		iGroupSelectListener = this;
		Intent intent = getIntent();
		totalGroups = intent.getParcelableArrayListExtra("key_group");
		isFromHome = intent.getBooleanExtra("key_new_msg_from", false);
		String title = intent.getStringExtra("title");
		if (title != null && !title.isEmpty()) {
			titleTextView.setText(title);
		} else {
			titleTextView.setText("Select Group");
		}
		initView();
	}

	public void initView() {
		etSearch = (EditText) findViewById(R.id.et_to);
		lvGroups = (ListView) findViewById(R.id.lv_groups);
		// With exactly one group the list is skipped and that group is chosen at once, which
		// finishes the screen during onCreate.
		if (totalGroups.size() == 1) {
			itemSelected(totalGroups.get(0));
		} else {
			adapter = new SelectGroupsAdapter(this, totalGroups,
					iGroupSelectListener);
			lvGroups.setAdapter(adapter);
			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// Each keystroke reapplies the adapter's filter to the whole typed text.
					adapter.getFilter().filter(arg0);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
		}
	}

	@Override
	public void itemSelected(GroupMember groupMember) {
		if (isFromHome) {
			Intent intent = new Intent(SelectGroupActivity.this, NewMessageActivity.class);
			intent.putExtra("selected_group", groupMember);
			// The flag and the full list are passed on so the next screen receives the same extras
			// this one was given.
			intent.putExtra("key_new_msg_from", isFromHome);
			intent.putParcelableArrayListExtra("key_group", totalGroups);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("selected_group", groupMember);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
