/*
 * Shows one row per sub-module of a SubModuleData in a RecyclerView, using the shared
 * common_normal_row layout. The holder finds the row's views once. Binding sets the title at 18sp,
 * shows a call icon, hides the arrow and gives the module icon equal margins on all sides. The
 * context for those margins is stored when a row is created, so binding depends on
 * onCreateViewHolder having run first, as RecyclerView always creates a holder before binding it.
 */
package com.talredex.Mirivex.Emergency.Activity;

import android.content.Context;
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
import com.talredex.Mirivex.Utils.Utils;

public class EmergencyHeaderAdapter extends RecyclerView.Adapter<EmergencyHeaderAdapter.MyViewHolder> {

    private SubModuleData subModuleData;
    Context context;
    /**
     * The data is kept as given; a null value gives an empty list instead of an error.
     */
    public EmergencyHeaderAdapter(SubModuleData list) {
        subModuleData = list;
    }

    @NonNull
    @Override
    public EmergencyHeaderAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .common_normal_row, parent, false);
        // Stored for onBindViewHolder, which gets no parent to read a context from.
        context = parent.getContext();

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull EmergencyHeaderAdapter.MyViewHolder holder, int position) {
        // get a SubModule object
        SubModuleData.SubModule updModule = subModuleData.getSubModules().get(position);
        holder.tv_title.setText(updModule.getTitle());
        holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.call_icon.setImageResource(R.drawable.call_icon);
        holder.iv_arrow.setVisibility(View.GONE);
        // The value from Utils.dipConverter for 8 is applied to all four margins below.
        int dpMargin = Utils.dipConverter(context, 8);
        // The cast works only while the icon's parent in common_normal_row is a RelativeLayout;
        // any other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                holder.iv_mod_icon.getLayoutParams();
        lp.leftMargin = dpMargin;
        lp.topMargin = dpMargin;
        lp.rightMargin = dpMargin;
        lp.bottomMargin = dpMargin;
        // Setting the params back makes the view lay out again with the new margins.
        holder.iv_mod_icon.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {

        // The row count follows the sub-module list, so every bind position indexes into it.
        return subModuleData == null ? 0 : subModuleData.getSubModules().size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private ImageView call_icon;
        private ImageView iv_mod_icon;
        private ImageView iv_arrow;
        private TextView tv_title;
        // get reference to any views here
        public MyViewHolder(View itemView) {
            super(itemView);
            call_icon = (ImageView) itemView.findViewById(R.id.emergency_call_icon);
            iv_arrow = (ImageView) itemView.findViewById(R.id
                    .common_normalrow_arrow);
            iv_mod_icon = (ImageView) itemView.findViewById(R.id
                    .common_normalrow_icon);
            tv_title = (TextView) itemView.findViewById(R.id
                    .common_normalrow_Entry);
            divider = itemView.findViewById(R.id.divider);
            // Made visible once per holder; binding then only changes its margins.
            iv_mod_icon.setVisibility(View.VISIBLE);
        }
    }
}
