/*
 * Lists either groups or members with a tap-to-toggle checkmark. The constructor picks the mode by
 * setting `isGroup`, and only that mode's list is filled. `getItemCount` and `onBindViewHolder`
 * branch on `isGroup` to read the right list. Selection is stored in each item's selected flag.
 * The selection getters return the whole list, so callers pick the entries whose flag is 1. In
 * group mode the group matching `defaultGroupId` stays fixed. In member mode, tapping an avatar
 * opens an image preview, or opens member details when the context group has the "Leader" role
 * label.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.activities.member.MemberInfoActivity;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

public class MemberSelectionAdapter extends RecyclerView.Adapter<MemberSelectionAdapter.ViewHolder> {
    private List<Members> members;
    private Context context;
    private List<GroupMember> groups;
    /**
     * Context group, set only by the first constructor. Its role label decides whether tapping a
     * member with no photo opens `MemberInfoActivity`.
     */
    private GroupMember groupMember;
    /**
     * Set only by the three-argument constructor; while it is empty, every group can be toggled.
     */
    private String defaultGroupId;
    private boolean isGroup;

    public MemberSelectionAdapter(Context context, GroupMember groupMember, List<Members> members) {
        this.context = context;
        this.groupMember = groupMember;
        this.members = members;
        // Member mode: `groups` stays null, and every method reads `members` instead.
        isGroup = false;
    }

    public MemberSelectionAdapter(final Context context,
                                  final List<GroupMember> groups) {
        this.context = context;
        this.groups = groups;
        // Group mode: `members` stays null, and `groupMember` and `defaultGroupId` stay unset.
        isGroup = true;
    }

    public MemberSelectionAdapter(final Context context,
                                  final String defaultGroupId,
                                  final List<GroupMember> groups) {
        this.context = context;
        this.groups = groups;
        isGroup = true;
        this.defaultGroupId = defaultGroupId;
    }

    @Override
    public int getItemCount() {
        if(isGroup) {
            // In group mode a null or empty list yields zero rows.
            return groups!=null && !groups.isEmpty()?groups.size():0;
        }
        return members!=null && !members.isEmpty()?members.size():0;
    }

    @Override
    public void onBindViewHolder(final MemberSelectionAdapter.ViewHolder holder, final int position) {
        if (isGroup) {
            final GroupMember gm = groups.get(position);
            holder.tvMemberName.setText(gm.getName());
            // Groups have no first or last name, so the group name fills both name arguments and
            // the group id is passed where a user id would go.
            ImageUtils.loadCircleProfileImage(holder.ivAvatar, gm.getIcon(), gm.getName(), gm.getName(), gm.getGroupId(), Constants.minProfile);
            // Only a flag of exactly 1 shows the checkmark.
            if(gm.getSelected()==1) {
                holder.ivCheckMark.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheckMark.setVisibility(View.GONE);
            }
            holder.layoutMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default group cannot be toggled
                    if(TextUtils.isEmpty(defaultGroupId) || !defaultGroupId.equalsIgnoreCase(gm.getGroupId())) {
                        if (gm.getSelected() == 0) {
                            gm.setSelected(1);
                            holder.ivCheckMark.setVisibility(View.VISIBLE);
                        } else {
                            gm.setSelected(0);
                            holder.ivCheckMark.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            final Members member = members.get(position);
            // A name is shown when either part is non-empty, and a null part prints "null". For
            // example, first "Ana" with a null last name gives "Ana null". When both parts are
            // empty or null, the role label is shown instead.
            if ((member.getFirstName() != null && !member.getFirstName().isEmpty())
                    || (member.getLastName() != null && !member.getLastName().isEmpty())) {
                holder.tvMemberName.setText(member.getFirstName() + " " + member.getLastName());
            } else {
                holder.tvMemberName.setText(member.getRoleLable());
            }

            ImageUtils.loadCircleProfileImage(holder.ivAvatar, member.getmPhoto(), member.getFirstName(), member.getLastName(), member.getUserId(), Constants.minProfile);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The 2x photo is preferred, then the regular photo; the value stays empty
                    // when both are missing.
                    String avatar = "";
                    if (member.getmPhoto2x() != null && !member.getmPhoto2x().isEmpty()) {
                        avatar = member.getmPhoto2x();
                    } else if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                        avatar = member.getmPhoto();
                    }
                    // Only a non-empty image address opens the preview, passed under the "image"
                    // extra.
                    if (avatar != null && !avatar.isEmpty()) {
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        intent.putExtra("image", avatar);
                        context.startActivity(intent);
                    } else {
                        // Without a photo, the tap opens member details only when the context
                        // group's role label equals "Leader", ignoring case; otherwise it does
                        // nothing.
                        if (groupMember != null && !TextUtils.isEmpty(groupMember.getRoleLabel()) && groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                            Intent intent = new Intent(context, MemberInfoActivity.class);
                            // The cast requires `Members` to be `Parcelable`; otherwise this
                            // throws `ClassCastException` at tap time.
                            intent.putExtra("key_member_info", (Parcelable) members.get(position));
                            intent.putExtra("key_group_members", groupMember);
                            context.startActivity(intent);
                        }

                    }
                }
            });


            if (member.getSelected() == 1) {
                holder.ivCheckMark.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheckMark.setVisibility(View.GONE);
            }
            holder.layoutMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A flag of 0 becomes 1 and any other value becomes 0, and the checkmark
                    // follows the new flag.
                    if (member.getSelected() == 0) {
                        member.setSelected(1);
                        holder.ivCheckMark.setVisibility(View.VISIBLE);
                    } else {
                        member.setSelected(0);
                        holder.ivCheckMark.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public MemberSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.layout_member_selection_row, parent, false);
        return new MemberSelectionAdapter.ViewHolder(view);
    }

    /**
     * Returns the full member list, not only the selected ones; callers check each entry for a
     * flag of 1.
     */
    public List<Members> getSelectedMembers(){
        return members;
    }

    /**
     * Returns the full group list, with each entry's flag marking whether it is selected.
     */
    public List<GroupMember> getSelectedGroups(){
        return groups;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutMembers;

        private ImageView ivAvatar;
        private ImageView ivCheckMark;
        private TextView tvMemberName;

        public ViewHolder(View view) {
            super(view);
            layoutMembers = (LinearLayout) view.findViewById(R.id.layout_members);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            ivCheckMark = (ImageView) view.findViewById(R.id.iv_checkmark);
            tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
        }
    }
}
