/*
 * Opens the Student Life module from the main screen, waits for its menu list to fill, then clicks
 * four of its rows and checks the intent each click starts. The rows lead to a static page with
 * its URL, an audio view intent, a web view flagged to use the browser and, last, a view intent
 * for a PDF whose bytes are then read back from external storage.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.StaticWebView;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A module without a screen of its own shows its sub-module menu; each kind of item opens its own way. */
@RunWith(RobolectricTestRunner.class)
public class SubModuleGenericTest {

    @Test
    public void theMenuOpensPagesMediaExternalLinksAndPdfs() throws Exception {
        SubModuleGeneric menu = Modules.open("Student Life");
        TestApp.waitFor(() -> TestApp.texts(menu).contains("Straxis Online"));
        ListView list = menu.findViewById(R.id.common_baseretreivelistactivity_list);

        // Each click is checked before the next one, because getNextStartedActivity takes the
        // intent it returns off the queue, so the checks follow the click order.
        shadowOf(list).performItemClick(0);
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(StaticWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/aboutstraxis.xml", page.getStringExtra("Url"));

        shadowOf(list).performItemClick(2);
        Intent song = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, song.getAction());
        assertEquals("audio/*", song.getType());

        shadowOf(list).performItemClick(3);
        Intent online = shadowOf(menu).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getBooleanExtra("useBrowser", false));

        // Unlike the other rows, the intent from this click is polled for with waitFor rather than
        // read at once, so background work has time to finish before the intent and the file are
        // checked.
        shadowOf(list).performItemClick(1);
        Intent[] viewer = new Intent[1];
        TestApp.waitFor(() -> (viewer[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The file lies under external storage in a folder named after the package, and its text
        // must contain the calendar title, so the check proves the contents were written and not
        // only that a viewer was asked for.
        File pdf = new File(Environment.getExternalStorageDirectory(), menu.getPackageName() + "/academic-calendar.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("Straxis Academic Calendar"));
    }
}
