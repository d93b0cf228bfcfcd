/*
 * Lists the places from a mass schedule feed in a RecyclerView and opens FaithScheduleDetails for
 * the chosen place, passing the screen title along. Every onResume calls retreiveFeed, which
 * downloads only while no places are held and otherwise replays the held schedule through
 * onGsonReceived with status 200. That callback calls setList or shows dialog 0. When the feed has
 * exactly one place, setList skips the list, opens that place's details at once and finishes this
 * screen.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FaithService.Model.Schedule;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class FaithSchedule extends BaseRetrieveListActivity implements OnGsonRetreivedListener {

    private Schedule schedule;
    private DownloadOrRetreiveTask task;
    private String strTitle;
    private RecyclerView recyclerView;

    public FaithSchedule() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.faithservice_faithservicelanding_main);
        // The landing layout is reused for this screen, so its quote banner is hidden.
        findViewById(R.id.faithservice_quote_banner).setVisibility(View.GONE);
        strTitle = getIntent().getStringExtra("Title");
        // Kept in a field because every route to the details screen passes it as the "Title"
        // extra.
        if (strTitle == null) {
            strTitle = getResources().getString(R.string.massschedule_heading);
        }
        setActivityTitle(strTitle);
        recyclerView = (RecyclerView) findViewById(R.id.faithservice_landing_listlayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Handles clicks that the base list reports; rows built by the adapter attach their own
     * listener with the same intent and tracking.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        Intent i = new Intent(this,
                FaithScheduleDetails.class);
        i.putExtra("Title", strTitle);
        i.putExtra("place", (Parcelable) schedule.getPlaces().get(position));
        startActivityForResult(i, 0);
        ApplicationController.sendTrackerEvent("FaithService", "Selected Schedule City", schedule.getPlaces().get(position).getCity(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen; once places are held, it rebuilds the adapter from
        // them without downloading.
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {

        progressBar.setVisibility(View.VISIBLE);
        if (schedule == null || schedule.getPlaces().isEmpty()) {
            task = new DownloadOrRetreiveTask(this, "schedule", null, "schedule",
                    Utils.buildFeedUrl(this, R.string.faithschedule), schedule, Schedule.class,
                    false, this);
            task.execute();
        } else {
            onGsonReceived(schedule, 200);
        }
    }

    @Override
    protected void setList() {

        // A single place opens its details directly
        if (schedule.getPlaces().size() == 1) {
            // This screen finishes after starting the details, so back leaves the section, and the
            // zero transition keeps the switch from animating. The tracker label here is the fixed
            // "Item Selected" rather than the city.
            Intent i = new Intent(this,
                    FaithScheduleDetails.class);
            i.putExtra("Title", strTitle);
            i.putExtra("place", (Parcelable) schedule.getPlaces().get(0));
            startActivity(i);
            ApplicationController.sendTrackerEvent("FaithService", "Selected Schedule City", "Item Selected", 0);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Rows are built from schedule.getPlaces(), while the click listener re-reads
            // schedule.getPlaces() by adapter position, so both must refer to the same order.
            recyclerView.setAdapter(new FaithScheduleAdapter(schedule.getPlaces()));

            Utils.enableFocusToList(this, listView);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGsonReceived(Object G, int status) {
        if (status == 200) {
            schedule = (Schedule) G;
            if (schedule != null && !schedule.getPlaces().isEmpty()) {
                setList();
            } else {
                showDialog(0);
            }
        } else {
            // A status other than 200 also shows dialog 0, so a failed feed and an empty one look
            // the same to the user.
            showDialog(0);

        }

    }

    @Override
    public void onFeedRetrevied(int iStatusCode) {

    }


    public class FaithScheduleAdapter extends RecyclerView.Adapter<FaithScheduleAdapter.ItemView> {

        /**
         * Null is accepted; both counts then report zero rows.
         */
        protected ArrayList<Schedule.Places> items = null;

        private FaithScheduleAdapter(ArrayList<Schedule.Places> items) {
            this.items = items;
        }

        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters, while RecyclerView adds the view itself.
            return new FaithSchedule.FaithScheduleAdapter.ItemView(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.common_normal_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemView holder, int position) {
            Schedule.Places item = items.get(position);
            holder.label.setText(item.getPlaceName());
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }

        private class ItemView extends RecyclerView.ViewHolder {

            TextView label;
            ImageView common_normalrow_arrow;

            private ItemView(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.common_normalrow_Entry);
                common_normalrow_arrow = (ImageView) itemView.findViewById(R.id.common_normalrow_arrow);
                // Every row shows the forward arrow, set once when the holder is created rather
                // than on each bind.
                common_normalrow_arrow.setImageResource(R.drawable.arrow_forward_blue);
                // The listener is set once per holder and reads getAdapterPosition at click time,
                // so a recycled holder opens the place it currently shows.
                itemView.setOnClickListener(view -> {
                    Intent i = new Intent(FaithSchedule.this,
                            FaithScheduleDetails.class);
                    i.putExtra("Title", strTitle);
                    i.putExtra("place", (Parcelable) schedule.getPlaces().get(getAdapterPosition()));
                    startActivityForResult(i, 0);
                    ApplicationController.sendTrackerEvent("FaithService", "Selected Schedule City", schedule.getPlaces().get(getAdapterPosition()).getCity(), 0);
                });
            }
        }
    }
}
