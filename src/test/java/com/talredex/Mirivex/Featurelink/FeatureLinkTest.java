/*
 * Robolectric test of the feature-links list: each row's tap is checked through the intent it
 * starts. The first row targets the admissions module (id 22), the second a web page in
 * URLWebView, and the third a page flagged to open in the browser.
 */
package com.talredex.Mirivex.Featurelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.Featurelink.activity.FeatureLinkActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feature links (module 80): a feature opens its module, the others their pages. */
@RunWith(RobolectricTestRunner.class)
public class FeatureLinkTest {

    /**
     * Taps the row at this position in the recycler view and returns the next intent the activity
     * started, or null if it started none.
     */
    private static Intent tap(FeatureLinkActivity features, int position) {
        Modules.tapRow((RecyclerView) features.findViewById(R.id.featurelink_recyclerview), position);
        return shadowOf(features).getNextStartedActivity();
    }

    @Test
    public void eachFeatureLinkOpensItsTarget() {
        FeatureLinkActivity features = Modules.open("Feature Links");
        // The third row's title appearing shows that all three rows have been bound.
        TestApp.waitFor(() -> TestApp.texts(features).contains("Give to Straxis"));

        Intent apply = tap(features, 0);
        assertEquals(AdmissionsLanding.class.getName(), apply.getComponent().getClassName());
        assertEquals(22, apply.getIntExtra("ModuleID", 0));

        Intent visit = tap(features, 1);
        assertEquals(URLWebView.class.getName(), visit.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", visit.getStringExtra("Url"));

        Intent give = tap(features, 2);
        assertEquals("http://localhost:8765/files/donate.html", give.getStringExtra("Url"));
        // "useBrowser" set to true marks this link for the external browser rather than the in-app
        // web view.
        assertTrue(give.getBooleanExtra("useBrowser", false));
    }
}
