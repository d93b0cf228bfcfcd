package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Shareable content Uri of the file, through the app's file provider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match the FileProvider declared for the app, and a file outside its
        // configured paths makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Lower-case extension without the dot, or "" when there is none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.GZ" gives "gz", ".hidden" gives
        // "hidden", and null gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** Size in megabytes, compared with the group's post_max_size. */
    public static double getFileSize(long bytes) {
        // Binary megabytes: 5,242,880 bytes is 5.0.
        return bytes / (1024.0 * 1024.0);
    }

    /** Display name of a picked document, or the last segment of its path. */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    name = cursor.getString(0);
                cursor.close();
            }
        }
        // The path segment is used for file Uris, an empty cursor or a null display name.
        return name != null ? name : uri.getLastPathSegment();
    }
}
