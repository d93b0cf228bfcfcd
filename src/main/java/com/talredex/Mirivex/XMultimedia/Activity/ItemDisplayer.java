/*
 * Shows a list of media items handed over in the launching intent, drawing audio links as player
 * rows with a play button and other links as thumbnail rows. Tapping a row is routed by file
 * extension: PDFs go to a download helper, audio plays in place only when accessibility is
 * enabled, and everything else opens a details activity. Playback goes through an AudioPlayer that
 * posts state codes to the handler, which records the code against the selected position in the
 * adapter and refreshes the list. selItemPos is the state shared by the click handlers, the player
 * callbacks and the adapter.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.AudioPlayer;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemDisplayer extends BaseRetrieveListActivity {

	protected static final String TAG = "ItemDisplayer";
	/**
	 * Read from the intent under "medias" and indexed by list position; the adapter wraps this
	 * same list, so click positions and row positions refer to the same items.
	 */
	protected ArrayList<MultimediaFeed.Feed.Media> medias;
	private CustomAdapter customAdapter;
	private AudioPlayer audioPlayer;
	/**
	 * Handler messages are always applied to this position, so a state code that arrives after
	 * another row was chosen is drawn on the newly chosen row.
	 */
	protected int selItemPos;
	// Player state messages: 0 = playing, 1 = paused, 2 = loading
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any other code returns false so the message is left unhandled.
			switch (msg.what) {
			case 0:
				customAdapter.setCurrentPlayingMode(selItemPos, 0);
				customAdapter.notifyDataSetChanged();
				return true;
			case 1:
				customAdapter.setCurrentPlayingMode(selItemPos, 1);
				customAdapter.notifyDataSetChanged();
				return true;
			case 2:
				customAdapter.setCurrentPlayingMode(selItemPos, 2);
				customAdapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
	});
	/**
	 * Both flags come from resources in onCreate; showcreatedDate only affects ordinary rows,
	 * because player rows show a parseable date regardless.
	 */
	private boolean showcreatedDate = false, showBrowser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showcreatedDate = getResources().getBoolean(
				R.bool.showcreatedDate);
		showBrowser = getResources().getBoolean(R.bool.showBrowser);
		String strTitle = getIntent().getStringExtra("Title");
		if (strTitle == null) {
			strTitle = getResources().getString(R.string.multimediaheading);
		}
		setText(strTitle);
		// Must be loaded before setList, because the adapter is built over this list.
		medias = getIntent().getParcelableArrayListExtra("medias");
		setList();
		// The handler is passed in so the player can report playing, paused and loading states
		// back to the list.
		audioPlayer = new AudioPlayer(context, handler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(audioPlayer != null){
			// Playback is paused whenever the activity leaves the foreground.
			audioPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(audioPlayer != null){
			audioPlayer.stop();
			audioPlayer.cleanUp();
		}
		handler.removeCallbacks(null);
		handler=null;
	}

	@Override
	protected void setList() {
		customAdapter = new CustomAdapter(this, R.layout.common_imgnormal_row,
				medias);
		listView.setAdapter(customAdapter);
		listView.setVisibility(View.VISIBLE);
		// The list is ready at once because the items arrive complete in the intent, so the
		// progress bar is hidden straight away.
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	protected void onListItemClick(ListView listView,
			View selectedView, int position, long id) {
		String strLink = medias.get(position).getLink();

		final String fileExtension = Utils.getFileExtension(strLink);
		// PDF is matched ignoring case, while audio uses the same substring test as
		// getItemViewType, so a tapped audio row is always one drawn as a player row.
		if (fileExtension.equalsIgnoreCase("pdf")) {
			String fileName = "pdfFile.pdf";
			try {
				// The file name is the last path segment, so a link whose path is /docs/a.pdf
				// yields "a.pdf"; a malformed URL keeps "pdfFile.pdf".
				File file = new File((new URL(strLink)).getPath());
				fileName = file.getName();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String path = ApplicationController.ImageCacheDir + File.separator
					+ getPackageName() + File.separator + fileName;

			Utils.downloadPdf(context, strLink);

		} else if (fileExtension.contains("mp3")
				|| fileExtension.contains("m4a")
				|| fileExtension.contains(".mp3")
				|| fileExtension.contains(".MP3")) {

			// Without accessibility the row tap does nothing, and the row's play button is the way
			// to start playback.
			if (ApplicationController.isAccessibilityEnabled())
				playAudio(position);
		} else {
			// The details screen receives the link, the browser flag when set, the caller tag
			// "Multimedia", the raw creation date and the title, under request code 0.
			Intent intent = new Intent(this, ItemDisplayerDetails.class);
			intent.putExtra("Link", strLink);
			if (showBrowser) {
				intent.putExtra("useBrowser", true);
			}
			intent.putExtra("Callingfrom", "Multimedia");
			intent.putExtra("PubDate",
					medias.get(position).getCreatedOn());
			intent.putExtra("Title", medias.get(position).getTitle());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Draws two row types and keeps which position holds the player and in which state, so getView
	 * can pick the right button.
	 */
	private class CustomAdapter extends ArrayAdapter<MultimediaFeed.Feed.Media> {
		private static final int ORDINARY_VIEW = 0;
		private static final int PLAYER_VIEW = 1;
		private Activity context;
		private int resourceID;
		/**
		 * -1 means no row is playing; mode uses the same 0/1/2 codes as the handler.
		 */
		private int currentPlayingPos = -1;
		private int mode = -1;

		public CustomAdapter(Context c, int resourceID,
				List<MultimediaFeed.Feed.Media> medias) {
			super(c, resourceID, medias);
			// The context must be an Activity, and getView later also casts it to BaseActivity.
			this.context = (Activity) c;
			this.resourceID = resourceID;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Because getViewTypeCount reports two types, a recycled convertView always comes from
			// a row of the same type, so its layout matches the case below.
			int type = getItemViewType(position);
			switch (type) {

			case ORDINARY_VIEW:
				if (row == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					row = inflater.inflate(resourceID, null);
				}
				TextView txt_title = (TextView) row
						.findViewById(R.id.common_imgnormalrow_Entry);
				ImageView txt_image = (ImageView) row
						.findViewById(R.id.common_imgnormalrow_Image);
				TextView txt_date = (TextView) row
						.findViewById(R.id.common_imgnormalrow_date);

				txt_title.setText(medias.get(position).getTitle());

				String imageUrl = medias.get(position).getThumbUrl();
				if (imageUrl != null && !imageUrl.isEmpty()) {
					txt_image.setVisibility(View.VISIBLE);
					txt_image.setTag(imageUrl);
					Utils.displayImage(imageUrl, ItemDisplayer.this, txt_image,
							new Utils.ImageConfig() {

								@Override
								public int getWidth() {
									// 60 dp is converted to pixels for the current screen, for
									// example 120 px at density 2.0.
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													60,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public int getHeight() {
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													60,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public boolean isFixAspect() {
									return false;
								}
							});
				} else {
					txt_image.setVisibility(View.GONE);
				}

				String pubDate = medias.get(position).getCreatedOn();
				if (showcreatedDate && pubDate != null && !pubDate.isEmpty()) {
					// The stored "yyyy-MM-dd HH:mm:ss" string is reparsed into a short weekday,
					// month, day and year label.
					SimpleDateFormat aSourceFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						Date date = aSourceFormat.parse(pubDate);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"EEE, MMM dd yyy", Locale.getDefault());
						txt_date.setText(dateFormat.format(date));
						txt_date.setVisibility(View.VISIBLE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else
					txt_date.setVisibility(View.GONE);

				break;

			case PLAYER_VIEW:
				if (row == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					row = inflater.inflate(R.layout.common_podcast_row,
							null);
				}

				ImageView imgIcon = (ImageView) row
						.findViewById(R.id.common_imgnormalrow_Images);
				String thumb_url = medias.get(position).getThumbUrl();
				if (thumb_url != null && !thumb_url.isEmpty()) {
					imgIcon.setVisibility(View.VISIBLE);
					imgIcon.setTag(thumb_url);
					Utils.displayImage(thumb_url, ItemDisplayer.this, imgIcon,
							new Utils.ImageConfig() {

								@Override
								public int getWidth() {
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													60,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public int getHeight() {
									return (int) TypedValue
											.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP,
													60,
													getResources()
															.getDisplayMetrics());
								}

								@Override
								public boolean isFixAspect() {
									return false;
								}
							});
				} else {
					imgIcon.setVisibility(View.GONE);
				}

				TextView description = (TextView) row
						.findViewById(R.id.common_podcast_desc);
				String creadedOn = medias.get(position).getCreatedOn();
				if (creadedOn != null && !creadedOn.isEmpty()) {
					description.setVisibility(View.VISIBLE);
					SimpleDateFormat aSourceFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						Date date = aSourceFormat.parse(creadedOn);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"EEE, MMM dd yyy", Locale.getDefault());
						description.setText(dateFormat.format(date));
					} catch (ParseException e) {
						// An unparseable date hides the line instead of showing raw text.
						description.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					description.setVisibility(View.GONE);
				}

				TextView title = (TextView) row
						.findViewById(R.id.common_podcast_title);
				title.setText(medias.get(position).getTitle());

				ImageView playBtn = (ImageView) row
						.findViewById(R.id.common_podcast_play);
				// The play icon is reset every time because a recycled row may still show the
				// pause icon or spinner of another position.
				playBtn.setBackground(context.getResources().getDrawable(
						R.drawable.playbutton));
				playBtn.setOnClickListener(playButtonListener);
				// The position is stored as the tag so playButtonListener knows which item was
				// pressed.
				playBtn.setTag(position);
				playBtn.setVisibility(View.VISIBLE);

				View loading_progress = row
						.findViewById(R.id.common_podcast_loadingplayer);
				loading_progress.setVisibility(View.INVISIBLE);

				// Mode 0 shows the pause icon, mode 1 keeps the play icon, and mode 2 replaces the
				// button with the loading spinner.
				if (position == currentPlayingPos) {
					switch (mode) {
					case 0:
						playBtn.setBackground(context.getResources()
								.getDrawable(R.drawable.pausebutton));
						break;
					case 1:
						break;
					case 2:
						loading_progress.setVisibility(View.VISIBLE);
						playBtn.setVisibility(View.INVISIBLE);

						break;
					}

				}
				break;
			}

			// Except with the wheel bottom bar, the last row gets 40 dp of bottom padding; every
			// other row is reset to zero so a recycled last row loses it.
			if (!(bottomBarType == R.layout.ui_bottombar_wheel)) {
				if (position == getCount() - 1) {
					row.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
				} else {
					row.setPadding(0, 0, 0, 0);
				}
			}
			return ((BaseActivity) context).getCustomRow(context, row);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			final String fileExtension = Utils.getFileExtension(medias.get(
					position).getLink());
			if (fileExtension.contains("mp3") || fileExtension.contains("m4a")
					|| fileExtension.contains(".mp3")
					|| fileExtension.contains(".MP3")) {
				return PLAYER_VIEW;
			} else {
				return ORDINARY_VIEW;
			}
		}

		public void setCurrentPlayingMode(int pos, int mode) {
			this.currentPlayingPos = pos;
			this.mode = mode;
		}

		public int getCurrentPlayingPos() {
			return currentPlayingPos;
		}

		/**
		 * Only the position changes and mode keeps its last value, so the new row shows the
		 * previous state until the player sends a message.
		 */
		public void setCurrentPlayingPos(int currentPlayingPos) {
			this.currentPlayingPos = currentPlayingPos;
		}
	}

	/**
	 * Nothing is fetched here; all items come from the intent.
	 */
	@Override
	protected void retreiveFeed() {
	}

	private View.OnClickListener playButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in getView is read back as the item position.
			selItemPos = Integer.parseInt(v.getTag().toString());
			playAudio(selItemPos);
		}
	};

	/**
	 * Plays, pauses or resumes the track at pos, comparing decoded URLs to tell whether it is
	 * already loaded.
	 */
	public void playAudio(int pos) {
		selItemPos = pos;
		customAdapter.setCurrentPlayingPos(selItemPos);
		String URL = null;
		try {
			// Decoding turns "+" into a space, then spaces become "%20", so "track+one.mp3"
			// becomes "track%20one.mp3"; if decoding throws, URL stays null.
			URL = URLDecoder.decode(medias.get(selItemPos).getLink(), "utf-8");
			URL = URL.replace(" ", "%20");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same track: toggle pause/resume; otherwise prepare the new track
		if (audioPlayer.getUrl() != null && audioPlayer.getUrl().equals(URL)) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				handler.sendEmptyMessage(1);
			} else if (audioPlayer.isPaused()) {
				audioPlayer.play(audioPlayer.getUrl());
				handler.sendEmptyMessage(0);
			}

		} else {
			try {
				// A new track is only prepared here; its loading and playing states reach the list
				// through the handler given to the player.
				audioPlayer.prepare(URL);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Left empty because the list never waits on a fetch.
	 */
	@Override
	public void onFeedRetrevied(int tag) {

	}

}
