/*
 * Shows a web page inside the app, or hands the link to another app when a resource flag, an
 * intent extra or the link's form calls for it. onCreate reads the link, title, back-navigation
 * flag and scroll offset from the intent extras, configures the WebView and starts WebViewTask,
 * which copies stored session cookies into the WebView's cookie store and only then loads the
 * link. The WebViewClient drives the progress bar, restores the scroll offset and watches for a
 * callback URL registered through the static setCallBackUrl. When a navigation starts with that
 * URL it is captured, and after the next page finish it is sent to the registered Handler and the
 * screen closes. Back presses walk the WebView history before closing, and the activity also
 * supplies share content to ShareDialog.
 */
package com.talredex.Mirivex.WebView.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.PdfFileDownloader;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Both the hardware back key and the on-screen back control go through goBack, which subclasses
 * override to change how the screen is left.
 */
public class URLWebViewAPI extends BaseFrameActivity implements ShareDataProvider {

    private static final String TAG = "URLWebViewAPI";
    private static final int MAX_NAME_LENGTH = 40;

    protected static final int C2DM_ID = 9999;

    /**
     * Set to null in onDestroy, which is why the lifecycle callbacks and the cookie task check it
     * before use.
     */
    protected WebView webview;
    /**
     * The page to open, taken from the Link extra, then Url, then url; it can stay null.
     */
    protected String strLink = null;
    protected String strGUID;
    protected String strTitle;

    protected int width;
    protected final String mimeType = "text/html";
    protected final String encoding = "utf-8";

    /**
     * When false, back closes the screen instead of stepping through WebView history; onCreate
     * replaces this true default with the useBrowserback extra, which defaults to false.
     */
    protected boolean useBrowserBack = true;
    /**
     * Vertical offset applied after each page finish; comes from the scrollY extra and is 0 when
     * absent.
     */
    private int scrollY = 0;

    /**
     * Static so a caller can register it before this activity starts; shared by every instance and
     * reset in onDestroy.
     */
    private static String callbackUrl;
    private static Handler callbackHandler;
    /**
     * Set in shouldOverrideUrlLoading when a navigation starts with callbackUrl, and read in
     * onPageFinished to report it.
     */
    private String authorizedUrl;
    private boolean hasFileExtension;
    /**
     * Created in onCreate; it serves as the WebView's download listener and is restarted in
     * onRequestPermissionsResult.
     */
    private PdfFileDownloader fileDownloader;

    protected WebViewClient webViewClient = new WebViewClient(){

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);

            // A result is reported only when a callback is registered and a matching URL has been
            // intercepted; the handler gets what = 1 with the URL as obj, and the screen then
            // closes.
            if (callbackUrl != null && callbackHandler != null) {
                if (authorizedUrl != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = authorizedUrl;
                    callbackHandler.sendMessage(msg);

                    synchronized (this) {
                        webview.destroy();
                    }
                    finish();
                }
            }

            //*** LOAD SCROLL VALUES
            view.scrollTo(0, scrollY);


