/*
 * Stores the app's settings as key-value pairs in one private SharedPreferences file,
 * "weather_pref", reached through a lazily created shared instance. The string constants are the
 * keys. Callers pass each key with its own default to a typed getter, so the default lives at each
 * call site rather than here. Each setter writes a single key, which takes effect in memory at
 * once while the disk write runs in the background.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.weather.MyApplication;

public class AppPrefs {
    private static final String PREF_NAME = "weather_pref";
    public static final String FIRST_LAUNCH_APP = "first_launch_app";
    public static final String REQUEST_ENABLE_GPS = "request_enable_gps";
    public static final String ENABLE_NOTIFICATION = "enable_notification";
    public static final String IS_CELSIUS_UNIT = "is_celsius_unit";
    public static final String IS_24H_FORMAT = "is_24h_format";
    public static final String IS_KM_UNIT = "is_km_unit";
    /**
     * Holds an int read by UnitFormatter.formatSpeed: 0 kph, 1 mph, 2 km/h, 3 m/s, 4 knots, 5
     * ft/s. A missing or unknown value formats as km/h.
     */
    public static final String SPEED_UNIT = "speed_unit";
    /**
     * Holds an int read by UnitFormatter.formatPressure: 0 mb, 1 inHg, 2 psi, 3 bar, 4 mmHg. A
     * missing or unknown value formats as mb.
     */
    public static final String PRESSURE_UNIT = "pressure_unit";
    public static final String IS_MM_UNIT = "is_mm_unit";
    public static final String CUR_LOCATION_NAME = "cur_location_name";
    public static final String CUR_CITY_NAME = "cur_city_name";
    public static final String HOME_LOCATION_MODEL = "home_location_model";
    public static final String LAST_TIME_GET_HOME_LOCATION = "last_time_get_home_location";
    public static final String SETUP_UNIT_VALUE = "setup_unit_value";
    public static final String LANGUAGE = "language";
    /**
     * -1 means a custom background bitmap; 0..13 index the built-in wallpapers.
     */
    public static final String WALLPAPER_NUMBER = "wallpaper_number";
    public static final String LAST_INTERVAL_TIME = "last_interval_time";
    public static final String DISPLAY_COUNT = "display_count";
    public static final String IS_PREMIUM = "is_premium";
    public static final String LAST_TIME_UPDATE = "last_time_update";

    public static final String DEFAULT_LOCATION_POSITION = "default_location_position";
    public static final String DEFAULT_LOCATION_MODEL = "default_location_model";
    /**
     * Holds an int that WeatherNotifier maps to a notification layout. 1, 2 and 3 each select
     * their own layout, with 2 and 3 adding an expanded daily or hourly view; any other value
     * falls back to the first layout.
     */
    public static final String NOTIFICATION_POSITION = "notification_position";
    public static final String ENABLE_WARNING_NOTIFICATION = "enable_warning_notification";
    public static final String ENABLE_UMBRELLA = "enable_umbrella";
    /**
     * Rain-probability percentage at or above which WeatherNotifier adds the umbrella line; it is
     * read with a default of 50.
     */
    public static final String VALUE_UMBRELLA = "value_umbrella";
    public static final String ENABLE_COAT = "enable_coat";
    /**
     * The coat, low and high thresholds are compared with the current temperature as stored. Coat
     * and low fire at or below their value (defaults 16 and 0), and high fires at or above its
     * value (default 35).
     */
    public static final String VALUE_COAT_TEMP = "value_coat_temp";
    public static final String ENABLE_LOW_TEMP = "enable_low_temp";
    public static final String VALUE_LOW_TEMP = "value_low_temp";
    public static final String ENABLE_HIGH_TEMP = "enable_high_temp";
    public static final String VALUE_HIGH_TEMP = "value_high_temp";
    public static final String ENABLE_NOTIFICATION_RINGTONE = "enable_notification_ringtone";
    public static final String ENABLE_NOTIFICATION_VIBRATE = "enable_notification_vibrate";
    public static final String WARNING_TIME_OF_DAY = "warning_time_of_day";
    public static final String WARNING_TIME_REPEAT = "warning_time_repeat";
    public static final String ALARM_TIME_OF_DAY = "alarm_time_of_day";
    public static final String TIME_NOTIFY_WARNING = "time_notify_warning";
    public static final String NEW_WARNING_FEATURE = "new_warning_feature";
    public static final String NEW_WIDGETS_FEATURE = "new_widgets_feature";
    public static final String LAUNCH_APP_COUNT = "launch_app_count";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppPrefs instance;
    private SharedPreferences preferences;

    /**
     * Opens the file through the application-wide context from MyApplication, so no Activity
     * context is held.
     */
    public AppPrefs() {
        preferences = MyApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment can't each create
     * an instance.
     */
    public synchronized static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public void setBoolean(String key, boolean value) {
        // apply() updates the in-memory map before it returns, so a getter called right after sees
        // the new value; the disk write happens asynchronously.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }


}
