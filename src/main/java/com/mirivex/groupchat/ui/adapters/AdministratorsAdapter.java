/*
 * Binds group members into rows with a name, a circular avatar and a status label, in one of two
 * modes chosen by whether an add listener was given. Without a listener, tapping the avatar opens
 * a full-size preview, and the status label shows only for members whose status is 1. With a
 * listener, the label becomes an "Add" button that passes the row's member to the listener. The
 * constructor stores the caller's list reference, so changes the caller makes to that list are
 * what the adapter shows.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.listeners.OnAdminAddListener;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

public class AdministratorsAdapter extends RecyclerView.Adapter<AdministratorsAdapter.ViewHolder> {
    private Context context;
    private List<Members> members;
    /**
     * Null puts the adapter in view mode and non-null puts it in add mode; only the three-argument
     * constructor sets it.
     */
    private OnAdminAddListener mAddAdministratorListener;

    /**
     * View-mode constructor: the add listener stays null.
     */
    public AdministratorsAdapter(Context mContext, List<Members> members) {
        this.context = mContext;
        this.members = members;
    }

    public AdministratorsAdapter(Context mContext, List<Members> members, OnAdminAddListener listener) {
        this.context = mContext;
        this.members = members;
        this.mAddAdministratorListener = listener;

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(AdministratorsAdapter.ViewHolder viewHolder, int i) {
        final Members member = members.get(i);

        // Falls back to the role label only when both names are null or empty; if either is
        // present both are joined with a space, e.g. first "Ana" and an empty last name gives "Ana
        // ".
        if ((member.getFirstName() != null && !member.getFirstName().isEmpty()) || (member.getLastName() != null && !member.getLastName().isEmpty())) {
            viewHolder.tvMemberName.setText(member.getFirstName() + " " + member.getLastName());
        } else {
            viewHolder.tvMemberName.setText(member.getRoleLable());
        }

        // The avatar is loaded for every row in both modes, passing the names and user id to the
        // helper along with the minProfile size constant.
        ImageUtils.loadCircleProfileImage(viewHolder.ivProfile, member.getmPhoto(), member.getFirstName(), member.getLastName(), member.getUserId(), Constants.minProfile);

        if (mAddAdministratorListener == null) {
            viewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers the 2x photo, then the normal one; if both are null or empty the
                    // string stays empty and no preview is started.
                    String photo = "";
                    if (member.getmPhoto2x() != null && !member.getmPhoto2x().isEmpty()) {
                        photo = member.getmPhoto2x();
                    } else if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                        photo = member.getmPhoto();
                    }

                    if (photo != null && !photo.isEmpty()) {
                        // The preview is started from the adapter's stored context, with the
                        // chosen photo URL under the "image" extra key.
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        intent.putExtra("image", photo);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Text size is set on every bind, 12 in view mode and 14 in add mode, because a holder may
        // be reused for another row.
        if (mAddAdministratorListener == null) {
            viewHolder.tvStatus.setTextSize(12);
            if (member.getMemberStatus() == 1) {
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvStatus.setVisibility(View.GONE);

            }
        } else {
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText("Add");
            viewHolder.tvStatus.setTextSize(14);
        }

        // Attached in both modes, but it acts only when a listener exists, so in view mode a tap
        // on the label does nothing.
        viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddAdministratorListener != null) {
                    mAddAdministratorListener.onAddClick(member);
                }
            }
        });

    }

    @Override
    public AdministratorsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groupchat_group_settings_adminstrator_item, viewGroup, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutMembers;
        private ImageView ivProfile, ivCheckMark, ivReject;
        private TextView tvMemberName, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutMembers = (LinearLayout) itemView.findViewById(R.id.layout_admin_item);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_image);
            ivCheckMark = (ImageView) itemView.findViewById(R.id.iv_checkmark);
            ivReject = (ImageView) itemView.findViewById(R.id.iv_reject);
            tvMemberName = (TextView) itemView.findViewById(R.id.tv_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Returns the same list given to the constructor, including every member, not a filtered
     * subset.
     */
    public List<Members> getSelectedMembers() {
        return this.members;
    }
}