            // These two pages replace the restored offset: the first is forced to the top and the
            // second to 400 pixels down; the URL is lower-cased and matched by substring, so any
            // query after the match still counts.
            if (url.toLowerCase().contains("www.academy.example/groups.cfm")) {
                view.scrollTo(0, 0);
            }
            if (url.toLowerCase().contains("www.academy.example/page.cfm?p=5099")) {
                view.scrollTo(0, 400);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With a callback registered, only its prefix is intercepted and mailto, sms and tel
            // links are not handed off; returning true keeps the WebView from loading the callback
            // page.
            if (callbackUrl != null && callbackUrl.length() > 0) {
                if (url.startsWith(callbackUrl)) {
                    authorizedUrl = url;
                    return true;
                }
            } else if (url.startsWith("mailto:")
                    || url.startsWith("sms:")
                    || url.startsWith("tel:")) {
                try {                       // phone...
                    // Hands the link to whichever app handles the scheme; if startActivity throws,
                    // a toast is shown and false lets the WebView try to load it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Any other URL is loaded by the WebView itself.
            return false;
        }

        // Holds the failing load until the user chooses: Cancel aborts it and closes the screen,
        // while Continue lets the load go on.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            progressBar.setVisibility(View.GONE);

            AlertDialog dialog = new AlertDialog.Builder(context).create();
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

        // Logs the code and description and hides the progress bar so it does not keep spinning
        // after a failed load.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "errorCode:" + errorCode + " " + description);
            progressBar.setVisibility(View.GONE);
        };
    };


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.webview_common_main);

        // Requires the starting intent to carry extras; every read below uses this bundle.
        Bundle bundle = getIntent().getExtras();

        strTitle = bundle.getString("Title", "Details");
        // The title may contain HTML markup or entities, and Html.fromHtml renders them as plain
        // text, e.g. a title of A &amp; B is shown as A & B.
        String modifiedTitle = String.valueOf(Html.fromHtml(strTitle));
        setActivityTitle(modifiedTitle);

        useBrowserBack = bundle.getBoolean("useBrowserback", false);
        scrollY = getIntent().getIntExtra("scrollY", 0);

        webview = (WebView) findViewById(R.id.webview_main_webview);

        // External mode: when the useInternalViewer string resource is "false" or the useBrowser
        // extra is true, the link goes to another app and this screen closes before the WebView is
        // configured.
        if(getApplication().getResources().getString(R.string.useInternalViewer).equals("false") || bundle.getBoolean("useBrowser"))
        {
            strLink = bundle.getString("Link");

            if(strLink == null)
            {
                strLink = bundle.getString("Url");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strLink));
            startActivity(intent);
            finish();
            return;
        }

        // Link is preferred, then Url; the lower-case url key is tried only when the first two
        // give null or an empty string.
        strLink = bundle.getString("Link");

        if (strLink == null) {
            strLink = bundle.getString("Url");
        }

        // strLink can be null
        if (TextUtils.isEmpty(strLink)) {
            strLink = bundle.getString("url");
        }
        hasFileExtension = Utils.isUrlFile(strLink, Utils.FileType.ALL, false);

        // Links to the YouTube host are handed to another app instead of the WebView.
        if (strLink != null && strLink.contains("www.youtube.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
            startActivity(intent);
            finish();
            return;
        }

        // A link containing tel: anywhere is cut to start there, e.g. "Call tel:123" becomes
        // "tel:123", and it opens in the dialler without placing the call; the screen then closes.
        if ((!TextUtils.isEmpty(strLink) && strLink.contains("tel:"))) {
            String number = strLink.substring(strLink.indexOf("tel:"));
            if (!TextUtils.isEmpty(number)) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                number = !number.contains("tel:") ? "tel:" + number : number;
                callIntent.setData(Uri.parse(number));
                startActivity(callIntent);
            }
            finish();
            return;
        }

        // Kept for subclasses: URLWebViewAPISdk8 passes it to BackButtonListener when leaving the
        // screen.
        strGUID = getIntent().getStringExtra("guid");

        setFocusFlowToBB(webview, R.id.webview_main_webview);
        findViewById(R.id.common_topbar_leftarrow).setNextFocusRightId(R.id.webview_main_webview);

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        // With the ui_bottombar layout the WebView fills its parent with a 6 dp bottom margin,
        // which Utils.dipConverter turns into pixels.
        if (ApplicationController.getBottomBarLayout(Utils.getUIChoice(this)) == R.layout.ui_bottombar) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.bottomMargin = Utils.dipConverter(this, 6f);
            webview.setLayoutParams(params);
        }
        progressBar.setVisibility(View.VISIBLE);

        // Starts at 50 percent zoom; the wide viewport and zoom controls enabled below let the
        // user zoom from there.
        webview.setInitialScale(50);
        webview.setVerticalScrollbarOverlay(true);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The true argument also clears disk files, so each visit fetches fresh content.
        webview.clearCache(true);
        fileDownloader = new PdfFileDownloader(context);
        webview.setDownloadListener(fileDownloader);

        webview.setWebChromeClient(new GeoWebChromeClient());
        WebSettings webSettings = webview.getSettings();
        // Mixed content mode exists from API 21, and on those versions http resources inside https
        // pages are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        // The share button appears only when the useWebShare flag is set; the dialog gets its
        // content from this activity through ShareDataProvider.
        if (getResources().getBoolean(R.bool.useWebShare)){
            shareButton.setVisibility(View.VISIBLE);

            final ShareDialog shareArticleDialog = new ShareDialog(URLWebViewAPI.this,URLWebViewAPI.this);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    shareArticleDialog.showDialog();

                }
            });
        }
        // Installed before WebViewTask's delayed load, so URLWebViewAPISdk8 can still replace this
        // client after this method returns.
        webview.setWebViewClient(webViewClient);

        // The page is not loaded here; WebViewTask loads it about a second later, once the cookies
        // are in place.
        new WebViewTask().execute();
    }


    /**
     * Whatever the request code or result, the downloader is restarted once a permission answer
     * arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fileDownloader != null) {
            fileDownloader.start();
        }
    }

    @Override
    protected void onResume() {
        if (webview != null) {
            webview.onResume();
        }
        super.onResume();
    }

    /**
     * With history and useBrowserBack set, steps back one page; otherwise destroys the WebView and
     * closes the screen.
     */
    protected void goBack() {
        if(webview.canGoBack() && useBrowserBack)
        {
            WebBackForwardList currentList = webview.copyBackForwardList();
            String currItemPath = null;

            try {
                // Reads the path of the current history entry; a malformed URL leaves it null,
                // which leads to a plain goBack.
                currItemPath = new URL(currentList.getItemAtIndex(currentList.getCurrentIndex()).getUrl()).getPath();
            } catch (MalformedURLException e) {

            }

            // On the login path, back steps past it; if more history then remains the screen
            // closes, otherwise it stays on the page before the login.
            if (currItemPath != null && currItemPath.equals("/d2l/m/login")) {
                // Step back once more and close the screen if history remains
                webview.goBack();

                if(webview.canGoBack()) {
                    webview.destroy();
                    finish();
                }
            }
            else {
                webview.goBack();
            }
        }
        else {
            // Locks on the activity, the same monitor onDestroy uses, so this destroy and that
            // cleanup do not run at the same time.
            synchronized (this) {
                webview.destroy();
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the page and stops any load in progress while the activity is hidden.
        if (webview != null) {
            webview.onPause();
            webview.stopLoading();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static callback state so a later instance does not report to this caller's
        // handler.
        callbackUrl = null;
        callbackHandler = null;

        // The WebView is removed from its parent before it is destroyed, and the field is then
        // nulled so the null checks elsewhere skip it.
        synchronized (this) {
            // CLEAN THE MEMORY
            if (webview != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
                webview.clearHistory();
                webview.removeAllViews();
                webview.destroy();
                webview = null;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webview != null) {
            webview.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key's down event and routes it through goBack; other keys get the
        // default handling.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBackButtonPressed(View view)
    {
        goBack();
    }

    /**
     * A null url leaves any earlier registration in place; the handler later receives a Message
     * with what = 1 and the intercepted URL as obj.
     */
    public static void setCallBackUrl(String url, Handler handler) {
        if (url != null) {
            callbackUrl = url;
            callbackHandler = handler;
        }
    }

    /**
     * Runs in three stages: onPreExecute on the UI thread reads cookies, doInBackground only waits
     * one second off the UI thread, and onPostExecute, back on the UI thread, writes the cookies
     * and loads strLink.
     */
    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
        CookieManager cookieManager;
        String domain;
        List<String> sessionCookie;

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(URLWebViewAPI.this);
            cookieManager = CookieManager.getInstance();
            domain = ((ApplicationController) getApplication()).getAuthenicationDomain();
            // Cookies the application keeps for this link and its authentication domain; existing
            // session cookies are removed only when this list is not null.
            sessionCookie = ApplicationController.cookieManager.getCookies(strLink, ((ApplicationController) getApplication()).getAuthenicationDomain());

            // Clear the web view's session cookies before the stored ones are applied
            if (sessionCookie != null) {
                cookieManager.removeSessionCookie();
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // From API 15 the cookie is set on the domain with a leading dot, so it also covers
            // subdomains.
            boolean isHigherThanICS = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
            if (sessionCookie != null && sessionCookie.size() > 0) {
                try {
                    for (String cookieValue : sessionCookie) {
                        cookieManager.setCookie((isHigherThanICS ? "." : "") + domain, cookieValue);
                    }
                    // Writes the cookies to storage before the load; if anything here throws, the
                    // error is logged and the page still loads.
                    CookieSyncManager.getInstance().sync();
                } catch (Exception e) {
                    Log.e(TAG, "@PostExecute", e);
                }
            }

            // The activity may be destroyed during the one-second wait, which leaves webview null.
            if (webview != null) {
                webview.loadUrl(strLink);
            }
            Log.d(TAG, "loading: " + strLink);
        }
    }

    /**
     * Supplies the video placeholder image and asks the user about location requests from pages.
     */
    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bm = null;
            try {
                // Uses the app icon as the image shown before a video plays, and falls back to the
                // default if decoding throws.
                bm = BitmapFactory.decodeResource(URLWebViewAPI.this.getApplicationContext().getResources(), R.drawable.icon);
                return bm;
            } catch (Exception e){
                return super.getDefaultVideoPoster();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be dismissed without a choice, and the answer applies to this
            // origin without being remembered, since the third argument is false.
            new AlertDialog.Builder(URLWebViewAPI.this)
                    .setMessage(origin + " wants to use your location.")
                    .setCancelable(false)
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

    }


    /**
     * Builds share content from the title and link, rewriting the mobile Facebook host to www in
     * the description, URL and e-mail body.
     */
    @Override
    public ShareData getData() {
        ShareData data = new ShareData();
        String shareDescription = "This link has been shared from " +getResources().getString(R.string.app_label)+ ":\n\n" + strLink + "\n\n Thanks";
        data.setName(strTitle);
        data.setMessage("");
        data.setDescription(shareDescription.replace("m.facebook.com", "www.facebook.com"));
        // The URL resource is set only for a non-empty link, though the description always
        // includes the link text, which reads "null" when strLink is null.
        if (strLink != null && !strLink.equalsIgnoreCase("")) {
            data.setUrlResource(strLink.replace("m.facebook.com", "www.facebook.com"));
        }
        data.setEmailSubject(String.valueOf(Html.fromHtml(data.getName())));
        // The message is empty, so the tweet text is a space, the name shortened by ShareData to
        // MAX_NAME_LENGTH (40), and a trailing space.
        data.setTwitterMessage(data.getMessage() + " " + data.getShortenedName(MAX_NAME_LENGTH) + " ");
        data.setEmailBody(data.getName() + "\n\n" + data.getDescription().replace("m.facebook.com", "www.facebook.com") + "\n\n" + data.getCaption());
        return data;
    }

    /**
     * Each share channel is on only when its string resource is exactly "true".
     */
    @Override
    public boolean isEmailEnabled() {
        return getResources().getString(R.string.shareEmailEnabled).equals("true");
    }

    @Override
    public boolean isFacebookEnabled() {
        return getResources().getString(R.string.shareFacebookEnabled).equals("true");
    }

    @Override
    public boolean isSMSEnabled() {
        return getResources().getString(R.string.shareSMSEnabled).equals("true");
    }

    @Override
    public boolean isTwitterEnabled() {
        return getResources().getString(R.string.shareTwitterEnabled).equals("true");
    }

    @Override
    public String getDialogTitle() {
        return getResources().getString(R.string.shareArticleTitle);
    }

}
