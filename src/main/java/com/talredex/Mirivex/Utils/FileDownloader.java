/*
 * Downloads a file of any type to local storage behind a cancelable percentage dialog, then opens
 * it in an app chosen by the file's extension. Either constructor fixes the URL and target path;
 * onPreExecute builds the dialog, doInBackground streams the HTTP response to disk, and
 * onPostExecute reports failure or calls checkApp. isCancelled is shared between the cancel button
 * and the copy loop, and a set flag or an IO error deletes the partial file. checkFile lets a
 * caller open an already downloaded, non-empty file and skip the download.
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
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader extends AsyncTask<Context, Integer, Integer> {

	static final int buffersize = 1024 * 32;

	private ProgressBar progress;
	private TextView percentageText;
	private RelativeLayout downloadDialogView;
	private String urlLocation = "";
	private String filePath = "";
	private Dialog mDialog;
	private boolean isCancelled = false;

	private LayoutInflater layoutInflater;
	private Context context;
	private String fileType;
	/**
	 * When set, checkApp finishes the context after trying to open the file, so the context must
	 * then be an Activity.
	 */
	private boolean isNeedToFinish;

	public FileDownloader(Context context, String url) {
		urlLocation = getProperFileName(url);
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fileType = Utils.getFileExtension(url);
		// Fallback name used only if the URL cannot be parsed; with extension "pdf" it would be
		// "pdffile.pdf".
		String fileName = fileType + "file." + fileType;
		try {
			URL urlCopy = new URL(url);
			File file = new File(urlCopy.getPath());
			fileName = file.getName();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		filePath = Environment.getExternalStorageDirectory() + File.separator
				+ context.getPackageName() + File.separator + fileName;
	}

	/**
	 * Uses the given path as the full target file instead of deriving one.
	 */
	public FileDownloader(Context context, String url, String path) {
		urlLocation = getProperFileName(url);
		this.filePath = path;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fileType = Utils.getFileExtension(url);
	}

	@Override
	protected void onPreExecute() {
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
						// After cancel(true) AsyncTask skips onPostExecute and calls onCancelled,
						// so the dialog is closed here.
						cancel(true);
						isCancelled = true;
						mDialog.cancel();
					}
				});
		mDialog = new Dialog(context);
		mDialog.setContentView(downloadDialogView);
		mDialog.setTitle("Downloading....");
		mDialog.show();
		// Progress values are percentages, so the bar's maximum is set to 100.
		progress.setMax(100);
	}

	@Override
	protected Integer doInBackground(Context... contexts) {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlLocation);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
				File f = new File(filePath);
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(filePath);

				// Example: 8192 of 40960 bytes publishes 819200 / 40960 = 20.
				long total = httpEntity.getContentLength();
				int count = -1;
				byte[] buffer = new byte[buffersize];
				long downloaded = 0;
				while (!isCancelled && ((count = is.read(buffer)) != -1)) {
					fos.write(buffer, 0, count);
					downloaded += count;
					publishProgress((int) ((downloaded * 100) / total));
				}
				fos.close();
				is.close();
				httpClient.getConnectionManager().shutdown();

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			// Only an IOException yields 0, which makes onPostExecute show the failure toast
			// instead of opening the file.
			return 0;
		}

		if (isCancelled) {
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		} 

		// 1 is returned after a cancel too, even though the file was just deleted.
		return 1;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (result == 0) {
			Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(filePath);
		checkApp(file);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		percentageText.setText(values[0] + "%");

	}

	/**
	 * Must be called before the file is opened to take effect.
	 */
	public void setActivityFinish(boolean value) {
		isNeedToFinish = value;
	}

	/**
	 * Returns false for a missing or zero-length file so the caller can start a download instead.
	 */
	public boolean checkFile() {
		File file = new File(filePath);
		if (file.exists()&& file.length()>0) {
			checkApp(new File(filePath));
			return true;
		} else {
			return false;
		}
	}

	public void checkApp(File file) {
		Uri data = FileUtils.getFileUri(context, file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only these extensions get a MIME type; any other file is sent with its URI alone and the
		// system resolves it from that.
		if (file.getAbsolutePath().endsWith(".wav")) {
			intent.setDataAndType(data, "audio/x-wav");
		} else if (file.getAbsolutePath().endsWith(".png")
				|| file.getAbsolutePath().endsWith(".jpg")) {
			intent.setDataAndType(data, "image/bmp");
		} else if (file.getAbsolutePath().endsWith(".mp4")) {
			intent.setDataAndType(data, "video/mpeg");
		} else if (file.getAbsolutePath().endsWith(".mp3")) {
			intent.setDataAndType(data, "audio/mpeg");
		} else if (file.getAbsolutePath().endsWith(".pdf")) {
			intent.setDataAndType(data, "application/pdf");
		} else if (file.getAbsolutePath().endsWith(".xls")) {
			intent.setDataAndType(data, "application/vnd.ms-excel");
		}

		// FLAG_ACTIVITY_CLEAR_TOP is set in place of a read-permission grant, so opening depends
		// on the URI FileUtils returns.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No Application Found for Opening This File", Toast.LENGTH_SHORT).show();
		}
		// Finishing happens whether or not an app was found.
		if(isNeedToFinish){
			((Activity)context).finish();	
		}
		
	}

	/**
	 * Same choice of message as the PDF task, but neither button finishes the context.
	 */
	public void noPdfViewer() {
		final Uri PdfGoogle = Uri.parse("market://search?q=pdf");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Utils.isUriIntentAvailable(context, Intent.ACTION_VIEW, PdfGoogle)) {
			builder.setMessage(R.string.noPdfViewer).setPositiveButton(
					"Get it", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									PdfGoogle);
							context.startActivity(intent);

						}
					});
		} else {
			builder.setMessage(R.string.noPdfNoMarket);
		}

		builder.setCancelable(false).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int paramInt) {
						dialog.cancel();

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public String getProperFileName(String url) {
		String pdfName = url.substring(url.lastIndexOf("/") + 1);
		String urlName = url.substring(0, url.lastIndexOf("/"));
		pdfName = pdfName.replace(" ", "%20");
		return urlName + "/" + pdfName;
	}

}
