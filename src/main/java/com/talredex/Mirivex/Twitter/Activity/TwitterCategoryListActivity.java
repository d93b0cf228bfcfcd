/*
 * Lets the user pick which Twitter accounts of one school stay visible, using only rows already
 * stored in the district_categories table. Nothing is downloaded, so retreiveFeed and
 * onFeedRetrevied are empty. onCreate reads the rows for the module and school ids, onResume shows
 * them or an empty message, and a tap flips an account's InActive flag in memory. The choice is
 * written by update, which runs when the user leaves with back or the back button, and straight
 * after Clear marks every account inactive.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Model.TwitterAccount;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * District apps: chooses which Twitter accounts of a saved school (extras Title, sid, ModuleID) are shown.
 * The choice is kept in the district_categories table.
 */
public class TwitterCategoryListActivity extends BaseRetrieveListActivity {

	private int moduleID;
	private int schoolId;
	private List<TwitterAccount> accounts;
	private AccountAdapter adapter;
	private int padding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.TWITTER);
		// Defaults to 0 when no sid extra is given; the id is used both in the query and in the
		// rewrite in update.
		schoolId = getIntent().getIntExtra("sid", 0);
		String title = getIntent().getStringExtra("Title");
		setActivityTitle(title != null ? title : getResources().getString(R.string.categories));
		padding = Utils.dipConverter(context, 2f);
		getSavedAccounts();
		// The Clear action on the forward button is offered only when there are accounts to clear.
		if (!accounts.isEmpty()) {
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setText("Clear");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!accounts.isEmpty()) {
			setList();
		} else {
			// With no stored accounts, the list's empty view shows this message instead of rows.
			TextView textView = (TextView) findViewById(R.id.empty);
			textView.setText("No Accounts Available");
			listView.setEmptyView(textView);
		}
	}

	@Override
	protected void retreiveFeed() {
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
	}

	@Override
	protected void onBackButtonPressed(View view) {
		super.onBackButtonPressed(view);
		update();
	}

	@Override
	public void onBackPressed() {
		// update still runs within this call after the base handling, so the choice is written as
		// the user leaves.
		super.onBackPressed();
		update();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TwitterAccount account = accounts.get(position);
		// Flips 1 to 0 and any other value to 1; the change stays in memory until update writes
		// it.
		account.setInActive(account.getInActive() == 1 ? 0 : 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onForwardButtonPressed(View view) {
		super.onForwardButtonPressed(view);
		for (TwitterAccount account : accounts) {
			// InActive 1 means unchecked, so Clear unchecks every account and saves at once.
			account.setInActive(1);
		}
		update();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setList() {
		adapter = new AccountAdapter(this, R.layout.ui_curvedlist_row, accounts);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	private void update() {
		// clearDB runs for this school and module first; each account is then written again with
		// its current InActive value as a string, for example "0" for a checked account.
		SchoolDataReader.clearDB(context, "" + schoolId, "" + moduleID);
		for (TwitterAccount account : accounts) {
			SchoolDataReader.cacheCategoryList(context, "" + moduleID, "" + schoolId, account.getAccount(), "",
					"" + account.getInActive());
		}
	}

	private void getSavedAccounts() {
		accounts = new ArrayList<TwitterAccount>();
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Selects rows by module id and school id; the catid column becomes the account and
		// InActive its flag.
		Cursor cursor = db.query("district_categories", null, " mid=? and sid=?",
				new String[] { "" + moduleID, "" + schoolId }, null, null, null);
		while (cursor.moveToNext()) {
			TwitterAccount account = new TwitterAccount();
			account.setSchoolid(cursor.getString(cursor.getColumnIndex("sid")));
			account.setAccount(cursor.getString(cursor.getColumnIndex("catid")));
			account.setInActive(cursor.getInt(cursor.getColumnIndex("InActive")));
			accounts.add(account);
		}
		cursor.close();
		// The cursor and the database are closed once every row has been copied into accounts.
		db.close();
	}

	private class AccountAdapter extends ArrayAdapter<TwitterAccount> {

		private int resourceId;

		public AccountAdapter(Context context, int resourceId, List<TwitterAccount> accounts) {
			super(context, resourceId, accounts);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			ImageView imageView = (ImageView) v.findViewById(R.id.ui_curvedlist_icon);
			Drawable box = context.getResources().getDrawable(R.drawable.dis_checkbox);
			// The checkbox frame is the background and the checkmark the foreground image; both
			// are resized when ApplicationController.isXXHighResolution is set.
			imageView.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, box) : box);
			imageView.setPadding(padding, padding, padding, padding);
			// InActive 1 draws an empty box; any other value draws a checked one.
			if (getItem(position).getInActive() == 1) {
				imageView.setImageDrawable(null);
			} else {
				Drawable check = context.getResources().getDrawable(R.drawable.checkmark);
				imageView.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, check) : check);
			}
			TextView textView = (TextView) v.findViewById(R.id.ui_curvedlist_title);
			textView.setText(getItem(position).getAccount());
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null, Typeface.BOLD);
			v.findViewById(R.id.ui_curvedlist_arrowimage).setVisibility(View.INVISIBLE);
			// Removes the row background, so rows lose the curved-list styling.
			v.setBackgroundDrawable(null);
			return v;
		}
	}
}
