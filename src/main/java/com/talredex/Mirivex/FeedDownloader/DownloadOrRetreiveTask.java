/*
 * Downloads feeds over HTTP or HTTPS and parses them as XML through a SAX handler, or as JSON
 * through Gson or a streaming reader. Results go to files in the app cache directory, and each
 * module's last download time goes to shared preferences. A constructor fills the task list and
 * picks the feed type and listener; execute() creates a Handler and submits one Runnable to a
 * single-thread executor, which walks the tasks in runTask. For each task, runTask chooses cache
 * or network from the connection type and stored timestamp, retries failures up to maxRetries, and
 * posts a result code that onPostExecute hands to whichever listeners are set. The fields for the
 * current item, model and status are written on the worker thread and read by onPostExecute on the
 * Handler's thread.
 */
package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.talredex.Mirivex.Common.Parser.BaseJSONReader;
import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds shared configuration and result fields for all its tasks, so a single feed
 * type, model class and listener set apply to every item in the list.
 */
public class DownloadOrRetreiveTask {

    private static final String TAG = "DownloadOrRetreiveTask";
    /**
     * Suffix added to a module name to form the preferences key for its last successful download
     * time in milliseconds; a stored 0 marks the module stale, since the elapsed time then exceeds
     * both refresh windows.
     */
    private static final String TIME_STAMP = "_lastUpdatedTime";

    /**
     * Outcome of the latest attempt: true makes the retry loop count the attempt, and if it is
     * still true after all tasks, run() posts 502 instead of 200.
     */
    private boolean isNetworkDown;

    /**
     * HTTP status of the current item: reset to 404 before each item, then replaced by the
     * server's response code in doHttpConnection or by 200 when a cache read succeeds; listeners
     * receive it instead of the message code only after setStatusRequired(true).
     */
    private int statusCode;

    /**
     * Whether the current item must come from the network rather than the cache; runTask
     * recomputes it for every item.
     */
    private boolean isToUpdate = false;
    /**
     * Failed attempts for the current item; the loop only increments it when isNetworkDown is set,
     * so an item that succeeds leaves the loop with counter below maxRetries.
     */
    private int counter = 0;

    private static final int DEFAULT_MAX_RETRIES = 2;
    /**
     * Attempt limit per item; a value of 0 or less skips the loop body entirely, so the item is
     * neither fetched nor read from cache.
     */
    private int maxRetries = DEFAULT_MAX_RETRIES;
    /**
     * When false, parseXml deletes the raw XML file right after a successful parse.
     */
    private boolean isToBeCached = true;

    /**
     * Whether the downloaded XML bytes are gunzipped before parsing; execute() forces it to false
     * on API level 9 and above, which overrides setGzipMode.
     */
    private boolean isStreamGzipped = false;
    private boolean sslCheckDisable = false;
    private String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    private String endLine = "\r\n";

    /**
     * True when results are kept in a separate cache file, named by the BaseParser or by the
     * item's cache name; runTask then checks that file's existence and may serve the item from it.
     */
    private boolean isParcelable = false;
    private File cacheDir;

    /**
     * Streaming reader used only by the JSON_READER path; its getData() result becomes
     * modelObject.
     */
    private BaseJSONReader<?> reader;
    private Class<?> modelClass;
    /**
     * Latest single model, set by Gson, by the JSON reader or from the cache, and passed to the
     * Gson listener.
     */
    private Object modelObject;
    private String modelCacheName = "";
    /**
     * List model for JSON_ARRAY; it starts as the listener's own list, a network parse replaces it
     * with the list Gson builds, and a cache read refills the listener's list.
     */
    private ArrayList<? extends Parcelable> modelArray;
    private Type modelType;
    private OnFeedRetreivedListener listener;
    private OnGsonRetreivedListener gsonListener;
    private OnGsonListRetreivedListener gsonListListener;
    /**
     * Chooses which branch of runTask fetches and parses; stays XML unless a constructor changes
     * it.
     */
    private FeedType feedType = FeedType.XML;

    private SharedPreferences prefs;

    /**
     * Created in execute() on the calling thread, so onPostExecute runs on that thread's Looper;
     * each message's what field carries the result code.
     */
    private Handler postToUIThread;
    /**
     * Item whose result is being posted; onPostExecute reads its id for the array listener.
     */
    private DownloadTaskItem taskitem;
    private boolean isStatusNeeded = false;
    /**
     * Set by the Gson and array list constructors when they get more than one item; a 200 is then
     * posted after each item instead of once at the end, and listeners are not cleared after a
     * notification.
     */
    private boolean isTaskList = false;

    private OnGsonListArrayListener gsonArrayListener = null;
    /**
     * Handshake with onPostExecute for list tasks that have an array listener: runTask clears it
     * before each item and waits for it to turn true before starting the next, which happens once
     * the listener returns anything other than -1.
     */
    private boolean isItemConsumed = true;
    /**
     * Lock shared by the cache-read step in runTask and the array-listener call in onPostExecute.
     */
    private final Object consumeObject = new Object();

