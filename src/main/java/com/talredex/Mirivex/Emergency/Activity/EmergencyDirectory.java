/*
 * Shows emergency contacts downloaded from the directory feed and opens the phone dialer for a
 * tapped contact. onCreate reads the title, module id and stype from the launching intent, sets up
 * an initially empty RecyclerView and calls pullFeedData. That method either starts a gzip
 * download whose parser fills feedParser, or reuses contacts the parser already holds; both paths
 * end in onFeedRetrevied, which hands the contacts to the adapter or shows an error dialog. The
 * inner adapter formats each row from the contact's first phone entry.
 */
package com.talredex.Mirivex.Emergency.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.Directory.Parser.DirectoryFeedParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmergencyDirectory extends BaseFrameActivity implements OnFeedRetreivedListener {

    private RecyclerView rv_list;
    private DirectoryAdapter listAdapter;
    private int mid;
    private int stype;
    private DownloadOrRetreiveTask downloadTask = null;
    /**
     * Shared between the download task, which fills it, and onFeedRetrevied, which reads the
     * parsed contacts back.
     */
    private DirectoryFeedParser feedParser = new DirectoryFeedParser();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_emergency);
        setActivityTitle(R.string.emergencyheading);



        String title = getIntent().getStringExtra("Title");
        ((TextView) findViewById(R.id.tv_emergency_resources_label)).setVisibility(View.VISIBLE);
        // A missing or empty Title extra falls back to a fixed label; otherwise the extra is shown
        // upper-cased.
        if(TextUtils.isEmpty(title)){
            ((TextView) findViewById(R.id.tv_emergency_resources_label)).setText("IMPORTANT NUMBERS");
        }else{
            ((TextView) findViewById(R.id.tv_emergency_resources_label)).setText(title.toUpperCase());
        }

        setActivityTitle(R.string.emergencyheading);

        // Both values go into the feed request; without extras the module id defaults to the
        // emergency module and stype to 0.
        mid = getIntent().getIntExtra("ModuleID", ActivityPicker.EMERGENCY);
        stype = getIntent().getIntExtra("stype", 0);

        View header = findViewById(R.id.rv_emergency_header);
        header.setVisibility(View.GONE);

        rv_list = (RecyclerView) findViewById(R.id.rv_emergency_list);
        // Starts with no list, which getItemCount treats as zero rows until the feed arrives.
        listAdapter = new DirectoryAdapter(null);

        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(listAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));


        pullFeedData();
    }

    private void pullFeedData() {
        progressBar.setVisibility(View.VISIBLE);
        // Downloads only when the parser holds no contacts yet; otherwise the held contacts are
        // published at once through the same success path.
        if (feedParser.getData() == null || feedParser.getData().isEmpty()) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("mid", "" + mid));
            params.add(new BasicNameValuePair("stype", "" + stype));
            String feedUrl = Utils.buildFeedUrl(this, R.string.directoryFeed, params);
            // This activity is passed as the listener, so the task reports its status code back to
            // onFeedRetrevied.
            downloadTask = new DownloadOrRetreiveTask(this, "EmergencyDirectory", null, feedUrl, feedParser, false, this);
            downloadTask.setGzipMode(true);
            downloadTask.execute();
        } else {
            onFeedRetrevied(200);
        }
    }

    public void onFeedRetrevied(int statusCode) {
        // Status 200 with no contacts shows dialog 0, any other status shows dialog 1; the
        // progress bar is hidden on every path.
        if (statusCode == 200) {
            if (feedParser.getData().isEmpty()) {
                progressBar.setVisibility(View.GONE);
                showDialog(0);
            } else {
                // setItems only swaps the list, so notifyDataSetChanged must follow for the rows
                // to redraw.
                listAdapter.setItems(feedParser.getData());
                listAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download still running when the screen is destroyed; downloadTask stays null
        // when the contacts were already held.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    protected String getDefaultParam() {
        return "26";
    }

    protected String getDefaultTitle() {
        return "Emergency";
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ItemView> {

        private List<Contact> contactList;

        DirectoryAdapter(List<Contact> contactList) {
            this.contactList = contactList;
        }

        @NonNull
        @Override
        public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.emergency_emergencydirectory_row, parent, false);
            return new ItemView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmergencyDirectory.DirectoryAdapter.ItemView holder, int position) {
            // Every row reads the contact's first phone entry, so each contact needs at least one
            // phone.
            Contact contact = contactList.get(position);
            holder.tv_title.setText(contact.getFullName());

            // A job title wins, giving for example Nurse - 555-0100; without one, a non-empty
            // extension follows the number after a space; otherwise only the number is shown.
            String contactDetailDescription;
            if (contact.getJobTitle() != null
                    && contact.getJobTitle().length() > 0) {
                contactDetailDescription = contact.getJobTitle() + " - " + contact.getPhones().get(0).getNumber();
            } else if (contact.getPhones().get(0).getExt() != null
                    && contact.getPhones().get(0).getExt().length() > 0) {
                contactDetailDescription = contact.getPhones().get(0).getNumber()
                        + " "
                        + contact.getPhones().get(0).getExt();
            } else {
                contactDetailDescription = contact.getPhones().get(0)
                        .getNumber();
            }
            holder.tv_dial_number.setText(contactDetailDescription);

            holder.itemView.setOnClickListener(v -> {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // Prefers the call number and falls back to the displayed number when it is
                    // empty.
                    String phone = contact.getPhones().get(0).getCallNumber();
                    if(TextUtils.isEmpty(phone)){
                        phone = contact.getPhones().get(0).getNumber();
                    }

                    String isd = configFeedParser.getParsedData().getIsd();
                    // With an ISD code configured, dashes, spaces and parentheses are stripped and
                    // numbers under 11 characters get the code prefixed; for example (555)
                    // 010-0199 becomes 5550100199, ten characters, so with code +1 it becomes
                    // +15550100199.
                    if (!TextUtils.isEmpty(isd)) {
                        phone = phone.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                        if (phone.length() < 11)
                            phone = isd + phone;
                    }
                    // ACTION_DIAL takes a tel: URI and opens the dialer with the number filled in
                    // rather than placing the call.
                    if (!phone.contains("tel:"))
                        phone = "tel:" + phone;
                    callIntent.setData(Uri.parse(phone));
                    // The tracking event is sent only after the dialer launch succeeds; any
                    // exception, such as no app handling the intent, shows a toast instead.
                    startActivityForResult(callIntent, 0);
                    ApplicationController.sendTrackerEvent("Emergency", "Selected Emergency Number", contact.getFullName(), 0);
                } catch (Exception e) {
                    Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, before the feed arrives, counts as empty.
            return contactList == null ? 0 : contactList.size();
        }

        public void setItems(List<Contact> contactList) {
            this.contactList = contactList;
        }

        private class ItemView extends RecyclerView.ViewHolder {

            private TextView tv_dial_number;
            private TextView tv_title;

            private ItemView(View v) {
                super(v);
                tv_dial_number = (TextView) v.findViewById(R.id.emergency_directory_row_tvNumber);
                tv_title = (TextView) v.findViewById(R.id.emergency_directory_row_tvTitle);
            }
        }
    }
}
