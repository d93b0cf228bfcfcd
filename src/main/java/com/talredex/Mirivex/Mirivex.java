/*
 * Runs the launch sequence while a dot animation plays. It may first ask for external storage
 * permission, then downloads three feeds in a fixed chain: theme, then app images, then config.
 * Each step starts the next one when it completes, and the image and config steps show a retry
 * dialog on failure. A good config feed fills global settings on ApplicationController and
 * DataManager, opens the main screen and closes this activity. The shared feedDataRetrieved flag
 * stops the animation, and the last started download task is cancelled when the activity is
 * destroyed.
 */
package com.talredex.Mirivex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Tasks.ResDownloaderTask;
import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Parser.ConfigFeedParser;
import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.ThemeManager.ThemeLoader;
import com.talredex.Mirivex.ThemeManager.Themes;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Launcher activity: shows a loading animation while the theme, app images
 * and config feeds are downloaded, then opens the main screen.
 * 
 */

public class Mirivex extends AppCompatActivity {

	private final String TAG = "Launcher Activity";
	private ImageView loadingDots;
	private Handler progressHandler;
	/**
	 * Static, so one timer reference is shared across activity instances; startTimer replaces it
	 * and stopTimer cancels and clears it.
	 */
	private static Timer timer;
	private final Runnable runnable;
	/**
	 * Set once the config feed succeeds; the animation runnable checks it on each tick and stops
	 * the timer when it is true.
	 */
	private volatile boolean feedDataRetrieved;
	private DownloadOrRetreiveTask downloadTask;
	private Context context;
	private int dotCounter;
	/**
	 * Nine animation frames, indices 0 to 8.
	 */
	private int[] loadingDotImages = { R.drawable.dot_a, R.drawable.dot_b,
			R.drawable.dot_c, R.drawable.dot_d, R.drawable.dot_e,
			R.drawable.dot_f, R.drawable.dot_g, R.drawable.dot_h,
			R.drawable.dot_i, };

	/**
	 * The Handler is created here, so it is bound to the thread that builds the activity, the main
	 * thread; the timer thread posts runnable to it so image updates run on the UI thread.
	 */
	public Mirivex() {
		progressHandler = new Handler();

		runnable = new Runnable() {

			@Override
			public void run() {
				// The post-increment compares the old value, so old values 0 to 7 show frames 1 to
				// 8. Example: counter 7 becomes 8, frame 8 is shown, then the counter resets to 0,
				// so the next tick shows frame 1. Once feedDataRetrieved is true the else branch
				// runs instead.
				if (dotCounter++ < 8 && !feedDataRetrieved) {

					loadingDots.setImageDrawable(getResources().getDrawable(
							loadingDotImages[dotCounter]));
					loadingDots.invalidate();

					if (dotCounter == 8) {
						dotCounter = 0;
					}
				} else {
					// destroy the timer
					stopTimer();
					// Drops any tick already posted but not yet run.
					progressHandler.removeCallbacks(runnable);
				}
			}
		};
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		context = this;
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_mainlayout);
		loadingDots = (ImageView) findViewById(R.id.main_image);

		// Check time zone has changed or not
		checkGroupsTimeZone();

		// Permission handling applies only when the checkPermissions resource is true and external
		// storage is accessible; otherwise downloading starts at once without changing
		// ImageCacheDir.
		if (getResources().getBoolean(R.bool.checkPermissions)
				&& Utils.isSDCardAccessible()) {

			// If we don't have permission to use sdcard
			if (ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// Otherwise internal storage is used
				if (!ApplicationController.getPrefs().getBoolean(
						"use_internal_storage", false)) {
					// Ask to user allow this permission
					ActivityCompat
							.requestPermissions(
									this,
									new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUEST_PERMISSION);
					// The download is deferred until the user answers; onRequestPermissionsResult
					// starts it instead.
					return;
				}
			} else {

				// Permission granted, cache images on external storage
				ApplicationController.ImageCacheDir = android.os.Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "."
						+ ApplicationController.getContext().getPackageName();
			}
		}

		// Feed type 0 is REQUEST_THEME, the first step of the chain.
		new InstanceFeedDownloaderTask().retrieveData(0);

		ApplicationController.sendTrackerAppScreen(this, "App-Launched");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The animation restarts on each resume: first tick after 1 second, then every 300 ms.
		dotCounter = 0;
		startTimer();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {

		// An empty grantResults, as when the request is interrupted, counts as a denial.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			ApplicationController.ImageCacheDir = android.os.Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ "."
					+ ApplicationController.getContext().getPackageName();
		}

		else {

			// Remembered so later launches skip the permission request and continue without
			// external storage.
			ApplicationController.getPrefs().edit()
					.putBoolean("use_internal_storage", true).apply();
		}

