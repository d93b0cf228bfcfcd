/*
 * Downloads the multimedia feed, optionally filtered by an id, and stores the low-resolution
 * version of each image in the app cache root. It follows the same run-once scheme as the
 * high-resolution task, but uses its own flag, "isLowResReady". Files are named from the URL's
 * hash code plus "_img". The parser instance is passed to the DownloadTaskItem, then read through
 * getFeed to collect one URL per image in feeds typed "Images" or "Image". Any exception is logged
 * in execute and leaves the flag unset, so the whole task is retried on a later run.
 */
package com.talredex.Mirivex.XMultimedia.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talredex.Mirivex.BGService.Tasks.BGServiceTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.DownloadTaskItem;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed.Feed;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed.Feed.Image;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.InputSource;

public class LowResImageDownladTask extends BGServiceTask {
	private static final String TAG = "LowResImageDownladTask";
	/**
	 * Value returned by getID; it differs from the high-resolution task's 2, while the priority is
	 * the same.
	 */
	private static final int ID = 4;
	private static final int PRIORITY = 2;
	protected MultimediaFeedParser parser;
	protected String id = null;
	protected File cacheDir;
	/**
	 * Copy buffer of 16 KiB (16384 bytes), half the high-resolution task's buffer.
	 */
	private final int buffer_size = 16 * 1024;

	public LowResImageDownladTask(String id) {
		super();
		this.id = id;
		this.parser = new MultimediaFeedParser();
	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public int getPriority() {
		return PRIORITY;
	}

	@Override
	public void execute(Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"u360prefs", Context.MODE_PRIVATE);

			// Skips all work once a previous run has reached the flag write at the end of the try
			// block.
			if (prefs.getBoolean("isLowResReady",
					false) == true) {
				return;
			}

			// Files go straight into the cache root, not into a subfolder; the "_img" suffix keeps
			// their names apart from other cached files.
			cacheDir = context.getCacheDir();

			String url = null;
			// With no id, the feed URL carries no "id" parameter.
			if (id != null) {
				NameValuePair nvp = new BasicNameValuePair("id", id);
				ArrayList<NameValuePair> dataSources = new ArrayList<NameValuePair>();
				dataSources.add(nvp);
				url = Utils.buildFeedUrl(context, R.string.multimediaFeed,
						dataSources);
			} else {
				url = Utils.buildFeedUrl(context, R.string.multimediaFeed);
			}
			Log.d(TAG, "URL " + url);

			ArrayList<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();
			// Id "7" gives the item name "Multimedia_7"; no id gives "Multimedia".
			if (id != null)
				tasks.add(new DownloadTaskItem(context, "Multimedia_" + id, null, url, this.parser, false));
			else
				tasks.add(new DownloadTaskItem(context, "Multimedia", null, url, this.parser, false));
			new DownloadOrRetreiveTask(context).runTask(tasks);

			MultimediaFeed multimediaFeed = this.parser.getFeed();
			ArrayList<Feed> feeds = multimediaFeed.getFeeds();
			ArrayList<String> imgUrls = new ArrayList<String>();
			for (Feed feed : feeds) {

				// Case-sensitive match on the two type names; feeds of other types are ignored.
				if (feed.getType().equals("Images")
						|| feed.getType().equals(
								"Image")) {
					for (Image image : feed.getImages()) {
						imgUrls.add(image.getLowResURL());
					}
				}
			}

			// The first failing image aborts the loop, and images already saved stay on disk.
			for (String imgUrl : imgUrls) {
				retrieveImages(imgUrl);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isLowResReady", true);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "Exception at execute", e);
		}
	}

	protected void retrieveImages(String url) throws Exception {
		// The int hash is concatenated with "_img" before valueOf, so hash -42 gives "-42_img".
		String filename = String.valueOf(url.hashCode()+"_img");
		File file = new File(cacheDir, filename);
		Log.d(TAG, "Fetching Image:" + url + " saving to " +file.getAbsolutePath());
		// A file already present is taken as complete, which is why failed downloads delete theirs
		// below.
		if (!file.exists()) {
			URL urlObj = new URL(url);
			try {
				/*
				 * fetch the content as raw bytes, as images
				 * will be binary data
				 */
				InputSource is = new InputSource(urlObj.openStream());
				InputStream in = is.getByteStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[buffer_size];
				int len;
				// Copies until read returns -1, writing only the len bytes read each time.
				while ((len = in.read(buf, 0, buffer_size)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				// Decodes the saved file only to check it; the result is not kept.
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				//Check if The jpeg is CMYK and decode accordingly
				if (bitmap == null || bitmap.getHeight() == -1) {
					bitmap = getCMYKRGBBitmap(file, null);
				}
				// Releases the check bitmap's pixel memory straight away.
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (SocketException e) {
				e.printStackTrace();
				file.delete();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				throw e;
			}
		}
	}

	public Bitmap getCMYKRGBBitmap(File file, BitmapFactory.Options o) {
		return null;
		
	}
}
