/*
 * Lists LinkedIn jobs and filters them by position title. The full jobList is kept, and
 * filteredJobs starts as a copy of it. getCount, getItem and getView read only filteredJobs, which
 * JobFilter replaces when it publishes results. Each row shows the title, company, location, the
 * posting age from getDiffTime, and a logo looked up in companyLogoUrls by company id.
 */
package com.talredex.Mirivex.Social.Linkedin.Adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Job;
import com.google.code.linkedinapi.schema.Position;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class JobAdapter extends ArrayAdapter<Job> implements Filterable {
	private static final String TAG = "JobAdapter"; //$NON-NLS-1$

	private Context context;
	private int resource;
	private int textViewResourceId1;
	private int textViewResourceId2;
	private int textViewResourceId3;
	private int textViewResourceId4;
	private int imgViewResourceId1;

	private SimpleDateFormat sdf;
	
	/**
	 * Maps a company id to its logo URL; the map may be null, and setCompanyLogoSet swaps it for
	 * rows drawn afterwards.
	 */
	private HashMap<String, String> companyLogoUrls;
	private List<Job> jobList;
	private ArrayList<Job> filteredJobs;

	private JobFilter filter;

	private int bottomBarType;

	private final Object mLock = new Object();

	public JobAdapter(Context context, int resource,
			int textViewResourceId1, int textViewResourceId2,
			int textViewResourceId3, int textViewResourceId4,
			int imgViewResourceId1, List<Job> objects, HashMap<String, String> groups) {
		super(context, resource, textViewResourceId1, objects);
		this.context = context;
		this.resource = resource;
		this.textViewResourceId1 = textViewResourceId1;
		this.textViewResourceId2 = textViewResourceId2;
		this.textViewResourceId3 = textViewResourceId3;
		this.textViewResourceId4 = textViewResourceId4;
		this.imgViewResourceId1 = imgViewResourceId1;

		this.jobList = objects;
		this.companyLogoUrls = groups;
		// Starts as a full copy, so every job is shown before any filter has run.
		this.filteredJobs = new ArrayList<Job>(objects);
		this.bottomBarType = ApplicationController
				.getBottomBarLayout(Utils.getUIChoice(context));
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	
	@Override
	public int getCount() {
		// The count comes from the filtered list rather than from ArrayAdapter's own list.
		return filteredJobs.size();
	}

	@Override
	public Job getItem(int position) {
		return filteredJobs.get(position);
	}
	
	public int getFilteredItemsCount() {
		return filteredJobs.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position within the current filtered list, so ids shift whenever the
		// filter changes.
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		super.hasStableIds();
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}

		if (bottomBarType != R.layout.ui_bottombar_wheel) {
			// Pads only the last visible row, and resets the others because views are recycled.
			if (position == getCount() - 1) {
				convertView.setPadding(0, 0, 0,
						(int) (40 * ApplicationController.density));
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
		}

		// job title or description
		TextView textView1 = (TextView) convertView
				.findViewById(textViewResourceId1);

		Job job = getItem(position);

		// The title falls back from position title to description snippet to description, and
		// finally to "x".
		String title = null;
		Position pos = job.getPosition();
		if (pos != null) {
			title = pos.getTitle();
		} else {
			title = job.getDescriptionSnippet();
			if (title == null) {
				title = job.getDescription();
				if (title == null) {
					title = "x";
				}
			}
		}

		if (textView1 != null) {
			textView1.setText(title);
		} else {
			Log.d(TAG, "missing job title field");
		}

		// job company name
		TextView textView2 = (TextView) convertView
				.findViewById(textViewResourceId2);
		if (textView2 != null) {
			// Assumes every job has a non-null company.
			textView2.setText(job.getCompany().getName());
		} else {
			Log.d(TAG, "missing company field");
		}
		// job location name
		TextView textView3 = (TextView) convertView
				.findViewById(textViewResourceId3);
		if (textView3 != null) {
			textView3.setText(job.getLocationDescription());
		} else {
			Log.d(TAG, "missing location field");
		}

		TextView textView4 = (TextView) convertView
				.findViewById(textViewResourceId4);
		if (textView4 != null) {
			textView4.setText(getDiffTime(job.getPostingTimestamp(), sdf));
		}

		// company logo picture
		ImageView imgView1 = (ImageView) convertView
				.findViewById(imgViewResourceId1);

		// A null map or an unknown company id both give a null logoUrl, which leads to the default
		// face.
		String logoUrl = (companyLogoUrls != null ? companyLogoUrls.get(job
				.getCompany().getId()) : null);

		if (imgView1 != null && logoUrl != null) {
			imgView1.setTag(logoUrl);

			Utils.displayImage(logoUrl, getContext(), imgView1,
					new Utils.ImageConfig() {

						@Override
						public int getWidth() {
							return (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, context
											.getResources().getDisplayMetrics());
						}

						@Override
						public int getHeight() {
							return (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, context
											.getResources().getDisplayMetrics());
						}

						@Override
						public boolean isFixAspect() {
							return false;
						}

					});
		} else if (imgView1 != null) {
			// Clears the tag and the image so a recycled row shows neither the previous logo nor
			// its URL.
			imgView1.setTag(null);
			imgView1.setImageDrawable(null);
			imgView1.setBackgroundResource(R.drawable.defaultface);
		}

		// The row tag is the Job itself, taken from the filtered list.
		convertView.setTag(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		super.getFilter();
		// Created on first use and then reused, so the same filter instance serves every call.
		if (filter == null) {
			filter = new JobFilter();
		}
		return filter;
	}

	/**
	 * Formats the seconds since postingTime in the largest fitting unit: 90 s gives "1 min", 7200
	 * s gives "2 hrs", and 3,888,000 s (45 days) gives "1 mon". A month counts as 30 days, and the
	 * plural "s" is added only when the count is above 1.
	 */
	public String getDiffTime(long postingTime, SimpleDateFormat sdf) {
		StringBuilder sb = new StringBuilder();
		try {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Integer division truncates, and a future timestamp gives a negative diff that lands
			// in the seconds branch, for example "-5 sec".
			long diff = (currentTime - postingTime) / 1000;

			long minute = diff / 60;
			long hour = minute / 60;
			long day = hour / 24;
			long mon = day / 30;

			// The thresholds are 60 s, one hour (3600), one day (86400) and 30 days (2592000).
			if (diff < 60) {
				sb.append(diff);
				sb.append(" sec");
				if (diff > 1) {
					sb.append('s');
				}
			} else if (diff < 3600) {
				sb.append(minute);
				sb.append(" min");
				if (minute > 1) {
					sb.append('s');
				}
			} else if (diff < 86400) {
				sb.append(hour);
				sb.append(" hr");
				if (hour > 1) {
					sb.append('s');
				}
			} else if (diff < 2592000) {
				sb.append(day);
				sb.append(" day");
				if (day > 1) {
					sb.append('s');
				}
			} else {
				sb.append(mon);
				sb.append(" mon");
				if (mon > 1) {
					sb.append('s');
				}
			}
		} catch (Exception e) {
			// Any exception while formatting yields "--".
			return "--";
		}
		return sb.toString();
	}

	public void setCompanyLogoSet(HashMap<String, String> companyLogoUrls) {
		this.companyLogoUrls = companyLogoUrls;
	}

	private class JobFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();
			ArrayList<Job> fList = new ArrayList<Job>();

			if (prefix != null && prefix.length() != 0) {
				// toLowerCase uses the default locale, on both the query and each title.
				String query = prefix.toString().toLowerCase();

				for (Job a : jobList) {
					if (a.getPosition() != null
							&& a.getPosition().getTitle().toLowerCase().contains(query)) {
						fList.add(a);
					}
				}
			} else {
				synchronized (mLock) {
					fList.addAll(jobList);
				}
			}

			results.values = fList;
			results.count = fList.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces filteredJobs with the new list and redraws; Filter calls this on the UI
			// thread.
			filteredJobs = (ArrayList<Job>) results.values;
			notifyDataSetChanged();
		}

	}
}
