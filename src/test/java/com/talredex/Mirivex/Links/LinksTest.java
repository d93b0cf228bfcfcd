/*
 * One Robolectric test that opens the Links module from the main screen and clicks its first three
 * list rows in turn. It reads each intent the click started without launching it. The first two
 * rows go to URLWebViewAPI with their stub-server links. The third goes to PkardWebViewActivity,
 * the only one actually started, to check that its web view loads the PKard page.
 */
package com.talredex.Mirivex.Links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.pkard.PkardWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links (module 16): the module's links, each opened in the browser that suits it (PKard links in their own). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void eachLinkOpensInTheViewerThatSuitsIt() {
        Links links = Modules.open("Links");
        // Waits for the last row's label, so the list is filled before any row is clicked.
        TestApp.waitFor(() -> TestApp.texts(links).contains("PKard Student Account"));
        ListView list = links.findViewById(R.id.common_baseretreivelistactivity_list);

        shadowOf(list).performItemClick(0);
        Intent library = shadowOf(links).getNextStartedActivity();
        assertEquals(URLWebViewAPI.class.getName(), library.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", library.getStringExtra("Link"));
        // The default of true makes this fail when the extra is missing, so the first link must be
        // explicitly marked for the in-app viewer.
        assertFalse(library.getBooleanExtra("useBrowser", true));

        shadowOf(list).performItemClick(1);
        assertEquals("http://localhost:8765/files/academic-calendar.pdf", shadowOf(links).getNextStartedActivity().getStringExtra("Link"));

        shadowOf(list).performItemClick(2);
        Intent pkard = shadowOf(links).getNextStartedActivity();
        assertEquals(PkardWebViewActivity.class.getName(), pkard.getComponent().getClassName());
        // The default of 0 differs from 40, so the extra must be present with exactly that value.
        assertEquals(40, pkard.getIntExtra("scrollY", 0));
        PkardWebViewActivity account = TestApp.start(pkard);
        WebView web = account.findViewById(R.id.webview_main_webview);
        // The page load happens after the activity starts, so the shadow's last loaded URL is
        // polled.
        TestApp.waitFor(() -> "http://localhost:8765/files/pkard.html".equals(shadowOf(web).getLastLoadedUrl()));
    }
}
