/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the app as public
 * static fields and static helpers. onCreate opens the preferences file, records the application
 * context, schedules the repeating calendar-service alarm, sorts the screen into density and
 * tablet flags, reads the accessibility setting, and starts the Facebook SDK and Timber logging.
 * configPrefs and context are assigned only in onCreate, so static helpers that read them must not
 * run before it. Analytics calls log to Firebase on every call and also to Google Analytics once
 * gaAccountId is non-empty. getUIClass maps layout names to Activity classes by loading them by
 * name, and getCustomClasses is a hook that subclasses can override.
 */
package com.talredex.Mirivex.ApplicationController;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.subscribe.ICAL_Service;
import com.mirivex.groupchat.utilities.logger.ReleaseLogTree;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.BottomBarListener;
import com.talredex.Mirivex.Utils.CookieManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class ApplicationController extends Application {
    private static final String TAG = "ApplicationController";

    public static String TRACKER_ID;
    public static boolean clearCache;

    /**
     * Configuration Shared Preferences
     */
    private static SharedPreferences configPrefs;

    /**
     * Our singleton app object.
     */
    private static ApplicationController instance;

    /**
     * Counts down 30 seconds with one-second ticks. On every tick, any rateDialogStatus other than
     * 1 cancels the countdown, so callers must set the status to 1 before start(). When it runs
     * out, the status becomes 2 and a local "show-rate-dialog" broadcast goes to whatever is
     * registered with LocalBroadcastManager for that action.
     */
    public static CountDownTimer rateAppCountDownTimer = new CountDownTimer(30000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "Time remaining:" + millisUntilFinished);
            if (rateDialogStatus != 1) {
                rateAppCountDownTimer.cancel();
            }

        }

        @Override
        public void onFinish() {
            rateDialogStatus = 2;
            Log.i(TAG, "Timer expired");
            Intent intent = new Intent("show-rate-dialog");
            // getContext() returns the static context set in onCreate. The timer object is built
            // when the class loads, but this line only runs after the countdown ends, by which
            // time the context has been assigned.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    };

    /**
     * Starts at 0. In this class the countdown needs 1 to keep running and writes 2 when it
     * finishes.
     */
    public static short rateDialogStatus;

    /**
     * getBottomBarLayout returns this only when the primary_ui resource is "scad". It stays 0
     * unless a subclass or other code in the package assigns it.
     */
    protected static int customBottomBarLayout;

    /**
     * These screen flags are written once, in onCreate, and are then only read.
     */
    public static boolean isXXHighResolution = false;
    public static boolean isXHighResolution = false;
    public static boolean isHighResolution = false;
    public static boolean isLowResolution = false;
    public static boolean isWide = false;
    public static float density = 1;
    public static float screenHeight = 0, screenWidth = 0, screenRatio = 0;
    /**
     * The default 2 equals Configuration.SCREENLAYOUT_SIZE_NORMAL until onCreate reads the real
     * layout size.
     */
    public static int screenSize = 2;
    public static boolean is7Tablet = false;
    public static boolean is10Tablet = false;
    public static int densityDpi;
    public static String resolution;
    public static String imageresolution;
    public static boolean isAccessible = false;
    public static String ImageCacheDir = "";
    public static String cacheDir = "";

    public static String d2lHostUrl;
    public static String d2lAppId;
    public static String d2lAppKey;

    public static String membersGroupId;

    /**
     * Cached copies of the persisted flags. The getters reload them from configPrefs on every
     * call.
     */
    private static boolean isInPrimaryUI = true, isInSlideUI = true;
    private static int currentModuleId = 0;

    private static GoogleAnalytics sAnalytics;
    /**
     * Built lazily by initGATracker, and only once gaAccountId has a value.
     */
    private static Tracker sTracker;

    public static CookieManager cookieManager = new CookieManager();

    public static boolean isTrackerSet = false;
    public static boolean isThemesEnabled = true;

    public static boolean isPushCheckDone = false;

    /**
     * While this is empty, no Google Analytics tracker is created and only the Firebase events are
     * sent.
     */
    public static String gaAccountId = "";
    public static int strictLevel = 1;
    public static boolean isCelsius = false;
    public static boolean isDirectoryVisible = false;

    private static Context context;
    public static String primaryUI = "", secondaryUI = "";

    public static BottomBarListener customListener = null;

    public static ArrayList<Buttons> bottomBarButtons = null;
    public static String messageListGroupId = null;
    public static String commentsGroupId = null;
    public static String eventsGroupId = null;
    public static String securityToken = null;
    public static boolean isGroupFlagOn = false;
    public static boolean isGroupUpdated = false;
    public static String groupAppType = "0";

    public static String AppratingId = null;

    public static boolean hasCategory = false;
    public static boolean isDistrictApp = false;
    public static String DistrictSchoolId = "0";
    public static boolean isSchoolsSaved = false;
    public static boolean isEventDistrict = false;

    /**
     * MultiDex.install has to run here, before onCreate, so that classes in secondary dex files
     * can load once onCreate starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
        // Assigned before setInSlideUI and isAccessibilityEnabled run later in this method, since
        // both dereference configPrefs.
        configPrefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        instance = this;
        // Creates the hidden folder in the root of external storage if it is missing; the result
        // of mkdir is not checked. A leftover image.jpg in that folder is then deleted on each
        // start.
        File mirivexDir = new File(Environment.getExternalStorageDirectory(),
                ".mirivex");
        if (!mirivexDir.exists())
            mirivexDir.mkdir();
        File file = new File(Environment.getExternalStorageDirectory(),
                "/.mirivex/image.jpg");
        if (file.exists())
            file.delete();
        // Must come before the next two lines, because getContext() returns this field.
        context = this.getApplicationContext();
        cacheDir = getCacheDir().getAbsolutePath();
        ImageCacheDir = getContext().getFilesDir().getAbsolutePath();
        registerSubscribeAlarmService(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Masking keeps only the size bits of screenLayout: small, normal, large or xlarge.
        screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        Log.d(TAG, "size is " + screenSize);
        // The first test that matches wins. For example, 420 dpi at density 2.625 on a normal
        // screen fails the 480 test and the density-2 test, then matches the 2-to-4 test and sets
        // isXXHighResolution. An xlarge screen always lands on the second test. Screens of 400 to
        // 480 pixels high that reach the last two tests set no flag at all.
        if (metrics.densityDpi >= 480 && screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            isXXHighResolution = true;
        else if (metrics.density == 2 || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            isXHighResolution = true;
        else if (metrics.density > 2 && metrics.density < 4 && screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            isXXHighResolution = true;
        else if (metrics.heightPixels > 480)
            isHighResolution = true;
        else if (metrics.heightPixels < 400)
            isLowResolution = true;

        int realWidth = 0, realHeight = 0;
        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            realWidth = (Integer) mGetRawW.invoke(display);
            realHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception ignored) {
        }
        // This may be overwritten below with a fixed tablet density.
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // getResoultionDpi switches on densityDpi, so it must run after that field is set on the
        // line above.
        resolution = getResoultionDpi();
        Log.d(TAG, "WidthPixels:" + screenWidth
                + "   HeightPixels:" + screenHeight);
        // Gives the physical diagonal from pixels divided by dpi on each axis. For example,
        // 1080×1920 at 440 dpi on both axes gives about 2.45 and 4.36 inches, so the diagonal is
        // about 5.0 inches.
        double inches = Math.sqrt(Math.pow(screenWidth / metrics.xdpi, 2)
                + Math.pow(screenHeight / metrics.ydpi, 2));

        // Screens already marked XXHigh keep their real density. Otherwise a diagonal over 9
        // inches counts as a 10-inch tablet, with density 3 at widths of 1600 pixels or more and
        // 2.5 below that.
        if (!isXXHighResolution) {
            if (inches > 9) {
                {
                    is10Tablet = true;
                    if (screenWidth >= 1600)
                        density = 3f;
                    else
                        density = 2.5f;
                }
            } else if (inches > 6
                    && screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                is7Tablet = true;
                density = 1.5f;
            } else if (Math.round(inches) >= 6
                    && screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                is7Tablet = true;
                density = 1.5f;
            }
        }
        // Only logs a diagonal estimate. It also reassigns screenSize to the same masked value.
        showDeviceResolutionInfo(display);
        // Width over height; a ratio under 0.59 sets isWide. For example, 1080/1920 = 0.5625 is
        // wide, while 480/800 = 0.6 is not. A landscape reading gives a ratio above 1, so it is
        // never wide.
        screenRatio = screenWidth / screenHeight;
        if ((screenWidth / screenHeight) < 0.59f)
            isWide = true;

        // The return value is ignored; the call is made for its side effect of setting
        // isAccessible and saving it to preferences.
        isAccessibilityEnabled();
        isTrackerSet = getResources().getBoolean(R.bool.isTrackerEnabled);
        isThemesEnabled = getResources().getString(R.string.isThemesEnabled).equals("true");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Clears the persisted slide-UI flag on every process start.
        ApplicationController.setInSlideUI(false);

        Timber.plant(new ReleaseLogTree());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Tracker initialization
     */
    private static void initGATracker() {
        // Builds the tracker at most once. A later change to gaAccountId has no effect after a
        // tracker exists, and nothing is created if onCreate has not yet set sAnalytics.
        if (sAnalytics != null) {
            if (sTracker == null) {
                if (!TextUtils.isEmpty(gaAccountId))
                    sTracker = sAnalytics.newTracker(gaAccountId);
            }
        }
    }

    /**
     * Synchronized on the class, together with both sendTrackerEvent overloads, so lazy tracker
     * creation and sends do not interleave. The screen goes to Firebase even when no Google
     * Analytics tracker can be built.
     */
    public static synchronized void sendTrackerAppScreen(Activity activityToTrack, String screenName) {
        String screenTemp = screenName;
        FirebaseAnalytics.getInstance(ApplicationController.getContext()).setCurrentScreen(activityToTrack, screenTemp, null);
        initGATracker();
        if (sTracker != null) {
            Timber.d("_Analytics, screen_name: " + screenName);

            sTracker.setScreenName(screenName);
            sTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Firebase gets an event named after the category, with the label under "view_item" and the
     * action under "select_content". Google Analytics gets the category, action and value, but not
     * the label.
     */
    public static synchronized void sendTrackerEvent(String action, String category, String label, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("view_item",label);
        bundle.putString("select_content",action);
        FirebaseAnalytics.getInstance(ApplicationController.getContext()).logEvent(category, bundle);

        initGATracker();
        if (sTracker != null) {
            sTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).setValue(value).build());
        }
    }

    /**
     * Same as the four-argument overload but with no label or value; only the action goes into the
     * Firebase bundle.
     */
    public static synchronized void sendTrackerEvent(String action, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("select_content",action);
        FirebaseAnalytics.getInstance(ApplicationController.getContext()).logEvent(category, bundle);

        initGATracker();
        if (sTracker != null) {
            sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    /**
     * Prefers the raw display size when reflection returns both dimensions, and otherwise falls
     * back to the metrics size. The diagonal is in pixels divided by densityDpi. For example,
     * 1080×1920 at 480 dpi gives sqrt(1166400 + 3686400) ≈ 2203 pixels, which is about 4.59
     * inches.
     */
    private void showDeviceResolutionInfo(Display display) {
        int realWidth = 0, realHeight = 0;
        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            realWidth = (Integer) mGetRawW.invoke(display);
            realHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception ignored) {
        }

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        final int densityDpi = metrics.densityDpi;
        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;
        final int xdpi = metrics.densityDpi;

        final int widthInPixels = (realWidth != 0 && realHeight != 0) ? realWidth : widthPixels;
        final int heightInPixels = (realWidth != 0 && realHeight != 0) ? realHeight : heightPixels;

        final double diagonalInInches = Math.sqrt(Math.pow(widthInPixels, 2)
                + Math.pow(heightInPixels, 2));
        final double inches = diagonalInInches / densityDpi;
        screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        final boolean isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "Screen inches : " + inches + " is large screen " + isLargeScreen);
    }

    /**
     * Sets both resolution and imageresolution as a side effect. Any density other than the four
     * named buckets, such as 480 or 213, falls to the default and maps to "xh" and "xhdpi".
     */
    private String getResoultionDpi() {
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                resolution = "lo";
                imageresolution = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                resolution = "me";
                imageresolution = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                resolution = "hi";
                imageresolution = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                resolution = "xh";
                imageresolution = "xhdpi";
                break;
            default:
                resolution = "xh";
                imageresolution = "xhdpi";
                break;
        }
        Log.d(TAG, " resolution " + resolution);
        return resolution;
    }

    /**
     * In this class it always returns null; subclasses can override it because it is neither
     * static nor final.
     */
    public String getAuthenicationDomain() {
        return null;
    }

    /**
     * Loads the chosen Activity class by name. Any exception is logged and null is returned, as it
     * is for any name that matches no branch. The local primaryUI uses the static field when it is
     * set and non-empty, and otherwise the primary_ui resource. "grid2" and "list_ui" are checked
     * before accessibility, so they resolve the same way in both modes.
     */
    public Class<? extends Activity> getUIClass(String uiName) {

        Class<? extends Activity> ui = null;
        final ClassLoader cl = ApplicationController.class.getClassLoader();
        try {
            boolean isAccessibility = isAccessibilityEnabled();
            String primaryUI = (ApplicationController.primaryUI != null && !ApplicationController.primaryUI
                    .isEmpty()) ? ApplicationController.primaryUI : context
                    .getResources().getString(R.string.primary_ui);

            if (uiName.equals("grid2"))
                ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");

            else if (uiName.equals("list_ui"))
                ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.ListUI.ActivityListLayout");

            else if (isAccessibility) {
                // In accessibility mode, the list and coverflow names go to the accessible list
                // screens. Any other name is resolved from primaryUI instead of uiName.
                if (uiName.equals("list1") || uiName.equals("coverflow")) {
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.ListMode.ListMode");
                } else if (uiName.equals("curve") || uiName.equals("list2")) {
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.ListMode2.ListMode2");
                } else if (primaryUI.equals("grid") || primaryUI.equals("tile"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");

                else if (primaryUI.equals("vertical_curve")
                        || primaryUI.equals("arc"))
                    ui = (Class<? extends Activity>) cl
                            .loadClass("com.talredex.Mirivex.UI.VerticalCurve.AccessibilityListMode.ListMode2");

                else if (primaryUI.equals("coverflowslide"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen");

                else if (primaryUI.equals("curveslide"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
            } else {
                // This test reads the static primaryUI field directly, not the local fallback, so
                // the primary_ui resource never triggers it. When it matches, every uiName
                // resolves to the curve-slide screen.
                if (ApplicationController.primaryUI
                        .equalsIgnoreCase("curve")
                        && "slide".equalsIgnoreCase(secondaryUI)) {
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
                } else if (uiName.equals("list1"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.ListMode.ListMode");
                else if (primaryUI.equals("coverflowslide")
                        || uiName.equalsIgnoreCase("slide"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen");
                else if (uiName.equals("grid") || uiName.equals("tile"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");

                else if (uiName.equals("list2"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.ListMode2.ListMode2");

                else if (uiName.equals("curve"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CurveSlide.Curve.CurveUiMainScreen");

                else if (uiName.equals("vertical_curve")
                        || uiName.equals("arc"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve.VerticalCurveActivity");

                else if (uiName.equals("coverflow"))
                    ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverFlow.CoverflowMainScreen");

                else if (uiName.equals("")) {
                    // An empty uiName falls back to the primary layout.
                    if (primaryUI.equals("grid") || primaryUI.equals("tile"))
                        ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");

                    else if (primaryUI.equals("vertical_curve")
                            || primaryUI.equals("arc"))
                        ui = (Class<? extends Activity>) cl
                                .loadClass("com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve.VerticalCurveActivity");

                    else if (primaryUI.equals("coverflowslide"))
                        ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen");

                    else if (primaryUI.equals("curveslide"))
                        ui = (Class<? extends Activity>) cl.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ui;
    }

    public final Class<? extends Activity> getCustomClasses(String uiName,
                                                            Class<? extends Activity> defaultClass) {
        // Each overload fills in -1 for a missing button id, or null for a missing name or intent,
        // and forwards to the four-argument version.
        return getCustomClasses(uiName, -1, null, defaultClass);
    }

    public final Class<? extends Activity> getCustomClasses(int buttonId,
                                                            Class<? extends Activity> defaultClass) {
        return getCustomClasses(null, buttonId, null, defaultClass);
    }

    public final Class<? extends Activity> getCustomClasses(String uiName,
                                                            Class<? extends Activity> defaultClass, Intent intent) {
        return getCustomClasses(uiName, -1, intent, defaultClass);
    }

    public final Class<? extends Activity> getCustomClasses(int buttonId,
                                                            Class<? extends Activity> defaultClass, Intent intent) {
        // don't apply custom classes when in a group
        if (ActivityPicker.isGroup())
            return defaultClass;

        // Of the three final overloads, only this one checks ActivityPicker.isGroup() before
        // forwarding.
        return getCustomClasses(null, buttonId, intent, defaultClass);
    }

    public Class<? extends Activity> getCustomClasses(String uiName,
                                                      int buttonId, Intent intent,
                                                      Class<? extends Activity> defaultClass) {
        // The base version applies no mapping and returns the default unchanged. Subclasses
        // override this to substitute their own Activities.
        return defaultClass;
    }

    /**
     * Flips the cached field without rereading preferences, then persists the result. It matches
     * the stored value only if the field was last set or read through these methods in this
     * process.
     */
    public static void togglePrimaryUI() {
        isInPrimaryUI = !isInPrimaryUI;
        ApplicationController.setInPrimaryUI(isInPrimaryUI);
    }

    public static boolean isInPrimaryUI() {
        // Defaults to true when the key has never been saved.
        isInPrimaryUI = configPrefs.getBoolean("isPrimaryUI", true);
        return isInPrimaryUI;
    }

    public static boolean isInSlideUI() {
        // Defaults to false when the key has never been saved.
        isInSlideUI = configPrefs.getBoolean("isSlideUI", false);
        return isInSlideUI;
    }

    public static void setInSlideUI(boolean isSlideUI) {
        isInSlideUI = isSlideUI;
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putBoolean("isSlideUI", isSlideUI);
        // commit writes to disk synchronously on the calling thread, so the value is stored before
        // this method returns.
        editor.commit();
    }

    public static void setInPrimaryUI(boolean isPrimaryUI) {
        isInPrimaryUI = isPrimaryUI;
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putBoolean("isPrimaryUI", isPrimaryUI);
        editor.commit();
    }

    /**
     * The parameter holds a UI name. For "slide" with a coverflow primary_ui resource it returns
     * VISIBLE; otherwise it falls through to GONE. getShineVisibility returns the opposite value
     * for every input.
     */
    public String getHalfToneVisibility(String screenResolution) {
        switch (screenResolution) {
            case "coverflow":
            case "list1":
            case "coverflowslide":
                return "VISIBLE";
            case "slide":
                if (context.getResources().getString(R.string.primary_ui)
                        .equals("coverflow"))
                    return "VISIBLE";
            default:
                return "GONE";
        }

    }

    public String getShineVisibility(String screenResolution) {
        switch (screenResolution) {
            case "coverflow":
            case "list1":
            case "coverflowslide":
                return "GONE";
            // For "slide" with a non-coverflow primary_ui, control leaves the switch and reaches
            // the VISIBLE return below.
            case "slide":
                if (context.getResources().getString(R.string.primary_ui)
                        .equals("coverflow"))
                    return "GONE";
        }
        return "VISIBLE";
    }

    public static int getBottomBarLayout(String screenResolution) {
        // Only "coverflowslide" is compared ignoring case; the other names must match exactly.
        if (screenResolution.equals("coverflow")
                || screenResolution.equals("list1")
                || screenResolution.equalsIgnoreCase("coverflowslide"))
            return R.layout.ui_bottombar;
        else if (screenResolution.equals("slide")) {
            if (context.getResources().getString(R.string.primary_ui)
                    .equals("coverflow"))
                return R.layout.ui_bottombar;
            else
                return R.layout.ui_bottombar_wheel;
        }
        if (context.getResources().getString(R.string.primary_ui)
                .equals("scad"))
            return customBottomBarLayout;
        else
            return R.layout.ui_bottombar_wheel;

    }

    /**
     * On the very first call after install, the key is missing, so it is written as true and the
     * system setting is read that one time. Every later call finds the key set to true and returns
     * false without reading the setting, unless other code stores false under that key. apply
     * writes to disk later, but the in-memory preferences change at once.
     */
    public static boolean isAccessibilityEnabled() {
        //don't let Accessibility override the setting
        if (!configPrefs.contains("ignore_accessibility")) {
            configPrefs.edit().putBoolean("ignore_accessibility", true).apply();
        } else if (configPrefs.getBoolean("ignore_accessibility", false)) {
            isAccessible = false;
            return false;
        }

        try {
            int settingVal = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            // The system setting is 1 when accessibility is on; any other value, or a missing
            // setting, counts as off.
            isAccessible = (settingVal == 1) ? true : false;
        } catch (Settings.SettingNotFoundException ignored) {
            isAccessible = false;
        }
        configPrefs.edit().putBoolean("isAccessible", isAccessible).apply();
        return isAccessible;
    }

    /**
     * Reads a static field through an instance method, so the value is shared by the whole
     * process.
     */
    public int getCurrentModuleId() {
        return currentModuleId;
    }

    public void setCurrentModuleId(int id) {
        currentModuleId = id;
    }

    /**
     * Does nothing if no launcher Activity is found for this package. Otherwise it broadcasts the
     * count with the package and class name to launchers that listen for the BADGE_COUNT_UPDATE
     * action.
     */
    public static void setBadge(int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns the class name of the first launcher Activity whose package matches this app's
        // package, ignoring case, or null if there is none.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Subtracts the given count from the stored unread total, then saves and broadcasts the
     * result. For example, a stored 5 and a count of 2 leave 3. A negative count raises the total,
     * and nothing keeps it from going below zero.
     */
    public static void updateLauncherBadge(int count) {
        DataManager dataManager = DataManager.getInstance();
        int badgeCount = dataManager.getInt("badge_unread_messages", 0);

        badgeCount -= count;

        dataManager.setInt("badge_unread_messages", badgeCount);
        setBadge(badgeCount);
    }

    /**
     * Get the configuration shared preferences object.
     */
    public static SharedPreferences getPrefs() {
        // Returns null until onCreate has run.
        return configPrefs;
    }

    /**
     * Access to the application object.
     */
    public static synchronized ApplicationController getInstance() {
        // instance is assigned in onCreate, so this returns null before that.
        return instance;
    }

    /**
     * onCreate calls this on every process start, so the first run is due at the current time. A
     * matching PendingIntent with the same request code replaces the earlier alarm instead of
     * adding a second one. RTC_WAKEUP wakes the device when the alarm fires.
     */
    public static void registerSubscribeAlarmService(Context context) {
        Intent intent = new Intent(context, ICAL_Service.class);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                4987, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(ALARM_SERVICE);
        // The Calendar only supplies the current time, which is the first trigger; 21600000 ms is
        // 6 × 60 × 60 × 1000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // repeat every 6 hours
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), 21600000L,
                pendingIntent);
    }

}
