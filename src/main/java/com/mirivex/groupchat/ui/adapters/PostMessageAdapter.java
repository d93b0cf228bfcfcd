/*
 * Lists groups to post a message to, showing each group's name, its leader's full name and the
 * group icon in a circle. The leader's name and user id are also passed to the image loader, and
 * they fall back to empty strings when a group has no leader info.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.LeaderInfo;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

/**
 * RecyclerView Adapter Class implementation to show the list of groups to post/send the messages in a group
 *
 */
public class PostMessageAdapter extends RecyclerView.Adapter<PostMessageAdapter.ViewHolder> {

    private List<GroupMember> groups;
    private Context context;

    public PostMessageAdapter(Context context, List<GroupMember> groups) {
        this.context = context;
        this.groups = groups;

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        GroupMember member = groups.get(position);
        LeaderInfo info = member.getLeaderInfo();
        // These defaults mean a group without leader info still passes empty strings, not nulls,
        // to the image loader.
        String name = "", lastName = "", userId = "";
        if (info != null) {
            name = info.getFirstName();
            lastName = info.getLastName();
            userId = info.getUserId();
            holder.tvGroupLeader.setText(name + " " + lastName);
        } else {
            // The leader label is cleared explicitly so a recycled row does not keep another
            // group's leader name.
            holder.tvGroupLeader.setText("");
        }
        holder.tvGroupName.setText(member.getName());
        // The group icon URL is loaded together with the leader's names and id, using the
        // Constants.minProfile size setting.
        ImageUtils.loadCircleProfileImage(holder.ivGroupsImage, member.getIcon(), name, lastName, userId, Constants.minProfile);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.groupchat_search_group_item, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivGroupsImage;
        TextView tvGroupLeader;
        TextView tvGroupName;

        public ViewHolder(View view) {

            super(view);
            ivGroupsImage = (ImageView) view.findViewById(R.id.iv_groups_image);
            tvGroupLeader = (TextView) view.findViewById(R.id.tv_group_leader);
            tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
        }
    }
}
