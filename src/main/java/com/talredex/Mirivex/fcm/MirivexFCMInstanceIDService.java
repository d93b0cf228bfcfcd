/*
 * Registers this device's Firebase token with the app's feed server and, when a user id is saved,
 * with the groups server too. doPushRegistration runs submitToken on an IO thread and logs its
 * status string on the main thread. submitToken builds one list of name-value pairs from several
 * sources: the device id, resource strings, the saved location, saved school ids, an optional uid
 * and active category ids. It sends that list over plain GET requests, and registerGCMForGroups
 * reuses the same list. onTokenRefresh only logs the new token and starts no registration.
 */
package com.talredex.Mirivex.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class MirivexFCMInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Shared by the static methods, which have no instance of their own for logging.
     */
    private static String TAG = MirivexFCMInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Timber.d("Refreshed token: " + refreshedToken);
    }

    /**
     * Fire-and-forget: the returned Disposable is discarded, so the request cannot be cancelled.
     * Exceptions raised before submitToken's try block, such as building the device id, reach the
     * error consumer. Those inside the try come back as the string FAILED through the result
     * consumer.
     */
    public static void doPushRegistration() {
        Observable
                .fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        return submitToken();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        Log.i(TAG, "RESULT: " + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Push registration completed");
                    }
                });
    }

    /**
     * Returns "SUCCESS", "FAILED" or "FAILED token is null" and never throws from inside its try
     * block. It must run off the main thread because it does disk and network I/O.
     */
    private static String submitToken() {
        final String deviceId = new DeviceUuidFactory(ApplicationController.getContext()).getDeviceUuid();
        Context context = ApplicationController.getContext();
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token ends the call before any network request, and
        // ApplicationController.isPushCheckDone is left unchanged.
        if (TextUtils.isEmpty(token)) {
            return "FAILED token is null";
        } else {
            try {
                ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("device", deviceId));
                pairs.add(new BasicNameValuePair("a", "1"));
                pairs.add(new BasicNameValuePair("i", context.getResources().getString(R.string.instanceName)));
                pairs.add(new BasicNameValuePair("v", context.getResources().getString(R.string.coreVersion)));
                pairs.add(new BasicNameValuePair("fcm", "1"));
                pairs.add(new BasicNameValuePair("gcm", "1"));
                pairs.add(new BasicNameValuePair("kn", context.getString(R.string.key_no)));

                // Location values fall back to "0" when nothing has been saved.
                String savedLatitude = DataManager.getInstance().getString("key_latitude", "0");
                String savedLongitude = DataManager.getInstance().getString("key_longitude", "0");
                pairs.add(new BasicNameValuePair("latitude", "" + savedLatitude));
                pairs.add(new BasicNameValuePair("longitude", "" + savedLongitude));

                // The schools parameter is sent only for a non-null, non-empty list, joined with
                // commas; for example, ids 12 and 40 give "12,40".
                List<String> schoolIds = new SchoolDataReader(context).loadSavedSchoolIds();
                if (schoolIds != null && !schoolIds.isEmpty()) {
                    pairs.add(new BasicNameValuePair("schools", TextUtils.join(",", schoolIds)));
                }

                // A missing uid leaves out the uid parameter and also skips the groups
                // registration further down.
                SharedPreferences preferences = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
                String uid = preferences.getString("key_uid", null);
                if (uid != null) {
                    pairs.add(new BasicNameValuePair("uid", uid));
                }

                // Each id gets a comma after it, so the list ends with one; for example, active
                // ids 3 and 7 give "3,7,". When no row is active the parameter is left out.
                String categories_list = "";
                SQLiteDatabase db = null;
                Cursor cursor = null;

                try {
                    db = new DatabaseHelper(context).getWritableDatabase();
                    cursor = db.query("categories", new String[]{"categoryId"}, "active=?", new String[]{"1"}, null, null, null);

                    while (cursor.moveToNext()) {
                        categories_list += cursor.getString(0) + ",";
                    }
                    if (!TextUtils.isEmpty(categories_list))
                        pairs.add(new BasicNameValuePair("categories", categories_list));

                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Push counts as enabled unless the preference has been explicitly set to false.
                final boolean pushEnabled = preferences.getBoolean("PushEnabled", true);
                if (pushEnabled) {

                    final String urlString = context.getString(R.string.baseFeedUrl) +
                            Utils.buildFeedUrl(context.getString(R.string.c2dmRegisterFeed) + "?token=" + token + "&", pairs);
                    Log.d(TAG, "Push URL: " + urlString);

                    URL url = new URL(urlString);

                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();

                    // HttpURLConnection throws here on an error status. The outer catch then
                    // returns FAILED, skips the groups registration and leaves isPushCheckDone
                    // unset.
                    InputStream is = c.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    // Decoded with the platform default charset; the body is only logged and never
                    // parsed.
                    String xml = new String(baos.toByteArray());
                    Log.i(TAG, "Push Result: " + xml);

                    baos.close();
                    is.close();
                } else {
                    Log.e(TAG, "Push is not enabled");
                }

                // This runs even when push is disabled above. Any exception it throws goes to the
                // outer catch, which turns the result into FAILED.
                if (uid != null) {
                    registerGCMForGroups(context, pairs, token);
                }

                // Set only when every earlier step has finished without an exception.
                ApplicationController.isPushCheckDone = true;

                return "SUCCESS";
            } catch (Exception e) {
                Log.e(TAG, "Submit", e);
                return "FAILED";
            }
        }
    }

    /**
     * Sends the same pairs to the groups endpoint through Constants.buildFeedUrl rather than
     * Utils.buildFeedUrl. It reads the response only to log it and returns "SUCCESS" whenever no
     * exception is thrown. The caller ignores the return value.
     */
    private static String registerGCMForGroups(Context context, ArrayList<NameValuePair> pairs, String token) throws Exception {

        final String url = context.getString(R.string.baseGroupsFeedUrl) +
                Constants.buildFeedUrl(ApplicationController.getContext().getString(R.string.baseGroupsPushRegistrationUrl) + "?token=" + token + "&", pairs);
        Log.d(TAG, "Groups Push URL " + url);
        URL myURL = new URL(url);

        HttpURLConnection c = (HttpURLConnection) myURL.openConnection();
        c.setRequestMethod("GET");
        c.connect();

        InputStream is = c.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = is.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        String xml = new String(baos.toByteArray());

        Log.i(TAG, "Group Push Result: " + xml);

        baos.close();
        is.close();
        return "SUCCESS";
    }
}
