/*
 * Shows one campus tour place (name, description, phone, address, image, video link) and plays the
 * place's audio track. onResume either downloads the tour feed or reuses the one already held by
 * TourFeed, and onFeedRetrevied then calls setData with the tour and place indices taken from the
 * intent. The first play tap downloads the audio into the cache directory on a background task and
 * hands its file descriptor to the MediaPlayer; playback starts in onPrepared. The isPrepared and
 * isCompleted flags, the progress counter and the playButton field link the click handler, the
 * player callbacks, the once-a-second progress handler and cleanup. When started with isAutoFired,
 * playback begins by itself and the screen closes once cleanup runs.
 */
package com.talredex.Mirivex.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusTour.Model.Place;
import com.talredex.Mirivex.CampusTour.Model.TourFeed;
import com.talredex.Mirivex.CampusTour.Parser.TourFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PlaceDescription extends BaseFrameActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, OnFeedRetreivedListener {

	/**
	 * Set only when onResume has to download the feed; onDestroy cancels it.
	 */
	private DownloadOrRetreiveTask downloadTask;

	public static final String TAG = "PlaceDescription";

	/**
	 * Module id from the "ModuleID" extra, sent as the "mid" feed parameter.
	 */
	private int callingFromModule;
	
	private static final int UPDATE_PROGRESS_BAR = 0;

	private ImageView imgPlace;

	private TextView currentDurationText;

	private TextView totalDurationText;

	// Media Player
	private MediaPlayer mediaPlayer;
	/**
	 * View whose icon flips between play and pause. setData points it at the audio button, then at
	 * the video button if there is a video link, and onClick replaces it with whichever view was
	 * tapped.
	 */
	private ImageView playButton;
	private ProgressBar audioProgressBar;
	/**
	 * Elapsed seconds shown beside the progress bar; cleanup sets -1 to mark a reset.
	 */
	protected int progress;
	/**
	 * Index into the feed's tour list; with placeIndex it picks the place in setData.
	 */
	private int tourIndex;
	private int placeIndex;

	/**
	 * Set by onCompletion so the next tap rewinds instead of downloading again.
	 */
	private boolean isCompleted;
	/**
	 * True once onPrepared has run. While false, a play tap downloads and prepares again, so
	 * onPause clears it after stop(), because a stopped MediaPlayer must be prepared before it can
	 * start.
	 */
	private boolean isPrepared;

	private Place place;
	private RelativeLayout addressLayout, phoneLayout;
	private TextView descriptionDetailText, addressText, phoneText,
			descriptionTitle;

	private ProgressBar fetchProgressBar;
	/**
	 * When true, setData fires a click on playButton, and cleanup finishes the activity.
	 */
	private boolean isAutoFired;
	private ImageView audioplayButton, videoplayButton;
	private TextView subtitle;
	
	private String strTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.campustour_placedescription_main);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TOUR);
		
		Utils.setTopBarStyle(this, R.id.common_topbar_halftone,
				R.id.common_topbar_halfshine);

		subtitle = (TextView) findViewById(R.id.campustour_place_subtitle);
		imgPlace = (ImageView) findViewById(R.id.campustour_place_image);
		audioplayButton = (ImageView) findViewById(R.id.campustour_place_audioplayButton);
		videoplayButton = (ImageView) findViewById(R.id.campustour_place_videoplayButton);
		currentDurationText = (TextView) findViewById(R.id.campustour_place_audioCurrentPlayText);
		totalDurationText = (TextView) findViewById(R.id.campustour_place_audioDurationPlayText);
		audioProgressBar = (ProgressBar) findViewById(R.id.campustour_place_progressBarPlay);
		fetchProgressBar = (ProgressBar) findViewById(R.id.campustour_place_progressBarFetch);

		RelativeLayout DescriptionLayout = (RelativeLayout) findViewById(R.id.campustour_place_deslayout);
		addressLayout = (RelativeLayout) findViewById(R.id.campustour_place_addresslayout);

		descriptionDetailText = (TextView) findViewById(R.id.campustour_place_descriptionDetailText);
		addressText = (TextView) findViewById(R.id.campustour_place_addressText);
		phoneLayout = (RelativeLayout) findViewById(R.id.campustour_place_phonelayout);
		phoneText = (TextView) findViewById(R.id.campustour_place_phoneText);
		descriptionTitle = (TextView) findViewById(R.id.campustour_place_DescriptionTitle);

		Utils.enableFocus(context, subtitle);
		Utils.enableFocusToLayout(context, DescriptionLayout);
		Utils.enableFocus(context, audioplayButton);
		Utils.enableFocus(context, videoplayButton);

		setFocusFlowRightToBB(DescriptionLayout,
				R.id.campustour_place_deslayout);

		// Missing extras fall back to 0, which selects the first tour and its first place.
		tourIndex = getIntent().getIntExtra("tourIndex", 0);
		placeIndex = getIntent().getIntExtra("placeIndex", 0);
		isAutoFired = getIntent().getBooleanExtra("isAutoFired", false);
		strTitle = getIntent().getStringExtra("Title");
		setActivityTitle(R.string.detailsHeading);
		
	}

	private static final int DIALOG_NO_NET = 0;

	/**
	 * Only DIALOG_NO_NET builds a dialog. Its OK button closes the activity, so a failed feed load
	 * leaves this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_NO_NET:
			builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage)).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			return builder.create();
		default:
			return null;
		}
	}

	/**
	 * Acts only when a player exists and the audio or video button was tapped. If playing, it
	 * pauses. If not prepared, it starts the download and prepare chain. If prepared after
	 * completion, it rewinds first. Otherwise it resumes.
	 */
	@Override
	public void onClick(View v) {

		// Play audio
		if (mediaPlayer != null && (v.getId() == R.id.campustour_place_audioplayButton
				|| v.getId() == R.id.campustour_place_videoplayButton)) {
			playButton = (ImageView) v;
			if (!mediaPlayer.isPlaying()) {
				// Both buttons get the pause icon whatever view was tapped.
				audioplayButton.setImageDrawable(getResources().getDrawable(
						R.drawable.pausebutton));
				videoplayButton.setImageDrawable(getResources().getDrawable(
						R.drawable.pausebutton));
				fetchProgressBar.setVisibility(ProgressBar.VISIBLE);
				if (!isPrepared) {
					try {
						// Returns at once; playback continues through onPostExecute, listen and
						// onPrepared.
						new DownloadAudioTask()
								.execute(place.getAudioLink());
					} catch (Exception e) {
						Log.e(TAG, "Error at Prepare", e);
						fetchProgressBar.setVisibility(ProgressBar.INVISIBLE);
						Toast.makeText(getApplicationContext(),
								"Unable to play radio", Toast.LENGTH_SHORT)
								.show();
						playButton.setImageDrawable(getResources().getDrawable(
								R.drawable.playbutton));
					}
				} else {
					// A completed player sits at its end, so it is rewound to 0 before starting
					// again.
					if (isCompleted) {
						mediaPlayer.seekTo(0);
						isCompleted = false;
						play();
						Log.d(TAG, "" + mediaPlayer.getDuration());
					} else {
						play();
					}
				}
			} else {
				mediaPlayer.pause();
				playButton.setImageDrawable(getResources().getDrawable(
						R.drawable.playbutton));
			}
		}
	}

	/**
	 * setIntent is needed because the index reads below use getIntent(). onResume runs afterwards
	 * and rebuilds the screen for the new place.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		tourIndex = getIntent().getIntExtra("tourIndex", 0);
		placeIndex = getIntent().getIntExtra("placeIndex", 0);
		isAutoFired = getIntent().getBooleanExtra("isAutoFired", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading indicator stays until onFeedRetrevied reports status 200.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		// A feed already held by TourFeed is reused by calling onFeedRetrevied(200) directly, the
		// same path a successful download takes.
		if (TourFeed.getInstance().getTours() == null) {
				ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				// The module id is sent as text, e.g. 3 becomes "3".
				paramList.add(new BasicNameValuePair("mid", callingFromModule
						+ ""));
				downloadTask = new DownloadOrRetreiveTask(this,
						"CampusTour",
						getResources().getString(R.string.tourFeed), Utils
								.buildFeedUrl(getApplicationContext(),
										R.string.tourFeed, paramList),
						new TourFeedParser(), false, this);
				downloadTask.execute();
		} else {
			onFeedRetrevied(200);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the feed callback from arriving after destroy; the player is released
		// and nulled so later callbacks find nothing to use.
		if(downloadTask!=null){
			downloadTask.cancel(true);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void setData() {
		// List.get throws if either index is out of range for the loaded feed.
		place = TourFeed.getInstance().getTours().get(tourIndex).getPlaceList()
				.get(placeIndex);
		subtitle.setText(place.getName());
		descriptionDetailText.setText(place.getDescription());

		// Title and text are hidden together when the description is null or empty. INVISIBLE
		// keeps their space in the layout.
		if (place.getDescription() != null
				&& place.getDescription().length() > 0) {
			descriptionDetailText.setVisibility(TextView.VISIBLE);
			descriptionTitle.setVisibility(TextView.VISIBLE);
		} else {
			descriptionDetailText.setVisibility(TextView.INVISIBLE);
			descriptionTitle.setVisibility(TextView.INVISIBLE);
		}

		phoneText.setText(place.getPhone());

		if (place.getPhone() != null && place.getPhone().length() > 0) {
			phoneLayout.setVisibility(RelativeLayout.VISIBLE);
			phoneText.setVisibility(TextView.VISIBLE);
		} else {
			phoneLayout.setVisibility(RelativeLayout.INVISIBLE);
			phoneText.setVisibility(TextView.INVISIBLE);
		}

		// Parts are joined with single spaces, e.g. "1 Main St", "", "Springfield", "IL", "62701"
		// gives "1 Main St  Springfield IL 62701". When every part is empty only spaces remain,
		// trim() makes that empty, and the row is removed.
		String addressStr = "";
		if (place.getAddress() != null) {
			addressStr = place.getAddress().getAddress1() + " "
					+ place.getAddress().getAddress2() + " "
					+ place.getAddress().getCity() + " "
					+ place.getAddress().getState() + " "
					+ place.getAddress().getZipcode();
		}
		if (!addressStr.trim().isEmpty()) {
			addressLayout.setVisibility(RelativeLayout.VISIBLE);
			addressText.setText(addressStr);
		} else {
			addressLayout.setVisibility(RelativeLayout.GONE);
		}

		// Tapping the address row closes the screen.
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgPlace.setTag(place.getImageLink());

		// tourSize supplies the target size for the loaded image.
		Utils.displayImage(place.getImageLink(), this, imgPlace, tourSize);
		if (place.getImageLink().length() > 0)
			imgPlace.setVisibility(ImageView.VISIBLE);
		else
			imgPlace.setVisibility(ImageView.GONE);

		// Each setData builds a fresh player and releases any earlier one, so one native player is
		// held at a time. Both flags reset because the new player is idle.
		if (place.getAudioLink() != null && place.getAudioLink().length() > 0) {
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			isPrepared = false;
			isCompleted = false;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			playButton = audioplayButton;
			playButton.setOnClickListener(this);
		} else
			findViewById(R.id.campustour_place_audiolayout).setVisibility(
					RelativeLayout.GONE);

		// playButton moves to the video button, so an auto-fired play targets it when both links
		// exist.
		String videoLink = place.getVideoLink();
		if (videoLink != null && videoLink.length() > 0) {
			playButton = videoplayButton;
			RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.campustour_place_videolayout);
			videoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Handle Youtube video
					String videoLink = place.getVideoLink();
				
					// A link of exactly 11 characters is treated as a YouTube video id and
					// appended to the watch URL, e.g. "abcdefghijk" opens watch?v=abcdefghijk.
					if(videoLink.length()==11){//Youtube video
						String youTubeURL = "http://www.youtube.com/watch?v="+videoLink;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(youTubeURL));
						startActivity(intent);
						return;
					}
					
					// Generic Implementation
					else if (videoLink.substring(0, 7).equalsIgnoreCase(
							"http://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(place.getVideoLink()));
						startActivity(intent);
					}
					else{
						Log.e(TAG, "Unsupported video format: "+videoLink);
					}
				}
			});
		} else
			findViewById(R.id.campustour_place_videolayout).setVisibility(
					RelativeLayout.GONE);

		// onClick ignores the call when there is no player, so an auto-fired place without audio
		// plays nothing.
		if (isAutoFired)
			onClick(playButton);
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "Paused");
		super.onPause();
		// Stops only a playing player. cleanup resets the controls and, when auto-fired, closes
		// the screen. Clearing isPrepared makes the next tap run the download task again, which
		// reuses the cached file.
		try {
			// Clear Audio
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playButton.setImageDrawable(getResources().getDrawable(
						R.drawable.playbutton));
				cleanup(false);
				isPrepared = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exce @ onPause ", e);
		}

	}

	/**
	 * reset() returns the player to idle so setDataSource is valid whatever state it was in.
	 * prepareAsync returns at once, and onPrepared then starts playback.
	 */
	private void listen(FileDescriptor desc, int offset, long length)
			throws Exception {
		mediaPlayer.reset();
		mediaPlayer.setDataSource(desc, offset, length);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.prepareAsync();
		Log.d(TAG, "Waiting to prepare");
	}

	/**
	 * Durations arrive in milliseconds and are shown in seconds, e.g. 185000 ms gives a bar
	 * maximum of 185 and "03:05". After start() the first message starts the per-second tick loop.
	 */
	private void play() {
		runOnUiThread(new Runnable() {
			public void run() {
				fetchProgressBar.setVisibility(ProgressBar.INVISIBLE);
				audioProgressBar.setVisibility(ProgressBar.VISIBLE);
				audioProgressBar.setMax(mediaPlayer.getDuration()/1000);
				totalDurationText.setVisibility(TextView.VISIBLE);
				
				totalDurationText.setText(String.format("%02d:%02d",
						  (mediaPlayer.getDuration()/1000) / 60,
						  ((mediaPlayer.getDuration()/1000)) % 60));
			}
		});
		mediaPlayer.start();
		progresBarUpdateHandler.sendEmptyMessage(UPDATE_PROGRESS_BAR);
	}

	/**
	 * Each message advances the counter by one second and requeues itself after 1000 ms while the
	 * player is playing, so a pause ends the loop and the next play() starts it again. The shown
	 * time counts ticks rather than reading the player position.
	 */
	Handler progresBarUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// -1 from cleanup becomes 0, so playback after a reset shows "00:00" first.
			if (progress != -1)
				progress++;
			else
				progress = 0;

			audioProgressBar.setProgress(progress);
			currentDurationText.setVisibility(TextView.VISIBLE);
			currentDurationText.setText(String.format("%02d:%02d",
					progress/ 60, progress % 60));
			currentDurationText.invalidate();
			audioProgressBar.invalidate();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				progresBarUpdateHandler.sendEmptyMessageDelayed(
						UPDATE_PROGRESS_BAR, 1000);
			} else if (isCompleted) {
				currentDurationText.setVisibility(TextView.INVISIBLE);
			}

		};
	};

	/**
	 * Posted to the UI thread because player callbacks call it. An error disables the button,
	 * since onError has already released the player. An auto-fired screen closes here.
	 */
	private void cleanup(final boolean error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Completed " + isAutoFired);
				fetchProgressBar.setVisibility(ProgressBar.INVISIBLE);
				audioProgressBar.setVisibility(ProgressBar.INVISIBLE);
				audioProgressBar.setProgress(0);
				currentDurationText.setVisibility(TextView.INVISIBLE);
				totalDurationText.setVisibility(TextView.INVISIBLE);
				progress = -1;
				playButton.setImageDrawable(getResources().getDrawable(
						R.drawable.playbutton));
				if (error) {
					playButton.setEnabled(false);
				}
				if (isAutoFired)
					finish();
			}
		});
	}

	/**
	 * Requests a 180 by 60 box scaled by screen density, e.g. 270 by 90 pixels at density 1.5,
	 * without keeping the aspect ratio.
	 */
	private Utils.ImageConfig tourSize = new Utils.ImageConfig() {

		@Override
		public int getWidth() {
			return (int) (180 * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (60 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {
			return false;
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "Completed " + isAutoFired);
		isCompleted = true;
		cleanup(false);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError--->   what:" + what + "    extra:" + extra);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		cleanup(true);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e(TAG, "Prepared");
		isPrepared = true;
		play();
	}

	/**
	 * Fetches the audio into the app cache on a background thread and returns the cached file's
	 * name, or null on failure.
	 */
	private class DownloadAudioTask extends AsyncTask<String, Void, String> {
		private File cacheDir = getCacheDir();

		public DownloadAudioTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String audioUrl = params[0];
			try {
				Log.d(TAG, "mp3 url " + audioUrl);
				String fileName = String
						.valueOf(getFileNameFromUrl(audioUrl));
				File songFile = new File(cacheDir, fileName);
				// A cached file with content is reused; an empty one is deleted and downloaded
				// again.
				if (!songFile.exists() || songFile.length() == 0) {
					// make sure to delete previous empty file
					if (songFile.exists()) {
						songFile.delete();
						songFile = new File(cacheDir, fileName);
					}

					// Data goes to a ".part" file that is renamed only after the whole stream is
					// copied. An interrupted download therefore never leaves a file under the
					// final name that a later run would treat as complete.
					File partFile = new File(cacheDir, fileName + ".part");
					FileOutputStream fileOut = new FileOutputStream(partFile);
					InputStream input = Utils.getFinalUrlStream(audioUrl);
					// Copies the stream in 16 KB chunks until read() returns -1.
					byte[] buffer = new byte[16384];
					int len;
					while ((len = input.read(buffer)) != -1)
						fileOut.write(buffer, 0, len);
					fileOut.close();
					input.close();
					partFile.renameTo(songFile);
				}
				Log.d(TAG, "OnDoInBack" + songFile.getAbsolutePath());
				return songFile.getName();
			} catch (Exception ex) {
				Log.e(TAG, "OnDoInBack DownloadTask", ex);
				// On failure the final-name file is deleted so the next attempt downloads again.
				new File(cacheDir, getFileNameFromUrl(audioUrl)).delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String songName) {
			try {
				if (songName != null) {
					File songFile = new File(cacheDir, songName);
					FileInputStream fis = new FileInputStream(songFile);
					listen(fis.getFD(), 0, songFile.length());
				} else {
					fetchProgressBar.setVisibility(ProgressBar.INVISIBLE);
					playButton.setImageDrawable(getResources().getDrawable(
							R.drawable.playbutton));
					Toast.makeText(getApplicationContext(),
							"Unable to play radio", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "onPost Download", e);
				fetchProgressBar.setVisibility(ProgressBar.INVISIBLE);
				playButton.setImageDrawable(getResources().getDrawable(
						R.drawable.playbutton));
				Toast.makeText(getApplicationContext(), "Unable to play audio",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * to return cached mp3 filename so that MediaPlayer could play for
		 * random mp3 address
		 * 
		 * @param url
		 * @return
		 */
		public String getFileNameFromUrl(String url) {
			// Only the place name matters, with spaces removed: "Main Library" becomes
			// "MainLibrary.mp3", so repeat visits to a place reuse its cached file.
			return place.getName().replace(" ", "") + ".mp3";
		}
	}

	@Override
	public void onFeedRetrevied(int status) {
		if (200 == status) {
			progressBar.setVisibility(View.GONE);
			setData();
		} else {
			showDialog(DIALOG_NO_NET);
		}
	}
}
