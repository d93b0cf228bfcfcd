/*
 * Shows a notification's photos as an image grid inside a given LinearLayout, hiding the layout
 * when there is no notification.
 */
package com.talredex.Mirivex.Notifications;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.Notifications.Model.Notification;

public class NotificationAttachment {
    /**
     * Adds photo attachment grid
     *
     * @param photoLayout Layout need to be added
     * @param item        Notification model
     */
    public static void addPhotoAttachment(LinearLayout photoLayout, Notification item) {
        // Defaults to adding the right margin.
        addPhotoAttachment(photoLayout, item, true);
    }

    public static void addPhotoAttachment(LinearLayout photoLayout, Notification item, boolean applyRightMargin) {
        Context mContext = photoLayout.getContext();
        if (item == null) {
            photoLayout.setVisibility(View.GONE);
            return;
        }
        // The grid is appended with addView, so children already in the layout stay in place.
        View imageGrid = ImageUtils.getImageGrid(mContext, item.getPhotoList(), null, 0, item.getMessageId());
        photoLayout.addView(imageGrid);
        photoLayout.setVisibility(View.VISIBLE);
        if (applyRightMargin) {
            // The cast requires the layout's parent to be a RelativeLayout; the 50 is in dp and is
            // converted to pixels for the right margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoLayout.getLayoutParams();
            params.rightMargin = Utils.dipConverter(photoLayout.getContext(), 50.0f);
            photoLayout.setLayoutParams(params);
        }
    }
}
