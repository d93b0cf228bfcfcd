/*
 * Shows the checklists of one module and category as a list, downloaded once through
 * DownloadOrRetreiveTask into CheckListFeedParser, whose data list the inner adapter displays.
 * Intent extras give the module, sub-module, category and service ids that shape the feed request.
 * When the download ends, the feed callback shows an error dialog, opens the only checklist
 * directly, or refreshes the list. Each row's tick comes from per-sub-item visit flags in mPrefs
 * keyed "parentGuid|childGuid", which are read again on every bind, including the full refresh
 * after returning from CheckListDetails. On pause, the number of ticked checklists is saved in
 * mPrefs under the service id.
 */
package com.talredex.Mirivex.Checklist.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Checklist.Parser.CheckListFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheckList extends BaseFrameActivity implements OnFeedRetreivedListener {

    private static final String TAG = "CheckList";

    /**
     * Kept so that onDestroy can cancel a download still running when the activity goes away.
     */
    private DownloadOrRetreiveTask downloadTask;
    /**
     * Module id as text, taken from either a string or an int "ModuleID" extra; it names the feed
     * and is sent as mid.
     */
    private String callingFromModule;
    private String categoryId;
    /**
     * Service id: forwarded to CheckListDetails and used as the mPrefs key for the
     * ticked-checklist count written in onPause.
     */
    private String iservId;
    /**
     * Sub-module id; 0 when absent, and sent with the request only when it is above 0.
     */
    private int smid;
    private ChecklistAdapter checkAdapter;

    /**
     * Holds the checklist data: the adapter is built on its getData() list, and every size check
     * here reads that same call.
     */
    private CheckListFeedParser checklistParser = new CheckListFeedParser();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.checklist_checklist_main);

        RecyclerView checkListRecyclerView = (RecyclerView) findViewById(R.id.checklist_recycler_view);
        checkListRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        checkListRecyclerView.setHasFixedSize(true);
        // The adapter keeps the list reference given here, before any download; setList only
        // notifies it, so the rows shown are whatever that list holds at that moment.
        checkAdapter = new ChecklistAdapter(R.layout.checklist_checklist_row, checklistParser.getData());
        checkListRecyclerView.setAdapter(checkAdapter);

        // ModuleID may arrive as a string or an int, and a non-empty string wins. E.g. "12" gives
        // "12"; an int extra 7 with no string gives "7"; with neither, ActivityPicker.CHECKLIST is
        // used as text.
        String strCallingFrom = getIntent().getExtras().getString("ModuleID",null);

        if(TextUtils.isEmpty(strCallingFrom))
             callingFromModule = "" + getIntent().getIntExtra("ModuleID", ActivityPicker.CHECKLIST);
        else
            callingFromModule = strCallingFrom;

        smid = getIntent().getExtras().getInt("SubModuleID",0);

        categoryId = getIntent().getExtras().getString("CategoryId", "");
        iservId = getIntent().getExtras().getString("iservid", "");

        String title = getIntent().getStringExtra("Title");//Getting Title string for dynamically placing
        // Falls back to the stock checklist heading when the caller gives no Title.
        if (title == null)
            title = getResources().getString(R.string.checklistheading);

        setActivityTitle(title);
        // Must run after the extras are read, since callingFromModule, categoryId and smid build
        // the request.
        retriveFeedData();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Calls cancel(true) on any download started by retriveFeedData, so it is asked to stop
        // once the activity is gone.
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    public void retriveFeedData() {
        // Downloads only while no checklists are loaded, so a retry after a successful feed does
        // nothing. E.g. module "7" requests the feed named "CheckList_7".
        if (checklistParser.getData().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            String feedName = "CheckList_" + callingFromModule;
            List<BasicNameValuePair> additionalParams = new ArrayList<BasicNameValuePair>();
            additionalParams.add(new BasicNameValuePair("mid", "" + callingFromModule));
            additionalParams.add(new BasicNameValuePair("cid", categoryId));
            // The category id is sent twice, as cid and as categoryid.
            additionalParams.add(new BasicNameValuePair("categoryid", categoryId));

            if (smid > 0)
                additionalParams.add(new BasicNameValuePair("smid", String.valueOf(smid)));

            // The parser is handed to the task to fill, and this activity is the listener whose
            // onFeedRetrevied runs when the task ends.
            downloadTask = new DownloadOrRetreiveTask(this, feedName, null, Utils.buildFeedUrl(this, R.string.checklistFeed, additionalParams), checklistParser, false, this);
            downloadTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (checkAdapter != null) {
            // The request code was the row index, but every return refreshes all rows so their
            // ticks reread the visit flags in mPrefs.
            checkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (checklistParser != null) {
            // Only lists of two or more are counted; a single checklist is opened directly and
            // this activity finishes.
            if (checklistParser.getData().size() > 1) {
                int count = 0;
                List<com.talredex.Mirivex.Checklist.Model.CheckList> checkList = checklistParser.getData();
                for (int i = 0; i < checkList.size(); i++) {
                    com.talredex.Mirivex.Checklist.Model.CheckList checklist = checkList.get(i);
                    // Same rule as onBindViewHolder: a checklist without sub-items is always
                    // ticked, otherwise only when every sub-item is visited. E.g. three checklists
                    // (one without sub-items, one fully visited, one half visited) store 2.
                    checklist.setChecked(!checklist.hasItems() || checkAdapter.allItemVisited(i));
                    if (checklist.isChecked())
                        count++;
                }
                // Stored under the service id, so each service keeps its own count.
                mPrefs.edit().putInt(iservId, count).apply();
            }
        }
    }

    /**
     * Runs when the download task ends; any exception thrown inside is only logged at debug level.
     */
    public void onFeedRetrevied(int status_code) {
        progressBar.setVisibility(View.GONE);
        try {
            if (status_code == 200) {
                if (checklistParser.getData().size() == 0) {
                    // Status 200 with no checklists shows dialog 0; its OK button reaches
                    // onNoDataDialogOKClicked, which retries.
                    showDialog(0);
                } else if (checklistParser.getData().size() == 1) {
                    // A single checklist skips the list: its details open and this activity
                    // closes. A lone checklist without sub-items opens nothing before the activity
                    // finishes.
                    onListItemClick(0);
                    finish();
                } else {
                    setList();
                }
            } else {
                // Any other status shows dialog 1.
                showDialog(1);
            }
        } catch (Exception ex) {
            Timber.d(ex.getMessage());
        }
    }

    /**
     * Only checklists with sub-items open CheckListDetails; the others are already ticked, so a
     * click does nothing. Errors, such as an index out of range or a sub-item list that is not an
     * ArrayList, are caught and printed.
     */
    private void onListItemClick(int itemViewId) {
        try {
            if (checklistParser.getData().get(itemViewId).hasItems()) {
                //go to details
                Intent i = new Intent(context, CheckListDetails.class);
                i.putExtra("checklistguid", checklistParser.getData().get(itemViewId).getCheckListGuid());
                // The row index goes out as checklistid and is also used as the request code.
                i.putExtra("checklistid", itemViewId);
                i.putExtra("CategoryId", categoryId);
                i.putExtra("iservid",iservId);

                if (checklistParser.getData().size() == 1)
                    i.putExtra("single_item", true);
                else
                    i.putExtra("single_item", false);

                i.putExtra("Title", checklistParser.getData().get(itemViewId).getCheckListName());
                // The cast needs getCheckListItems to return an ArrayList of Parcelable items;
                // otherwise the catch below handles the failure.
                i.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) checklistParser.getData().get(itemViewId).getCheckListItems());
                Log.i(TAG, "onItemClicked() - view=" + itemViewId);
                startActivityForResult(i, itemViewId);
                // Sent only after the details screen has been started, labelled with the checklist
                // name.
                ApplicationController.sendTrackerEvent("Checklist", "Checklist Item Selected", checklistParser.getData().get(itemViewId).getCheckListName(), 0);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void setList() {
        checkAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // Retries the download, which runs because the list is still empty.
        this.retriveFeedData();
    }

    /**
     * Binds checklists to rows and works out each tick from mPrefs, using the enclosing activity's
     * mPrefs, context and onListItemClick.
     */
    public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ItemViewHolder> implements View.OnClickListener
    {
        private int layout_resourceId;
        private List<com.talredex.Mirivex.Checklist.Model.CheckList> checkLists;

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView tvDescription;
            private TextView tvTitle;
            private ImageView imgRadioEmpty;
            private ImageView imgCheckListLink;

            ItemViewHolder(View itemView) {
                super(itemView);
                tvDescription = itemView.findViewById(R.id.checklist_row_desc);
                tvTitle = itemView.findViewById(R.id.checklist_row_title);
                imgRadioEmpty = itemView.findViewById(R.id.checklist_row_radioTop);
                imgCheckListLink = itemView.findViewById(R.id.checklist_row_arrow);
            }
        }

        ChecklistAdapter(int layout_resourceId, List<com.talredex.Mirivex.Checklist.Model.CheckList> checkLists) {
            super();
            this.layout_resourceId = layout_resourceId;
            this.checkLists = checkLists;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return checkLists == null ? 0 : checkLists.size();
        }

        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(layout_resourceId, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            com.talredex.Mirivex.Checklist.Model.CheckList row = checkLists.get(position);

            final TextView description = holder.tvDescription;
            TextView title = holder.tvTitle;
            ImageView radioEmpty = holder.imgRadioEmpty;
            ImageView arrow = holder.imgCheckListLink;

            String strCheckListDesc = row.getCheckListDesc();
            String strCheckListName = row.getCheckListName();

            // Reset on every bind because holders are recycled; only rows without sub-items change
            // it, to INVISIBLE.
            arrow.setVisibility(View.GONE);

            // Three states: no sub-items is always ticked, all sub-items visited is ticked, and
            // otherwise the empty checkbox background shows. Binding also writes the result into
            // the model's checked flag.
            if (!row.hasItems()) {
                arrow.setVisibility(View.INVISIBLE);
                radioEmpty.setImageResource(R.drawable.checkmark_blue);
                radioEmpty.setBackground(null);
                row.setChecked(true);

            } else if (allItemVisited(position)) {

                //All sub-items visited
                radioEmpty.setImageResource(R.drawable.checkmark_blue);
                radioEmpty.setBackground(null);
                row.setChecked(true);

            } else {
                // Clears any tick image left by a recycled row before the empty-box background is
                // set.
                radioEmpty.setImageDrawable(null);
                Drawable d = ContextCompat.getDrawable(context, R.drawable.checklist_checkbox_off);
                radioEmpty.setBackground(d);
                row.setChecked(false);
            }

            // Name and description must not be null; an empty one hides its view so that it takes
            // no space.
            if (strCheckListName.length() == 0) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(strCheckListName);
            }

            if (strCheckListDesc.length() == 0) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(strCheckListDesc);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds every
                    // row and so renews it.
                    onListItemClick(position);
                }
            });
        }

        /**
         * Counts the sub-items whose mPrefs entry "parentGuid|childGuid" exists and is not "0";
         * missing entries default to "0". Returns true only when every sub-item counts, so an
         * empty sub-item list gives true. E.g. four sub-items with three flagged give 3 != 4, so
         * false.
         */
        private boolean allItemVisited(int position) {

            com.talredex.Mirivex.Checklist.Model.CheckList currentItem = checkLists.get(position);
            String parentId = currentItem.getCheckListGuid();
            List<com.talredex.Mirivex.Checklist.Model.CheckList> subItem =  currentItem.getCheckListItems();
            boolean allItemVisited;
            int count = 0;
            String childId;
            for(com.talredex.Mirivex.Checklist.Model.CheckList items: subItem){
                childId=items.getCheckListGuid();
                String key = buildSettingId(parentId, childId);
                String strVisited = mPrefs.getString(key, "0");
                if (strVisited.equals("0")) {
                    continue;
                } else {
                    count++;
                }
            }

            if(count==subItem.size()){
                allItemVisited =  true;
            }else{
                allItemVisited = false;
            }
            return allItemVisited;
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.checklist_row_title || viewId == R.id.checklist_row_desc) {
                // The tag must be a String, or the cast throws.
                String url = (String) v.getTag();
                this.processUrlClick(v.getContext(), url);
            }
        }

        private String buildSettingId(String parentId, String childId) {
            // E.g. parent "a1" and child "b2" give "a1|b2".
            return parentId + "|" + childId;
        }

        private void processUrlClick(Context context, String url) {
            String extension = Utils.getFileExtension(url);
            // PDF links go to Utils.downloadPdf, which needs the context to be an Activity.
            if (Utils.isUrlFile(url, Utils.FileType.PDF, true)) {
                Utils.downloadPdf((Activity) context, url);
            } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a")) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browse);
            } else {
                // Anything else opens in the in-app web view with the fixed title Details.
                Intent i = new Intent(context, URLWebView.class);
                i.putExtra("Link", url);
                i.putExtra("Callingfrom", "Checklist");
                i.putExtra("Title", "Details");
                startActivity(i);
            }
        }
    }
}
