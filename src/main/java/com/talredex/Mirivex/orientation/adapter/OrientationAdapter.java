/*
 * Binds each orientation sub-module to a row showing its icon and title. When badges are on, the
 * groups row also shows an unread-message count beside it. OrientationActivity creates the adapter
 * with the same list it indexes on click, so row positions line up with that list.
 */
package com.talredex.Mirivex.orientation.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;

public class OrientationAdapter extends RecyclerView.Adapter<OrientationAdapter.MyViewHolder> {
    private SubModuleData subModuleData;

    public OrientationAdapter(SubModuleData subModuleData) {
        this.subModuleData = subModuleData;
    }

    @Override
    public OrientationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_orientation_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrientationAdapter.MyViewHolder holder, int position) {
        SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);
        // The icon is resolved from the sub-module's image name and drawn to the left of the
        // title.
        Drawable drawable = Utils.getCustomDrawable(holder.tvRowView.getContext(), subModule.getImageName());
        holder.tvRowView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Rows are recycled, so the arrow text is cleared on every bind; otherwise a count shown
        // on an earlier groups row would stay on another row.
        holder.tvForwardArrow.setText("");
        holder.tvRowView.setText(subModule.getTitle());
        // The badge reads badge_unread_messages at bind time: a count of 3 shows "(3)", and zero
        // or less leaves the text empty.
        if(UIActivity.isBadgeIndicatorOn&&subModule.getCodeIdentifier().equalsIgnoreCase("orientation_groups")) {
            int unreadCount = DataManager.getInstance().getInt("badge_unread_messages", 0);
            if(unreadCount > 0) {
                holder.tvForwardArrow.setText("(" + unreadCount + ")");
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; getSubModules itself must not return null here.
        return subModuleData == null ? 0 : subModuleData.getSubModules().size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRowView;
        private TextView tvForwardArrow;

        private MyViewHolder(View view) {
            super(view);
            tvRowView = (TextView) view.findViewById(R.id.text_title);
            tvForwardArrow = (TextView) view.findViewById(R.id.tv_forward_arrow);
        }
    }
}
