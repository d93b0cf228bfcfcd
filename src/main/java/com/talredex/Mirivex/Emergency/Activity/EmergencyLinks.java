/*
 * Shows a flat list of emergency link sub-modules, reusing the emergency landing layout with its
 * header list and resources label hidden. The sub-module data handed to setList fills the adapter,
 * and each row click looks the item up again in that data. PDF links are downloaded through Utils,
 * and any other link is opened through the inherited parseItemClick. Each click is reported to the
 * tracker.
 */
package com.talredex.Mirivex.Emergency.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class EmergencyLinks extends AbstractFramedSubModule {

    private RecyclerView rv_list;
    private EmergencyLinksAdapter listAdapter;

    private SubModuleData subModuleData;
    private String subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.activity_emergency);
        setActivityTitle(getDefaultTitle());

        // The Title extra overrides the default title set just before it; a missing extra passes
        // null.
        subtitle = getIntent().getStringExtra("Title");
        setActivityTitle(subtitle);

        findViewById(R.id.rv_emergency_header).setVisibility(View.GONE);
        // INVISIBLE hides the label but keeps its space in the layout, unlike the header list,
        // which GONE removes.
        findViewById(R.id.tv_emergency_resources_label).setVisibility(View.INVISIBLE);

        rv_list = (RecyclerView) findViewById(R.id.rv_emergency_list);
        listAdapter = new EmergencyLinksAdapter(null);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // Dividers come from this item decoration, so each row's own divider view is hidden in
        // decorateView.
        rv_list.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        rv_list.setAdapter(listAdapter);
    }

    @Override
    protected void setList(SubModuleData subModuleData) {
        // Kept because row clicks read items from this data by adapter position, so it must match
        // the adapter's items.
        this.subModuleData = subModuleData;
        listAdapter.setItems(subModuleData.getSubModules());
        listAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getDefaultParam() {
        // Matches the m value EmergencyLanding sends when a links entry has no param.
        return "33";
    }

    @Override
    protected String getDefaultTitle() {
        return "Emergency";
    }

    /**
     * Single-layout adapter for the link rows; items are set by reference and the caller notifies
     * changes.
     */
    private class EmergencyLinksAdapter extends RecyclerView.Adapter<EmergencyLinksAdapter.ItemView> {

        private List<SubModule> modules;
        private boolean headerLayout;

        EmergencyLinksAdapter(List<SubModule> modules){
            this.modules = modules;
        }

        @Override
        @NonNull
        public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemView rowView;
            rowView = new ItemView(LayoutInflater.from(context).inflate(R.layout.common_normal_row, parent, false));
            decorateView(rowView);

            return rowView;
        }

        /**
         * Rows show only the title, at 16 sp in normal weight; the icon and in-row divider are
         * hidden.
         */
        private void decorateView(ItemView view) {
            view.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            Utils.dipConverter(context, 20);

            view.iv_mod_icon.setVisibility(View.GONE);

            view.tv_title.setTypeface(null, Typeface.NORMAL);

            view.divider.setVisibility(View.GONE);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemView holder, final int position) {
            final SubModule module = modules.get(position);
            holder.tv_title.setText(module.getTitle());
            // Reads the adapter position at click time rather than the bound position, so the item
            // matches the list's current order.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubModule sub = subModuleData.getSubModules().get(holder.getAdapterPosition());

                    // A feed URL that isPdf accepts is downloaded instead of opened; when
                    // parseItemClick returns null nothing starts, but the click is still tracked.
                    if(!isPdf(sub.getFeedURL(), true)) {
                        Intent intent = parseItemClick(sub);
                        if (intent != null)
                            startActivityForResult(intent, 0);
                    }else{
                        Utils.downloadPdf(context, sub.getFeedURL());
                    }
                    ApplicationController.sendTrackerEvent("Emergency", "Selected Emergency Link", sub.getTitle(), 0);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Null items count as an empty list until setList runs.
            return modules == null ? 0 : modules.size();
        }

        public void setItems(List<SubModule> modules){
            this.modules = modules;
        }

        private class ItemView extends RecyclerView.ViewHolder{
            private TextView tv_title;
            private ImageView iv_mod_icon,iv_arrow;
            private View divider;

            private ItemView(View v) {
                super(v);
                iv_arrow = (ImageView)v.findViewById(R.id.common_normalrow_arrow);
                iv_mod_icon = (ImageView)v.findViewById(R.id.common_normalrow_icon);
                tv_title =  (TextView)v.findViewById(R.id.common_normalrow_Entry);
                divider =  v.findViewById(R.id.divider);

                iv_mod_icon.setVisibility(View.VISIBLE);
            }

        }

    }

}
