/*
 * A fresh launch shows the unit setup, and the test picks one option per switch and checks the six
 * stored prefs. It goes on through a refused permission to the main screen, then launches again to
 * see the setup skipped.
 */
package com.dallavan.weather.ui;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.bstech.weatherlib.data.WeatherRepository;
import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstLaunchTest extends AppTestBase {
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    @Test
    public void unitSetupStoresTheSixChoicesAndOnlyTheFirstLaunchShowsIt() {
        MainActivity activity = launch().get();
        assertTrue(shown(activity) instanceof SetupUnitValueFragment);
        // Each pair is a switch group and the index of the child clicked; the getter defaults
        // differ from the expected values, so a missing write shows.
        int[][] picks = {{R.id.switch_temperature, 0}, {R.id.switch_time_format, 1}, {R.id.switch_distance, 0},
                {R.id.switch_speed, 4}, {R.id.switch_pressure, 1}, {R.id.switch_precipitation, 0}};
        for (int[] pick : picks) {
            ((ViewGroup) activity.findViewById(pick[0])).getChildAt(pick[1]).performClick();
        }
        assertEquals("true true true 4 1 true", prefs.getBoolean("is_celsius_unit", false) + " "
                + prefs.getBoolean("is_24h_format", false) + " " + prefs.getBoolean("is_km_unit", false) + " "
                + prefs.getInt("speed_unit", 2) + " " + prefs.getInt("pressure_unit", 0) + " "
                + prefs.getBoolean("is_mm_unit", false));
        activity.findViewById(R.id.btn_next).performClick();
        answerPermission(false);
        pump(() -> shown(activity) instanceof MainFragment && text(activity, R.id.text_temperature).length() > 0);
        // Celsius was chosen, so the stored value is only truncated: 21.7 shows as 21°.
        assertEquals((int) WeatherRepository.getCurrentWeather(app).temperature + "°", text(activity, R.id.text_temperature));

        // Prefs persist within the test, so the second launch goes straight to MainFragment.
        assertTrue(shown(launch().get()) instanceof MainFragment);
    }
}
