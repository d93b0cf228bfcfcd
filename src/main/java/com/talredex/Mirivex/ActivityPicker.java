package com.talredex.Mirivex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.Alumni.Activity.AlumniLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Activity.Blog;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.CampusAccess.Activity.CampusAccessLanding;
import com.talredex.Mirivex.CampusTour.Activity.CampusTour;
import com.talredex.Mirivex.Checklist.Activity.CheckListActivity;
import com.talredex.Mirivex.Common.Activity.CommonGroupLogin;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.CustomModule.Activity.CustomModule;
import com.talredex.Mirivex.Custom_Login.CustomDirectoryLogin;
import com.talredex.Mirivex.Debate.Activity.DebateLanding;
import com.talredex.Mirivex.Dining.Activity.DiningLanding;
import com.talredex.Mirivex.Directory.Activity.Directory;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.Discussion.Activity.DiscussionLogin;
import com.talredex.Mirivex.Emergency.Activity.EmergencyLanding;
import com.talredex.Mirivex.FAQ.Activity.FAQCategory;
import com.talredex.Mirivex.FaithService.Activity.FaithServiceLanding;
import com.talredex.Mirivex.Featurelink.activity.FeatureLinkActivity;
import com.talredex.Mirivex.Groups.Activity.GroupLogin;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Info.Activity.TermOfUse;
import com.talredex.Mirivex.Library.Activity.LibraryLanding;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.Polls.Activity.QuestionsWindow;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Settings.Activity.SettingActivity;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.Social.fb.FacebookWallActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.WebView.Activity.StaticWebView;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.Activity.Athletics;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XCampusNews.Activity.NewsCategories;
import com.talredex.Mirivex.XMultimedia.Activity.ImageGrid;
import com.talredex.Mirivex.XMultimedia.Activity.Multimedia;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;
import com.talredex.Mirivex.XMultimedia.Activity.VideoList;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;
import com.talredex.Mirivex.orientation.activity.OrientationActivity;
import com.talredex.Mirivex.tipline.TiplineLanding;

/**
 * Static-only mapping from server module ids to launch Intents. The mode flags below are
 * process-wide and shared by every caller.
 */
public final class ActivityPicker {


	private static final String TAG = "ActivityPicker";
	/*
	 * constants for module ids as defined in server response and activity
	 * registration
	 */
	/**
	 * URL display module id.
	 */
	public final static int URL_DISPLAY = 1001;
	/**
	 * News module id.
	 */
	public final static int CAMPUS_NEWS = 1;
	/**
	 * Athletics module id.
	 */
	public final static int ATHLETICS = 2;
	/**
	 * Calendar module id.
	 */
	public final static int CALENDAR = 3;
	/**
	 * Discussion board module id.
	 */
	public final static int DISCUSSION = 4;
	/**
	 * Groups module id.
	 */
	public final static int GROUPS = 5;
	/**
	 * Checklist module id.
	 */
	public final static int CHECKLIST = 6;
	/**
	 * Campus map module id.
	 */
	public final static int CAMPUS_MAP = 7;
	/**
	 * Twitter module id.
	 */
	public final static int TWITTER = 8;
	/**
	 * Poll module id.
	 */
	public final static int POLL = 9;
	/**
	 * Video module id.
	 */
	public final static int MULTIMEDIA = 10;
	/**
	 * Course module id.
	 */
	public final static int COURSES = 11;
	/**
	 * Bulletins module id.
	 */
	public final static int BULLETIN = 12;
	/**
	 * Chat module id.
	 */
	public final static int CHAT = 13;
	/**
	 * Weather module id.
	 */
	public final static int WEATHER = 14;
	/**
	 * Directory module id.
	 */
	public final static int DIRECTORY = 15;
	/**
	 * Links module id.
	 */
	public final static int LINKS = 16;
	/**
	 * References module id.
	 */
	public final static int REFERENCES = 17;
	/**
	 * SettingActivity module id.
	 */
	public final static int SETTINGS = 18;

