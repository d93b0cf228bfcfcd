/*
 * Shows bookmarked jobs, each row giving the job title and a "company - location" line. It uses
 * the same last-row padding rule and title fallback as the job list, reads rows straight from
 * bookmarkList, and tags each row with the job id.
 */
package com.talredex.Mirivex.Social.Linkedin.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Job;
import com.google.code.linkedinapi.schema.JobBookmark;
import com.google.code.linkedinapi.schema.Position;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class JobBookmarkAdapter extends ArrayAdapter<JobBookmark> {
	private static final String TAG = "JobBookmarkAdapter"; //$NON-NLS-1$

	private Context context;
	private int resource;
	private int textViewResourceId1;
	private int textViewResourceId2;

	private List<JobBookmark> bookmarkList;
	private int bottomBarType;

	public JobBookmarkAdapter(Context context, int resource,
			int textViewResourceId1, int textViewResourceId2,
			List<JobBookmark> objects) {
		super(context, resource, textViewResourceId1, objects);
		this.context = context;
		this.resource = resource;
		this.textViewResourceId1 = textViewResourceId1;
		this.textViewResourceId2 = textViewResourceId2;

		this.bookmarkList = objects;
		this.bottomBarType = ApplicationController
				.getBottomBarLayout(Utils.getUIChoice(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}

		// The last row gets 40 dp of bottom padding unless the wheel bottom bar is in use, and the
		// others are reset because views are recycled.
		if (bottomBarType != R.layout.ui_bottombar_wheel) {
			if (position == getCount() - 1) {
				convertView.setPadding(0, 0, 0,
						(int) (40 * ApplicationController.density));
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
		}

		TextView textView1 = (TextView) convertView
				.findViewById(textViewResourceId1);
		// Requires each bookmark to carry a non-null Job.
		Job job = bookmarkList.get(position).getJob();
		Position position2 = job.getPosition();
		String title = null;
		// Falls back from position title to snippet to description, and finally to "x".
		if (position2 != null) {
			title = position2.getTitle();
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

		TextView textView2 = (TextView) convertView
				.findViewById(textViewResourceId2);
		if (textView2 != null) {
			// Joins the company name and location with " - "; a null location appears as the text
			// "null".
			String description = job.getCompany().getName() + " - "
					+ job.getLocationDescription();
			textView2.setText(description);
		} else {
			Log.d(TAG, "missing description field");
		}

		// The tag is the job id, not the bookmark object.
		convertView.setTag(job.getId());

		return convertView;
	}

}
