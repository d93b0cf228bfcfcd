/*
 * Adapts a list of `GroupMember` to spinner rows. Each row uses the `groupchat_groups_row` layout
 * and shows only the group name, with its image and arrow hidden. Positions map straight to the
 * list passed in, which is kept by reference.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.talredex.Mirivex.R;

import java.util.List;

public class GroupsSpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so a caller's later edits to this list show up after the adapter is
     * notified.
     */
    private List<GroupMember> groups;

    public GroupsSpinnerAdapter(final Context context,
                                final List<GroupMember> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(final int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            view = inflater.inflate(R.layout.groupchat_groups_row, null);
            viewHolder = new ViewHolder();
            viewHolder.ivGroupsImage = (ImageView) view.findViewById(R.id.groups_row_news_image);
            viewHolder.tvGroupsRowLabel = (TextView) view.findViewById(R.id.groups_row_label);
            // Hidden only when the row is first inflated. Recycled rows keep this state, so the
            // holder does not need to hold the arrow.
            view.findViewById(R.id.groups_row_arrow).setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final GroupMember groupMember = groups.get(position);
        viewHolder.tvGroupsRowLabel.setText(groupMember.getName());
        // Hidden on every bind, so the label is the only visible content.
        viewHolder.ivGroupsImage.setVisibility(View.GONE);
        return view;
    }

    private class ViewHolder {
        private ImageView ivGroupsImage;
        private TextView tvGroupsRowLabel;
    }
}