	/**
	 * CampusTour module id.
	 */
	public final static int TOUR = 19;
	/**
	 * Alumni module id.
	 */
	public final static int ALUMNI = 20;
	/**
	 * Radio module id.
	 */
	public final static int RADIO = 21;
	/**
	 * Admissions module id.
	 */
	public final static int ADMISSIONS = 22;
	/**
	 * Library module id.
	 */
	public final static int LIBRARY = 23;
	/**
	 * Campus Dining module id.
	 */
	public final static int CUSTOMMODULE = 24;
	/**
	 * 39 is also SUBMODULE4. A switch cannot hold two case labels of the same value, and neither
	 * has a case, so both fall to the default SubModuleGeneric branch.
	 */
	public final static int CUSTOMMODULE2 = 39;
	public final static int CUSTOMMODULE101 = 101;
	/**
	 * Emergency module id.
	 */
	public final static int EMERGENCY = 26;
	/**
	 * Info module id.
	 */
	public final static int INFO = 28;

	/**
	 * Debate module id.
	 */
	public final static int DEBATE = 47;

	/**
	 * Campus Dining module id.
	 */
	public final static int DINING = 31;

	/**
	 * Backpack module id.
	 */
	public final static int BACKPACK = 34;

	/**
	 * FaithService module id.
	 */
	public final static int FAITHSERVICE = 35;

	public final static int CAMPUSACCESS = 59;

	/**
	 * Direct Call module id.
	 */
	public final static int DIRECT_CALL = 87;

	/**
	 * Bottom Bar Direct Call module id.
	 */
	public final static int BOTTOMBAR_DIRECT_CALL = 56;

	/**
	 * FAQ module id.
	 */
	public final static int FAQ = 44;
	/**
	 * Desire2Learn module id.
	 */
	public final static int DESIRE2LEARN = 54;
	/**
	 * Handbook module id.
	 */
	public final static int HANDBOOK = 55;
	/*
	 * SUBMODULE is defined to cater for new list of module when sub module of
	 * another module is referenced
	 */
	public final static int SUBMODULE1 = 29;
	/**
	 * The SUBMODULE ids have no case in getModuleClass and are handled by the default branch.
	 */
	public final static int SUBMODULE2 = 36;
	public final static int SUBMODULE3 = 37;
	public final static int SUBMODULE4 = 39;

	/**
	 * Static page module ID.
	 */
	public final static int STATIC_PAGE = 1003;
	/**
	 * Contact module ID.
	 */
	public final static int CONTACT = 1008;
	/**
	 * Donation module ID.
	 */
	public final static int DONATION_LINK = 1010;
	/**
	 * Flickr product module ID.
	 */
	public final static int FLICKR = 1005;
	/**
	 * Image Grid Channel from Phone module ID.
	 */
	public final static int IMAGE_GRID = 1004;
	/**
	 * Media RSS feed product module ID.
	 */
	public final static int MEDIA_RSS = 1007;
	/**
	 * YouTube video product module ID.
	 */
	public final static int YOUTUBE = 1006;

	/**
	 * YouTube video product module ID.
	 */
	public final static int YOUTUBEVIDEO = 2008;

	public final static int CUSTOM_LOGIN = 84;

	public static final int ISSUE_REPORTING = 85;
	public static final int NOTIFICATIONS = 86;

	/**
	 * Custom product module ID.
	 */
	public final static int CUSTOM = 2001;
	/**
	 * Call Phone module ID.
	 */
	public final static int PHONE = 2002;
	/**
	 * Send SMS module ID.
	 */
	public final static int SMS = 2003;
	/**
	 * Continuous Countdown module ID.
	 */
	public final static int COUNTDOWN = 2004;
	
	/**Email setting*/
	public final static int EMAIL = 2005;
	/**Share app setting*/
	public final static int SHARE_APP = 2006;
	
	/**Terms and service*/
	public final static int TERMS = 2007;

	/**
	 * Sub module configuration module ID.
	 */
	public final static int SUB_MODULE_CONFIG = 2000;

	/**
	 * Has no case in getModuleClass, so it resolves through the default branch.
	 */
	public final static int WALLPAPER = 1009;
	/**
	 * Accessibility module ID.
	 */
	public final static int CHANT_ACCESSIBILITY = 6222;

	/*
	 * Constants used to provide custom ids to list parts with no module id
	 * provided
	 */

	public final static int NOT_VALID = 9999;


	/**Instagram Product module ID.*/
	public final static int INSTAGRAM = 1102;



	public final static int BLOG = 30;

	public final static int FACEBOOK = 57;
	public final static int LINKEDIN = 58;


