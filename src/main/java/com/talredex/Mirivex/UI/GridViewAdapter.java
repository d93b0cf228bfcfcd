/*
 * Backs an icon grid with a list of CurvedListItem rows. Each cell shows the item's drawable icon
 * and title, and every title is drawn in the one color given to the constructor. Whether a cell
 * responds to clicks follows the item's enabled flag.
 */
package com.talredex.Mirivex.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;

import java.util.List;

/**
 * Icon grid of a landing page: each cell of the given layout shows the item's
 * icon (R.id.iv_grid_icon) above its title (R.id.tv_grid_text).
 */
public class GridViewAdapter extends BaseAdapter {

	private final Context context;
	private final int layoutId;
	private final int textColor;
	private final List<CurvedListItem> items;

	public GridViewAdapter(Context context, int layoutId, int textColor, List<CurvedListItem> items) {
		this.context = context;
		this.layoutId = layoutId;
		this.textColor = textColor;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false makes the AdapterView treat the cell as not clickable or selectable;
		// items are enabled unless set otherwise.
		return items.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; every bind sets its icon, text and color again, so nothing
		// from an earlier item stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// The list is read directly, not copied, so changes to it need notifyDataSetChanged to
		// show.
		CurvedListItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.iv_grid_icon)).setImageDrawable(item.getIcon());
		TextView title = (TextView) convertView.findViewById(R.id.tv_grid_text);
		title.setText(item.getTitle());
		title.setTextColor(textColor);
		return convertView;
	}
}
