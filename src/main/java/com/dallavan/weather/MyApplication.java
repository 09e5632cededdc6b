package com.dallavan.weather;

import android.app.Application;

import com.bstech.weatherlib.WeatherConfig;
import com.dallavan.weather.util.AppPrefs;

/**
 * Holds the app-wide premium flag and the weather library's config; the first launch asks
 * MainActivity to open the unit setup screen.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public static boolean isPremium;
    public static WeatherConfig weatherConfig = new WeatherConfig(24, 10);

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs prefs = AppPrefs.getInstance();
        // Only the first launch sets SETUP_UNIT_VALUE, so the unit setup screen is asked for once;
        // FIRST_LAUNCH_APP is then cleared.
        if (prefs.getBoolean(AppPrefs.FIRST_LAUNCH_APP, true)) {
            prefs.setBoolean(AppPrefs.SETUP_UNIT_VALUE, true);
            prefs.setBoolean(AppPrefs.FIRST_LAUNCH_APP, false);
        }
        // Read once per process start.
        isPremium = prefs.getBoolean(AppPrefs.IS_PREMIUM, false);
    }
}
