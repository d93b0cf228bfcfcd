/*
 * Shows only the today view of the calendar. It reuses the Calendar screen's layout, hides the tab
 * strip and places a TodayViewFragment in the content area. onCreate copies the module, title,
 * Param and categoryId extras, and displayFragment passes them to the fragment along with an
 * isTodayView flag.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Calendar.Fragments.TodayViewFragment;
import com.talredex.Mirivex.R;

public class TodayEventsListActivity extends Calendar {

	public static final int TODAYVIEW = 1;
	private static final String TAG = "Calendar";

	private int defaultfragment;

	private int moduleID;
	private String title;
	private String param;
	private String categoryId;
	private Fragment todayviewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CALENDAR);
		this.title = getIntent().getExtras().getString("Title");
		this.param = getIntent().getStringExtra("Param");
		this.categoryId = getIntent().getStringExtra("categoryId");

		this.defaultfragment = TODAYVIEW;
		displayFragment(this.defaultfragment);

	}

	@Override
	void displayFragment(final int number) {

		Bundle arguments = new Bundle();
		arguments.putString("Title", this.title);
		arguments.putString("Param", this.param);
		arguments.putString("categoryId", this.categoryId);
		arguments.putInt("ModuleID", this.moduleID);
		arguments.putBoolean("isTodayView", true);

		findViewById(R.id.calendar_tab_layout).setVisibility(View.GONE);
		findViewById(R.id.calendar_tab_borderline).setVisibility(View.GONE);

		if (number == TODAYVIEW) {
			final FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.disallowAddToBackStack();
			if (todayviewFragment == null) {
				todayviewFragment = new TodayViewFragment();
				todayviewFragment.setArguments(arguments);
			} else {
				todayviewFragment.getArguments().putAll(arguments);
			}
			transaction.replace(R.id.calendar_content_layout,
					todayviewFragment);
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
		defaultfragment = number;

	}
}
