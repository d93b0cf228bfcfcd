/*
 * Web screen variant that puts in its own WebViewClient after the parent's onCreate. That client
 * drives the progress bar, shows the same certificate prompt, sends mailto, sms and tel links to
 * other apps and downloads links ending in .pdf through Utils.downloadPdf. It neither restores the
 * scroll offset nor watches the callback URL. goBack steps through history like the parent but
 * leaves through BackButtonListener, and onNewIntent replaces the link and title from a new
 * intent.
 */
package com.talredex.Mirivex.WebView.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.Utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class URLWebViewAPISdk8 extends URLWebViewAPI{

    /**
     * Hides the parent's field of the same name: the parent's onCreate installs the parent's
     * client, and this class's onCreate then replaces it.
     */
    protected   WebViewClient webViewClient= new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            progressBar.setVisibility(View.GONE);

            AlertDialog dialog=new AlertDialog.Builder(context).create();
            dialog.setTitle("Security warning");
            dialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
            dialog.setButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    finish();
                }
            });
            dialog.setButton2("Continue", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();

                }
            });

            dialog.show();
        }
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Checked in order, other-app schemes first and then the .pdf suffix; the suffix test
            // is exact, so a URL such as doc.pdf?v=2 or DOC.PDF loads in the WebView instead.
            if ((url.startsWith("mailto:")) || url.startsWith("sms:") || url.startsWith("tel:"))
            {
                try
                {                       // phone...
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);
                    return true;
                }
                catch (Exception e)
                {
                    Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            else if(url.endsWith(".pdf"))
            {
                // Returning true stops the WebView from loading the file itself.
                Utils.downloadPdf(URLWebViewAPISdk8.this.context, url);

                return true;
            } return false;

        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the parent's client before WebViewTask's delayed load, so the first page
        // already uses this client.
        if(webview != null)
        {
            webview.setWebViewClient(webViewClient);
        }
    }
    
    /* (non-Javadoc)
     * @see com.talredex.Mirivex.WebView.Activity.URLWebViewAPI#goBack()
     * Not exactly consistent with super class impl :/
     */
    @Override
    protected void goBack()
    {
        if(webview.canGoBack() && useBrowserBack)
        {
            WebBackForwardList currentList = webview.copyBackForwardList();
            String currItemPath = null;

            try {
                // getCurrentItem returns null only when history is empty, and here there is
                // history because canGoBack was true.
                currItemPath = new URL(currentList.getCurrentItem().getUrl()).getPath();
            } catch (MalformedURLException e) {

            }

            if (currItemPath != null && currItemPath.equals("/d2l/m/login")) {
                // Step back once more and close the screen if history remains
                webview.goBack();

                if(webview.canGoBack()) {
                    webview.destroy();
                    // Nulled so lifecycle checks such as onPause and onDestroy skip the destroyed
                    // view.
                    webview = null;
                    finish();
                }
            }
            else {
                webview.goBack();
            }
        }
        else
        {
            // With no history, or with useBrowserBack off, the screen closes through
            // BackButtonListener with the GUID instead of the parent's destroy-and-finish.
            new BackButtonListener().finish((ApplicationController)getApplication(), this, strGUID);
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent)
    {
        // Updates only the link, the title and the stored intent; the page on screen is not
        // reloaded, and a missing Title extra leaves strTitle null.
        strLink = paramIntent.getStringExtra("Link");
        if(strLink == null)
        {
            strLink = paramIntent.getStringExtra("Url");
        }
        strTitle = paramIntent.getStringExtra("Title");
        setIntent(paramIntent);
    }

}