	public final static int CALCULATOR = 77;
	public final static int HTML_REFERENCE = 78;
	public final static int ORIENTATION = 79;
	public final static int FEATURElINK = 80;


	public final static int GROUP_CHAT = 82;


	/**Whether the protected mode is active.*/
	private static boolean isProtected = false;

	/**Whether the private mode is active.*/
	private static boolean isPrivate = false;

	/**Whether the group mode is active.*/
	private static boolean isGroup = false;

	/**
	 * Returns the protected flag.
	 */
	public static boolean isProtected() {
		return isProtected;
	}

	/**
	 * In the shown code this flag only changes which class DIRECTORY opens.
	 */
	public static void setProtected(boolean isProtected) {
		ActivityPicker.isProtected = isProtected;
	}

	/**
	 * Returns the private flag.
	 */
	public static boolean isPrivate() {
		return isPrivate;
	}

	public static void setPrivate(boolean isPrivate) {
		ActivityPicker.isPrivate = isPrivate;
	}

	/**
	 * Returns the group flag.
	 */
	public static boolean isGroup() {
		return isGroup;
	}

	/**
	 * When true, getModuleClass routes every module id to CommonGroupLogin.
	 */
	public static void setGroup(boolean isGroup) {
		ActivityPicker.isGroup = isGroup;
	}




	/**
	 * Instantiates a new activity picker.
	 */
	private ActivityPicker() {
	}

	/**
	 * Method to pick activity to launch based on param.
	 *
	 * @param context
	 *            the context from which activity picker is called
	 * @param moduleId
	 *            the module id to launch., like ATHLETICS, BULLETIN etc
	 * @param dupModuleId
	 *            the duplicate module id
	 * @param subPosition
	 *            the sub module id to launch instead of moduleId, or 0
	 * @param url
	 *            a url or file name ( extension included ) required by API call
	 *            for display URL or from URL cases
	 * @param title
	 *            the title to be displayed sometimes
	 * @param param
	 *            other parameter like channel id, character or related info..
	 *            etc etc
	 * @return the intent which specifies the activity to launch with related
	 *         data
	 */
	public static Intent pickActivity(final Context context, final int moduleId, final int dupModuleId,
									  final int subPosition, final String url, final String title, final String param, boolean isDistrictApp) {
		/*
		 * if activity has subPosition, use subPosition as module and moduleId as
		 * duplicate id, else moduleId and dupModuleId as given
		 */
		int extractedDupModuleId, extractedBaseModuleId;
		// A nonzero subPosition becomes the module to open and moduleId becomes the duplicate id.
		// moduleId 5 with subPosition 29 gives base 29 and dup 5.
		if (subPosition != 0) {
			extractedBaseModuleId = subPosition;
			extractedDupModuleId = moduleId;
		} else {
			extractedBaseModuleId = moduleId;
			extractedDupModuleId = dupModuleId;
		}
		return pickActivity(context, extractedBaseModuleId, extractedDupModuleId, url, title, param, isDistrictApp);
	}

	/**
	 * type must not be null. useBrowser is added only when a launch intent was built.
	 */
	public static Intent pickActivity(final Context context, final int moduleId, final int dupModuleId,
									  final String url, final String title, final String param, final String type, boolean isDistrictApp) {
		Intent intent = pickActivity(context, moduleId, dupModuleId, url, title, param,isDistrictApp);
		if (intent != null) {
			if (type.equals("URLExt")) {
				intent.putExtra("useBrowser", true);
			}
		}
		return intent;
	}

	/**
	 * Method to pick activity to launch based on param.
	 *
	 * @param context
	 *             the context from which activity picker is called
	 * @param moduleId
	 *             the module id to launch., like ATHLETICS, BULLETIN etc
	 * @param dupModuleId
	 *             the duplicate module id
	 * @param url
	 *             a url or file name ( extension included ) required by API call
	 *             for display URL or from URL cases
	 * @param title
	 *             the title to be displayed sometimes
	 * @param param
	 *             other parameter like channel id, character or related info..
	 *             etc etc
	 * @return the intent which specifies the activity to launch with related
	 *         data
	 */
	public static Intent pickActivity(final Context context, final int moduleId, final int dupModuleId, final String url,
									  final String title, final String param) {
		// Uses the app-wide ApplicationController.isDistrictApp value.
		return pickActivity(context, moduleId, dupModuleId, url, title, param, ApplicationController.isDistrictApp);

	}

