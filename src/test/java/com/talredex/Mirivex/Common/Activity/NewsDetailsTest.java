/*
 * Opens the article details screen with the extras a news list would give and checks both ways it
 * shows an article. The details screen hands off to a web-view screen by default, and to a
 * text-view screen when accessibility is on and not ignored in the app's preferences. In the
 * web-view case the full-story button and links in the article text download the document to
 * external storage and open it in a viewer, which the test checks through the started intent and
 * the saved file.
 */
package com.talredex.Mirivex.Common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An article's details, opened with the extras a news list gives them: the web and the accessible text views. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {

    /**
     * The description is HTML with one link to a document and the content is empty; the link extra
     * points at a PDF for the full story.
     */
    private static Intent article(Activity main) {
        return new Intent(main, NewsDetails.class)
                .putExtra("TitleBarName", "News")
                .putExtra("Title", "Registration guide for fall 2026")
                .putExtra("PubDate", "Mon, 02 Mar 2026 08:00:00 -0500")
                .putExtra("Des", "<p>Read the <a href=\"http://localhost:8765/files/campus-rules.txt\">campus rules</a> first.</p>")
                .putExtra("Content", "")
                .putExtra("Link", "http://localhost:8765/files/academic-calendar.pdf");
    }

    private static Intent viewerOf(Activity activity) {
        Intent[] viewer = new Intent[1];
        // Polls, since the viewer starts only after the download ends; the assignment inside the
        // check keeps the intent it found.
        TestApp.waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        return viewer[0];
    }

    @Test
    public void theArticleOpensItsPdfAndTheDocumentsItLinks() throws Exception {
        // The launched main screen starts the details screen, which in turn starts the web-view
        // screen that TestApp.next returns.
        NewsDetailsWebView details = TestApp.next(TestApp.start(article(TestApp.launch())));
        assertEquals("Registration guide for fall 2026",
                ((TextView) details.findViewById(R.id.common_newsdetails_NewsTitle)).getText().toString());
        // The feed's date with time and zone is shown as weekday, month, day and year only.
        assertEquals("Mon, Mar 02, 2026", ((TextView) details.findViewById(R.id.common_newsdetails_pubdate)).getText().toString());

        details.findViewById(R.id.common_newsdetails_fullstory).performClick();
        viewerOf(details);
        File dir = new File(Environment.getExternalStorageDirectory(), details.getPackageName());
        // The PDF is saved under external storage in a folder named after the package, and its
        // text must be the calendar served by the stub.
        assertTrue(new String(Files.readAllBytes(new File(dir, "academic-calendar.pdf").toPath())).contains("Straxis Academic Calendar"));

        WebView text = details.findViewById(R.id.common_newsdetails_Content);
        // The web view's client takes over the link tap, so the file is downloaded and opened in a
        // viewer instead of in the web view.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "http://localhost:8765/files/campus-rules.txt");
        viewerOf(details);
        assertTrue(new String(Files.readAllBytes(new File(dir, "campus-rules.txt").toPath())).startsWith("Straxis University campus rules"));
    }

    @Test
    public void withAccessibilityOnTheArticleIsShownAsText() {
        Activity main = TestApp.launch();
        // commit writes the preference before the next screen starts and reads it; together with
        // accessibility on, the details screen picks the text-view screen.
        main.getSharedPreferences("u360prefs", 0).edit().putBoolean("ignore_accessibility", false).commit();
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        NewsDetailsTextView details = TestApp.next(TestApp.start(article(main)));
        assertEquals("Registration guide for fall 2026",
                ((TextView) details.findViewById(R.id.common_newstextview_NewsTitle)).getText().toString());
        // The HTML description is shown as plain text, so the link's words stay while the markup
        // goes.
        assertTrue(((TextView) details.findViewById(R.id.common_newstextview_Description)).getText().toString().contains("campus rules"));
    }
}
