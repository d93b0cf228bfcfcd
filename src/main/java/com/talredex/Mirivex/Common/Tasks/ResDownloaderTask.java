/*
 * Background task that refreshes the theme image resources when the connection status is 1 or 2.
 * It compares the stored "version" preference with the app's version code. On a change, it deletes
 * the cached directory for the current resolution, tells the media store, and clears
 * "isResDownloaded". It then extracts the bundled image zip if that flag is false or the directory
 * is missing. Finally it builds the feed URL and hands the actual download to
 * ImageFeedDownloadService.
 */
package com.talredex.Mirivex.Common.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.BGService.Service.ImageFeedDownloadService;
import com.talredex.Mirivex.BGService.Tasks.BGServiceTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Decompress;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ResDownloaderTask extends BGServiceTask {

	private static final int ID = 1;
	private static final int PRIORITY = 1;
	private static final String TAG = "ResDownloader";
	/**
	 * Set at the end of execute and by unzipRawResource, and reported by isCompleted. It stays
	 * false when execute returns early for a connection status other than 1 or 2.
	 */
	private boolean isExecuted = false;

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public void execute(Context context) {
		ArrayList<String> deletedFiles = new ArrayList<String>();
		SharedPreferences pref = context.getSharedPreferences("u360prefs",
				Context.MODE_PRIVATE);
		try {

			int status = Utils.getConnectionStatus(context);

			boolean downloadFile = false;
			int bufferSize = 4096;

			// Connection status 1 gets the largest buffer, status 2 a
			// smaller one
			if (status == 1) {
				// 51200 bytes is 50 × 1024, and the 15360 below is 15 × 1024. The chosen size is
				// passed to the download service.
				bufferSize = 51200;
				downloadFile = true;
			} else if (status == 2) {

				bufferSize = 15360;
				downloadFile = true;
			}
			// For any other connection status, the download will not be done
			if (downloadFile == false) {
				return;
			}

			// Defaults to 0 when nothing is stored, so the first run also counts as a version
			// change. Deletion then happens only if the resolution directory already exists.
			int previousVersion = pref.getInt("version", 0);
			// Directory for the current resolution inside the image cache. Both the upgrade
			// cleanup and the extraction check below use it.
			String resolutionImg = ApplicationController.ImageCacheDir
					+ File.separator + ApplicationController.imageresolution;
			// Check this to find out if the app has been upgraded, so the
			// cached resources are cleared
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				int currentVersion = info.versionCode;

				if (previousVersion != currentVersion) {

					File resFile = new File(resolutionImg);
					if (resFile.exists()) {
						// Returns the same list with the absolute path of every deleted file
						// appended.
						deletedFiles = deleteDirectory(resFile, deletedFiles);
						try {
							int version_sdk = Integer
									.parseInt(android.os.Build.VERSION.SDK);
							// On API 19 and later the media scanner is given each deleted path.
							// Earlier versions instead get one media-mounted broadcast for the
							// whole image cache.
							if (version_sdk >= 19) {
								// A LinkedHashSet drops duplicate paths but keeps deletion order,
								// so [a, b, a] becomes [a, b].
								ArrayList<String> uniqueDeletedFiles = new ArrayList<String>(
										new LinkedHashSet<String>(deletedFiles));
								MediaScannerConnection
										.scanFile(
												context,
												uniqueDeletedFiles
														.toArray(new String[uniqueDeletedFiles
																.size()]),
												null,
												new MediaScannerConnection.OnScanCompletedListener() {
													public void onScanCompleted(
															String path, Uri uri) {
														Log.i("ExternalStorage",
																"Scanned "
																		+ path
																		+ ":");
														Log.i("ExternalStorage",
																"-> uri=" + uri);

													}
												});
								Log.d(TAG, "scanning media file");
							} else {
								context.sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://"
														+ ApplicationController.ImageCacheDir)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Clearing this flag makes the check below extract the bundled images
						// again, replacing the deleted directory.
						pref.edit().putBoolean("isResDownloaded", false)
								.apply();
					}
					// Stored even when the directory did not exist, so the cleanup runs once per
					// version change.
					pref.edit().putInt("version", currentVersion).apply();

				}

			} catch (Exception e) {
				// Errors such as a failed package lookup are only printed. Extraction and download
				// still go ahead.
				e.printStackTrace();
			}

			// if no raw resource loaded earlier or current resolution not
			// available

			if (!pref.getBoolean("isResDownloaded", false)
					|| !(new File(resolutionImg).exists())) {

				(new File(resolutionImg)).mkdirs();
				// Reached when the flag was never set, was cleared by an upgrade, or the
				// resolution directory is gone.
				unzipRawResource(context);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("platform", "android"));
			params.add(new BasicNameValuePair("res",
					ApplicationController.resolution));
			params.add(new BasicNameValuePair("mod", Utils
					.readModTime(context)));
			// The request carries the platform, the current resolution, and the value from
			// Utils.readModTime.
			String strUrl = Utils.buildFeedUrl(context, R.string.themeResFeed,
					params);
			// The zip goes into the app-private files directory, and its path is handed to the
			// service.
			String downloadPath = context.getFilesDir().getAbsolutePath()
					+ File.separator + "androidres.zip";

			Intent i = new Intent(context, ImageFeedDownloadService.class);

			i.putExtra("strURL", strUrl);
			i.putExtra("downloadPath", downloadPath);
			i.putExtra("bufferSize", bufferSize);
			// The download runs in the service. This task does not wait for it.
			context.startService(i);

		} catch (Exception e) {
			// Any failure above ends the work here with only a debug log. isExecuted is still set
			// below.
			Log.d(TAG, "Exception while downloading Resources");
		}

		isExecuted = true;

	}

	/**
	 * Copies the raw images resource to <ImageCacheDir>/<instanceName>.zip in 1024-byte chunks,
	 * extracts it with Decompress, then deletes the zip. A copy error is only logged, and
	 * extraction is still attempted on whatever file exists.
	 */
	private void unzipRawResource(Context context) {
		InputStream ins = null;
		FileOutputStream fout = null;
		String strImagePath = ApplicationController.ImageCacheDir
				+ File.separator
				+ context.getResources().getString(R.string.instanceName)
				+ ".zip";
		try {
			File resourceFile = new File(strImagePath);

			ins = context.getResources().openRawResource(R.raw.images);
			fout = new FileOutputStream(resourceFile);
			int c;
			byte[] buf = new byte[1024];

			while ((c = ins.read(buf)) > 0) {
				fout.write(buf, 0, c);
			}
			ins.close();
			fout.close();
		} catch (Exception e) {
			Log.e(TAG, "Error:" + e.getMessage());
		} finally {
			System.out.println("DONE");
		}

		Decompress decompress = new Decompress(strImagePath);
		if (decompress.unzip()) {
			Log.d(TAG, "Resource images extracted");

		} else {
			Log.e(TAG, "Resource images extraction failed");

		}

		File resourceFile = new File(strImagePath);

		// The zip is removed whether extraction succeeded or not.
		if (resourceFile.exists()) {
			resourceFile.delete();
			Log.d(TAG, "extracted zip file deleted");
		}

		isExecuted = true;

	}

	@Override
	public int getPriority() {
		return PRIORITY;
	}

	public boolean isCompleted() {
		return isExecuted;
	}

	/**
	 * Deletes everything under path depth-first, then path itself, and returns the list it was
	 * given. Only file paths are recorded, not directories. A path is added even if its delete
	 * call returns false. A path that does not exist leaves the list unchanged.
	 */
	public static ArrayList<String> deleteDirectory(File path,
			ArrayList<String> deletedFiles) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Nested calls add their paths to the same list
						deleteDirectory(files[i], deletedFiles);
						continue;
					}
					String path1 = files[i].getAbsolutePath();
					files[i].delete();
					deletedFiles.add(path1);
				}
			}
			// Runs after the children are removed, because File.delete does not remove a non-empty
			// directory.
			path.delete();
		}
		return deletedFiles;

	}

}
