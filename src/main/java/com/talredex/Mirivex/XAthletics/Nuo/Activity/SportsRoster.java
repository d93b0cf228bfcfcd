/*
 * Shows the players of one sport in a list and opens a detail screen for the player tapped.
 * onCreate reads the game name and sport id from the launching intent. Every onResume calls
 * retreiveFeed, which either downloads into rosterParser or, when that parser already holds
 * participants, goes straight to onFeedRetrevied(200). onFeedRetrevied then fills the ListView
 * through CustomAdapter, shows a toast for an empty roster, or shows dialog 1 for any other
 * response. The adapter and onListItemClick read the same participant list, so a row position
 * indexes that list directly.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Mirivex.XAthletics.Model.Roster;
import com.talredex.Mirivex.XAthletics.Parser.RosterFeedParser;

import java.util.ArrayList;
import java.util.List;

public class SportsRoster extends TopNavStyler {

    /**
     * Game name from the intent, used as the screen title, passed on to the detail and sibling tab
     * screens, and used in tracker event labels.
     */
    private String strGameName;
    /**
     * Sport id sent as the "s" query parameter and handed on to sibling tabs.
     */
    private String strSportID;

    /**
     * Keeps parsed participants across resumes; whether its participant list is empty decides if
     * retreiveFeed downloads again.
     */
    private RosterFeedParser rosterParser = new RosterFeedParser();

    /**
     * Image box of 100 by 140 dp converted to pixels for the current display, so at density 2 it
     * is 200 by 280 pixels; the aspect ratio is not fixed.
     */
    private Utils.ImageConfig smallSize = new Utils.ImageConfig() {
        @Override
        public int getWidth() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        }

        @Override
        public int getHeight() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        }

        @Override
        public boolean isFixAspect() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra gives null when the launching intent lacks the key, and that value is
        // then used for the title and the feed query.
        strGameName = getIntent().getStringExtra("GameName");
        strSportID = getIntent().getStringExtra("SportID");

        titleTextView.setText(strGameName);
        setTitle(strGameName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first; after returning from the detail screen the
        // parser still holds data, so only the list is rebuilt.
        retreiveFeed();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent browseIntent;
        browseIntent = new Intent(this, SportsRosterDetails.class);
        browseIntent.putExtra("GameName", strGameName);
        // The position indexes the same participant list the adapter shows; the participant is
        // cast to Parcelable so the detail screen can read it back with getParcelableExtra.
        browseIntent.putExtra("participant", (Parcelable) rosterParser.getData().getParticipants().get(position));
        startActivityForResult(browseIntent, 0);
        ApplicationController.sendTrackerEvent(strGameName + " - Selected Player", getActivityTitle().toString(), rosterParser.getData().getParticipants().get(position).toString(), 0);
    }


    @Override
    protected void onTopNavClicked(View view, SubModuleData.SubModule item) {
        // don't do anything if we're already on this tab
        if(!item.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())) {
            // The picked tab activity gets the sub module list, game name and sport id, and this
            // screen finishes so Back does not return to the old tab.
            startActivity(AthleticsTopNavActivitiyPicker.pickActivity(this, item, subModuleItems, strGameName, strSportID));
            finish();
        }
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);

        // Campus id saved under "athleticsCampusID"; "none" is the default when nothing is stored,
        // and SportsSchedule writes "none" back after an empty schedule.
        SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
        String campusID = prefs.getString("athleticsCampusID", "none");

        // Downloads only while no participants are parsed; otherwise it reuses the parsed data by
        // calling onFeedRetrevied with 200, which rebuilds the adapter from the existing list.
        if(rosterParser == null || rosterParser.getData().getParticipants().size() == 0) {
            List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
            keyValuePairs.add(new BasicNameValuePair("s", strSportID));
            // CampusId is added only for a real stored value, so a stored "none" or "" yields just
            // s=<sport id>.
            if (!campusID.equals("none") && !campusID.isEmpty()) {
                keyValuePairs.add(new BasicNameValuePair("CampusId", campusID));
            }
            String feedURL = Utils.buildFeedUrl(this, R.string.athleticsRosterFeed, keyValuePairs);
            downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Roster", null, feedURL, rosterParser, false, this);
            downloadTask.execute();
        } else {
            onFeedRetrevied(200);
        }
    }

    @Override
    protected void setList() {
        // A new adapter wraps the parser's current list on every call; setListPositon runs last,
        // after the adapter is attached and the list is visible.
        CustomAdapter adapter = new CustomAdapter(this, rosterParser.getData().getParticipants(), R.layout.xathletics_nuo_sportsroster_row);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        setListPositon();
    }

    @Override
    public void onFeedRetrevied(int responseCode) {
        // A 200 with participants builds the list, a 200 with none hides the spinner and shows a
        // toast, and any other code hides the spinner and shows dialog 1.
        if(responseCode == 200) {
            if(rosterParser.getData().getParticipants().size() > 0) {
                this.setList();
            } else {
                progressBar.setVisibility(View.GONE);

                Toast toast = Toast.makeText(this, R.string.athletics_roster_none, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(1);
        }
    }

    @Override
    protected String getCurrentCodeSegmentIdentifier() {
        return "athletics_roster";
    }

    /**
     * Row adapter for participants that shows each player's name and photo in the given row
     * layout.
     */
    class CustomAdapter extends ArrayAdapter<Roster.Participant> {
        int resourceID;

        CustomAdapter(Context context, List<Roster.Participant> objects, int resource) {
            super(context, resource, objects);
            resourceID = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Inflates only when no recycled row is offered; a recycled row still shows old
                // content, so every field below is set on each call.
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resourceID, null);
            }

            // unless the wheel bottom bar is used, give the last row bottom padding
            if (bottomBarType != R.layout.ui_bottombar_wheel) {
                // The last row gets 40 dp of bottom padding, e.g. 120 pixels at density 3 after
                // the int cast; other rows are reset to zero so a recycled former last row does
                // not keep it.
                if(position == (getCount()-1)){
                    convertView.setPadding(0, 0, 0, (int) (ApplicationController.density * 40));
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }
            }

            TextView label = (TextView)convertView.findViewById(R.id.xathletics_rosterrow_label);
            label.setText(getItem(position).getName());

            ImageView picIcon = (ImageView) convertView.findViewById(R.id.xathletics_rosterrow_picIcon);
            // Glide loads the participant's image URL, scales it to fit centred, and keeps every
            // cache variant on disk.
            Glide.with(context).load(getItem(position).getImageURL()).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(picIcon);

            return context.getCustomRow(context, convertView);
        }

    }

}
