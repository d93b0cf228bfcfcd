/*
 * Binds a list of comment records to RecyclerView rows that all use one layout. Each row shows the
 * author's name, a formatted creation time, the text, an avatar and an optional photo grid. The
 * adapter keeps the caller's list reference, so the row count and content follow that list, and
 * the caller must notify the adapter after changing it. Each bind chooses a deleted-style avatar
 * or the profile image from the modified flag, and rebuilds the attachment area.
 */
package com.mirivex.groupchat.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    /**
     * Shared with the caller rather than copied; a null list makes getItemCount throw.
     */
    private List<Comments> values;

    public CommentsAdapter(List<Comments> list) {
        this.values = list;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {


        Comments comments = values.get(i);
        viewHolder.tvName.setText(comments.getFirstName()+ " " + comments.getLastName());
        viewHolder.tvCommentTime.setText(DateTimeUtils.formatMessageDateTime(comments.getCreatedOnTimeStamp(), false, true));
        viewHolder.tvComment.setText(comments.getComment());

        // The isEmpty check guards against null before equalsIgnoreCase, so only a flag of "2"
        // takes the deleted branch. Both branches set the status label's visibility because a
        // recycled row keeps whatever the previous comment left.
        if (!TextUtils.isEmpty(comments.getIsModified()) && comments.getIsModified().equalsIgnoreCase("2")) {
            viewHolder.ivAvatar.setImageBitmap(ImageUtils.getDeletedAvatarBitmap(viewHolder.ivAvatar.getContext(), "Leader", "Message", comments.getUserId(), Constants.verySmallProfile));
            viewHolder.tvCommentStatus.setVisibility(View.GONE);
        } else {
            ImageUtils.loadCircleProfileImage(viewHolder.ivAvatar, comments.getmPhoto(), comments.getFirstName(), comments.getLastName(), comments.getUserId(), Constants.verySmallProfile);
            viewHolder.tvCommentStatus.setVisibility(View.VISIBLE);
        }

        // a recycled row drops the photos of the comment it showed before
        viewHolder.layoutCommentAttachment.removeAllViews();
        // A null or empty photo value leaves the attachment area empty after the clear above.
        if (!TextUtils.isEmpty(comments.getPhoto())) {
            viewHolder.layoutCommentAttachment.addView(ImageUtils.getImageGrid(viewHolder.layoutCommentAttachment.getContext(), comments.getPhoto(), false));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_removed_comments_item, viewGroup, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvCommentTime;
        private TextView tvCommentStatus;
        private TextView tvComment;
        private LinearLayout layoutCommentAttachment;

        /**
         * Looks up the child views once per holder so that binding does not call findViewById
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvCommentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            tvCommentStatus = (TextView) itemView.findViewById(R.id.tv_comment_status);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            layoutCommentAttachment = (LinearLayout) itemView.findViewById(R.id.layout_comment_attachment);
        }
    }
}
