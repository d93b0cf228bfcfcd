/*
 * Saves a file that a WebView asks to download through the system DownloadManager, then opens it
 * as a PDF when it completes. onDownloadStart records the URL, content disposition and MIME type,
 * then either asks for storage permission or calls start. start enqueues the download into the
 * public Downloads folder and registers this object for the download-complete broadcast. onReceive
 * rebuilds the same file name and launches a viewer, offering a market search if no viewer exists.
 * The activity is held weakly, and when DownloadManager or the permission is unavailable,
 * Utils.downloadPdf is used instead.
 */
package com.talredex.Mirivex.Common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PdfFileDownloader extends BroadcastReceiver implements DownloadListener {

    /**
     * Request code passed with the storage permission prompt in onDownloadStart.
     */
    private final static int REQUEST_PERMISSION_STORAGE = 511;
    private String url;
    private String contentDisposition;
    private String mimeType;
    /**
     * A weak reference, so this listener and receiver do not keep the activity alive; start,
     * openDownloadedAttachment and onDownloadStart return early when it is gone.
     */
    private WeakReference<Activity> _activity;

    public PdfFileDownloader(Activity activity) {
        _activity = new WeakReference<>(activity);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Computed both when enqueueing and on completion, so url, contentDisposition and mimeType
     * must stay unchanged between the two calls or the file is not found. An empty guess falls
     * back to the URL tail from the last "/", slash included, and a name without a dot gets
     * ".pdf": "report" becomes "report.pdf".
     */
    private String getFileName() {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (TextUtils.isEmpty(fileName)) {
            fileName = url.substring(url.lastIndexOf("/"));
        }
        if (!fileName.contains(".")) {
            fileName += ".pdf";
        }
        return fileName;
    }

    public void start() {
        Context context = _activity.get();
        if (context == null) {
            return;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            Utils.downloadPdf(((Activity) context), url);
            return;
        }

        // Checked again here because start is public and can be called without going through
        // onDownloadStart.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Utils.downloadPdf(((Activity) context), url);
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // Sends the WebView's cookies for this URL, so the download carries the same session as
        // the page.
        String cookie = cookieManager.getCookie(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("Cookie", cookie);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        String fileName = getFileName();

        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }
        if (!TextUtils.isEmpty(contentDisposition)) {
            request.setDescription(contentDisposition);
        }
        // This file name must match the one openDownloadedAttachment builds to locate the file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // Registered before enqueue so the completion broadcast is received.
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    private void openDownloadedAttachment() {
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdf = new File(sdCard.getPath() + File.separator + getFileName());

        final Context context = _activity.get();
        if (context == null) {
            return;
        }

        // Nothing happens unless the file exists at the expected Downloads path.
        if (pdf.exists()) {
            Uri path = FileUtils.getFileUri(_activity.get(), pdf);
            Intent intent;
                intent = new Intent(Intent.ACTION_VIEW);
                // Read permission is granted so the external viewer can open the file URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The type is always application/pdf, whatever mimeType the server sent.
            intent.setDataAndType(path, "application/pdf");

            try {
                    context.startActivity(intent);

                    ((Activity)context).finish();
            } catch (ActivityNotFoundException e) {
                // Without a PDF viewer, a toast is shown and then a dialog.
                Toast.makeText(context, context.getString(R.string.noPdfNoMarket), Toast.LENGTH_SHORT).show();
                noPdfViewer(path, mimeType);
            }
        }
    }

    /**
     * Offers "Get it" only when a market search for "pdf" can be resolved, and a plain message
     * otherwise. The non-cancelable dialog finishes the activity on OK, and also after opening the
     * market.
     */
    private void noPdfViewer(Uri uri, String mimeType) {
        Uri uriMarket = Uri.parse("market://search?q=pdf");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity.get());
        boolean isUriIntentAvailable = Utils.isUriIntentAvailable(_activity.get(), Intent.ACTION_VIEW, uriMarket);
        if (isUriIntentAvailable) {
            alertDialog.setMessage(R.string.noPdfViewer).setPositiveButton("Get it",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uriMarket);
                                _activity.get().startActivity(intent);

                                _activity.get().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            alertDialog.setMessage(R.string.noPdfNoMarket);
        }
        alertDialog.setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                _activity.get().finish();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimeType,
                                long contentLength) {
        // Stored before the activity check so getFileName and start can use them later.
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;

        Activity activity = _activity.get();
        if (activity == null) {
            return;
        }

        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The download does not start now; only the permission is requested.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORAGE);

            }
            else {
                start();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Any download-complete broadcast delivered here triggers the open attempt.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        openDownloadedAttachment();
    }
}
