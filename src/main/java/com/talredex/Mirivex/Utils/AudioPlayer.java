/*
 * Wraps one MediaPlayer that streams audio from a URL and reports progress to the caller's Handler
 * with the integer codes below. prepare resets the player, sets the URL (on Froyo and older, a
 * loopback URL served by a StreamProxy) and starts async preparation. The platform then calls
 * onPrepared, which starts playback. pause, play and stop flip the isPlaying and isPaused flags
 * that the other methods check.
 */
package com.talredex.Mirivex.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Utils.StreamProxy;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private MediaPlayer mediaPlayer;
	private String url;
	/**
	 * Message codes passed to handler.sendEmptyMessage; the receiving Handler tells events apart
	 * by these values.
	 */
	public final static int PLAYER_STARTED = 0;
	public final static int PLAYING_COMPLETED = 1;
	public final static int PREPARING_STARTED = 2;
	public final static int PLAYER_PAUSED = 3;

	private boolean isPrepared;

	private boolean isPaused;
	private boolean isPlaying;
	private int duration = 0;
	private Context context;
	private static final String TAG = "AudioPlayer";

	private StreamProxy proxy;

	private Handler handler;

	public AudioPlayer(Context context, Handler handler) {

		this.context = context;
		this.handler = handler;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);

	}

	/**
	 * Only a playing player is paused, but the flags change in every case, so isPaused reports
	 * true even if playback had not begun.
	 */
	public void pause() {

		if (isPlaying) {

			mediaPlayer.pause();

		}

		isPaused = true;
		isPlaying = false;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void stop() {

		// The player is stopped only when the flags say it is playing or paused. Any proxy is shut
		// down and dropped, so the next prepare on an old platform creates a fresh one.
		if ((isPaused || isPlaying)) {
			mediaPlayer.stop();
		}
		
		
		if(proxy != null) {
			proxy.stop();
			proxy = null;
			
		}

		isPlaying = false;
		isPaused = false;

	}

	public void prepare(String url)
			throws IllegalArgumentException, IllegalStateException {

		Log.d(TAG, "play url "+ url);
		
		this.url = url;

		if (isPlaying() || isPaused()) {

			stop();

		}

		// playlists are not streamed directly
		if (isPlaylist(this.url)) {
			// URLs containing m3u or pls anywhere in the string return here without touching the
			// player, so no message is sent and isPrepared keeps its previous value.
			return;
		}

		Log.d(TAG, "URL to stream :"+  url);
		String streamUrl = this.url;
	
		Log.d(TAG, "SDK Version "+  Build.VERSION.SDK);

		// old platforms stream through a local proxy
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			
			if(proxy == null) {
				proxy = new StreamProxy();
				proxy.init();
				proxy.start();
				Log.d(TAG, "Switching to proxy");
			}
			
			streamUrl= String.format("http://127.0.0.1:%d/%s",proxy.getPort() , this.url);
			Log.d(TAG, "Switching to proxy" + streamUrl);
		} 

		// Exceptions from these calls are only printed, so execution still reaches the
		// PREPARING_STARTED message and sets isPrepared to true below.
		synchronized (this) {
			try {
				
				mediaPlayer.reset(); //Reset the player before setting the url
				mediaPlayer.setDataSource(streamUrl);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
				Log.d(TAG, "Waiting to prepare");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		handler.sendEmptyMessage(PREPARING_STARTED);

		isPrepared = true;

	}

	private boolean isPlaylist(String url) {
		if (url.contains("m3u") || url.contains("pls"))
			return true;
		else
			return false;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Releases the player for good and nulls the field, so this instance cannot play again
	 * afterwards.
	 */
	public void cleanUp() {
		
		if (mediaPlayer != null) {
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
		}

	}

	/**
	 * When already playing, it stops and prepares the new url, and onPrepared then starts it.
	 * Otherwise it resumes the source last prepared, and the url argument is only stored.
	 */
	public void play(String url) {
		this.url = url;

		if (isPlaying()) {
			stop();
			prepare(url);
			return;
		}

		mediaPlayer.start();
		isPlaying = true;
		isPaused = false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {

		mediaplayer.start();

		duration = mediaplayer.getDuration();
		isPlaying = true;
		isPaused = false;

		handler.sendEmptyMessage(PLAYER_STARTED);

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		AlertDialog.Builder bldrAlert = new AlertDialog.Builder(context);
		bldrAlert.setTitle("AudioPlayer");
		bldrAlert.setMessage(R.string.audio_stream_msg);
		bldrAlert.setCancelable(true);
		bldrAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlgInterface, int which) {
				dlgInterface.dismiss();
			}
		});
		AlertDialog alert = bldrAlert.create();
		alert.show();

		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion, which posts PLAYING_COMPLETED.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		handler.sendEmptyMessage(PLAYING_COMPLETED);
		isPlaying = false;
		isPaused = true;
	}
	
	public int getDuration() {
		return duration;
	}

}
