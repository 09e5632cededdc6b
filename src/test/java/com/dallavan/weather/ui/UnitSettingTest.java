/*
 * Drives the unit settings screen end to end. It places a 4x1 widget, loads the main screen and
 * waits until the widget shows °F. It then sets the temperature, speed, distance and pressure
 * toggles and goes back. The checks read each weather tab, the toolbar switch and finally the
 * widget, so every surface is shown to follow the saved units.
 */
package com.dallavan.weather.ui;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bstech.weatherlib.data.WeatherRepository;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.weather.nabilbnh.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class UnitSettingTest extends MainScreen {
    @Test
    public void unitChangesRedrawTabsToolbarSwitchAndWidgets() {
        int widget = placeWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        loadMain();
        // Waiting for °F first shows the widget was drawn in the default unit, so the later °C
        // check proves a redraw rather than a first draw.
        pump(() -> widgetTemperature(widget).endsWith("°F"));
        nav(R.id.nav_unit_setting);
        Fragment units = top();
        // The third argument is the toggle position. The tab checks below expect °, m/s, km and
        // inHg for temperature 0, speed 3, distance 0 and pressure 1.
        toggle(units, R.id.switch_temperature, 0);
        toggle(units, R.id.switch_speed, 3);
        toggle(units, R.id.switch_distance, 0);
        toggle(units, R.id.switch_pressure, 1);
        back();
        assertSame(main, top());

        // The repository holds Celsius here, and the (int) cast truncates it the same way the
        // screens do, e.g. 21.7 becomes 21.
        int temp = (int) WeatherRepository.getCurrentWeather(app).temperature;
        Fragment today = main.getTabFragment(0);
        assertEquals(temp + "°", text(today, R.id.text_temperature));
        assertTrue(text(today, R.id.text_wind_speed).endsWith(" m/s"));
        assertTrue(text(today, R.id.text_visibility).endsWith(" km"));
        assertTrue(text(today, R.id.text_pressure).endsWith(" inHg"));
        assertTrue(texts(main.getTabFragment(1).getView())
                .contains((int) WeatherRepository.getHourlyForecasts(app).get(0).temperature + "°"));
        assertTrue(texts(main.getTabFragment(2).getView())
                .contains((int) WeatherRepository.getDailyForecasts(app).get(0).tempMax + "°"));
        assertEquals(0, ((ToggleSwitch) view(main, R.id.switch_temperature)).getCheckedTogglePosition());
        // The widget redraws on its own schedule, so the test polls until it shows the same
        // truncated value with a °C suffix.
        pump(() -> widgetTemperature(widget).equals(temp + "°C"));
    }

    /**
     * Reads the temperature text from the widget's inflated views; it only works for a widget id
     * returned by placeWidget.
     */
    private String widgetTemperature(int widget) {
        return ((TextView) widgetView(widget).findViewById(R.id.text_temperature)).getText().toString();
    }
}
