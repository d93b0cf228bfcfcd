package com.talredex.Mirivex.District.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists: schoolList is the full master list, also handed to ArrayAdapter, and schools is
 * the filtered list on screen. getItem, getCount and getView read only schools, so the screen
 * shows whatever the last filter published.
 */
public class SchoolListAdapter extends ArrayAdapter<School> implements Filterable {

	private Context context;
	protected List<School> schools = null;
	public List<School> schoolList;
	private int resource;
	private SchoolFilter filter;
	private final Object mLock = new Object();
	private int UNIT_2;

	/**
	 * orig becomes the master list and filt the list shown until the first filter result arrives.
	 * UNIT_2 is 2dp converted to pixels once here, not on every row.
	 */
	public SchoolListAdapter(Context context, int layoutResourceId, List<School> orig, List<School> filt) {
		super(context, layoutResourceId, orig);
		UNIT_2 = Utils.dipConverter(context, 2);
		this.schoolList = orig;
		this.context = context;
		this.schools = filt;
		this.resource = layoutResourceId;
	}

	@Override
	public School getItem(int index) {
		// Return the school at this position in the filtered list
		return this.schools.get(index);
	}

	@Override
	public int getCount() {
		// Count of items in our dataset
		return this.schools.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// Create new LayoutInflater object and set it from the layout resource ID
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, null);
		}
		// Set icon
		ImageView lstIcon = (ImageView) row.findViewById(R.id.ui_curvedlist_icon);
		Drawable drawable = context.getResources().getDrawable(R.drawable.dis_checkbox);
		lstIcon.setBackgroundDrawable(ApplicationController.isXXHighResolution ?
				Utils.resizeToXXhdpi(context, drawable) : drawable);

		lstIcon.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);

		// Rows are recycled, so the checkmark from a previous school is cleared first. Only active
		// schools (isActive() == 1) get it back.
		lstIcon.setImageDrawable(null);
		if (this.schools.get(position).isActive() == 1) {
			drawable = context.getResources().getDrawable(R.drawable.checkmark);
			lstIcon.setImageDrawable(ApplicationController.isXXHighResolution ?
					Utils.resizeToXXhdpi(context, drawable) : drawable);
		}
		// Set title
		TextView lstTitle = (TextView) row.findViewById(R.id.ui_curvedlist_title);
		lstTitle.setText(getItem(position).getDisplayName());
		lstTitle.setTextColor(Color.BLACK);
		lstTitle.setSingleLine(true);
		lstTitle.setEllipsize(TextUtils.TruncateAt.END);
		// An 8dp left inset separates the title from the icon. The arrow image below is hidden on
		// every row.
		lstTitle.setPadding(Utils.dipConverter(context, 8), 0, 0, 0);
		lstIcon = (ImageView) row.findViewById(R.id.ui_curvedlist_arrowimage);
		lstIcon.setVisibility(View.GONE);

		// The row's tag holds the School it currently shows and is rewritten on each bind.
		row.setTag(getItem(position));
		row.setBackgroundDrawable(null);
		return row;
	}

	/**
	 * Returns a filter that can be used to constrain data with a filtering
	 * pattern.
	 *
	 * @return a filter used to constrain data
	 */
	@Override
	public Filter getFilter() {
		// Created lazily and reused, so every call filters through the same SchoolFilter.
		if (filter == null) {
			filter = new SchoolFilter();
		}
		return filter;
	}

	/**
	 * An empty query does not show everything. The filter then returns only the active schools of
	 * the master list.
	 */
	protected void clearFilter() {
		getFilter().filter("");
	}

	/**
	 * Empty text is ignored here, so clearing has to go through clearFilter.
	 */
	protected void filterString(String filterText) {
		if (!TextUtils.isEmpty(filterText)) {
			getFilter().filter(filterText);
		}
	}

	protected TextWatcher SearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Whitespace-only text counts as empty and clears the filter. Non-blank text is passed
			// on untrimmed, so surrounding spaces stay part of the search.
			if (s.toString().trim().length() > 0) {
				filterString(s.toString());
			} else {
				clearFilter();
			}
		}

		//--------------------------------------------------------------------------------------//
		// Mark: - TextWatcher Interface
		//--------------------------------------------------------------------------------------//
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// Private Helper Class
	private class SchoolFilter extends Filter {

		/**
		 * Invoked in a worker thread to filter the school list according to
		 * the constraint.
		 *
		 * @param constraint The constraint used to filter the data
		 * @return the results of the filtering operation
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults result = new FilterResults();
			//where the filteredlist stores objects from filtering

			ArrayList<School> tempList = new ArrayList<>();

			// Permit filtering
			// -> for no query text, return the active schools of the master list
			// -> for query strings, permit any entries in the master list
			// whose display name or short name contains the query
			if (constraint == null || constraint.length() == 0) {

				// The empty-query branch copies only schools with isActive() == 1. With no active
				// schools the list becomes empty.
				synchronized (mLock) {
					for (School schoolObj : schoolList) {
						if (schoolObj.isActive() == 1) {
							tempList.add(schoolObj);
						}
					}
				}
				// Return list
				result.values = tempList;
				result.count = tempList.size();
			} else {
				// Lower case the constraint (searchterm)
				String filterLowerCaseConstraint = constraint.toString().toLowerCase();
				// Filter applied to list of schools
				//for each school
				for (School schoolObj : schoolList) {
					// Matching is a case-insensitive substring test on the display name, then the
					// short name. A school matching both is added once, so "hi" finds "High
					// School" only one time.
					String filterableString = schoolObj.getDisplayName().toLowerCase();
					String filterableString2 = schoolObj.getshortName().toLowerCase();
					if (filterableString.contains(filterLowerCaseConstraint)) {
						// If the string matches the constraint
						//add this school to a temporary list
						tempList.add(schoolObj);
					} else if (filterableString2.contains(filterLowerCaseConstraint)) {
						// If the string matches the constraint
						//add this school to a temporary list
						tempList.add(schoolObj);
					}
				}
				// Return list of matches
				result.values = tempList;
				result.count = tempList.size();
			}
			return result;
		}

		/**
		 * Invoked in the UI thread to publish the filtering results.
		 *
		 * @param constraint The constraint used to filter the data
		 * @param results    The results of the filtering operation
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The published list replaces schools for getItem, getCount and getView.
			// notifyDataSetChanged makes the ListView redraw from it.
			schools = (ArrayList<School>) results.values;
			notifyDataSetChanged();
		}
	}
}
