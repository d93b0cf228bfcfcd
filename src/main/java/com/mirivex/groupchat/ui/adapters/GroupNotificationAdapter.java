/*
 * Lists group memberships in a RecyclerView, one row per GroupMember, each showing a name, a
 * circular icon and a marker drawable chosen by role. onCreateViewHolder inflates a single row
 * layout, and onBindViewHolder fills it from the list entry at the position. Colors and drawables
 * are resolved through the Context given to the constructor.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

public class GroupNotificationAdapter extends RecyclerView.Adapter<GroupNotificationAdapter.ViewHolder> {
    /**
     * Kept by reference, so the row count follows this list's current size.
     */
    private List<GroupMember> groups;
    private Context context;

    public GroupNotificationAdapter(Context context, List<GroupMember> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row and label backgrounds are set on every bind rather than left to the layout, so a
        // reused row always starts from the same colors.
        holder.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_row_background));
        holder.tvValue.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        holder.tvValue.setText(groups.get(position).getName());
        holder.ivIcon.setVisibility(View.VISIBLE);
        // The role label is compared case-insensitively, so "Leader" or "LEADER" gets the leader
        // drawable and any other label gets the member drawable.
        if(groups.get(position).getRoleLabel().equalsIgnoreCase("Leader")) {
            holder.viewMemberType.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_leader_group_item));
        } else {
            holder.viewMemberType.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_member_group_item));
        }
        // The icon is loaded with null first name, last name and group id, using the minProfile
        // setting.
        ImageUtils.loadCircleProfileImage(holder.ivIcon, groups.get(position).getIcon(), null, null, null, Constants.minProfile);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_group_notification_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the four row views once, so binding only sets values on them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutItem;
        private View viewMemberType;
        private ImageView ivIcon;
        private TextView tvValue;

        public ViewHolder(View view) {
            super(view);
            layoutItem = view.findViewById(R.id.layout_item);
            viewMemberType = view.findViewById(R.id.view_member_type);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvValue = view.findViewById(R.id.tv_value);
        }
    }
}
