/*
 * Opens the weather screen with 14 and waits for a station name. It then checks the screen's
 * joined text for each station's readings and the forecast rows, once with the stub feed's default
 * and once in Celsius.
 */
package com.talredex.Mirivex.Weather;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.Weather.Activity.Weather;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * FeedServer.celsius is static and outlives a test, so it goes back to "0" after each one.
     * Without this, a Celsius run would carry over into later tests.
     */
    @After
    public void fahrenheitAgain() {
        FeedServer.celsius = "0";
    }

    @Test
    public void eachStationShowsItsConditionsAndForecast() {
        Weather weather = open(14);
        // The text is read only after this name is shown, so the checks never run against a screen
        // the feed hasn't filled.
        waitForText(weather, "Straxis Lakeside Campus");
        String shown = TestApp.texts(weather);
        // 72°F: the dew point; 44°F: the wind chill; a forecast row per day, "NA" where no chance of rain is given
        assertTrue(shown, shown.contains("Straxis Main Campus\n72°F\nDew Point\n51°\n48%\n8 mph"));
        assertTrue(shown, shown.contains("Straxis Lakeside Campus\n44°F\nWind Chill\n38°\n81%\n14 mph"));
        assertTrue(shown, shown.contains("Wednesday\nApr 15\nNA\n50°\n68°"));
        assertTrue(shown, shown.contains("14 mph\n6:50 AM\n7:30 PM"));
    }

    @Test
    public void aConfigInCelsiusShowsDegreesCelsius() {
        FeedServer.celsius = "1";
        Weather weather = open(14);
        waitForText(weather, "Straxis Lakeside Campus");
        String shown = TestApp.texts(weather);
        // The main-campus reading of 72°F in the other test shows here as 22°C. The forecast's 50°
        // and 68° become 10° and 20°.
        assertTrue(shown, shown.contains("Straxis Main Campus\n22°C\nWind Chill\nN/A\n48%\n8 mph"));
        assertTrue(shown, shown.contains("Wednesday\nApr 15\nNA\n10°\n20°"));
    }
}
