/*
 * Holds app-wide state for the group chat screens and the helpers they share: mutable static
 * flags, analytics screen and event names, avatar sizes and role lists. Its helpers build feed
 * URLs, form-encode values and check connectivity. Other helpers prepare images for upload by
 * decoding them near screen width, capping their size and Base64-encoding them as JPEG. All static
 * state is set when the class loads, so the role labels need ApplicationController to have a
 * context by then.
 */
package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Constants {

    private static final String TAG = "Mirivex_Groups";

    /** Id of the signed-in group user (prefs "key_uid"), null when signed out. */
    public static String GroupUID;

    /**
     * Process-wide flags that this class never resets.
     */
    public static boolean IS_GROUP_LIST_LOAD = false;
    public static boolean isMessageUpdate = false;
    public static boolean isPhotoUpdate = false;
    public static boolean isPhotoUpload = false;
    public static boolean isPhotoVisited = false;

    /** Intent extras of the image picker. */
    public static final String KEY_UPLOAD = "key_upload";
    public static final String KEY_MULTI_SELECT = "key_multi_select";

    /** Pixel sizes of avatars and attachment images. */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Computed once at class load from the system display density; at density 2.0, minProfile is
     * 80 pixels.
     */
    public static int verySmallProfile = (int) (30 * DENSITY);
    public static int minProfile = (int) (40 * DENSITY);
    public static int bigProfile = (int) (100 * DENSITY);
    public static int imageHeight = (int) (190 * DENSITY);

    /** Roles a leader can give a member, and the affiliations a user can choose. */
    public static List<String> rolesList = Arrays.asList("Leader", "Member");
    /**
     * Filled in the static block below; it stays empty if the application context is not set when
     * this class is first loaded.
     */
    public static List<String> userRoles = new ArrayList<>();

    static {
        Context context = ApplicationController.getContext();
        if (context != null) {
            for (int res : new int[]{R.string.student, R.string.parent, R.string.faculty_staff, R.string.coach, R.string.guest}) {
                userRoles.add(context.getString(res));
            }
        }
    }

    /** Analytics screen names; the home screens take the group id and name. */
    public static final String GA_GROUPS_LIST_SCREEN = "Groups List";
    public static final String GA_GROUP_HOME_SCREEN = "Group Home";
    public static final String GA_USER_PROFILE_SCREEN = "Group User Profile";
    public static final String GA_GROUP_HOME_SCREEN_MESSAGES = "Group Home - Messages - %s - %s";
    public static final String GA_GROUP_HOME_SCREEN_EVENTS = "Group Home - Events - %s - %s";
    public static final String GA_GROUP_HOME_SCREEN_PHOTOS = "Group Home - Photos - %s - %s";
    public static final String GA_GROUP_HOME_SCREEN_MEMBERS = "Group Home - Members - %s - %s";

    /** Analytics events: an action and a category that takes the group name. */
    public static final String GA_GROUP_MESSAGES_TRACK_ACTION = "Messages";
    public static final String GA_GROUP_MESSAGES_TRACK = "Group Messages - %s";
    public static final String GA_GROUP_EVENTS_TRACK_ACTION = "Events";
    public static final String GA_GROUP_EVENTS_TRACK = "Group Events - %s";
    public static final String GA_GROUP_PHOTOS_TRACK_ACTION = "Photos";
    public static final String GA_GROUP_PHOTOS_TRACK = "Group Photos - %s";
    public static final String GA_GROUP_MEMBERS_TRACK_ACTION = "Members";
    public static final String GA_GROUP_MEMBERS_TRACK = "Group Members - %s";
    public static final String GA_GROUP_SHARE_TRACK_ACTION = "Share";
    public static final String GA_GROUP_SHARE_TRACK = "Group Share - %s";
    public static final String GA_GROUP_SETTINGS_TRACK_ACTION = "Settings";
    public static final String GA_GROUP_SETTINGS_TRACK = "Group Settings - %s";
    public static final String GA_GROUP_DIRECT_COMPOSE_TRACK_ACTION = "Direct Message";
    public static final String GA_GROUP_DIRECT_COMPOSE_TRACK = "Group Direct Message - %s";

    /**
     * Absolute URL of a group feed: base + version + "/" + feed, with the a/i/v query.
     */
    public static String buildFeedUrl(Context context, int feedRes) {
        // Base B, version V and feed F give B + V + "/F?a=1&i=" + instance + "&v=" + core version.
        // These parts are concatenated without URL encoding.
        return context.getString(R.string.baseGroupsFeedUrl) + context.getString(R.string.groupsfeedVersion)
                + "/" + context.getString(feedRes)
                + "?a=1&i=" + context.getString(R.string.instanceName)
                + "&v=" + context.getString(R.string.coreVersion);
    }

    public static String buildFeedUrl(Context context, int feedRes, List<? extends NameValuePair> params) {
        // The URL built here already ends in a query, so each pair is joined with "&".
        return buildFeedUrl(buildFeedUrl(context, feedRes), params);
    }

    /**
     * Appends the URL-encoded pairs to the prefix, with "&" unless the prefix already ends in "?" or "&".
     */
    public static String buildFeedUrl(String prefix, List<? extends NameValuePair> params) {
        StringBuilder url = new StringBuilder(prefix);
        for (NameValuePair pair : params) {
            // An empty prefix counts as ending in "?", so no leading "&" is added. Prefix "x?a=1"
            // with the pair (b, "c d") gives "x?a=1&b=c%20d".
            char last = url.length() == 0 ? '?' : url.charAt(url.length() - 1);
            if (last != '?' && last != '&')
                url.append('&');
            url.append(getEncodedValue(pair.getName(), true)).append('=')
                    .append(getEncodedValue(String.valueOf(pair.getValue()), true));
        }
        return url.toString();
    }

    /**
     * Feed path relative to the Retrofit base URL (baseGroupsFeedUrl + groupsfeedVersion + "/").
     */
    public static String buildFeedUrlForRetrofit(Context context, int feedRes) {
        // Returns only the feed name; the a/i/v query that buildFeedUrl adds is not appended here.
        return context.getString(feedRes);
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationController.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which reports false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * URL-encodes user text (UTF-8, so emoji survive); the strict form encodes spaces as %20.
     */
    public static String getEncodedValue(String value) {
        return getEncodedValue(value, false);
    }

    public static String getEncodedValue(String value, boolean strict) {
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            // URLEncoder produces form encoding, where a space becomes "+" and "*" stays literal.
            // The strict form turns these into percent escapes, so "a b*" becomes "a%20b%2A"
            // rather than "a+b*".
            return strict ? encoded.replace("*", "%2A").replace("~", "%7E").replace("+", "%20") : encoded;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch, which returns the text
            // unencoded, is not reached in practice.
            return value;
        }
    }

    public static Bitmap getAvatarBitmap(String firstName, String lastName, String userId, int size) {
        return ImageUtils.getAvatarBitmap(firstName, lastName, userId, size);
    }

    /** JPEG (quality 80) of the bitmap as Base64, for the "Photo" form field. */
    public static String getBase64Image(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 on one line with no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Scales the bitmap down so that its longer side is at most 1024 pixels. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A 3000x2000 bitmap scales by 1024/3000 to 1024x683.
        if (max <= 1024)
            return bitmap;
        float scale = 1024f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** Decodes the image subsampled to about the screen width. */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. The stream is
        // reopened for the second pass because the first one has been consumed.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        // The floor of 1 keeps the loop below finite when screenWidth is 0.
        int reqWidth = Math.max(1, (int) ApplicationController.screenWidth);
        options.inSampleSize = 1;
        // The sample size doubles while the subsampled width still reaches the screen width. A
        // 4000-pixel-wide image on a 1080 screen gets 2, because 2000 ≥ 1080 but 1000 < 1080.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /** Empty JPEG file for the camera to write into. */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a unique number between prefix and suffix, so two calls within the
        // same second still get different files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /** Layout params of a poll result bar: the option's share of all answers. */
    public static LinearLayout.LayoutParams getParamWeight(int total, int count) {
        // Width 0 with weight count/total lets the layout size the bar by its share; 3 of 12
        // answers gives 0.25. A total of 0 gives weight 0 instead of dividing by zero.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                total == 0 ? 0f : (float) count / total);
    }

    public static void logger(int priority, String message) {
        Log.println(priority, TAG, message);
    }
}
