/*
 * Binds each Messages item onto the row layout it shares with group messages; the ViewHolder hides
 * the comment, reply and like parts once per inflated row. Each bind first resets the attachment
 * area, because rows are recycled. It then fills in the avatar, name, time and text, and lets
 * MessageAttachment add a photo or location view. addAll and clearAll change the very list the
 * caller passed in and redraw the whole list.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.List;

/**
 * Campus-wide (SWN) notifications: sender, time, text and photo or location attachment. They take no comments,
 * replies or likes.
 */
public class SwnMessageAdapter extends RecyclerView.Adapter<SwnMessageAdapter.ViewHolder> {

    /**
     * Used to start the image preview and to resolve colours.
     */
    private final Activity mActivity;
    /**
     * Passed only to the photo attachment builder.
     */
    private final GroupMember groupMember;
    /**
     * Held by reference: the caller's list is the one shown and changed by addAll and clearAll.
     */
    private final List<Messages> messageList;

    public SwnMessageAdapter(Activity activity, GroupMember member, List<Messages> list) {
        this.mActivity = activity;
        this.groupMember = member;
        this.messageList = list;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_message_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Messages message = messageList.get(position);
        // Rows are reused, so attachment views from an earlier message must be removed before this
        // message adds its own; otherwise they would pile up.
        holder.attachmentLayout.removeAllViews();
        holder.attachmentLayout.setVisibility(View.GONE);

        ImageUtils.loadSwnCircleProfileImage(holder.ivUser, message.getmPhoto(), message.getFirstName(),
                message.getLastName(), message.getUserId(), Constants.minProfile);
        // A tap opens the large photo only when the message has a photo; with none, the tap does
        // nothing.
        holder.ivUser.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(message.getmPhoto())) {
                Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
                intent.putExtra("image", message.getmPhoto2x());
                intent.putExtra("imageThumb", message.getmPhoto());
                mActivity.startActivity(intent);
            }
        });
        holder.tvUserName.setText(message.getFirstName() + " " + message.getLastName());

        // a scheduled notification shows when it goes out
        if ("1".equals(message.getIsScheduleOn()) && !DateTimeUtils.isScheduledMessageSent(message.getScheduleTime())) {
            // Italic text and the filter colour mark a scheduled message not yet sent; the other
            // branch resets both, because a recycled row may still carry them.
            holder.tvMessageTime.setTypeface(null, Typeface.ITALIC);
            holder.tvMessageTime.setTextColor(ContextCompat.getColor(mActivity, R.color.map_color_filter));
            holder.tvMessageTime.setText("Sending on: " + DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
        } else {
            holder.tvMessageTime.setTypeface(null, Typeface.NORMAL);
            holder.tvMessageTime.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_gray));
            holder.tvMessageTime.setText(DateTimeUtils.formatMessageDateTime(message.getCreatedOnTimeStamp(), false, true));
        }

        // A null message becomes empty text; trimming means whitespace-only text also counts as
        // empty.
        StringBuilder text = new StringBuilder(message.getMessage() == null ? "" : message.getMessage().trim());
        if ("photo".equalsIgnoreCase(message.getAttachmentTypeLabel())) {
            MessageAttachment.addSwnPhotoAttachment(holder.attachmentLayout, message, groupMember);
        } else if ("location".equalsIgnoreCase(message.getAttachmentTypeLabel())) {
            // The text builder is handed to the location view builder, and the body is set from it
            // only afterwards, so anything that call changes in it shows in the body.
            MessageAttachment.addLocationView(holder.attachmentLayout, message, text);
        }
        holder.tvMessageBody.setText(text.toString());
        // Empty text hides the body, so a photo-only notification has no blank text line.
        holder.tvMessageBody.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void addAll(List<Messages> messages) {
        // notifyDataSetChanged redraws every row, not only the added ones.
        messageList.addAll(messages);
        notifyDataSetChanged();
    }

    public void clearAll() {
        messageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row, so binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivUser;
        private final TextView tvUserName;
        private final TextView tvMessageTime;
        private final TextView tvMessageBody;
        private final LinearLayout attachmentLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ivUser = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvMessageBody = (TextView) itemView.findViewById(R.id.tv_message_text);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_message_attachment);
            // the row is shared with group messages; notifications have no comments, replies or likes
            itemView.findViewById(R.id.comments_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.layout_direct_message).setVisibility(View.GONE);
            itemView.findViewById(R.id.smiley_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_comments).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_deleted_message).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_direct_message_count).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_see_message).setVisibility(View.GONE);
        }
    }
}
