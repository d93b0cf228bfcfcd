/*
 * Robolectric tests of the radio module, opened by id 21. A station's play button toggles a
 * PlaybackService between playing and paused and swaps its drawable. Choosing another station in
 * the gallery replaces the stream, and a stream that throws on load shows an error dialog. The
 * service is read from RadioActivity's static field player, which is cleared after each test.
 * Before each test the two stream URLs are registered with ShadowMediaPlayer so they can be
 * prepared.
 */
package com.talredex.Mirivex.Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Radio.Service.PlaybackService;
import com.talredex.Mirivex.TestApp;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Stub-server stream URLs; each is registered with ShadowMediaPlayer before every test.
     */
    private static final String FM = "http://localhost:8765/files/straxis-fm.mp3";
    private static final String JAZZ = "http://localhost:8765/files/campus-jazz.mp3";
    private PlaybackService service;
    private RadioActivity radio;

    /** The streams play as a device plays them. */
    @Before
    public void streams() {
        // A MediaInfo with a duration of 600000 ms (ten minutes) and a preparation delay of 0, so
        // preparing finishes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(JAZZ), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void forgetPlayer() {
        // The static player outlives the activity; clearing it makes the next test's openRadio
        // wait for a fresh service.
        ReflectionHelpers.setStaticField(RadioActivity.class, "player", null);
    }

    private void openRadio() {
        radio = TestApp.open(21);
        LearningModules.waitForText(radio, "Campus Jazz");
        // The field is set only once the service is ready, so it is polled and the found value is
        // kept for the test.
        TestApp.waitFor(() -> (service = ReflectionHelpers.getStaticField(RadioActivity.class, "player")) != null);
    }

    private ImageView playButton() {
        return (ImageView) ((Gallery) radio.findViewById(R.id.radio_main_radiogallery)).getSelectedView()
                .findViewById(R.id.iv_radio_gallery_btnplay);
    }

    private int shownButton() {
        TestApp.idle();
        // Idles first so that the drawable change posted by a click is applied, then returns the
        // resource id the drawable was made from.
        return shadowOf(playButton().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aStationPlaysPausesAndShowsWhatIsPlaying() {
        openRadio();
        assertTrue(TestApp.texts(radio).contains("Straxis FM"));
        assertEquals(R.drawable.radioplaybutton, shownButton());

        playButton().performClick();
        TestApp.waitFor(service::isPlaying);
        assertEquals("Straxis FM", service.getRadioDetails().getTitle());
        assertEquals(R.drawable.radiopausebutton, shownButton());
        // currentSong is filled after playback has started, so it is polled for.
        TestApp.waitFor(() -> ReflectionHelpers.getField(radio, "currentSong") != null);
        assertTrue(ReflectionHelpers.<String>getField(radio, "currentSong").contains("The Harbour Lights - Northern Tide"));

        playButton().performClick();
        // isPaused is checked at once, without a wait, so the pause is expected to take effect
        // within the click.
        assertTrue(service.isPaused());
        assertEquals(R.drawable.radioplaybutton, shownButton());

        playButton().performClick();
        TestApp.waitFor(service::isPlaying);
        // The shadow calls the player's completion listener as the real end of the stream would,
        // without ten minutes passing.
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(service, "mediaPlayer")).invokeCompletionListener(); // the stream ends
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.radioplaybutton, shownButton());
    }

    @Test
    public void playingAnotherStationStopsTheFirst() {
        openRadio();
        playButton().performClick();
        TestApp.waitFor(service::isPlaying);

        ((Gallery) radio.findViewById(R.id.radio_main_radiogallery)).setSelection(1);
        TestApp.idle();
        playButton().performClick();
        // Right after the second click the service is not playing: the first stream has stopped
        // before the jazz stream is ready.
        assertFalse(service.isPlaying());
        TestApp.waitFor(service::isPlaying);
        assertEquals(JAZZ, service.getRadioDetails().getUrl());
    }

    @Test
    public void aStreamThatCannotBeReachedShowsTheErrorDialog() {
        // Registered before the radio opens, so setting the FM stream as a data source throws this
        // IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FM), new IOException("unreachable"));
        openRadio();
        playButton().performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(service.isPlaying());
    }
}
