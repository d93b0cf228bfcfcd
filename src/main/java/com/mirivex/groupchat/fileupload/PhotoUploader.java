package com.mirivex.groupchat.fileupload;

import android.content.Context;
import android.os.AsyncTask;

import com.mirivex.groupchat.listeners.OnPhotoUploadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Posts the request fields with the picked files as multipart/form-data and hands the response body
 * (null on failure) to the listener. Files go in "Photo" parts, or an "att" part for a document (type 5).
 */
public class PhotoUploader extends AsyncTask<Void, Void, String> {

    /**
     * With this type the file goes in an "att" part, and every other type uses "Photo".
     */
    private static final int TYPE_FILE = 5;

    private final OnPhotoUploadListener listener;
    private final String url;
    private final Map<String, String> params;
    private final String fileField;
    private final List<String> files;
    private final String mimeType;

    /** One file: a photo, or a document when type is 5. */
    public PhotoUploader(Context context, OnPhotoUploadListener listener, int type, String url, Map<String, String> params,
                         String filePath, String mimeType, String messageId) {
        this(listener, type, url, params, Collections.singletonList(filePath), mimeType, messageId);
    }

    /** Several gallery images, one "Photo" part each. */
    public PhotoUploader(Context context, OnPhotoUploadListener listener, int type, String url, Map<String, String> params,
                         ArrayList<String> images, boolean isMultiple, String messageId) {
        // Each path becomes its own "Photo" part, with its content type guessed from its file
        // name.
        this(listener, type, url, params, images, null, messageId);
    }

    /** The fields alone. */
    public PhotoUploader(Context context, OnPhotoUploadListener listener, int type, String url, Map<String, String> params,
                         String messageId) {
        // With an empty file list only the text fields are sent.
        this(listener, type, url, params, Collections.<String>emptyList(), null, messageId);
    }

    private PhotoUploader(OnPhotoUploadListener listener, int type, String url, Map<String, String> params,
                          List<String> files, String mimeType, String messageId) {
        this.listener = listener;
        this.url = url;
        // The map is copied, so removing and adding keys below leaves the caller's map untouched.
        this.params = new HashMap<>(params);
        // Decides the part name and also which placeholder field is removed.
        this.fileField = type == TYPE_FILE ? "att" : "Photo";
        this.files = files;
        this.mimeType = mimeType;
        // the "image" placeholder field is replaced by the file parts
        if (!files.isEmpty())
            this.params.remove(fileField);
        // an update names its message here
        if (messageId != null && !messageId.equals("0"))
            this.params.put("msid", messageId);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Runs off the main thread. Any exception, including a missing file, is turned into a null
        // result.
        try {
            return MultiPart.send(url, params, fileField, files, mimeType);
        } catch (Exception e) {
            Timber.e(e, "Upload to %s failed", url);
            return null;
        }
    }

    /**
     * Runs on the main thread, and the listener must accept a null body.
     */
    @Override
    protected void onPostExecute(String result) {
        listener.onPhotoUpload(result);
    }
}
