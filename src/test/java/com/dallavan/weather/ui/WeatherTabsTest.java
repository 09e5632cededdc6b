/*
 * Exercises the three weather tabs of MainFragment against the data WeatherRepository holds. It
 * covers the Today tab's values in the chosen units and its warning rows, the Hourly and Daily
 * lists with their detail dialogs, the °C/°F toolbar switch, and pull to refresh. Each test starts
 * with loadHome, which stores the fragment that the tab and list helpers read. Expected strings
 * are rebuilt from the repository models with the conversions the screens are expected to apply.
 */
package com.dallavan.weather.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.TimeUtils;
import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Today, Hourly and Daily tabs, the °C/°F switch and pull to refresh, on the stand-in's weather. */
public class WeatherTabsTest extends AppTestBase {
    /**
     * Set by loadHome; every helper below reads it, so they all need loadHome to have run first.
     */
    private MainFragment main;

    private View tab(int i) {
        return main.getTabFragment(i).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int tab, int id) {
        return tab(tab).findViewById(id);
    }

    /** Launches past the first launch, refuses the permission (IP location) and waits for all three tabs. */
    private void loadHome() {
        MainActivity activity = launchOnIpLocation();
        main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        // The three tabs fill in independently, so the wait covers all of them; checking only one
        // would let later asserts read empty views.
        pump(() -> text(tab(0), R.id.text_temperature).length() > 0 && text(tab(0), R.id.text_sun).length() > 0
                && list(1, R.id.rv_hourly).getChildCount() > 2 && list(2, R.id.rv_daily).getChildCount() > 0);
    }

    /** Recreates the activity with the detail dialog open, as the system does on rotation; the main screen comes back. */
    private void recreate() {
        // Recreation asks for the location permission again, so the refusal must be answered again
        // before the temperature text comes back.
        controller.recreate();
        answerPermission(false);
        pump(() -> text(controller.get(), R.id.text_temperature).length() > 0);
    }

