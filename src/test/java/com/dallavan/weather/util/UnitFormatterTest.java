/*
 * Checks UnitFormatter's conversions from stored metric values into the units chosen in AppPrefs.
 * The defaults are Fahrenheit, miles and inches until the Celsius, km and mm flags are set.
 */
package com.dallavan.weather.util;

import com.dallavan.weather.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitFormatterTest extends AppTestBase {
    @Test
    public void temperatureIsFahrenheitUntilCelsiusIsChosenAndTruncated() {
        // The value is converted, then truncated: 21.7*1.8+32 = 71.06 gives 71, and -1.5 gives
        // 29.3, so 29.
        assertEquals(71, UnitFormatter.toUserTemperature(21.7));
        assertEquals(29, UnitFormatter.toUserTemperature(-1.5));
        prefs.setBoolean(AppPrefs.IS_CELSIUS_UNIT, true);
        assertEquals(21, UnitFormatter.toUserTemperature(21.7));
    }

    @Test
    public void distanceSpeedPressureAndPrecipitationConvertToTheChosenUnit() {
        assertEquals("6.2 mi", UnitFormatter.formatDistance(10));
        assertEquals("0.4 in", UnitFormatter.formatPrecipitation(10));
        prefs.setBoolean(AppPrefs.IS_KM_UNIT, true);
        prefs.setBoolean(AppPrefs.IS_MM_UNIT, true);
        assertEquals("10.0 km", UnitFormatter.formatDistance(10));
        assertEquals("10.0 mm", UnitFormatter.formatPrecipitation(10));

        // Index i is the SPEED_UNIT value. kph and km/h differ only in their label, and 36 km/h
        // divided by 3.6 is 10.0 m/s.
        String[] speeds = {"36.0 kph", "22.4 mph", "36.0 km/h", "10.0 m/s", "19.4 knots", "32.8 ft/s"};
        for (int unit = 0; unit < speeds.length; unit++) {
            prefs.setInt(AppPrefs.SPEED_UNIT, unit);
            assertEquals(speeds[unit], UnitFormatter.formatSpeed(36));
        }
        // Index i is the PRESSURE_UNIT value. Index 0 keeps two decimals, and 1013.25 mb is 760.0
        // mmHg.
        String[] pressures = {"1013.25 mb", "29.9 inHg", "14.7 psi", "1.0 b", "760.0 mmHg"};
        for (int unit = 0; unit < pressures.length; unit++) {
            prefs.setInt(AppPrefs.PRESSURE_UNIT, unit);
            assertEquals(pressures[unit], UnitFormatter.formatPressure(1013.25));
        }
    }
}
