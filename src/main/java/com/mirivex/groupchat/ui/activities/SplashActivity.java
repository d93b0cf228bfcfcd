/*
 * Shows a splash screen that checks a maintenance feed, downloads the config feed while animating
 * loading dots, and then routes to the welcome or group list screen. onResume starts the
 * maintenance download, or goes straight on when offline. onGsonReceived then either shows a
 * maintenance dialog or starts a worker thread followed by the config download. The worker polls
 * feedDownloadCompleted every 300 ms and posts to handler so the dot image advances on the UI
 * thread. It stops once getConfigFeed or configFeedListener sets the flag, or once the activity
 * finishes. startHomeActivity chooses the next screen from the stored uid and email values.
 */
package com.mirivex.groupchat.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.Common.Activity.BaseActivity;
import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnFeedRetreivedListener;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.APPMAINTENANCE;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MVERSION;
import com.mirivex.groupchat.mvp.data.Maintenaces;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.List;
import java.util.TimeZone;

public class SplashActivity extends BaseActivity implements OnGsonRetreivedListener {

    private ImageView loadingDots;
    /**
     * Nine animation frames. handleMessage cycles dotCounter through 0..8 and uses it as the index
     * into this array.
     */
    private Drawable[] loadingDotImages = new Drawable[9];
    protected int dotCounter;
    Handler handler;

    /**
     * Written on the main thread by getConfigFeed and configFeedListener, and polled by the worker
     * thread started in onGsonReceived to decide when to leave the splash.
     */
    private boolean feedDownloadCompleted = false;

