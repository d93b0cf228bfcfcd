/*
 * Shows the page given in the "Link" argument in a WebView, after copying the application's stored
 * session cookies for that page into the WebView's cookie store. onCreateView decodes the link and
 * configures the view. On resume, if nothing is loaded yet, WebViewTask sets the cookies on the
 * main thread and then loads the link. webViewClient watches each navigation. A URL that begins
 * with the static callback URL is sent to the static handler and ends the activity; mail, SMS and
 * phone links open elsewhere, and PDF and other file links start downloads. Back presses walk the
 * page history and finish the activity once it is empty.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.FileDownloader;
import com.talredex.Mirivex.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WebViewFragment extends BaseFragment {

    public static final String TAG = null;

    private WebView webview;
    /**
     * Holds the decoded link; onPageFinished treats any URL that contains it as the start page.
     */
    private String webLink;
    private String requestedURL;

    /**
     * Set when a navigation matches the callback URL; onPageFinished reports it only while it is
     * non-null.
     */
    protected String authorizedUrl;
    /**
     * Static, so one callback URL and one handler are shared by every instance until
     * setCallBackUrl replaces them.
     */
    private static String callbackUrl;
    private static Handler callbackHandler;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The link arrives URL-encoded and is decoded once as UTF-8; a null or empty link is left
        // as it is.
        this.webLink = getArguments().getString("Link");
        if(webLink != null && ! webLink.isEmpty()) {
            try {
                webLink = URLDecoder.decode(webLink, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        View baseView = inflater.inflate(R.layout.linkedin_webview_main, container, false);
        webview = (WebView) baseView.findViewById(R.id.linkedin_webview);
        setWebViewSettings();
        return baseView;
    }

    @Override public void onResume() {
        super.onResume();
        if(webview != null) {
            webview.setWebViewClient(webViewClient);
            // A null URL means nothing has loaded yet, so a resume after the first load repeats
            // neither the cookie setup nor the load.
            if (webview.getUrl() == null)
                new WebViewTask().execute();
        }
    }


    private class WebViewTask extends AsyncTask<Void, Void, Boolean>{

        String domain;
        CookieManager cookieManager;
        List<String> sessionCookie;

        @Override protected void onPreExecute() {
            // Collects the stored session cookies for the link before loading.
            CookieSyncManager.createInstance(getActivity());
            cookieManager = CookieManager.getInstance();
            domain = ((ApplicationController) getActivity().getApplication()).getAuthenicationDomain();
            // Looks up the cookies the application stored for this link and domain. When the
            // lookup returns a list, the WebView's session cookies are cleared first so the stored
            // ones take their place.
            sessionCookie = ApplicationController.cookieManager.getCookies
            (
                    webLink,
                    ((ApplicationController) getActivity().getApplication()).getAuthenicationDomain()
            );
            if (sessionCookie != null)
                cookieManager.removeSessionCookie();
            super.onPreExecute();
        }

        /**
         * The worker thread only delays the load by one second; onPostExecute does not read the
         * returned value.
         */
        @Override protected Boolean doInBackground(Void... arg0) {
            SystemClock.sleep(1000);				//Wait for 1sec.
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override protected void onPostExecute(Boolean result) {
            //This method is called while trasition from inner thread to Main thread, and cookie gets set on MainThread.
            boolean useDotSpecifier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
            // On API 15 and above the domain gets a leading dot, so a domain d is set as .d and
            // the cookies also apply to its subdomains.
            if (sessionCookie != null && sessionCookie.size() > 0){
                try {
                    for (String _cookie : sessionCookie)
                        cookieManager.setCookie((useDotSpecifier ? "." : "") + domain, _cookie);
                    // sync flushes the new cookies to storage before the page is requested.
                    CookieSyncManager.getInstance().sync();
                } catch (Exception ex) {
                    Log.e(TAG, "@PostExecute", ex);;
                }
            }

            // Loading only after the cookies are set lets the first request carry them.
            if(webview != null && ! webLink.isEmpty())
                webview.loadUrl(webLink);
        }
    };


    @SuppressLint("NewApi")
    public void setWebViewSettings() {
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.setInitialScale(100);
        webview.setVerticalScrollbarOverlay(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The cache is cleared each time the view is created, so a new fragment starts with no
        // cached pages.
        webview.clearCache(true);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            webSettings.enableSmoothTransition();

        webSettings.setUseWideViewPort(true);
        // A fixed mobile user-agent string is sent by this WebView.
        String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        webSettings.setUserAgentString(userAgent);
        // Also set as the http.agent system property, which HttpURLConnection uses as the default
        // agent for other connections in the same process.
        System.setProperty("http.agent", userAgent);
        webSettings.setAllowFileAccess(true);
        // The app cache and the databases are placed under the app's private data directory, which
        // is built from the package name.
        webSettings.setAppCachePath("/data/data/"+ getActivity().getPackageName() +"/assets/");
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setFixedFontFamily("sans-serif");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath("/data/data/"+ getActivity().getPackageName() +"/databases/");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }


    /**
     * Installed in onResume; it drives the progress indicator, the callback hand-off and the
     * special link types.
     */
    protected WebViewClient webViewClient = new WebViewClient(){

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress(true);
        }

        @Override public void onPageFinished(WebView view, String url) {
            showProgress(false);
            if (url.contains(webLink))
                webview.clearHistory(); // Start page reached: drop the back history.

            // Once a callback URL has been captured, a finished page sends it as message 1 to the
            // handler, destroys the WebView and closes the activity.
            if(WebViewFragment.callbackUrl != null && WebViewFragment.callbackHandler != null && authorizedUrl != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = authorizedUrl;

                WebViewFragment.callbackHandler.sendMessage(message);
                synchronized (this) {
                    webview.destroy();
                    webview = null;
                }

                getActivity().finish();
            }
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that starts with the callback URL is captured and sent as message 1 with the
            // URL as obj. The WebView is then destroyed and the activity finished, and returning
            // true stops the WebView from requesting that URL.
            if(WebViewFragment.callbackUrl != null && WebViewFragment.callbackUrl.length() > 0 &&
                    url.startsWith(WebViewFragment.callbackUrl)) {
                if(url.startsWith(WebViewFragment.callbackUrl)) {
                    authorizedUrl = url;
                    if(WebViewFragment.callbackHandler != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = authorizedUrl;
                        WebViewFragment.callbackHandler.sendMessage(message);
                    }
                    synchronized (this) {
                        webview.destroy();
                        webview = null;
                    }
                    getActivity().finish();
                    return true;
                }
            }
            else if(url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")){
                try{
                    // mailto:, sms: and tel: links open in another app. If starting that app
                    // throws, a toast is shown and control falls through to return false, so the
                    // WebView tries the URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                catch(Exception e){
                    Toast.makeText(getActivity(), "No call Feature in this device!", Toast.LENGTH_SHORT).show();
                }
            }			
            /*
             * Check for PDFs here. 
             */
            else if(url.endsWith(".pdf")){
            	// PDF links go to Utils.downloadPdf, and returning true keeps the WebView from
            	// loading them.
            	Utils.downloadPdf(getActivity(), url);
            	return true;
            }
            else if(Utils.isUrlFile(url, Utils.FileType.ALL, true)) {
                // Other file URLs start a download only when checkFile returns false. They still
                // reach return false, so the WebView navigates to them as well.
                FileDownloader fileDownloader = new FileDownloader(getActivity(), url);
                if(! fileDownloader.checkFile())
                    fileDownloader.execute(getActivity());
            }


            // Records every URL the WebView is left to load itself.
            requestedURL = url;
            return false;
        }

        @Override public void onReceivedSslError(WebView view,
                                                 final SslErrorHandler handler, SslError error) {
            // The dialog cannot be dismissed by tapping outside it. Its only button cancels the
            // load and closes the activity.
            showProgress(false);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Security warning");
            alertDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
            alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    getActivity().finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        @Override  public void onReceivedError(WebView view, int errorCode,
                                               String description, String failingUrl) {
            // Logs the error code and description, then hides the progress indicator.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("WebView", "errorCode:" + errorCode + " " + description);
            showProgress(false);
        }

    };

    /**
     * call from Main Activity when setting callback the authorized url
     * @param url authorized url
     * @param handler MAIN thread handler:
     */
    public static void setCallBackUrl(String url, Handler handler) {
        // A null URL is ignored and leaves the previous pair in place; a non-null URL replaces
        // both fields, even when the handler is null.
        if(url != null) {
            WebViewFragment.callbackUrl = url;
            WebViewFragment.callbackHandler = handler;
        }
    }

    public boolean canGoBack() {
        return webview.canGoBack();
    }

    public void goBack() {
        if(webview.canGoBack())
            webview.goBack();
        else {
            // With no history left, going back means leaving: the WebView is destroyed, the field
            // is set to null and the activity is finished.
            synchronized (this) {
                webview.destroy();
                webview = null;
            }
            getActivity().finish();
        }
    }


    /**
     * Back on ACTION_DOWN is consumed and handled by goBack. Every other key, and back on key-up,
     * is passed to the activity's onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if ((event.getAction() == KeyEvent.ACTION_DOWN)){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    goBack();
                    return true;
            }
        }
        return getActivity().onKeyDown(keyCode, event);
    }


}