    // Blocking queue to process all downloadTask one by one in background.
    private ExecutorService executorService;
    /**
     * Work list processed in order; the single-item constructors append one item to this initial
     * list, while the list constructors replace it with the caller's list.
     */
    List<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();

    /**
     * Chooses how a response is parsed and cached: SAX over a downloaded XML file, Gson into one
     * object, a BaseJSONReader stream, or Gson into a list.
     */
    public enum FeedType {
        XML,
        GSON,
        JSON_READER,
        JSON_ARRAY
    }

    /**
     * Adds no task, so tasks stays empty, and execute() takes its context from the first task.
     */
    public DownloadOrRetreiveTask(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && isStreamGzipped) {
            isStreamGzipped = false;
        }
        cacheDir = context.getCacheDir();
        prefs = context.getSharedPreferences("u360prefs", 0);
    }

    /**
     * DownloadOrRetreiveTask Constructor that accepts multiple task items.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> taskList,
                                  OnFeedRetreivedListener listener) {
        // Keeps the XML feed type and non-parcelable mode and leaves isTaskList false, so a single
        // 200 is posted after the whole list. The empty check runs after the fields are assigned
        // and rejects an empty list with ArrayIndexOutOfBoundsException.
        tasks = taskList;
        gsonListener = null;
        gsonListListener = null;
        gsonArrayListener = null;
        this.listener = listener;
        if (!taskList.isEmpty()) {
            // all is well.
        } else {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    /**
     * DownloadOrRetreiveTask Constructor that accepts multiple task items.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> taskList,
                                  Object retreivedObject, Class<?> modelClass,
                                  OnGsonRetreivedListener gsonListener) {
        // Every item is decoded by Gson into the same modelClass, and all items share one
        // modelObject, so each per-item notification reports whatever the most recent item
        // produced.
        tasks = taskList;
        this.modelClass = modelClass;
        modelObject = retreivedObject;
        this.gsonListener = gsonListener;
        listener = null;
        feedType = FeedType.GSON;
        isParcelable = true;
        // More than one item switches to per-item notifications.
        isTaskList = taskList.size() > 1 ? true : false;
        if (!taskList.isEmpty()) {
            // all is well.
        } else {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    /**
     * DownloadOrRetreiveTask Constructor that accepts multiple task items
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> taskList,
                                  Type retreivedType, boolean fetchAll,
                                  OnGsonListArrayListener arrayListener) {
        // The array listener supplies the target list and the creator used for cache reads; with
        // several items it hears about each one separately, with that item's id, and runTask waits
        // for each to be consumed before moving on.
        tasks = taskList;
        modelArray = arrayListener.getModelList();
        modelType = retreivedType;
        gsonListListener = null;
        gsonListener = null;
        gsonArrayListener = arrayListener;
        listener = null;
        feedType = FeedType.JSON_ARRAY;
        isParcelable = true;
        isTaskList = taskList.size() > 1 ? true : false;
        if (!taskList.isEmpty()) {
            // all is well.
        } else {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String feedUrl,
                                  DefaultHandler handler, boolean forceUpdate, OnFeedRetreivedListener listener) {

        // A plain DefaultHandler gives no cache file name, so isParcelable is false and the
        // downloaded XML file itself serves as the cache.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, handler, forceUpdate);
        this.listener = listener;
        isParcelable = false;
        feedType = FeedType.XML;
        tasks.add(taskItem);

    }

    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String feedUrl,
                                  BaseParser handler, boolean forceUpdate, OnFeedRetreivedListener listener) {

        // With a BaseParser the parsed model can go into the parser's cache file, and runTask
        // casts the item's parser to BaseParser.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, handler, forceUpdate);
        this.listener = listener;
        isParcelable = true;
        feedType = FeedType.XML;
        tasks.add(taskItem);

    }

    /**
     * DownloadOrRetreiveTask Constructor that accepts aPostData and Request
     * parameters.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String feedUrl,
                                  List<? extends NameValuePair> nameValuePairs, String aPostData,
                                  DefaultHandler handler, boolean forceUpdate,
                                  OnFeedRetreivedListener listener) {

        // isParcelable keeps its default of false, so the XML file is the only cache; the pairs
        // and post data are used by the request built in doHttpConnection.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, handler, forceUpdate, nameValuePairs, aPostData);
        this.listener = listener;
        feedType = FeedType.XML;
        tasks.add(taskItem);
    }

    /**
     * Consrutor for the GSON Object .
     */
    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String cacheFileName, String feedUrl,
                                  Object gsonObject, Class<?> modelClass, boolean forceUpdate,
                                  OnGsonRetreivedListener listener) {

        // The cache file name is where the Gson result is written, but only when the model object
        // is Parcelable.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, cacheFileName, forceUpdate);
        modelCacheName = cacheFileName;
        this.modelClass = modelClass;
        modelObject = gsonObject;
        gsonListener = listener;
        this.listener = null;
        feedType = FeedType.GSON;
        isParcelable = true;

        tasks.add(taskItem);
    }

    /**
     * Consrutor for the GSON Object .
     */

    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String cacheFileName, String feedUrl,
                                  Object gsonObject, Class<?> modelClass, BaseJSONReader<?> reader,
                                  boolean forceUpdate, OnGsonRetreivedListener listener) {

        // JSON_READER streams the response through the given reader instead of buffering it for
        // Gson.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, cacheFileName, forceUpdate);
        modelCacheName = cacheFileName;
        this.modelClass = modelClass;
        this.reader = reader;
        modelObject = gsonObject;
        gsonListener = listener;
        this.listener = null;
        feedType = FeedType.JSON_READER;
        isParcelable = true;

        tasks.add(taskItem);
    }

    /**
     * Constructor for POST method for for the <GSONOBJECT> response */

    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String cacheFileName, String feedUrl,
                                  Object gsonObject, Class<?> modelClass,
                                  List<? extends NameValuePair> aNameValuePairs, String aPostData,
                                  BaseJSONReader<?> reader, boolean forceUpdate,
                                  OnGsonRetreivedListener listener) {

        // POST form of the streaming-reader path.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                cacheFileName, feedUrl, forceUpdate, aNameValuePairs,
                aPostData);
        modelCacheName = cacheFileName;
        this.modelClass = modelClass;
        this.reader = reader;
        modelObject = gsonObject;
        gsonListener = listener;
        this.listener = null;
        feedType = FeedType.JSON_READER;
        isParcelable = true;

        tasks.add(taskItem);
    }

    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String cacheFileName, String feedUrl,
                                  Object gsonObject, Class<?> modelClass,
                                  List<? extends NameValuePair> aNameValuePairs, String aPostData,
                                  boolean forceUpdate, OnGsonRetreivedListener listener) {

        // POST form of the Gson object path.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                cacheFileName, feedUrl, forceUpdate, aNameValuePairs,
                aPostData);
        modelCacheName = cacheFileName;
        this.modelClass = modelClass;
        modelObject = gsonObject;
        gsonListener = listener;
        this.listener = null;
        feedType = FeedType.GSON;
        isParcelable = true;

        tasks.add(taskItem);
    }

    /**
     * Consrutor for the GSONList Object .
     */
    public DownloadOrRetreiveTask(Context context, String moduleName,
                                  String feedName, String cacheFileName, String feedUrl,
                                  Type retreivedType, boolean forceUpdate,
                                  OnGsonListRetreivedListener listener) {

        // The listener's list is both the cache-read target and the starting list model.
        DownloadTaskItem taskItem = new DownloadTaskItem(context, moduleName, feedName,
                feedUrl, cacheFileName, forceUpdate);
        modelCacheName = cacheFileName;
        modelArray = listener.getModelList();
        modelType = retreivedType;
        gsonListListener = listener;
        gsonListener = null;
        this.listener = null;
        feedType = FeedType.JSON_ARRAY;
        isParcelable = true;

        tasks.add(taskItem);
    }

    /**
     * When true, the Gson and array listeners receive the HTTP status instead of the message code
     * 200 or 502.
     */
    public void setStatusRequired(boolean needStatus) {
        isStatusNeeded = needStatus;
    }

    public void setMaxRetries(int aMaxretries) {
        maxRetries = aMaxretries;
    }

    /**
     * Has no effect on API level 9 and above, because execute() resets the flag.
     */
    public void setGzipMode(boolean isGZipStream) {
        isStreamGzipped = isGZipStream;
    }

    public void setCacheMode(boolean isCache) {
        isToBeCached = isCache;
    }

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to the calling thread.
     * It needs at least one task, because the cache directory and preferences come from the first
     * task's context. Each call creates a new executor and Handler.
     */
    public void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Force GZIP false
            isStreamGzipped = false;
        }
        postToUIThread = new Handler() {
            public void handleMessage(Message msg) {
                onPostExecute(msg.what);
            }
        };
        cacheDir = tasks.get(0).getContext().getCacheDir();
        prefs = tasks.get(0).getContext()
                .getSharedPreferences("u360prefs", 0);
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(downloadTask); // always use one thread of execution to process all request in background one by one.
    }


    /**
     * Only valid after execute(). Neither call stops runTask partway through the list unless a
     * blocking call reacts to the interrupt; once runTask returns, run() sees the executor shut
     * down and skips its final 200 or 502 post.
     */
    public void cancel(boolean interrupt) {
        if (interrupt) {
            executorService.shutdownNow();
        } else {
            executorService.shutdown();
        }
    }


    /**
     * Parse attempts for the current XML file; runTask resets it before each parseXml call.
     */
    private int parseCount = 0;

    /**
     * Runs on the executor's single thread.
     */
    Runnable downloadTask = new Runnable() {

        @Override
        public void run() {

            runTask(tasks);

            // A shut-down executor means cancel() was called, so no final message goes out. A list
            // task gets no final 200 here because runTask already posted one per item, but it
            // still gets a 502 when the last attempt failed.
            if (!executorService.isShutdown()) {
                if (isNetworkDown) {
                    postToUIThread.sendEmptyMessage(502);
                    Log.d(TAG, "downloadTask: SC_BAD_GATEWAY, post to ui thread");
                } else if (!isTaskList) {
                    postToUIThread.sendEmptyMessage(200);
                    Log.d(TAG, "task finished post to ui thread");
                }
            }

        }
    };

    /**
     * For each item, it waits until the previous item is consumed if needed and decides whether
     * the cache is fresh enough. It then loops up to maxRetries times, serving the item from cache
     * or downloading and parsing it by feedType. A successful step breaks out of the loop; a
     * failing one sets isNetworkDown so the attempt counts.
     */
    public void runTask(List<DownloadTaskItem> tasks) {
        for (DownloadTaskItem item : tasks) {
            // Wait for the listener to consume the item.
            while (isTaskList && gsonArrayListener != null && !isItemConsumed) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Marked unconsumed before work starts; onPostExecute sets it back once the array
            // listener accepts this item.
            isItemConsumed = false;
            taskitem = item;
            // Starts at 404, so an item that neither reaches the server nor reads its cache
            // reports not found when statusCode is requested.
            statusCode = HttpURLConnection.HTTP_NOT_FOUND;
            // A missing key yields 0, which is always older than the refresh window, so a first
            // run downloads.
            long lastUpdated = prefs.getLong(item.getModuleName() + TIME_STAMP,
                    0);
            Long currentTime = System.currentTimeMillis();
            isToUpdate = false;
            Log.d(TAG, "Module: " + item.getModuleName()
                    + ", Feed: " + item.getStrFeedURL());
            // The freshness window depends on the connection type. Example on Wi-Fi: a last update
            // 300000 ms ago is inside 600000 ms, so the cache is used; 700000 ms ago exceeds it
            // and triggers a download. Radio uses 7200000 ms, which is two hours.
            switch (Utils.getConnectionStatus(item.getContext())) {
                case Utils.CONNECTION_RADIO: // radio connection, refresh after two hours
                    if ((currentTime - lastUpdated) > 7200000L) {
                        isToUpdate = true;
                    } else {
                        // A timestamp more than one window in the future means the clock went
                        // backwards, and it is treated as stale.
                        if ((lastUpdated - currentTime) > 7200000L) {
                            isToUpdate = true;
                            Log.d(TAG,
                                    "Erroneous System Clock, (CONNECTION_RADIO) Force update");
                        }
                    }
                    break;
                case Utils.CONNECTION_WIFI: // wifi connection, refresh after ten minutes
                    if ((currentTime - lastUpdated) > 600000L) {
                        isToUpdate = true;
                    } else {
                        if ((lastUpdated - currentTime) > 600000L) {
                            isToUpdate = true;
                            Log.d(TAG,
                                    "Erroneous System Clock, (CONNECTION_WIFI) Force update");
                        }
                    }
                    break;
                // With no connection the force flag is also cleared, so only the missing-cache
                // check below can still trigger a download.
                case Utils.CONNECTION_NONE: // no connection
                    Log.d(TAG,
                            "Erroneous System Clock, no network connection");
                    isToUpdate = false;
                    item.setForceUpdate(false);
                    break;
                // Any other status leaves isToUpdate false, so only the force flag or a missing
                // cache file causes a download.
                default:
                    break;
            }
            if (item.isForceUpdate()) {
                isToUpdate = true;
            }
            Log.d(TAG, "Going to featch Data :" + isToUpdate);
            // The retry counter restarts for each item.
            counter = 0;
            while (counter < maxRetries) {
                try {
                    // Handle response here !
                    taskitem = item;
                    URL url = new URL(item.getStrFeedURL());
                    // A missing cache file forces a download however fresh the timestamp is.
                    if (isParcelable) {
                        String cacheFileName = "";
                        if (null != item.getParser()) {
                            cacheFileName = ((BaseParser) item.getParser()).getCacheFileName();
                        } else {
                            cacheFileName = item.getCacheName();
                        }
                        File aCachedFile = new File(cacheDir, cacheFileName);

                        if (!aCachedFile.exists()) {
                            isToUpdate = true;
                        }
                    }
                    // Name of the raw XML file, taken from the feed name or the URL.
                    String fileName = String.valueOf(getFileNameFromUrl(
                            item.getStrFeedURL(), item.getFeedName()));
                    File file = new File(cacheDir, fileName);

                    // With a fresh cache the item is read from it under the consume lock and the
                    // retry loop ends; a stale cache file is deleted so the next write recreates
                    // it.
                    if (isParcelable && file != null) {
                        String cacheFileName = "";
                        if (null != item.getParser()) {
                            cacheFileName = ((BaseParser) item.getParser()).getCacheFileName();
                        } else {
                            cacheFileName = item.getCacheName();
                        }
                        File aCachedFile = new File(cacheDir, cacheFileName);

                        if (aCachedFile.exists()) {
                            if (!isToUpdate) {
                                synchronized (consumeObject) {
                                    readParcelableFeed(feedType, item, aCachedFile);
                                    if (isTaskList) {
                                        // Get the latest item under Sync.
                                        taskitem = item;
                                        // List tasks announce each item as soon as it is ready.
                                        postToUIThread.sendEmptyMessage(200);
                                    }
                                    break;
                                }
                            } else {
                                aCachedFile.delete();
                                aCachedFile = new File(cacheDir, cacheFileName);
                            }
                        }
                    }
                    if (feedType == FeedType.GSON) {
                        if (retreiveJSon(url, item, modelClass)) {
                            isNetworkDown = false;
                            // Only a Parcelable model is written to the item's cache file; any
                            // other model stays in memory only.
                            if (modelObject instanceof Parcelable) {
                                writeJsonToCache((Parcelable) modelObject,
                                        cacheDir.getAbsolutePath(), item.getCacheName());
                            }
                            if (isTaskList) {
                                taskitem = item;
                                postToUIThread.sendEmptyMessage(200);
                            }
                            break;
                        }
                        // Reached only when retrieval failed; the attempt is counted below.
                        isNetworkDown = true;
                    } else if (feedType == FeedType.JSON_ARRAY) {
                        if (retreiveJSon(url, item, modelArray, modelType)) {
                            isNetworkDown = false;
                            writeJsonArrayToCache(modelArray,
                                    cacheDir.getAbsolutePath(), item.getCacheName());
                            if (isTaskList) {
                                taskitem = item;
                                postToUIThread.sendEmptyMessage(200);
                            }
                            break;
                        }
                        isNetworkDown = true;
                    } else if (feedType == FeedType.JSON_READER) {
                        if (retreiveJSONReader(url, item, reader)) {
                            isNetworkDown = false;
                            writeJsonToCache((Parcelable) modelObject,
                                    cacheDir.getAbsolutePath(), item.getCacheName());
                            if (isTaskList) {
                                taskitem = item;
                                postToUIThread.sendEmptyMessage(200);
                            }
                            break;
                        }
                        isNetworkDown = true;
                    } else if (feedType == FeedType.XML) {
                        // if update then Delete and create again
                        if (isToUpdate) {
                            // A stale XML file is deleted so the check below downloads it again.
                            if (file.delete()) {
                                file = new File(cacheDir, fileName);
                            }
                        }

                        // retrieveXml returns true on failure, which maps directly onto
                        // isNetworkDown.
                        if (!file.exists() || file.length() == 0) {
                            isNetworkDown = retrieveXml(url, file, item);
                        }
                        // Any non-empty file is parsed, even when this attempt's download failed,
                        // and the loop then ends; parseXml handles its own parse retries.
                        if (file.length() != 0) {
                            parseCount = 0;
                            parseXml(file, item);
                            if (isParcelable) {
                                BaseParser parser = (BaseParser) item.getParser();
                                // When the parser caches its model, the parsed result replaces the
                                // raw XML, which is then deleted.
                                if (parser.isToCache()) {
                                    writeModelToCache(parser);
                                    file.delete();
                                }

                            }
                            break;
                        } else {
                            Log.d(TAG, "Downloaded XML file length is zero");
                            isNetworkDown = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception here counts as a failed attempt.
                    Log.e(TAG, "OnDoInBack DownloadTask", e);
                    isNetworkDown = true;
                }
                // Only failures advance the counter; each successful branch above leaves through
                // break.
                if (isNetworkDown) {
                    counter++;
                }

            }
            // A list item that used up its retries is still announced with 200, so the listener
            // hears about every item.
            if (isTaskList && counter >= maxRetries) {
                taskitem = item;
                postToUIThread.sendEmptyMessage(200);
            }
        }

    }

    /**
     * Thin wrappers over Utils.writeToCache for list and single models.
     */
    private void writeJsonArrayToCache(List<? extends Parcelable> aModelList,
                                       String aCacheDirPath, String aCacheFileName) {
        Utils.writeToCache(aCacheDirPath, aModelList, aCacheFileName);
    }

    private void writeJsonToCache(Parcelable aModelObj, String aCacheDirPath,
                                  String aCacheFileName) {
        Utils.writeToCache(aCacheDirPath, aModelObj, aCacheFileName);
    }

    /**
     * Serves an item from its cache file and marks it as 200. GSON and JSON_READER load
     * modelObject through modelClass. JSON_ARRAY refills the listener's list with its creator,
     * preferring the array listener over the list listener. XML restores the parser's model.
     */
    private void readParcelableFeed(FeedType aFeedType, DownloadTaskItem item,
                                    File file) {
        if (aFeedType == FeedType.GSON || aFeedType == FeedType.JSON_READER) {
            readJsonParcelable(item.getCacheName());
            statusCode = HttpURLConnection.HTTP_OK;
        } else if (aFeedType == FeedType.JSON_ARRAY) {
            modelArray = gsonArrayListener != null ? gsonArrayListener.getModelList() : gsonListListener.getModelList();
            Utils.readFromCache(cacheDir.getAbsolutePath(), item.getCacheName(),
                    modelArray, gsonArrayListener != null ? gsonArrayListener.getModelCreator() : gsonListListener.getModelCreator());
            statusCode = HttpURLConnection.HTTP_OK;
        } else if (aFeedType == FeedType.XML) {
            BaseParser parser = (BaseParser) item.getParser();
            try {
                loadModelFromCache(parser, item);
                statusCode = HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                // When the XML cache fails to load, the cache file is deleted and statusCode stays
                // at the 404 set in runTask.
                if (file.delete()) {
                    File cachIndexFile = new File(cacheDir, parser.getCacheFileName());
                }
            }
        }

    }

    /**
     * Writes either the parser's single model or its list, depending on its parcel type; any other
     * parcel type writes nothing.
     */
    private void writeModelToCache(BaseParser parser) {
        if (parser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE) {
            Utils.writeToCache(cacheDir.getAbsolutePath(),
                    parser.getModelData(),
                    parser.getCacheFileName());
        } else if (parser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST) {
            Utils.writeToCache(cacheDir.getAbsolutePath(),
                    parser.getModelList(),
                    parser.getCacheFileName());
        }
    }

    /**
     * Counterpart of writeModelToCache: a single model is set on the parser, while a list is
     * filled in place, and only when the parser already has a list.
     */
    private void loadModelFromCache(BaseParser parser, DownloadTaskItem item) {
        if (parser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE) {
            parser.setModelData(Utils.readFromCache(cacheDir.getAbsolutePath(),
                    parser.getCacheFileName(),
                    item.getParser().getClass()));
        } else if (parser.getModelList() != null && parser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST) {
            Utils.readFromCache(cacheDir.getAbsolutePath(), parser.getCacheFileName(),
                    parser.getModelList(), parser.getModelCreator());
        }
    }

    /**
     * Retrieve XML files
     */
    private boolean retrieveXml(URL aUrl, File aFileToWrite, DownloadTaskItem item) {
        // Streams the response into the file in 16 KB chunks and returns false on success and true
        // on failure, matching the meaning of isNetworkDown. Success stamps the module's update
        // time; failure resets it to 0 so the next run treats the feed as stale. The file is
        // created before connecting, so a failed request can leave an empty file, which runTask
        // treats as missing.
        try {
            FileOutputStream fileout = new FileOutputStream(aFileToWrite);
            InputStream urlin = doHttpConnection(item, aUrl);
            int nread = 0;
            final int IOBUFSIZE = 16384;
            byte[] buf = new byte[IOBUFSIZE];
            while (true) {
                nread = urlin.read(buf);
                if (nread == -1) {
                    break;
                }
                fileout.write(buf, 0, nread);
            }
            fileout.close();
            urlin.close();
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP,
                    System.currentTimeMillis());
            editor.commit();
            return false;
        } catch (Exception e) {
            Log.e("RetrieveXml", "ERROR:" + e.getMessage());
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return true;
    }

    /**
     * Builds the request for the item's HTTP method and returns the response body stream, storing
     * the response code in statusCode.
     */
    private InputStream doHttpConnection(DownloadTaskItem item, URL aUrl)
            throws Exception {
        HttpURLConnection httpUrlConnection = null;
        // Wraps the first X509 trust manager from the platform's default factory, then installs
        // the result as the process-wide default socket factory, which affects every
        // HttpsURLConnection and not just this request.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager defaultTm = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                defaultTm = (X509TrustManager) tm;
                break;
            }
        }
        final X509TrustManager finalTm = defaultTm;

        TrustManager[] trustManagers =
                new TrustManager[]{new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return finalTm.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType)
                            throws CertificateException {
                        finalTm.checkClientTrusted(certs, authType);
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType)
                            throws CertificateException {
                        // Null or empty chains are rejected before the check is delegated; a
                        // delegate failure is rethrown with a fixed message and without the
                        // original cause.
                        if (certs == null) {
                            throw new IllegalArgumentException(
                                    "checkServerTrusted: X509Certificate array is null");
                        }
                        if (certs.length <= 0) {
                            throw new IllegalArgumentException(
                                    "checkServerTrusted: X509Certificate is empty");
                        }
                        try {
                            finalTm.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            throw new CertificateException("None of the TrustManagers trust this certificate chain");
                        }
                    }
                }};

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        // GETHEADER sends the name-value pairs as request headers on a GET request.
        if (item.getHttpMethod().equals("GETHEADER")) {
            URL getUrl = new URL(item.getStrFeedURL());
            httpUrlConnection = (HttpURLConnection) getUrl.openConnection();
            if (item.getNameValuePairs() != null && !item.getNameValuePairs().isEmpty()) {
                for (NameValuePair nameValuePair : item.getNameValuePairs()) {
                    httpUrlConnection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.connect();
            // get the status code here.
            statusCode = httpUrlConnection.getResponseCode();
        } else if (item.getHttpMethod().equals("GET")) {
            // GET appends the pairs to the URL and stores the longer URL back on the item.
            if (item.getNameValuePairs() != null && !item.getNameValuePairs().isEmpty()) {
                item.setStrFeedURL(Utils.buildFeedUrl(item.getStrFeedURL(), item.getNameValuePairs()));
            }
            URL getUrl = new URL(item.getStrFeedURL());
            httpUrlConnection = (HttpURLConnection) getUrl.openConnection();
            httpUrlConnection.setRequestMethod(item.getHttpMethod());
            httpUrlConnection.connect();
            statusCode = httpUrlConnection.getResponseCode();

        } else if (item.getHttpMethod().equals("POST")
                && item.getNameValuePairs() != null
                && !item.getNameValuePairs().isEmpty()) {
            // POST with pairs goes through postHttpConnection, and a non-null stream from it is
            // reported as 200 without reading the real response code.
            URL postUrl = new URL(item.getStrFeedURL());
            InputStream result = postHttpConnection(item, postUrl);
            if (result != null) {
                statusCode = HttpURLConnection.HTTP_OK;
                return result;
            }
        } else {
            // Any other method, including POST without pairs, writes a body: the encoded pairs if
            // present, otherwise the raw post data.
            URL getUrl = new URL(item.getStrFeedURL());
            httpUrlConnection = (HttpURLConnection) getUrl.openConnection();
            httpUrlConnection.setRequestMethod(item.getHttpMethod());
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            if (item.getClass() != null) {
                httpUrlConnection.setRequestProperty("Content-Type",
                        "application/json");
            } else {
                httpUrlConnection
                        .setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
            }
            httpUrlConnection.connect();
            BufferedOutputStream out = new BufferedOutputStream(
                    httpUrlConnection.getOutputStream());
            if (item.getNameValuePairs() != null) {
                Log.d(TAG,
                        "On Post " + Utils.encodePostBody(item.getNameValuePairs())
                                .getBytes("UTF-8"));
                out.write(Utils.encodePostBody(item.getNameValuePairs())
                        .getBytes("UTF-8"));
            } else if (item.getPostData() != null) {
                out.write(item.getPostData().getBytes("UTF-8"));
                Log.d(TAG,
                        "On Post " + item.getPostData().getBytes("UTF-8"));
            }
            out.flush();
            out.close();
            statusCode = httpUrlConnection.getResponseCode();
        }

        // HttpURLConnection throws an IOException here for an error status, and callers count that
        // as a failed attempt.
        return httpUrlConnection.getInputStream();
    }

    /**
     * True only when both the request and the Gson parse succeed; connection exceptions are logged
     * and reported as false.
     */
    private boolean retreiveJSon(URL aUrl, DownloadTaskItem item, Class<?> aModelClass) {
        try {
            return parseJson(doHttpConnection(item, aUrl), item, aModelClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * List form, parsing into modelArray with the given generic Type.
     */
    private boolean retreiveJSon(URL aUrl, DownloadTaskItem item,
                                 List<?> aMoelarray, Type aModelType) {
        try {
            return parseJson(doHttpConnection(item, aUrl), item, aMoelarray, aModelType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Streams the response into the reader, takes its data as modelObject, and stamps or resets
     * the module timestamp in the same way as parseJson.
     */
    private boolean retreiveJSONReader(URL aUrl, DownloadTaskItem item,
                                       BaseJSONReader<?> aModelReader) {
        try {
            InputStream in = doHttpConnection(item, aUrl);
            aModelReader.readJsonStream(in);
            in.close();
            modelObject = aModelReader.getData();
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP,
                    System.currentTimeMillis());
            editor.commit();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return false;
    }

    /**
     * Sends the encoded pairs as a form-urlencoded POST, follows redirects and adds a suffix to
     * the system user agent; returns null on IOException.
     */
    private InputStream postHttpConnection(DownloadTaskItem item, URL aUrl) {
        // Construct data
        String postData = Utils.encodePostBody(item.getNameValuePairs());
        // getBytes() without a charset uses the platform default encoding.
        byte[] bytes = postData.getBytes();
        try {
            HttpURLConnection httpConn = (HttpURLConnection) aUrl
                    .openConnection();
            httpConn.setRequestProperty("User-Agent",
                    System.getProperties().getProperty("http.agent")
                            + " U360Mobile");
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.connect();
            OutputStream out = new BufferedOutputStream(
                    httpConn.getOutputStream());
            out.write(bytes);
            out.flush();
            out.close();
            return httpConn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the cached object into modelObject, replacing any earlier model.
     */
    private void readJsonParcelable(String aCacheFileName) {
        Object modelObj = null;
        modelObj = Utils.readFromCache(cacheDir.getAbsolutePath(),
                aCacheFileName, modelClass);
        modelObject = modelObj;
    }

    /**
     * Buffers the whole body in memory, turns it into text with the platform default charset
     * through toString(), and lets Gson build modelObject. Success stamps the module's time; any
     * failure resets it to 0, which forces a refresh on the next run.
     */
    private boolean parseJson(InputStream aIn, DownloadTaskItem item, Class<?> aModelClass) {
        try {
            final int IOBUFSIZE = 16384;
            int nread = 0;
            byte[] buf = new byte[IOBUFSIZE];
            ByteArrayOutputStream dataFromServer = new ByteArrayOutputStream();
            while ((nread = aIn.read(buf)) > 0) {
                dataFromServer.write(buf, 0, nread);
            }
            aIn.close();
            Gson gson = new Gson();
            modelObject = gson.fromJson(dataFromServer.toString(), aModelClass);
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP,
                    System.currentTimeMillis());
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return false;
    }

    /**
     * Same flow for lists: the parsed ArrayList replaces modelArray instead of filling the
     * listener's list.
     */
    private boolean parseJson(InputStream aIn, DownloadTaskItem item, List<?> aModelArray,
                              Type aModelType) {
        try {
            final int IOBUFSIZE = 16384;
            int nread = 0;
            byte[] buf = new byte[IOBUFSIZE];
            ByteArrayOutputStream dataFromServer = new ByteArrayOutputStream();
            while ((nread = aIn.read(buf)) > 0) {
                dataFromServer.write(buf, 0, nread);
            }

            aIn.close();
            Gson gson = new Gson();
            modelArray = (ArrayList) gson.fromJson(dataFromServer.toString(),
                    aModelType);
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP,
                    System.currentTimeMillis());
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor editor = item.getContext().getApplicationContext()
                    .getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return false;
    }

    /**
     * Reads the whole file into memory in 32 KB chunks, gunzips it if needed, and parses it with
     * the item's handler, which keeps the result.
     */
    private void parseXml(File file, DownloadTaskItem item) {
        try {
            InputStream ins = new FileInputStream(file);
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory sxf = SAXParserFactory.newInstance();
            SAXParser sp = sxf.newSAXParser();
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from downloaded feeds.
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.d(TAG, "External entity features not supported: " + e);
            }
            /* Apply the item's ContentHandler to the XML-Reader */
            xr.setContentHandler(item.getParser());
            int nread = 0;
            final int IOBUFSIZE = 32 * 1024;
            byte[] buf = new byte[IOBUFSIZE];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Read bytes from the file/stream.
            while ((nread = ins.read(buf)) > 0) {
                baos.write(buf, 0, nread);
            }

            if (isStreamGzipped) {
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(
                        baos.toByteArray()));
                xr.parse(new InputSource(gis));
            } else {
                Log.d(TAG, "Size of Stream:" + baos.size());
                xr.parse(new InputSource(new ByteArrayInputStream(baos.toByteArray())));
            }
            ins.close();
            baos.close();
            // Clears isNetworkDown so the retry loop treats this attempt as a success.
            isNetworkDown = false;

            if (!isToBeCached) {
                file.delete();
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged and deleted; isNetworkDown is left as it was.
            Log.d(TAG, "Exception at Parse XML" + e);
            file.delete();
        } catch (Exception e) {
            Log.d(TAG, "Exception at Parse XML" + e);
            // Parser Failure , Assume corrupted file.
            isNetworkDown = true;
            file.delete();
            // parseCount limits the recursion: starting from 0, at most three parse calls happen.
            parseCount++;
            if (parseCount < 3) {
                // Try to parse again.
                parseXml(file, item);
            }
        }
    }

    public String getFileNameFromUrl(String aUrl, String aFeedName) {
        if (aFeedName == null) {
            String aTempName = aUrl.replaceAll("[.:/,%?&=]", "+");
            String aResult = aTempName.replaceAll("[+]+", "+") + ".xml";
            return aResult;
        } else {
            return aFeedName + ".xml";
        }
    }

    /**
     * Runs on the Handler's thread for every posted code and notifies each listener that is set.
     */
    protected void onPostExecute(Integer resultCode) {
        if (listener != null) {
            // Notify the result
            listener.onFeedRetrevied(resultCode);
        }

        if (gsonListener != null) {
            gsonListener.onGsonReceived(modelObject, isStatusNeeded ? statusCode : resultCode);
        }

        // The list listener always receives the message code, never statusCode.
        if (gsonListListener != null) {
            gsonListListener.onGsonListReceived(modelArray, resultCode);
        }

        if (gsonArrayListener != null) {
            Log.d(TAG, "Task Item " + taskitem);
            synchronized (consumeObject) {
                // A return of -1 leaves the item unconsumed, so runTask keeps waiting before
                // starting the next item.
                if (gsonArrayListener.onGsonListItemReceived(modelArray, isStatusNeeded ? statusCode : resultCode,
                                        taskitem.getItemId()) != -1) {
                    isItemConsumed = true;
                }
            }
        }

        // Clear all the reqested Listeners.
        if (!isTaskList) {
            // In a single-result task any later message finds no listeners, so each one is
            // notified at most once.
            gsonListener = null;
            listener = null;
            gsonArrayListener = null;
        }
    }
}
