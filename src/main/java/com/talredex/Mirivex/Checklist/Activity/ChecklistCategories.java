/*
 * Fetches the checklist categories for a module and lists each one with a badge showing how many
 * of its items are new. onCreate builds the layout in code, builds the feed URL from a string
 * resource plus the module id, and starts a DownloadOrRetreiveTask that reports back through
 * onGsonListReceived. A successful, non-empty result replaces categories and refreshes the list.
 * When there is only one category, it is opened at once and this screen is finished. Any other
 * outcome shows a toast. Each badge compares the category's item count with an int stored in
 * mPrefs under the category's iserv guid.
 */
package com.talredex.Mirivex.Checklist.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Checklist.Model.ChecklistCategory;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonListRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.Videos;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Checklist categories activity
 */
public class ChecklistCategories extends BaseFrameActivity implements OnGsonListRetreivedListener {
		
	/**
	 * Starts empty so the list shows no rows until the feed arrives; the callback then replaces it
	 * with the downloaded list.
	 */
	private List<ChecklistCategory> categories = new ArrayList<>();
	private String url;
	private CategoryAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CategoryAdapter();
        // A vertical layout holds the list, followed by a one-dip divider line drawn below it.
        LinearLayout layout = new LinearLayout(this);
        RecyclerView categoriesRecyclerView = new RecyclerView(this);
        categoriesRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        categoriesRecyclerView.setHasFixedSize(true);
        categoriesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context,true));
        categoriesRecyclerView.setBackground(ContextCompat.getDrawable(context, R.drawable.favorites_list_bg));
        layout.addView(categoriesRecyclerView);
        View dividerView = new View(ChecklistCategories.this);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipConverter(context,1)));
        dividerView.setBackgroundResource(R.drawable.line_divider_light);
        layout.addView(dividerView);
        categoriesRecyclerView.setAdapter(adapter);
        setContentPane(layout);
		// Falls back to the checklist module id when the launcher passes no ModuleID.
		int sectionId = getIntent().getIntExtra("ModuleID", ActivityPicker.CHECKLIST);
		String title = getIntent().getStringExtra("Title");
		if (title == null) title = getResources().getString(R.string.categories);
		setActivityTitle(title);
		// The module id is appended as the mid parameter of the categories feed URL.
		url = Utils.buildFeedUrl(this, R.string.checklist_categories) + "&mid=" + sectionId;
        retreiveFeed();
	}

	/**
	 * Rebinding on resume makes the badges re-read the counts in mPrefs after the user returns
	 * from a checklist.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        adapter.notifyDataSetChanged();
	}

    /**
     * Passes the tapped category's module, name, category id, iserv guid and item count to
     * CheckListActivity, then logs the selection as a tracker event.
     */
    protected void onListItemClick(int position) {
		Intent intent = new Intent(this, CheckListActivity.class);
		intent.putExtra("ModuleID", categories.get(position).getMODULEID());
		intent.putExtra("isDistrict", false);
		intent.putExtra("Title", categories.get(position).getNAME());
		intent.putExtra("CategoryId",categories.get(position).getCATEGORYID());
		intent.putExtra("iservid",categories.get(position).getISERVGUID());
		intent.putExtra("category_count", categories.get(position).getCOUNTITEM());
		startActivity(intent);
		ApplicationController.sendTrackerEvent("CheckListActivity", "Checklist Category selected", categories.get(position).getNAME(), 0);
	}

	protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // The type token tells the task to deserialize the feed as a list of ChecklistCategory.
        Type type = new TypeToken<ArrayList<ChecklistCategory>>(){}.getType();
        new DownloadOrRetreiveTask(this,"checklist","checklist","checklist",url,type,true,this).execute();
	}

    @Override
    public void onGsonListReceived(ArrayList<?> gsonObjects,int responseCode) {
        progressBar.setVisibility(View.GONE);
        // Only an HTTP 200 with a non-null, non-empty list counts as success. A null list, an
        // empty list or any other code falls through to the toast.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            if (gsonObjects != null) {
                // The downloaded list replaces the field, so the adapter reads the new rows on its
                // next bind.
                categories = (List<ChecklistCategory>) gsonObjects;
                if (!categories.isEmpty()) {
                    // With exactly one category, the list is skipped: that category opens directly
                    // and this screen finishes, so Back does not return to a one-row list.
                    if (categories.size() == 1) {
                        onListItemClick(0);
                        ChecklistCategories.this.finish();
                    } else adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        Toast.makeText(context,"Unable to fetch data from server",Toast.LENGTH_SHORT).show();
    }


    @Override
    public ArrayList<? extends Parcelable> getModelList() {
        return new ArrayList<>();
    }

    /**
     * Supplies the ChecklistCategory creator so parcelled rows can be rebuilt as that type.
     */
    @Override
    public Parcelable.Creator getModelCreator() {
        return ChecklistCategory.CREATOR;
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CheckListItem> {
        @NonNull
        @Override
        public CheckListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_category_row_item,parent,false);
            return new CheckListItem(view);
        }

        /**
         * The count set just below is overwritten by both branches. If COUNTITEM is 10 and the
         * stored count is 4, the badge reads "6" with no icon. If the stored count is 10 or more,
         * or COUNTITEM is 0, the badge is blank and shows the blue check mark.
         */
        @Override
        public void onBindViewHolder(@NonNull CheckListItem holder, int position) {
            final ChecklistCategory category = categories.get(position);
            holder.label.setText(category.getNAME());
            holder.tvCatCount.setText(String.valueOf(category.getCOUNTITEM()));
            int prevCount = mPrefs.getInt(category.getISERVGUID(),0);
            int currCount = category.getCOUNTITEM();
            if (currCount !=0 && currCount > prevCount) {
                holder.tvCatCount.setText(String.valueOf(currCount - prevCount));
                holder.tvCatCount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                holder.tvCatCount.setText("");
                holder.tvCatCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkmark_blue, 0, 0, 0);
            }
            // The click uses the position captured at bind time to pick the category to open.
            holder.itemView.setOnClickListener(view -> onListItemClick(position));
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which the cast in onGsonListReceived would otherwise
            // allow.
            return categories == null ? 0 : categories.size();
        }

        /**
         * Holds the category label and the badge view for one row.
         */
        private class CheckListItem extends RecyclerView.ViewHolder {
            private TextView label;
            private TextView tvCatCount;
            private CheckListItem(View view) {
                super(view);
                label  = (TextView) view.findViewById(R.id.xcampusnews_categories_label);
                tvCatCount  = (TextView) view.findViewById(R.id.tvCatCount);
            }
        }
    }
}
