/*
 * Runs one HTTPS GET or POST on its own single-thread executor, retrying connection failures, and
 * reports the result on the thread that called execute. A constructor fixes the URL, the method
 * and either query parameters or a raw POST body. execute binds a Handler to the caller's thread
 * and submits downloadTask, which runs runTask and posts statusCode as the message code.
 * onPostExecute then uses that code to route the response field to the listener.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class AsyncRequestTask {
	/**
	 * Caps total attempts, not extra ones: with 2, runTask tries at most twice.
	 */
	private static final int DEFAULT_MAX_RETRIES = 2;

	private static final String TAG = "AsyncRequestTask";

	private Context context;
	/**
	 * Failed attempts so far; it is never reset, so a second runTask on this instance starts from
	 * the old count.
	 */
	private int counter = 0;
	private int maxRetries = DEFAULT_MAX_RETRIES;
	private int requestCode;
	private String method = "GET";
	private String strURL;
	private String response = "";
	private List<String> cookies = new ArrayList<String>();
	private Bundle params;
	private byte[] postData;
	private boolean isNetworkDown;
	/**
	 * Outcome code set by runTask, not the server's: 200 for a normal body, 400 when the error
	 * stream was read, 502 after a failure, and 0 if no attempt ran.
	 */
	private int statusCode;

	private OnDataReceivedListener listener;
	private ExecutorService executorService;
	private Handler postToUIThread;
	/**
	 * Constructor for HTTPS GET with additional parameters and callback
	 */

	public AsyncRequestTask(Context context, int requestCode, String strURL, Bundle parameters, OnDataReceivedListener listener) {
		this.context = context;
		this.requestCode = requestCode;
		this.strURL = strURL;
		this.method = "GET";
		this.params = parameters;
		this.listener = listener;
	}

	/**
	 * Constructor for HTTPS GET with callback
	 */

	public AsyncRequestTask(Context context, int requestCode, String strURL, OnDataReceivedListener listener) {
		this.context = context;
		this.requestCode = requestCode;
		this.strURL = strURL;
		this.method = "GET";
		this.listener = listener;
	}

	/**
	 * Constructor for HTTPS POST with callback
	 */

	public AsyncRequestTask(Context context, int requestCode, String strURL, byte[] postData, OnDataReceivedListener listener) {
		this.context=context;
		this.requestCode = requestCode;
		this.strURL = strURL;
		this.method = "POST";
		this.postData = postData;
		this.listener = listener;
	}

	/**
	 * Writes each string entry as a form-data part ending with a boundary line, and skips
	 * byte-array entries; key a, value 1 and boundary B give the header, a blank line, 1, then
	 * --B. No opening boundary is written.
	 */
	public static String encodePostBody(Bundle parameters, String boundary) {
		if (parameters == null) return "";
		StringBuilder sb = new StringBuilder();

		for (String key : parameters.keySet()) {
			if (parameters.getByteArray(key) != null) {
				continue;
			}

			sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + parameters.getString(key));
			sb.append("\r\n" + "--" + boundary + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Pairs follow the Bundle's key order; q set to "a b" encodes as q=a+b.
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			sb.append(URLEncoder.encode(key) + "="
					+ URLEncoder.encode(parameters.getString(key)));


		}
		Log.d(TAG, "string url after encode : " + sb.toString());
		return sb.toString();
	}

	/**
	 * Splits only on the first =, so a=b=c gives key a the value b=c; a bare key gets an empty
	 * value, and a repeated key keeps its last value.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=", 2);
				params.putString(
						URLDecoder.decode(v[0]),
						URLDecoder.decode(v.length > 1 ? v[1] : ""));

			}
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so call this on a thread that
	 * has one; onPostExecute then runs on that thread.
	 */
	public void execute() {

		postToUIThread = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				onPostExecute(msg.what);

			}
		};
		executorService = Executors.newSingleThreadExecutor();
		executorService.execute(downloadTask);
	}

	/**
	 * Needs a prior execute, which creates the executor. Either way the executor then reports shut
	 * down, so downloadTask skips posting a result; true also interrupts a running attempt.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		if (mayInterruptIfRunning) {
			executorService.shutdownNow();
		} else {
			executorService.shutdown();
		}
	}

	Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			runTask();
			if (!executorService.isShutdown()) {
				postToUIThread.sendEmptyMessage(statusCode);
			}
		}
	};

	/**
	 * Success and error responses both leave the loop through break; only an exception reaches the
	 * counter, so with maxRetries 2, two failures end the loop at 502. With maxRetries 0 nothing
	 * runs, and the listener gets status 0 with an empty body.
	 */
	public void runTask() {

		while (counter < maxRetries) {
			try {
				Log.e(TAG, "OnDoInBack DownloadTask" + strURL);
				// Build the request URL per attempt so retries don't append the query twice
				String requestURL = strURL;
				if (method.equals("GET") && params != null) {
					requestURL = strURL + "?" + encodeUrl(params);

				}

				Log.d(TAG, method + " URL: " + requestURL);
				URL url = new URL(requestURL);
				HttpsURLConnection connection =
						(HttpsURLConnection) url.openConnection();

				connection.setRequestProperty("User-Agent", System.getProperties().
							getProperty("http.agent") + " U360Mobile");

				connection.setInstanceFollowRedirects(true);

				if (!method.equals("GET")) {
					connection.setRequestMethod("POST");

					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.connect();
					BufferedOutputStream writer = new BufferedOutputStream(
							connection.getOutputStream());

					writer.write(postData);
					writer.flush();
					writer.close();
				}

				try {
					Log.d(TAG, "Response " + connection.getResponseCode());
					Log.d(TAG, "ResponseM  " + connection.getResponseMessage());

					for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
						if (entry.getKey() != null) {
							if (entry.getKey().equals("set-cookie")) {
								cookies.addAll(entry.getValue());
							}
						}
					}
					response = read(connection.getInputStream());
					statusCode = 200;
					break;
				} catch (FileNotFoundException e) {
					response = read(connection.getErrorStream());
					statusCode = 400;
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "OnDoInBack DownloadTask", e);
				isNetworkDown = true;
				statusCode = 502;
			}
			if (isNetworkDown) {
				counter++;
			}
		}

	}

	// onPostExecut of AysncTask is now replaced by this method
	protected void onPostExecute(Integer status) {

		// If there is a listener, alert listener that data has been received.
		if (listener != null) {
            // Only 200 counts as success; every other code goes to the error callback with the
            // current response.
            if (status == 200) {
	            listener.onDataReceived(requestCode, response);
            } else {
	            listener.onDataReceiveError(requestCode, status, response);
            }

		}
	}

}
