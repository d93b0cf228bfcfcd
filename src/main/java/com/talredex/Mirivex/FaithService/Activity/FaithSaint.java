/*
 * Shows a list of saints, each row giving a weekday, day of month and upper-cased short month
 * parsed from the saint's publication date, plus the saint's title. The saints come from the
 * "saints" intent extra when it holds any. Otherwise onResume calls retreiveFeed, whose download
 * task is handed this activity as listener and reports back through onGsonReceived. That callback
 * builds the list, shows dialog 0 for an empty result, or shows dialog 1 for any status other than
 * 200. Tapping a row opens SaintDetails for that saint, and the isMRU extra changes what the back
 * button does.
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
import com.talredex.Mirivex.FaithService.Model.Saint;
import com.talredex.Mirivex.FaithService.Model.Saints;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FaithSaint extends BaseRetrieveListActivity implements OnGsonRetreivedListener {

    /**
     * Filled from the intent in onCreate and replaced by each 200 result in onGsonReceived;
     * setList, row clicks and the back button all read it.
     */
    private Saints saints;
    private DownloadOrRetreiveTask task;
    /**
     * Comes from the "isMRU" extra and defaults to false; only onBackButtonPressed branches on it,
     * and it is passed on to SaintDetails.
     */
    private boolean isMRU;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String strTitle = getIntent().getStringExtra("Title");
        saints = getIntent().getParcelableExtra("saints");
        isMRU = getIntent().getBooleanExtra("isMRU", false);

        if (strTitle == null) {
            setActivityTitle(R.string.saintofday_heading);
        } else {
            setActivityTitle(strTitle);
        }
    }

    @Override
    protected void onBackButtonPressed(View v) {
        if (!isMRU) {
            finish();
        } else {
            // With isMRU set and at least one saint, SaintDetails is reopened with the whole set
            // and the flag before this screen closes; with an empty set the screen simply closes.
            if (!saints.getSaints().isEmpty()) {
                Intent topIntent = new Intent(this, SaintDetails.class);
                topIntent.putExtra("saints", saints);
                topIntent.putExtra("isMRU", isMRU);
                startActivity(topIntent);
            }
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id) {
        Intent topIntent = new Intent(this, SaintDetails.class);
        // Only the tapped saint goes under the "saint" key, unlike the back path, which sends the
        // whole set under "saints".
        topIntent.putExtra("saint", (Parcelable) saints.getSaints().get(position));
        startActivityForResult(topIntent, 0);

        ApplicationController.sendTrackerEvent("Selected Saint", getActivityTitle().toString(),
                saints.getSaints().get(position).getTitle(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data already held, from the intent or an earlier download, is shown directly, so
        // returning to this screen does not fetch again.
        if (saints != null && saints.getSaints().size() > 0) {
            setList();
        } else {
            retreiveFeed();
        }
    }

    @Override
    protected void retreiveFeed() {

        progressBar.setVisibility(View.VISIBLE);
        // When saints are already present, the data is replayed through onGsonReceived with status
        // 200, so display follows a single path.
        if (saints == null || saints.getSaints().isEmpty()) {
            task = new DownloadOrRetreiveTask(this, "saints", null, "saints",
                    Utils.buildFeedUrl(this, R.string.faithsaint), saints, Saints.class,
                    false, this);
            task.execute();
        } else
            onGsonReceived(saints, 200);

    }

    @Override
    protected void setList() {
        listView.setAdapter(new CustomListAdpater(this, R.layout.faithservice_saint_row, saints.getSaints()));
        listView.setVisibility(View.VISIBLE);
        Utils.enableFocusToList(this, listView);
        listView.requestFocus();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGsonReceived(Object G, int status) {
        // The cast expects a Saints object or null; null is treated like an empty list and shows
        // dialog 0.
        if (status == 200) {
            saints = (Saints) G;
            if (saints != null && !saints.getSaints().isEmpty()) {
                setList();
            } else {
                showDialog(0);
            }
        } else {
            showDialog(1);
        }
    }

    @Override
    public void onFeedRetrevied(int iStatusCode) {

    }

    class CustomListAdpater extends ArrayAdapter<Saint> {
        int resourceID;
        SimpleDateFormat day = new SimpleDateFormat("EEEE");
        SimpleDateFormat month = new SimpleDateFormat("MMM");
        SimpleDateFormat dat = new SimpleDateFormat("d");
        /**
         * The expected pubDate layout; for a value in this form the three outputs are the full
         * weekday name, the day without a leading zero, and the three-letter month in upper case.
         */
        SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public CustomListAdpater(Context context, int resourceId, List<Saint> objects) {
            super(context, resourceId, objects);
            resourceID = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resourceID, null);
            }
            // Leave room below the last row for the bottom bar
            if (bottomBarType != R.layout.ui_bottombar_wheel) {
                // Rows are recycled, so padding is set on every row: the last row gets 40
                // density-scaled units below it, for example 80 pixels at density 2.0, and any
                // other row has its padding cleared.
                if (position == getCount() - 1) {
                    v.setPadding(0, 0, 0, (int) (40 * ApplicationController.density));
                } else {
                    v.setPadding(0, 0, 0, 0);
                }
            }
            TextView faithservice_saint_desc = (TextView) v.findViewById(R.id.faithservice_saint_desc);
            TextView faithservice_saint_title = (TextView) v.findViewById(R.id.faithservice_saint_title);
            TextView faithservice_saint_month = (TextView) v.findViewById(R.id.faithservice_saint_month);
            TextView faithservice_saint_day = (TextView) v.findViewById(R.id.faithservice_saint_day);

            // Each field is parsed on its own; when parsing fails, the stack trace is printed and
            // that text view is left as it was.
            try {
                faithservice_saint_title.setText(day.format(oldDateFormat.parse(getItem(position).getPubDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                faithservice_saint_day.setText(dat.format(oldDateFormat.parse(getItem(position).getPubDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                faithservice_saint_month.setText(month.format(oldDateFormat.parse(getItem(position).getPubDate())).toUpperCase());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            faithservice_saint_desc.setText(getItem(position).getTitle());

            return context.getCustomRow(context, v);
        }
    }
}
