/*
 * Shows the radio stations from a downloaded feed as a swipeable gallery with page dots, and
 * drives a separate playback service that does the streaming. On resume the feed is fetched, or
 * taken from the parser's cache, and processFeed builds the dots and the gallery adapter; each
 * row's getView reads the shared static service state to pick play or pause icons, a loading
 * indicator and the animated wave. Play taps go through onClickPlay, which starts, pauses, resumes
 * or switches stations on the service, running player setup on a background thread. Service
 * callbacks, broadcast receivers and the one-second animation thread all report back as messages
 * to one Handler, which updates the views. While a station plays, song metadata is polled every 15
 * seconds.
 */
package com.talredex.Mirivex.Radio.Activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Model.RadioMeta;
import com.talredex.Mirivex.Radio.Parser.RadioFeedParser;
import com.talredex.Mirivex.Radio.Service.PlaybackService;
import com.talredex.Mirivex.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RadioActivity extends BaseFrameActivity implements OnFeedRetreivedListener, OnGsonRetreivedListener
{
    /**
     * Message codes understood by handler; the service connection, the receivers, PlayerInitiate
     * and CountDownThread each send one of these instead of touching views directly.
     */
    private static final int SERVICE_CONNECTED = 0;
    private static final int UPDATE_BUTTONS = 1;
    private static final int SERVICE_ERROR = 2;
    private static final int SERVICE_CLOSED = 3;
    private static final int UPDATE_RADIO_DISPLAY = 4;
    private static final String TAG = "RadioActivity";
    /**
     * Set when handler processes SERVICE_CONNECTED; onClickPlay defers playback while it is false.
     */
    private boolean isServiceConnected;
    /**
     * Set when play is tapped before the service is usable; the SERVICE_CONNECTED case consumes it
     * by starting PlayerInitiate and clearing it.
     */
    private boolean isPendingPlayOn;
    /**
     * Static, so every instance of this activity shares one service reference and it outlives
     * recreation; null until onServiceConnected runs.
     */
    private static PlaybackService player;
    protected HashMap<String, Integer> logoTokens = new HashMap<String, Integer>();
    protected HashMap<String, Integer> bgTokens = new HashMap<String, Integer>();
    private static final int DEFAULT_RADIO_BACKGROUND = R.drawable.radiobckgrd;
    private RadioDetails radio;// currently selected radio station
    private String radioMetaUrl;
    private ServiceConnection conn;
    private RadioMeta radioMeta;
    private String currentSong;
    private DownloadOrRetreiveTask downloadTask;
    private RadioFeedParser radioFeedParser;
    /**
     * Position last reported by onItemSelected; onClickPlay and fetchRadioMetaData both index the
     * parsed feed with it.
     */
    private int currentDisplayedRadioIndex;
    /**
     * Module id sent as the mid query parameter and used in the cache keys of both the feed and
     * the metadata downloads.
     */
    private int callingFromModule;
    /**
     * Row view of the playing station, set in getView; the wave animation draws into it.
     */
    private View currentPlayerView;
    private CountDownThread countDownThread;
    /**
     * Wave animation phase, cycling 0, 1, 2; destroyCounterThread sets it to -1 so the next tick
     * lands on 0.
     */
    private int counter;
    private ArrayList<ImageView> waves;
    private Gallery radioGallery;
    private RadioGalleryAdapter adapter;

    private LinearLayout dotsLayout;
    private ImageView[] imgDots;
    private int radioStationCount;
    /**
     * Play button of the row bound most recently by getView; chantListener swaps its image when it
     * pauses the radio.
     */
    private ImageView imgBtnPlay;

    /**
     * Each receiver only forwards a message code to handler; all four are registered in
     * attachToService and unregistered in onDestroy.
     */
    private PlayBackCloseReceiver closeReceiver = new PlayBackCloseReceiver();
    private PlayBackUpdateReceiver updateReceiver = new PlayBackUpdateReceiver();
    private PlayBackErrorReceiver errorReceiver = new PlayBackErrorReceiver();
    private PlayBackStopReceiver stopReceiver = new PlayBackStopReceiver();

    public RadioActivity()
    {
        // Runs before onCreate, so retreiveFeed can query the parser on the first onResume.
        radioFeedParser = new RadioFeedParser();
        bgTokens.put("default", DEFAULT_RADIO_BACKGROUND);
        waves = new ArrayList<ImageView>();
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // The starting station comes from the launching intent; its URL is later matched against
        // the feed to choose the initially selected gallery item.
        Bundle extras = getIntent().getExtras();
        radio = new RadioDetails();
        radio.setTitle(extras.getString("RADIO_TITLE"));
        radio.setUrl(extras.getString("RADIO_URL"));
        radio.setImageName(extras.getString("RADIO_IMAGE"));
        setContentPane(R.layout.radio_radioactivity_main);
        setActivityTitle(R.string.radio_text);
        callingFromModule = this.getIntent().getIntExtra("ModuleID", ActivityPicker.RADIO);
        // Binding starts here, but player stays null until the asynchronous connection callback
        // fires, so early play taps are deferred through isPendingPlayOn.
        attachToService();

        getBottomBar().getMusic().setOnClickListener(chantListener);
        progressBar.setVisibility(View.INVISIBLE);

        dotsLayout = (LinearLayout) findViewById(R.id.radio_main_dotslayout_ll);
        radioGallery = (Gallery) findViewById(R.id.radio_main_radiogallery);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(21);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume; when the parser already holds stations this rebuilds the gallery
        // from them without downloading.
        retreiveFeed();
    }

    /**
     * Pauses the stream only when it is actually playing and stops metadata polling; the service
     * stays bound and nothing else is reset.
     */
    public void pause()
    {
        if (player != null)
        {
            if (player.isPlaying())
            {
                player.pause();
            }
        }
        handler.removeCallbacks(metaDataFetch);
    }

    private void retreiveFeed()
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mid", callingFromModule + ""));
        String constructedUrl = Utils
                .buildFeedUrl(RadioActivity.this, R.string.radioFeed, params);

        // A null or empty result triggers the download task, which reports back through
        // onFeedRetrevied; otherwise the cached stations are reprocessed by calling that callback
        // directly with 200.
        if (radioFeedParser.getParsedData() == null || radioFeedParser.getParsedData().size() == 0)
        {
            downloadTask = new DownloadOrRetreiveTask(RadioActivity.this, "Radio_"
                    + callingFromModule, null, constructedUrl, radioFeedParser, false, this);
            downloadTask.execute();
            progressBar.setVisibility(View.VISIBLE);
        } else
        {
            onFeedRetrevied(200);
        }
    }

    private void processFeed()
    {
        // Dot size is 10 dp converted to pixels for this screen's density; the margins below are
        // raw pixels.
        int dipHeightAndWidth = 10;//default
        dipHeightAndWidth = Utils.dipConverter(this.context, dipHeightAndWidth);

        // Size and margins of the page indicator dots
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipHeightAndWidth, dipHeightAndWidth);
        params.setMargins(0, 20, 5, 0);

        if (dotsLayout != null)
        {
            // Clearing first matters because processFeed runs on every resume and after each play
            // tap, and would otherwise append another full row of dots.
            dotsLayout.removeAllViews();
        }

        radioStationCount = radioFeedParser.getParsedData().size();

        // With one station or none no dots are created and imgDots keeps its previous value;
        // resetDots checks the same count before touching it.
        if (radioStationCount > 1)
        {
            imgDots = new ImageView[radioStationCount];

            for (int i = 0; i < imgDots.length; i++)
            {
                imgDots[i] = new ImageView(this);

                // The first dot starts selected to match the gallery's initial position;
                // onItemSelected moves the highlight afterwards.
                if (i == 0)
                {
                    imgDots[i].setImageResource(R.drawable.radio_select);
                    imgDots[i].setColorFilter(Color.parseColor("#414141"), PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    imgDots[i].setImageResource(R.drawable.radio_empty);
                    imgDots[i].clearColorFilter();
                }

                dotsLayout.addView(imgDots[i], params);
            }
        }

        // A new adapter is created on every call, replacing the previous one and its rows.
        adapter = new RadioGalleryAdapter(this, R.layout.radio_radioactivity_gallery_view,
                radioFeedParser.getParsedData());

        radioGallery.setAdapter(adapter);
        radioGallery.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        radioGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
            {
                // Only the displayed position is recorded; swiping does not change what is playing
                // until play is tapped.
                currentDisplayedRadioIndex = arg2;
                resetDots(arg2, radioStationCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // With accessibility enabled, tapping the whole gallery item also goes through
        // onClickPlay.
        if (ApplicationController.isAccessibilityEnabled())
        {
            radioGallery.setOnItemClickListener(radioListener);
        }
        if (radio.getUrl() != null)
        {
            // We are getting the selected radio url from Home screen
            // Get the radio index from arraylist and set that as the default selected
            int index = 0;
            // Linear search for the station whose URL matches the one passed in. Example: with
            // URLs A, B, C and B requested, the loop breaks with index 1. If none match, index
            // ends equal to the station count and that value is passed to setSelection.
            for (RadioDetails details : radioFeedParser.getParsedData())
            {
                if (details.getUrl().equals(radio.getUrl()))
                {
                    break;
                }
                index++;
            }
            radioGallery.setSelection(index);
        }
    }

    void notifyDataSetChanged()
    {
        // Refreshes by re-running retreiveFeed, which with cached data rebuilds dots, adapter and
        // selection through processFeed; onClickPlay calls it so the play and pause icons follow
        // the new state.
        retreiveFeed();
    }

    private void resetDots(int selectedPos, int stationCount)
    {
        // Gives the selected position the tinted select drawable and every other dot the empty
        // one; the count check keeps it off imgDots when processFeed built none.
        if (stationCount > 1)
        {
            for (int i = 0; i < imgDots.length; i++)
            {
                if (i == selectedPos)
                {
                    imgDots[i].setImageResource(R.drawable.radio_select);
                    imgDots[i].setColorFilter(Color.parseColor("#414141"),
                            PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    imgDots[i].setImageResource(R.drawable.radio_empty);
                    imgDots[i].clearColorFilter();
                }
            }
        }
    }

    /**
     * Started on a fresh thread each time so the service's setRadioDetails and listen calls run
     * off the handler's thread; each of the three caught exceptions becomes SERVICE_ERROR, which
     * hides the spinner and shows dialog 0.
     */
    private class PlayerInitiate implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                Timber.d("Initiating...");
                // The service is told the station before listen, so getView can compare its URL
                // with each row while the stream prepares.
                player.setRadioDetails(radio);
                player.listen(radio.getUrl());
            } catch (IllegalArgumentException e)
            {
                Timber.d("@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            } catch (IllegalStateException e)
            {
                Timber.d("@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            } catch (IOException e)
            {
                Timber.d("@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            }
        }
    }

    /**
     * Sends UPDATE_RADIO_DISPLAY to handler about once a second while active, which advances the
     * wave animation.
     */
    private class CountDownThread extends Thread
    {
        private boolean isActive;

        public CountDownThread()
        {
        }

        public void setActive(boolean active)
        {
            this.isActive = active;
        }

        @Override
        public void run()
        {
            while (isActive)
            {
                // An interrupt only cuts the sleep short; the loop then rechecks isActive, which
                // destroyCounterThread clears before interrupting.
                try
                {
                    sleep(1000);
                    handler.sendEmptyMessage(UPDATE_RADIO_DISPLAY);
                } catch (InterruptedException ex)
                {
                }
            }
        }
    }

    /**
     * Posted to handler so fetches can be queued, delayed and cancelled with removeCallbacks;
     * onGsonReceived reschedules it, which forms the polling loop.
     */
    private Runnable metaDataFetch = new Runnable()
    {

        @Override
        public void run()
        {
            fetchRadioMetaData();
        }
    };

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper;
     * every state change from other threads and from the receivers is funnelled through here.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SERVICE_CONNECTED:
                    isServiceConnected = true;
                    // A play tap made before binding is honoured now, on a new PlayerInitiate
                    // thread.
                    if (isPendingPlayOn)
                    {
                        new Thread(new PlayerInitiate()).start();
                        isPendingPlayOn = false;
                    }

                    // Rows are rebound so their icons reflect the service state that is now
                    // readable.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case SERVICE_CLOSED:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;

                case UPDATE_BUTTONS:
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // Reached both from the service's ERROR broadcast and from exceptions in
                // PlayerInitiate.
                case SERVICE_ERROR:
                    progressBar.setVisibility(View.INVISIBLE);
                    showDialog(0);
                    break;

                case UPDATE_RADIO_DISPLAY:
                    // Advances the wave phase modulo 3. Example: from -1 after a reset the ticks
                    // give 0, 1, 2, 0, and each value picks which wave image is visible.
                    counter++;
                    counter = counter % 3;
                    if (adapter != null)
                    {
                        adapter.updateRadioDisplay(currentPlayerView, counter);
                    }
                    break;
            }
        }
    };

    /**
     * STOP and UPDATE broadcasts both only rebind the gallery rows.
     */
    private class PlayBackStopReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(UPDATE_BUTTONS);
        }

    }

    private class PlayBackCloseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(SERVICE_CLOSED);
        }
    }

    private class PlayBackErrorReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(SERVICE_ERROR);
        }
    }

    private class PlayBackUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(UPDATE_BUTTONS);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        handler.removeCallbacks(metaDataFetch);
        // The phase is saved around destroyCounterThread, which sets it to -1, so a later restart
        // continues from the same wave.
        int touchedPosition = counter;
        destroyCounterThread();
        counter = touchedPosition;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyCounterThread();
        handler.removeCallbacks(metaDataFetch);
        // Each call here undoes one made in attachToService; unbinding goes through the
        // application context because that is where the binding was made.
        getApplicationContext().unbindService(conn);
        unregisterReceiver(closeReceiver);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(errorReceiver);
        unregisterReceiver(stopReceiver);
    }

    private void attachToService()
    {
        Intent i = new Intent(this, PlaybackService.class);

        // onServiceConnected fills the static player and signals SERVICE_CONNECTED; disconnection
        // is only logged, so player keeps its last reference.
        conn = new ServiceConnection()
        {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                player = ((PlaybackService.ServiceBinder) service).getService();
                handler.sendEmptyMessage(SERVICE_CONNECTED);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                Timber.d("Service Disconnected");
            }
        };

        // Starting the service before binding with flags 0 keeps it running after this activity
        // unbinds, so playback can continue after the screen closes.
        getApplicationContext().startService(i);
        getApplicationContext().bindService(i, conn, 0);
        // Each receiver listens for one action string, routed to CLOSE, UPDATE, ERROR and STOP
        // handling respectively.
        registerReceiver(this.closeReceiver,
                new IntentFilter("com.mirivex.TestRadio.PlaybackService.CLOSE"));
        registerReceiver(this.updateReceiver, new IntentFilter("com.mirivex.TestRadio.PlaybackService.UPDATE"));
        registerReceiver(this.errorReceiver,
                new IntentFilter("com.mirivex.TestRadio.PlaybackService.ERROR"));
        registerReceiver(this.stopReceiver,
                new IntentFilter("com.mirivex.TestRadio.PlaybackService.STOP"));
    }

    /**
     * Binds one gallery page per station and is itself the click listener for each page's play
     * button, forwarding taps to onClickPlay.
     */
    public class RadioGalleryAdapter extends ArrayAdapter<RadioDetails> implements
            android.view.View.OnClickListener
    {
        private int resourceID;

        public RadioGalleryAdapter(Context ctxt, int textViewResourceId, List<RadioDetails> objects)
        {
            super(ctxt, textViewResourceId, objects);
            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent)
        {
            // Reuses the recycled view when one is given; the layout is inflated only for a fresh
            // row.
            View rowView = contentView;
            if (null == contentView)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(resourceID, parent, false);
            }

            RadioDetails details = getItem(position);

            TextView radioTitle = (TextView) rowView.findViewById(R.id.tv_radio_gallery_radiotitle);
            radioTitle.setText(details.getTitle());

            // Titles over 10 characters get 50 dp of left padding, others none; setting zero
            // explicitly matters because recycled views keep earlier padding.
            if (details.getTitle().length() > 10)
            {
                radioTitle.setPadding(Utils.dipConverter(RadioActivity.this.context, 50), 0, 0, 0);
            }
            else
            {
                radioTitle.setPadding(0, 0, 0, 0);
            }

            imgBtnPlay = (ImageView) rowView.findViewById(R.id.iv_radio_gallery_btnplay);

            imgBtnPlay.setClickable(true);
            imgBtnPlay.setOnClickListener(this);
            // The position tag is set, but onClickPlay acts on currentDisplayedRadioIndex, the
            // gallery's selected item.
            imgBtnPlay.setTag(position);
            Utils.enableFocus(RadioActivity.this.context, imgBtnPlay);

            // Focus moving right from the top bar's left arrow goes to the play button, for
            // keyboard and accessibility navigation.
            View progressBarContainer = findViewById(R.id.common_topbar_leftarrow);
            progressBarContainer.setNextFocusRightId(R.id.iv_radio_gallery_btnplay);

            setFocusFlowToBB(imgBtnPlay, R.id.iv_radio_gallery_btnplay);

            View progressBar = rowView.findViewById(R.id.radio_gallery_progressBar_ll);

            // While the service is still preparing, only the row whose URL matches the service's
            // station shows its loading indicator.
            if (player != null)
            {
                if (!player.isPrepared())
                {
                    PlaybackService pService = player;
                    if (pService.getRadioDetails() != null)
                    {
                        if (!pService.getRadioDetails().getUrl().equals(details.getUrl()))
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // During playback the playing station's row shows pause, becomes currentPlayerView and
            // starts the animation thread if none runs; other rows show play and draw wave 1 into
            // currentPlayerView. metaDataFetch is also posted, so every bind while playing queues
            // metadata fetches.
            if (player != null)
            {
                if (player.isPlaying())
                {
                    handler.post(metaDataFetch);
                    handler.post(metaDataFetch);

                    if (!player.getRadioDetails().getUrl().equals(details.getUrl()))
                    {
                        imgBtnPlay.setImageDrawable((getApplicationContext().getResources()
                                .getDrawable(R.drawable.radioplaybutton)));
                        progressBar.setVisibility(View.INVISIBLE);
                        updateRadioDisplay(currentPlayerView, 1);
                    }
                    else
                    {
                        imgBtnPlay.setImageDrawable((getApplicationContext().getResources()
                                .getDrawable(R.drawable.radiopausebutton)));
                        progressBar.setVisibility(View.INVISIBLE);
                        currentPlayerView = rowView;

                        if (countDownThread == null)
                        {
                            startCounterThread();
                        }
                    }
                }
                else if (player.isPaused())
                {
                    // For a paused stream only the matching row changes: it shows play and the
                    // animation thread is stopped.
                    if (player.getRadioDetails().getUrl().equals(details.getUrl()))
                    {
                        imgBtnPlay.setImageDrawable((getApplicationContext().getResources()
                                .getDrawable(R.drawable.radioplaybutton)));
                        progressBar.setVisibility(View.INVISIBLE);
                        destroyCounterThread();
                    }
                }
            }
            return context.getCustomRow(RadioActivity.this.context, rowView);
        }

        /**
         * Shows exactly one of the row's three wave images, chosen by wave, which must be 0 to 2.
         * Any exception, such as a null contentView before any row has played, is caught and
         * ignored, so that frame is skipped.
         */
        void updateRadioDisplay(View contentView, int wave)
        {
            try
            {
                waves.clear();
                if (waves.isEmpty())
                {
                    waves.add((ImageView) contentView.findViewById(R.id.radio_gallery_wave1_iv));
                    waves.add((ImageView) contentView.findViewById(R.id.radio_gallery_wave2_iv));
                    waves.add((ImageView) contentView.findViewById(R.id.radio_gallery_wave3_iv));
                }

                for (ImageView waveImageView : waves)
                {
                    waveImageView.setVisibility(View.INVISIBLE);
                }

                ImageView animatingWaveImageView = waves.get(wave);
                animatingWaveImageView.setVisibility(View.VISIBLE);

                View container = contentView
                        .findViewById(R.id.radio_gallery_waves_fl);
                // Invalidating the wave container makes it redraw with the new visibility.
                container.invalidate();
            } catch (Exception exception)
            {

            }
        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.iv_radio_gallery_btnplay)
            {
                onClickPlay();
            }
        }

    }

    /**
     * Decides from the service state what a play tap means. Example: tapping the station already
     * playing pauses it and stops the animation; tapping it while paused resumes; tapping another
     * station stops the current stream and starts the new one on a PlayerInitiate thread. Before
     * the service is bound the request is only remembered in isPendingPlayOn.
     */
    private void onClickPlay()
    {
        ApplicationController.sendTrackerEvent("Played Radio", "Played Radio");
        // The tapped station is the one shown in the gallery; radio is overwritten so
        // PlayerInitiate plays it.
        radio = radioFeedParser.getParsedData().get(currentDisplayedRadioIndex);

        try
        {
            // A playing bottom-bar chant is stopped first so the two do not play together;
            // failures here are ignored.
            if (bb.getPlayer() != null)
            {
                if (bb.getPlayer().isPlaying())
                {
                    bb.stopChant();
                }
            }
        } catch (Exception ex)
        {
            // chant not playing. no issues
        }

        if (player == null)
        {
            isPendingPlayOn = true;
        }
        else if (player.getRadioDetails() != null
                && player.getRadioDetails().getUrl().equals(radio.getUrl()))
        {
            if (!isServiceConnected)
            {
                isPendingPlayOn = true;
            }
            else
            {
                if (!player.isPrepared())//if stopped, restart!
                {
                    // A service that holds this station but is not prepared is started again, and
                    // metadata polling restarts with it.
                    new Thread(new PlayerInitiate()).start();
                    handler.post(metaDataFetch);
                }
                else
                {
                    if (player.isPlaying())
                    {
                        player.pause();
                        destroyCounterThread();
                    }
                    else if (player.isPaused())
                    {
                        player.play();
                        startCounterThread();
                    }
                }
            }
        }
        else
        {
            player.stop();
            new Thread(new PlayerInitiate()).start();
        }
        // Rebuilds the gallery so the icons follow the new state; the service may still be
        // changing on the PlayerInitiate thread, and its broadcasts trigger further rebinds.
        notifyDataSetChanged();

    }

    @Override
    public void onFeedRetrevied(int statusCode)
    {
        // Both a non-200 status and an empty station list end in dialog 0; its OK button calls
        // retreiveFeed again through onNoDataDialogOKClicked.
        if (statusCode == 200)
        {
            if (radioFeedParser.getParsedData().size() == 0)
            {
                progressBar.setVisibility(View.INVISIBLE);
                showDialog(0);
            }
            else
            {
                processFeed();
            }
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            showDialog(0);
        }
    }

    /**
     * Pads the title with a non-breaking space on each side, recursing until its width at 18 sp
     * exceeds the screen width plus 50. Example: if screenWidth is 480, each call adds two spaces
     * until the measured width passes 530, then the padded text is returned. Each call adds width,
     * so even an empty string eventually stops.
     */
    public String setSongInfo(String actualSongName)
    {
        Paint textPaint = new Paint();
        textPaint.setTextSize(Utils.spConverter(context, 18));
        float textWidth = textPaint.measureText(actualSongName);

        // Pad with non-breaking spaces until the text is wider than the screen
        if (textWidth <= ApplicationController.screenWidth + 50)
        {
            actualSongName = setSongInfo("\u00A0" + actualSongName + "\u00A0");
        }
        return actualSongName;
    }

    @Override
    protected void onNoDataDialogOKClicked()
    {
        retreiveFeed();
    }

    // Stops the wave animation thread and resets the counter
    void destroyCounterThread()
    {
        if (countDownThread != null)
        {
            countDownThread.setActive(false);
            // The interrupt wakes the thread from its sleep so it sees isActive false without
            // waiting out the second.
            countDownThread.interrupt();
            countDownThread = null;
            counter = -1;
        }
    }

    /**
     * Starts a new animation thread unconditionally; getView checks countDownThread first so it
     * does not start a second one.
     */
    void startCounterThread()
    {
        countDownThread = null;
        countDownThread = new CountDownThread();
        countDownThread.setActive(true);
        countDownThread.start();
    }

    private void fetchRadioMetaData()
    {

        // Requests metadata for the station at currentDisplayedRadioIndex by its guid; the parsed
        // RadioMeta arrives in onGsonReceived.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mid", callingFromModule + ""));
        params.add(new BasicNameValuePair("rid", radioFeedParser.getParsedData()
                .get(currentDisplayedRadioIndex).getGuid()));
        radioMetaUrl = Utils.buildFeedUrl(RadioActivity.this, R.string.radiometaurl, params);

        downloadTask = new DownloadOrRetreiveTask(context, "RadioMeta_" + callingFromModule, null,
                "RadioMeta", radioMetaUrl, radioMeta, RadioMeta.class, true, this);
        downloadTask.execute();
    }

    @Override
    public void onGsonReceived(Object result, int statusCode)
    {
        radioMeta = (RadioMeta) result;
        // Only a non-null result with status 200 keeps polling: pending fetches are cancelled and
        // one is scheduled 15 seconds later, so this path leaves at most one delayed fetch. A
        // failed fetch ends the loop until something posts metaDataFetch again.
        if (radioMeta != null)
        {
            if (statusCode == 200)
            {
                handler.removeCallbacks(metaDataFetch);
                handler.postDelayed(metaDataFetch, 15000);
                // currentSong is replaced with the padded title whenever the metadata string
                // differs from it.
                if (currentSong == null
                        || !currentSong.equals(radioMeta.getRadioMetaData().toString()))
                {
                    currentSong = setSongInfo(radioMeta.getRadioMetaData().toString());
                }
            }
        }
    }

    /**
     * Installed only when accessibility is enabled; a tap on the item acts like the play button.
     */
    private AdapterView.OnItemClickListener radioListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            onClickPlay();
        }
    };

    @Override
    protected void onBackButtonPressed(View button)
    {
        // Polling is cancelled before finishing so no delayed fetch runs against a closing
        // activity.
        handler.removeCallbacks(metaDataFetch);
        new BackButtonListener().finish((ApplicationController) this.getApplication(), this, "Radio");
    }

    /**
     * Bottom-bar music button: pauses the radio if playing and shows the play icon on imgBtnPlay,
     * then calls playChant when isChantplaying reports true and stopChant otherwise; any exception
     * in these steps is ignored before the bar is laid out again.
     */
    private View.OnClickListener chantListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            getBottomBar().refreshView();
            try
            {
                if (player != null)
                {
                    if (player.isPlaying())
                    {
                        player.pause();
                        imgBtnPlay.setImageDrawable((getApplicationContext().getResources()
                                .getDrawable(R.drawable.radioplaybutton)));
                    }
                }
                if (getBottomBar().isChantplaying())
                {
                    getBottomBar().playChant();
                }
                else
                {
                    getBottomBar().stopChant();
                }
            } catch (Exception ex)
            {

            }
            getBottomBar().getInflatedView().requestLayout();
        }
    };

}
