/*
 * A RecyclerView adapter that gives each row a background by its place in the list: single, top,
 * middle or bottom, for a grouped rounded-card look. One constructor takes resource IDs where a
 * non-positive value selects a default. The other takes theme color names and builds gradient
 * rounded rectangles through Utils. onBindViewHolder chooses the background, loads the icon from a
 * URL or a bitmap, and sets the title and subtitle. It also tints the arrow when themes are on and
 * swaps the title background on focus. The static gradientColors array is shared by all instances.
 */
package com.talredex.Mirivex.UI.CurvedList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseListViewHolder> {

    protected Context context;
    protected List<CurvedListItem> items;
    protected Drawable topRow;
    protected Drawable middleRow;
    protected Drawable singleRow;
    protected Drawable bottomRow;
    protected int titleColor;
    protected int subtitleColor;
    protected int rowColor, arrowColor, outlineColor, innerlinecolor;
    protected int rowLayout;
    protected boolean isThemesEnabled = false;
    protected int titleSize;

    private String gradientRow;


    /**
     * uiParams holds, in order: top, middle and bottom drawables, then title and subtitle colors.
     * An optional sixth entry is the single-row drawable and an optional seventh is the title
     * size. At least five entries are required. Any value of 0 or less falls back to the default
     * resource.
     */
    public BaseListAdapter(Context context, List<CurvedListItem> items, int[] uiParams) {
        this.items = items;
        this.context = context;

        topRow = context.getResources().getDrawable(uiParams[0] > 0 ? uiParams[0] : R.drawable.toprow);
        middleRow = context.getResources().getDrawable(uiParams[1] > 0 ? uiParams[1] : R.drawable.middlerow);
        bottomRow = context.getResources().getDrawable(uiParams[2] > 0 ? uiParams[2] : R.drawable.bottomrow);

        titleColor = context.getResources().getColor(
                uiParams[3] > 0 ? uiParams[3] : R.color.curvedlist_row_title_color);
        subtitleColor = context.getResources().getColor(
                uiParams[4] > 0 ? uiParams[4] : R.color.black);

        if (uiParams.length > 5) {
            singleRow = context.getResources().getDrawable(uiParams[5] > 0 ? uiParams[5] : R.drawable.toprow);
        } else {
            // Without an explicit single-row drawable, a lone row reuses the top-row drawable.
            singleRow = context.getResources().getDrawable(uiParams[0] > 0 ? uiParams[0] : R.drawable.toprow);
        }

        if (uiParams.length > 6) {
            titleSize = uiParams[6] > 0 ? uiParams[6] : context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        } else {
            titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        }

        // On extra-high-resolution screens only bitmap-style drawables are rescaled. Gradient and
        // layer drawables are left alone.
        if (ApplicationController.isXXHighResolution) {

            if (!(topRow instanceof GradientDrawable || topRow instanceof LayerDrawable))
                topRow = Utils.resizeToXXhdpi(context, topRow);

            if (!(middleRow instanceof GradientDrawable || middleRow instanceof LayerDrawable))
                middleRow = Utils.resizeToXXhdpi(context, middleRow);

            if (!(bottomRow instanceof GradientDrawable || bottomRow instanceof LayerDrawable))
                bottomRow = Utils.resizeToXXhdpi(context, bottomRow);

            if (!(singleRow instanceof GradientDrawable || singleRow instanceof LayerDrawable))
                singleRow = Utils.resizeToXXhdpi(context, singleRow);

        }

        rowLayout = R.layout.ui_curvedlist_row;
    }

    /**
     * uiParams holds theme color names for title, subtitle, row, arrow and outline, and needs at
     * least five entries. An empty name selects the default title color resource. The row color
     * name also serves as the key for the gradient's second color.
     */
    public BaseListAdapter(Context context, List<CurvedListItem> items, String[] uiParams, boolean isThemesEnabled) {
        this.items = items;
        this.context = context;
        this.isThemesEnabled = isThemesEnabled;

        //Check if parameter is set or not
        titleColor = uiParams[0].length()>0?ThemeManager.getCustomColor(uiParams[0]):context.getResources().getColor(
                R.color.curvedlist_row_title_color);
        subtitleColor = uiParams[1].length()>0?ThemeManager.getCustomColor(uiParams[1]):context.getResources().getColor(
                R.color.curvedlist_row_title_color);
        rowColor = uiParams[2].length()>0?ThemeManager.getCustomColor(uiParams[2]):context.getResources().getColor(
                R.color.curvedlist_row_title_color);
        arrowColor = uiParams[3].length()>0?ThemeManager.getCustomColor(uiParams[3]):context.getResources().getColor(
                R.color.curvedlist_row_title_color);
        outlineColor = uiParams[4].length()>0?ThemeManager.getCustomColor(uiParams[4]):context.getResources().getColor(
                R.color.curvedlist_row_title_color);

        gradientRow = uiParams[2];
        gradientColors[0] = rowColor;
        gradientColors[1] = ThemeManager.getCustomGradient(gradientRow);
        // This is an arithmetic swap that leaves gradientColors[0] as the larger signed int. Int
        // overflow wraps in Java, so the swap still comes out right. Opaque colors are negative
        // ints: 0xFF000000 (-16777216) is less than 0xFFFFFFFF (-1), so the two get swapped.
        if (gradientColors[0] < gradientColors[1]){
            gradientColors[0] = gradientColors[0] + gradientColors[1];
            gradientColors[1] = gradientColors[0] - gradientColors[1];
            gradientColors[0] = gradientColors[0] - gradientColors[1];
        }
        // All four row shapes come from the shared static gradientColors. Building another themed
        // adapter rewrites that array.
        topRow = Utils.getGradientRoundRect( Utils.RowType.TOPROW, outlineColor, 25, gradientColors, 1);
        bottomRow = Utils.getGradientRoundRect( Utils.RowType.BOTTOMROW, outlineColor, 25, gradientColors, 1);
        middleRow = Utils.getGradientRoundRect( Utils.RowType.MIDDLEROW, outlineColor, 25, gradientColors, 1);
        singleRow = Utils.getGradientRoundRect( Utils.RowType.SINGLEROW, outlineColor, 25, gradientColors, 1);

        titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        rowLayout = R.layout.ui_curvedlist_row;
    }

    public void setTopRow(int topRowResId) {
        topRow = context.getResources().getDrawable(topRowResId);
    }

    public void setTopRow(Drawable topRow) {
        this.topRow = topRow;
    }

    public void setMiddleRow(int middleRowResId) {
        middleRow = context.getResources().getDrawable(middleRowResId);
    }

    public void setMiddleRow(Drawable middleRow) {
        this.middleRow = middleRow;
    }

    public void setBottomRow(int bottomRowResId) {
        bottomRow = context.getResources().getDrawable(bottomRowResId);
    }

    public void setBottomRow(Drawable bottomRow) {
        this.bottomRow = bottomRow;
    }

    /**
     * ListAdapter-style helpers that RecyclerView does not call. Unlike getItemCount, they assume
     * items is non-null.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }


    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    public void setRowLayout(int rowLayout) {
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);

        return new BaseListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseListViewHolder holder, final int position) {
        CurvedListItem item = items.get(position);

        // Position decides the shape. With three items, rows 0, 1 and 2 get top, middle and
        // bottom. A one-item list gets the single shape.
        if (getCount() == 1) {
            holder.wrapper.setBackgroundDrawable(singleRow);
        } else if (position == 0) {
            holder.wrapper.setBackgroundDrawable(topRow);
        } else if (position == getCount() - 1) {
            holder.wrapper.setBackgroundDrawable(bottomRow);
        } else {
            holder.wrapper.setBackgroundDrawable(middleRow);
        }

        // Holders are recycled, so visibility is reset on every bind before the icon source is
        // chosen. A URL takes priority over a bitmap icon.
        holder.icon.setVisibility(View.VISIBLE);
        if (item.getImageURL()!=null){
            Glide.with(context)
                    .load(item.getImageURL())
                    .into(holder.icon);
        }else if (item.getIcon() != null) {
            // A non-URL icon must be a BitmapDrawable, or this cast throws ClassCastException.
            BitmapDrawable draw = (BitmapDrawable) item.getIcon();
            BitmapDrawable drawable=null;
            if (ApplicationController.isXXHighResolution) {
                drawable = Utils.resizeToXXhdpi(context,draw);
            }else{
                drawable = draw;
            }

            holder.icon.setImageDrawable(drawable);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());

        //Apply theme colors to UI -- if not themes enabled then apply default theme as of now
        holder.title.setTextColor(titleColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        
        // If the top drawable is taller than the middle one, the first row's title and icon are
        // padded down by the difference. For example, 60 px against 48 px gives 12 px.
        if (position==0 && topRow.getIntrinsicHeight() > middleRow.getIntrinsicHeight() ) {
            holder.title.setPadding(0, topRow.getIntrinsicHeight() -
                    middleRow.getIntrinsicHeight() , 0, 0);
            holder.icon.setPadding(0, topRow.getIntrinsicHeight() -
                    middleRow.getIntrinsicHeight() , 0, 0);
        }

        // The subtitle view is optional, since a layout set through setRowLayout may not have one.
        // It is hidden when the item has no subtitle.
        if(holder.subTitle!=null) {
            holder.subTitle.setVisibility(items.get(position).getSubTitle()!=null ? View.VISIBLE : View.GONE);
            holder.subTitle.setText(items.get(position).getSubTitle());
            holder.subTitle.setTextColor(subtitleColor);
        }
        // When themes are off, the arrow keeps whatever tint and visibility the row layout gives
        // it.
        if(isThemesEnabled){
            holder.arrow.setColorFilter(arrowColor);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        // The focus highlight goes on the title, not on the row wrapper.
        holder.wrapper.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.focus_text));
                }else {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return (long) position;
    }

    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Two-color gradient shared by every instance. The themed constructor overwrites both entries.
     */
    private static int[] gradientColors={Color.WHITE,0xFFF5F5F5};

    /**
     * Looks up the row's views once. Any ID missing from a custom row layout leaves that field
     * null.
     */
    public class BaseListViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout wrapper;
        ImageView icon, arrow;
        TextView title;
        TextView subTitle;

        public BaseListViewHolder(View view){
            super(view);
            wrapper = (RelativeLayout) view.findViewById(R.id.ui_curvedlist_wrapper);
            icon = (ImageView) view.findViewById(R.id.ui_curvedlist_icon);
            title = (TextView) view.findViewById(R.id.ui_curvedlist_title);
            subTitle = (TextView) view.findViewById(R.id.ui_curvedlist_subTitle);
            arrow = (ImageView) view.findViewById(R.id.ui_curvedlist_arrowimage);
        }
    }
}
