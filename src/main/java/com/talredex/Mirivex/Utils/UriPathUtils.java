/*
 * Turns a content Uri into a file-system path by reading the media store's DATA column. The
 * constructor picks the column projection and the table Uri for images or videos. getPathFromUri
 * chooses a lookup by SDK level, and if that throws or no branch applies it falls back to a
 * CursorLoader query, then a direct resolver query. getPathFromUri must run before the API19 or
 * BelowAPI11 methods are called, because it sets the shared contentResolver they query through.
 */
package com.talredex.Mirivex.Utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class UriPathUtils {


    private ContentResolver contentResolver;

    private String[] projection =null;

    private Uri contentUri=null;

    public enum FileType { IMAGE, VIDEO }

/**
 * Only IMAGE and VIDEO set the fields; a null type leaves projection and contentUri null.
 */
public UriPathUtils(FileType type){

    if (type == FileType.IMAGE) {
            projection =new String[]{ MediaStore.Images.Media.DATA };
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (type == FileType.VIDEO) {
            projection = new String[]{ MediaStore.Video.Media.DATA };
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

}



    public String getPathFromUri(Context context,Uri uri ){
        contentResolver=context.getContentResolver();
        String path= null;
        try {

            // From KitKat on, the document-id lookup's result is returned even when empty; the
            // fallback runs only if it throws.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    return getRealPathFromURI_API19(uri);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    return getRealPathFromURI_API11to18(context,uri);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    // Devices below Honeycomb match no branch and go straight to the fallback.
                    return getRealPathFromURI_BelowAPI11(uri);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when the version-specific lookup failed or did not apply
        try {
            path  = getRealPathFromURI_API11to18(context,uri);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                path = getRealPathFromURI_BelowAPI11(uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return path;
    }


    @SuppressLint("NewApi")
    public String getRealPathFromURI_API19(Uri uri)throws Exception{

        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Document ids have the form type:id, so "image:42" yields "42"; an id without a colon
        // throws, which sends getPathFromUri to its fallback.
        String id = wholeID.split(":")[1];


         // The Images DATA and Video _ID constants hold the shared MediaColumns and BaseColumns
         // names, so this query works against either table.
         String[] column = { MediaStore.Images.Media.DATA };

        String sel = MediaStore.Video.Media._ID + "=?";

        // When the constructor set no table, the video table is queried.
        Uri tableUri = contentUri != null ? contentUri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(tableUri,
                column, sel, new String[] { id }, null);

        // A null cursor throws here, and getPathFromUri catches it.
        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }



    @SuppressLint("NewApi")
    public String getRealPathFromURI_API11to18(Context context, Uri contentUri)
            throws Exception{
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, projection, null, null, null);
        // Calling loadInBackground directly runs the query on the current thread.
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index =
                    cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }




    public String getRealPathFromURI_BelowAPI11(Uri contentUri)
            throws Exception{

        Cursor cursor =   contentResolver.query(contentUri, projection, null, null, null);

        if(cursor != null){

            // Throws if the cursor lacks the projected column, which moves getPathFromUri on to
            // its next attempt.
            int column_index = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else
        return null;


    }





}
