/*
 * Renders a list of submodules as rounded, gradient-filled rows whose shape depends on each row's
 * place in the list. The constructor resolves five theme colors from the given color names,
 * derives a two-color gradient from the row color, and prebuilds top, middle, bottom and single
 * row drawables that every row shares. onBindViewHolder picks one of those drawables by position,
 * chooses a custom or built-in icon, styles the title and, when themes are enabled, tints and
 * shows the arrow.
 */
package com.talredex.Mirivex.Admissions.Adapter;

import android.content.Context;
import android.graphics.Color;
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

public class AdmissionAdapter extends  RecyclerView.Adapter<AdmissionAdapter.AdmissionViewHolder>{
    private final SubModuleData subModuleData;
    protected Context context;
    /**
     * Two-color gradient for row backgrounds. The constructor overwrites both entries, so the
     * initial values are never drawn.
     */
    private int[] gradientColors = {
            Color.WHITE,
            0xFFF5F5F5
    };

    /**
     * When true, bound rows get a tinted, visible arrow; when false, the arrow keeps the layout's
     * own visibility.
     */
    protected boolean isThemesEnabled = false;

    protected int titleColor;
    protected int subtitleColor;

    protected int rowColor;
    protected int arrowColor;
    protected int outlineColor;

    /**
     * Row color name, reused to look up the gradient's second color.
     */
    private String gradientRow;

    protected Drawable topRow;
    protected Drawable middleRow;
    protected Drawable bottomRow;
    protected Drawable singleRow;

    protected int rowLayout;

    protected int titleSize;

    /**
     * colorList needs at least five entries, read as the title, subtitle, row, arrow and outline
     * color names. A non-empty name is resolved through ThemeManager; an empty one falls back to
     * the curvedlist_row_title_color resource in every slot.
     */
    public AdmissionAdapter(Context context, SubModuleData subModuleData, String[] colorList, boolean isThemesEnabled){

        this.subModuleData = subModuleData;
        this.context = context;
        this.isThemesEnabled = isThemesEnabled;

        this.titleColor = colorList[0].length() > 0 ? ThemeManager.getCustomColor(colorList[0]) : this.context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.subtitleColor = colorList[1].length() > 0 ? ThemeManager.getCustomColor(colorList[1]) : this.context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.rowColor = colorList[2].length() > 0 ? ThemeManager.getCustomColor(colorList[2]) : this.context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.arrowColor = colorList[3].length() > 0 ? ThemeManager.getCustomColor(colorList[3]) : this.context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.outlineColor = colorList[4].length() > 0 ? ThemeManager.getCustomColor(colorList[4]) : this.context.getResources().getColor(R.color.curvedlist_row_title_color);

        this.gradientRow = colorList[2];

        this.gradientColors[0] = this.rowColor;
        // The second gradient color is looked up from the same row color name, so a theme can pair
        // a row color with its own gradient end.
        this.gradientColors[1] = ThemeManager.getCustomGradient(this.gradientRow);

        // Keep the larger color value first in the gradient
        if ( this.gradientColors[0] < this.gradientColors[1] ) {

            // The comparison is on signed ints, so opaque colors are negative: white 0xFFFFFFFF is
            // -1 and 0xFFF5F5F5 is -657931, so white stays first. A color with alpha below 0x80 is
            // positive and sorts ahead of any opaque one.
            int row = this.gradientColors[0];
            this.gradientColors[0] = this.gradientColors[1];
            this.gradientColors[1] = row;

        }

        // The four row shapes are built once here, and the same Drawable instances are set on
        // every bound row.
        this.topRow = Utils.getGradientRoundRect(Utils.RowType.TOPROW, this.outlineColor, 25, this.gradientColors, 1);
        this.bottomRow = Utils.getGradientRoundRect(Utils.RowType.BOTTOMROW, this.outlineColor, 25, this.gradientColors, 1);
        this.middleRow = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, this.outlineColor, 25, this.gradientColors, 1);
        this.singleRow = Utils.getGradientRoundRect(Utils.RowType.SINGLEROW, this.outlineColor, 25, this.gradientColors, 1);

