/*
 * Downloads a file from a URL to a given path on a background thread while a cancelable progress
 * dialog shows the percentage, then asks another app to open the saved file. onPreExecute builds
 * the dialog, doInBackground calls downloadFile, onProgressUpdate fills the percentage, and
 * onPostExecute opens the file and closes the dialog. The isCancelled flag is shared by the
 * dialog's cancel button and the background work, and a set flag deletes the saved file. Whether a
 * file exists at file_path after the download decides whether a viewer is launched.
 */
package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

public class DownloadPdfTask extends AsyncTask<Context, Integer, Boolean> {

	/**
	 * Read buffer of 32768 bytes, used both by downloadFile and readPdfStream.
	 */
	static final int buffersize = 1024 * 32;

	private ProgressBar progress;
	private TextView percentageText;
	private RelativeLayout downloadDialogView;
	private String TAG = "DownloadPdfTask";
	private Activity context;
	private String url_location = "";
	private String file_path = "";
	private Dialog mDialog;
	/**
	 * Set from the UI thread by the cancel button and from the background thread on failure; once
	 * set, doInBackground deletes whatever was written to file_path.
	 */
	private boolean isCancelled = false;

	private LayoutInflater layoutInflater;

	/**
	 * The URL is normalised through getProperPdfName, so a URL without any "/" throws here. The
	 * Activity is kept because checkPDFApp and noPdfViewer finish it.
	 */
	public DownloadPdfTask(Activity context, String url, String file_path) {
		url_location = getProperPdfName(url);
		this.file_path = file_path;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so progress and percentageText exist before
		// any onProgressUpdate call or readPdfStream uses them.
		downloadDialogView = (RelativeLayout) layoutInflater.inflate(
				R.layout.download_dialog_main, null);
		progress = (ProgressBar) downloadDialogView
				.findViewById(R.id.download_progress);
		percentageText = (TextView) downloadDialogView
				.findViewById(R.id.download_percentage);
		((ImageView) downloadDialogView.findViewById(R.id.download_cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// After cancel(true) AsyncTask calls onCancelled instead of onPostExecute,
						// so the dialog must be closed here or it would stay on screen.
						cancel(true);
						isCancelled = true;
						mDialog.cancel();
					}
				});
		mDialog = new Dialog(context);
		mDialog.setContentView(downloadDialogView);
		mDialog.setTitle("Downloading....");
		mDialog.show();
	}

	/**
	 * Downloads a file from a URL, following one redirect if needed
	 * 
	 * @param fileURL
	 *            HTTP URL of the file to be downloaded
	 * @param saveDir
	 *            path of the file to save into
	 * @param buffer_size
	 *            size of the read buffer
	 */
	private boolean downloadFile(String fileURL, String saveDir, int buffer_size) {
		try {
			if (TextUtils.isEmpty(fileURL)) {
				return false;
			}
			URL url = new URL(fileURL);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setInstanceFollowRedirects(true);
			int responseCode = httpConn.getResponseCode();

			// HttpURLConnection follows redirects on its own only within the same protocol, so a
			// 301, 302 or 303 still seen here is followed by hand, once, to the Location header; a
			// second redirect ends up in the non-OK branch.
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				String newUrl = httpConn.getHeaderField("Location");
				httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
				httpConn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
				httpConn.addRequestProperty("User-Agent", "Mozilla");
				httpConn.addRequestProperty("Referer", "google.com");

				responseCode = httpConn.getResponseCode();
				Log.i(TAG, "Redirect to URL : " + newUrl);
			}

			// Only a 200 response writes a file; any other code is logged and the method still
			// returns true, leaving no file for onPostExecute to open.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String disposition = httpConn.getHeaderField("Content-Disposition");
				String contentType = httpConn.getContentType();
				int contentLength = httpConn.getContentLength();

				Log.i(TAG, "Content-Type = " + contentType);
				Log.i(TAG, "Content-Disposition = " + disposition);
				Log.i(TAG, "Content-Length = " + contentLength);

				// opens input stream from the HTTP connection
				InputStream inputStream = httpConn.getInputStream();
				// saveDir is the full path of the target file, not a directory.
				String saveFilePath = saveDir;

				// opens an output stream to save into file
				FileOutputStream outputStream = new FileOutputStream(
						saveFilePath);

				int bytesRead = -1;
				byte[] buffer = new byte[buffer_size];
				int downLoadedSize = 0;
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
					
					downLoadedSize += bytesRead;
					// Content-Length is -1 when the server omits it, and then no progress is
					// published. Example: 65536 of 200000 bytes gives 6553600 / 200000 = 32.
					if (contentLength > 0) {
						publishProgress(downLoadedSize * 100 / contentLength);
					}
				}

				outputStream.close();
				inputStream.close();

				Log.i(TAG, "File downloaded");
			} else {
				Log.i(TAG, "No file to download. Server replied HTTP code: "
						+ responseCode);
			}
			httpConn.disconnect();
			// True means no exception was thrown, not that a file was saved.
			return true;
		} catch (Exception e) {
			Timber.d("Unable to download file:" + saveDir);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Context... uri) {
		try {
			// A false result is treated like a user cancel, so the partial file is removed below.
			if (!downloadFile(url_location, file_path, buffersize)) {
				isCancelled = true;
			}
		} catch (Exception e) {
			Timber.d(TAG + ", Download failed : " + url_location);
			e.printStackTrace();
			isCancelled = true;
		}

		if (isCancelled) {
			File f = new File(file_path);
			if (f.exists()) {
				f.delete();
			}
		} 
		
		// The result is always true; onPostExecute judges success by whether the file exists.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// If the Activity is finishing, neither the viewer is started nor the dialog dismissed.
		if (context != null && !context.isFinishing()) {
			final File file = new File(file_path);
			if (file.exists()) {
				checkPDFApp(file);
			}

			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The ProgressBar keeps its default maximum of 100, so the percentage maps directly to its
		// position.
		percentageText.setText(values[0] + " %");
		progress.setProgress(values[0]);
		Timber.d("downloaded :" + values[0] + "%");
	}

	public void checkPDFApp(File file) {
		// No MIME type is set, so the chosen viewer depends on the URI from FileUtils; read
		// permission is granted so the receiving app can open it. The Activity finishes once a
		// viewer starts.
		Uri data = FileUtils.getFileUri(context, file);

		Intent pdfViewer = new Intent(Intent.ACTION_VIEW);

		pdfViewer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pdfViewer.setData(data);

		try {
			context.startActivity(pdfViewer);
			context.finish();
		} catch (ActivityNotFoundException e) {
			noPdfViewer(context);
		}
	}

	/**
	 * Copies the URL to file_path with no known length, so the bar is made indeterminate and the
	 * percentage text hidden. It relies on the views created in onPreExecute and stops early once
	 * isCancelled is set.
	 */
	public void readPdfStream() {

		InputStream input = null;
		FileOutputStream output = null;

		if (url_location != null) {
			percentageText.setVisibility(View.INVISIBLE);
			try {
				input = new URL(url_location).openStream();
				File file = new File(file_path);
				file.getParentFile().mkdirs();
				output = new FileOutputStream(file_path);
				byte[] buffer = new byte[buffersize];
				int datasize;
				int downloaded = 0;
				progress.setIndeterminate(true);
				while (!isCancelled && ((datasize = input.read(buffer)) != -1)) {
					output.write(buffer, 0, datasize);
					downloaded += datasize;
					progress.setProgress(downloaded);
					// Publishes 0 on each chunk, so onProgressUpdate keeps writing "0 %" to the
					// hidden text.
					publishProgress(0);
				}

				output.close();
				input.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// fall back to opening the URL in another application
				final Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url_location));
				// On a read or write failure the raw URL is handed to any app that can view it
				// instead.
				context.startActivity(intent);
			}
		}
	}

	public void noPdfViewer(Activity context) {
		// The "Get it" button is shown only when some app can handle a market search URI;
		// otherwise a message without it is used.
		final Uri PdfGoogle = Uri.parse("market://search?q=pdf");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Utils.isUriIntentAvailable(context, Intent.ACTION_VIEW, PdfGoogle)) {
			builder.setMessage(R.string.noPdfViewer).setPositiveButton(
					"Get it", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									PdfGoogle);
							context.startActivity(intent);
							context.finish();
						}
					});
		} else {
			builder.setMessage(R.string.noPdfNoMarket);
		}

		// The dialog cannot be dismissed by back or outside touch, so each path out goes through a
		// button that finishes the Activity.
		builder.setCancelable(false).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int paramInt) {
						dialog.cancel();
						context.finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public String getProperPdfName(String url) {
		String pdfName = url.substring(url.lastIndexOf("/") + 1);
		String urlName = url.substring(0, url.lastIndexOf("/"));
		pdfName = pdfName.replace(" ", "%20");
		return urlName + "/" + pdfName;
	}

}
