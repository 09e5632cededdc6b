/*
 * Tests WeatherNotifier in two parts. The first covers the ongoing weather notification's layouts
 * and status-bar icon for each notification_position style. The second covers the warning
 * notification built from current weather and one hourly forecast. The first test loads hourly and
 * daily forecasts for a fixed location and waits for both, because an expanded style reads the
 * daily list. Warnings are read back from NotificationManager by the id 321, and rendered views
 * are read with draw and textOf from WeatherNotificationTest.
 */
package com.dallavan.weather.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.loader.DailyForecastLoader;
import com.bstech.weatherlib.loader.HourlyForecastLoader;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.MyApplication;
import com.weather.nabilbnh.R;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static com.dallavan.weather.services.WeatherNotificationTest.draw;
import static com.dallavan.weather.services.WeatherNotificationTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherNotifierTest extends AppTestBase {
    @Test
    public void eachStyleShowsItsLayoutsAndTheStatusBarIconItsTemperature() {
        LocationModel home = new LocationModel(21.03, 105.85);
        HourlyForecastLoader.load(app, home, MyApplication.weatherConfig);
        DailyForecastLoader.load(app, home, MyApplication.weatherConfig);
        pump(() -> WeatherRepository.getDailyForecasts(app) != null && WeatherRepository.getHourlyForecasts(app) != null);
        prefs.setBoolean("is_celsius_unit", true);
        CurrentWeather weather = new CurrentWeather();
        // -5.4 °C is shown as -5, and the small icon expected for it is ft5.
        weather.temperature = -5.4;
        // Each row holds the style value, its collapsed layout, and its expanded layout or 0 for
        // none. Style 9 lies outside 0 to 3 and must fall back to the first style's layout.
        int[][] styles = {{0, R.layout.weather_notification_1, 0}, {1, R.layout.weather_notification_2, 0},
                {2, R.layout.weather_notification_3, R.layout.weather_notification_3_expanded},
                {3, R.layout.weather_notification_3, R.layout.weather_notification_4_expanded},
                {9, R.layout.weather_notification_1, 0}};
        for (int[] style : styles) {
            prefs.setInt("notification_position", style[0]);
            Notification notification = new WeatherNotifier(app).buildWeatherNotification(weather, false);
            assertEquals(style[1], notification.contentView.getLayoutId());
            assertEquals(style[2], notification.bigContentView == null ? 0 : notification.bigContentView.getLayoutId());
            assertEquals(R.drawable.ft5, notification.getSmallIcon().getResId());
            if (style[0] == 2) {
                // dateTime is in seconds, so multiplying by 1000 gives the milliseconds that
                // SimpleDateFormat needs for the short weekday name.
                long fifthDay = WeatherRepository.getDailyForecasts(app).get(4).dateTime * 1000;
                assertEquals(new SimpleDateFormat("EEE").format(fifthDay),
                        textOf(draw(app, notification.bigContentView), R.id.text_daily_5));
            }
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Text of the warning that the weather gives, null when none is posted. */
    private String warn(double temperature, int rainProbability) {
        // Clears earlier notifications so that a missing warning reads as null rather than as a
        // previous one.
        manager().cancelAll();
        CurrentWeather weather = new CurrentWeather();
        weather.temperature = temperature;
        HourlyForecast hour = new HourlyForecast();
        hour.rainProbability = rainProbability;
        new WeatherNotifier(app).showWeatherWarning(weather, hour);
        // 321 is the notification id the warning is posted under.
        Notification warning = shadowOf(manager()).getNotification(321);
        return warning == null ? null : warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void warningListsEachEnabledWarningWhoseThresholdIsMet() {
        String coat = app.getString(R.string.msg_need_coat);
        // At 0 degrees and 50% rain, the umbrella (with its rain line), coat and low-temperature
        // messages all fire, in that order, joined by newlines. At 35 degrees with 49% rain, only
        // the high-temperature message remains, so 50% reaches the umbrella threshold and 49% does
        // not.
        assertEquals(app.getString(R.string.msg_need_umbrella) + "\nChance of rain: 50%\n" + coat + "\n"
                + app.getString(R.string.msg_low_temperature), warn(0, 50));
        assertEquals(app.getString(R.string.msg_high_temperature), warn(35, 49));
        // 17 degrees with 49% rain meets no threshold, so nothing is posted.
        assertNull(warn(17, 49));
        prefs.setBoolean("enable_umbrella", false);
        prefs.setBoolean("enable_low_temp", false);
        // With the umbrella and low-temperature warnings off, -10 degrees and 90% rain leave only
        // the coat line.
        assertEquals(coat, warn(-10, 90));
    }

    @Test
    public void warningSoundsAndVibratesAsSet() {
        warn(0, 0);
        // Sound and vibration are read from the channel the warning was posted on, because
        // channels carry those settings on the Android versions that have them.
        NotificationChannel channel = manager().getNotificationChannel(shadowOf(manager()).getNotification(321).getChannelId());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
        prefs.setBoolean("enable_notification_ringtone", false);
        prefs.setBoolean("enable_notification_vibrate", false);
        // After both flags are turned off, the next warning must use a channel with no sound and
        // no vibration.
        warn(0, 0);
        channel = manager().getNotificationChannel(shadowOf(manager()).getNotification(321).getChannelId());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
    }
}
