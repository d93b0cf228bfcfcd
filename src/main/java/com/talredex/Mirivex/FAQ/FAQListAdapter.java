/*
 * Adapts a position-keyed map of FAQ items to an ExpandableListView where each question is a group
 * and its answer is that group's only child. Both kinds of row inflate the same common_normal_row
 * layout. The group row styles the question text and shows an arrow for its expanded state, while
 * the child row renders the answer as HTML with clickable links and hides the arrow.
 */
package com.talredex.Mirivex.FAQ;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.FAQ.Model.FAQItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.LinkedHashMap;

public class FAQListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	/**
	 * Keys must run from 0 to size minus 1 with no gaps, because group positions are used directly
	 * as map keys.
	 */
	private LinkedHashMap<Integer, FAQItem> _listDataChild;

	public FAQListAdapter(Context context, LinkedHashMap<Integer, FAQItem> linkedHashMap) {
		_context = context;
		_listDataChild = linkedHashMap;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// childPosititon is ignored since every group has exactly one child.
		return this._listDataChild.get(groupPosition).getAnswer();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.common_normal_row, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.common_normalrow_Entry);
		ImageView image = (ImageView) convertView.findViewById(R.id.common_normalrow_arrow);
		// The shared row layout carries an arrow image that answer rows do not use.
		image.setVisibility(View.GONE);
		txtListChild.setSingleLine(false);
		txtListChild.setTypeface(Typeface.DEFAULT);
		txtListChild.setText(Html.fromHtml(childText));
		// LinkMovementMethod makes links in the HTML answer respond to taps.
		txtListChild.setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataChild.get(groupPosition).getQuestion();
	}

	@Override
	public int getGroupCount() {
		return this._listDataChild.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Drawable d;
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.common_normal_row, null);
		}
		

		convertView.setBackgroundColor(_context.getResources().getColor(R.color.faq_row_bg_color));
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.common_normalrow_Entry);
		lblListHeader.setSingleLine(false);
		lblListHeader.setTypeface(Typeface.DEFAULT);
		lblListHeader.setTextColor(_context.getResources().getColor(R.color.faq_row_heading_color));
		lblListHeader.setText(headerTitle);
		// The arrow points up while the question is expanded and down otherwise, and it is tinted
		// dark gray with SRC_ATOP so only its drawn pixels change colour.
		if (isExpanded) {
			d = Utils.resizeToXXhdpi(_context, R.drawable.arrow2_up);
		} else {
			d = Utils.resizeToXXhdpi(_context, R.drawable.arrow2_down);
		}
		ImageView arrow = (ImageView) convertView.findViewById(R.id.common_normalrow_arrow);
		arrow.setImageDrawable(d);
		
		d.setColorFilter(_context.getResources().getColor(R.color.darkgray), PorterDuff.Mode.SRC_ATOP);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