		// The chain starts whether permission was granted or denied.
		new InstanceFeedDownloaderTask().retrieveData(0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressHandler != null)
			progressHandler.removeCallbacks(null);

		// Cancels whichever feed download was started last.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	/**
	 * Runs one feed step per retrieveData call; requestedFeed records the current step so the
	 * Retry button reruns it. The chain order is theme 0, images 1, config 2.
	 */
	private class InstanceFeedDownloaderTask {

		static final int REQUEST_THEME = 0;
		static final int REQUEST_CONFIG = 2;
		static final int REQUEST_APP_IMAGES = 1;
		private int requestedFeed;
		/**
		 * Created once and reused across config retries.
		 */
		private ConfigFeedParser configFeedParser;

		void retrieveData(int feedType) {
			requestedFeed = feedType;
			Context context = ApplicationController.getContext();

			switch (requestedFeed) {
			case REQUEST_THEME:
				Map<String, String> params = new HashMap<String, String>();
				params.put("platform", "android");
				// The theme feed URL carries platform=android as its only extra parameter.
				String urlString = Utils.buildFeedUrl(context,
						R.string.themefeed, params);

				// Any message delivered to this handler is taken as the theme being loaded and
				// advances to the app images step.
				ThemeLoader themeLoader = new ThemeLoader(context, new Handler(
						new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								Log.i(TAG, "Theme Feed Retrieved");
								retrieveData(REQUEST_APP_IMAGES);
								return true;
							}
						}));
				downloadTask = new DownloadOrRetreiveTask(context, "Theme",
						"Theme", "Theme", urlString, new Themes(),
						Themes.class, false, themeLoader);
				downloadTask.setCacheMode(true);
				downloadTask.execute();

				break;

			case REQUEST_APP_IMAGES:

				ResDownloaderTask resDownloaderTask = new ResDownloaderTask();
				resDownloaderTask.execute(context);

				// Completion is read right after execute; only a completed task leads to the
				// config step, otherwise a retry dialog reruns this step.
				if (resDownloaderTask.isCompleted()) {
					Log.i(TAG, "Res Image Download complete");
					retrieveData(REQUEST_CONFIG);
				} else {

					AlertDialog resImageAlertDialog = getRetryAlertDialog();

					if (resImageAlertDialog != null)
						resImageAlertDialog.show();
				}

				break;

			case REQUEST_CONFIG:
				if (configFeedParser == null)
					configFeedParser = new ConfigFeedParser();

				// The URL is baseFeedUrl + feed_version + "/" + configFeed, then the query
				// parameters a=1, i (instance name), v (core version), res
				// (ApplicationController.resolution) and ltime (last modified time stored for
				// Config).
				String swfurl = context.getResources().getString(
						R.string.baseFeedUrl)
						+ context.getResources().getString(R.string.feed_version)
						+ "/"
						+ context.getString(R.string.configFeed)
						+ "?a=1"
						+ "&i="
						+ getString(R.string.instanceName)
						+ "&v="
						+ context.getResources().getString(R.string.coreVersion)
						+ "&res="
						+ ApplicationController.resolution
						+ "&ltime="
						+ Utils.getLastModifiedTime("Config");

