/*
 * Turns metric values into text in the units chosen in AppPrefs, converting and rounding to one
 * decimal whenever the chosen unit isn't the metric one. Inputs are taken as Celsius, kilometres,
 * km/h, millibars and millimetres: the metric branches print the value unchanged, and each
 * converter multiplies from that unit.
 */
package com.dallavan.weather.util;

import android.content.Context;

import com.weather.nabilbnh.R;

public class UnitFormatter {

    /**
     * Both branches drop the fraction toward zero. With Celsius on, 21.7 gives 21 and -3.6 gives
     * -3; otherwise 21.7 becomes 71.06 and then 71. When no setting is stored, Fahrenheit is used.
     */
    public static int toUserTemperature(double temp) {
        return AppPrefs.getInstance().getBoolean(AppPrefs.IS_CELSIUS_UNIT, false) ?
                (int) temp : toFahrenheit(temp);
    }

    public static String getTemperatureUnitLabel(Context context){
        return context.getString(AppPrefs.getInstance().getBoolean(AppPrefs.IS_CELSIUS_UNIT, false) ? R.string._doC : R.string._doF);
    }

    public static String formatDistance(double value) {
        // The km branch prints the raw double without rounding, while miles are rounded: 10 km
        // gives "10.0 km" or "6.2 mi".
        return AppPrefs.getInstance().getBoolean(AppPrefs.IS_KM_UNIT, false) ?
                value + " km" : toMiles(value) + " mi";
    }

    public static String formatSpeed(double value) {
        switch (AppPrefs.getInstance().getInt(AppPrefs.SPEED_UNIT, 2)) {
            // Cases 0 and 2 both print the km/h value unchanged and differ only in their suffix.
            // For example, 36 km/h shows as 22.4 mph, 10.0 m/s, 19.4 knots or 32.8 ft/s.
            case 0:
                return value + " kph";
            case 1:
                return toMph(value) + " mph";
            case 2:
                return value + " km/h";
            case 3:
                return toMetersPerSecond(value) + " m/s";
            case 4:
                return toKnots(value) + " knots";
            case 5:
                return toFeetPerSecond(value) + " ft/s";
            default:
                return value + " km/h";
        }
    }

    public static String formatPressure(double value) {
        switch (AppPrefs.getInstance().getInt(AppPrefs.PRESSURE_UNIT, 0)) {
            // For example, 1013 mb gives 29.9 inHg, 14.7 psi, 1.0 b and 759.8 mmHg.
            case 0:
                return value + " mb";
            case 1:
                return toInHg(value) + " inHg";
            case 2:
                return toPsi(value) + " psi";
            case 3:
                return toBar(value) + " b";
            case 4:
                return toMmHg(value) + " mmHg";
            default:
                return value + " mb";
        }
    }

    public static String formatPrecipitation(double value) {
        // For example, 5 mm shows as 0.2 in.
        return AppPrefs.getInstance().getBoolean(AppPrefs.IS_MM_UNIT, false) ?
                value + " mm" : toInches(value) + " in";
    }

    private static double toMiles(double value) {
        return roundToOneDecimal(value * 0.621371192);
    }

    private static double toMetersPerSecond(double value) {
        return roundToOneDecimal(value * 1000 / 3600);
    }

    /**
     * Speed in km/h converts to mph with the same factor as km to miles.
     */
    private static double toMph(double value) {
        return toMiles(value);
    }

    private static double toKnots(double value) {
        return roundToOneDecimal(value * 0.539956803);
    }

    private static double toFeetPerSecond(double value) {
        return roundToOneDecimal(value * 0.91134442);
    }

    private static double toMmHg(double value) {
        return roundToOneDecimal(value * 0.750062);
    }

    private static double toInHg(double value) {
        return roundToOneDecimal(value * 0.0295301);
    }

    private static double toPsi(double value) {
        return roundToOneDecimal(value * 0.0145037738);
    }

    private static double toBar(double value) {
        return roundToOneDecimal(value * 1.E-3);
    }

    private static double toInches(double value) {
        return roundToOneDecimal(value * 0.0393700787);
    }

    /**
     * Math.round rounds half up toward positive infinity, so 6.25 becomes 6.3 but -0.25 becomes
     * -0.2.
     */
    private static double roundToOneDecimal(double value) {
        return (Math.round(value * 10)) / 10.0;
    }

    private static int toFahrenheit(double value) {
        return (int) (value * 1.8 + 32);
    }
}
