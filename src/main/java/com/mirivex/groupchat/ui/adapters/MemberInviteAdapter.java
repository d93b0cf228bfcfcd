/*
 * Provides a filterable checkbox list for picking members to invite. Each row shows a full name, a
 * round avatar and a checkbox. `values` holds all members and `valuesFiltered` holds the members
 * now shown. The filter rebuilds `valuesFiltered` from `values`. Selection lives in each `Members`
 * object's selected flag, where 1 means selected. Tapping a row or its checkbox flips the flag and
 * calls the listener. `getSelectedMembers` and `getSelectedMembersIds` scan `values`, so
 * selections hidden by the current filter still count.
 */
package com.mirivex.groupchat.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class MemberInviteAdapter extends RecyclerView.Adapter<MemberInviteAdapter.ViewHolder> implements Filterable {
    /**
     * Complete member list. Filtering reads it, and the selection getters scan it.
     */
    private List<Members> values;
    /**
     * Rows on screen. It starts as the same list object as `values`.
     */
    private List<Members> valuesFiltered;
    /**
     * Called with no arguments after every toggle. The receiver reads the new state through the
     * selection getters.
     */
    private OnMemberSelectedListener mListener;

    public interface OnMemberSelectedListener {
        public void onMemberSelected();
    }

    public MemberInviteAdapter(OnMemberSelectedListener mListener, List<Members> values) {
        this.mListener = mListener;
        this.values = values;
        this.valuesFiltered = values;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return valuesFiltered!=null && !valuesFiltered.isEmpty()?valuesFiltered.size():0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvValue.setText(valuesFiltered.get(position).getFirstName() +" " + valuesFiltered.get(position).getLastName());;
        ImageUtils.loadCircleProfileImage(holder.ivIcon, valuesFiltered.get(position).getmPhoto(),  valuesFiltered.get(position).getFirstName(),  valuesFiltered.get(position).getLastName(),  valuesFiltered.get(position).getUserId(), Constants.minProfile);

        // Any value other than 0 shows as checked, but taps test for exactly 1. A member whose
        // flag is 2 is shown checked, and the first tap sets it to 1 and keeps it checked.
        if (valuesFiltered.get(position).getSelected() == 0){
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
        // Filtered entries are the same objects as in values, so updating them updates both lists
        holder.layoutMembersInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valuesFiltered.get(position).getSelected() == 1){
                    holder.checkBox.setChecked(false);
                    valuesFiltered.get(position).setSelected(0);
                }else {
                    holder.checkBox.setChecked(true);
                    valuesFiltered.get(position).setSelected(1);
                }
                mListener.onMemberSelected();
            }
        });
        // The checkbox gets the same toggle as the row. It sets its checked state explicitly from
        // the flag, so the box always matches the model after a tap.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valuesFiltered.get(position).getSelected() == 1){
                    holder.checkBox.setChecked(false);
                    valuesFiltered.get(position).setSelected(0);
                }else {
                    holder.checkBox.setChecked(true);
                    valuesFiltered.get(position).setSelected(1);
                }
                mListener.onMemberSelected();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.layout_member_invite_item, parent, false);
        return new ViewHolder(view);
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutMembersInvite;
        private ImageView ivIcon;
        private TextView tvValue;
        private CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            layoutMembersInvite = (RelativeLayout) view.findViewById(R.id.layout_members_invite);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cased once, then matched as a substring of the lower-cased "first last".
                // For example, "n sm" matches "John Smith".
                String charString = charSequence.toString().toLowerCase();
                List<Members> result;
                if(charString.isEmpty()) {
                    // An empty query shows the full list again, using the same list object.
                    result = values;
                } else {
                    List<Members> filterList = new ArrayList<>();
                    for(Members members: values) {
                        final String name = members.getFirstName().toLowerCase() + " "+ members.getLastName().toLowerCase();
                        if(name.contains(charString)) {
                            filterList.add(members);
                        }
                    }
                    result = filterList;
                }
                FilterResults filterResults = new FilterResults();
                // `count` is left unset; the row count comes from `getItemCount`, not from the
                // filter result.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is swapped, and `getItemCount` and `onBindViewHolder` read
                // the new one.
                valuesFiltered = (ArrayList<Members>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Scans the full list and keeps only members whose flag is exactly 1, in list order.
     */
    public List<Members> getSelectedMembers(){
        List<Members> selectedItemsList = new ArrayList<>();
        for (int index = 0; index< values.size(); index++) {
            if(values.get(index).getSelected() == 1){
                selectedItemsList.add(values.get(index));
            }
        }
        return selectedItemsList;
    }



    /**
     * Same scan as `getSelectedMembers`, but it returns user ids in the same order.
     */
    public List<String> getSelectedMembersIds(){
        List<String> selectedIds = new ArrayList<>();
        for (int index = 0; index< values.size(); index++) {
            if(values.get(index).getSelected() == 1){
                selectedIds.add(values.get(index).getUserId());
            }
        }
        return selectedIds;
    }
}
