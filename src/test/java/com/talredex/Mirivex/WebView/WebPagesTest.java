/*
 * Opens two web modules by title and drives their WebViewClient by hand through Robolectric's
 * ShadowWebView, then reads the intents each screen starts. Both tests poll the shadow's record of
 * the last load before asserting, because the load is awaited rather than finished when open
 * returns.
 */
package com.talredex.Mirivex.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.StaticWebView;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Web page modules: a site in the app's browser, and a static page served as a feed. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void aWebsiteModuleLoadsItsPageAndHandsCallsToTheDialer() {
        URLWebView site = Modules.open("Straxis Website");
        ShadowWebView web = shadowOf((WebView) site.findViewById(R.id.webview_main_webview));
        // Polls until the WebView's last loaded URL is the module's page on localhost, loaded
        // unchanged.
        TestApp.waitFor(() -> "http://localhost:8765/files/straxis.html".equals(web.getLastLoadedUrl()));

        // A tel: link must be taken over (the call returns true) instead of loaded, and the screen
        // then starts an ACTION_VIEW intent carrying the same URI.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) site.findViewById(R.id.webview_main_webview),
                "tel:+15550104400"));
        Intent call = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15550104400", call.getDataString());
    }

    @Test
    public void aStaticPageShowsTheTextOfItsFeedAndOpensItsLinksInTheBrowser() {
        StaticWebView page = Modules.open("About Straxis");
        WebView view = page.findViewById(R.id.webview_main_webview);
        TestApp.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Founded in 1891"));
        assertTrue(TestApp.texts(page).contains("About Straxis"));

        // An http link in the static page is not loaded in place; it starts URLWebView with the
        // address in the Link extra.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/files/straxis.html");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", link.getStringExtra("Link"));
    }
}
