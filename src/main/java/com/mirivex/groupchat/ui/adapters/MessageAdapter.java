/*
 * Binds a list of group messages to rows of layout_message_row and opens a follow-up screen when a
 * row is tapped. Each bind first clears what a recycled row may still show, then fills in the
 * avatar, name, time, importance colour and any attachment. It then picks the direct-reply badge,
 * comment views and reaction row from the message's flags and the group member's reply setting,
 * and last the body text. The message list is held by reference, so addAll and clearAll change the
 * caller's list and then redraw. Row and body taps start an activity for result on the stored
 * activity, and avatar taps open an image preview.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.message.DirectMessageSessionActivity;
import com.mirivex.groupchat.ui.activities.message.MessageDetailActivity;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.List;

/**
 * Message adapter showing list of messages in a group
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * These codes are compared, ignoring case, with groupMember.getIsDirectRepliesOn(). "3" and
     * "4" turn on the comment toggle and comment views, and "0" and "1" hide the reaction row.
     */
    private static final String ALLOW_ALL_TO_MESSAGE = "4";
    private static final String NONE = "0";
    private static final String DIRECT_REPLIES = "1";
    private static final String COMMENTS = "3";

    private List<Messages> messageList;

    private Activity mActivity;
    private IRefreshView refereshView;

    private GroupDB db;
    private GroupMember groupMember;
    /**
     * Passed unchanged to MessageAttachment.addCommentsViews on every bind.
     */
    private String LatestCommentMsgId;
    private String commentMessageId;

    private int attachmentLayoutMargin;


    public MessageAdapter(Activity mActivity, GroupMember mMember, List<Messages> list, IRefreshView refreshView, String LatestCommentMsgId) {
        this.mActivity = mActivity;
        this.messageList = list;
        db = GroupDB.getInstance();
        this.groupMember = mMember;
        this.refereshView = refreshView;
        this.LatestCommentMsgId = LatestCommentMsgId;
        // The density is cast to int before multiplying, so a density of 2.625 gives 15 * 2 = 30
        // px, not 39.
        attachmentLayoutMargin = 15 * (int) ApplicationController.density;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_message_row, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holders are recycled, so views that a previous message added to the attachment and comment
     * containers must be removed here. Without this, attachments from earlier rows would pile up,
     * and the right margin would stay at whatever a previous bind left.
     */
    private void resetView(ViewHolder holder) {
        holder.attachmentLayout.removeAllViews();
        holder.attachmentLayout.setVisibility(View.GONE);
        holder.directMsgView.setVisibility(View.GONE);
        holder.commentLayout.removeAllViews();
        holder.commentLayout.setVisibility(View.GONE);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.attachmentLayout.getLayoutParams();
        params.rightMargin = attachmentLayoutMargin;
        holder.attachmentLayout.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any exception while binding is only printed, and the row keeps whatever was set before
        // the failure. For example, a null reply setting throws at the first comparison, so the
        // body text and click listeners are not set for that row.
        try {
            Context mContext = holder.ivUser.getContext();
            resetView(holder);

            Messages message = messageList.get(position);
            // The trimmed message text goes into this builder first. The builder is then passed to
            // the location attachment builder, so the body shown at the end is whatever text the
            // builder holds after the attachments are added.
            StringBuilder destinationLabel = new StringBuilder();
            /***
             * set message
             */
            destinationLabel.append(message.getMessage().trim());
            ImageUtils.loadCircleProfileImage(holder.ivUser,
                    message.getmPhoto(),
                    message.getFirstName(),
                    message.getLastName(),
                    message.getUserId(),
                    Constants.minProfile);
            // Every visibility is set again on each bind because a recycled row may carry another
            // message's state. The deleted-message and see-message labels are always hidden here.
            holder.tvUserName.setVisibility(View.VISIBLE);
            holder.tvMessageTime.setVisibility(View.VISIBLE);
            holder.tvSeeMessage.setVisibility(View.GONE);
            holder.tvMessageBody.setVisibility(View.VISIBLE);
            holder.tvDeletedMessage.setVisibility(View.GONE);
            holder.smileyLayout.setVisibility(View.GONE);
            holder.tvUserName.setText(message.getFirstName() + " " + message.getLastName());
            /***
             * set message time according to the is schedule message on(1)/off(0)
             */
            if (message.getIsScheduleOn() != null && message.getIsScheduleOn().equals("1")) {
                // A message counts as scheduled only when getIsScheduleOn() is exactly "1". If its
                // schedule time has passed, only the formatted time is shown. Otherwise the text
                // gets a "Sending on: " prefix and a leading icon with 5 px padding.
                holder.tvMessageTime.setTextColor(ContextCompat.getColor(mContext, R.color.map_color_filter));
                holder.tvMessageTime.setTypeface(null, Typeface.ITALIC);
                if (DateTimeUtils.isScheduledMessageSent(message.getScheduleTime())) {
                    holder.tvMessageTime.setCompoundDrawables(null, null, null, null);
                    holder.tvMessageTime.setCompoundDrawablePadding(0);
                    holder.tvMessageTime.setText(DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
                } else {
                    holder.tvMessageTime.setText("Sending on: " + DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
                    holder.tvMessageTime.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_groupchat_messages_events), null, null, null);
                    holder.tvMessageTime.setCompoundDrawablePadding(5);
                }
            } else {
                // In the non-scheduled branch, the colour, italic style and icon that a scheduled
                // message may have left on this recycled view are reset, and the creation
                // timestamp is shown instead of the schedule time.
                holder.tvMessageTime.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                holder.tvMessageTime.setTypeface(null, Typeface.NORMAL);
                holder.tvMessageTime.setText(DateTimeUtils.formatMessageDateTime(message.getCreatedOnTimeStamp(), false, true));
                holder.tvMessageTime.setCompoundDrawables(null, null, null, null);
                holder.tvMessageTime.setCompoundDrawablePadding(0);
            }
            /***
             * set background color for important message
             */
            holder.message_row
                    .setBackgroundColor(ContextCompat.getColor(mContext, "1".equalsIgnoreCase(message.getIsMarkedImportant()) ? R.color.important_yellow : R.color.white));

            /***
             * set message attachments
             */
            if (holder.attachmentLayout != null && message != null) {
                // The attachment type is matched by label, ignoring case. An unknown label adds
                // nothing. An "attachment" label adds a view only when the attachment string is
                // non-empty.
                if (message.getAttachmentTypeLabel() != null) {
                    if (message.getAttachmentTypeLabel().equalsIgnoreCase("photo"))
                        MessageAttachment.addPhotoAttachment(holder.attachmentLayout, message, groupMember);
                    else if (message.getAttachmentTypeLabel().equalsIgnoreCase("mcq"))
                        MessageAttachment.addPollsView(holder.attachmentLayout, groupMember, message, refereshView);
                    else if (message.getAttachmentTypeLabel().equalsIgnoreCase("location"))
                        MessageAttachment.addLocationView(holder.attachmentLayout, message, destinationLabel);
                    else if (message.getAttachmentTypeLabel().equalsIgnoreCase("attachment")) {
                        if (!TextUtils.isEmpty(message.getAttachment()))
                            MessageAttachment.addAttachmentView(holder.attachmentLayout, message);
                    }
                }
                /***
                 * for a direct message, hide the comments option and show the direct reply option
                 */
                if ("1".equalsIgnoreCase(message.getIsDirectMessage())) {
                    // For direct messages the comment toggle is hidden and the badge shows the
                    // direct message count minus the unread count that the database returns for
                    // the parent message. For example, 5 with 2 unread shows "3" with 10 px
                    // padding. A result of 0 or less hides the badge and uses 30 px side and 12 px
                    // top and bottom padding.
                    holder.directMsgView.setVisibility(View.VISIBLE);
                    holder.tvComments.setVisibility(View.GONE);
                    int count = message.getDirectMessageCount() - db.getUnreadCount(message.getParentMessageId(), 0, true);
                    if (count > 0) {
                        holder.tvDirectMessageCount.setText(String.valueOf(count));
                        holder.tvDirectMessageCount.setVisibility(View.VISIBLE);
                        holder.directMsgView.setPadding(10, 10, 10, 10);
                    } else {
                        holder.tvDirectMessageCount.setVisibility(View.GONE);
                        int pad = 30;
                        int padd = 12;
                        holder.directMsgView.setPadding(pad, padd, pad, padd);
                    }
                } else if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase(COMMENTS) || groupMember.getIsDirectRepliesOn().equalsIgnoreCase(ALLOW_ALL_TO_MESSAGE)) {
                    // Non-direct messages show the comment toggle only when the member's setting
                    // is "3" or "4".
                    holder.tvComments.setVisibility(View.VISIBLE);
                } else {
                    holder.tvComments.setVisibility(View.GONE);
                }
                /***
                 * when the group allows comments, show the comment views
                 */
                if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase(COMMENTS) || groupMember.getIsDirectRepliesOn().equalsIgnoreCase(ALLOW_ALL_TO_MESSAGE)) {
                    // This check does not test whether the message is direct, so comment views are
                    // added for both kinds whenever the setting is "3" or "4". They go into
                    // commentLayout, which resetView has already emptied.
                    MessageAttachment.addCommentsViews(holder.commentLayout, holder.tvComments, message, LatestCommentMsgId);
                }

                // A new listener is created on each bind, so the tap always refers to the photo
                // URLs of the message now shown in this row.
                holder.ivUser.setOnClickListener(new ImageClickListener(message.getmPhoto(), message.getmPhoto2x()));
                /***
                 * smiley logic
                 */
                if (!"1".equalsIgnoreCase(message.getIsDirectMessage()) &&
                        !groupMember.getIsDirectRepliesOn().equalsIgnoreCase(NONE) && !groupMember.getIsDirectRepliesOn().equalsIgnoreCase(DIRECT_REPLIES)) {
                    // The reaction row appears only for a non-direct message when the setting is
                    // neither "0" nor "1". For example, "3" or "4" shows it, and "0" hides it.
                    holder.smileyLayout.setVisibility(View.VISIBLE);
                    MessageAttachment.showEmojy(holder.smileyLayout, message, refereshView);
                } else {
                    holder.smileyLayout.setVisibility(View.GONE);
                }
            }
            // The body is hidden when the builder is empty. For example, a message of only spaces
            // trims to "", and unless the location step adds text, nothing is shown.
            holder.tvMessageBody.setVisibility(TextUtils.isEmpty(destinationLabel) ? View.GONE : View.VISIBLE);
            holder.tvMessageBody.setText(destinationLabel.toString());
            // The same listener is set on the body as well as the row, so a tap on the text also
            // opens the message.
            ItemClickListener mListener = new MessageAdapter.ItemClickListener(message);
            holder.message_row.setOnClickListener(mListener);
            holder.tvMessageBody.setOnClickListener(mListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * append messages to the list
     *
     * @param messages messages to be appended
     */
    public void addAll(List<Messages> messages) {
        // Appends to the list shared with the caller and rebinds every visible row rather than
        // only the new range.
        messageList.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Redraws even when the list was already empty.
     */
    public void clearAll() {
        if (messageList != null && !messageList.isEmpty()) {
            messageList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * A null id keeps the previous value, but the list is redrawn in either case.
     */
    public void setCommentMessageId(String messageId) {
        if (messageId != null) {
            this.commentMessageId = messageId;
        }
        notifyDataSetChanged();
    }

    /**
     * insert the recent message result to the list
     *
     * @param message is message object to be insert
     */
    private void add(Messages message) {
        // Only the new last position is announced, so existing rows are not rebound.
        messageList.add(message);
        notifyItemInserted(messageList.size() - 1);
    }

    /**
     * Reads straight from the shared list, so an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Messages getItem(int index) {
        return messageList.get(index);
    }

    /**
     * Looks up each child view once per inflated row. message_row is the whole item view and is
     * used for the background colour and the row click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivUser;
        private TextView tvUserName;
        private TextView tvMessageTime;
        private TextView tvDirectMessageCount;

        private TextView tvMessageBody;
        private TextView tvComments;

        private View directMsgView;
        private LinearLayout attachmentLayout;
        private LinearLayout commentLayout;
        private View smileyLayout;

        private TextView tvDeletedMessage;
        private TextView tvSeeMessage;
        private View message_row;


        public ViewHolder(View itemView) {
            super(itemView);

            ivUser = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDirectMessageCount = (TextView) itemView.findViewById(R.id.tv_direct_message_count);

            tvMessageBody = (TextView) itemView.findViewById(R.id.tv_message_text);
            tvComments = (TextView) itemView.findViewById(R.id.tv_comments);

            directMsgView = itemView.findViewById(R.id.layout_direct_message);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_message_attachment);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comments_layout);
            smileyLayout = itemView.findViewById(R.id.smiley_layout);


            tvDeletedMessage = (TextView) itemView.findViewById(R.id.tv_deleted_message);
            tvSeeMessage = (TextView) itemView.findViewById(R.id.tv_see_message);
            message_row = itemView;

        }
    }

    /***
     * click listener of user image
     */
    public class ImageClickListener implements View.OnClickListener {

        String imageUrl = null,
                imageThumbUrl;

        public ImageClickListener(String profilePic, String thumbProfilePic) {
            this.imageUrl = thumbProfilePic;
            this.imageThumbUrl = profilePic;
        }

        @Override
        public void onClick(View view) {
            // The activity is started from the tapped view's context, with the two URLs this
            // listener was built with as the "image" and "imageThumb" extras.
            Intent intent = new Intent(view.getContext(), ImagePreviewActivity.class);
            intent.putExtra("image", imageUrl);
            intent.putExtra("imageThumb", imageThumbUrl);
            view.getContext().startActivity(intent);
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private Messages msg;

        public ItemClickListener(Messages message) {
            this.msg = message;

        }

        @Override
        public void onClick(View view) {
            try {
                // If the stored activity is gone or finishing, no screen is opened and a short
                // toast is shown through the application context instead.
                if (mActivity == null || mActivity.isFinishing()) {
                    Toast.makeText(ApplicationController.getContext(), "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                } else {
                    // A direct message opens the session screen with request code 55, and any
                    // other message opens the detail screen with code 0. Both pass the message and
                    // the group member as extras, and results come back to mActivity's
                    // onActivityResult.
                    if ("1".equalsIgnoreCase(msg.getIsDirectMessage())) {
                        Intent intent = new Intent(view.getContext(), DirectMessageSessionActivity.class);
                        intent.putExtra("key_message", msg);
                        intent.putExtra("key_group_members", groupMember);
                        mActivity.startActivityForResult(intent, 55);
                    } else {
                        Intent intent = new Intent(view.getContext(), MessageDetailActivity.class);
                        intent.putExtra("key_message", msg);
                        intent.putExtra("key_group_members", groupMember);
                        mActivity.startActivityForResult(intent, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