				downloadTask = new DownloadOrRetreiveTask(context, "Config",
						"Config", swfurl, configFeedParser, true,
						new OnFeedRetreivedListener() {

							@Override
							public void onFeedRetrevied(int status) {

								// Ignores results that arrive after the activity has started
								// finishing.
								if (isFinishing())
									return;

								// Success needs HTTP 200, parsed data and at least one module;
								// anything else offers a retry of the config step.
								if (null != configFeedParser
										&& status == HttpURLConnection.HTTP_OK
										&& configFeedParser.getParsedData() != null
										&& !configFeedParser.getParsedData()
												.getModules().isEmpty()) {

									// Stops the dot animation at its next tick.
									feedDataRetrieved = true;
									Log.i(TAG, "Config Feed Retrieved");

									Config config = configFeedParser
											.getParsedData();
									// The match ignores case, so "DistrictLimited" also counts.
									ApplicationController.isDistrictApp = config
											.getAppType().equalsIgnoreCase(
													"districtlimited");

									// An inactive app shows the renewal dialog and never reaches
									// the main screen.
									if (config.isInActive()) {

										showRenewalDialog(config
												.getInactiveLink());
										return;
									} else

										ApplicationController.gaAccountId = config
												.getGaAccountCode();

									ApplicationController.primaryUI = configFeedParser
											.getParsedData().getPrimaryUI();
									ApplicationController.secondaryUI = configFeedParser
											.getParsedData().getSecondaryUI();
									ApplicationController.isGroupFlagOn = configFeedParser
											.getParsedData().isGroupFlagOn();
									ApplicationController.isCelsius = configFeedParser
											.getParsedData().isCelsius();
									ApplicationController.groupAppType = configFeedParser
											.getParsedData().getGroupAppType();
									DataManager.getInstance().setBoolean(
											"isBadgeIndicatorOn",
											configFeedParser.getParsedData()
													.isBadgeIndicatorOn());
									DataManager.getInstance().setString(
											"InstanceId",
											configFeedParser.getParsedData()
													.getInstanceID());

									ApplicationController instance = ApplicationController
											.getInstance();
									// Restores the last chosen UI, defaulting to primary; with no
									// secondary UI configured it is forced to primary below.
									ApplicationController.setInPrimaryUI(ApplicationController
											.getPrefs().getBoolean(
													"isPrimaryUI", true));

									if (TextUtils.isEmpty(configFeedParser
											.getParsedData().getSecondaryUI()))
										ApplicationController
												.setInPrimaryUI(true);

									startActivity(Utils.switchMainScreen(
											instance, context,
											ApplicationController
													.isInPrimaryUI()));

									boolean showCategory = ApplicationController
											.getPrefs().getBoolean(
													"showCategory", true);
									// The category screen starts after the main screen, so it
									// opens on top of it.
									if (config.hasCategory() && showCategory) {
										startActivity(new Intent(context,
												DistrictCategoryActivity.class));
									}

									// Removes the launcher so Back does not return to it.
									finish();
								} else {

									AlertDialog configDataAlertDialog = getRetryAlertDialog();

									if (configDataAlertDialog != null)
										configDataAlertDialog.show();
								}
							}
						});

				downloadTask.setCacheMode(true);
				downloadTask.execute();

				break;
			}

		}

		private AlertDialog getRetryAlertDialog() {

			if (context == null)
				return null;

			// Not cancelable, so the user must pick Retry, which reruns requestedFeed, or Cancel,
			// which closes the activity.
			return new AlertDialog.Builder(context)
					.setMessage(
							"Unable to retrieve data from server! Please try again")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									retrieveData(requestedFeed);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									finish();
								}
							}).create();
		}

		private void showRenewalDialog(final String link) {

			// Both Ok and cancelling the dialog end the app process; Ok first opens the link in a
			// viewer when it is non-empty.
			new android.app.AlertDialog.Builder(context)

					.setMessage(
							configFeedParser.getParsedData().getInactiveText())
					.setTitle(getString(R.string.update))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!TextUtils.isEmpty(link)) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(link));
										startActivity(intent);
									}

									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}

							})

					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							android.os.Process.killProcess(android.os.Process
									.myPid());

						}
					}).create().show();

		}

	}

	private void stopTimer() {

		if (Mirivex.timer != null) {
			Mirivex.timer.cancel();
			Mirivex.timer = null;
		}
	}

	private void startTimer() {

		// Timer tasks run on the timer's own thread, so each tick posts runnable to
		// progressHandler rather than touching views.
		Mirivex.timer = new Timer("tickTimer");
		Mirivex.timer.schedule(new TimerTask() {
			public void run() {
				progressHandler.post(runnable);
			}
		}, 1000, 300);
	}

	/**
	 * Request code passed with the storage permission request.
	 */
	private final int REQUEST_PERMISSION = 102;

	/**
	 * Runs only when Constants.GroupUID is set. Example: a stored "Asia/Kolkata" and a device zone
	 * of "Europe/London" differ, so the new ID is saved and every group's event timestamp is reset
	 * to "0"; when they match, the same ID is written back.
	 */
	private void checkGroupsTimeZone() {
		if ((!TextUtils.isEmpty(Constants.GroupUID))) {
			// With nothing stored, the current zone is the default, so a first run counts as
			// unchanged.
			String timeZone = DataManager.getInstance().getString("key_timezone",
					TimeZone.getDefault().getID());
			if (TextUtils.isEmpty(timeZone) || !timeZone.equalsIgnoreCase(TimeZone.getDefault().getID())) {
				DataManager.getInstance().setString("key_timezone",
						TimeZone.getDefault().getID());
				List<GroupMember> allGroups = GroupDB.getInstance().
						getAllGroups(Constants.GroupUID);
				if (allGroups != null && !allGroups.isEmpty()) {
					for (GroupMember groupMember : allGroups) {
						GroupDB.getInstance().addEventTimestamp(
						groupMember.getGroupId(), "0");
					}
				}
			} else
				DataManager.getInstance().setString("key_timezone",
						TimeZone.getDefault().getID());
		}
	}
}
