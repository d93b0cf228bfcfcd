/*
 * Android service that streams one radio URL through a single MediaPlayer kept for the life of the
 * service. Callers bind, get the instance through ServiceBinder, set the station with
 * setRadioDetails, then call listen; the player prepares in the background and onPrepared starts
 * playback. Three flags, isPrepared, isPlaying and isPaused, track the player, and each change is
 * announced by broadcast: UPDATE on listen, play and pause, STOP on stop and completion, ERROR on
 * a player error, CLOSE on destroy. An ongoing low-importance notification is shown while playing
 * and cancelled on pause, stop and error.
 */
package com.talredex.Mirivex.Radio.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Radio.Model.RadioDetails;

import java.io.IOException;

import timber.log.Timber;

/**
 * Plays a radio stream with MediaPlayer. Started and bound by RadioActivity; reports its state changes
 * through the UPDATE, STOP, ERROR and CLOSE broadcasts and shows a notification while playing.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String ACTION_UPDATE = "com.mirivex.TestRadio.PlaybackService.UPDATE";
    public static final String ACTION_STOP = "com.mirivex.TestRadio.PlaybackService.STOP";
    public static final String ACTION_ERROR = "com.mirivex.TestRadio.PlaybackService.ERROR";
    public static final String ACTION_CLOSE = "com.mirivex.TestRadio.PlaybackService.CLOSE";
    /**
     * Shared by showNotification and cancelNotification so cancel removes exactly the notification
     * that was posted.
     */
    private static final int NOTIFICATION_ID = 21;
    private static final String CHANNEL_ID = "radio";

    private final IBinder binder = new ServiceBinder();
    private MediaPlayer mediaPlayer;
    private RadioDetails radioDetails;
    /**
     * Set to true only in onPrepared; play does nothing until it is true.
     */
    private boolean isPrepared;
    private boolean isPlaying;
    private boolean isPaused;

    public class ServiceBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player is reused for every station; listen, stop and onError call reset on it rather
        // than creating a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service on its own if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // stop runs before release so the notification is cancelled and STOP is sent before CLOSE.
        stop();
        mediaPlayer.release();
        sendBroadcast(new Intent(ACTION_CLOSE));
        super.onDestroy();
    }

    public void setRadioDetails(RadioDetails radioDetails) {
        this.radioDetails = radioDetails;
    }

    public RadioDetails getRadioDetails() {
        return radioDetails;
    }

    /**
     * Starts preparing the stream; playback begins when it is prepared.
     */
    public synchronized void listen(String url) throws IllegalArgumentException, IllegalStateException, IOException {
        // reset returns the player to idle whatever it was doing, so setDataSource is allowed; the
        // cleared flags make play ignore calls until the new stream is prepared.
        mediaPlayer.reset();
        isPrepared = false;
        isPlaying = false;
        isPaused = false;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A bad URL makes this throw to the caller, leaving all three flags false.
        mediaPlayer.setDataSource(url);
        // Returns at once; onPrepared later sets isPrepared and calls play. The UPDATE broadcast
        // lets receivers see that a new stream is loading.
        mediaPlayer.prepareAsync();
        Timber.d("Preparing %s", url);
        sendBroadcast(new Intent(ACTION_UPDATE));
    }

    public synchronized void play() {
        // Ignored before preparation finishes, for example right after listen.
        if (isPrepared) {
            mediaPlayer.start();
            isPlaying = true;
            isPaused = false;
            // Needs radioDetails set first, because showNotification reads its title and URL.
            showNotification();
            sendBroadcast(new Intent(ACTION_UPDATE));
        }
    }

    public synchronized void pause() {
        // Acts only while playing, so pausing twice or before start changes nothing and sends no
        // broadcast.
        if (isPlaying) {
            mediaPlayer.pause();
            isPlaying = false;
            isPaused = true;
            cancelNotification();
            sendBroadcast(new Intent(ACTION_UPDATE));
        }
    }

    public synchronized void stop() {
        // Always resets and always sends STOP, even when nothing was playing.
        mediaPlayer.reset();
        isPrepared = false;
        isPlaying = false;
        isPaused = false;
        cancelNotification();
        sendBroadcast(new Intent(ACTION_STOP));
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // Playback starts as soon as the stream is ready, with no separate call from the caller.
        play();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        Timber.d("MediaPlayer error %d, %d", what, extra);
        mediaPlayer.reset();
        isPrepared = false;
        isPlaying = false;
        isPaused = false;
        cancelNotification();
        sendBroadcast(new Intent(ACTION_ERROR));
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of the stream is handled like an explicit stop.
        stop();
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels are required from Android O; creating the same channel id again on
        // each play is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.radio_text), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent intent = new Intent(this, RadioActivity.class);
        // Passes the playing station's title and URL as extras to RadioActivity.
        intent.putExtra("RADIO_TITLE", radioDetails.getTitle());
        intent.putExtra("RADIO_URL", radioDetails.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0, so the notification opens the current station; FLAG_IMMUTABLE stops the sender from
        // changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away; only cancelNotification
        // removes it.
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(radioDetails.getTitle())
                .setContentText(getString(R.string.radio_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
