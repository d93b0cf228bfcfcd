// Stands in for the Android support library (android.support.v4.content.CursorLoader), backed by the framework loader.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

public class CursorLoader extends android.content.CursorLoader {
    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
