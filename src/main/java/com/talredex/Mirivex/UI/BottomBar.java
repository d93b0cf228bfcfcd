package com.talredex.Mirivex.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.Alumni.Activity.AlumniLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.Common.ShareAppData;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Contact.Activity.ContactFormLogin;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Activity.ImageGrid;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;
import com.talredex.Mirivex.XMultimedia.Activity.VideoList;
import com.talredex.Mirivex.XMultimedia.Activity.VimeoList;

import java.util.ArrayList;

/*
 * Displays the bottom bar of the screen.
 */
public class BottomBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Milliseconds left on the wave countdown, written by every MyCount tick; because it is
	 * static, a later bar restarts its countdown from this value in onWindowFocusChanged and
	 * setListeners.
	 */
	public static long milliSecs;
	/**
	 * Clip duration in whole seconds, set by integer division in initMediaPlayer, so a 41,500 ms
	 * clip gives 41.
	 */
	static long myMediaDuration;
	/**
	 * Shared by all bars and replaced by each constructor; setShareData pushes new content into
	 * whichever instance was created last.
	 */
	private static ShareAppData shareAppData;
	private Activity context;
	private View inflatedView = null;
	/**
	 * Timer that drives the wave images; stopChant sets it back to null so the next playChant
	 * builds a new one sized to the new clip.
	 */
	public MyCount chantCounter;
	protected ImageView music;
	protected ImageView share;
	protected ImageView video;
	protected ImageView image;
	/**
	 * Once set, this replaces DisplayListener on the five icons only; the text labels keep
	 * DisplayListener.
	 */
	private BottomBarListener customlistener;
	private TextView hometext;
	/**
	 * The four wave images, found by id and shown one at a time by MyCount.onTick; any of them may
	 * be null if the layout lacks it, which makeWavesInvisible allows for.
	 */
	private ImageView first;
	private ImageView second;
	private ImageView third;
	private ImageView forth;
	protected ImageView mainmenu;
	/**
	 * Flag strings read from string resources in setListeners and compared case-insensitively with
	 * "true" or "false".
	 */
	private String useevents;
	private String usecontact;
	private String usechantcontact;
	private String usevideosevents;
	/**
	 * Static so content set before a bar exists is picked up by the next constructor when it
	 * builds ShareAppData.
	 */
	private static ShareData shareData;
	private ShareDialog shareAppDialog;
	private static final String TAG = "BottomBar";
	/** The controller */
	private ApplicationController controller;

	/**
	 * A RadioActivity instance held only so playChant can pause it before the clip starts.
	 */
	private RadioActivity radio;

	/**
	 * UI choice name from Utils.getUIChoice; the value "list2" moves initial focus to the home
	 * icon in onFocusChanged.
	 */
	private String bottomBarUI;
	private int currentViewId;

	/**
	 * Replaced in the constructor by ApplicationController.isAccessibilityEnabled(); decides
	 * whether icons stay focusable and get a focus order.
	 */
	private boolean isAccessibilityEnabled = false;

	/**
	 * Focusable views of the inflated layout, in the order getFocusables returns for FOCUS_DOWN.
	 */
	ArrayList<View> views;
	/**
	 * The subset of views whose id is one of the five bar icons, in the same order.
	 */
	private ArrayList<View> bottombarViews;
	private boolean isBarFocused;
	/**
	 * Static: true once initMediaPlayer has started a clip, false again after stopChant.
	 */
	protected static boolean isPlaying=false;
	/**
	 * Static toggle read by playChant: true means the next call starts playback, false means it
	 * stops it.
	 */
	protected static boolean isChant=true;

	/**
	 * Layout resource id; comparisons with ui_bottombar and ui_bottombar_wheel choose the slot
	 * mapping, the tinting and the focus order.
	 */
	private int bottombarlayout;
	/**
	 * Ids of the bar icons in focus order; the loop in the constructor writes one entry per
	 * matching view, so the layout may hold at most five of them.
	 */
	private int bottomBarIds[] = new int[5];
	/**
	 * One player shared by every bar, so a clip keeps playing when the screen and its bar change.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Both flags are read from bool resources at the end of the constructor; they pick VimeoList
	 * over VideoList and Photostream over ImageGrid.
	 */
	private boolean showVimeoVideos = false;
	private boolean showPhotostream = true;

	//To change bottom bar icon color
	private boolean usebbcolor = false;
	/** Constant for Navigation HOME */
	private final int HOME = 0;
	/** Constant for Navigation SONG */
	private final int SONG = 1;
	/** Constant for Navigation VIDEOS */
	private final int VIDEOS = 2;
	/** Constant for Navigation PICS */
	private final int PICS = 3;
	/** Constant for Navigation SHARE */
	private final int SHARE = 4;
	/** Constant for Navigation CONTACT */
	private final int CONTACT = 5;
	/** Constant for Navigation EVENT */
	private final int EVENT = 6;
	/** Constant for Navigation LOGIN */
	private final int LOGIN = 7;
	/** Constant for Navigation CALL */
	private final int CALL = 8;
	/** Constant for Navigation HANDBOOK */
	private final int HANDBOOK = 9;
	/** Constant for Navigation DIRECTORY */
	private final int DIRECTORY = 10;
	/** Constant for Navigation DIRECT_CALL */
	private final int DIRECT_CALL = 11;
	/** Constant for Navigation RADIO */
	private final int RADIO = 13;
	/** Constant for Navigation GROUPS */
	private final int GROUPS = 14;
	/** Constant for Navigation EMERGENCY */
	private final int EMERGENCY = 15;
	/** Constant for Navigation MULTIMEDIA */
	private final int MULTIMEDIA = 17;
	/** Constant for Navigation CALCULATOR */
	private final int CALCULATOR = 16;
	/** Constant for Navigation CAMPUS_MAP */
	private final int CAMPUS_MAP = 18;
	/** Constant for Navigation CUSTOM_LOGIN */
	private final int CUSTOM_LOGIN = 19;
	/** Constant for Navigation REFERENCES */
	private final int REFERENCES = 20;
	/** Constant for Navigation CAMPUS_ACCESS */
	private final int CAMPUS_ACCESS = 21;
	/** Constant for Navigation CALLUS1 */
	private final int CALLUS1 = 22;
	/** Constant for Navigation CALLUS2 */
	private final int CALLUS2 = 23;
	/** Constant for Navigation CAC */
	private final int CAC = 24;
	/** Constant for Navigation HTML_REF */
	private final int HTML_REF = 25;
	/** Constant for Navigation ADMISSION */
	private final int ADMISSION = 26;
	/** Constant for Navigation News */
	private final int NEWS = 27;
	/**
	 * Type value 28, matched against Buttons.getType() in DisplayListener to open
	 * NotificationLanding.
	 */
	private final int NOTIFICATION = 28;
	/** Constant for Navigation BULLETINS */
	private final int BULLETINS = 30;
	/** Constant for Navigation ALUMNI */
	private final int ALUMNI = 31;

	/** Constant for Navigation REFERENCES1 */
	private final int REFERENCES1 = 90;
	/** Constant for Navigation REFERENCES2 */
	private final int REFERENCES2 = 91;



	/** The musicUrl */
	private String musicUrl = "";

	/*
	 * The constructor takes the activity as input and creates the inflated
	 * layout for bottombar
	 */
	public BottomBar(Activity context, boolean isAccessibilityEnabled) {
		super(context);
		this.setId(R.id.bottombar_layout);
		Log.d(TAG, " in constructor");
		this.context = context;
		// The application context is cast to ApplicationController, so the app must declare that
		// class as its Application.
		controller = (ApplicationController) context.getApplicationContext();
		// The flag comes from ApplicationController, so the boolean argument of this constructor
		// does not change behavior.
		this.isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
		radio = new RadioActivity();

		// Kept for onFocusChanged; the layout choice below calls getUIChoice again.
		bottomBarUI =  Utils.getUIChoice(context);
		final String primaryUI = ApplicationController.primaryUI;
		// Coverflow primary UIs take their bar layout from the primary UI name; for any other
		// primary UI the per-screen choice decides, e.g. primaryUI "coverflow" uses
		// getBottomBarLayout("coverflow").
		if(!primaryUI.equalsIgnoreCase("coverflowslide") && !primaryUI.equalsIgnoreCase("coverflow"))
			bottombarlayout = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
		else
			bottombarlayout = ApplicationController.getBottomBarLayout(primaryUI);
		// Inflated with no parent; it is added as this layout's only child further down, after its
		// listeners are set.
		inflatedView = View.inflate(context, bottombarlayout, null);
		
		
		// Only the two table-based layouts have bottom_layout; stretching every column spreads the
		// icons over the full width on extra-high resolution screens.
		if(ApplicationController.isXHighResolution && (bottombarlayout == R.layout.ui_bottombar || bottombarlayout == R.layout.ui_bottombar_wheel)){
			TableLayout bottomlayout = (TableLayout) inflatedView.findViewById(R.id.bottom_layout);
			bottomlayout.setStretchAllColumns(true);
		}


		// Must be read before setListeners, which tints the wheel icons when this is true.
		usebbcolor = getResources().getBoolean(R.bool.usebbcolorcode);
		// Needs inflatedView and bottombarlayout already set, because it looks up every icon and
		// label in the inflated view.
		setListeners();
		// Only the wheel layout has a footer line, colored from the footerlinecolor resource.
		if(bottombarlayout == R.layout.ui_bottombar_wheel){
			View footerview = inflatedView.findViewById(R.id.bottom_bar_footerline);
			int footerlinecolor = context.getResources().getColor(R.color.footerlinecolor);
			footerview.setBackgroundColor(footerlinecolor);
		}

		// A ShareData set earlier through setShareData seeds the new ShareAppData, so shared
		// content carries over to bars on later screens.
		if (shareData != null) {
			shareAppData = new ShareAppData(context, shareData);
		} else {
			shareAppData = new ShareAppData(context);
		}
		shareAppDialog = new ShareDialog(context, shareAppData);
		// Same cast as at the start of the constructor; the field ends up holding the same
		// application object.
		controller = (ApplicationController) context.getApplicationContext();

		// Only now does the inflated bar become visible as part of this layout.
		addView(inflatedView);


		// Icons made non-focusable by setImageViewListener (accessibility off) are not returned
		// here, so bottombarViews then holds only views that are still focusable.
		views = inflatedView.getFocusables(View.FOCUS_DOWN);
		bottombarViews  = new ArrayList<View>();

		// index counts matching icons; with more than five, the write into bottomBarIds would pass
		// its length of five.
		int index=0;
		for (View view : views) {
			int viewId = view.getId();
			if(viewId==R.id.bottombar_share_icon || viewId==R.id.bottombar_videos_icon  || viewId==R.id.bottombar_chant_icon  || viewId==R.id.bottombar_pics_icon|| viewId==R.id.bottombar_mainapp_icon){
				bottombarViews.add(view);
				bottomBarIds[index] = viewId;
				index++;
			}
		}
		// Read here, after setListeners, because only DisplayListener uses them at tap time.
		showVimeoVideos = getResources().getBoolean(R.bool.showVimeoVideos);
		showPhotostream = getResources().getBoolean(R.bool.usePhotoStream);
		
	}

	/*
	 * A constructor used when the bottombar was called from other classes and
	 * that takes just activity as input
	 */
	public BottomBar(Activity context) {
		// Delegates to the main constructor; setting the id again leaves it unchanged.
		this(context, true);
		this.setId(R.id.bottombar_layout);
	}

	/*
	 * A constructor used when the bottombar was called from other classes and
	 * that takes activity and two flags as input
	 */
	public BottomBar(Activity context, boolean isChild, boolean isLayoutCreate) {
		// isChild and isLayoutCreate are not used; this builds the same bar as the one-argument
		// constructor.
		this(context, true);

	}

	/*
	 * Resets the wave animation when the window focus changes and restarts the
	 * counter if the chant is still playing
	 */
	@Override
	public void onWindowFocusChanged(boolean visible) {
		super.onWindowFocusChanged(visible);
		// Nothing playing: stop any timer, hide the waves and redraw so no wave is left showing.
		if(!isPlaying){
			if(chantCounter != null){
				chantCounter.cancel();

			}
			makeWavesInvisible();

			refreshView();
		}else{
			// Still playing: restart the animation from milliSecs, the time left at the last tick;
			// e.g. with 12,300 ms left a new MyCount(12300, 100) runs on from there.
			makeWavesInvisible();
			if(chantCounter != null){

				chantCounter.cancel();

			}
			makeWavesInvisible();
			// The old timer is cancelled first so two timers never update the same wave views.
			chantCounter = new MyCount(milliSecs, 100);
			chantCounter.start();
		}

	}

	/**
	 * Sets focus on the layout if the user comes to the layout from an external
	 * brouhaha of the keyboard
	 */
	public void onFocusChanged(boolean focused) {
		// Focus is moved only on the change from unfocused to focused; every other call clears
		// isBarFocused so the next entry moves focus again.
		if (focused && !isBarFocused) {
			isBarFocused = true;
			// With the contact form and the "list2" UI, focus goes to the home icon; in every
			// other case it goes to the chant icon, which only the last branch checks for null.
			if (usecontact.equalsIgnoreCase("true")) {
				if(bottomBarUI.equalsIgnoreCase("list2")){
					mainmenu.requestFocus();
				}else{
					music.requestFocus();
				}
			} else {
				if (music != null) {
					music.requestFocus();
				}
			}
		} else {
			// Clearing the flag here lets the next focused call move focus again.
			isBarFocused = false;
		}
	}

	/*
	 * Returns true if there is no contact form in the bottombar
	 */
	public boolean hasChant() {
		// Any value other than "true" (in any case) counts as having the chant slot, including an
		// empty string.
		if (usecontact.equalsIgnoreCase("true"))
			return false;
		else
			return true;
	}

	/*
	 * Returns the contents of 'shareData' when the Share button thumbnail is
	 * clicked
	 */
	public ShareData getShareData() {
		return shareData;
	}

	/*
	 * Sets the content passed from another class to shareData 'shareData' when
	 * the Share button thumbnail is clicked
	 */
	public static void setShareData(ShareData shareData) {
		// Static, so it affects every bar; with a non-null argument a BottomBar must already have
		// been built, because shareAppData is created only in the constructor.
		BottomBar.shareData = shareData;
		// A null argument clears the stored data for future bars but leaves the current
		// ShareAppData as it was.
		if (shareData != null) {
			shareAppData.setShareData(shareData);
		}
	}

	/*
	 * Refreshes the inflated View
	 */
	public void refreshView() {

		// Only requests a redraw of the bar; layout sizes are not recomputed.
		inflatedView.invalidate();
	}

	/**
	 * Returns null when the id is absent from the chosen layout. With accessibility on the icon
	 * stays focusable and redraws on focus change; with it off the icon is made non-focusable so
	 * D-pad focus skips it.
	 */
	private ImageView setImageViewListener(int viewId) {
		ImageView imageView = (ImageView) inflatedView.findViewById(viewId);
		if (imageView != null && isAccessibilityEnabled) {
			imageView.setOnFocusChangeListener(focusListener);
		} else if(imageView != null){
			imageView.setFocusable(false);
		}

		return imageView;

	}
	/*
	 * Looks up the bottombar icons and labels and attaches the click and focus
	 * listeners to them
	 */
	private void setListeners() {
		// Every lookup uses inflatedView, so this must run after inflation in the constructor.
		hometext = (TextView) inflatedView.findViewById(R.id.bottombar_home_label);
		share = setImageViewListener(R.id.bottombar_share_icon);
		video = setImageViewListener(R.id.bottombar_videos_icon);
		image = setImageViewListener(R.id.bottombar_pics_icon);
		music = setImageViewListener(R.id.bottombar_chant_icon);
		mainmenu = setImageViewListener(R.id.bottombar_mainapp_icon);
		// Wave images get no listeners; only MyCount and makeWavesInvisible change them.
		first = (ImageView) inflatedView.findViewById(R.id.wave1);
		second = (ImageView) inflatedView.findViewById(R.id.wave2);
		third = (ImageView) inflatedView.findViewById(R.id.wave3);
		forth = (ImageView) inflatedView.findViewById(R.id.wave4);

		/*
		 * Retrieve the flag information from the string resources
		 */
		usecontact = getResources().getString(R.string.useContact);
		// These strings steer the accessibility focus order below and the focus target in
		// onFocusChanged.
		usechantcontact = getResources().getString(R.string.useChantContact);
		useevents = getResources().getString(R.string.useEvents);
		usevideosevents = getResources().getString(R.string.useVideosEvents);

		final TextView label_chant = (TextView) inflatedView.findViewById(R.id.bottombar_chant_label);
		final TextView label_videos = (TextView) inflatedView.findViewById(R.id.bottombar_videos_label);
		final TextView label_share = (TextView) inflatedView.findViewById(R.id.bottombar_share_label);
		final TextView label_pics = (TextView) inflatedView.findViewById(R.id.bottombar_pics_label);

		// Label sizes follow getTextSize, e.g. 20 on a 10-inch tablet; setTextSize(float) treats
		// the value as scaled pixels.
		if (label_chant != null)
			label_chant.setTextSize(getTextSize());
		if (label_videos != null)
			label_videos.setTextSize(getTextSize());
		if (label_pics != null)
			label_pics.setTextSize(getTextSize());
		if (label_share != null)
			label_share.setTextSize(getTextSize());
		if (hometext != null)
			hometext.setTextSize(getTextSize());

		// Only the wheel layout has the color strip: its top margin is getTopMargin converted to
		// pixels, e.g. 9 dp on a 7-inch tablet.
		if(bottombarlayout == R.layout.ui_bottombar_wheel){
			LayoutParams layoutParams = ( LayoutParams)  ((RelativeLayout)inflatedView.findViewById(R.id.bottomcolorstrip)).getLayoutParams();
			layoutParams.topMargin = Utils.dipConverter(context,getTopMargin());
			((RelativeLayout)inflatedView.findViewById(R.id.bottomcolorstrip)).setLayoutParams(layoutParams);
			// Tints the icons and three of the wave images with bottombar_wheelicon_color; the
			// fourth wave, forth, keeps its own colors.
			if(usebbcolor){
				setBBIconChangeColor(share);
				setBBIconChangeColor(video);
				setBBIconChangeColor(image);
				setBBIconChangeColor(music);
				setBBIconChangeColor(mainmenu);
				setBBIconChangeColor(first);
				setBBIconChangeColor(second);
				setBBIconChangeColor(third);
			}
		}



		// DisplayListener identifies a tap by the Buttons tag that setupBottomBarResources stores
		// on each icon and label.
		music.setOnClickListener(DisplayListener);
		share.setOnClickListener(DisplayListener);
		mainmenu.setOnClickListener(DisplayListener);
		image.setOnClickListener(DisplayListener);
		video.setOnClickListener(DisplayListener);


		// These calls are not null-checked, so every layout used here must contain all four labels
		// and the home label.
		label_chant.setOnClickListener(DisplayListener);
		label_share.setOnClickListener(DisplayListener);
		hometext.setOnClickListener(DisplayListener);
		label_videos.setOnClickListener(DisplayListener);
		label_pics.setOnClickListener(DisplayListener);

		// Resumes the animation when a clip is still playing from an earlier screen. A null or
		// released shared player throws, and both exceptions are caught so a bar can still be
		// built before any clip has played.
		try {
			// With no timer yet, a 41,000 ms countdown is created but not started here.
			if (chantCounter == null && mediaPlayer.isPlaying()) {
				chantCounter = new MyCount(41000, 100);
			}
			else if(mediaPlayer.isPlaying()){
				// Otherwise the existing timer is replaced by one that continues from milliSecs
				// and is started at once.
				Log.e("-------milliSecs------", "" + milliSecs);
				makeWavesInvisible();
				chantCounter.cancel();
				chantCounter = new MyCount(milliSecs, 100);
				chantCounter.start();
			}
		} catch (IllegalStateException ie) {

		} catch (NullPointerException ie) {

		}

		// Builds the D-pad focus order for accessibility; unused entries of the five-slot array
		// stay 0.
		if(isAccessibilityEnabled) {
			int[] ids = {};
			// Example: wheel layout, useVideosEvents "false", useChantContact "true" gives home,
			// chant, pics, share; with useChantContact "false" videos follows chant, filling all
			// five slots.
			if(bottombarlayout == R.layout.ui_bottombar_wheel || bottombarlayout == R.layout.ui_bottombar){
				ids = new int[5];
				int index = 0;
				// In the wheel layout home comes first; in ui_bottombar it is placed after chant
				// and videos.
				if(bottombarlayout != R.layout.ui_bottombar){
					ids[index] = R.id.bottombar_mainapp_icon;
					index++;
				}
				// Both branches add the chant icon, so with useVideosEvents "false" the chant icon
				// is always in the order.
				if(usevideosevents.equalsIgnoreCase("false")){
					if(usechantcontact.equalsIgnoreCase("true")){
							ids[index] = R.id.bottombar_chant_icon;
							index++;
					}

					else{
						ids[index] = R.id.bottombar_chant_icon;
						index++;
					}
				}
				// Videos is included when useVideosEvents is "true", or when it is not and
				// useChantContact is "false".
				if(usevideosevents.equalsIgnoreCase("true")){
					ids[index] = R.id.bottombar_videos_icon;
					index++;
				}else if(usechantcontact.equalsIgnoreCase("false")){
					ids[index] = R.id.bottombar_videos_icon;
					index++;
				}
				// Example: ui_bottombar with useVideosEvents "true" gives videos, home, pics,
				// share.
				if(bottombarlayout == R.layout.ui_bottombar){
					ids[index] = R.id.bottombar_mainapp_icon;
					index++;
				}

				// Pics and share always end the order, so share is the last focusable icon.
				ids[index] = R.id.bottombar_pics_icon;
				index++;
				ids[index] = R.id.bottombar_share_icon;

				ViewGroup view = (ViewGroup) inflatedView.findViewById(R.id.bottombar_iconrow);
				Utils.enableFocusToItems(view, true, ids);
			}else{
				ids = new int[]{R.id.bottombar_mainapp_icon, R.id.bottombar_share_icon};
				ViewGroup view = (ViewGroup) inflatedView.findViewById(R.id.bottombar_layout);
				Utils.enableFocusToItems(view, true, ids);
			}
			// Down and right from share point back to share, so the D-pad cannot move focus past
			// the last icon.
			share.setNextFocusDownId(R.id.bottombar_share_icon);
			share.setNextFocusRightId(R.id.bottombar_share_icon);

		}

	}


	public ShareDialog getShareAppDialog() {
		return shareAppDialog;
	}


	/**
	 * The listener receives this bar, the controller and the activity before it is attached, so it
	 * can use them when first clicked.
	 */
	public void setBottomBarListener(BottomBarListener customlistener) {
		this.customlistener = customlistener;
		// With null the field is cleared and the method returns; the icons keep whatever click
		// listener they had.
		if (this.customlistener != null) {
			customlistener.setBB(this);
			customlistener.setController(controller);
			customlistener.setContext(context);
		} else {
			return;
		}
		// Only the five icons are switched to the custom listener; each is checked because a
		// layout may lack it.
		if (music != null)
			music.setOnClickListener(customlistener);
		if (share != null)
			share.setOnClickListener(customlistener);
		if (mainmenu != null)
			mainmenu.setOnClickListener(customlistener);
		if (image != null)
			image.setOnClickListener(customlistener);
		if (video != null)
			video.setOnClickListener(customlistener);
	}

	/**
	 * Inner (non-static) class so each tick can reach the wave views of the bar that created it;
	 * ticks every 100 ms in all uses here.
	 */
	public class MyCount extends CountDownTimer {




		/**
		 * millisInFuture is the total countdown, e.g. clip duration plus 1,000 ms from playChant.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Cycles the visible wave each second and stops the chant when less
		 * than a second is left.
		 * 
		 * @param millisUntilFinished
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Saved in the static field so a bar on another screen can resume the countdown.
			milliSecs = millisUntilFinished;
			// Whole seconds left modulo 4 choose the single visible wave: 41,000 ms gives 41 % 4 =
			// 1, so third shows; as seconds drop the cycle runs first, second, third, forth.
			long timeLeft = ((millisUntilFinished / 1000) % 4);
			forth.setVisibility(timeLeft == 0 ? View.VISIBLE : View.INVISIBLE);
			third.setVisibility(timeLeft == 1 ? View.VISIBLE : View.INVISIBLE);
			second.setVisibility(timeLeft == 2 ? View.VISIBLE : View.INVISIBLE);
			first.setVisibility(timeLeft == 3 ? View.VISIBLE : View.INVISIBLE);
			Log.d("XX", "T " + timeLeft);
			// With under one second left the clip is ended here: setting isChant false makes
			// playChant go to stopChant, which also cancels this timer, so onFinish is not what
			// stops playback.
			if (milliSecs < 1000 && isPlaying)  {
				Log.e("------stop Chant-----", "" + milliSecs);
				isChant = false;
				playChant();
			}

			// Each wave and the whole bar are redrawn so the visibility changes appear on this
			// tick.
			forth.invalidate();
			third.invalidate();
			second.invalidate();
			first.invalidate();
			BottomBar.this.getInflatedView().invalidate();
		}

		/**
		 * Empty because the stop happens in onTick before the countdown reaches zero.
		 */
		@Override
		public void onFinish() {

		}
	}


	/**
	 * Toggles playback through isChant. Starting pauses the radio, starts the clip and, if no
	 * timer exists, creates one of duration + 1,000 ms, e.g. 31,000 ms for a 30,000 ms clip, which
	 * ends it about 30 s in via onTick.
	 */
	public void playChant() {
		try {
			// isChant is cleared only after the player and timer have started, so a failure before
			// that leaves the next call trying to start again.
			if (isChant) {
				if(radio != null){
					radio.pause();
				}
				initMediaPlayer();
				if(chantCounter == null)
					chantCounter = new MyCount(mediaPlayer.getDuration()+1000, 100);
				chantCounter.start();
				isChant = false;
			} else {
				// The second call while playing stops the clip and resets the flags for the next
				// start.
				stopChant();
			}
		} catch (Exception e) {
			// Any failure, such as a null player when initMediaPlayer could not create one, is
			// only logged.
			e.printStackTrace();
		}
	}

	/**
	 * The first matching device flag wins, checked from 10-inch tablet down; e.g. a 10-inch tablet
	 * gets 20 even if it is also high resolution, and no match gives 8.
	 */
	public float getTextSize() {
		float size = 8;
		// Both high-resolution flags give the same size of 10.
		if (ApplicationController.is10Tablet)
			size = 20;
		else if (ApplicationController.is7Tablet)
			size = 12;
		else if (ApplicationController.isXXHighResolution)
			size = 10;
		else if (ApplicationController.isXHighResolution)
			size = 10;
		else
			size = 8;

		return size;

	}
	/**
	 * Top margin of the wheel color strip in dp, converted by Utils.dipConverter; a 10-inch tablet
	 * gets 13, no match gives 7.
	 */
	public float getTopMargin() {
		float size = 7;
		if (ApplicationController.is10Tablet)
			size = 13;
		else if (ApplicationController.is7Tablet)
			size = 9;
		else if (ApplicationController.isXHighResolution)
			size = 8;
		else
			size = 7;

		return size;

	}


	/**
	 * Returns isChant, which is true when the next playChant would start a clip and false while a
	 * started clip runs.
	 */
	public boolean isChantplaying(){
		return isChant;
	}
	/**
	 * Needs a non-null player and timer, i.e. a clip started through playChant; the player is
	 * released, so it cannot be reused afterwards.
	 */
	public void stopChant() {
		
		mediaPlayer.stop();
		makeWavesInvisible();
		chantCounter.cancel();
		mediaPlayer.release();
		isChant = true;
		isPlaying = false;
		// Dropping the timer lets the next playChant build one from the new clip's duration.
		chantCounter = null;
		
	}

	/**
	 * Replaces the shared static player with a new one each call.
	 */
	public void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		try {
			// An empty musicUrl plays the bundled raw resource; otherwise the link from the
			// Buttons object is parsed as a Uri.
			if(musicUrl.isEmpty())
				mediaPlayer = MediaPlayer.create(context, R.raw.hail);
			else
				mediaPlayer = MediaPlayer.create(context, Uri.parse(musicUrl));
			// MediaPlayer.create returns null when the source cannot be prepared, so getDuration
			// throws here, the catch below logs it and isPlaying is not set.
			myMediaDuration = (mediaPlayer.getDuration() / 1000);
			mediaPlayer.start();
			isPlaying = true;

		} catch (NullPointerException mal) {
			mal.printStackTrace();
		}
	}




	/*
	 * Hides all 4 waves
	 */
	private void makeWavesInvisible() {
		// Each wave is checked because layouts other than those with a wave row do not have them.
		if(forth != null)
			forth.setVisibility(View.INVISIBLE);
		if(third != null)
			third.setVisibility(View.INVISIBLE);
		if(second != null)
			second.setVisibility(View.INVISIBLE);
		if(first != null)
			first.setVisibility(View.INVISIBLE);
	}

	/**
	 * Get the boolean value.
	 * 
	 * @return {@link Boolean} flag value
	 */
	public boolean hasGotFocus() {
		// Returns the flag that onFocusChanged and setBarFocus maintain.
		return isBarFocused;
	}

	/**
	 * Lets the host override the flag, e.g. so the next onFocusChanged(true) moves focus into the
	 * bar again.
	 */
	public void setBarFocus(boolean isBarFocused) {
		this.isBarFocused = isBarFocused;
	}

	/**
	 * Set the music play/pause control.
	 * 
	 * @param music
	 *            the music to set
	 */
	public void setMusic(ImageView music) {
		// Swapping the view does not move click or focus listeners onto it.
		this.music = music;
	}

	/**
	 * Get the music play/pause control.
	 * 
	 * @return the music
	 */
	public ImageView getMusic() {
		return music;
	}

	/*
	 * Sets the inflated view of the bottombar
	 */
	public void setInflatedView(View view){
		// Changes only the reference used by lookups and refreshView; the view added as a child in
		// the constructor stays in place.
		inflatedView = view;
	}

	/*
	 * Gets the inflated view of bottombar (XML)
	 */
	public View getInflatedView() {
		return inflatedView;
	}

	/**
	 * The shared static player; it may be null before any clip or already released after
	 * stopChant.
	 */
	public MediaPlayer getPlayer(){
		return mediaPlayer;
	}
	/**
	 * Redraws the bar on any icon focus change so focused and unfocused drawable states show at
	 * once.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean focused) {

			refreshView();

		}

	};
	/**
	 * The icon must be non-null and hold a drawable. mutate() gives it its own state, and SRC_IN
	 * keeps each pixel's alpha while replacing its color with colorCode.
	 */
	public void setBBIconChangeColor(ImageView imageview) {
		Drawable drawable = imageview.getDrawable();

		drawable.clearColorFilter();
		drawable.mutate();
		int colorCode = (context.getResources().getColor(R.color.bottombar_wheelicon_color));
		drawable.setColorFilter(colorCode,
				PorterDuff.Mode.SRC_IN);
		imageview.setImageDrawable(drawable);
	}

	/**
	 * Applies theme tweaks, then fills the slots from the configured buttons; must run before taps
	 * can open anything.
	 */
	public void setupBottomBarResources() {

		// Theme adjustments run only when themes are enabled in ApplicationController.
		if(ApplicationController.isThemesEnabled){

			// Pins the dot layout to the bottom when its bool resource asks for it.
			if(context.getResources().getBoolean(R.bool.toggleBottomBarColor)){
				View dotLayout =  inflatedView.findViewById(R.id.bottom_dot_layout);
				if(dotLayout!=null){
					((RelativeLayout)dotLayout).setGravity(Gravity.BOTTOM);
				}
			}
			// For layouts other than ui_bottombar the light bar is hidden and the shadow gets a
			// gradient.
			if(context.getResources().getBoolean(R.bool.hideTitleShine)){
				if(bottombarlayout != R.layout.ui_bottombar){

					// Not null-checked, so every such layout must contain bottombar_lightbar.
					findViewById(R.id.bottombar_lightbar).setVisibility(View.INVISIBLE);
					View shadow =findViewById(R.id.shadow);

					if(shadow!=null){

						shadow.setBackgroundDrawable(null);

						// With BOTTOM_TOP the first color is at the bottom: header_view_line
						// there, fading to transparent at the top.
						int [] colors = {0xFFFFFFFF, 0xFFF5F5F5};
						colors[1] = context.getResources().getColor(R.color.transparent);
						colors[0] = context.getResources().getColor(R.color.header_view_line);
						GradientDrawable gradient = new GradientDrawable(
								GradientDrawable.Orientation.BOTTOM_TOP,
								colors);


						shadow.setBackgroundDrawable(gradient);
					}
				}
			}
		}


		// With no configured buttons nothing is tagged, so every tap ends in DisplayListener's
		// catch.
		final ArrayList<Buttons> bottomBarButtons = ApplicationController.bottomBarButtons;
		if(bottomBarButtons == null) {
			return;
		}
		// Buttons are applied in list order, so two with the same order leave the later one in
		// that slot.
		int buttonLength = bottomBarButtons.size();
		for( int index = 0; index < buttonLength; index++) {
			Buttons ArrayButtons = bottomBarButtons.get(index);
			String iconName = ArrayButtons.getIcon();
			// A custom drawable named by the button wins; getbottomBarIcon supplies the default
			// for its type, and a null from both keeps the layout's own icon.
			Drawable drawable = Utils.getCustomDrawable(context, iconName);
			if(drawable==null){
				drawable = getbottomBarIcon(ArrayButtons.getType());			
			}
			int order = ArrayButtons.getOrder();
			// Order picks the slot and the mapping differs by layout: wheel uses 1 home, 2 chant,
			// 3 videos, 4 pics, 5 share; other layouts use 1 chant, 2 videos, 3 home, 4 pics, 5
			// share. Other orders are ignored.
			switch (order) {
			// Slot 1: the home icon and label on the wheel layout, the chant icon and label
			// otherwise; both views get the Buttons tag.
			case 1:  
				if(bottombarlayout == R.layout.ui_bottombar_wheel){
					if(drawable != null) mainmenu.setImageDrawable(drawable);
					hometext.setText(ArrayButtons.getText());
					hometext.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
					mainmenu.setTag(ArrayButtons);
					hometext.setTag(ArrayButtons);
				}else{
					if(drawable != null) music.setImageDrawable(drawable);
					TextView chantTV = (TextView) inflatedView.findViewById(R.id.bottombar_chant_label);
					chantTV.setText(ArrayButtons.getText());
					chantTV.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
					music.setTag(ArrayButtons);
					chantTV.setTag(ArrayButtons);
				}
				break;
			// Slot 2: the chant views on the wheel layout, the videos views otherwise.
			case 2: 
				if(bottombarlayout == R.layout.ui_bottombar_wheel){
					if(drawable != null) music.setImageDrawable(drawable);
					TextView songTV = (TextView) inflatedView.findViewById(R.id.bottombar_chant_label);
					songTV.setText(ArrayButtons.getText());
					songTV.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
					music.setTag(ArrayButtons);
					songTV.setTag(ArrayButtons);
				}else{
					if(drawable != null) video.setImageDrawable(drawable);
					TextView vidTv = (TextView) inflatedView.findViewById(R.id.bottombar_videos_label);
					vidTv.setText(ArrayButtons.getText());
					vidTv.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
					video.setTag(ArrayButtons);
					vidTv.setTag(ArrayButtons);
				}
				// A SONG button resizes the wave layout by slot: weight 0.67 in slot 2, 0.47 in
				// wheel slot 3, 0.27 in slot 4.
				if(ArrayButtons.getType()==SONG){
					View layout =  inflatedView.findViewById(R.id.bottombar_wave_layout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
					params.weight=(float) .67;
					layout.setLayoutParams(params);
				}
				break;
			// Slot 3: the videos views on the wheel layout; on other layouts the home icon, with
			// its label hidden.
			case 3: 
				if(bottombarlayout == R.layout.ui_bottombar_wheel){
					if(drawable != null) video.setImageDrawable(drawable);
					TextView vidTV = (TextView) inflatedView.findViewById(R.id.bottombar_videos_label);
					vidTV.setText(ArrayButtons.getText());
					vidTV.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
					vidTV.setTag(ArrayButtons);
					video.setTag(ArrayButtons);
					if(ArrayButtons.getType()==SONG){
						View layout =  inflatedView.findViewById(R.id.bottombar_wave_layout);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
						params.weight=(float) .47;
						layout.setLayoutParams(params);
					}
				}else{
					if(drawable != null){	
						// Only this slot's icon is resized for XX-high resolution screens.
						if(ApplicationController.isXXHighResolution)
							drawable = Utils.resizeToXXhdpi(context, drawable);
						mainmenu.setImageDrawable(drawable);
					}
					hometext.setVisibility(View.INVISIBLE);
					mainmenu.setTag(ArrayButtons);
				}
				break;
			// Slot 4 is the pics icon and label in both layouts.
			case 4:
				if(drawable != null) image.setImageDrawable(drawable);
				TextView picTV = (TextView) inflatedView.findViewById(R.id.bottombar_pics_label);
				picTV.setText(ArrayButtons.getText());
				picTV.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
				image.setTag(ArrayButtons);
				picTV.setTag(ArrayButtons);
				if(ArrayButtons.getType()==SONG){
					View layout =  inflatedView.findViewById(R.id.bottombar_wave_layout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
					params.weight= (float) .27;
					layout.setLayoutParams(params);
				}
				break;
			// Slot 5 is the share icon and label in both layouts.
			case 5:
				if(drawable != null) share.setImageDrawable(drawable);
				// This local TextView hides the share field, so this.share below refers to the
				// icon.
				TextView share = (TextView) inflatedView.findViewById(R.id.bottombar_share_label);
				share.setText(ArrayButtons.getText());
				share.setTextColor(context.getResources().getColor(R.color.bottombar_text_color));
				this.share.setTag(ArrayButtons);
				share.setTag(ArrayButtons);
				break;

			// Orders outside 1 to 5 leave the bar unchanged.
			default:
				break;

			}
		}
	}

	/**
	 * Default icon for a button type, with a wheel or a classic variant for some types; null means
	 * the slot keeps its layout icon.
	 */
	private Drawable getbottomBarIcon(int type) {
		switch(type){
		case HOME:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.homewheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.mainapp_select);
		case SONG:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.songwheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.chat_tab);
		case VIDEOS:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.videowheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.videos);
		case PICS: 
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.picwheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.pics);

		case SHARE:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.sharewheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.share);

		case CONTACT:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.contactwheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.contact);

		case EVENT:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.eventsbottom);
			else
				return Utils.getCustomDrawable(context, R.drawable.eventsbottom);

		case LOGIN:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.gradewheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.gradewheel);

		case CALL:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.call_wheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.call_wheel);

		case HANDBOOK:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.crb_handbook);
			else
				return Utils.getCustomDrawable(context, R.drawable.crb_handbook);

		case DIRECTORY:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);
			else
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);

		// DIRECT_CALL has no default icon, so one must come from the button's icon name.
		case DIRECT_CALL:
			return null;
		case RADIO:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.radio_empty);
			else
				return Utils.getCustomDrawable(context, R.drawable.radio_empty);

		case EMERGENCY:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.cr_bemergency);
			else
				return Utils.getCustomDrawable(context, R.drawable.cr_bemergency);

		// With UIActivity.isBadgeIndicatorOn the group icon gets a badge drawn in by
		// Utils.addBadgeCountInBitmap; both layouts use the same drawable.
		case GROUPS: 
			if(bottombarlayout == R.layout.ui_bottombar_wheel){
				if(UIActivity.isBadgeIndicatorOn)
					return  Utils.addBadgeCountInBitmap(context, Utils.getCustomDrawable(context, R.drawable.cr_bgroup), 8, R.color.badge_color);
				else
					return Utils.getCustomDrawable(context, R.drawable.cr_bgroup);
			}else{
				if(UIActivity.isBadgeIndicatorOn)
					return Utils.addBadgeCountInBitmap(context, Utils.getCustomDrawable(context, R.drawable.cr_bgroup), 8, R.color.badge_color);
				else
					return Utils.getCustomDrawable(context, R.drawable.cr_bgroup);
			}

		// The reference types have no default icon either.
		case REFERENCES1: 
		case REFERENCES2: 
		case REFERENCES:
			return null;

		case CALCULATOR:   
			return Utils.getCustomDrawable(context, R.drawable.cr_bpft);

		case CAMPUS_ACCESS: 
			return Utils.getCustomDrawable(context, R.drawable.cr_bcampusaccess);

		case MULTIMEDIA: 

			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);
			else
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);

		case CAMPUS_MAP: 
			return Utils.getCustomDrawable(context, R.drawable.mapbottom);


		case CUSTOM_LOGIN:
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);
			else
				return Utils.getCustomDrawable(context, R.drawable.dir_bottom);
		case CALLUS2:

		case CALLUS1: 
			if(bottombarlayout == R.layout.ui_bottombar_wheel)
				return Utils.getCustomDrawable(context, R.drawable.call_wheel);
			else
				return Utils.getCustomDrawable(context, R.drawable.call_wheel);
		// Unknown types return null, so their slot keeps its layout icon.
		default: return null;
		}
	}

	/**
	 * Empty: clicks on the bar are handled by DisplayListener or by a custom BottomBarListener.
	 */
	@Override
	public void onClick(View v) {

	}

	/*
	 * DisplayListener opens the screen configured for the tapped bottombar
	 * button, redirecting to a login page when the button is not public.
	 */
	protected OnClickListener DisplayListener = new OnClickListener() {
		// Maps the tapped button's type to an Intent, applies the security redirect, then starts
		// it for a result; SONG and SHARE act in place and return early.
		public void onClick(View v) {
			try {
				// The tag is the Buttons object stored by setupBottomBarResources; a missing tag
				// throws and the catch at the end logs it.
				Buttons buttonObject = (Buttons) v.getTag();

				if (String.valueOf(buttonObject.getType()) == null) {
					return;
				}

				Intent activityIntent = null;
				int buttonType = buttonObject.getType();
				// Redraws before acting so the tapped icon's state is shown.
				refreshView();
				switch (buttonType) {
				case HOME:
					activityIntent = Utils.switchMainScreen(controller, context, ApplicationController.isInPrimaryUI());
					break;

				// The button link becomes the clip source; an empty link does nothing, otherwise
				// each tap toggles the clip on or off.
				case SONG:
					musicUrl = buttonObject.getLink();
					try {
						// requestLayout lets the bar re-measure after playback starts.
						if (!musicUrl.isEmpty()) {
							playChant();
							inflatedView.requestLayout();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;

				case VIDEOS:
					// SINGLE_TOP with REORDER_TO_FRONT brings an existing video list forward
					// instead of starting another one.
					activityIntent = new Intent(context, showVimeoVideos ? VimeoList.class : VideoList.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activityIntent.putExtra("Callingfrom", "bottombar");
					break;

				case PICS:
					// ModuleID is passed unless getDupmoduleId() is 46, in which case the extra is
					// left out; the same rule is used for directory, alumni, notifications,
					// bulletins, news and admissions.
					activityIntent = new Intent(context, showPhotostream ? Photostream.class : ImageGrid.class);
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("calledfrom", "bottombar");
					break;

				case SHARE:
					shareAppDialog.showDialog();
					return;

				// An empty contactLink resource opens the contact screen picked by ActivityPicker
				// with all three security flags reset; a non-empty one opens that link in
				// URLWebView.
				case CONTACT:
					String contacturl = context.getResources().getString(
							R.string.contactLink);
					if (TextUtils.isEmpty(contacturl)) {
						ActivityPicker.setGroup(false);
						ActivityPicker.setPrivate(false);
						ActivityPicker.setProtected(false);
						activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.CONTACT, ActivityPicker.NOT_VALID, null, null, null);
					} else {
						activityIntent = new Intent(context, URLWebView.class);
						activityIntent.putExtra("Link",
								contacturl);
						activityIntent.putExtra("Callingfrom", "Contact");
						activityIntent.putExtra("Title", context.getResources().getString(R.string.contacttopheading));
					}

					break;

				case EVENT:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.CALENDAR, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.events_bottom));

					break;

				// LOGIN opens the button link in URLWebView; an empty link shows a toast and
				// leaves the intent null, so nothing starts.
				case LOGIN:
					if (!buttonObject.getLink().isEmpty()) {
						activityIntent = new Intent(context, URLWebView.class);
						// The scroll offset is the autoscroll value times 3 on XX-high screens and
						// times 2 otherwise, e.g. 100 becomes 300 or 200.
						if (ApplicationController.isXXHighResolution) {
							activityIntent.putExtra("scrollY", buttonObject.getAutoscroll() * 3);
						} else {
							activityIntent.putExtra("scrollY", buttonObject.getAutoscroll() * 2);
						}
						activityIntent.putExtra("Link", buttonObject.getLink());
						if (!activityIntent.hasExtra("Title")) {
							activityIntent.putExtra("Title", buttonObject.getText());
						}
						activityIntent.putExtra("zoomlevel", 200);
					} else {
						// The text is a literal, not a string resource.
						Toast.makeText(context, "Link not available", Toast.LENGTH_SHORT).show();
					}
					break;

				case HANDBOOK:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.HANDBOOK, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.handbook));
					break;

				case REFERENCES1:
				case REFERENCES2:
				// All three reference types open CourseList, passing the header and feed as
				// resource ids, not as text.
				case REFERENCES: {
					// The button's module id is always sent here, including 46.
					final int mId = buttonObject.getDupmoduleId();
					activityIntent = new Intent(context, CourseList.class);

					activityIntent.putExtra("header",
							R.string.referencesheading);
					activityIntent.putExtra("feed", R.string.referenceFeed);

					if (!activityIntent.hasExtra("Title")) {
						activityIntent.putExtra("Title", buttonObject.getText());
					}

					activityIntent.putExtra("ModuleID", mId);
					break;
				}

				case DIRECTORY:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.DIRECTORY, ActivityPicker.NOT_VALID, null, null, null);
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());

					if (!activityIntent.hasExtra("Title")) {
						activityIntent.putExtra("Title", buttonObject.getText());
					}
					break;

				// ModuleID is sent as the String "46" here, while other cases send int extras.
				case DIRECT_CALL:
					activityIntent = new Intent(context, ActivityDirectCall.class);
					activityIntent.putExtra("Title", "DirectCall");
					activityIntent.putExtra("ModuleID", "46");
					activityIntent.putExtra("SubModuleID", buttonObject.getSubmoduleId());
					break;

				case RADIO:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.RADIO, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.radio_text));
					break;

				case GROUPS:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.GROUP_CHAT, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.group));
					break;

				case EMERGENCY:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.EMERGENCY, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", buttonObject.getText());
					break;

				case CALCULATOR: {
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.CALCULATOR, ActivityPicker.NOT_VALID, null, null, null);

					if (!activityIntent.hasExtra("Title")) {
						activityIntent.putExtra("Title", buttonObject.getText());
					}
					break;
				}

				case CAMPUS_ACCESS: {
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.CAMPUSACCESS, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.campusaccessheading));

					break;
				}

				case MULTIMEDIA: {
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.MULTIMEDIA, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", buttonObject.getText());

					break;
				}

				case CAMPUS_MAP: {
					activityIntent = new Intent(context, CampusMap.class);
					activityIntent.putExtra("Title",
							buttonObject.getText());
					if(getResources().getString(R.string.searchMapList).equalsIgnoreCase("true")){
						activityIntent = new Intent(context,
								CampusMap.class);
						activityIntent.putExtra("Title",
								buttonObject.getText());
					}
					break;
				}

				case CUSTOM_LOGIN: {
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.CUSTOM_LOGIN, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", context.getResources().getString(R.string.directory));
					break;
				}

				// All three call types open the button link in URLWebView with the button text as
				// title.
				case CALL:
				case CALLUS1:
				case CALLUS2:

					activityIntent = new Intent(context, URLWebView.class);
					if (!activityIntent.hasExtra("Title")) {
						activityIntent.putExtra("Title", buttonObject.getText());
					}
					activityIntent.putExtra("Link",buttonObject.getLink());
					activityIntent.putExtra("SubModuleID",buttonObject.getSubmoduleId());
					break;

				// CAC uses a fixed title and module id instead of values from the button.
				case CAC:
					activityIntent = new Intent(context, CourseList.class);
					activityIntent.putExtra("feed", R.string.referenceFeed);
					activityIntent.putExtra("Title", "CAC");
					activityIntent.putExtra("ModuleID", 1109);
					break;

				// HTML references pass fixed ModuleID and SubModuleID values, not those of the
				// button.
				case HTML_REF:
					activityIntent = ActivityPicker.pickActivity(context, ActivityPicker.HTML_REFERENCE, ActivityPicker.NOT_VALID, null, null, null);
					activityIntent.putExtra("Title", buttonObject.getText());
					activityIntent.putExtra("ModuleID", 46);
					activityIntent.putExtra("SubModuleID", 45810);
					break;

				case ALUMNI:
					activityIntent = new Intent(context, AlumniLanding.class);
					activityIntent.putExtra("Title", buttonObject.getText());
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("SubModuleID", buttonObject.getSubmoduleId());
					break;
					
					
					case NOTIFICATION:
					activityIntent = new Intent(context, NotificationLanding.class);
					activityIntent.putExtra("Title",
							buttonObject.getText());
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("SubModuleID",buttonObject.getSubmoduleId());
					break;


				case BULLETINS:
					activityIntent = new Intent(context, Bulletins.class);
					activityIntent.putExtra("Title",
							buttonObject.getText());
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("SubModuleID",buttonObject.getSubmoduleId());
					break;


				case NEWS:
					activityIntent = new Intent(context, Campusnews.class);
					activityIntent.putExtra("Title",
							buttonObject.getText());
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("SubModuleID",buttonObject.getSubmoduleId());
					break;

				case ADMISSION:
					activityIntent = new Intent(context,  AdmissionsLanding.class);
					activityIntent.putExtra("Title",
							buttonObject.getText());
					if(buttonObject.getDupmoduleId()!=46)
						activityIntent.putExtra("ModuleID", buttonObject.getDupmoduleId());
					activityIntent.putExtra("SubModuleID",buttonObject.getSubmoduleId());
					break;


				// Unknown types leave the intent null and return without opening anything.
				default:
					break;
				}

				// nothing to open for this button
				if (activityIntent == null) {
					// Also reached for LOGIN with an empty link.
					return;
				}

				//check button security and redirect login page accordingly				
				if( buttonObject.getSecurity()!=null && !buttonObject.getSecurity().equalsIgnoreCase("public")){
					// The login screen gets the original target class name and the title, so the
					// intent must be explicit for getComponent to be non-null.
					activityIntent.putExtra("activity_name", activityIntent.getComponent().getClassName());
					activityIntent.putExtra("Title", buttonObject.getText());
					// Directory and contact buttons have their own login screens; every other type
					// uses CommonLogin.
					if(buttonObject.getType()==DIRECTORY)
						activityIntent.setClass(context, DirectoryLogin.class);
					else if(buttonObject.getType()==CONTACT)
						activityIntent.setClass(context, ContactFormLogin.class);
					else
						activityIntent.setClass(context, CommonLogin.class);
					// The static ActivityPicker flags are set from the same value, e.g. "private"
					// sets only setPrivate(true) and clears the other two.
					ActivityPicker.setProtected(buttonObject.getSecurity().equalsIgnoreCase("protected"));
					ActivityPicker.setPrivate(buttonObject.getSecurity().equalsIgnoreCase("private"));
					ActivityPicker.setGroup(buttonObject.getSecurity().equalsIgnoreCase("group"));
				}

				if (buttonObject.getDupmoduleId() < 46 && buttonObject.getDupmoduleId() > 46) {
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}

				// Request code 50 is returned to the hosting activity's onActivityResult.
				context.startActivityForResult(activityIntent,
						50);


				return;
			} catch (Exception e) {
				// Any failure, including a tap on an untagged view or a null intent from
				// ActivityPicker, is only logged and the tap does nothing.
				e.printStackTrace();
			}

		}
	};

}
