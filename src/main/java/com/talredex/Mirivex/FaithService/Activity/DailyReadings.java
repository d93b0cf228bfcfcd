/*
 * Shows daily readings and podcasts as tabs, loading the two feeds one after the other. onCreate
 * sets the title, then starts the readings load; its result arrives in onGsonReceived, which adds
 * a readings tab and then starts the podcast load. The podcast result arrives in podCastListener,
 * which uses the readings field set earlier to choose how the podcasts tab is added. The readings
 * and podcasts fields hold the parsed feeds between these steps.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.apache.http.HttpStatus;

import com.talredex.Mirivex.Common.Activity.BaseTabActivity;
import com.talredex.Mirivex.FaithService.Model.Podcasts;
import com.talredex.Mirivex.FaithService.Model.Readings;
import com.talredex.Mirivex.FaithService.View.DailyPodcastsTab;
import com.talredex.Mirivex.FaithService.View.DailyReadingsTab;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class DailyReadings extends BaseTabActivity implements OnGsonRetreivedListener {
	private Context context;

	private DownloadOrRetreiveTask task;

	private Readings readings;
	private Podcasts podcasts;

	private DailyReadingsTab readingsView;
	private DailyPodcastsTab podcastsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readingsView = new DailyReadingsTab(this);
		podcastsView = new DailyPodcastsTab(this);
		this.context = this;

		// A "Title" extra from the launching intent overrides the default heading string.
		String title = getIntent().getStringExtra("Title");

		if (title == null)
			setTitleText(getResources().getString(R.string.dailyreadings_heading));
		else
			setTitleText(title);

		retreiveFeed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		// Feed data already held in the field is handed straight to onGsonReceived without a
		// download. This activity is passed as the listener, so a downloaded result also comes
		// back through onGsonReceived.
		if (readings != null && !readings.getReadings().isEmpty()) {
			onGsonReceived(readings, HttpStatus.SC_OK);
		} else {

			task = new DownloadOrRetreiveTask(context, "readings", null, "readings",
					Utils.buildFeedUrl(context, R.string.faithreadings), readings, Readings.class, false, this);

			task.execute();
		}

	}

	private void retreivePodcastFeed() {
		// This mirrors the readings path, but it reports to podCastListener instead of this
		// activity.
		if (podcasts != null && !podcasts.getReadings().isEmpty()) {
			onGsonReceived(podcasts, HttpStatus.SC_OK);
		} else {

			task = new DownloadOrRetreiveTask(context, "podcasts", null, "podcasts",
					Utils.buildFeedUrl(context, R.string.faithpodcasts), podcasts, Podcasts.class, false,
					podCastListener);

			task.execute();
		}

	}

	/**
	 * Only an HTTP 200 response is used; any other code adds no podcasts tab.
	 */
	OnGsonRetreivedListener podCastListener = new OnGsonRetreivedListener() {

		@Override
		public void onGsonReceived(Object feeds, int code) {
			if (code == HttpStatus.SC_OK) {

				podcasts = (Podcasts) feeds;

				// When readings is already set, the podcasts tab is added with -1 and false;
				// otherwise it is added with 0 and true, the same arguments the readings tab uses.
				// readings can be set but empty, in which case no readings tab exists.
				if (readings != null && podcasts != null && !podcasts.getReadings().isEmpty()) {
					addTabToLayout(getResources().getString(R.string.podcasts), podcastsView, -1, false);

				} else if (podcasts != null && !podcasts.getReadings().isEmpty()) {
					addTabToLayout(getResources().getString(R.string.podcasts), podcastsView, 0, true);
				}

			}			
		}
	};

	@Override
	public void onGsonReceived(Object response, int code) {
		progressBar.setVisibility(View.GONE);
		if (code == HttpStatus.SC_OK) {
			// A 200 response with no body shows a toast and leaves readings unchanged.
			if (response == null) {
				Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
			} else {
				readings = (Readings) response;

				if (readings != null && !readings.getReadings().isEmpty()) {
					addTabToLayout(getResources().getString(R.string.readings), readingsView, 0, true);
				}
			}
		}
		// This runs on every outcome, including non-200 codes and a null body, so the podcast load
		// is attempted even when readings failed.
		retreivePodcastFeed();
	}
}
