/*
 * Shows a list of strings in a RecyclerView and can mark the entry equal to a chosen value with a
 * selection icon. The one-argument constructor leaves selectedItem null and marking off. The
 * three-argument constructor supplies both.
 */
package com.mirivex.groupchat.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private List<String> values;
    private String selectedItem;
    /**
     * When false, onBindViewHolder only sets the text and leaves the selection icon as it is.
     */
    private boolean showSelection = false;

    public RecyclerViewAdapter(List<String> values) {
        this.values = values;
    }

    public RecyclerViewAdapter(List<String> values, String selectedItem, boolean showSelection) {
        this.values = values;
        this.selectedItem = selectedItem;
        this.showSelection = showSelection;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvValue.setText(values.get(position));
        if (showSelection) {
            // The comparison ignores case, so with selectedItem "Blue" the row "blue" shows the
            // icon. A null selectedItem matches no row, because equalsIgnoreCase returns false for
            // null.
            if (values.get(position).equalsIgnoreCase(selectedItem)) {
                holder.ivSelection.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelection.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's own layout params apply
        // while RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * Holds the row's text, icon and selection views; ivIcon is looked up but never set by this
     * adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvValue;
        private ImageView ivIcon;
        private ImageView ivSelection;


        public ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
            ivSelection = (ImageView) view.findViewById(R.id.iv_selection);
        }


    }

}
