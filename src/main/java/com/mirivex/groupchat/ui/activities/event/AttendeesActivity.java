/*
 * Shows who answered an event's invitation, split into four response groups (yes, no, maybe,
 * unknown) with one tab per group and a shared list below. onCreate reads the event and group id
 * from the extras and binds the views. onResume then requests the attendee feed, and
 * onGsonReceived stores the reply in the attendees field, fills the four counts and shows the yes
 * list. Tapping a tab calls updateViews to highlight it and swaps the list's adapter for that
 * group's users. The attendees field is the state shared between the download callback and the tab
 * clicks, so a tap shows whatever reply was stored last.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Attendees;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.ui.adapters.AttendeesAdapter;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class AttendeesActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener {

    /**
     * Tab containers; a click on any of them goes to onClick, which tells them apart by view id.
     */
    private LinearLayout layoutYes, layoutNo, layoutMaybe, layoutUnknown;
    /**
     * Label and count text per tab; updateViews recolors all eight together, and onGsonReceived
     * writes only the count views.
     */
    private TextView tvYes, tvNo, tvMaybe, tvUnknown, tvYesCount, tvNoCount, tvMaybeCount, tvUnknownCount;
    /**
     * Event passed in by the caller; getAttendees reads its event id for the request.
     */
    private GroupEvents.Event event;
    /**
     * Group id from the extras, sent as the gid parameter.
     */
    private String groupId;
    /**
     * Latest reply from the feed, read by onClick when switching tabs; getAttendees replaces it
     * with a fresh object before each request.
     */
    private Attendees attendees;
    /**
     * Rebuilt on every tab switch and after each load rather than updated in place.
     */
    private AttendeesAdapter adapter = null;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_event_attendees);
        setActivityTitle("Attendees");

        // Without extras, event and groupId keep their null defaults.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
	        event = (GroupEvents.Event) bundle.getParcelable("event");
            groupId = bundle.getString("group_id");
        }
        // Must follow setContentPane, because initView finds its views in that layout.
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the foreground, including just after onCreate, so counts and
        // lists are reloaded each time.
        getAttendees();
    }

	@Override
	public void onClick(View view) {
        // Each branch follows the same pattern: highlight the tab, then show the list if that
        // group has users, or hide the list otherwise. Index 0 is yes, 1 no, 2 maybe and 3
        // unknown, matching the cases in updateViews.
        try {
		int i = view.getId();
		if (i == R.id.layout_yes) {
			updateViews(0);
            // Covers taps before any reply arrives and replies that lack this group; in both cases
            // the list is hidden.
            if (attendees != null && attendees.getYesData() != null) {
                if (attendees.getYesData().getUserinfo() != null && !attendees.getYesData().getUserinfo().isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // A new adapter over this group's user list replaces the previous one, so the
                    // list shows only the chosen group.
                    adapter = new AttendeesAdapter(attendees.getYesData().getUserinfo());
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }

		} else if (i == R.id.layout_no) {
			updateViews(1);
            if (attendees != null && attendees.getNoData() != null) {
                if (attendees.getNoData().getUserinfo() != null && !attendees.getNoData().getUserinfo().isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter = new AttendeesAdapter(attendees.getNoData().getUserinfo());
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
		} else if (i == R.id.layout_maybe) {
			updateViews(2);
            if (attendees != null && attendees.getMayBeData() != null) {
                if (attendees.getMayBeData().getUserinfo() != null && !attendees.getMayBeData().getUserinfo().isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter = new AttendeesAdapter(attendees.getMayBeData().getUserinfo());
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
		} else if (i == R.id.layout_unknown) {
			updateViews(3);
            if (attendees != null && attendees.getUnKnownData() != null) {
                if (attendees.getUnKnownData().getUserinfo() != null && !attendees.getUnKnownData().getUserinfo().isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter = new AttendeesAdapter(attendees.getUnKnownData().getUserinfo());
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
		}
        } catch (Exception ignored) {
            showSnackBar("Something went wrong, try later.");
        }
	}

	@Override
	public void onGsonReceived(Object o, int i) {
        // Hidden first, so the spinner stops even when the reply cannot be used.
        progressBar.setVisibility(View.GONE);

        try {
            // An object of another type throws a ClassCastException here, which the catch below
            // turns into the snackbar.
            attendees = (Attendees) o;
            // Only an rc of 0 updates the screen; any other code leaves the earlier counts and
            // list in place.
            if (attendees != null && attendees.getRc() == 0) {
                if (attendees.getYesData() != null) {
                    // A missing or blank count leaves the label's current text untouched instead
                    // of blanking it.
                    if (attendees.getYesData().getYesCount() != null && !attendees.getYesData().getYesCount().isEmpty()) {
                        tvYesCount.setText(attendees.getYesData().getYesCount());
                    }

                    // The yes group's list is shown by default after each load. updateViews is not
                    // called here, so the tab colors stay as they were.
                    if (attendees.getYesData().getUserinfo() != null && !attendees.getYesData().getUserinfo().isEmpty()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        adapter = new AttendeesAdapter(attendees.getYesData().getUserinfo());
                        mRecyclerView.setAdapter(adapter);
                        tvYesCount.setText(attendees.getYesData().getYesCount());
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }

                // For the other three groups only the counts are set here; their lists are built
                // when their tab is tapped.
                if (attendees.getNoData() != null) {
                    if (attendees.getNoData().getNoCount() != null && !attendees.getNoData().getNoCount().isEmpty()) {
                        tvNoCount.setText(attendees.getNoData().getNoCount());
                    }
                }

                if (attendees.getMayBeData() != null) {
                    if (attendees.getMayBeData().getMaybeCount() != null && !attendees.getMayBeData().getMaybeCount().isEmpty()) {
                        tvMaybeCount.setText(attendees.getMayBeData().getMaybeCount());
                    }
                }

                if (attendees.getUnKnownData() != null) {
                    if (attendees.getUnKnownData().getUnknownCount() != null && !attendees.getUnKnownData().getUnknownCount().isEmpty()) {
                        tvUnknownCount.setText(attendees.getUnKnownData().getUnknownCount());
                    }
                }
            }
        } catch (Exception ignored) {
            showSnackBar("Something went wrong, try later.");
        }
    }

    /**
     * Binds all views, sets up the list as a vertical linear list with dividers, shows the spinner
     * and registers this activity as the click listener for the four tabs.
     */
    private void initView() {
        layoutYes = (LinearLayout) findViewById(R.id.layout_yes);
        layoutNo = (LinearLayout) findViewById(R.id.layout_no);
        layoutMaybe = (LinearLayout) findViewById(R.id.layout_maybe);
        layoutUnknown = (LinearLayout) findViewById(R.id.layout_unknown);

        tvYes = (TextView) findViewById(R.id.tv_yes);
        tvNo = (TextView) findViewById(R.id.tv_no);
        tvMaybe = (TextView) findViewById(R.id.tv_maybe);
        tvUnknown = (TextView) findViewById(R.id.tv_unknown);
        tvYesCount = (TextView) findViewById(R.id.tv_yes_count);
        tvNoCount = (TextView) findViewById(R.id.tv_no_count);
        tvMaybeCount = (TextView) findViewById(R.id.tv_maybe_count);
        tvUnknownCount = (TextView) findViewById(R.id.tv_unknown_count);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of the parent.
        mRecyclerView.setHasFixedSize(true);

        // Stays visible until onGsonReceived hides it.
        progressBar.setVisibility(View.VISIBLE);

        layoutYes.setOnClickListener(this);
        layoutNo.setOnClickListener(this);
        layoutMaybe.setOnClickListener(this);
        layoutUnknown.setOnClickListener(this);

    }

    /**
     * Builds the query from the instance name, the current user id, the group id and the event id,
     * then turns it into a feed URL. The download task is given this activity as its listener, so
     * the reply arrives in onGsonReceived.
     */
    private void getAttendees() {
        progressBar.setVisibility(View.VISIBLE);

	    ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
	    parms.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
	    parms.add(new BasicNameValuePair("uid", Constants.GroupUID));
        parms.add(new BasicNameValuePair("gid", groupId));
        // Needs the event from the extras; the request cannot be built without it.
        parms.add(new BasicNameValuePair("eid", event.getEventId()));

	    String url = Constants.buildFeedUrl(this, R.string.group_events_results_feed, parms);
	    // Reset before the request, so a tab tapped while loading sees this fresh object rather
	    // than the previous reply.
	    attendees = new Attendees();
        new DownloadOrRetreiveTask(this, "group_members", null, "group_members", url, attendees, Attendees.class, true, this).execute();
    }

    /**
     * Gives the selected tab the highlight background with white text, and the other three a
     * bordered background with blue text. An index outside 0 to 3 changes nothing.
     */
    private void updateViews(int i) {
        switch (i) {
            case 0:
                layoutYes.setBackgroundColor(getResources().getColor(R.color.group_chat_hilite_color));
                layoutNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutMaybe.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutUnknown.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                tvYes.setTextColor(getResources().getColor(R.color.white));
                tvNo.setTextColor(getResources().getColor(R.color.blue));
                tvMaybe.setTextColor(getResources().getColor(R.color.blue));
                tvUnknown.setTextColor(getResources().getColor(R.color.blue));
                tvYesCount.setTextColor(getResources().getColor(R.color.white));
                tvNoCount.setTextColor(getResources().getColor(R.color.blue));
                tvMaybeCount.setTextColor(getResources().getColor(R.color.blue));
                tvUnknownCount.setTextColor(getResources().getColor(R.color.blue));
                break;

            case 1:
                layoutYes.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutNo.setBackgroundColor(getResources().getColor(R.color.group_chat_hilite_color));
                layoutMaybe.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutUnknown.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                tvYes.setTextColor(getResources().getColor(R.color.blue));
                tvNo.setTextColor(getResources().getColor(R.color.white));
                tvMaybe.setTextColor(getResources().getColor(R.color.blue));
                tvUnknown.setTextColor(getResources().getColor(R.color.blue));
                tvYesCount.setTextColor(getResources().getColor(R.color.blue));
                tvNoCount.setTextColor(getResources().getColor(R.color.white));
                tvMaybeCount.setTextColor(getResources().getColor(R.color.blue));
                tvUnknownCount.setTextColor(getResources().getColor(R.color.blue));
                break;

            case 2:
                layoutYes.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutMaybe.setBackgroundColor(getResources().getColor(R.color.group_chat_hilite_color));
                layoutUnknown.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                tvYes.setTextColor(getResources().getColor(R.color.blue));
                tvNo.setTextColor(getResources().getColor(R.color.blue));
                tvMaybe.setTextColor(getResources().getColor(R.color.white));
                tvUnknown.setTextColor(getResources().getColor(R.color.blue));
                tvYesCount.setTextColor(getResources().getColor(R.color.blue));
                tvNoCount.setTextColor(getResources().getColor(R.color.blue));
                tvMaybeCount.setTextColor(getResources().getColor(R.color.white));
                tvUnknownCount.setTextColor(getResources().getColor(R.color.blue));
                break;

            case 3:
                layoutYes.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutMaybe.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black1));
                layoutUnknown.setBackgroundColor(getResources().getColor(R.color.group_chat_hilite_color));
                tvYes.setTextColor(getResources().getColor(R.color.blue));
                tvNo.setTextColor(getResources().getColor(R.color.blue));
                tvMaybe.setTextColor(getResources().getColor(R.color.blue));
                tvUnknown.setTextColor(getResources().getColor(R.color.white));
                tvYesCount.setTextColor(getResources().getColor(R.color.blue));
                tvNoCount.setTextColor(getResources().getColor(R.color.blue));
                tvMaybeCount.setTextColor(getResources().getColor(R.color.blue));
                tvUnknownCount.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }
}
