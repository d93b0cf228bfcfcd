/*
 * Fetches notification counts from the groups feed server on the IntentService worker thread and
 * reports the outcome to a ResultReceiver passed in the intent. onHandleIntent picks up the
 * receiver, then either reports offline status or calls updateNotificationCount, which builds the
 * request URL from string resources and the stored timestamp, downloads the body through
 * getResponse, parses it with Gson, and saves the server timestamp and counts. Every report goes
 * through deliverResultToReceiver.
 */
package com.talredex.Mirivex.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.NotificationCountResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NotificationCountService extends IntentService {

    private String TAG = "NotificationCount";
    private ResultReceiver mReceiver;
    private GroupDB db;


    public NotificationCountService() {
        super("NotificationCountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        db = GroupDB.getInstance();
        mReceiver = intent.getParcelableExtra("com.talredex.Mirivex.RECEIVER");

        if (!Constants.isInternetAvailable()) {
            Bundle bundle = new Bundle();
            // Offline sends result code 1 with message_update set, without attempting a request.
            bundle.putBoolean("message_update", true);
            deliverResultToReceiver(RequestTypes.NOTIFICATION_COUNT, bundle);
        } else {
            updateNotificationCount();
        }
    }

    private void updateNotificationCount() {
        try {
            int result_code = -1;
            String timestamp = db.getNotificationCountTimestamp();
            Log.e("devlog", "ts: " + timestamp);
            // A stored timestamp of "0" also resets the saved key to 0; a null timestamp throws
            // here and ends in the catch, reporting code 1.
            if (timestamp.equalsIgnoreCase("0")) {
                DataManager.getInstance().setLong("key_nc_timestamp", 0l);
            }

            String url = getResources().getString(R.string.baseGroupsFeedUrl) + getResources().getString(R.string.groupsfeedVersion);
            url += "/" + getResources().getString(R.string.notificationcount_feed);
            // The finished URL has the shape base + version + "/" + feed name +
            // "?a=1&i=instance&v=core version&ts=timestamp".
            url += "?a=" + 1;
            url += "&i=" + getResources().getString(R.string.instanceName);
            url += "&v=" + getResources().getString(R.string.coreVersion);
            url += "&ts=" + timestamp;

            String response = getResponse(url);
            // An empty or null body, which getResponse returns on any failure, sends nothing to
            // the receiver.
            if (!TextUtils.isEmpty(response)) {

                Gson gson = new Gson();
                NotificationCountResponse jsonRespose = gson.fromJson(response.toString(), NotificationCountResponse.class);
                Bundle bundle = new Bundle();
                if (jsonRespose != null) {
                    // Code 0 means the counts and server timestamp were stored; a null parse
                    // result reports 1, and both send an empty bundle.
                    result_code = 0;
                    DataManager.getInstance().setLong("key_nc_timestamp", jsonRespose.getServer_timestamp());
                    db.addNotificationCount(jsonRespose);
                } else
                    result_code = 1;

                deliverResultToReceiver(result_code, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverResultToReceiver(1, new Bundle());
        }
    }

    private String getResponse(String url) {

        String val = null;

        try {
            Log.d(TAG, "URL " + url);

            // The cast to HttpsURLConnection means a non-https URL throws, and the method then
            // returns null.
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();

            ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
            byte[] buffer2 = new byte[1024];
            int size;


            // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
            while ((size = inputStream.read(buffer2)) != -1) {
                bufferOut.write(buffer2, 0, size);
            }

            // Bytes are decoded with the platform default charset.
            val = new String(bufferOut.toByteArray());
            Log.e("devlog", "response: " + val);
            bufferOut.close();
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    private void deliverResultToReceiver(int resultCode, Bundle bundle) {
        if (mReceiver != null)
            mReceiver.send(resultCode, bundle);
        else
            Log.e(TAG, "Receiver not found");
    }
}
