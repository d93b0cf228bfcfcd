/*
 * Lists GroupMember entries as selectable rows of name and round icon, with a text filter over the
 * names. The only constructor takes the listener, and each row tap passes the tapped entry to it.
 * filterMembers keeps the full list given at construction, and members is the shown list that the
 * filter replaces. Every adapter method reads members, so positions always refer to what is on
 * screen.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.listeners.IGroupSelectListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLocationAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<GroupMember> members;
    /**
     * The unfiltered list each search starts from, so clearing or shortening the query brings
     * earlier matches back.
     */
    private List<GroupMember> filterMembers;
    private ValueFilter valueFilter;
    private IGroupSelectListener iGroupSelectListener;

    public SelectLocationAdapter(Context context, List<GroupMember> members, IGroupSelectListener iLocationSelectListener) {
        this.context = context;
        this.members = members;
        this.filterMembers = members;
        this.iGroupSelectListener = iLocationSelectListener;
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
        return i;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.groupchat_groups_row, null);
            holder = new ViewHolder();
            holder.ivGroupsImage = (ImageView) convertView.findViewById(R.id.groups_row_news_image);
            holder.tvGroupsRowLabel = (TextView) convertView.findViewById(R.id.groups_row_label);
            // Unlike SelectGroupsAdapter, the row's arrow is left as the layout defines it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupMember groups = members.get(pos);
        holder.tvGroupsRowLabel.setText(groups.getName());

        String icon = groups.getIcon();
        // The icon counts as missing when it is null or only whitespace, since it is trimmed
        // first. Null makes Picasso cancel any earlier request on the view and show the
        // placeholder. No resize is applied here.
        Picasso.with(context).load(icon == null || icon.trim().length() == 0 ? null : icon)
                .placeholder(R.drawable.imageprogress)
                .transform(new CircleTransform())
                .into(holder.ivGroupsImage);

        // Rebound on each getView so pos matches this row; the item is looked up in members when
        // tapped, which after filtering is the filtered list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iGroupSelectListener.itemSelected(members.get(pos));
            }
        });
        return convertView;

    }


    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring match under Locale.US against the full list, so "new"
            // matches "Newark" and "Renewal". An empty or null query yields the full list.
            if (constraint != null && constraint.length() > 0) {
                List<GroupMember> filterList = new ArrayList<>();
                for (int i = 0; i < filterMembers.size(); i++) {
                    if (filterMembers.get(i).getName().toLowerCase(Locale.US)
                            .contains(constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(filterMembers.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filterMembers.size();
                results.values = filterMembers;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering; replacing members and notifying redraws the
            // list from the result.
            members = (List<GroupMember>) results.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView ivGroupsImage;
        TextView tvGroupsRowLabel;
    }

}
