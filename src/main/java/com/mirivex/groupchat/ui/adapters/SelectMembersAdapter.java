/*
 * Lists Members as rows of full name and round picture, with a name filter and an optional
 * listener that receives the tapped member. filterMembers holds the full list from construction,
 * and members is the shown list that publishResults replaces. getCount, getItem, getView and taps
 * all read members. Pictures load from the photo URL through Picasso, or fall back to an avatar
 * bitmap built from name and user id. The listener may be null when the two-argument constructor
 * is used, and taps are then ignored.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.listeners.IMemberSelectListener;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectMembersAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Members> members;
    /**
     * Full list searched on every filter pass, which keeps results correct when the query gets
     * shorter.
     */
    private List<Members> filterMembers;
    private ValueFilter valueFilter;
    private IMemberSelectListener iMemberSelectListener;

    public SelectMembersAdapter(Context context, List<Members> members) {
        this.context = context;
        this.members = members;
        this.filterMembers = members;
    }

    public SelectMembersAdapter(Context context, List<Members> members, IMemberSelectListener iMemberSelectListener) {
        this.context = context;
        this.members = members;
        this.filterMembers = members;
        this.iMemberSelectListener = iMemberSelectListener;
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
            // INVISIBLE rather than GONE, so the arrow keeps its space and row text lines up with
            // layouts that show the arrow.
            convertView.findViewById(R.id.groups_row_arrow).setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Members memberInfo = members.get(pos);
        // The row shows first and last name joined by a space.
        holder.tvGroupsRowLabel.setText(memberInfo.getFirstName()
                + " " + memberInfo.getLastName());


        String mPhoto = memberInfo.getmPhoto();
        // A null or empty photo string goes to the avatar branch; a URL is resized to a minProfile
        // square and cropped to a circle.
        if(mPhoto != null && !mPhoto.isEmpty()) {
            Picasso.with(context).load(memberInfo.getmPhoto())
                    .placeholder(R.drawable.imageprogress)
                    .resize(Constants.minProfile, Constants.minProfile)
                    .transform(new CircleTransform())
                    .into(holder.ivGroupsImage);
        }else{
            // Stops a pending photo load from the item this recycled view showed before, so it
            // cannot land on top of the avatar set next.
            Picasso.with(context).cancelRequest(holder.ivGroupsImage);
            Bitmap bitmap = Constants.getAvatarBitmap(memberInfo.getFirstName(),
                    memberInfo.getLastName(), memberInfo.getUserId(), Constants.minProfile);
            holder.ivGroupsImage.setImageBitmap(bitmap);
        }

        // Set again on each bind; pos is read against members at tap time, so a tap reports the
        // member shown at that position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iMemberSelectListener != null) {
                    iMemberSelectListener.itemSelected(members.get(pos));
                }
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
            if (constraint != null && constraint.length() > 0) {
                List<Members> filterList = new ArrayList<>();
                for (int i = 0; i < filterMembers.size(); i++) {
                    // Matches against getName(), a separate accessor from the first and last name
                    // the row displays. The test is a case-insensitive substring under Locale.US,
                    // so "ann" matches "Joanna".
                    if (filterMembers.get(i).getName().toLowerCase(Locale.US)
                            .contains(constraint.toString().toLowerCase(Locale.US))) {
                        filterList.add(filterMembers.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query restores the full list, the same object the adapter
                // started with.
                results.count = filterMembers.size();
                results.values = filterMembers;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list and redraws; performFiltering ran on a worker thread, but
            // this runs on the UI thread.
            members = (List<Members>) results.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView ivGroupsImage;
        TextView tvGroupsRowLabel;
    }
}
