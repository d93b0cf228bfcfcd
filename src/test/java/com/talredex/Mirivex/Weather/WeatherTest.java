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
     * FeedServer.celsius is static and outlives the test, so it is reset to Fahrenheit for the
     * tests that follow.
     */
    @After
    public void fahrenheitAgain() {
        FeedServer.celsius = "0";
    }

    @Test
    public void eachStationShowsItsConditionsAndForecast() {
        Weather weather = open(14);
        // Lakeside is the second station shown, so once its name appears, both stations are in the
        // texts read next.
        waitForText(weather, "Straxis Lakeside Campus");
        String shown = TestApp.texts(weather);
        // 72°F: the dew point; 44°F: the wind chill; a forecast row per day, "NA" where no chance of rain is given
        assertTrue(shown, shown.contains("Straxis Main Campus\n51°\n48%\nDew Point"));
        assertTrue(shown, shown.contains("72°F\n8 mph"));
        assertTrue(shown, shown.contains("Straxis Lakeside Campus\n38°\n81%\nWind Chill"));
        assertTrue(shown, shown.contains("Apr 15\nWednesday\n68°\n50°\nNA"));
        assertTrue(shown, shown.contains("6:50 AM\n7:30 PM\n44°F\n14 mph"));
    }

    @Test
    public void aConfigInCelsiusShowsDegreesCelsius() {
        FeedServer.celsius = "1";
        Weather weather = open(14);
        waitForText(weather, "Straxis Lakeside Campus");
        String shown = TestApp.texts(weather);
        // 72°F is 22°C, since (72 − 32) × 5/9 ≈ 22.2. The forecast follows the same way: 68°F is
        // 20°C and 50°F is 10°C.
        assertTrue(shown, shown.contains("22°C\n8 mph"));
        assertTrue(shown, shown.contains("Apr 15\nWednesday\n20°\n10°\nNA"));
    }
}
