/*
 * Checks the campus map module through Google Maps objects under Robolectric. It covers the pins
 * placed for the buildings, the list mode grouped by campus, choosing one building, the
 * info-window dialog and its directions intent, and a single place passed in from another screen.
 * Two helpers get the GoogleMap from the fragment and read marker titles in marker order.
 */
package com.talredex.Mirivex.XCampusMap;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tap;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CampusMapTest {

    private static GoogleMap map(CampusMap activity) {
        // A one-element array lets the getMapAsync lambda store the map, since a lambda may only
        // capture effectively final locals; waitFor then polls until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.xcampusmap_campusmap_map))
                .getMapAsync(m -> map[0] = m);
        TestApp.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static List<String> pins(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void buildingsOfEachCampusAreListedAndPinned() {
        CampusMap campusMap = open(7);
        GoogleMap map = map(campusMap);
        TestApp.waitFor(() -> !map.getMarkers().isEmpty());
        // Marker order is part of the check, because List.of equality compares element by element.
        assertEquals(List.of("Harlan Library", "Corran Arena", "Beckett Hall"), pins(map));

        tap(campusMap, "List");
        waitForText(campusMap, "Lakeside Campus");
        String shown = TestApp.texts(campusMap);
        // indexOf on the joined screen text checks order: Beckett Hall before Corran Arena, and
        // Lakeside Campus listed before Orvin Boathouse.
        assertTrue(shown, shown.indexOf("Beckett Hall") < shown.indexOf("Corran Arena")
                && shown.indexOf("Lakeside Campus") < shown.indexOf("Orvin Boathouse"));

        tap(campusMap, "Orvin Boathouse");
        // Choosing a building re-pins the map with the Lakeside entries and moves the camera
        // target to latitude 41.6131, the same figure the directions intent carries below.
        assertEquals(List.of("Lakeside Campus", "Orvin Boathouse", "Lakeside Commons"), pins(map));
        assertEquals(41.6131, map.getCameraPosition().target.latitude, 1e-6);

        // Marker index 1 is Orvin Boathouse, per the pin list just asserted; its info window opens
        // a dialog showing the address.
        map.clickInfoWindow(map.getMarkers().get(1));
        TestApp.idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(details).getMessage().toString().contains("5 Shore Road"));
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent directions = shadowOf(campusMap).getNextStartedActivity();
        assertTrue(directions.getDataString().startsWith("geo:41.6131,-87.8250"));
    }

    @Test
    public void aPlaceFromAnotherModuleIsPinnedAlone() {
        TestApp.startServers();
        // Coordinates arrive as string extras. The map shows only that one place, and its camera
        // target's longitude matches the parsed -87.7011.
        CampusMap campusMap = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), CampusMap.class)
                .putExtra("Latitude", "41.5018").putExtra("Longitude", "-87.7011").putExtra("LocationName", "Harlan Library"));
        GoogleMap map = map(campusMap);
        TestApp.waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(List.of("Harlan Library"), pins(map));
        assertEquals(-87.7011, map.getCameraPosition().target.longitude, 1e-6);
    }
}
