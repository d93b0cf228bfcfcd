/*
 * Shows Members entries as searchable group rows in a list: group name, the leader's full name and
 * a round icon. `members` is the list that is displayed. `filterMembers` keeps the list given at
 * construction. `ValueFilter` always searches `filterMembers` and publishes its result into
 * `members`, and `getCount`, `getItem` and `getView` then read the new list after
 * `notifyDataSetChanged`. Rows are recycled through a `ViewHolder` stored in each view's tag.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupsAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Currently displayed list; it starts as the constructor's list and is replaced by each
     * published filter result.
     */
    private List<Members> members;
    /**
     * Full list from the constructor, held by reference and never reassigned, so every query
     * searches the complete set. A longer query does not narrow an earlier result.
     */
    private List<Members> filterMembers;
    /**
     * Created on the first `getFilter` call and reused afterwards.
     */
    private ValueFilter valueFilter;

    public GroupsAdapter(final Context context,
                         final List<Members> members) {
        this.context = context;
        this.members = members;
        filterMembers = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(final int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position in the current filtered list, so it changes when the filter
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            view = layoutInflater.inflate(R.layout.groupchat_search_group_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivGroupsImage = (ImageView) view.findViewById(R.id.iv_groups_image);
            viewHolder.tvGroupLeader = (TextView) view.findViewById(R.id.tv_group_leader);
            viewHolder.tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
            // The holder is kept in the tag so recycled rows skip the `findViewById` lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final Members groupMember = members.get(position);
        // Plain string concatenation, so a null first or last name shows as the text "null".
        viewHolder.tvGroupLeader.setText(groupMember.getFirstName()+" "+groupMember.getLastName());
        viewHolder.tvGroupName.setText(groupMember.getName());
        // An empty icon string is passed as null, which makes Picasso show only the placeholder.
        // Loaded images are cropped to a circle and sized down to at most `minProfile` square, and
        // smaller images are not enlarged.
        Picasso.with(context).load(TextUtils.isEmpty(groupMember.getIcon()) ? null : groupMember.getIcon()).placeholder(R.drawable.imageprogress).transform(new CircleTransform()).resize(Constants.minProfile, Constants.minProfile).onlyScaleDown().into(viewHolder.ivGroupsImage);
        return view;
    }

    @Override
    public Filter getFilter() {
        if(valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // `String.valueOf` turns a null constraint into "null", so the condition checks the
            // constraint for null before it checks the length.
            String charString = String.valueOf(constraint);
            if(constraint != null && charString.length()>0) {
                List<Members> filterList = new ArrayList<>();
                for (int index = 0; index < filterMembers.size(); index++) {
                    final String memberName = filterMembers.get(index).getFirstName() + " "+ filterMembers.get(index).getLastName();
                    // Case-insensitive with `Locale.US`. The checks run in order: group name, then
                    // group identifier, then leader name. The else-if chain adds a member only
                    // once even when several fields match. For example, "lab" matches a group
                    // named "Lab Team".
                    if (filterMembers.get(index).getName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(filterMembers.get(index));
                    } else if (filterMembers.get(index).getGroupIdentifier().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(filterMembers.get(index));
                    } else if (memberName.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(filterMembers.get(index));
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                // A null or empty query publishes the original list object itself, so all rows
                // return.
                filterResults.count = filterMembers.size();
                filterResults.values = filterMembers;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list on the UI thread and redraws it.
            members = (List<Members>) results.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView ivGroupsImage;
        private TextView tvGroupLeader;
        private TextView tvGroupName;
    }
}
