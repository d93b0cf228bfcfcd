/*
 * Lists the groups of one app instance from a remote feed, lets the user narrow them by typing or
 * search by id, and joins the tapped group. Each fetch runs through a DownloadOrRetreiveTask that
 * calls back onGsonReceived, which tells a list response (GroupsList) from a join response (Group)
 * by runtime type. The join response, or a signup that returns RESULT_OK, closes this screen with
 * RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupsList;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.activities.user.GroupSignupActivity;
import com.mirivex.groupchat.ui.adapters.GroupsAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseFrameActivity implements
		OnGsonRetreivedListener {
	/**
	 * Last list response; replaced with a fresh instance before each fetch and overwritten when
	 * one arrives.
	 */
	private GroupsList groupsList;
	private EditText etSearch;
	private ListView lvGroups;
	private LinearLayout layoutSearchGroup;
	private LinearLayout layoutSearch;
	private LinearLayout layoutEmptyPlaceholder;
	/**
	 * Groups backing the adapter; null until a list response with rc 0 arrives, and the text
	 * watcher does nothing while it is null or empty.
	 */
	private List<Members> groups;
	private TextView tvHeader;
	private TextView tvSubHeader;
	private GroupsAdapter adapter;
	private boolean isSearch = false;
	/**
	 * Query sent on every resume; as an empty string it adds no gi parameter, so the full list for
	 * the instance is requested.
	 */
	private String searchGroupId = "";
	/**
	 * True until the user submits a search or types over a loaded list; while true, updateViews
	 * keeps the list hidden behind the placeholder even when groups came back.
	 */
	private boolean isInitial = true;

	@Override
	public void onResume() {
		super.onResume();
		setActivityTitle("Search Groups");
		// Runs on first show and on each return to this screen, so the list is refetched every
		// time.
		getGroupsByName(searchGroupId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.groupchat_join_group);
		layoutSearchGroup = (LinearLayout) findViewById(R.id.layout_join_group);
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		layoutEmptyPlaceholder = (LinearLayout) findViewById(R.id.layout_empty_placeholder);
		etSearch = (EditText) findViewById(R.id.et_search);
		lvGroups = (ListView) findViewById(R.id.lv_groups);
		// The placeholder doubles as the ListView's empty view, so it also shows whenever the
		// adapter has no rows.
		lvGroups.setEmptyView(layoutEmptyPlaceholder);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tvSubHeader = (TextView) findViewById(R.id.tv_sub_header);

		etSearch.setText(searchGroupId);
		if (isSearch) {
			etSearch.setText(searchGroupId);
		}

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isInitial = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					// Empty input only hides the keyboard; with text, the typed value becomes the
					// gi parameter of a new list request.
					if (checkValidation()) {
						isInitial = false;
						String searchedName = etSearch.getText().toString();
						getGroupsByName(searchedName);
					}
					handled = true;
				}
				return handled;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Typing has no effect until a non-empty group list has loaded, because the
				// adapter exists only from then.
				if (groups != null && groups.size() != 0) {
					isInitial = false;
					if (arg0.toString() != null && !arg0.toString().isEmpty()) {
						// The empty view is checked before the new filter runs, so the no-results
						// header reflects the previous filter pass.
						if (lvGroups.getEmptyView() != null
								&& lvGroups.getEmptyView().getVisibility() == View.VISIBLE) {
							tvHeader.setText("No Results Found");
							tvSubHeader.setText(R.string.search_group_error_msg);
						}
						// Filtering runs locally on the loaded groups; no request is made per
						// keystroke.
						adapter.getFilter().filter(arg0.toString());
					} else {
						tvHeader.setText("Find Your Group");
						tvSubHeader.setText(R.string.search_groups_msg);
						lvGroups.setVisibility(View.GONE);
						layoutEmptyPlaceholder.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No stored user id means the user must sign up first; the chosen group travels
				// with the intent, and request code 100 is the one onActivityResult handles.
				String strUID = DataManager.getInstance().getString(
						"key_uid", null);
				if (TextUtils.isEmpty(strUID)) {
					Intent intent = new Intent(context,
							GroupSignupActivity.class);
					intent.putExtra("group",
							(Members) parent.getItemAtPosition(position));
					intent.putExtra("isJoinGroup", true);
					startActivityForResult(intent, 100);
				} else {
					ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
					urlParams.add(new BasicNameValuePair("uid", strUID));
					Members member = (Members) parent.getItemAtPosition(position);
					urlParams.add(new BasicNameValuePair("gi", member
							.getGroupIdentifier()));

					String feedUrl = Constants.buildFeedUrl(context,
							R.string.group_join_feed, urlParams);
					// The join response comes back to onGsonReceived as a Group, which is how it
					// is told apart from list responses.
					new DownloadOrRetreiveTask(context, "join_group", null,
							"group_members", feedUrl, new Group(),
							Group.class, true, SearchGroupActivity.this)
							.execute();
					progressBar.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				}
			}
		});
	}

	@Override
	public void onGsonReceived(Object o, int statusCode) {
		progressBar.setVisibility(View.GONE);
		// The adapter is dropped before the status check, so a non-200 or null response leaves the
		// list empty.
		lvGroups.setAdapter(null);
		if (statusCode == 200 && o != null) {
			if (o instanceof GroupsList) {
				groupsList = (GroupsList) o;
				// Only rc 0 counts as a usable list; any other rc leaves the views unchanged apart
				// from the cleared adapter.
				if (groupsList.getRc() == 0) {
					groups = groupsList.getGroups();
					adapter = new GroupsAdapter(context, groups);
					lvGroups.setAdapter(adapter);
					updateViews();
				}
			} else if (o instanceof Group) {
				Group group = (Group) o;
				if (group != null) {
					// A non-zero rc shows the server's rm text; duration 0 equals
					// Toast.LENGTH_SHORT.
					if (group.getRc() != 0) {
						Toast.makeText(SearchGroupActivity.this,
								group.getRm(), 0).show();
					}
				} else {
					Toast.makeText(SearchGroupActivity.this,
							"Something went wrong, try later.", 0).show();
				}
				// The screen closes with RESULT_OK after any join response, whatever its rc.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	private void getGroupsByName(String strQuery) {
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		urlParams.add(new BasicNameValuePair("i", getResources().getString(
				R.string.instanceName)));
		// A null or empty query omits gi, asking for every group of the instance named by the
		// instanceName resource.
		if (strQuery != null && !strQuery.isEmpty()) {
			urlParams.add(new BasicNameValuePair(
					"gi", strQuery));
		}

		String feedUrl = Constants.buildFeedUrl(context,
				R.string.group_list_feed, urlParams);
		groupsList = new GroupsList();
		new DownloadOrRetreiveTask(context, "group_list", null, "group_list",
				feedUrl, groupsList, GroupsList.class, true, this).execute();
	}

	private boolean checkValidation() {
		boolean ret = Validation.hasText(etSearch);
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Signup returned RESULT_OK, so this screen passes the same result on and closes.
			case 100:
				setResult(Activity.RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}

	private void updateViews() {
		layoutSearchGroup.setVisibility(View.VISIBLE);
		layoutSearch.setVisibility(View.VISIBLE);

		if (isInitial) {
			lvGroups.setVisibility(View.GONE);
			layoutEmptyPlaceholder.setVisibility(View.VISIBLE);
		} else {
			// After a search, results hide the search box and placeholder; an empty result shows
			// only the placeholder.
			if (groups != null && !groups.isEmpty()) {
				lvGroups.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
				layoutEmptyPlaceholder.setVisibility(View.GONE);
			} else {
				lvGroups.setVisibility(View.GONE);
				layoutSearch.setVisibility(View.GONE);
				layoutEmptyPlaceholder.setVisibility(View.VISIBLE);
			}
		}
	}
}