	/**
	 * Returns null when no activity class is found, so callers must check the result.
	 */
	public static Intent pickActivity(final Context context, final int moduleId, final int dupModuleId, final String url,
									  final String title, final String param, boolean isDistrict) {
		// PHONE and SMS use url as-is for the data URI. They skip getModuleClass and carry none of
		// the extras set below.
		if (moduleId == PHONE) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData((Uri.parse(url)));
			return intent;
		} else if (moduleId == SMS) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData((Uri.parse(url)));
			return intent;
		} else {

			final Intent intent = new Intent();
			// Set before getModuleClass so the intent it receives already carries the duplicate
			// id.
			intent.putExtra("dup_mid", dupModuleId);

			// May add extras as a side effect, such as header, feed, categoryType, or ModuleID in
			// group mode.
			Class<? extends Activity> completeClass = getModuleClass(context, moduleId, intent);

			if (completeClass != null) {
				intent.setClass(context, completeClass);

				// the duplicate module id is passed as module id when it is valid
				if (dupModuleId != ActivityPicker.NOT_VALID) {
					// Overwrites any ModuleID that getModuleClass put in group mode.
					intent.putExtra("ModuleID", dupModuleId);
				} else {
					intent.putExtra("ModuleID", moduleId);
				}
				intent.putExtra("isDistrict", isDistrict);
				// Always the resolved base id. With dup 1042 and base 3, ModuleID is 1042 and
				// BaseModuleID is 3.
				intent.putExtra("BaseModuleID", moduleId);

				// A null url, title or param leaves its extra absent instead of storing null.
				if (url != null) {
					intent.putExtra("Url", url);
				}

				if (title != null) {
					intent.putExtra("Title", title);
				}
				if (param != null) {
					intent.putExtra("Param", param);
				}


				return intent;

			} else {
				// The partly filled intent is discarded.
				Log.e(TAG, "Invalid ModuleID Passed/Module not yet implemented..");
				return null;
			}
		}
	}

	/**
	 * Each case passes a default class to getCustomClasses, which returns the class that is used.
	 * Some cases put extras on the intent before that call.
	 */
	public static Class<? extends Activity> getModuleClass(Context context, int moduleId, Intent intent) {
		// The application context must be an ApplicationController, or this cast throws
		// ClassCastException.
		ApplicationController applicationController = ((ApplicationController) context.getApplicationContext());

		// Group mode bypasses the switch for every id. pickActivity then overwrites ModuleID when
		// the dup id is valid.
		if(ActivityPicker.isGroup()){
			intent.putExtra("ModuleID", moduleId);
			return applicationController.getCustomClasses(moduleId, CommonGroupLogin.class,intent);
		}
		switch (moduleId) {


			case URL_DISPLAY:
				return applicationController.getCustomClasses(moduleId, URLWebView.class, intent);

		/*
		 * Video list screen.
		 */
			case YOUTUBEVIDEO:
				// Passes URL_DISPLAY, not YOUTUBEVIDEO, as the id to getCustomClasses.
				// DONATION_LINK does the same below.
				return applicationController.getCustomClasses(URL_DISPLAY, VideoList.class, intent);

			case YOUTUBE:
				return applicationController.getCustomClasses(YOUTUBE, VideoList.class, intent);

		/*
		 * Image grid screen.
		 */
			case IMAGE_GRID:
				return applicationController.getCustomClasses(IMAGE_GRID, ImageGrid.class, intent);
			case FLICKR:
				return applicationController.getCustomClasses(FLICKR, ImageGrid.class, intent);

				/*
				 * Activities related to module starts from here
				 */

			case CAMPUS_NEWS:
				// A boolean resource decides whether the category list opens before the news list.
				if (context.getResources().getBoolean(R.bool.showCategoryFirst)) {
					return applicationController.getCustomClasses(moduleId, NewsCategories.class, intent);
				} else {
					return applicationController.getCustomClasses(moduleId, Campusnews.class, intent);
				}


			case ATHLETICS:
				// Compared case-sensitively with "true", unlike searchMapList and
				// requireDirectoryLogin, which ignore case.
				if (context.getResources().getString(R.string.useEnhanceAthletics).equals("true")){
					return applicationController.getCustomClasses(moduleId, AthleticsLanding.class, intent);
				} else {
					return applicationController.getCustomClasses(moduleId, Athletics.class, intent);
				}


			case CALENDAR:
				if (ApplicationController.isAccessibilityEnabled()) {
					return applicationController.getCustomClasses(moduleId, Calendar.class, intent);
				} else {
					return applicationController.getCustomClasses(moduleId, Calendar.class, intent);
				}


			case DISCUSSION:
				return applicationController.getCustomClasses(moduleId, DiscussionLogin.class, intent);

			case GROUPS:
				return applicationController.getCustomClasses(moduleId, GroupLogin.class, intent);

			case CHECKLIST:
				return applicationController.getCustomClasses(moduleId, CheckListActivity.class, intent);

			case CAMPUS_MAP:
				if (context.getString(R.string.searchMapList).equalsIgnoreCase("true")) {
					return applicationController.getCustomClasses(moduleId, CampusMap.class, intent);
				} else {
					return applicationController.getCustomClasses(moduleId, CampusMap.class, intent);
				}


			case TWITTER:
				return applicationController.getCustomClasses(moduleId, TwitterMain.class, intent);
			case POLL:
				return applicationController.getCustomClasses(moduleId, QuestionsWindow.class, intent);
			case MULTIMEDIA:
				return applicationController.getCustomClasses(moduleId, Multimedia.class, intent);
			case BULLETIN:
				return applicationController.getCustomClasses(moduleId, Bulletins.class, intent);
			case CHAT:
				return applicationController.getCustomClasses(moduleId, URLWebView.class, intent);
			case DIRECTORY:
				// Login is shown if the resource demands it or if any of the protected, private or
				// group flags is set.
				if (context.getString(R.string.requireDirectoryLogin).equalsIgnoreCase("true") || isProtected()
						|| isPrivate() || isGroup()) {
					return applicationController.getCustomClasses(moduleId, DirectoryLogin.class, intent);
				} else {
					return applicationController.getCustomClasses(moduleId, Directory.class, intent);
				}

			case LINKS:
				return applicationController.getCustomClasses(moduleId, Links.class, intent);
			case REFERENCES:
				// REFERENCES, COURSES and HANDBOOK share CourseList and differ only by these
				// resource-id extras, which are ints rather than strings.
				intent.putExtra("header", R.string.referencesheading);
				intent.putExtra("feed", R.string.referenceFeed);
				return applicationController.getCustomClasses(moduleId, CourseList.class, intent);

			case COURSES:
				intent.putExtra("header", R.string.course);
				intent.putExtra("feed", R.string.coursesFeed);
				return applicationController.getCustomClasses(moduleId, CourseList.class, intent);

			case WEATHER:
				return applicationController.getCustomClasses(moduleId, Weather.class, intent);


			case SETTINGS:
				return applicationController.getCustomClasses(moduleId, SettingActivity.class, intent);

			case ALUMNI:
				return applicationController.getCustomClasses(moduleId, AlumniLanding.class, intent);

			case TOUR:
				return applicationController.getCustomClasses(moduleId, CampusTour.class, intent);

			case RADIO:
				return applicationController.getCustomClasses(moduleId, RadioActivity.class, intent);

			case ADMISSIONS:
				return applicationController.getCustomClasses(moduleId, AdmissionsLanding.class, intent);

			case LIBRARY:
				return applicationController.getCustomClasses(moduleId, LibraryLanding.class, intent);

			// CUSTOMMODULE (24) and DINING (31) both open DiningLanding, each looked up under its
			// own id.
			case CUSTOMMODULE:
				return applicationController.getCustomClasses(moduleId, DiningLanding.class, intent);
			case DINING:
				return applicationController.getCustomClasses(DINING, DiningLanding.class, intent);
			case BLOG:
				return applicationController.getCustomClasses(BLOG, Blog.class, intent);

			case BACKPACK:
				// A null class makes pickActivity log an error and return no intent.
				return null;
			case FAITHSERVICE:

				return applicationController.getCustomClasses(FAITHSERVICE, FaithServiceLanding.class, intent);
			case CAMPUSACCESS:
				return applicationController.getCustomClasses(CAMPUSACCESS, CampusAccessLanding.class, intent);


			case EMERGENCY:
				return applicationController.getCustomClasses(moduleId, EmergencyLanding.class, intent);

			case INFO:
				return applicationController.getCustomClasses(moduleId, Info.class, intent);

			case FACEBOOK:
				return applicationController.getCustomClasses(moduleId, FacebookWallActivity.class, intent);

			case LINKEDIN:
				return applicationController.getCustomClasses(moduleId, LinkedInLanding.class, intent);

			case DEBATE:
				return applicationController.getCustomClasses(moduleId, DebateLanding.class, intent);


			case CALCULATOR:
				return applicationController.getCustomClasses(moduleId, PFT_Calculator.class, intent);

			case FAQ:
				return applicationController.getCustomClasses(moduleId, FAQCategory.class, intent);

			case HANDBOOK:
				intent.putExtra("header", R.string.handbook);
				intent.putExtra("feed", R.string.handbookfeed);
				return applicationController.getCustomClasses(moduleId, CourseList.class, intent);
			case TERMS:
				return applicationController.getCustomClasses(TERMS, TermOfUse.class, intent);
			case HTML_REFERENCE:
				return applicationController.getCustomClasses(HTML_REFERENCE, HtmlReferencesActivity.class, intent);
			case ISSUE_REPORTING:
				return applicationController.getCustomClasses(ISSUE_REPORTING, TiplineLanding.class, intent);
			case NOTIFICATIONS:
				return applicationController.getCustomClasses(NOTIFICATIONS, NotificationLanding.class, intent);

			case FEATURElINK:
				return applicationController.getCustomClasses(FEATURElINK, FeatureLinkActivity.class, intent);
			case ORIENTATION:
				return applicationController.getCustomClasses(ORIENTATION, OrientationActivity.class, intent);

			case GROUP_CHAT:
				/*
				* Launch GroupWelcome while no group chat user id is stored
				* */
				String key = DataManager.getInstance().getString("key_uid",null);
				// A null or empty stored uid opens GroupWelcome; otherwise GroupListActivity
				// opens.
				if(!TextUtils.isEmpty(key))
					return applicationController.getCustomClasses(GROUP_CHAT, GroupListActivity.class, intent);
				else
					return applicationController.getCustomClasses(GROUP_CHAT, GroupWelcome.class, intent);
			case DIRECT_CALL:
				return applicationController.getCustomClasses(DIRECT_CALL, ActivityDirectCall.class, intent);
			/* Custom defined module and static URL display */

			case CUSTOMMODULE101:
				return applicationController.getCustomClasses(CUSTOMMODULE101, CustomModule.class, intent);

			/** Static page display */
			case STATIC_PAGE:
				return applicationController.getCustomClasses(STATIC_PAGE, StaticWebView.class, intent);

			case SUB_MODULE_CONFIG:
				return applicationController.getCustomClasses(SUB_MODULE_CONFIG, SubModuleGeneric.class, intent);
			case DONATION_LINK:
				return applicationController.getCustomClasses(URL_DISPLAY, URLWebView.class, intent);

			case CONTACT:
				return applicationController.getCustomClasses(CONTACT, ContactFormActivity.class, intent);

		/*
		 * Instagram photo stream
		 */
			case INSTAGRAM:
				// Set before the lookup, so the extra is present whichever class getCustomClasses
				// returns.
				intent.putExtra("categoryType", "Instagram");
				return applicationController.getCustomClasses(INSTAGRAM, Photostream.class, intent);

			case CUSTOM_LOGIN:
				return applicationController.getCustomClasses(CUSTOM_LOGIN,CustomDirectoryLogin.class,intent);



			default:
				// Any id without a case, including NOT_VALID, WALLPAPER, CUSTOM, COUNTDOWN, EMAIL,
				// SHARE_APP and MEDIA_RSS, gets SubModuleGeneric as the default class.
				return applicationController.getCustomClasses(moduleId,SubModuleGeneric.class,intent);
		}
	}

	/**
	 * Returns false only when ApplicationController.isAccessible is true and moduleId is in
	 * disabledIds. Otherwise it always returns true. A duplicate module id is checked as given,
	 * not mapped to its base id.
	 */
	public static boolean isModuleAccessible(int moduleId){

		if (ApplicationController.isAccessible) {
			for (int disabled : disabledIds) {
				if (disabled == moduleId) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Declared after its user, but static initializers finish before any outside call to
	 * isModuleAccessible can run.
	 */
	private static int[] disabledIds = {CUSTOMMODULE, CHAT, GROUPS, DISCUSSION, DINING, DEBATE};

}
