/*
 * Opens no list of its own: onCreate starts the saints download. On a 200 result with at least one
 * saint, it launches SaintDetails with the full set and isMRU true, without a transition
 * animation, then finishes so that back does not return here. An empty or null result shows dialog
 * 0, and any other status shows dialog 1.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Saints;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class FaithSaintLanding extends BaseFrameActivity implements OnGsonRetreivedListener {

    private Saints saints;
    private DownloadOrRetreiveTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.saintofday_heading);
        progressBar.setVisibility(View.VISIBLE);
        retreiveFeed();
    }


    protected void retreiveFeed() {

        progressBar.setVisibility(View.VISIBLE);
        // Saints is still null on the first call from onCreate, so this path downloads; the else
        // branch replays data already held.
        if (saints == null || saints.getSaints().isEmpty()) {
            task = new DownloadOrRetreiveTask(this, "saints", null, "saints",
                    Utils.buildFeedUrl(this, R.string.faithsaint), saints, Saints.class,
                    false, this);
            task.execute();
        } else
            onGsonReceived(saints, 200);

    }

    @Override
    public void onGsonReceived(Object G, int status) {
        if (status == 200) {
            saints = (Saints) G;
            if (saints != null && !saints.getSaints().isEmpty()) {
                // Go straight to the saint details and close this landing screen
                if (!saints.getSaints().isEmpty()) {
                    Intent i = new Intent(FaithSaintLanding.this,
                            SaintDetails.class);
                    // The flag and the zero transition below together keep the hop to the details
                    // screen from animating.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("saints",saints);
                    i.putExtra("isMRU", true);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }
            } else {
                showDialog(0);
            }
        } else {
            showDialog(1);
        }
    }



}
