/*
 * Renders Module entries as RecyclerView grid tiles. The delegate records the current time and the
 * length of the previous seven days once, when it is built. Each GridViewHolder sets its border
 * style when created, then fills the title and icon on every bind. A module updated inside that
 * window shows a notification dot if its update time is later than the time stored for it in
 * preferences. Older group-chat and notification modules get a badge drawn into the icon instead.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.grid2.adapter.base.ViewAdapterHolder;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.ListAdapterDelegate;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.util.Calendar;
import java.util.HashMap;

public class GridDelegate extends ListAdapterDelegate<Module> {
    private HashMap<Integer, Integer> menuIcons;
    /**
     * This is never refreshed, so every bind measures a module's age from the moment this delegate
     * was built, not from the current time.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Milliseconds between construction time and the same local time seven calendar days earlier;
     * usually 604,800,000, but a daylight-saving change inside the span shifts it by an hour.
     */
    private long sevenDays;
    private int gridBgColor;
    private boolean showBorder;

    public GridDelegate(HashMap<Integer, Integer> menuIcons, int gridBgColor, boolean showBorder) {
        super(R.layout.item_grid, Module.class);
        this.gridBgColor = gridBgColor;
        this.menuIcons = menuIcons;
        this.showBorder = showBorder;
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.DAY_OF_MONTH, -7);
        sevenDays = calendar.getTimeInMillis()-endCal.getTimeInMillis();
    }

    @Override
    protected RecyclerView.ViewHolder formViewHolder(@NonNull View v) {
        return new GridDelegate.GridViewHolder(v);
    }

    class GridViewHolder extends ListAdapterDelegate<Module>.AdapterViewHolder implements ViewAdapterHolder<Module>{
        private ImageView ivIcon;
        private TextView tvTitle;
        private ImageView ivNotification;
        /**
         * This is a per-holder field, so it is still null in the constructor and each holder
         * builds its own border drawable.
         */
        private Drawable bg;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_grid_icon);
            tvTitle = itemView.findViewById(R.id.tv_grid_text);
            ivNotification = itemView.findViewById(R.id.iv_grid_notification);
            // The style is fixed when the holder is created: white text over the translucent
            // bordered tile, or black text with no background.
            if (showBorder) {
                if (bg == null) {
                    bg = getIconBorder(itemView.getContext());
                }
                itemView.setBackground(bg);
                tvTitle.setTextColor(Color.WHITE);
            } else {
                itemView.setBackground(null);
                tvTitle.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void setData(Module data, int position) {
            tvTitle.setText(data.getDisplayName());
            Context context = ivIcon.getContext();
            // A module-specific drawable wins; the id-based resource from menuIcons is used only
            // when this returns null.
            Drawable image = Utils.getCustomDrawable(context, data.getPrimaryicon());
            if (image == null) {
                image = ContextCompat.getDrawable(context, getMenuIconDrawable(data.getId()));
            }
            Calendar calendarUpdatedAt = Calendar.getInstance();
            // getLastUpdated is in seconds, so it is multiplied by 1000, e.g. 5,000 s becomes
            // 5,000,000 ms.
            calendarUpdatedAt.setTimeInMillis(data.getLastUpdated() * 1000);
            // Recycled holders may still show the previous item's dot, so it is hidden before the
            // check.
            ivNotification.setVisibility(View.GONE);
            // This is negative when the update is later than the delegate's construction time, and
            // that case also passes the seven-day test.
            long dayDiff = calendar.getTimeInMillis() - calendarUpdatedAt.getTimeInMillis();
            // Recently updated modules show a notification dot until seen; older ones may get a badge instead
            if (dayDiff <= sevenDays) {
                // The key is "mid_" plus the module id, default 0. For example, an update at
                // 5,000,000 ms against a stored 4,000,000 leaves 1,000,000, so the dot shows; a
                // stored 5,000,000 leaves 0, so it stays hidden.
                long mobileSecondsSetInPreference = calendarUpdatedAt.getTimeInMillis() - ApplicationController.getPrefs().getLong("mid_" + data.getId(), 0);
                if (mobileSecondsSetInPreference > 0) {
                    ivNotification.setVisibility(View.VISIBLE);
                }
            }else {
                // The group-chat badge also needs UIActivity.isBadgeIndicatorOn, while the
                // notifications badge passes an extra true argument.
                if (data.getId() == ActivityPicker.GROUP_CHAT && UIActivity.isBadgeIndicatorOn) {
                    image = Utils.addBadgeCountInBitmap(context, image, 10, R.color.badge_color);
                }
                if (data.getId() == ActivityPicker.NOTIFICATIONS) {
                    image = Utils.addBadgeCountInBitmap(context, image, 10, R.color.badge_color, true);
                }
            }

            ivIcon.setImageDrawable(image);
        }

        /**
         * When the id is missing, unboxing its null value throws, and the catch returns the icon
         * mapped to key 16.
         */
        public int getMenuIconDrawable(int id) {
            try{
                return menuIcons.get(id);
            } catch (Exception ex) {
                return menuIcons.get(16);
            }

        }

        /**
         * Both gradient stops are gridBgColor, so the orientation has no visible effect and the
         * result is a solid rounded rectangle. It has 9dp corners, a 1dp tile_icon_border stroke
         * and alpha 170 of 255.
         */
        private Drawable getIconBorder(Context context) {
            int strokeWidth = Utils.dipConverter(context, 1);
            int roundRadius = Utils.dipConverter(context, 9);
            int strokeColor = context.getResources().getColor(R.color.tile_icon_border);
            int fillColor = gridBgColor;
            GradientDrawable gD = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {fillColor, fillColor});
            gD.setCornerRadius(roundRadius);
            gD.setAlpha(170);
            gD.setStroke(strokeWidth, strokeColor);
            return gD;
        }
    }
}
