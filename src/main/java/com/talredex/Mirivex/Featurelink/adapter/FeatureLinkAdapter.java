/*
 * Binds each submodule of a SubModuleData to a rounded, gradient-filled row showing an icon, a
 * title and an optional tinted arrow. The constructor turns five theme color names into colors and
 * builds four background drawables once. onBindViewHolder then picks one of them by the row's
 * position in the list. The gradient colors live in a static array that each new adapter
 * overwrites. The view holder caches the child views of ui_curvedlist_row by id.
 */
package com.talredex.Mirivex.Featurelink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

public class FeatureLinkAdapter extends RecyclerView.Adapter<FeatureLinkAdapter.FeatureLinkViewHolder> {

    protected Drawable topRow;
    protected Drawable bottomRow;
    protected Drawable middleRow;
    protected Drawable singleRow;
    protected Context context;
    protected int rowLayout;

    protected int titleColor;
    protected int subtitleColor;
    protected int rowColor;
    protected int arrowColor;
    protected int outlineColor;

    protected int titleSize;
    protected boolean isThemesEnabled = false;
    private String gradientRow;
    /**
     * Static, so every adapter instance shares this array and each constructor overwrites both
     * entries.
     */
    private static int[] gradientColors = {0xFFFFFFFF, 0xFFF5F5F5};

    SubModuleData subModuleData;


    public FeatureLinkAdapter(Context context, SubModuleData subModuleData, String[] resources, boolean isThemesEnabled) {

        this.subModuleData = subModuleData;
        this.context = context;
        this.isThemesEnabled = isThemesEnabled;

        // An empty name falls back to curvedlist_row_title_color. For example, an empty
        // resources[0] gives a title color from that resource instead of from ThemeManager.
        titleColor = resources[0].length() > 0 ? ThemeManager.getCustomColor(resources[0]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        subtitleColor = resources[1].length() > 0 ? ThemeManager.getCustomColor(resources[1]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        rowColor = resources[2].length() > 0 ? ThemeManager.getCustomColor(resources[2]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        arrowColor = resources[3].length() > 0 ? ThemeManager.getCustomColor(resources[3]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        outlineColor = resources[4].length() > 0 ? ThemeManager.getCustomColor(resources[4]) : context.getResources().getColor(R.color.curvedlist_row_title_color);


        // The gradient's second color comes from the same name as the row color.
        gradientRow = resources[2];
        gradientColors[0] = rowColor;
        gradientColors[1] = ThemeManager.getCustomGradient(gradientRow);
        // Orders the pair so the larger signed int comes first. rowColor 0xFF000000 (-16777216)
        // and a gradient of 0xFFFFFFFF (-1) are swapped, putting -1 first.
        if(gradientColors[0] < gradientColors[1]) {
            int temp = gradientColors[0];
            gradientColors[0] = gradientColors[1];
            gradientColors[1] = temp;
        }

        // The four shapes are built once here and reused by every row this adapter binds.
        topRow = Utils.getGradientRoundRect(Utils.RowType.TOPROW, outlineColor, 25, gradientColors, 1);
        bottomRow = Utils.getGradientRoundRect(Utils.RowType.BOTTOMROW, outlineColor, 25, gradientColors, 1);
        middleRow = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, outlineColor, 25, gradientColors, 1);
        singleRow = Utils.getGradientRoundRect(Utils.RowType.SINGLEROW, outlineColor, 25, gradientColors, 1);

        titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);

        rowLayout = R.layout.ui_curvedlist_row;

    }

    @Override
    @NonNull
    public FeatureLinkAdapter.FeatureLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        return new FeatureLinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeatureLinkAdapter.FeatureLinkViewHolder holder, int position) {

        SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);



        // A single item gets singleRow. Otherwise, with three items, positions 0, 1 and 2 get top,
        // middle and bottom.
        if (getItemCount() == 1)
            holder.wrapper.setBackgroundDrawable(singleRow);

        else if( position == 0)
            holder.wrapper.setBackgroundDrawable(topRow);

        else if (position == getItemCount()-1)
            holder.wrapper.setBackgroundDrawable(bottomRow);

        else
            holder.wrapper.setBackgroundDrawable(middleRow);

        // The icon is resolved on each bind from the submodule's image name.
        Drawable icon = Utils.getCustomDrawable(holder.icon.getContext(),subModule.getImageName());

        holder.icon.setImageDrawable(icon);

        holder.title.setText(subModule.getTitle());

        holder.title.setTextColor(titleColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

        // When the top shape is taller than the middle one, the first row's title and icon are
        // pushed down by the difference so they line up with the other rows.
        if (position == 0 && topRow.getIntrinsicHeight() > middleRow.getIntrinsicHeight())
        {
            holder.title.setPadding(0,topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight(),0,0);
            holder.icon.setPadding(0,topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight(),0,0);
        }

        // The arrow is tinted and made visible only when themes are enabled.
        if(isThemesEnabled){
            holder.arrow.setColorFilter(arrowColor);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        // Swaps the title's background between the focus and transparent drawables as the row
        // gains or loses focus.
        holder.wrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.focus_text));
                } else {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
                }
            }
        });

    }



    @Override
    public int getItemCount() {

        // Null data yields zero rows.
        return subModuleData == null ? 0 : subModuleData.getSubModules().size();
    }

    public int getViewTypeCount() {
        return 2;
    }

    public class FeatureLinkViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout wrapper;
        ImageView icon;
        TextView title;
        TextView subTitle;
        ImageView arrow;


        /**
         * Looks up the row's five child views by id once, so binding does not search the view tree
         * again.
         */
        public FeatureLinkViewHolder(View itemView) {
            super(itemView);

            wrapper = (RelativeLayout) itemView.findViewById(R.id.ui_curvedlist_wrapper);
            icon = (ImageView) itemView.findViewById(R.id.ui_curvedlist_icon);
            title = (TextView) itemView.findViewById(R.id.ui_curvedlist_title);
            subTitle = (TextView) itemView.findViewById(R.id.ui_curvedlist_subTitle);
            arrow = (ImageView) itemView.findViewById(R.id.ui_curvedlist_arrowimage);
        }


    }

}