        // Title size is an integer resource, applied in sp during binding.
        this.titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);

        this.rowLayout = R.layout.ui_curvedlist_row;



    }

    @NonNull
    @Override

    public AdmissionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The row is inflated without attaching it to the parent; the RecyclerView attaches it
        // itself.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(rowLayout, viewGroup, false);

        return new AdmissionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final AdmissionViewHolder holder, final int position) {

        SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);

        // Shape follows position: a lone item gets the single row; otherwise the first is top, the
        // last is bottom and the rest are middle, e.g. three items give top, middle, bottom.
        if ( this.getItemCount() == 1 ) {
            holder.wrapper.setBackgroundDrawable(this.singleRow);
        } else if ( position == 0 ) {
            holder.wrapper.setBackgroundDrawable(this.topRow);
        } else if ( position == this.getItemCount() - 1 ) {
            holder.wrapper.setBackgroundDrawable(this.bottomRow);
        } else {
            holder.wrapper.setBackgroundDrawable(this.middleRow);
        }

        // The submodule's image name is tried first as a custom drawable, and getListIcons by code
        // identifier is the fallback.
        Drawable customDrawable = Utils.getCustomDrawable(holder.icon.getContext(), subModule.getImageName());

        if ( customDrawable != null ) {
            holder.icon.setImageDrawable(customDrawable);
        } else {
            holder.icon.setImageDrawable(getListIcons(subModule.getCodeIdentifier()));
        }

        holder.title.setText(subModule.getTitle());
        holder.title.setTextColor(this.titleColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleSize);

        // When the top shape is taller than the middle shape, the first row's title and icon are
        // pushed down by the difference. For example, heights of 60 and 50 pixels give 10 pixels
        // of top padding, which lines the content up with the other rows.
        if ( position == 0 && this.topRow.getIntrinsicHeight() > this.middleRow.getIntrinsicHeight() ) {
            holder.title.setPadding(0, this.topRow.getIntrinsicHeight() - this.middleRow.getIntrinsicHeight(), 0, 0);
            holder.icon.setPadding(0, this.topRow.getIntrinsicHeight() - this.middleRow.getIntrinsicHeight(), 0, 0);
        }

        if ( isThemesEnabled ) {
            holder.arrow.setColorFilter(arrowColor);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        // The title shows the focus_text background while the row wrapper has focus, and a
        // transparent one otherwise.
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
        // Returns 0 for null data, so an adapter without data shows no rows.
        return (subModuleData == null) ? 0 : subModuleData.getSubModules().size();
    }

    /**
     * Matches code identifiers case-insensitively. Any identifier not listed, as well as
     * admissions_default, gets the links icon.
     */
    protected Drawable getListIcons(String icon) {

        if(icon.equalsIgnoreCase("admissions_find"))
            return Utils.getDrawable(context,null,R.drawable.findicon);
        else if(icon.equalsIgnoreCase("admissions_apply"))
            return Utils.getDrawable(context,null,R.drawable.admis_apply);
        else if(icon.equalsIgnoreCase("admissions_visit"))
            return Utils.getDrawable(context,null,R.drawable.admis_visit);
        else if(icon.equalsIgnoreCase("admissions_events"))
            return Utils.getDrawable(context,null,R.drawable.eventicon);
        else if(icon.equalsIgnoreCase("admissions_blog"))
            return Utils.getDrawable(context,null,R.drawable.athletics_blog);
        else if(icon.equalsIgnoreCase("admissions_news"))
            return Utils.getDrawable(context,null,R.drawable.news_row_thumb);
        else if(icon.equalsIgnoreCase("admissions_contact"))
            return Utils.getDrawable(context,null,R.drawable.contacticon);
        else if(icon.equalsIgnoreCase("admissions_contact_form"))
            return Utils.getDrawable(context,null,R.drawable.contacticon);
        else if(icon.equalsIgnoreCase("admissions_link"))
            return Utils.getDrawable(context,null,R.drawable.linksicon);
        else if(icon.equalsIgnoreCase("admissions_list"))
            return Utils.getDrawable(context,null,R.drawable.linksicon);
        else if(icon.equalsIgnoreCase("admissions_facebook"))
            return Utils.getDrawable(context,null,R.drawable.fbicon);
        else if(icon.equalsIgnoreCase("admissions_twitter"))
            return Utils.getDrawable(context,null,R.drawable.librarytwitter);
        else if(icon.equalsIgnoreCase("admissions_default"))
            return Utils.getDrawable(context,null,R.drawable.linksicon);

        return Utils.getDrawable(context,null,R.drawable.linksicon);
    }
    public int getViewTypeCount() {
        return 2;
    }

    /* ViewHolder for the Module*/
    public class AdmissionViewHolder extends RecyclerView.ViewHolder{
        /**
         * Looks up the row's views once per inflated row, so binding avoids repeated findViewById
         * calls.
         */
        ImageView icon, arrow;
        TextView title;
        TextView subTitle;
        RelativeLayout wrapper;
        public AdmissionViewHolder(View itemView){
            super(itemView);

            wrapper = (RelativeLayout) itemView.findViewById(R.id.ui_curvedlist_wrapper);
            icon = (ImageView)itemView.findViewById(R.id.ui_curvedlist_icon);
            title = (TextView) itemView.findViewById(R.id.ui_curvedlist_title);
            subTitle = (TextView) itemView.findViewById(R.id.ui_curvedlist_subTitle);
            arrow = (ImageView)itemView.findViewById(R.id.ui_curvedlist_arrowimage);

        }
    }
}
