/*
 * Shows Roles in a RecyclerView as tappable rows with a checkmark, letting the user toggle each
 * role on or off. The selected flag lives on each Roles object: 1 means chosen and 0 means not.
 * Taps flip the flag and the checkmark together. getSelectedRoles later collects the roles whose
 * flag is 1. Since the flags are stored on the caller's objects, a selection survives row
 * recycling and is visible to anyone holding the list.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.Roles;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRolesAdapter extends RecyclerView.Adapter<SelectRolesAdapter.ViewHolder> {

    private Context context;
    private List<Roles> roles;

    public SelectRolesAdapter(Context context, List<Roles> roles) {
        this.context = context;
        this.roles = roles;
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so onBindViewHolder is never reached with a null
        // list.
        return (roles == null || roles.isEmpty()) ? 0 : roles.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Roles role = roles.get(position);
        // The row layout is shared with member selection; the avatar is hidden because roles have
        // no picture.
        holder.ivProfile.setVisibility(View.GONE);
        holder.tvMemberName.setText(role.getRole());
        // Only a flag of exactly 1 shows the checkmark; any other value hides it.
        if (role.getSelected() == 1) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }
        // The listener captures this bind's role and holder. It flips the flag between 0 and 1 and
        // updates the checkmark directly without notifying the adapter. A later rebind reads the
        // flag, so it shows the same state.
        holder.layoutMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (role.getSelected() == 0) {
                    role.setSelected(1);
                    holder.ivCheckMark.setVisibility(View.VISIBLE);
                } else {
                    role.setSelected(0);
                    holder.ivCheckMark.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_member_selection_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    /**
     * Walks every role in list order and keeps those flagged 1, so it reflects all taps made so
     * far. If nothing is selected, the result is an empty list.
     */
    public List<Roles> getSelectedRoles() {
        List<Roles> selectedRoles = new ArrayList<>();
        for (Roles role : roles) {
            if (role.getSelected() == 1) {
                selectedRoles.add(role);
            }
        }
        return selectedRoles;
    }

    /**
     * Caches the row container that takes taps, the hidden avatar, the checkmark and the role
     * name.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutMembers;
        private ImageView ivProfile;
        private ImageView ivCheckMark;
        private TextView tvMemberName;

        public ViewHolder(View view) {
            super(view);
            layoutMembers = (LinearLayout) view.findViewById(R.id.layout_members);
            ivProfile = (ImageView) view.findViewById(R.id.iv_avatar);
            ivCheckMark = (ImageView) view.findViewById(R.id.iv_checkmark);
            tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
        }
    }
}
