/*
 * Shows the saint of the day with its title, formatted publication date, HTML description in a
 * WebView, and an optional audio player. The saint comes from the "saint" extra or, when isMRU is
 * set, from the first entry of the "saints" list; in that case a "More" forward button leads to
 * FaithSaint. Player state is passed through playerHandler messages (0 playing, 1 completed, 2
 * preparing, 3 paused), and that handler is also given to AudioPlayer. Message 0 starts a
 * once-a-second tick in progresBarUpdateHandler. setDetails runs on every resume, and the player
 * is paused or cleaned up on pause and cleaned up on destroy.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Saint;
import com.talredex.Mirivex.FaithService.Model.Saints;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.AudioPlayer;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SaintDetails extends BaseFrameActivity {

	private AudioPlayer audioPlayer;
	private ProgressBar audioProgressBar;
	private ProgressBar loadingProgress;
	private TextView currentDurationText;
	private TextView totalDurationText;
	private ImageView playButton;
	private Saint saintItem;
	private Saints saints;
	/**
	 * Set by message 1 and cleared by message 0. While true, the next tap prepares the audio again
	 * instead of toggling pause.
	 */
	private boolean isCompleted;
	private RelativeLayout playerLayout;
	/**
	 * The value sent as the tick message; the tick handler does not check it.
	 */
	protected int UPDATE_PROGRESS = 0;
	/**
	 * Elapsed playback seconds, counted by ticks; -1 means not started, so the first tick shows 0.
	 */
	private int progress = -1;
	private boolean isMRU;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		saintItem = (Saint) getIntent().getExtras().get("saint");

		isMRU = getIntent().getBooleanExtra("isMRU", false);

		setContentPane(R.layout.faithservice_saintdetails_main);

		setActivityTitle(R.string.saintofday_heading);
		if (isMRU) {
			// The list's first saint replaces the "saint" extra only when the list is present and
			// non-empty.
			saints = getIntent().getParcelableExtra("saints");
			if (saints != null && saints.getSaints().size()>0)
				saintItem = saints.getSaints().get(0);
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText("More");
			forwardTextView.setVisibility(View.VISIBLE);

		}

		// The player receives playerHandler so it can post the numbered state messages.
		audioPlayer = new AudioPlayer(context, playerHandler);
		audioProgressBar = (ProgressBar) findViewById(R.id.saintdetails_progressBarPlay);
		loadingProgress = (ProgressBar) findViewById(R.id.saintdetails_progressBarFetch);
		currentDurationText = (TextView) findViewById(R.id.saintdetails_audioDurationPlayText);
		totalDurationText = (TextView) findViewById(R.id.saintdetails_audioTotalPlayText);
		playButton = (ImageView) findViewById(R.id.saintdetails_btnPlay);
		playerLayout = (RelativeLayout) findViewById(R.id.saintdetails_playerlayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setDetails();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A playing player is only paused so it can resume later; otherwise it is cleaned up.
		if (audioPlayer != null && audioPlayer.isPlaying())
			audioPlayer.pause();
		else if (audioPlayer != null)
			audioPlayer.cleanUp();
	}

	@Override
	protected void onDestroy() {
		if (audioPlayer != null)
			audioPlayer.cleanUp();
		super.onDestroy();
	}

	// 0: playing, 1: completed, 2: preparing, 3: paused
	Handler playerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			switch (arg0.what) {
			case 0:
				isCompleted = false;
				playButton.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.INVISIBLE);
				playButton.setImageDrawable(context.getResources().getDrawable(
						R.drawable.faithservice_pausebutton));
				// Duration comes in milliseconds and is turned into seconds to match the tick
				// counter: 185000 ms gives 185, shown as "03:05".
				if (audioPlayer.getDuration() != 0) {
					int audioDuration = audioPlayer.getDuration() / 1000;
					audioProgressBar.setMax(audioDuration);
					totalDurationText.setText(String.format("%02d:%02d",
							(audioDuration / 60), (audioDuration % 60)));
				}
				// The button listener is attached again here, so it works even if setDetails did
				// not attach it.
				playButton.setOnClickListener(playButtonListener);
				// Starts the tick chain that advances the elapsed time.
				progresBarUpdateHandler.sendEmptyMessage(UPDATE_PROGRESS);
				return true;
			case 1:
				// Copies the total into the elapsed label, so the display ends on the full length.
				currentDurationText.setText(totalDurationText.getText());
				isCompleted = true;
				return true;
			case 2:
				audioProgressBar.setProgress(0);
				currentDurationText.setText(String.format("%02d:%02d", 0, 0));
				return true;
			case 3:
				playButton.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.faithservice_playbutton));
				return true;
			}
			// Unknown codes return false and are left unhandled.
			return false;
		}
	});

	private android.view.View.OnClickListener playButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only mp4, mp3 and m4a are played; a tap on any other extension does nothing.
			String fileExt = Utils.getFileExtension(saintItem.getAudioUrl());
			if (fileExt.equalsIgnoreCase("mp4")
					|| fileExt.equalsIgnoreCase("mp3")
					|| fileExt.equalsIgnoreCase("m4a")) {
				// A tap on the same URL before completion toggles pause and play; a new URL or
				// completed audio is prepared from scratch.
				if (audioPlayer.getUrl() != null
						&& audioPlayer.getUrl().equals(saintItem.getAudioUrl())
						&& !isCompleted) {
					if (audioPlayer.isPlaying()) {
						audioPlayer.pause();
						playerHandler.sendEmptyMessage(3);
					} else if (audioPlayer.isPaused()) {
						// Passing the same URL continues the paused audio; message 0 then restarts
						// the tick chain.
						audioPlayer.play(audioPlayer.getUrl());
						playerHandler.sendEmptyMessage(0);
					}
				} else {
					try {
						// The spinner replaces the button while preparing; message 0 hides it and
						// shows the button again.
						loadingProgress.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						audioPlayer.prepare(saintItem.getAudioUrl());
						playerHandler
								.sendEmptyMessage(2);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Adds one second per tick instead of reading the player position, so 65 ticks show "01:05".
	 */
	Handler progresBarUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != -1) {
				progress += 1;
			} else {
				progress = 0;
			}
			audioProgressBar.setProgress(progress);
			currentDurationText.setText(String.format("%02d:%02d",
					(progress / 60), (progress % 60)));
			currentDurationText.invalidate();
			audioProgressBar.invalidate();
			// The tick reschedules only while audio plays. On pause the count is kept so a resume
			// continues from it; on completion it resets to -1.
			if (audioPlayer.isPlaying()) {
				progresBarUpdateHandler.sendEmptyMessageDelayed(0, 1000);
			} else if (isCompleted) {
				progress = -1;
			}
		};
	};

	public void setDetails() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"MMMM d, yyyy");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		TextView titleText = (TextView) findViewById(R.id.faithservice_saintdetails_title);
		titleText.setText(saintItem.getTitle());
		TextView dateText = (TextView) findViewById(R.id.faithservice_saintdetails_date);
		try {
			// The publication date is read as "yyyy-MM-dd HH:mm:ss" and shown as month name, day
			// and year. If parsing fails, the date view keeps its previous text.
			dateText.setText(timeStampFormat.format(dateFormat
					.parse(saintItem.getPubDate())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		WebView descriptionText = (WebView) findViewById(R.id.faithservice_saintdetails_WebView);
		descriptionText.loadDataWithBaseURL(null, saintItem.getTextContent(), "text/html", "utf-8", null);

		descriptionText.getSettings().setJavaScriptEnabled(true);

		descriptionText.getSettings().setLoadWithOverviewMode(true);

		descriptionText.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(SaintDetails.this,
						URLWebView.class);
				intent.putExtra("Title", saintItem.getTitle());
				intent.putExtra("Link", url);
				startActivityForResult(intent, 0);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// A dialog is shown on a certificate error. Cancel cancels the load and closes
				// this screen, while dismissing the dialog only cancels the load.
				progressBar.setVisibility(View.GONE);
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.create();
				alertDialog.setTitle("Security warning");
				alertDialog
						.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
				alertDialog.setButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
								SaintDetails.this.finish();
							}
						});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						handler.cancel();
					}
				});
				alertDialog.show();
			}
			
			
		});
		

		ImageView playButton = (ImageView) findViewById(R.id.saintdetails_btnPlay);
			// The player row is shown only when an audio URL exists; otherwise it is hidden.
			if(saintItem.getAudioUrl() != null)	{
			playerLayout.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(playButtonListener);
		}
		else
			playerLayout.setVisibility(View.GONE);

		Utils.enableFocus(context, titleText);
		Utils.enableFocus(context, dateText);
		Utils.enableFocus(context, playButton);

		// When "More" is visible, focus moving up or left from the title goes to the top bar's
		// right text.
		if (forwardTextView.getVisibility() == View.VISIBLE) {
			titleText.setNextFocusUpId(R.id.common_topbar_righttext);
			titleText.setNextFocusLeftId(R.id.common_topbar_righttext);
		}

		playButton.setNextFocusRightId(R.id.faithservice_saintdetails_WebView);
		playButton.setNextFocusLeftId(R.id.faithservice_saintdetails_date);

		setFocusFlowRightToBB(descriptionText,
				R.id.faithservice_saintdetails_WebView);
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		// Passes the saints list and the isMRU flag on, then finishes so Back does not return
		// here.
		Intent intent = new Intent(this, FaithSaint.class);
		intent.putExtra("saints", this.saints);
		intent.putExtra("isMRU", isMRU);
		startActivity(intent);
		this.finish();
	}
}
