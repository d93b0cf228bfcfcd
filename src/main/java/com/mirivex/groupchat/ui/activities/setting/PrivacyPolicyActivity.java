/*
 * Shows a web page whose title and address come from the launching intent. The page loads only
 * when an address is given, and links tapped inside it open in the same WebView.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class PrivacyPolicyActivity extends BaseFrameActivity {

    private WebView webView;
    private String url = null, title = "Privacy Policy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_privacy_terms);

        Intent intent = getIntent();
        // The title extra replaces the default value, even when the extra is absent.
        title = intent.getStringExtra("title");

        url = intent.getStringExtra("url");

        setActivityTitle(title);

        webView = (WebView) findViewById(R.id.webView);

        webView.setWebViewClient(new MyWebViewClient());

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (url != null && !url.isEmpty())
            webView.loadUrl(url);
    }


    /**
     * Returning true after loading the link keeps navigation inside this WebView rather than
     * handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
