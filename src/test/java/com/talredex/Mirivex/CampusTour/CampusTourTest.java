/*
 * Tests the campus tour under Robolectric: the menu, the tour map's markers, path and map type,
 * the device's location and the off-campus notice, a place's audio and video, places whose audio
 * is missing or fails, and the place list opening a place on the map. ShadowTaskManager replaces
 * ActivityTaskManager's service with a proxy that records each startActivity intent in STARTED.
 * The test reads a place screen's intent from that list. Before and after each test the private
 * off-campus flag in TourMap and the STARTED list are cleared, and fine location is granted before
 * each test.
 */
package com.talredex.Mirivex.CampusTour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityTaskManager;
import android.app.AlertDialog;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Looper;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.CampusTour.Activity.PlaceDescription;
import com.talredex.Mirivex.CampusTour.Activity.TourList;
import com.talredex.Mirivex.CampusTour.Activity.TourMap;
import com.talredex.Mirivex.CampusTour.Activity.WelcomeTour;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampusTourTest.ShadowTaskManager.class)
public class CampusTourTest {

    /** The system's task manager: records the activities started, also those started straight through it (startActivityIfNeeded). */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class ShadowTaskManager {
        /**
         * Static, so it is shared by every test and must be cleared between them, which
         * noOffCampusNoticeYet does.
         */
        static final List<Intent> STARTED = new ArrayList<>();

        @Implementation
        protected static IActivityTaskManager getService() {
            // The proxy answers every call on the interface: startActivity's intent is its fourth
            // argument, and calls return 0 for int, false for boolean and null for anything else.
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[]{IActivityTaskManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("startActivity")) {
                            STARTED.add((Intent) args[3]);
                        }
                        return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    });
        }
    }

    @Before
    public void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The @After method is also called here, so the static flag and the recorded starts are
        // clear even for the first test run.
        noOffCampusNoticeYet();
    }

    @After
    public void noOffCampusNoticeYet() {
        // The flag is private and static, so it is set by reflection; resetting it lets each test
        // see the off-campus notice again.
        ReflectionHelpers.setStaticField(TourMap.class, "offcampusMsgShown", false);
        ShadowTaskManager.STARTED.clear();
    }

    private static Activity menu() {
        // Waits for a menu entry to show, so callers get a menu whose tours have loaded.
        Activity tour = TestApp.open(19);
        TestApp.waitFor(() -> TestApp.texts(tour).contains("Dining on Campus"));
        return tour;
    }

    /** The main tour's map, once its places are pinned. */
    private static GoogleMap mainTourMap(Activity mapScreen) {
        // A one-element array lets the getMapAsync callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) mapScreen).getSupportFragmentManager()
                .findFragmentById(R.id.campustour_main_mapView)).getMapAsync(m -> map[0] = m);
        // At least four markers means the main tour's four stops are pinned.
        TestApp.waitFor(() -> map[0] != null && map[0].getMarkers().size() >= 4);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Idled so the simulated location reaches the map's listeners before the caller checks the
        // map.
        TestApp.idle();
    }

    @Test
    public void menuOpensTheWelcomeAndEachTour() {
        Activity tour = menu();
        assertTrue(TestApp.texts(tour).contains("Main Campus Walk"));
        assertTrue(TestApp.texts(tour).contains("Four stops, 45 minutes"));
        CampusScreens.tap(tour, "Welcome to Straxis");
        Activity welcome = TestApp.next(tour);
        assertEquals(WelcomeTour.class, welcome.getClass());
        assertTrue(TestApp.texts(welcome).contains("Founded in 1887"));

        CampusScreens.tap(tour, "Dining on Campus");
        Activity places = TestApp.next(tour);
        assertEquals(TourList.class, places.getClass());
        String shown = TestApp.texts(places);
        assertTrue(shown, shown.contains("Falcon Commons") && shown.contains("Lakeside Cafe"));
    }

    @Test
    public void tourMapPinsThePlacesAlongThePathInTheChosenMapType() {
        Activity tour = menu();
        CampusScreens.tap(tour, "Main Campus Walk");
        Activity mapScreen = TestApp.next(tour);
        GoogleMap map = mainTourMap(mapScreen);
        assertTrue(titles(map).containsAll(List.of("#1 Welcome Center", "#2 Hale Library", "#3 Marlow Hall", "#4 Kessler Field")));
        // Four stops joined in order need three lines between them.
        assertEquals(3, map.getPolylines().size());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        mapScreen.findViewById(R.id.campustour_map_tab_layout4).performClick();
        // Picking Hybrid in the popup changes the map type and stores the choice under
        // mapMode_tour, which the next assert reads.
        CampusScreens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Hybrid");
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals("hybrid", mapScreen.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getString("mapMode_tour", null));
    }

    @Test
    public void mapShowsWhereTheDeviceIsAndSaysWhenItIsOffCampus() {
        Activity tour = menu();
        CampusScreens.tap(tour, "Main Campus Walk");
        Activity mapScreen = TestApp.next(tour);
        GoogleMap map = mainTourMap(mapScreen);

        deviceAt(40.0012, -83.0112); // at Hale Library
        assertTrue(titles(map).contains("Current Location"));
        // The camera is expected to move to the device's latitude, checked to within 1e-6.
        assertEquals(40.0012, map.getCameraPosition().target.latitude, 1e-6);

        deviceAt(41.4993, -81.6944); // two hours' drive away
        // With the device far away, pressing the GPS button must bring up the off-campus notice.
        mapScreen.findViewById(R.id.campustour_map_gps).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mapScreen.getString(R.string.offCampusHeader), shadowOf(notice).getTitle().toString());
    }

    @Test
    public void placeDescriptionPlaysItsAudioAndOpensItsVideo() {
        Activity tour = menu();
        CampusScreens.tap(tour, "Main Campus Walk");
        Activity mapScreen = TestApp.next(tour);
        GoogleMap map = mainTourMap(mapScreen);
        map.clickInfoWindow(map.getMarkers().get(0));
        // The place screen's intent is taken from the task manager's record, and the newest entry
        // is the one the info-window click made.
        Intent started = ShadowTaskManager.STARTED.get(ShadowTaskManager.STARTED.size() - 1);
        assertEquals(PlaceDescription.class.getName(), started.getComponent().getClassName());
        // Built through an ActivityController rather than TestApp so the test can pause and resume
        // the same instance later.
        ActivityController<PlaceDescription> screen = Robolectric.buildActivity(PlaceDescription.class, started).setup();
        Activity place = screen.get();
        TestApp.idle();
        String shown = TestApp.texts(place);
        assertTrue(shown, shown.contains("Welcome Center") && shown.contains("555-201-3000")
                && shown.contains("100 Founders Way"));

        // Every media source is given 60000 ms, which the screen shows as 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(audio -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        place.findViewById(R.id.campustour_place_audioplayButton).performClick();
        TextView length = place.findViewById(R.id.campustour_place_audioDurationPlayText);
        TestApp.waitFor(() -> "01:00".equals(length.getText().toString()));
        // paused, left and come back to, the audio plays again, and the first player is let go
        place.findViewById(R.id.campustour_place_audioplayButton).performClick();
        // The first player is read from the private field before pausing, so the test can check
        // afterwards that it was released.
        MediaPlayer first = ReflectionHelpers.getField(place, "mediaPlayer");
        screen.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        place.findViewById(R.id.campustour_place_audioplayButton).performClick();
        // After resuming, the field holds a new player, which must start playing on the next
        // click.
        TestApp.waitFor(() -> ReflectionHelpers.<MediaPlayer>getField(place, "mediaPlayer").isPlaying());

        place.findViewById(R.id.campustour_place_videolayout).performClick();
        Intent video = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=Zx7pQ2mLk9A", video.getDataString());
    }

    /** A place opened by itself with no audio to play, and a place whose audio fails, stay open and usable. */
    @Test
    public void placesWithoutWorkingAudioStayOpen() {
        // Index 2 is the third place, Marlow Hall.
        Intent marlowHall = new Intent(TestApp.launch(), PlaceDescription.class).putExtra("placeIndex", 2);
        PlaceDescription videoOnly = TestApp.start(new Intent(marlowHall).putExtra("isAutoFired", true));
        TestApp.waitFor(() -> TestApp.texts(videoOnly).contains("Marlow Hall"));

        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Playback is set to fail 1000 ms in, and the play button is then expected to be disabled.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(audio -> failing);
        // the players refuse calls in a state that a device's would refuse
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PlaceDescription welcome = TestApp.start(new Intent(marlowHall).putExtra("placeIndex", 0));
        TestApp.waitFor(() -> TestApp.texts(welcome).contains("Welcome Center"));
        welcome.findViewById(R.id.campustour_place_audioplayButton).performClick();
        TestApp.waitFor(() -> !welcome.findViewById(R.id.campustour_place_audioplayButton).isEnabled());
        // the progress bar ticks on after the failed player is let go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestApp.texts(welcome).contains("Welcome Center"));
    }

    @Test
    public void placeListOpensThePlaceOnTheMap() {
        Activity tour = menu();
        CampusScreens.tap(tour, "Dining on Campus");
        Activity places = TestApp.next(tour);
        CampusScreens.tap(places, R.id.campustour_list, "Lakeside Cafe");
        Activity mapScreen = TestApp.next(places);
        assertEquals(TourMap.class, mapScreen.getClass());
        // Row 1 of the list is passed as placeIndex 1, while its marker title numbers it "#2".
        assertEquals(1, mapScreen.getIntent().getIntExtra("placeIndex", -1));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) mapScreen).getSupportFragmentManager()
                .findFragmentById(R.id.campustour_main_mapView)).getMapAsync(m -> map[0] = m);
        // Waits until the map has opened an info window for the chosen place.
        TestApp.waitFor(() -> map[0] != null && map[0].getInfoWindow() != null);
        assertEquals("#2 Lakeside Cafe", ((TextView) map[0].getInfoWindow().findViewById(R.id.xcampusmap_marker_item_title)).getText());
    }
}
