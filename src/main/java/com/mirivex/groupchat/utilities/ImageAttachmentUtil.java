package com.mirivex.groupchat.utilities;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class ImageAttachmentUtil {

    /**
     * Downloads the image (into the pictures folder when storage permission was given, else the cache)
     * and returns a shareable Uri of the file, or null on failure. Runs off the main thread.
     */
    public static Uri getUri(Activity activity, String imageUrl, boolean isPermission) {
        try {
            File dir = isPermission ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : activity.getCacheDir();
            // The same URL always gives the same file name, so sharing it again overwrites the
            // earlier download.
            File file = new File(dir, "share_" + Math.abs(imageUrl.hashCode()) + ".jpg");
            // Picks the separator for a=1: "x.jpg" becomes "x.jpg?a=1", and "x.jpg?s=2" becomes
            // "x.jpg?s=2&a=1".
            String url = imageUrl + (imageUrl.contains("?") ? "&a=1" : "?a=1");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.close();
            in.close();
            connection.disconnect();
            return FileUtils.getFileUri(activity, file);
        } catch (Exception e) {
            Timber.e(e, "Unable to download %s", imageUrl);
            return null;
        }
    }
}
