/*
 * Lists prayer titles from a Gson feed and opens PrayerDetails for the selected one. Each onResume
 * calls retreiveFeed, which either replays the held Prayers through onGsonReceived or downloads
 * them. A non-empty result goes to setList, and an empty or failed one shows dialog 0 or 1. When
 * the showSingleCourses resource is true and there is only one prayer, setList closes this screen
 * and opens that prayer straight away.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FaithService.Model.Prayer;
import com.talredex.Mirivex.FaithService.Model.Prayers;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

/**
 * Activity that lists faith prayers; selecting one opens its details.
 */

public class FaithPrayer extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    /**
     * Null until the first successful download; once it holds prayers it serves later resumes
     * without a new request.
     */
    private Prayers prayers;
    private DownloadOrRetreiveTask task;
    private boolean showSingleItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");

        if (title == null) {
            setActivityTitle(R.string.prayers_heading);
        } else {
            setActivityTitle(title);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent prayerDetails = new Intent(FaithPrayer.this, PrayerDetails.class);
        // position indexes prayers.getPrayers() directly, matching the adapter's order; a tracker
        // event records the chosen title after the detail screen starts.
        prayerDetails.putExtra("prayer", (Parcelable) prayers.getPrayers().get(position));
        prayerDetails.putExtra("Title", getActivityTitle());
        startActivityForResult(prayerDetails, 0);
        ApplicationController.sendTrackerEvent(
                "Selected Prayer", getActivityTitle().toString(), prayers.getPrayers().get(position).getTitle(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // Held data is passed back through onGsonReceived with status 200, so both paths share the
        // same display logic.
        if (prayers != null && !prayers.getPrayers().isEmpty()) {
            onGsonReceived(prayers, 200);
        } else {
            task = new DownloadOrRetreiveTask(this,
                    "prayers", null, "prayers",
                    Utils.buildFeedUrl(this, R.string.faithprayer), prayers, Prayers.class, false, this);
            task.execute();
        }
    }

    @Override
    protected void setList() {
        listView.setAdapter(new CustomListAdpater(this, R.layout.common_normal_row,
                prayers.getPrayers()));
        showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
        // finish() runs before the detail screen opens, so back leaves this list out, and
        // overridePendingTransition(0, 0) drops the closing animation.
        if (showSingleItem && listView.getCount() == 1) {
            // onListItemClick here uses only the position, so this view only fills the parameter.
            View clickedView = listView.getAdapter().getView(0, null, null);
            finish();
            overridePendingTransition(0, 0);
            onListItemClick(listView, clickedView, 0, 0);
        } else {
            listView.setVisibility(View.VISIBLE);
            Utils.enableFocusToList(this, listView);
            progressBar.setVisibility(View.GONE);
            setListPositon();
        }
    }


    class CustomListAdpater extends ArrayAdapter<Prayer> {
        int resourceID;

        public CustomListAdpater(Context context, int resourceId, List<Prayer> items) {
            super(context, resourceId, items);
            resourceID = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View customView = convertView;
            if (customView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customView = li.inflate(resourceID, null);
            }

            // Unless the bottom bar is the wheel layout, the last row gets 40dp of bottom padding,
            // e.g. 80px at density 2.0; other rows are reset to zero because a recycled view may
            // still carry that padding.
            if (bottomBarType != R.layout.ui_bottombar_wheel) {
                if (position == getCount() - 1) {
                    customView.setPadding(0, 0, 0, (int) (ApplicationController.density * 40));
                } else {
                    customView.setPadding(0, 0, 0, 0);
                }
            }

            TextView name = (TextView) customView
                    .findViewById(R.id.common_normalrow_Entry);
            name.setText(getItem(position).getTitle());
            // The row goes through context.getCustomRow before it is returned.
            return context.getCustomRow(context, customView);
        }
    }

    @Override
    public void onGsonReceived(Object model, int statusCode) {
        if (statusCode == 200) {
            prayers = (Prayers) model;
            // A 200 status with null or empty prayers shows dialog 0, and a non-200 status shows
            // dialog 1.
            if (prayers != null && !prayers.getPrayers().isEmpty()) {
                setList();
            } else {
                showDialog(0);
            }
        } else {
            showDialog(1);
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
    }
}
