/*
 * Shows a podcasts feed as a list and plays episodes whose audio is an mp3, mp4 or m4a file
 * through an AudioPlayer; other episodes open in a web view. Each resume calls retreiveFeed. It
 * starts a DownloadOrRetreiveTask, or, when episodes are already held, passes them straight to
 * onGsonReceived. A 200 response with items builds the adapter; otherwise dialog 0 or 1 is shown,
 * and the no-data OK button retries. A row's play button carries its position in the view tag into
 * playAudio. playAudio toggles the current track, prepares a new one or hands off. The handler,
 * also given to the AudioPlayer, stores codes 0, 1 and 2 in the adapter against selItemPos and
 * redraws the rows.
 */
package com.talredex.Mirivex.FaithService.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseTabContentView;
import com.talredex.Mirivex.FaithService.Model.Podcast;
import com.talredex.Mirivex.FaithService.Model.Podcasts;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.AudioPlayer;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DailyPodcastsTab extends BaseTabContentView implements OnGsonRetreivedListener{
	private Context context;
	private ListView listView;
	private ProgressBar progressBar;
	private PodCastAdapter podcastAdapter;
	private AudioPlayer audioPlayer;
	/**
	 * -1 until a row is chosen; the handler records every mode change against this position.
	 */
	private int selItemPos = -1;
	private boolean isAudioServiceConnected;
	private DownloadOrRetreiveTask task;
	/**
	 * Cached feed, kept across resumes so that only a null or empty result triggers a new
	 * download.
	 */
	private Podcasts podcasts;
	
	/**
	 * Default DailyPodcastsTab Constructor
	 * @param context
	 */
	public DailyPodcastsTab(Context context){
		this.context = context;
	}
	
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.common_listview_main, null);
		listView = (ListView)content.findViewById(R.id.common_listview_listView);
		progressBar = (ProgressBar)content.findViewById(R.id.common_listview_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		setContentView(content);
		// The player receives the same handler that playAudio posts state codes to.
		audioPlayer = new AudioPlayer(context, handler);
		Utils.enableFocusToList(context, listView);
		String devicetype = context.getResources().getString(R.string.primary_ui);
		// The resource value picks where down-focus leaves the list: "coverflow" in any letter
		// case goes to the chant icon, anything else to the main app icon.
		if(devicetype.equalsIgnoreCase("coverflow")) {
			listView.setNextFocusDownId(R.id.bottombar_chant_icon);
		}else{
			listView.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused on pause; onResume only reloads the list and does not resume audio.
		if(audioPlayer!=null) {
			audioPlayer.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop comes before cleanUp so the player is halted before it is torn down on destroy.
		if(audioPlayer!=null) {
			audioPlayer.stop();
			audioPlayer.cleanUp();
		}
	}
	
	private void retreiveFeed() {
		// The list stays hidden behind the spinner until setListView makes it visible again.
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// The current cache, possibly null, is passed to the task along with the feed URL and the
		// Podcasts class to parse into.
		if(podcasts == null || podcasts.getReadings().isEmpty()) {
			task= new DownloadOrRetreiveTask(context, "podcasts", null,
					"podcasts", Utils.buildFeedUrl(context,R.string.faithpodcasts), podcasts, Podcasts.class, false, this);
			task.execute();
		}
		else {
			// A synthetic 200 sends cached episodes through the same path as a fresh download,
			// synchronously.
			onGsonReceived(podcasts, 200);
		}
		
	}
	
	@Override
	public void onGsonReceived(Object obj, int responseCode) {
		// Only 200 is success: a null or empty feed shows dialog 0, and any other code, for
		// example 404, shows dialog 1.
		if(responseCode == 200) {
			podcasts = (Podcasts)obj;
			if(podcasts == null || podcasts.getReadings().isEmpty()) {
				showDialog(0);
			}else {
				setListView();
			}
		}
		else {
			showDialog(1);
		}
	}
	
	private void setListView() {
		
		// A new adapter is built on every resume, so its playing position and mode return to -1
		// and the row markers are lost.
		podcastAdapter= new PodCastAdapter(context,R.layout.faithservice_podcast_row, podcasts.getReadings());
		listView.setAdapter(podcastAdapter);
		// Whole-row clicks are wired only with accessibility on; otherwise playback starts from
		// each row's play button.
		if (ApplicationController.isAccessibilityEnabled()) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					playAudio(position);
				}
			});
		}
		
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Play the audio.
	 * 
	 * @param position - Position of the item clicked
	 */
	public void playAudio(int position) {
		// The position must index the cached list, because the get below throws when it is out of
		// range.
		this.selItemPos= position;
		
		// Mark the selected row in the adapter
		podcastAdapter.setCurrentPlayingPos(selItemPos);
		Podcast podcast = podcasts.getReadings().get(selItemPos);
		
		ApplicationController.sendTrackerEvent("FaithService", "Podcast Selected", podcast.getTitle(), 0);
		// The extension is compared ignoring case, so "MP3" plays in the app while any other type,
		// such as "pdf", goes to the web view.
		String type = Utils.getFileExtension(podcast.getAudioUrl());

		// Only these audio types are played in the app, anything else opens in a web view
		if (type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("m4a")) 
		{
			// Same URL as the loaded track toggles it: playing becomes paused and posts 1, and
			// paused resumes and posts 0. A player in neither state is left alone.
			if (audioPlayer.getUrl() != null	&& audioPlayer.getUrl().equals(podcast.getAudioUrl())) 
			{
				if (audioPlayer.isPlaying()) 
				{
					audioPlayer.pause();
					handler.sendEmptyMessage(1);
				} 
				else if (audioPlayer.isPaused()) 
				{
					audioPlayer.play(audioPlayer.getUrl());
					handler.sendEmptyMessage(0);
				}
			} 
			else 
			{
				try 
				{
					// A different URL is prepared with no code posted here, so the row keeps its
					// old look until the handler receives a state message. Only these two
					// exception types are caught and printed; others propagate.
					audioPlayer.prepare(podcast.getAudioUrl());
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				}
			}	
		}//end of if with check for media type	
		else
		{
			// The episode URL goes under the "url" extra, and the cast requires the tab's context
			// to be an Activity.
			Intent intent = new Intent(context, URLWebView.class);
			intent.putExtra("url", podcast.getAudioUrl());
			((Activity)context).startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Runs on the looper of the thread that builds the tab. It dereferences podcastAdapter, so
	 * messages must not arrive before setListView has run. Unknown codes return false as
	 * unhandled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	        switch (msg.what) {
	        	case 0: // playing
	        		podcastAdapter.setCurrentPlayingMode(selItemPos, 0);
	        		podcastAdapter.notifyDataSetChanged();
	        		break;
					case 2: // loading
						podcastAdapter.setCurrentPlayingMode(selItemPos, 2);
						podcastAdapter.notifyDataSetChanged();
						break;
					case 1: // paused
						podcastAdapter.setCurrentPlayingMode(selItemPos, 1);
						podcastAdapter.notifyDataSetChanged();
						break;
					default:
						return false;
	        }
	        return true;
	    }
	});
	
	
	
	/**
	 * The tag holds the Integer position set in getView, and its string form is parsed back, for
	 * example "3" to 3.
	 */
	private View.OnClickListener playButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			selItemPos = Integer.parseInt(v.getTag().toString());
			playAudio(selItemPos);
		}
	};
	
	/**
	 * Adapter that formats each episode's publication stamp into weekday, day and month, and draws
	 * the play, pause or loading control for the row at currentPlayingPos.
	 */
	private class PodCastAdapter extends ArrayAdapter<Podcast> {
		
		int resourceID;
		/**
		 * Both start at -1, so no row is marked until playAudio or the handler sets them.
		 */
		private int currentPlayingPos = -1;
		private int mode = -1;
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
		SimpleDateFormat dateFormat = new SimpleDateFormat("d");
		/**
		 * Publication stamps must match this pattern; the other three formats then produce the
		 * full weekday name, the unpadded day of month and the short month name, all in the
		 * default locale.
		 */
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public PodCastAdapter(Context ctx, int resourceID, List<Podcast> podcastList) {
			super(ctx, resourceID, podcastList);
			this.resourceID = resourceID;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			
			// Recycled rows are reused as they are, so every field below must be reset or it keeps
			// the previous row's content.
			if (row == null) {
   				LayoutInflater mInflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(resourceID, null);
			}
          
          //Change the layout based on bottombar
          if(bottomBarType != R.layout.ui_bottombar_wheel) {
          	// Only the last row gets a 40 dp bottom pad, and all other rows are reset to 0 because
          	// a recycled view may still carry it.
          	if(position == getCount() - 1)
          		row.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
          	else
          		row.setPadding(0, 0, 0, 0);
          }          

          TextView descText = (TextView)row.findViewById(R.id.faithservice_podcast_desc);
          TextView titleText = (TextView)row.findViewById(R.id.faithservice_podcast_title);
          TextView monthText = (TextView)row.findViewById(R.id.faithservice_podcast_month);
          TextView dayText = (TextView)row.findViewById(R.id.faithservice_podcast_day);
          // Each field parses the stamp separately. A parse failure is only printed, and that
          // field keeps whatever a recycled row held.
          try {
			titleText.setText(dayFormat.format(simpleDate.parse(getItem(position).getPubDate())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
          try {
  			dayText.setText(dateFormat.format(simpleDate.parse(getItem(position).getPubDate())));
  		} catch (ParseException e) {
  			e.printStackTrace();
  		}
          try {
  			monthText.setText(monthFormat.format(simpleDate.parse(getItem(position).getPubDate())).toUpperCase());
  		} catch (ParseException e) {
  			e.printStackTrace();
  		}
          // A null title leaves the recycled text in place; otherwise the title is rendered from
          // HTML.
          if (getItem(position).getTitle() != null) {
    		  descText.setText(Html.fromHtml(getItem(position).getTitle()));
    	  }
          ImageView playButton = (ImageView)row.findViewById(R.id.faithservice_podcast_play);
          // Every row is first reset to a visible play icon with its spinner hidden, and only the
          // row at currentPlayingPos is changed afterwards.
          playButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.faithservice_playbutton));
          playButton.setOnClickListener(playButtonListener);
          playButton.setTag(Integer.valueOf(position));
          playButton.setVisibility(View.VISIBLE);
          
          ProgressBar loadingPlayer = (ProgressBar)row.findViewById(R.id.faithservice_podcast_loadingplayer);
          loadingPlayer.setVisibility(View.GONE);
          
          // Mode 0 shows the pause icon. Mode 2 swaps the button for the spinner, and INVISIBLE
          // keeps its space. Mode 1 or -1 keeps the play icon.
          if(position==currentPlayingPos){
        	  switch(mode){
		        	case 0: // playing
		        		playButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.faithservice_pausebutton));
		        		break;
					case 2: // loading
						loadingPlayer = (ProgressBar)row.findViewById(R.id.faithservice_podcast_loadingplayer);
						loadingPlayer.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						break;
					case 1: // paused
						
		        		break;
        	  }
          }
          
          return row;
		}
		
		/**
		 * Sets both values together; callers still need notifyDataSetChanged to redraw.
		 */
		public void setCurrentPlayingMode(int currentPlayingPos, int mode) {
			this.currentPlayingPos = currentPlayingPos;
			this.mode = mode;
		}
		
		public void setCurrentPlayingPos(int currentPlayingPos) {
			this.currentPlayingPos = currentPlayingPos;
		}
		

		public int getCurrentPlayingPos() {
			return currentPlayingPos;
		}	
	}

	/**
	 * With a null or empty cache, the retry starts a fresh download.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}
	
	
}
