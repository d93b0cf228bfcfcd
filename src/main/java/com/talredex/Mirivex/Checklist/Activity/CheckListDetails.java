/*
 * Shows one checklist's items, which arrive in the launching intent, and stores each item's check
 * mark in mPrefs under a key made of the list guid and the item guid joined by a pipe. onCreate
 * reads the extras and attaches the adapter. onResume refreshes the rows and recounts the checked
 * items. Tapping a row's check image flips its stored value between "0" and "1" and recounts; the
 * select-all label shows only when every item is checked. Tapping a row that has a link opens the
 * link as a PDF download, in an external media viewer, or in the in-app web view.
 */
package com.talredex.Mirivex.Checklist.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.Checklist.Model.CheckList;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.List;

import timber.log.Timber;

/**
 * Checklist details activity
 */

public class CheckListDetails extends BaseFrameActivity {

    /**
     * Built in onCreate over the same list object as items, so both see the same rows.
     */
    private ChecklistAdapter checkAdapter;
    private List<CheckList> items;
    /**
     * First half of every check-mark preference key; see buildSettingId.
     */
    private String listguid;
    private String title;
    private String categoryId;
    private TextView tvSelectAll;
    /**
     * Preference key under which showAllSelectedText writes the checked count, but only when
     * singleItem is true.
     */
    private String iservId;
    private boolean singleItem;
    private int categoryItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.checklist_checklist_main);
        RecyclerView checklist_recyclerView = (RecyclerView) findViewById(R.id.checklist_recycler_view);
        checklist_recyclerView.setLayoutManager(new LinearLayoutManager(context));
        checklist_recyclerView.setHasFixedSize(true);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        // checklistguid, items and Title are read straight from the extras bundle, so the
        // launching intent must carry extras.
        Bundle extras = getIntent().getExtras();
        listguid = extras.getString("checklistguid");
        categoryId = getIntent().getStringExtra("CategoryId");
        // items must be present: getItemCount tolerates null, but onResume and showAllSelectedText
        // call methods on it directly.
        items =  extras.getParcelableArrayList("items");
        checkAdapter = new ChecklistAdapter(R.layout.checklist_checklist_row, items);
        checklist_recyclerView.setAdapter(checkAdapter);
        progressBar.setVisibility(View.GONE);
        title = getIntent().getExtras().getString("Title");
        // Falls back to the generic checklist heading when no Title extra was passed.
        if (title == null) title = getResources().getString(R.string.checklistheading);
        setActivityTitle(title);
        iservId = getIntent().getStringExtra("iservid");
        singleItem = getIntent().getBooleanExtra("single_item",false);
        categoryItemCount = getIntent().getExtras().getInt("category_count",0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return, such as from the web view, so
        // check marks and the select-all label are re-read from the preferences each time.
        Timber.d("Records found: " + items.size());
        setList();
    }

    /**
     * Rebinds every row, hides the progress bar and re-evaluates the select-all label.
     */
    public void setList() {
        checkAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.INVISIBLE);
        showAllSelectedText();
    }

    /**
     * The PDF test runs first, then the media extensions, and anything else falls through to the
     * web view. For example, a link ending in talk.mp3 gives the extension "mp3" and opens with
     * ACTION_VIEW.
     */
    private void processUrlClick(String url) {
        String extension = Utils.getFileExtension(url);
        if (Utils.isUrlFile(url,Utils.FileType.PDF,true)) {
            Utils.downloadPdf(context, url);
        } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent intent = new Intent(this, URLWebView.class);
            intent.putExtra("Link", url);
            intent.putExtra("Callingfrom", "Checklist");
            intent.putExtra("Title", "Details");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Joins the two guids with a pipe, so list "L1" and item "C7" give the key "L1|C7".
     */
    private String buildSettingId(String listGuid, String checkGuid) {
        return listGuid + "|" + checkGuid;
    }

    /**
     * The adapter also acts as the click listener for the title and description views of rows that
     * have a link.
     */
    public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ItemViewHolder> implements View.OnClickListener {
        private int layout_resourceId;
        private List<CheckList> items;

        ChecklistAdapter(int layout_resourceId, List<CheckList> data) {
            this.layout_resourceId = layout_resourceId;
            this.items = data;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(layout_resourceId, parent, false);
            return new ItemViewHolder(v);
        }

        /**
         * Row views are recycled, so each branch below resets visibility and listeners; otherwise
         * a row without a link would keep the previous row's link listener.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int pos) {
            final TextView textViewdescrition = holder.tvDescription;
            final TextView textViewTitle = holder.tvTitle;
            final ImageView imgRadioEmpty = holder.imgRadioEmpty;
            final ImageView imgItemLink = holder.imgCheckListLink;
            String description_text = items.get(pos).getCheckListDesc();
            String title_text = items.get(pos).getCheckListName();
            String checkListGuid = items.get(pos).getCheckListGuid();
            String itemLink = items.get(pos).getItemLink();
            final String settingId = buildSettingId(listguid, checkListGuid);
            // An item that has never been toggled has no stored value and reads as "0", unchecked.
            String savedPreferences = mPrefs.getString(settingId,"0");
            if (!TextUtils.isEmpty(itemLink)) {
                imgItemLink.setVisibility(View.VISIBLE);
                // The link is kept in the view tags so the shared onClick can find it without
                // knowing the row position.
                textViewTitle.setTag(itemLink);
                textViewdescrition.setTag(itemLink);
                textViewTitle.setOnClickListener(this);
                textViewdescrition.setOnClickListener(this);
            } else {
                imgItemLink.setVisibility(View.GONE);
                textViewTitle.setOnClickListener(null);
                textViewdescrition.setOnClickListener(null);
            }
            if (savedPreferences.equalsIgnoreCase("0")) {
                imgRadioEmpty.setImageDrawable(null);
            } else if (savedPreferences.equalsIgnoreCase("1")) {
                imgRadioEmpty.setImageResource(R.drawable.checklist_checkbox_on);
            }
            // The stored value is read again at click time rather than reused from bind time,
            // because earlier taps may have changed it since the row was bound.
            imgRadioEmpty.setOnClickListener(v -> {
                String check = mPrefs.getString(settingId,"0");
                if (check.equals("0")) {
                    imgRadioEmpty.setImageResource(R.drawable.checklist_checkbox_on);
                    mPrefs.edit().putString(settingId, "1").apply();
                } else {
                    mPrefs.edit().putString(settingId, "0").apply();
                    imgRadioEmpty.setImageDrawable(null);
                }
                // Every toggle recounts, so the select-all label tracks the current state without
                // a full refresh.
                showAllSelectedText();
            });
            // Empty title or description text hides that view, so the row collapses to whatever
            // text it has.
            if (title_text.length() == 0) {
                textViewTitle.setVisibility(View.GONE);
            } else {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(title_text);
            }
            if (description_text.length() == 0) {
                textViewdescrition.setVisibility(View.GONE);
            } else {
                textViewdescrition.setVisibility(View.VISIBLE);
                textViewdescrition.setText(description_text);
            }
            // A tap anywhere on the row looks up the link again by the position captured at bind,
            // and does nothing when the link is null or empty.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String item_link = items.get(pos).getItemLink();
                    if (item_link != null && item_link.length() > 0) {
                        processUrlClick(item_link);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Only the title and description views carry the link tag, so other views are ignored.
            if (view.getId() == R.id.checklist_row_title || view.getId() == R.id.checklist_row_desc) {
                String link = (String) view.getTag();
                processUrlClick(link);
            }
        }

        /**
         * Looks up the four row views once per holder so binding does not search the layout again.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView tvDescription;
            private TextView tvTitle;
            private ImageView imgRadioEmpty;
            private ImageView imgCheckListLink;

            ItemViewHolder(View itemView) {
                super(itemView);
                tvDescription = (TextView) itemView.findViewById(R.id.checklist_row_desc);
                tvTitle = (TextView) itemView.findViewById(R.id.checklist_row_title);
                imgRadioEmpty = (ImageView) itemView.findViewById(R.id.checklist_row_radioTop);
                imgCheckListLink = (ImageView) itemView.findViewById(R.id.checklist_row_arrow);
            }
        }
    }

    /**
     * Counts items whose stored value is anything other than "0" and returns whether all are
     * checked. With 3 items and 3 checked the label becomes visible and the method returns true.
     * An empty list also counts as all checked, since 0 equals 0.
     */
    private boolean showAllSelectedText() {
        int checkBoxCount = 0;
        for (CheckList item : items) {
            String checkSettingsId = buildSettingId(listguid, item.getCheckListGuid());
            if (!mPrefs.getString(checkSettingsId,"0").equals("0")) {
                checkBoxCount++;
            }
        }
        // In single-item mode the checked count is kept under iservId, so it survives this screen
        // closing.
        if (singleItem) mPrefs.edit().putInt(iservId,checkBoxCount).apply();
        if (checkBoxCount == items.size()) {
            tvSelectAll.setVisibility(View.VISIBLE);
            return true;
        } else {
            tvSelectAll.setVisibility(View.GONE);
            return false;
        }
    }
}
