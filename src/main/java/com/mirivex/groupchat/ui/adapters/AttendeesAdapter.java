/*
 * Shows users as rows with a bold black username and an optional comment line, with the row image
 * always hidden. A null or empty list gives zero rows, so binding never reads from a null list.
 */
package com.mirivex.groupchat.ui.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.UserInfo;
import com.talredex.Mirivex.R;

import java.util.List;

public class AttendeesAdapter extends RecyclerView.Adapter<AttendeesAdapter.ViewHolder> {

    private List<UserInfo> userInfo;

    public AttendeesAdapter(List<UserInfo> leaders) {
        this.userInfo = leaders;
    }

    @Override
    public int getItemCount() {
        // Null and empty both yield 0, so this adapter can be built before any data arrives.
        return userInfo != null && !userInfo.isEmpty() ? userInfo.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        UserInfo member = userInfo.get(i);
        // Hidden on every bind because this row layout is used here without a picture.
        holder.ivGroupsImage.setVisibility(View.GONE);
        holder.tvGroupLeader.setText(member.getUsername());
        // The comment line is shown only for a non-null, non-empty comment and hidden otherwise,
        // so a reused row never keeps the previous user's comment visible.
        if (member.getComments() != null && !member.getComments().isEmpty()) {
            holder.tvGroupName.setVisibility(View.VISIBLE);
            holder.tvGroupName.setText(member.getComments());
        } else {
            holder.tvGroupName.setVisibility(View.GONE);
        }

        // Colour and weight are reapplied on every bind so a reused row always shows the username
        // in bold black.
        holder.tvGroupLeader.setTextColor(Color.BLACK);
        holder.tvGroupLeader.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public AttendeesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groupchat_attendees_row, viewGroup, false);
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivGroupsImage;
        private TextView tvGroupLeader;
        private TextView tvGroupName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGroupsImage = (ImageView) itemView.findViewById(R.id.iv_groups_image);
            tvGroupLeader = (TextView) itemView.findViewById(R.id.tv_group_leader);
            tvGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }
}