    private ConfigFeedParser configFeedParser;
    private Maintenaces mMaintenaces;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);
        ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());
        DataManager.getInstance().setBoolean("app_launch", true);
        // The time zone check runs only when a group user id is set. Because the stored zone
        // defaults to the current one, a first launch counts as unchanged and simply stores it.
        if(!TextUtils.isEmpty(Constants.GroupUID)){
        String timezone= DataManager.getInstance().getString("key_timezone", TimeZone.getDefault().getID());
        if(!TextUtils.isEmpty(timezone) && timezone.equalsIgnoreCase(TimeZone.getDefault().getID())){
            DataManager.getInstance().setString("key_timezone", TimeZone.getDefault().getID());
        }else{
            // Time zone changed: reset event timestamps so events are fetched again
            DataManager.getInstance().setString("key_timezone", TimeZone.getDefault().getID());
            // On a zone change, each group returned for the user has its event timestamp reset to
            // "0". A null or empty list leaves nothing to reset.
            List<GroupMember> groupMembersList =  GroupDB.getInstance().getAllGroups(Constants.GroupUID);
            if(groupMembersList !=null && !groupMembersList.isEmpty()) {
                for (GroupMember member : groupMembersList) {
                    GroupDB.getInstance().addEventTimestamp(member.getGroupId(), "0");
                }
            }
        }
        }
        loadingDots = ((ImageView) findViewById(R.id.main_image));
        loadingDotImages[0] = getResources().getDrawable(R.drawable.dot_a);
        loadingDotImages[1] = getResources().getDrawable(R.drawable.dot_b);
        loadingDotImages[2] = getResources().getDrawable(R.drawable.dot_c);
        loadingDotImages[3] = getResources().getDrawable(R.drawable.dot_d);
        loadingDotImages[4] = getResources().getDrawable(R.drawable.dot_e);
        loadingDotImages[5] = getResources().getDrawable(R.drawable.dot_f);
        loadingDotImages[6] = getResources().getDrawable(R.drawable.dot_g);
        loadingDotImages[7] = getResources().getDrawable(R.drawable.dot_h);
        loadingDotImages[8] = getResources().getDrawable(R.drawable.dot_i);
        // The handler is created in onCreate, so its callback runs on the main thread even though
        // the messages are sent from the worker thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dotCounter++;
                // The modulo keeps the index in range: after frame 8 the counter goes to 9, then
                // wraps to 0. Each message advances exactly one frame.
                dotCounter %= 9;
                loadingDots.setImageDrawable(loadingDotImages[dotCounter]);
                loadingDots.invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the activity starts the maintenance check
        // again.
        if (Constants.isInternetAvailable()) {
            retrieveFeed();
        } else startHomeActivity();
    }

    private void getConfigFeed() {

        // A new parser is created on each call. If it already reports parsed data, the download is
        // skipped and the flag is set at once.
        configFeedParser = new ConfigFeedParser();
        if (configFeedParser.getParsedData() == null) {
            String url = Constants.buildFeedUrl(context, R.string.configFeed);

            DownloadOrRetreiveTask downloadOrRetreiveTask = new DownloadOrRetreiveTask(context,
                    "Config", null, url, configFeedParser, true, configFeedListener);
            downloadOrRetreiveTask.setCacheMode(false);
            downloadOrRetreiveTask.execute();
        } else {
            feedDownloadCompleted = true;
        }
    }

    OnFeedRetreivedListener configFeedListener = new OnFeedRetreivedListener() {

        @Override
        public void onFeedRetrevied(int httpStatus) {
            // Only status 200 completes the wait. Any other status shows a non-cancelable dialog
            // while the worker thread keeps polling.
            if (httpStatus == 200) {
                feedDownloadCompleted = true;
            } else {
                // The dialog is skipped when the activity is finishing. Any exception while
                // building or showing it becomes a toast, and the worker thread keeps waiting.
                if (!context.isFinishing()) {

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Internet");
                        builder.setCancelable(false);
                        builder.setMessage(getResources().getString(R.string.noDataMessage))
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry starts a fresh config download; the worker thread
                                        // is still polling, so a later 200 lets it continue.
                                        getConfigFeed();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onNoDataDialogCancelClicked();
                                        // Finishing here also ends the worker's loop through its
                                        // isFinishing check, so no next screen is opened.
                                        finish();
                                    }
                                });

                        AlertDialog noDataDialog = builder.create();
                        noDataDialog.show();
                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    };


    private void retrieveFeed() {
        String url;

        // An empty Maintenaces is given to the task. onGsonReceived replaces it with the parsed
        // object.
        mMaintenaces = new Maintenaces();
        url = "https://appserv.example/maint/offline_maint.json?";

        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "Maintenances", null, "Maintenances", url, mMaintenaces, Maintenaces.class, true, this);
        task.execute();
    }


    @Override
    public void onGsonReceived(Object object, int statusCode) {
        // A failed status or missing object goes directly to the next screen, so a failed
        // maintenance download does not block launch.
        if (statusCode == 200 && object != null) {


            mMaintenaces = (Maintenaces) object;
            if (mMaintenaces != null && mMaintenaces.getAPPMAINTENANCE() != null) {
                final APPMAINTENANCE appMaintanence = mMaintenaces.getAPPMAINTENANCE();
                List<MVERSION> listMVERSION = appMaintanence.getMVERSION();
                // The flag is reset before scanning so that a Try Again retry does not keep an
                // earlier result.
                isMaintenance = false;
                if (listMVERSION != null && !listMVERSION.isEmpty()) {
                    for (MVERSION item : listMVERSION) {
                        // Maintenance applies only when an entry's version equals "2.7" and its
                        // status is "1", and the first match ends the scan. For example, entries
                        // (2.6, 1) and (2.7, 0) leave maintenance off.
                        if ("2.7".equalsIgnoreCase(item.getMAINTENANCEVERSION()) && item.getMAINTENANCESTATUS().equalsIgnoreCase("1")) {
                            isMaintenance = true;
                            break;
                        }
                    }
                }

                if (isMaintenance) {
                    showAppMaintenanceAlert(appMaintanence.getMAINTENANCEMESSAGE());
                }else {
                    // Animate the loading dots until the config feed is done, then go on
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each pass sleeps 300 ms and then posts one empty message, about
                                // three frames per second. An interrupt ends the loop and falls
                                // through to the launch steps.
                                while (!feedDownloadCompleted && !isFinishing()) {
                                    Thread.sleep(300);
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (InterruptedException e) {
                            }
                            // If the activity is finishing, for example after Cancel in a dialog,
                            // the thread returns without opening another screen.
                            if (isFinishing()) {
                                return;
                            }
                            // The tracker id comes from the config feed when it parsed, and is set
                            // before the "App Launched" event is sent.
                            if (configFeedParser.getParsedData() != null) {
                                ApplicationController.TRACKER_ID = configFeedParser.getParsedData().getGaAccountCode();

                            }
                            ApplicationController.sendTrackerAppScreen(SplashActivity.this, "App Launched");
                            // This is called from the worker thread, after the config wait ends.
                            startHomeActivity();
                        }
                    }).start();

                    // getConfigFeed is called after the thread starts. When the parser already has
                    // data the flag is set here, and the worker leaves its loop on the next check,
                    // within about 300 ms.
                    getConfigFeed();
                }
            } else {
                startHomeActivity();
            }

        } else {
            startHomeActivity();
        }
    }

    /**
     * Set only by the scan in onGsonReceived. It decides between the maintenance dialog and the
     * normal launch.
     */
    private boolean isMaintenance = false;

    /**
     * Try Again dismisses the dialog and fetches the maintenance feed again through retrieveFeed.
     * Cancel closes the splash.
     */
    private void showAppMaintenanceAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                retrieveFeed();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void startHomeActivity(){
        // With no stored uid, the welcome screen opens.
        if (TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", ""))) {

            startActivity(new Intent(SplashActivity.this, GroupWelcome.class));
            finish();
        } else {

            // With a uid but no stored email while online, BackgroundUpdateIntentService is
            // started with update type 9 before the group list opens.
            if(TextUtils.isEmpty(DataManager.getInstance().getString("key_email", "")) && Constants.isInternetAvailable()){
                Intent intent =new Intent(SplashActivity.this, BackgroundUpdateIntentService.class);
                intent.putExtra("key_update_type", 9);
                startService(intent);
            }
            startActivity(new Intent(SplashActivity.this, GroupListActivity.class));
            // Both paths finish the splash so that going back does not return to it.
            finish();
        }
    }
}
