/*
 * Renders LinkedIn Group rows, each with the group's name, site URL and logo. getView reuses or
 * inflates the row, pads the last row unless the wheel bottom bar is in use, and loads the logo
 * through Utils.displayImage at 60 dp square. When there is no logo URL, the row falls back to the
 * defaultface background. Rows are read from grpList, the same list handed to the superclass, so
 * getCount and the lookups agree, and each row is tagged with its group id.
 */
package com.talredex.Mirivex.Social.Linkedin.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Group;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class GroupAdapter extends ArrayAdapter<Group> {
	private static final String TAG = "JobAdapter"; //$NON-NLS-1$

	private Context context;
	private int resource;
	private int textViewResourceId1;
	private int textViewResourceId2;
	private int imgViewResourceId1;

	private SimpleDateFormat sdf;
	private static Calendar currentCalendar;
	private static Calendar dateCalendar = Calendar.getInstance();

	private List<Group> grpList;
	private int bottomBarType;

	public GroupAdapter(Context context, int resource,
			int textViewResourceId1, int textViewResourceId2,
			int imgViewResourceId1, List<Group> objects) {
		super(context, resource, textViewResourceId1, objects);
		this.context = context;
		this.resource = resource;
		this.textViewResourceId1 = textViewResourceId1;
		this.textViewResourceId2 = textViewResourceId2;
		this.imgViewResourceId1 = imgViewResourceId1;

		this.grpList = objects;
		// The bottom bar layout is resolved once here from the UI choice, so a later change of
		// choice does not affect this adapter.
		this.bottomBarType = ApplicationController
				.getBottomBarLayout(Utils.getUIChoice(context));
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}

		if(bottomBarType != R.layout.ui_bottombar_wheel){
			// Only the last row gets 40 dp of bottom padding (density 1.5 gives 60 px).
			if(position == getCount() -1){
				convertView.setPadding(0, 0, 0, (int) (40 * ApplicationController.density));
			}else{
				// Recycled views may still carry the last-row padding, so every other row resets
				// it to zero.
				convertView.setPadding(0, 0, 0, 0);
			}
		}

		TextView textView1 = (TextView) convertView
				.findViewById(textViewResourceId1);

		Group group = grpList.get(position);

		String title = group.getName();

		textView1.setText(title);

		// group site url
		TextView textView2 = (TextView) convertView
				.findViewById(textViewResourceId2);
		textView2.setText(group.getSiteGroupUrl());
		

		// load group logo
		ImageView imgView1 = (ImageView) convertView
				.findViewById(imgViewResourceId1);
		// Both the image view and the logo URL must be present; an absent image view skips the
		// logo entirely.
		if (imgView1 != null && group.getLargeLogoUrl() != null) {
			String logoUrl = group.getLargeLogoUrl();
			// Tags the image view with the URL requested for it before the load starts.
			imgView1.setTag(logoUrl);

			Utils.displayImage(logoUrl, getContext(), imgView1,
					new Utils.ImageConfig() {

						@Override
						public int getWidth() {
							 // 60 dp in pixels from the display metrics; at density 2 this is 120.
							 return (int) TypedValue.applyDimension(
								        TypedValue.COMPLEX_UNIT_DIP,60, context.getResources().getDisplayMetrics()); 
						}

						@Override
						public int getHeight() {
							 return (int) TypedValue.applyDimension(
								        TypedValue.COMPLEX_UNIT_DIP,60, context.getResources().getDisplayMetrics()); 
						}

						@Override
						public boolean isFixAspect() {
							return false;
						}
						
					}
            );
		} else if (imgView1 != null) {
			// Clearing the drawable keeps a recycled row from showing the previous group's logo
			// behind the default face.
			imgView1.setImageDrawable(null);
			imgView1.setBackgroundResource(R.drawable.defaultface);
		}

		// The row tag is the group id, not the Group object.
		convertView.setTag(group.getId());

		return convertView;
	}

}
