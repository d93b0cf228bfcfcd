/*
 * Runs on the IntentService worker thread. It downloads a zip from the URL in the "strURL" extra
 * to the file in the "downloadPath" extra, then unpacks it with Decompress, and only after a
 * successful unzip stores a timestamp in seconds through Utils.writeModTime. A response other than
 * HTTP 200 or an empty body leaves the stored time unchanged. Once the try block is entered, the
 * finally block disconnects the connection and deletes the zip file if it exists.
 */
package com.talredex.Mirivex.BGService.Service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Utils.Decompress;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the theme resource zip (images newer than the last stamp) and
 * unzips it into the image cache
 */
public class ImageFeedDownloadService extends IntentService {

	private static final String TAG = "ImageFeedDownload";

	public ImageFeedDownloadService() {
		super("ImageFeedDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String strURL = intent.getStringExtra("strURL");
		String downloadPath = intent.getStringExtra("downloadPath");
		// The size, 4096 bytes unless the extra gives another, sets both the stream buffer and the
		// copy array.
		int bufferSize = intent.getIntExtra("bufferSize", 4096);
		File zipFile = new File(downloadPath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.connect();
			// Any code but 200 returns at once; finally still disconnects and removes any partial
			// file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "no new resources: " + conn.getResponseCode());
				return;
			}
			long modTime = conn.getLastModified();
			InputStream in = new BufferedInputStream(conn.getInputStream(), bufferSize);
			FileOutputStream out = new FileOutputStream(zipFile);
			byte[] buf = new byte[bufferSize];
			int total = 0, len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				total += len;
			}
			out.close();
			in.close();
			// With zero bytes there is nothing to unpack, so the stored time is not advanced.
			if (total == 0)
				return;
			if (new Decompress(zipFile.getAbsolutePath()).unzip()) {
				// Uses the Last-Modified header in milliseconds, or the current time when
				// getLastModified returns 0, divided down to seconds; for example 123456789 ms is
				// stored as "123456".
				Utils.writeModTime(this, String.valueOf((modTime > 0 ? modTime : System.currentTimeMillis()) / 1000));
				Log.d(TAG, "Resource images updated in " + ApplicationController.ImageCacheDir);
			}
		} catch (Exception e) {
			Log.e(TAG, "Resource download failed", e);
		} finally {
			if (conn != null)
				conn.disconnect();
			if (zipFile.exists())
				zipFile.delete();
		}
	}
}
