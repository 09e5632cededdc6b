/*
 * Robolectric tests that place all seven home-screen widget providers through a shadow
 * AppWidgetManager, drive the app or its service with launches, broadcasts and button clicks, then
 * read the text and visibility of each widget's drawn views. Expected values are rebuilt from the
 * weather cache files with the same date and temperature formats, so the tests follow whatever
 * weather was loaded rather than fixed numbers. placeAll sets the shared launcher and widget ids,
 * so each test calls it before text or visibility.
 */
package com.dallavan.weather.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.util.UnitFormatter;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registered for the whole class, so every AppWidgetProvider built in these tests gets the shadow.
 */
@Config(shadows = HomeWidgetsTest.ExplicitBroadcast.class)
public class HomeWidgetsTest extends AppTestBase {
    /**
     * Robolectric hands a broadcast naming one provider to every receiver whose filter has the
     * action; Android delivers it to the named provider only, as here.
     */
    @Implements(AppWidgetProvider.class)
    public static class ExplicitBroadcast extends ShadowBroadcastReceiver {
        /**
         * The provider being shadowed; its class name is compared with the broadcast's target.
         */
        @RealObject private AppWidgetProvider provider;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            ComponentName target = intent.getComponent();
            // A null component means an implicit broadcast such as the minute tick, which still
            // reaches every provider; an explicit one reaches only the provider whose class it
            // names.
            if (target == null || target.getClassName().equals(provider.getClass().getName())) {
                super.onReceive(context, intent, abort);
            }
        }
    }

    /**
     * Null until placeAll runs, so text and visibility fail with a NullPointerException before
     * that.
     */
    private ShadowAppWidgetManager launcher;
    /**
     * Ids returned by createWidget, one per provider class, used to look up each widget's drawn
     * view.
     */
    private int w4x1, w4x2, w4x4, bg1, bg2, daily, hourly;

    /**
     * Creating the widgets binds each provider to its layout; the first test does this before
     * launch and checks the still-empty temperature.
     */
    private void placeAll() {
        launcher = shadowOf(AppWidgetManager.getInstance(app));
        w4x1 = launcher.createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        w4x2 = launcher.createWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        w4x4 = launcher.createWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        bg1 = launcher.createWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        bg2 = launcher.createWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        daily = launcher.createWidget(WeatherWidgetDaily.class, R.layout.weather_widget_daily);
        hourly = launcher.createWidget(WeatherWidgetHourly.class, R.layout.weather_widget_hourly);
    }

    private String text(int widget, int id) {
        // The cast assumes the id is a TextView in the widget's current view; any other view type
        // throws ClassCastException.
        return ((TextView) launcher.getViewFor(widget).findViewById(id)).getText().toString();
    }

    private int visibility(int widget, int id) {
        return launcher.getViewFor(widget).findViewById(id).getVisibility();
    }

    /** The text matches the pattern at this minute or the one before (the widget drew it a moment ago). */
    private static void assertNow(String pattern, String actual) {
        // Read once so both accepted strings come from the same instant: a clock drawn at 10:59:59
        // and read at 11:00:00 matches "10:59", the minute before.
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        assertTrue(actual, Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 60000)))
                .contains(actual));
    }

    private static String temp(double value) {
        // Forecast rows and max/min show the degree sign without the unit label; the current
        // temperature check instead appends getTemperatureUnitLabel.
        return UnitFormatter.toUserTemperature(value) + "°";
    }

    /** Sends the launcher's "first widget placed" and the minute tick; the service's tick receiver answers. */
    private void enableAndTick() {
        // Calls onReceive directly on one provider, so the ExplicitBroadcast shadow is not
        // involved; pump then waits until the service field is set.
        AppWidgetProvider provider = launcher.getAppWidgetProviderFor(w4x1);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        pump(() -> service != null);
        tick();
    }

    private void tick() {
        // An implicit broadcast with no component, so the shadow passes it to every provider and
        // registered receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // A zero duration runs only the tasks already due, without moving the clock.
        idleFor(Duration.ZERO);
    }

    @Test
    public void placedWidgetsShowTheWeatherLoadedByTheApp() {
        pastFirstLaunch();
        placeAll();
        // Nothing has been loaded yet, so the widget's temperature is empty.
        assertEquals("", text(w4x1, R.id.text_temperature));
        launch();
        answerPermission(false);
        // The widgets fill at different moments, so the wait needs text in each of the four widget
        // kinds checked.
        pump(() -> text(w4x1, R.id.text_temperature).length() > 0 && text(daily, R.id.text_daily_1).length() > 0
                && text(hourly, R.id.text_hourly_1).length() > 0 && text(w4x4, R.id.text_hourly_1).length() > 0);

        // Reads the same cache files the app wrote, so every expected value below follows the data
        // that was loaded.
        CurrentWeather now = WeatherRepository.getCurrentWeather(app);
        String unit = UnitFormatter.getTemperatureUnitLabel(app);
        // The five widgets with a clock; the daily and hourly widgets are checked through their
        // forecast rows.
        for (int widget : new int[]{w4x1, w4x2, w4x4, bg1, bg2}) {
            assertNow("h:mm", text(widget, R.id.text_time));
            assertNow("a", text(widget, R.id.text_am_pm));
            // startsWith, because the text may go on after the unit, as bg2's ends with " -
            // Hanoi".
            assertTrue(text(widget, R.id.text_temperature).startsWith(UnitFormatter.toUserTemperature(now.temperature) + unit));
            assertEquals(now.description, text(widget, R.id.text_weather));
            assertEquals(View.GONE, visibility(widget, R.id.pb_loading));
            assertEquals(View.VISIBLE, visibility(widget, R.id.btn_reload));
        }
        // The quoted ' | Hanoi' is a literal in the SimpleDateFormat pattern: this widget puts the
        // city after the date.
        assertNow("EEE, MMM dd' | Hanoi'", text(w4x1, R.id.text_date));
        assertNow("EEEE, MMMM dd", text(w4x2, R.id.text_date));
        assertEquals("Hanoi", text(w4x2, R.id.text_location));
        assertNow("EEE, MMM dd, yyyy", text(w4x4, R.id.text_date));
        assertEquals("Hanoi", text(w4x4, R.id.text_location));
        assertNow("EEEE", text(bg1, R.id.text_date));
        assertNow("MMMM dd", text(bg1, R.id.text_day));
        assertEquals("Hanoi", text(bg1, R.id.text_location));
        assertNow("EEEE, MMMM dd", text(bg2, R.id.text_date));
        assertTrue(text(bg2, R.id.text_temperature).endsWith(" - Hanoi"));
        assertEquals(temp(now.tempMax) + " / " + temp(now.tempMin), text(bg2, R.id.text_temp_max_min));

        DailyForecast day = WeatherRepository.getDailyForecasts(app).get(0);
        // dateTime is in epoch seconds; times 1000 gives the milliseconds Date expects.
        String dayName = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(day.dateTime * 1000L));
        assertEquals(dayName, text(daily, R.id.text_daily_1));
        assertEquals(temp(day.tempMin) + " | " + temp(day.tempMax), text(daily, R.id.text_temp_daily_1));
        assertEquals(dayName, text(w4x4, R.id.text_daily_1));
        // The 4x4 widget shows max before min, the reverse of the daily widget's row.
        assertEquals(temp(day.tempMax) + " | " + temp(day.tempMin), text(w4x4, R.id.text_temp_daily_1));

        HourlyForecast hour = WeatherRepository.getHourlyForecasts(app).get(0);
        String hourText = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(hour.dateTime * 1000L));
        assertEquals(hourText, text(hourly, R.id.text_hourly_1));
        assertEquals(temp(hour.temperature), text(hourly, R.id.text_temp_hourly_1));
        assertEquals(hourText, text(w4x4, R.id.text_hourly_1));
    }

    @Test
    public void widgetsNameTheCityFoundByGps() {
        pastFirstLaunch();
        placeAll();
        Address paris = new Address(Locale.US);
        paris.setLocality("Paris");
        paris.setCountryName("France");
        // Every reverse lookup on the shadow Geocoder now answers this one address, whose locality
        // the widgets should show.
        shadowOf(new Geocoder(app)).setFromLocation(Collections.singletonList(paris));
        grantLocation(48.8566, 2.3522);
        launch();
        simulateLocation(48.8566, 2.3522);
        // Only w4x2 is waited for; the other location checks follow without waiting, so they need
        // all widgets redrawn by then.
        pump(() -> text(w4x2, R.id.text_temperature).length() > 0);
        assertEquals("Paris", text(w4x2, R.id.text_location));
        assertEquals("Paris", text(bg1, R.id.text_location));
        assertTrue(text(w4x1, R.id.text_date).endsWith(" | Paris"));
        assertEquals("Paris", text(w4x4, R.id.text_location));
    }

    @Test
    public void networkLocationRequestEndsWithTheService() {
        // No pastFirstLaunch or launch here: the service is started only through enableAndTick.
        placeAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        enableAndTick();
        // No fix is known yet, so the service asks the network provider for one; none arrives.
        pump(() -> !shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
        service.destroy();
        // Ending the service must remove its pending request, leaving no update listener.
        assertEquals(0, shadowOf(lm).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void reloadButtonShowsTheSpinnerUntilTheWeatherIsIn() {
        placeAll();
        enableAndTick();
        pump(() -> text(w4x1, R.id.text_temperature).length() > 0 && text(daily, R.id.text_daily_1).length() > 0);
        // Kept to show that a reload served from the cache leaves the daily row's text as it was.
        String dailyRow = text(daily, R.id.text_temp_daily_1);

        // Weather fetched less than a minute ago: the service redraws from the cache half a second later.
        launcher.getViewFor(w4x1).findViewById(R.id.btn_reload).performClick();
        // Only the click itself runs; the half-second redraw is still pending, so each spinner
        // shows in place of its reload button.
        idleFor(Duration.ZERO);
        for (int widget : new int[]{w4x1, w4x2, w4x4, bg1, bg2}) {
            assertEquals(View.VISIBLE, visibility(widget, R.id.pb_loading));
            assertEquals(View.GONE, visibility(widget, R.id.btn_reload));
        }
        assertEquals(dailyRow, text(daily, R.id.text_temp_daily_1));
        // A minute tick while loading redraws only the clock: the spinner stays.
        tick();
        assertEquals(View.VISIBLE, visibility(w4x1, R.id.pb_loading));
        // One second passes the half-second delay, so the cached redraw runs and the button
        // returns.
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(w4x1, R.id.pb_loading));
        assertEquals(View.VISIBLE, visibility(w4x1, R.id.btn_reload));

        // Older weather: the reload fetches it again.
        File cache = new File(WeatherRepository.getCacheDir(app), "home_current.json");
        // Back-dated by 5 × 60000 = 300000 ms, past the one-minute limit; setLastModified returns
        // false on failure, hence the assert.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 5 * 60000));
        long before = cache.lastModified();
        // The click is on bg1 rather than w4x1, so the reload is started from a different widget
        // than before.
        launcher.getViewFor(bg1).findViewById(R.id.btn_reload).performClick();
        // A newer modified time shows the cache file was rewritten by a fresh fetch.
        pump(() -> cache.lastModified() > before && visibility(bg1, R.id.pb_loading) == View.GONE);
        assertEquals(View.VISIBLE, visibility(bg1, R.id.btn_reload));
    }

    @Test
    public void minuteTickWithinHalfAnHourRedrawsOnlyTheClocks() {
        placeAll();
        enableAndTick();
        pump(() -> text(hourly, R.id.text_hourly_1).length() > 0 && text(w4x1, R.id.text_temperature).length() > 0);
        String hourSlot = text(hourly, R.id.text_hourly_1);
        // A 12-hour slot ends in AM or PM, so it can later show the hourly widget was not redrawn
        // in the 24-hour clock.
        assertTrue(hourSlot, hourSlot.endsWith("M"));

        // 29 minutes after the last load: only the clocks change, here to the 24-hour clock.
        prefs.setBoolean("is_24h_format", true);
        // 29 × 60000 = 1740000 ms, just under half an hour, so the tick takes the clock-only path.
        long lastUpdate = System.currentTimeMillis() - 29 * 60000;
        prefs.setLong("last_time_update", lastUpdate);
        tick();
        for (int widget : new int[]{w4x1, w4x2, w4x4, bg1, bg2}) {
            assertNow("HH:mm", text(widget, R.id.text_time));
            assertEquals(View.GONE, visibility(widget, R.id.text_am_pm));
        }
        // The hourly widget has no clock and is left alone.
        assertEquals(hourSlot, text(hourly, R.id.text_hourly_1));
        // An unchanged last_time_update shows the tick loaded no weather.
        assertEquals(lastUpdate, prefs.getLong("last_time_update", 0));
    }
}