    @Test
    public void todayShowsConditionInChosenUnitsWithWarnings() {
        prefs.setBoolean("is_celsius_unit", true);
        prefs.setBoolean("is_km_unit", true);
        // Speed unit 3 and pressure unit 4 are m/s and mmHg, matching the expected strings below.
        prefs.setInt("speed_unit", 3);
        prefs.setInt("pressure_unit", 4);
        // Umbrella threshold 0, coat and low-temperature thresholds of -100 and a high threshold
        // of 100 mean only the umbrella warning can show; the visibility loop below checks this.
        prefs.setInt("value_umbrella", 0);
        prefs.setInt("value_coat_temp", -100);
        prefs.setInt("value_low_temp", -100);
        prefs.setInt("value_high_temp", 100);
        loadHome();
        CurrentWeather c = WeatherRepository.getCurrentWeather(app);
        DailyForecast day = WeatherRepository.getDailyForecasts(app).get(0);
        View today = tab(0);
        int[] ids = {R.id.text_temperature, R.id.text_temp_max, R.id.text_temp_min, R.id.text_dew_point, R.id.text_weather,
                R.id.text_wind_direction, R.id.text_humidity, R.id.text_cloud_cover, R.id.text_uv_index,
                R.id.text_visibility, R.id.text_wind_speed, R.id.text_pressure, R.id.text_rain_probability};
        // Speed is held in km/h, so dividing by 3.6 and rounding to one decimal gives m/s, e.g. 36
        // becomes 10.0. Pressure is held in mb, so multiplying by 0.750062 gives mmHg, e.g.
        // 1013.25 becomes 760.0.
        String[] want = {(int) c.temperature + "°", (int) c.tempMax + "°", (int) c.tempMin + "°", (int) c.dewPoint + "°",
                c.description, c.windDirection, c.humidity + "%", c.cloudCover + "%", c.uvIndex + "", c.visibility + " km",
                Math.round(c.windSpeed / 3.6 * 10) / 10.0 + " m/s", Math.round(c.pressure * 0.750062 * 10) / 10.0 + " mmHg",
                app.getString(R.string.rain_probability) + " " + WeatherRepository.getHourlyForecasts(app).get(0).rainProbability + "%"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(today, ids[i]));
        }
        assertEquals(WeatherRepository.getWeatherIcon(app, c.iconCode, false),
                shadowOf(((ImageView) today.findViewById(R.id.icon_weather)).getDrawable()).getCreatedFromResId());
        String zone = TimeZone.getDefault().getID();
        // Only the end of the row is compared, which keeps any leading text out of the check;
        // sunrise and sunset are joined by " / ".
        assertTrue(text(today, R.id.text_sun).endsWith(WeatherRepository.formatTime(null, day.sunrise, zone) + " / "
                + WeatherRepository.formatTime(null, day.sunset, zone)));
        int[] shown = {R.id.need_umbrella, R.id.need_coat, R.id.low_temp_warning, R.id.high_temp_warning, R.id.native_ad_holder};
        for (int i = 0; i < shown.length; i++) {
            // Index 0, the umbrella row, must be the only visible one; the coat row, both
            // temperature warnings and the ad holder stay hidden.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, today.findViewById(shown[i]).getVisibility());
        }
    }

    @Test
    public void hourlyShowsCurrentHourDayHeadersAndOpensDetail() {
        loadHome();
        List<HourlyForecast> hours = WeatherRepository.getHourlyForecasts(app);
        String zone = TimeUtils.getTimeZoneId(hours.get(0).time);
        RecyclerView rv = list(1, R.id.rv_hourly);
        // There is one item more than there are forecasts, because the first hour also appears as
        // the current-hour card at position 0.
        assertEquals(hours.size() + 1, rv.getAdapter().getItemCount());
        View card = rv.getChildAt(0);
        assertEquals(WeatherRepository.formatTime(zone, hours.get(0).time, "h:mm a dd/MM/yyyy"), text(card, R.id.text_time));
        rv.scrollToPosition(3);
        pump(() -> true);
        // Because of the card at position 0, adapter position 3 holds hours.get(2), which the
        // dialog's time and rain values are checked against.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_hour).performClick();
        pump(() -> true);
        DialogHourlyDetail dialog = (DialogHourlyDetail) main.getTabFragment(1).getChildFragmentManager()
                .findFragmentByTag("DialogHourlyDetail");
        assertEquals(WeatherRepository.formatTime(zone, hours.get(2).time, "hh:'00' a"), text(dialog.getView(), R.id.text_date_time));
        assertEquals(hours.get(2).rainProbability + "%", text(dialog.getView(), R.id.text_rain_probability));
        // Recreating with the dialog open checks that the screen survives the restart.
        recreate();
    }

    @Test
    public void dailyShowsOneRowPerDayAndOpensDetailWithSunTimes() {
        loadHome();
        List<DailyForecast> days = WeatherRepository.getDailyForecasts(app);
        String zone = TimeUtils.getTimeZoneId(days.get(0).time);
        RecyclerView rv = list(2, R.id.rv_daily);
        assertEquals(days.size(), rv.getAdapter().getItemCount());
        // The daily list has no extra card, so child 1 corresponds to days.get(1).
        rv.getChildAt(1).performClick();
        pump(() -> true);
        DialogDailyDetail dialog = (DialogDailyDetail) main.getTabFragment(2).getChildFragmentManager()
                .findFragmentByTag("DialogDailyDetail");
        DailyForecast day = days.get(1);
        String device = TimeZone.getDefault().getID();
        assertEquals(WeatherRepository.formatTime(zone, day.time, "EEE, MMM dd"), text(dialog.getView(), R.id.text_date));
        assertEquals(WeatherRepository.formatTime(zone, day.sunrise, device), text(dialog.getView(), R.id.text_sun_rise));
        assertEquals(WeatherRepository.formatTime(zone, day.sunset, device), text(dialog.getView(), R.id.text_sun_set));
        recreate();
    }

    @Test
    public void celsiusSwitchConvertsEveryTab() {
        loadHome();
        CurrentWeather c = WeatherRepository.getCurrentWeather(app);
        HourlyForecast hour = WeatherRepository.getHourlyForecasts(app).get(0);
        DailyForecast day = WeatherRepository.getDailyForecasts(app).get(0);
        // Fahrenheit is the default: the Celsius value times 1.8 plus 32, truncated, e.g. 21.7
        // gives 71.
        assertEquals((int) (c.temperature * 1.8 + 32) + "°", text(tab(0), R.id.text_temperature));
        ViewGroup units = main.getView().findViewById(R.id.switch_temperature);
        // Both halves of the switch must be laid out at the same height.
        assertEquals(units.getChildAt(1).getHeight(), units.getChildAt(0).getHeight());
        // Child 0 is the °C half; after it is clicked, every tab must show the truncated Celsius
        // value.
        units.getChildAt(0).performClick();
        pump(() -> true);
        assertEquals((int) c.temperature + "°", text(tab(0), R.id.text_temperature));
        assertEquals((int) hour.temperature + "°", text(list(1, R.id.rv_hourly).getChildAt(1), R.id.text_temp));
        assertEquals((int) day.tempMax + "°", text(list(2, R.id.rv_daily).getChildAt(0), R.id.text_temp_max));
    }

    @Test
    public void pullingDownReloadsAndStopsTheIndicator() {
        loadHome();
        long loadedAt = prefs.getLong("last_time_update", 0);
        SwipeRefreshLayout swipe = main.getTabFragment(1).swipeRefresh;
        // The swipe gesture is skipped: the listener is read from the layout's private mListener
        // field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        for (int i = 0; i < 3; i++) {
            // Starting a refresh from one tab must turn the indicator on in all three tabs.
            assertTrue(main.getTabFragment(i).swipeRefresh.isRefreshing());
        }
        pump(() -> !main.getTabFragment(0).swipeRefresh.isRefreshing() && !main.getTabFragment(1).swipeRefresh.isRefreshing()
                && !main.getTabFragment(2).swipeRefresh.isRefreshing());
        // A finished reload must store a newer last_time_update than the first load did.
        assertTrue(prefs.getLong("last_time_update", 0) > loadedAt);
    }
}
