/*
 * Turns a picked image Uri into a file path. File Uris give their path directly, and every other
 * scheme goes to UriPathUtils in image mode.
 */
package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.net.Uri;

import com.talredex.Mirivex.Utils.UriPathUtils;

public class RealPathUtil {

    /** File system path of a picked image. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        return new UriPathUtils(UriPathUtils.FileType.IMAGE).getPathFromUri(context, uri);
    }
}
