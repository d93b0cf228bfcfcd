/*
 * Performs one HTTP GET or POST on a single-thread executor and reports the outcome to an
 * OnDataReceivedListener. execute builds a Handler on the calling thread, so that thread needs a
 * Looper, and then submits downloadTask. downloadTask runs runTask and sends statusCode as the
 * message what, and handleMessage passes it to onPostExecute on the calling thread. The worker
 * writes response, statusCode and cookies, and the calling thread reads them afterwards. cancel
 * needs execute to have run first, because executorService is only created there.
 */
package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRequestTask{

    private static final String TAG = "AsyncRequestTask";
    private static final int DEFAULT_MAX_RETRIES = 2;
    /**
     * Counts failed attempts against maxRetries. It only grows once an exception has set
     * isNetworkDown, and runTask never clears that flag.
     */
    private int counter = 0;
    private boolean isNetworkDown;
    private Context context;
    private byte[] postData;
    private String strURL;
    private String method = "GET";
    private int requestCode;
    private Bundle params;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    /**
     * Gathers set-cookie header values from every attempt; entries are only added, never removed.
     */
    private List<String> cookies = new ArrayList<String>();
    private String response = "";
    private OnDataReceivedListener listener;
    private int statusCode;
    private Handler postToUIThread;
    private ExecutorService executorService;
    
    /**
     * Runs on the executor thread. statusCode travels as Message.what and comes back in
     * handleMessage.
     */
    Runnable downloadTask = new Runnable() {
        public void run() {
            runTask();
            if(!executorService.isShutdown()){//if task was cancelled, don't post back
                postToUIThread.sendEmptyMessage(statusCode);
            }
        }
    };
    
    
    public AsyncRequestTask(Context context, int requestCode, String url, OnDataReceivedListener listener) {
        this.context = context;
        this.requestCode = requestCode;
        strURL = url;
        this.method = "GET";
        this.listener = listener;
    }

    /**
     * Sends postData as the raw request body with a form-urlencoded content type; params stays
     * null.
     */
    public AsyncRequestTask(Context context, int requestCode, String url, byte[] postData, OnDataReceivedListener listener) {
        this.context = context;
        this.requestCode = requestCode;
        strURL = url;
        this.method = "POST";
        this.postData = postData;
        this.listener = listener;
    }
    
	/**
	 * Issues a GET with bParams appended as a query string built by encodeUrl.
	 */
	public AsyncRequestTask(Context context, int requestCode, String url, Bundle bParams, OnDataReceivedListener listener) {
		this.context = context;
		this.requestCode = requestCode;
		strURL = url;
		this.method = "GET";
		this.params = bParams;
		this.listener = listener;
	}

    /**
     * Sets the number of attempts, not extra retries. With 0 or less the loop in runTask never
     * runs, so the listener gets onDataReceiveError with status 0 and an empty body.
     */
    public void setMaxRetries(int maxRetries){
        this.maxRetries = maxRetries;
    }

    public void execute(){
        postToUIThread = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                onPostExecute(Integer.valueOf(msg.what));
            }
        };
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(downloadTask);
    }
    
    /**
     * With ignore true, shutdownNow interrupts the running task; with false, the task finishes.
     * Either way isShutdown becomes true, so downloadTask posts no result.
     */
    public void cancel(boolean ignore){
        if(ignore){
            executorService.shutdownNow();
        }else{
            executorService.shutdown();
        }
    }
    
    /**
     * Repeats the request until it succeeds or counter reaches maxRetries. A readable response
     * sets 200. A FileNotFoundException from getInputStream reads the error stream and sets 400,
     * whatever the real status. Both cases end the loop. Any other exception sets 502 and counts
     * an attempt, so with the default of 2 and two failures counter goes 0, 1, 2 and the result is
     * 502.
     */
    public void runTask() {
        while (counter < maxRetries) {
            try {
                Log.e(TAG, "OnDoInBack DownloadTask" + strURL);
                String requestURL = strURL;
                if(method.equals("GET") && params != null){
                	
                requestURL = strURL + "?" + encodeUrl(params);
                }

                Log.d(TAG, method + " URL: " + requestURL);
                URL url = new URL(requestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " U360Mobile");
                conn.setInstanceFollowRedirects(true);
                // Any method other than GET is sent as POST. A null postData makes write throw,
                // and the outer catch counts that as a failed attempt.
                if (!method.equals("GET")) { 

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.connect();
                    OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                    os.write(postData);
                    os.flush();
                    os.close();
                }
 
                try {
                    Log.d(TAG,"Response " + String.valueOf(conn.getResponseCode()));
                    Log.d(TAG,"ResponseM  " + String.valueOf(conn.getResponseMessage()));
                    // Only a header key equal to lowercase set-cookie is collected here.
                    // storeCookies then gives the connection to the app-wide cookie manager.
                    Iterator it = conn.getHeaderFields().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        if ((String) pairs.getKey() != null && ((String) pairs.getKey()).equals("set-cookie")) {
                            cookies.addAll((List<String>) pairs.getValue());
                        }
                    }
                    ApplicationController.cookieManager.storeCookies(conn);
                    response = read(conn.getInputStream());
                    statusCode = 200;
                    break;
                }catch(FileNotFoundException ex){
                    response = read(conn.getErrorStream());
                    statusCode = 400;
                    break;
                }
            } catch (Exception ex) {
                Log.e(TAG, "OnDoInBack DownloadTask", ex);
                isNetworkDown = true;
                statusCode = 502;
            }
            if (isNetworkDown) {
                counter++;
            }
        }
    }

    /**
     * Runs on the thread that called execute. Only 200 counts as success; every other code goes to
     * onDataReceiveError along with whatever body was read.
     */
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            if(result.intValue() == 200){
                listener.onDataReceived(requestCode, response);
            }else{
                listener.onDataReceiveError(requestCode, result.intValue(), response);
            }
        }
    }

    /**
     * Builds multipart fields from the string entries and skips byte-array entries. Each field is
     * followed by a boundary line, and no leading boundary is written.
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
     * Joins URL-encoded key=value pairs with & in Bundle key order, so key q with value a b
     * becomes q=a+b. A non-string value makes getString return null, and URLEncoder.encode then
     * throws.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
           
            sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
        }
        Log.d(TAG, "string url after encode : " + sb.toString() );
        return sb.toString();
    }

    /**
     * Splits on & and then on =, keeping only the text between the first and second =. A null
     * input gives an empty Bundle, and a=1&b gives a=1 and b with an empty value.
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return params;
    }

    /**
	 * Read the content of the stream and return it as a String.
	 *
	 * @param in the stream to read
	 * @return the string content of the stream
	 * @throws IOException
	 */
	private static String read(InputStream in) throws IOException {
		// Drops line terminators, so a body with lines a and b comes back as ab; the stream is
		// closed after reading.
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
}
