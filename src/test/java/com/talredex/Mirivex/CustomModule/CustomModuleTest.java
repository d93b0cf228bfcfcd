/*
 * Opens the custom module by its title through Modules.open and checks the three kinds of row it
 * shows: a link to another module, a web page and a document. Each tap goes through the same
 * helper. The result is read either as the next activity or as the next intent the module started.
 */
package com.talredex.Mirivex.CustomModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.talredex.Mirivex.CustomModule.Activity.CustomModule;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom module (101): its rows open a module of the app, a page, or a PDF. */
@RunWith(RobolectricTestRunner.class)
public class CustomModuleTest {

    /**
     * The rows sit inside the first child of the landing container, so the helper goes down one
     * level before matching the title text.
     */
    private static void tap(CustomModule custom, String title) {
        ViewGroup container = custom.findViewById(R.id.custom_landing_listlayout);
        Modules.tapRow((ViewGroup) container.getChildAt(0), R.id.ui_curvedlist_title, title);
    }

    @Test
    public void eachRowOpensItsModulePageOrDocument() {
        CustomModule custom = Modules.open("Custom Module");
        TestApp.waitFor(() -> TestApp.texts(custom).contains("Academic Calendar"));

        tap(custom, "Useful Links");
        Links links = TestApp.next(custom);
        TestApp.waitFor(() -> TestApp.texts(links).contains("Parking Permits"));

        // The web row's intent is read from the shadow queue without being started, and the
        // address travels under the "Url" extra.
        tap(custom, "Straxis Website");
        Intent site = shadowOf(custom).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), site.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", site.getStringExtra("Url"));

        tap(custom, "Academic Calendar");
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals. The document intent is polled for rather than read
        // once, because it is only started after the tap's work completes.
        Intent[] viewer = new Intent[1];
        TestApp.waitFor(() -> (viewer[0] = shadowOf(custom).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertTrue(viewer[0].getData().toString().endsWith("academic-calendar.pdf"));
    }
}
