/*
 * Supplies member names to a spinner-style list by reusing the group row layout with its image
 * hidden and its arrow made invisible. getView inflates a row only when no recycled view is passed
 * in, stores a ViewHolder in the view's tag, and fills the label from the member at that position.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.Members;
import com.talredex.Mirivex.R;

import java.util.List;

public class MembersSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<Members> members;

	public MembersSpinnerAdapter(Context context, List<Members> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int i) {
		return members.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Positions double as ids, so ids change when the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		ViewHolder holder;
		// A null view means nothing to recycle: inflate and cache the label and image views in the
		// tag; otherwise reuse the holder stored earlier.
		if (view == null) {
			view = inflater.inflate(R.layout.groupchat_groups_row, null);
			holder = new ViewHolder();
			holder.ivGroupsImage = (ImageView) view
					.findViewById(R.id.groups_row_news_image);
			holder.tvGroupsRowLabel = (TextView) view
					.findViewById(R.id.groups_row_label);
			// INVISIBLE keeps the arrow's space in the layout, so labels line up with the groups
			// list.
			view.findViewById(R.id.groups_row_arrow).setVisibility(View.INVISIBLE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Members member = members.get(i);
		// Label is first and last name joined by a single space.
		holder.tvGroupsRowLabel.setText(member.getFirstName()+" " + member.getLastName());
		holder.ivGroupsImage.setVisibility(View.GONE);

		return view;
	}

	private class ViewHolder {
		ImageView ivGroupsImage;
		TextView tvGroupsRowLabel;

	}
}
