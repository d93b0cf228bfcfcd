/*
 * Downloads feeds over HTTPS on one background thread, keeps their results in the app cache
 * directory, and hands them to a listener on the thread that called execute. A constructor stores
 * one or more DownloadTaskItem entries, a feed type and the listener; optional setters adjust
 * retries, gzip, caching and status reporting; execute then runs runTask on a single-thread
 * executor. runTask decides for each item whether a cached parcel is fresh enough, and otherwise
 * downloads and parses the response with SAX, Gson or a BaseJSONReader before writing a parcel
 * cache. Results travel back through a Handler as HTTP_OK or HTTP_BAD_GATEWAY message codes. The
 * worker and the UI thread share taskitem, modelObject, modelArray, statusCode and isItemConsumed,
 * and some of these accesses are guarded by consumeObject.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.Common.Parser.BaseJSONReader;
import com.mirivex.groupchat.dependency.Common.Parser.BaseParser;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;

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
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the state of a single download run, so one instance serves one execute call. Most fields
 * are written by the worker thread and read by onPostExecute on the thread that owns
 * postToUIThread.
 */
public class DownloadOrRetreiveTask {
    private static final String TAG = "DownloadOrRetreiveTask";
    /**
     * Appended to an item's module name to form the preference key that stores when that module
     * was last fetched successfully.
     */
    private static final String TIME_STAMP = "_lastUpdatedTime";
    /**
     * Number of failed attempts allowed per item. Only an attempt that leaves isNetworkDown true
     * counts against it.
     */
    private static final int DEFAULT_MAX_RETRIES = 2;
    /**
     * Lock taken both by the worker while it reads a cached parcel and by onPostExecute while it
     * hands modelArray to the array listener. This keeps the two threads from touching modelArray
     * at the same moment.
     */
    private final Object consumeObject = new Object(); // used for synchronization
    /**
     * Items are processed in list order. The list constructors replace this list with the caller's
     * own list instead of copying it.
     */
    List<DownloadTaskItem> tasks = new ArrayList<>();
    /**
     * Body of the background job: it processes every item, then posts one final message.
     * isNetworkDown still holds the result of the last attempt made, and a cache read leaves it
     * unchanged, so the last item processed decides between HTTP_BAD_GATEWAY and HTTP_OK.
     */
    Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            runTask(tasks);
            // After cancel the executor reports shutdown, so no final message reaches the
            // listener.
            if (!executorService.isShutdown()) {
                if (isNetworkDown) {
                    postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_BAD_GATEWAY);
                    Log.d(TAG, "downloadTask: SC_BAD_GATEWAY, post to ui thread");
                } else {
                    // Multi-item lists have already posted one message per item inside runTask, so
                    // the closing HTTP_OK is skipped for them. HTTP_BAD_GATEWAY is still posted.
                    if (!isTaskList) {
                        postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK);
                        Log.d(TAG, "task finished post to ui thread");
                    }
                }
            }
        }
    };
    /**
     * Created only in execute, so cancel has to be called after execute.
     */
    private ExecutorService executorService;
    /**
     * The item that the next posted message describes. onPostExecute reads its item id for the
     * array listener, so it is set again just before every per-item message.
     */
    private DownloadTaskItem taskitem;
    private File cacheDir;
    /**
     * Per-item decision to bypass the cache. It is recomputed from connection type, age and force
     * flag, and set to true when the parcel file is missing.
     */
    private boolean isToUpdate = false;
    /**
     * True when the last attempt failed. It drives the retry counter and the final message code.
     */
    private boolean isNetworkDown;
    /**
     * Failed attempts for the current item, reset to zero before each item's retry loop.
     */
    private int counter = 0;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    /**
     * When false, parseXml deletes the downloaded XML file once it has been parsed successfully.
     */
    private boolean isToBeCached = true;
    private boolean isStreamGzipped = false;
    /**
     * When true, results are stored as a parcel file under the parser's or item's cache name and
     * read back on later runs instead of being downloaded again.
     */
    private boolean isParcelable = false;
    private boolean sslCheckDisable = false;
    /**
     * HTTP status of the latest request, or HTTP_OK after a successful cache read. It is reset to
     * HTTP_NOT_FOUND for each item and goes to the gson listeners instead of the message code when
     * isStatusNeeded is set.
     */
    private int statusCode;
    private String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    private String endLine = "\r\n";
    private OnFeedRetreivedListener listener;
    private OnGsonRetreivedListener gsonListener;
    private OnGsonListRetreivedListener gsonListListener;
    /**
     * Chooses the download and parse branch in runTask and the cache reader in readParcelableFeed.
     */
    private FeedType feedType = FeedType.XML;
    private Class<?> modelClass;
    private Type modelType;
    /**
     * Starts as the listener's own list, which cache reads fill in place. A Gson download replaces
     * it with a newly decoded list.
     */
    private ArrayList<? extends Parcelable> modelArray;
    /**
     * Single decoded model. It is filled by Gson, by the JSON reader's getData, or by a cache
     * read, and it is cast to Parcelable before being written to the cache.
     */
    private Object modelObject;
    private BaseJSONReader reader;
    private String modelCacheName = "";
    private boolean isStatusNeeded = false;
    /**
     * Created in execute, so messages are delivered on the looper of the thread that called
     * execute.
     */
    private Handler postToUIThread;
    /**
     * Set only by the two typed list constructors, and only when they get more than one item. It
     * switches runTask to one message per item and suppresses the final HTTP_OK.
     */
    private boolean isTaskList = false;
    /**
     * Counts parse failures for the current attempt. runTask resets it before each parseXml call.
     */
    private int parseCount;
    private OnGsonListArrayListener gsonArrayListener = null;
    /**
     * Handshake with the array listener. The worker sets it false for each item, and onPostExecute
     * sets it true once the listener returns a view id other than -1. It starts true, so the first
     * item never waits.
     */
    private boolean isItemConsumed = true;

    /**
     * Only sets the cache directory. It adds no items and no listener.
     */
    public DownloadOrRetreiveTask(Context context) {
        // disable gzip option, if OS is Gingerbread or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && isStreamGzipped) {
            isStreamGzipped = false;
        }
        // execute replaces this value with the cache directory of the first item's context.
        cacheDir = context.getCacheDir();
    }

    /**
     * @param context    the context of initiating activity. data fetched from internet
     *                   will be stored in the context cacheDir.
     * @param moduleName is the ID for the module to update its timestamp. It should be unique
     *                   across other modules in preference
     * @param feedName   is the name of the file that will be saved to cache.
     * @param feedURL    feed to be downloaded from internet.
     * @param parser     is XML parser to be used to parse the downloaded data.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String feedURL, BaseParser parser,
                                  boolean updateTime, final OnFeedRetreivedListener listener) {
        // Parcel-cached XML feed parsed by a BaseParser. The parser's own cache file name is used
        // for the parcel, and its model is written there once it has parsed.
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, parser, updateTime);
        this.listener = listener;
        this.isParcelable = true;
        this.feedType = FeedType.XML;
        tasks.add(item);
    }

    /**
     * @param context        the context of initiating activity. data fetched from internet
     *                       will be stored in the context cacheDir.
     * @param nameValuePairs the Name-Value Pairs of the request
     * @param postData       the JSON Post Data as String
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String modelCacheName, String feedURL,
                                  Object model, Class<?> modelClass, ArrayList<NameValuePair> nameValuePairs,
                                  String postData, boolean updateTime, final OnGsonRetreivedListener listener) {
        // Gson-decoded feed sent with request parameters or JSON post data. The decoded model is
        // cached as a parcel under the item's cache name.
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, modelCacheName, feedURL, updateTime, nameValuePairs, postData);
        this.modelCacheName = modelCacheName;
        this.modelClass = modelClass;
        this.modelObject = model;
        this.gsonListener = listener;
        this.listener = null;
        this.feedType = FeedType.GSON;
        this.isParcelable = true;
        tasks.add(item);
    }

    /**
     * @param context        the context of initiating activity. data fetched from internet
     *                       will be stored in the context cacheDir.
     * @param nameValuePairs the Name-Value Pairs of the request
     * @param reader         the JSON reader to read the data
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String modelCacheName, String feedURL,
                                  Object model, Class<?> modelClass, ArrayList<NameValuePair> nameValuePairs,
                                  String postData, BaseJSONReader<?> reader, boolean updateTime, final OnGsonRetreivedListener listener) {
        // The response is streamed through the given reader, and the reader's getData result
        // becomes the model that is cached.
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, modelCacheName, feedURL, updateTime, nameValuePairs, postData);
        this.modelCacheName = modelCacheName;
        this.modelClass = modelClass;
        this.reader = reader;
        this.modelObject = model;
        this.gsonListener = listener;
        this.listener = null;
        this.feedType = FeedType.JSON_READER;
        this.isParcelable = true;
        tasks.add(item);
    }

    /**
     * Same JSON_READER flow without request parameters or post data.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String modelCacheName, String feedURL,
                                  Object model, Class<?> modelClass, BaseJSONReader<?> reader,
                                  boolean updateTime, final OnGsonRetreivedListener listener) {
        // This DownloadTaskItem overload receives no request parameters or post data.
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, modelCacheName, updateTime);
        this.modelCacheName = modelCacheName;
        this.modelClass = modelClass;
        this.modelObject = model;
        this.reader = reader;
        this.gsonListener = listener;
        this.listener = null;
        this.feedType = FeedType.JSON_READER;
        this.isParcelable = true;
        tasks.add(item);
    }

    /**
     * Gson-decoded single model with no request parameters or post data.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String modelCacheName, String feedURL,
                                  Object model, Class<?> modelClass, boolean updateTime, final OnGsonRetreivedListener listener) {
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, modelCacheName, updateTime);
        this.modelCacheName = modelCacheName;
        this.modelClass = modelClass;
        this.modelObject = model;
        this.gsonListener = listener;
        this.listener = null;
        this.feedType = FeedType.GSON;
        this.isParcelable = true;
        tasks.add(item);
    }

    /**
     * Decodes a JSON array of the given type. Cache reads fill the listener's list through its
     * model creator, while a download replaces modelArray with Gson's list.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String modelCacheName, String feedURL, Type type,
                                  boolean updateTime, final OnGsonListRetreivedListener listener) {
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, modelCacheName, updateTime);
        this.modelCacheName = modelCacheName;
        this.modelArray = listener.getModelList();
        this.modelType = type;
        this.gsonListListener = listener;
        this.gsonListener = null;
        this.listener = null;
        this.feedType = FeedType.JSON_ARRAY;
        this.isParcelable = true;
        tasks.add(item);
    }

    /***
     * @param context        the context of initiating activity. data fetched from internet
     *                       will be stored in the context cacheDir.
     * @param nameValuePairs the Name-Value Pairs of the request
     * @param postData       the JSON Post Data.
     * @param handler        is the XML parser instance to be used to parse the downloaded data
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String feedURL,
                                  ArrayList<NameValuePair> nameValuePairs, String postData, DefaultHandler handler,
                                  boolean updateTime, final OnFeedRetreivedListener listener) {
        // XML feed parsed with a plain SAX handler. isParcelable keeps its default of false, so
        // only the raw XML file is cached and no parcel is written.
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, handler, updateTime, nameValuePairs, postData);
        this.listener = listener;
        this.feedType = FeedType.XML;
        tasks.add(item);
    }

    /**
     * Plain SAX handler without request parameters. The raw XML file is the only cache.
     */
    public DownloadOrRetreiveTask(Context context, String moduleName, String feedName, String feedURL, DefaultHandler handler,
                                  boolean updateTime, final OnFeedRetreivedListener listener) {
        DownloadTaskItem item = new DownloadTaskItem(context, moduleName, feedName, feedURL, handler, updateTime);
        this.listener = listener;
        this.isParcelable = false;
        this.feedType = FeedType.XML;
        tasks.add(item);
    }

    /**
     * feedType stays XML and isParcelable stays false. isTaskList is never set here, so the
     * listener gets a single final message instead of one per item. The fields are assigned before
     * the empty check, and an empty list throws ArrayIndexOutOfBoundsException.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> items, final OnFeedRetreivedListener listener) {
        this.tasks = items;
        this.gsonListener = null;
        this.gsonListListener = null;
        this.gsonArrayListener = null;
        this.listener = listener;
        if (items.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    /**
     * All items decode into the same model class and share modelObject. With more than one item,
     * each item's result is posted as soon as it is ready.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> items, Object model, Class<?> modelClass, OnGsonRetreivedListener gsonListener) {
        this.tasks = items;
        this.modelClass = modelClass;
        this.modelObject = model;
        this.gsonListener = gsonListener;
        this.listener = null;
        this.feedType = FeedType.GSON;
        this.isParcelable = true;
        isTaskList = items.size() > 1;
        if (items.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    /**
     * Each item's list is delivered through onGsonListItemReceived. The worker waits until the UI
     * consumes an item before starting the next one.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> items, Type type, boolean updateTime,
                                  final OnGsonListArrayListener listener) {
        this.tasks = items;
        this.modelArray = listener.getModelList();
        this.modelType = type;
        this.gsonArrayListener = listener;
        this.gsonListListener = null;
        this.gsonListener = null;
        this.listener = null;
        this.feedType = FeedType.JSON_ARRAY;
        this.isParcelable = true;
        isTaskList = items.size() > 1;
        if (items.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }
    }

    /**
     * When true, gson listeners receive the HTTP status code instead of the message code.
     */
    public void setStatusRequired(boolean status) {
        this.isStatusNeeded = status;
    }

    /**
     * Zero or a negative number skips the retry loop entirely, so the item is neither downloaded
     * nor read from the cache.
     */
    public void setMaxRetries(int number) {
        this.maxRetries = number;
    }

    /**
     * On Gingerbread and later, execute clears this flag again before any work starts, and
     * parseXml then reads the bytes as they are.
     */
    public void setGzipMode(boolean gzip) {
        this.isStreamGzipped = gzip;
    }

    /**
     * Affects only the downloaded XML file. Parcel caches are written regardless of this flag.
     */
    public void setCacheMode(boolean toCache) {
        this.isToBeCached = toCache;
    }

    /**
     * Must be called on a thread that has a Looper, because the no-argument Handler binds to the
     * current thread's looper. It also needs at least one item, since the cache directory comes
     * from the first item's context.
     */
    public void execute() {
        // disable gzip option, if OS is Gingerbread or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && isStreamGzipped) {
            isStreamGzipped = false;
        }
        // Turns each message code (HTTP_OK or HTTP_BAD_GATEWAY) into an onPostExecute call on this
        // thread.
        postToUIThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onPostExecute(msg.what);
            }
        };
        cacheDir = tasks.get(0).getContext().getCacheDir();
        // A single-thread executor, so items never run in parallel with each other.
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(downloadTask);
    }

    /**
     * shutdownNow also interrupts the worker, while shutdown lets it finish. In both cases
     * downloadTask's final message is suppressed, because it checks isShutdown first.
     */
    public void cancel(boolean cancelNow) {
        if (cancelNow) {
            executorService.shutdownNow();
        } else { // doesn't stop tasks that is ongoing
            executorService.shutdown();
        }
    }

    /**
     * For each item in turn: append the token, wait for the previous item to be consumed if
     * required, decide whether to refresh, then loop up to maxRetries attempts that either read
     * the cached parcel or download, parse and cache. A successful path leaves the loop with
     * break, and a failure counts one retry.
     */
    public void runTask(List<DownloadTaskItem> items) {
        for (DownloadTaskItem item : items) {
            // The token is added after '&', so the stored URL is expected to carry a query string
            // already. The item's URL is updated in place with the token.
            final String token = FeedSecurity.getToken();
            final String feedURL = item.getStrFeedURL() + "&token=" + token;
            item.setStrFeedURL(feedURL);
            // For multi-item array lists, the worker polls every 10 ms until onPostExecute marks
            // the previous item as consumed.
            while (isTaskList && gsonArrayListener != null && !isItemConsumed) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isItemConsumed = false;
            this.taskitem = item;
            // Stays HTTP_NOT_FOUND unless a request or a cache read sets a real status.
            statusCode = HttpURLConnection.HTTP_NOT_FOUND;
            // Check last updated time and do update if connection status is met
            long lastUpdatedTime = DataManager.getInstance().getLong(item.getModuleName() + TIME_STAMP, 0);
            Long currentTime = System.currentTimeMillis();
            isToUpdate = false;
            Log.d(TAG, "Fetching " + item.getModuleName());
            // Wi-Fi allows a cache age of 10 minutes (600000 ms) and radio allows 2 hours.
            // Example: last update 1,000,000 and now 1,500,000 gives an age of 500,000, below
            // 600,000, so the cache is used. A last-update time more than the threshold in the
            // future also forces a refresh. Connection states not listed here leave isToUpdate
            // false.
            switch (Utils.getConnectionStatus(item.getContext())) {
                case Utils.CONNECTION_WIFI: { // Wi-Fi
                    // fix for erroneous System Clock, early 10 minutes cut off
                    if ((currentTime - lastUpdatedTime) > 600000L) {
                        isToUpdate = true;
                    } else if ((lastUpdatedTime - currentTime) > 600000L) {
                        isToUpdate = true;
                        Log.d(TAG, "Erroneous System Clock, (CONNECTION_WIFI) Force update");
                    }
                    break;
                }
                case Utils.CONNECTION_RADIO: { // radio
                    // fix for erroneous System Clock, early 120 minutes cut off
                    if ((currentTime - lastUpdatedTime) > 7200000L) {
                        isToUpdate = true;
                    } else if ((lastUpdatedTime - currentTime) > 7200000L) {
                        isToUpdate = true;
                        Log.d(TAG, "Erroneous System Clock, (CONNECTION_RADIO) Force update");
                    }
                    break;
                }
                case Utils.CONNECTION_NONE: { // no connection
                    Log.d(TAG, "Erroneous System Clock, no network connection");
                    isToUpdate = false;
                    // Without a connection the item's force flag is cleared, so a cached parcel is
                    // served if one exists.
                    item.setForceUpdate(false);
                    break;
                }
            }
            // A forced item bypasses the age check, except when there is no connection, because
            // the force flag was just cleared in that case.
            if (item.isForceUpdate()) {
                isToUpdate = true;
            }
            counter = 0;
            // Do tasks
            while (counter < maxRetries) {
                try {
                    this.taskitem = item;
                    URL url = new URL(item.getStrFeedURL());
                    // Name of the raw XML file, taken from the feed name or derived from the URL.
                    String feedFileName = getFileNameFromUrl(item.getStrFeedURL(), item.getFeedName());
                    String cacheFileName = "";
                    File parcelFile = null;
                    File file = new File(cacheDir, feedFileName);
                    // retrieve parcel and compare timestamp
                    if (isParcelable) {
                        if (item.getParser() != null) {
                            cacheFileName = ((BaseParser) item.getParser()).getCacheFileName();
                        } else {
                            cacheFileName = item.getCacheName();
                        }
                        parcelFile = new File(cacheDir, cacheFileName);
                        if (!parcelFile.exists()) {
                            isToUpdate = true;
                        }
                    }
                    // Read from parcel when cache is available; a POST (a login, a new password) is always sent
                    if (isParcelable && parcelFile.exists() && !"POST".equals(item.getHttpMethod())) {
                        if (!this.isToUpdate) {
                            // The lock keeps onPostExecute from reading modelArray while the cache
                            // read replaces or fills it.
                            synchronized (consumeObject) {
                                this.readParcelableFeed(feedType, item, parcelFile);
                                // Single-item tasks instead rely on downloadTask's final message.
                                if (isTaskList) {
                                    this.taskitem = item;
                                    postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK);
                                } // leave the retry loop
                                break;
                            }
                        } else {
                            // delete old cache files
                            parcelFile.delete();
                            parcelFile = new File(cacheDir, cacheFileName);
                        }
                    }// end cache check
                    // Do GSON download
                    if (feedType == FeedType.GSON) { // basic download task
                        boolean retrieved = retreiveJSon(url, item, this.modelClass);
                        if (retrieved) {
                            isNetworkDown = false;
                            writeJsonToCache((Parcelable) this.modelObject, cacheDir.getAbsolutePath(), item.getCacheName());
                            if (isTaskList) {
                                this.taskitem = item;
                                postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK); // send update for each item downloaded
                            }
                            break; // leave the retry loop
                        }
                        // Reached only when parsing failed, and it leads to counter++ below.
                        isNetworkDown = true;
                    } else if (feedType == FeedType.JSON_ARRAY) {
                        // Decodes into modelType and caches the resulting list under the item's
                        // cache name.
                        boolean retrieved = retreiveJSon(url, item, this.modelArray, this.modelType);
                        if (retrieved) {
                            isNetworkDown = false;
                            writeJsonArrayToCache(this.modelArray, cacheDir.getAbsolutePath(), item.getCacheName());
                            if (isTaskList) {
                                this.taskitem = item;
                                postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK);
                            }
                            break; // leave the retry loop
                        }
                        isNetworkDown = true;
                    } else if (feedType == FeedType.JSON_READER) {
                        // retreiveJSONReader sets modelObject from the reader, and that object is
                        // then cached like the GSON branch.
                        boolean retrieved = retreiveJSONReader(url, item, this.reader);
                        if (retrieved) {
                            isNetworkDown = false;
                            writeJsonToCache((Parcelable) this.modelObject, cacheDir.getAbsolutePath(), item.getCacheName());
                            if (isTaskList) {
                                this.taskitem = item;
                                postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK); // send update for each item downloaded
                            }
                            break; // leave the retry loop
                        }
                        isNetworkDown = true;
                    } else if (feedType == FeedType.XML) { // XML download
                        // delete old cache files
                        if (this.isToUpdate && file.delete()) {
                            file = new File(cacheDir, feedFileName);
                        }
                        // Download only if there is a need
                        if (!file.exists() || file.length() == 0) {
                            isNetworkDown = retrieveXml(url, file, item);
                        }
                        // Parse file only if it is valid
                        if (file.length() != 0) {
                            parseCount = 0;
                            parseXml(file, item);
                            if (isParcelable) {
                                BaseParser dparser = ((BaseParser) item.getParser());
                                if (dparser.isToCache()) {
                                    this.writeModelToCache(dparser);
                                    file.delete();
                                }
                            }
                            break; // leave the retry loop
                        } else {
                            // An empty or missing file counts as a failed attempt.
                            Log.d(TAG, "Downloaded XML file length is zero");
                            isNetworkDown = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "OnDoInBack DownloadTask", e);
                    isNetworkDown = true;
                }
                if (isNetworkDown) {
                    counter++;
                }
            } // end while
            // After retries run out, a list still posts one message for this item, so the consumer
            // hears about every item. The code is HTTP_OK even in this case.
            if (isTaskList && counter >= maxRetries) {
                this.taskitem = item;
                postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK); // send update for each item downloaded
            }
        }
    }

    private void writeJsonArrayToCache(List<? extends Parcelable> list, String dirPath, String fileName) {
        Utils.writeToCache(dirPath, list, fileName);
    }

    private void writeJsonToCache(Parcelable model, String dirPath, String fileName) {
        Utils.writeToCache(dirPath, model, fileName);
    }

    /**
     * Loads the cached result for the feed type into modelObject, modelArray or the parser, and
     * sets HTTP_OK. Only the XML path catches read errors itself.
     */
    private void readParcelableFeed(FeedType feedType, DownloadTaskItem item, File file) {
        switch (feedType) {
            case GSON:
            case JSON_READER: {
                this.readJsonParcelable(item.getCacheName());
                this.statusCode = HttpURLConnection.HTTP_OK;
                break;
            }
            case JSON_ARRAY: {
                if (gsonArrayListener != null) {
                    // Re-reads the listener's list so that the cache read fills the listener's own
                    // list rather than one decoded earlier by Gson.
                    this.modelArray = gsonArrayListener.getModelList();
                } else {
                    this.modelArray = gsonListListener.getModelList();
                }
                Utils.readFromCache(cacheDir.getAbsolutePath(), item.getCacheName(),
                        modelArray, gsonArrayListener != null ? gsonArrayListener.getModelCreator() : gsonListListener.getModelCreator());
                this.statusCode = HttpURLConnection.HTTP_OK;
                break;
            }
            case XML: {
                BaseParser dparser = ((BaseParser) item.getParser());
                try {
                    this.loadModelFromCache(dparser, item);
                    this.statusCode = HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    // parcel file is broken/corrupted and needs deletion
                    if (file.delete()) {
                        file = new File(cacheDir, dparser.getCacheFileName());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes the parser's single model or its model list, depending on the parcel type. Any other
     * parcel type writes nothing.
     */
    private void writeModelToCache(BaseParser dparser) {
        if (dparser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE) {
            Utils.writeToCache(cacheDir.getAbsolutePath(), dparser.getModelData(), dparser.getCacheFileName());
        } else if (dparser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST) {
            Utils.writeToCache(cacheDir.getAbsolutePath(), dparser.getModelList(), dparser.getCacheFileName());
        }
    }

    /**
     * A single model is set on the parser. A list is filled in place through the creator and is
     * skipped when the parser's list is null.
     */
    private void loadModelFromCache(BaseParser dparser, DownloadTaskItem item) {
        if (dparser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE) {
            dparser.setModelData(Utils.readFromCache(cacheDir.getAbsolutePath(), dparser.getCacheFileName(), item.getParser().getClass()));
        } else if (dparser.getModelList() != null && dparser.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST) {
            Utils.readFromCache(cacheDir.getAbsolutePath(), dparser.getCacheFileName(), dparser.getModelList(), dparser.getModelCreator());
        }
    }

    /**
     * Downloads data from internet and saves it to <code>xmlFile</code>.
     *
     * @param url     Program-understandable address to a location
     * @param xmlFile destination XML file to be written
     * @return true if the download failed
     */
    private boolean retrieveXml(URL url, File xmlFile, DownloadTaskItem item) {
        try {
            FileOutputStream fos = new FileOutputStream(xmlFile);
            InputStream is = doHttpConnection(item, url);
            byte[] bytes = new byte[16 * 1024];
            int count = 0;
            while ((count = is.read(bytes)) != -1) {
                fos.write(bytes, 0, count);
            }
            fos.close();
            is.close();
            boolean failed = false;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, Long.valueOf(System.currentTimeMillis()));
            editor.commit();
            return failed;
        } catch (Exception e) {
            boolean failed = true;
            Log.e("RetrieveXml", "ERROR:" + e.getMessage());
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
            return failed;
        }
    }

    /**
     * Sends the item's request and returns the response stream. It opens the item's stored URL,
     * which must be https because the connection is cast to HttpsURLConnection. GETHEADER sends
     * the pairs as headers on a GET; GET appends the pairs to the URL; POST with pairs goes
     * through postHttpConnection; any other method writes a body. For response codes of 400 and
     * above, getInputStream throws, so callers see an exception instead of a stream.
     */
    private InputStream doHttpConnection(DownloadTaskItem item, URL url) throws Exception {
        InputStream is = null;
        if (sslCheckDisable) {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
            } };
            // Install the all-trusting trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HostnameVerifier mFactory = new HostnameVerifier() {
                public boolean verify(String string, SSLSession session) {
                    return true;
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(mFactory);
        }
        HttpsURLConnection conn = null;
        if (item.getHttpMethod().equals("GETHEADER")) {
            conn = (HttpsURLConnection) new URL(item.getStrFeedURL()).openConnection();
            if (item.getNameValuePairs() != null && !item.getNameValuePairs().isEmpty()) {
                for (NameValuePair nameValuePair : item.getNameValuePairs()) {
                    conn.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            conn.setRequestMethod("GET");
            conn.connect();
            statusCode = conn.getResponseCode();
        } else if (item.getHttpMethod().equals("GET")) {
            if (item.getNameValuePairs() != null && !item.getNameValuePairs().isEmpty()) {
                String strUrl = Utils.buildFeedUrl(item.getStrFeedURL(), item.getNameValuePairs());
                // The expanded URL is saved on the item, so the request and later attempts for
                // this item use it.
                item.setStrFeedURL(strUrl);
            }
            conn = (HttpsURLConnection) new URL(item.getStrFeedURL()).openConnection();
            conn.setRequestMethod(item.getHttpMethod());
            conn.connect();
            statusCode = conn.getResponseCode();
        } else if (item.getHttpMethod().equals("POST") && item.getNameValuePairs() != null && !item.getNameValuePairs().isEmpty()) {
            is = postHttpConnection(item, new URL(item.getStrFeedURL()));
            if (is != null) {
                // The helper does not read a response code, so any stream it returns is reported
                // as HTTP_OK.
                statusCode = HttpURLConnection.HTTP_OK;
                return is;
            }
        } else {
            conn = (HttpsURLConnection) new URL(item.getStrFeedURL()).openConnection();
            conn.setRequestMethod(item.getHttpMethod());
            // Sending a JSON
            conn.setDoOutput(true);
            conn.setDoInput(true);
            if (item.getClass() != null) {
                conn.setRequestProperty("Content-Type", "application/json");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            conn.connect();
            // write to body
            BufferedOutputStream outs = new BufferedOutputStream(conn.getOutputStream());
            // Encoded pairs take priority over raw post data. If both are null, the body is sent
            // empty.
            if (item.getNameValuePairs() != null) {
                Log.d(TAG, "On Post " + Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));
                outs.write(Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));
            } else if (item.getPostData() != null) {
                outs.write(item.getPostData().getBytes("UTF-8"));
                Log.d(TAG, "On Post " + item.getPostData().getBytes("UTF-8"));
            }
            outs.flush();
            outs.close();
            statusCode = conn.getResponseCode();
        }
        is = conn.getInputStream();
        return is;
    }

    /**
     * Returns false on any connection or decode failure. parseJson also updates the module
     * timestamp.
     */
    private boolean retreiveJSon(URL url, DownloadTaskItem item, Class<?> classType) {
        boolean retrieved = false;
        try {
            InputStream is = doHttpConnection(item, url);
            retrieved = parseJson(is, item, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrieved;
    }

    /**
     * List variant. The decoded list replaces modelArray.
     */
    private boolean retreiveJSon(URL url, DownloadTaskItem item, List<?> list, Type type) {
        boolean retrieved = false;
        try {
            InputStream is = doHttpConnection(item, url);
            retrieved = parseJson(is, item, list, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrieved;
    }

    /**
     * Starts as true and becomes false only when the request, reading, or getData throws. Success
     * stores the current time under the module key, and failure stores 0.
     */
    private boolean retreiveJSONReader(URL url, DownloadTaskItem item, BaseJSONReader<?> jsonReader) {
        boolean retrieved = true;
        InputStream is;
        try {
            is = doHttpConnection(item, url);
            jsonReader.readJsonStream(is);
            is.close();
            this.modelObject = jsonReader.getData();
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, Long.valueOf(System.currentTimeMillis()));
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            retrieved = false;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return retrieved;
    }

    /**
     * Form-encodes the pairs and posts them. An IOException is caught and returns null instead of
     * a stream.
     */
    private InputStream postHttpConnection(DownloadTaskItem item, URL url) {
        byte[] postData = Utils.encodePostBody(item.getNameValuePairs()).getBytes(); // encoding
        HttpsURLConnection conn;
        InputStream is = null;
        // write to connection
        try {
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // mime type
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            // write to body
            OutputStream outs = new BufferedOutputStream(conn.getOutputStream());
            outs.write(postData);
            outs.flush();
            outs.close();
            is = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }

    /**
     * Replaces modelObject with the parcel read as modelClass from the cache directory.
     */
    private void readJsonParcelable(String fileName) {
        this.modelObject = Utils.readFromCache(cacheDir.getAbsolutePath(), fileName, modelClass);
    }

    /**
     * Reads the whole body into memory, converts it with the platform default charset, and decodes
     * it into classType. With an empty body Gson returns null, which still counts as parsed. The
     * timestamp is updated on success and reset to 0 on failure.
     */
    private boolean parseJson(InputStream is, DownloadTaskItem item, Class<?> classType) {
        boolean parsed = false;
        try {
            byte[] buffer = new byte[16 * 1024];
            int count = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((count = is.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
            }
            is.close();
            Gson gson = new Gson();
            String toLoad = bos.toString();
            this.modelObject = gson.fromJson(toLoad, classType);
            parsed = true;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, Long.valueOf(System.currentTimeMillis()));
            editor.commit();
        } catch (Exception e1) {
            e1.printStackTrace();
            parsed = false;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return parsed;
    }

    /**
     * Same as the single-model version, but decodes into the generic list type and replaces
     * modelArray.
     */
    private boolean parseJson(InputStream is, DownloadTaskItem item, List<?> list, Type type) {
        boolean parsed = false;
        try {
            byte[] buffer = new byte[16 * 1024];
            int count = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((count = is.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
            }
            is.close();
            Gson gson = new Gson();
            String toLoad = bos.toString();
            this.modelArray = gson.fromJson(toLoad, type);
            parsed = true;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, Long.valueOf(System.currentTimeMillis()));
            editor.commit();
        } catch (Exception e1) {
            e1.printStackTrace();
            parsed = false;
            SharedPreferences.Editor editor = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", 0).edit();
            editor.putLong(item.getModuleName() + TIME_STAMP, 0);
            editor.commit();
        }
        return parsed;
    }

    /**
     * Parses the <code>cachedFile</code> using the parser of the feed <code>item</code>.
     *
     * @param cachedFile file to be parsed
     * @param item       item whose parser receives the data
     */
    private void parseXml(File cachedFile, DownloadTaskItem item) {
        // Reads the whole file into memory before parsing, so the gzip flag only changes how those
        // bytes are wrapped. Success clears isNetworkDown and deletes the file when caching is
        // off.
        int const1 = 32 * 1024;
        try {
            InputStream is = new FileInputStream(cachedFile);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(item.getParser());
            byte[] buffer = new byte[const1];
            int count = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((count = is.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
            }
            if (isStreamGzipped) { // gzip input stream
                GZIPInputStream gos = new GZIPInputStream(new ByteArrayInputStream(bos.toByteArray()));
                xr.parse(new InputSource(gos));
            } else {
                Log.d(TAG, "Size of Stream:" + bos.size());
                xr.parse(new InputSource(new ByteArrayInputStream(bos.toByteArray())));
            }
            is.close();
            bos.close();
            isNetworkDown = false;
            if (!isToBeCached) {
                cachedFile.delete();
            }
        } catch (FileNotFoundException fnf) {
            cachedFile.delete(); // parsing exception, old file is deleted
            Log.d(TAG, "Exception at Parse XML" + fnf);
        } catch (Exception e) {
            Log.d(TAG, "Exception at Parse XML" + e);
            // A parse error marks the attempt failed and deletes the file, so the next attempt
            // downloads again.
            isNetworkDown = true;
            cachedFile.delete(); // parsing exception, old file is deleted
            // parseCount is reset by runTask before each parse, so it limits calls within one
            // attempt, not within a whole run.
            parseCount++;
            if (parseCount < 3) {
                parseXml(cachedFile, item);
            }
        }
    }

    public String getFileNameFromUrl(String strUrl, String feedName) {
        String fName;
        if (feedName == null) {
            String pattern = "[.:/,%?&=]";
            fName = (strUrl.replaceAll(pattern, "+")).replaceAll("[+]+", "+") + ".xml";
        } else {
            fName = feedName + ".xml";
        }
        return fName;
    }

    /**
     * Runs on the Handler's thread with the posted code, HTTP_OK or HTTP_BAD_GATEWAY. Every
     * listener that is not null is called, so a constructor that leaves several listeners set
     * notifies all of them.
     */
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onFeedRetrevied(result);
        }
        if (gsonListener != null) {
            gsonListener.onGsonReceived(this.modelObject, isStatusNeeded ? statusCode : result);
        }
        if (gsonListListener != null) {
            gsonListListener.onGsonListReceived(this.modelArray, result);
        }
        // Called under consumeObject. A return value of -1 leaves isItemConsumed false, and the
        // worker stays in its wait loop before the next item.
        if (gsonArrayListener != null) {
            Log.d(TAG, "Task Item " + taskitem);
            synchronized (consumeObject) {
                int viewId = gsonArrayListener.onGsonListItemReceived(this.modelArray, isStatusNeeded ? statusCode : result, taskitem.getItemId());
                if (viewId != -1) { // if viewId is not unknown
                    isItemConsumed = true;
                }
            }
        }
    }

    /**
     * XML uses a SAX handler or BaseParser; GSON decodes one model class; JSON_READER uses a
     * BaseJSONReader; JSON_ARRAY decodes a list by Type.
     */
    public enum FeedType {
        XML, GSON, JSON_READER, JSON_ARRAY
    }
}
