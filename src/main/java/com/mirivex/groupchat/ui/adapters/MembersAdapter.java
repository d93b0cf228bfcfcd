/*
 * Binds a list of group members to RecyclerView rows showing name, avatar, alias roles and role
 * status, and wires taps that open an image preview, a member detail or edit screen, or
 * accept/decline a pending leader request. The constructor chosen sets two flags: showNew, which
 * controls the joined-today badge, and isShowInfo, which controls whether tapping the row opens
 * details. onCreateViewHolder inflates a row and caches its views in ViewHolder, then
 * onBindViewHolder fills those views for one position. Accept/decline taps go to the optional
 * OnMemberRoleChangeListener, and detail screens open only when the viewing groupMember's role
 * label is "Leader".
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.listeners.OnMemberRoleChangeListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.activities.member.MemberInfoActivity;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.ui.activities.user.EditNonSPUserActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {

    /**
     * Shared with the caller rather than copied, so the caller must call the notify methods after
     * changing it.
     */
    private List<Members> members;
    /**
     * Defaults to true and is left that way by the listener constructor; the three-argument
     * constructor turns it off.
     */
    private boolean showNew = true;
    private boolean isShowInfo = true;
    private Activity context;
    /**
     * Describes the member viewing the list; its role label decides whether detail screens can be
     * opened.
     */
    private GroupMember groupMember;
    /**
     * Set only by the listener constructor; when it is null, accept/decline taps show a toast
     * instead.
     */
    private OnMemberRoleChangeListener iLeaderAcceptDeclineListener;

    /**
     * Hides the joined-today badge and keeps row taps enabled.
     */
    public MembersAdapter(Activity context, GroupMember groupMember, List<Members> members) {
        this.context = context;
        this.groupMember = groupMember;
        this.members = members;
        this.showNew = false;
        this.isShowInfo = true;
    }

    /**
     * Only constructor that takes the accept/decline listener; showNew and isShowInfo keep their
     * default of true.
     */
    public MembersAdapter(Activity context, GroupMember groupMember, List<Members> members, OnMemberRoleChangeListener iLeaderAcceptDeclineListener) {
        this.context = context;
        this.groupMember = groupMember;
        this.members = members;
        this.iLeaderAcceptDeclineListener = iLeaderAcceptDeclineListener;
    }


    public MembersAdapter(Activity context, GroupMember groupMember, List<Members> members, boolean showNew) {
        this.context = context;
        this.groupMember = groupMember;
        this.members = members;
        this.showNew = showNew;
        this.isShowInfo = true;
    }

    public MembersAdapter(Activity context, GroupMember groupMember, List<Members> members, boolean showNew, boolean isShowInfo) {
        this.context = context;
        this.groupMember = groupMember;
        this.members = members;
        this.showNew = showNew;
        this.isShowInfo = isShowInfo;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both count as zero rows, so no binding happens without data.
        return members != null && !members.isEmpty() ? members.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Members member = members.get(position);

        // Uses the full name when either part is non-empty, otherwise falls back to the role label
        // so the row is never left unnamed.
        if ((member.getFirstName() != null && !member.getFirstName().isEmpty()) || (member.getLastName() != null && !member.getLastName().isEmpty())) {
            holder.tvMemberName.setText(member.getFirstName() + " " + member.getLastName());
        } else {
            holder.tvMemberName.setText(member.getRoleLable());
        }

        // A registration type of "1" (case-insensitive) shows the icon; empty or any other value
        // hides it, which also resets recycled rows.
        if (!TextUtils.isEmpty(member.getUserRegistrationType())) {
            if (member.getUserRegistrationType().equalsIgnoreCase("1")) {
                holder.ivNonSpUser.setVisibility(View.VISIBLE);
            } else {
                holder.ivNonSpUser.setVisibility(View.GONE);
            }
        } else {
            holder.ivNonSpUser.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(member.getAliasRoleNames())) {
            holder.tvAliasRole.setVisibility(View.VISIBLE);
            holder.tvAliasRole.setText(member.getAliasRoleNames());
        } else {
            holder.tvAliasRole.setVisibility(View.GONE);
        }

        // Four cases decide the role area: "Leader" shows the role text; status 1 for the current
        // user shows accept/decline; status 1 for anyone else shows "Leader Request"; any other
        // status may show the new badge. A missing label hides all of them.
        String roleLabel = member.getRoleLable();
        if (roleLabel != null && !roleLabel.isEmpty()) {
            if (roleLabel.equalsIgnoreCase("Leader")) {
                holder.layoutAcceptReject.setVisibility(View.GONE);
                holder.tvMemberRole.setVisibility(View.VISIBLE);
                holder.tvMemberRole.setText(member.getRoleLable());
                holder.ivNew.setVisibility(View.GONE);
                holder.layoutMembers.setPadding(0, 20, 0, 20);
            } else {
                // Status 1 marks a pending leader request; the branch below checks whether it
                // belongs to the signed-in user by comparing user ids case-insensitively with
                // Constants.GroupUID.
                int status = member.getMemberStatus();
                if (status == 1) {
                    if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                        holder.layoutAcceptReject.setVisibility(View.VISIBLE);
                        holder.tvAcceptRejectHeader.setText(member.getRolePendingText());

                        // Listeners are reassigned on every bind so a recycled row always acts on
                        // the member bound to it; "ua" and "ud" tell the listener accept or
                        // decline, and the member's group id identifies the group.
                        holder.tvAccept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iLeaderAcceptDeclineListener != null) {
                                    iLeaderAcceptDeclineListener.onButtonClicked("ua", member.getGroupId());
                                } else {
                                    Toast.makeText(context, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        holder.tvDecline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iLeaderAcceptDeclineListener != null) {
                                    iLeaderAcceptDeclineListener.onButtonClicked("ud", member.getGroupId());
                                } else {
                                    Toast.makeText(context, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        holder.ivNew.setVisibility(View.GONE);
                        holder.layoutMembers.setPadding(0, 20, 0, 20);
                    } else {
                        holder.layoutAcceptReject.setVisibility(View.GONE);
                        holder.tvMemberRole.setVisibility(View.VISIBLE);
                        holder.tvMemberRole.setText("Leader Request");
                        holder.ivNew.setVisibility(View.GONE);
                        holder.layoutMembers.setPadding(0, 20, 0, 20);
                    }
                } else {
                    holder.tvMemberRole.setVisibility(View.GONE);
                    holder.layoutAcceptReject.setVisibility(View.GONE);
                    // The badge appears only when showNew is on and the join date string is
                    // non-empty and DateTimeUtils reports it as today.
                    if (showNew) {
                        if (member.getJoinedOn() != null && !member.getJoinedOn().isEmpty()) {
                            if (DateTimeUtils.isJoinedToday(member.getJoinedOn())) {
                                holder.ivNew.setVisibility(View.VISIBLE);
                                holder.ivAvatar.setPadding(0, 20, 0, 20);
                            } else {
                                holder.ivNew.setVisibility(View.GONE);
                                holder.layoutMembers.setPadding(0, 20, 0, 20);
                            }
                        }
                    } else {
                        holder.ivNew.setVisibility(View.GONE);
                        holder.layoutMembers.setPadding(0, 20, 0, 20);
                    }
                }
            }
        } else {
            holder.tvMemberRole.setVisibility(View.GONE);
            holder.ivNew.setVisibility(View.GONE);
            holder.layoutAcceptReject.setVisibility(View.GONE);
            holder.layoutMembers.setPadding(0, 20, 0, 20);
        }


        // Loads the small profile image; name and user id are passed along with the photo URL.
        ImageUtils.loadCircleProfileImage(holder.ivAvatar, member.getmPhoto(), member.getFirstName(), member.getLastName(), member.getUserId(), Constants.minProfile);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefers the high-resolution photo, falls back to the normal one, and stays empty
                // when neither is set.
                String imageLink = "";
                if (member.getmPhoto2x() != null && !member.getmPhoto2x().isEmpty()) {
                    imageLink = member.getmPhoto2x();
                } else if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                    imageLink = member.getmPhoto();
                }
                // With a photo the tap opens a full preview; without one the tap behaves like a
                // row tap for leaders and does nothing for anyone else.
                if (imageLink != null && !imageLink.isEmpty()) {
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("image", imageLink);
                    context.startActivity(intent);
                } else {
                    //Leader
                    if (groupMember != null && !TextUtils.isEmpty(groupMember.getRoleLabel()) && groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                        Intent intent = new Intent(context, MemberInfoActivity.class);
                        // Members with registration type "1" go to the edit screen instead of the
                        // info screen; both screens receive the same two extras.
                        if (member != null && !TextUtils.isEmpty(member.getUserRegistrationType())) {
                            if (member.getUserRegistrationType().equalsIgnoreCase("1")) {
                                intent = new Intent(context, EditNonSPUserActivity.class);
                            }
                        }
                        intent.putExtra("key_member_info", member);
                        intent.putExtra("key_group_members", groupMember);
                        // Started for a result with request code 0 so the hosting activity can
                        // refresh after changes.
                        context.startActivityForResult(intent, 0);
                    }
                }
            }
        });
        // When isShowInfo is false no row listener is installed, leaving only avatar taps active.
        if (isShowInfo) {
            holder.layoutMembersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //member details page, leaders only
                    if (groupMember != null && !TextUtils.isEmpty(groupMember.getRoleLabel()) && groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                        Intent intent = new Intent(context, MemberInfoActivity.class);
                        if (member != null && !TextUtils.isEmpty(member.getUserRegistrationType())) {
                            if (member.getUserRegistrationType().equalsIgnoreCase("1")) {
                                intent = new Intent(context, EditNonSPUserActivity.class);
                            }
                        }
                        intent.putExtra("key_member_info", member);
                        intent.putExtra("key_group_members", groupMember);
                        context.startActivityForResult(intent, 0);
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row its layout params while
        // leaving RecyclerView to add it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groupchat_members_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up every child view once when a row is created so binding does no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar, ivNew, ivNonSpUser;
        private TextView tvMemberName, tvAliasRole, tvMemberRole, tvAcceptRejectHeader, tvAccept, tvDecline;
        private LinearLayout layoutMembers, layoutMembersView, layoutAcceptReject;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutMembers = (LinearLayout) itemView.findViewById(R.id.layout_members);
            layoutMembersView = (LinearLayout) itemView.findViewById(R.id.layout_members_view);
            layoutAcceptReject = (LinearLayout) itemView.findViewById(R.id.layout_accept_reject);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivNew = (ImageView) itemView.findViewById(R.id.iv_new);
            tvMemberName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvAliasRole = (TextView) itemView.findViewById(R.id.tv_alias_role);
            ivNonSpUser = (ImageView) itemView.findViewById(R.id.iv_non_sp_user);
            tvMemberRole = (TextView) itemView.findViewById(R.id.tv_member_role);
            tvAcceptRejectHeader = (TextView) itemView.findViewById(R.id.tv_accept_reject_header);
            tvAccept = (TextView) itemView.findViewById(R.id.tv_accept);
            tvDecline = (TextView) itemView.findViewById(R.id.tv_decline);
        }
    }
}
