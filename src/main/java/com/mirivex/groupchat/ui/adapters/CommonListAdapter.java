/*
 * Lists plain strings in a BaseAdapter and marks, with a selection icon, each row whose text
 * matches the selected item ignoring case. Each row's item id is its position.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talredex.Mirivex.R;

import java.util.List;

public class CommonListAdapter extends BaseAdapter {

    List<String> listItems;
    /**
     * Stays null with the two-argument constructor; equalsIgnoreCase then returns false for every
     * row, so no icon is shown.
     */
    String selectedItem;
    Activity context;


    public CommonListAdapter(List<String> listItems, Activity context) {
        this.listItems = listItems;
        this.context = context;
    }

    public CommonListAdapter(List<String> listItems, Activity context, String slectedItem) {
        this.listItems = listItems;
        this.selectedItem = slectedItem;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A passed-in view is reused; otherwise the row is inflated with a null parent, so root
        // layout params from the XML are not applied.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.groupchat_common_list_row, null);
        }
        // Both branches set visibility because a reused view may still show the icon from the row
        // it held before.
        if (listItems.get(position).equalsIgnoreCase(selectedItem)) {
            view.findViewById(R.id.iv_selection).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_selection).setVisibility(View.GONE);
        }
        // Background and text colours are forced to white and black on every call.
        view.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(listItems.get(position));
        tvTitle.setTextColor(this.context.getResources().getColor(R.color.black));
        return view;
    }
}
