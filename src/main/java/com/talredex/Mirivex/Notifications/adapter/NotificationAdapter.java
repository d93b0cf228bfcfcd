/*
 * Binds a list of Notification entries to layout_notification_row rows in a RecyclerView. Each
 * bind sets the sender name and a circular icon loaded by Glide, falling back to a rounded default
 * icon. It also sets the title and message, each hidden when empty, and the formatted time. The
 * adapter keeps the list it was given by reference, so addAll and getItem act on the same list the
 * caller holds.
 */
package com.talredex.Mirivex.Notifications.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The caller's own list; changes made to it elsewhere only appear after a notify call.
     */
    private List<Notification> notifications;

    public NotificationAdapter(List<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing instead of
        // failing.
        if (notifications != null && !notifications.isEmpty())
            return notifications.size();
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Notification notification=notifications.get(position);
        String name=notification.getFirstName();
        holder.tvHeader.setText( name );
        // Visibility is set on every bind because rows are recycled; a row that hid an empty name
        // must show it again when bound to a named entry.
        holder.tvHeader.setVisibility(TextUtils.isEmpty(name)? View.GONE: View.VISIBLE);

        // asBitmap makes Glide pass a Bitmap to setResource, where it is wrapped in a circular
        // drawable instead of being set directly.
        Glide.with( holder.ivIcon.getContext() ).load(notification.getPhoto()).asBitmap().centerCrop().into( new BitmapImageViewTarget(holder.ivIcon) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(holder.ivIcon.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.ivIcon.setImageDrawable(circularBitmapDrawable);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Calling super first lets the target apply any error drawable; the rounded
                // default icon then replaces it.
                super.onLoadFailed(e, errorDrawable);
                try {
                    // Fall back to the default icon
                    Bitmap icon = ((BitmapDrawable) holder.ivIcon.getContext().getResources().getDrawable(R.drawable.icon)).getBitmap();
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(holder.ivIcon.getResources(), icon);
                    circularBitmapDrawable.setCircular(true);
                    holder.ivIcon.setImageDrawable(circularBitmapDrawable);

                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
            }
        });
        // Both branches set visibility, so a recycled row never keeps a stale state.
        if(!TextUtils.isEmpty( notification.getTitle() )){
            holder.tvTitle.setText(notification.getTitle());
            holder.tvTitle.setVisibility(View.VISIBLE);
        }else {
            holder.tvTitle.setVisibility( View.GONE );
        }
        if(!TextUtils.isEmpty(notification.getMessage())){
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(notification.getMessage());
        }else {
            holder.tvMessage.setVisibility( View.GONE );
        }

        holder.tvTime.setText( DateTimeUtils.formatTimeOrDate(notification.getCreatedOnTimeStamp()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvHeader, tvTime,tvTitle,tvMessage;
        private LinearLayout layoutAttachment;
        private ImageView ivIcon;

        public ViewHolder(View v) {
            super(v);
            layoutAttachment = (LinearLayout) v.findViewById(R.id.layout_message_attachment);
            ivIcon = (ImageView) v.findViewById(R.id.iv_notification_row_icon);
            tvHeader = (TextView) v.findViewById(R.id.tv_notification_header);
            tvTime = (TextView) v.findViewById(R.id.tv_notification_time);
            tvTitle=(TextView)v.findViewById(R.id.tv_notification_title);
            tvMessage=(TextView)v.findViewById(R.id.tv_notification_text);

        }
    }

    /**
     * Appends to the held list and redraws every row; the list must be non-null and modifiable.
     */
    public void addAll(List<Notification> groupMessages){
        notifications.addAll(groupMessages);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, as List.get does.
     */
    public Notification getItem(int postion){
        return notifications.get(postion);
    }
}
