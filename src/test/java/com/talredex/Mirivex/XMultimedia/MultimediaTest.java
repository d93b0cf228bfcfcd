/*
 * Drives the multimedia module's channels. It covers an image grid and its photo pager with
 * wallpaper, save and share actions, Flickr and gallery grids also reached from the athletics
 * module and from open(1005), podcasts, a photostream, and YouTube and Vimeo lists with their
 * detail screens. Pager counters are read from the screen text, and started intents and their
 * extras show where each tap leads.
 */
package com.talredex.Mirivex.XMultimedia;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tapInDialog;
import static com.talredex.Mirivex.MainScreenModules.tapItem;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Mirivex.XMultimedia.Activity.Multimedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {
    /** The wallpaper service of the device (Robolectric's own needs a newer SDK than the one tests run on). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        static Bitmap bitmap;

        @Implementation
        protected void setBitmap(Bitmap wallpaper) {
            bitmap = wallpaper;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void aChannelOpensItsImageGridAndPhotoPager() {
        Multimedia channels = open(10);
        Activity grid = tapThrough(channels, "Campus Photos");
        Activity pager = tapItem(grid, 1);
        // tapItem is zero-based while the pager counts from one, so item 1 of three photos shows
        // 2/3.
        assertTrue(TestApp.texts(pager).contains("2/3"));

        pager.findViewById(R.id.common_topbar_sharebutton).performClick();
        TestApp.idle();
        // The share button opens an options dialog, and tapInDialog picks its entry by text.
        tapInDialog("Set as Wallpaper");
        TestApp.waitFor(() -> "Photo set in your Wallpaper".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Wallpaper.bitmap);

        // Cleared so the save step can be shown not to set the wallpaper.
        Wallpaper.bitmap = null;
        pager.findViewById(R.id.common_topbar_sharebutton).performClick();
        tapInDialog("Save Photo");
        TestApp.waitFor(() -> "This Photo has been saved in your photo gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Wallpaper.bitmap);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
        // Exactly two files are expected in the Pictures folder at this point.
        assertTrue(saved != null && saved.length == 2);

        pager.findViewById(R.id.common_topbar_sharebutton).performClick();
        tapInDialog("Share Photo");
        tapInDialog("Email");
        // The started intent is a chooser, so the email intent it wraps is read from EXTRA_INTENT;
        // its text must end with the image's path on the server.
        Intent mail = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/media/library.png"));
    }

    @Test
    public void imageGridsOfAChannelAFlickrFeedAndAGallery() {
        Activity flickrChannel = tapThrough(open(10), "Straxis on Flickr");
        assertTrue(TestApp.texts(tapItem(flickrChannel, 1)).contains("2/2"));
        // Position 1 of two photos gives 2/2 in both grids.
        assertTrue(TestApp.texts(tapItem(open(1005), 1)).contains("2/2")); // the main screen's Flickr module: the same feed

        AthleticsLanding athletics = open(2);
        Activity flickr = tapThrough(athletics, "Stags on Flickr");
        Activity photo = tapItem(flickr, 0);
        assertTrue(TestApp.texts(photo).contains("1/2"));
        // The pager receives the whole list of image URLs in the url extra, and entry 0 is the
        // tapped first photo.
        assertEquals("http://localhost:8765/files/media/arena_z.jpg", photo.getIntent().getStringArrayListExtra("url").get(0));

        Activity gallery = tapThrough(athletics, "Game Day Photos");
        // Item 2, the last of three, shows 3/3.
        assertTrue(TestApp.texts(tapItem(gallery, 2)).contains("3/3"));
    }

    @Test
    public void podcastsAndPhotostream() {
        Multimedia channels = open(10);
        Activity podcasts = tapThrough(channels, "Lecture Podcasts");
        assertTrue(TestApp.texts(podcasts).contains("The President's Convocation Address"));
        Activity lecture = tapThrough(podcasts, "Founders Day Lecture: Rivers and Cities");
        // A podcast entry opens a screen given the episode's page in the Link extra.
        assertEquals("http://localhost:8765/files/media/founders-day.html", lecture.getIntent().getStringExtra("Link"));

        Activity stream = tapThrough(channels, "Student Photostream");
        Activity photo = tapItem(stream, 1);
        assertTrue(TestApp.texts(photo).contains("2/2"));
        // The captions extra is indexed like the photos, so entry 1 belongs to the tapped item 1.
        assertEquals("Finals week at Harlan Library", photo.getIntent().getStringArrayListExtra("captions").get(1));
    }

    @Test
    public void youTubeVideosPlayFromTheirDetails() {
        Activity videos = tapThrough(open(10), "Straxis on YouTube");
        waitForText(videos, "Inside Harlan Library");
        Activity video = tapThrough(videos, "Commencement 2025 Highlights");
        String shown = TestApp.texts(video);
        // The details screen must show the view count and the text 230.
        assertTrue(shown, shown.contains("8741 views") && shown.contains("230"));
        video.findViewById(R.id.xmultimedia_detailvideo_playButton).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        // Play starts an ACTION_VIEW intent on the video's file URL rather than playing in place.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://localhost:8765/files/media/commencement.mp4", play.getDataString());

        // The athletics module's YouTube entry lists its own videos.
        Activity stags = tapThrough(open(2), "Stags on YouTube");
        waitForText(stags, "Rowing: Lakeside Regatta Gold");
    }

    @Test
    public void vimeoVideosPlayFromTheirDetails() {
        Activity videos = tapThrough(open(10), "Straxis on Vimeo");
        waitForText(videos, "A Day on Lake Orvin");
        // The duration is expected exactly as 1:2:05, so any change to how the list formats
        // durations breaks this check.
        assertTrue(TestApp.texts(videos).contains("1:2:05"));
        Activity video = tapThrough(videos, "Research Week 2026");
        assertTrue(TestApp.texts(video).contains("2210 Views"));
        video.findViewById(R.id.xmultimedia_detailvimeo_playButton).performClick();
        // Play starts an intent whose data is the Vimeo player URL with autoplay=1.
        assertEquals("http://player.vimeo.com/video/810221?autoplay=1", shadowOf(video).getNextStartedActivity().getDataString());
    }
}
