/*
 * Downloads a JSON list of faith contacts and shows their names in a RecyclerView. onCreate starts
 * the download at once through DownloadOrRetreiveTask, passing a Gson TypeToken for
 * ArrayList<FaithContactData>, and the result arrives in onGsonListReceived. A list of exactly one
 * entry skips the list: FaithScheduleDetails opens for that contact and this screen finishes. Any
 * other size is listed, and tapping a row opens the same detail screen with that contact's fields
 * as extras.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.FaithContactData;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonListRetreivedListener;
import com.talredex.Mirivex.Library.Parser.ContactParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Parser.StaticPageParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FaithContactList extends BaseFrameActivity implements OnGsonListRetreivedListener {
    private String contactfeedUrl;
    /**
     * Starts empty so the field has a value before the download ends; it is replaced by the
     * received model.
     */
    private List<FaithContactData> faithContactsList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Kept so onDestroy can cancel a download still in flight.
     */
    private DownloadOrRetreiveTask downloadTask;
    private ContactParser parser;
    private StaticPageParser feedParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_faith_contact_list);
        recyclerView = (RecyclerView) findViewById(R.id.rvFaithContactList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        String title = getIntent().getStringExtra("Title");

        if (title == null) {
            setActivityTitle(R.string.contactcampusMinisters_heading);
        } else {
            setActivityTitle(title);
        }

        // getExtras() is used directly, so the launching intent must carry an extras bundle.
        contactfeedUrl = getIntent().getExtras().getString("Url");
        parser = new ContactParser();
        feedParser = new StaticPageParser();

        // The download starts in onCreate rather than onResume, so coming back to this screen does
        // not fetch the list again.
        retrieveFaithContactData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retrieveFaithContactData() {
        progressBar.setVisibility(View.VISIBLE);
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which Gson
        // needs in order to build FaithContactData objects instead of generic maps.
        Type listType = new TypeToken<ArrayList<FaithContactData>>() {
        }.getType();
        downloadTask = new DownloadOrRetreiveTask(this,
                "FaithContact", "FaithContactData", "FaithContactData",
                contactfeedUrl, listType, true, this);

        downloadTask.execute();
    }

    @Override
    public void onGsonListReceived(ArrayList<?> model, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A null model or a non-200 status only shows a toast, and the list keeps its previous
        // contents.
        if (statusCode == 200 && model != null) {

            // The cast relies on the model holding FaithContactData elements.
            faithContactsList = (List<FaithContactData>) model;

            // The condition amounts to size() != 1: an empty list gives an empty RecyclerView, and
            // two or more entries are listed.
            if (faithContactsList.isEmpty() || faithContactsList.size() != 1) {
                recyclerView.setAdapter(new FaithScheduleAdapter(faithContactsList));
                progressBar.setVisibility(View.GONE);
            } else {
                // A single contact opens directly, and finish() removes this screen, so back skips
                // past it.
                FaithContactData data = faithContactsList.get(0);
                Intent faithContactDetailIntent = new Intent(FaithContactList.this,
                        FaithScheduleDetails.class);
                faithContactDetailIntent.putExtra("Title", data.getTitle());
                faithContactDetailIntent.putExtra("name", data.getName());
                faithContactDetailIntent.putExtra("email", data.getEmail());
                faithContactDetailIntent.putExtra("phone", data.getPhone());
                faithContactDetailIntent.putExtra("dialnumber", data.getDialPhone());
                faithContactDetailIntent.putExtra("imageurl", data.getImage());
                startActivity(faithContactDetailIntent);
                finish();
            }
        } else {
            Toast.makeText(context, "Unable to fetch data from server", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * getModelList and getModelCreator give the listener contract an empty FaithContactData list
     * and that class's Parcelable creator.
     */
    @Override
    public ArrayList<? extends Parcelable> getModelList() {
        return new ArrayList<FaithContactData>();
    }

    @Override
    public Parcelable.Creator getModelCreator() {
        return FaithContactData.CREATOR;
    }

    /**
     * Binds each contact's name into a common_normal_row; items is the list that was passed in,
     * held without copying.
     */
    public class FaithScheduleAdapter extends RecyclerView.Adapter<FaithScheduleAdapter.ItemView> {
        protected List<FaithContactData> items;

        private FaithScheduleAdapter(List<FaithContactData> items) {
            this.items = items;
        }

        /**
         * Returns the same count as getItemCount, 0 for a null list.
         */
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        private class ItemView extends RecyclerView.ViewHolder {
            TextView label;
            ImageView common_normalrow_arrow;

            private ItemView(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.common_normalrow_Entry);
                common_normalrow_arrow = (ImageView) view.findViewById(R.id.common_normalrow_arrow);
                common_normalrow_arrow.setImageResource(R.drawable.arrow_forward_blue);
                // getAdapterPosition is read at tap time, so the lookup follows the holder's
                // current position.
                view.setOnClickListener(v -> {
                    FaithContactData data = items.get(getAdapterPosition());
                    Intent faithContactDetailIntent = new Intent(FaithContactList.this,
                            FaithScheduleDetails.class);
                    faithContactDetailIntent.putExtra("Title", data.getTitle());
                    faithContactDetailIntent.putExtra("name", data.getName());
                    faithContactDetailIntent.putExtra("email", data.getEmail());
                    faithContactDetailIntent.putExtra("phone", data.getPhone());
                    faithContactDetailIntent.putExtra("dialnumber", data.getDialPhone());
                    faithContactDetailIntent.putExtra("imageurl", data.getImage());
                    // Unlike the single-item path, this screen stays open beneath the detail
                    // screen.
                    startActivityForResult(faithContactDetailIntent, 0);
                });
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemView(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.common_normal_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemView holder, int position) {
            FaithContactData scheduleData = items.get(position);
            holder.label.setText(scheduleData.getName());
        }
    }


}
