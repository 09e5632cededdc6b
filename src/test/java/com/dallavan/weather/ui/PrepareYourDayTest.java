/*
 * Drives the prepare-your-day screen, whose switches and sliders write alert settings to prefs
 * that the Today tab reads. One test zeroes the umbrella threshold and turns the other alerts off,
 * then checks the warnings and rain text on Today. The other checks that stored Celsius values
 * show in the chosen unit and that dragged sliders store Celsius back.
 */
package com.dallavan.weather.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;

import com.bstech.weatherlib.data.WeatherRepository;
import com.weather.nabilbnh.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrepareYourDayTest extends MainScreen {
    @Test
    public void alertsSetOnPrepareScreenDriveTodayWarnings() {
        loadMain();
        nav(R.id.nav_prepare);
        Fragment prepare = top();
        slide(prepare, R.id.sb_umbrella, 0);
        click(view(prepare, R.id.enable_coat));
        click(view(prepare, R.id.enable_high_temp));
        click(view(prepare, R.id.enable_low_temp));
        assertEquals("0%", text(prepare, R.id.value_umbrella));
        assertEquals(0, prefs.getInt("value_umbrella", 50));
        // The getBoolean fallbacks are true, so this fails unless all three switches were written
        // false.
        assertFalse(prefs.getBoolean("enable_coat", true) || prefs.getBoolean("enable_high_temp", true)
                || prefs.getBoolean("enable_low_temp", true));

        ((Toolbar) view(prepare, R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        pump(() -> true);
        assertTrue(top() instanceof NotificationSettingFragment);
        back();
        // The first back leaves the notification settings, and the second leaves the prepare
        // screen.
        back();
        assertSame(main, top());
        Fragment today = main.getTabFragment(0);
        // With the threshold at 0 and the other switches off, only the umbrella warning shows.
        assertEquals("1000", shown(today));
        int rain = WeatherRepository.getHourlyForecasts(app).get(0).rainProbability;
        assertTrue(text(today, R.id.text_rain_probability).endsWith(" " + rain + "%"));
    }

    @Test
    public void slidersShowStoredValuesInChosenUnitAndStoreThemBack() {
        prefs.setInt("value_coat_temp", 32);
        prefs.setInt("value_high_temp", 50);
        prefs.setInt("value_low_temp", -20);
        loadMain();
        nav(R.id.nav_prepare);
        Fragment prepare = top();
        assertEquals("89° 122° -4°", labels(prepare)); // 32, 50, -20 °C; no unit chosen: Fahrenheit

        // The sliders start at different values: progress 0 gives -1 °C on the coat bar and 30 °C
        // on the high bar, and 40 on the low bar gives 20 °C, so that bar starts at -20. In
        // Fahrenheit these read 30, 86 and 68, with 30.2 shown as 30.
        slide(prepare, R.id.sb_coat, 0);
        slide(prepare, R.id.sb_high_temp, 0);
        slide(prepare, R.id.sb_low_temp, 40);
        assertEquals("30° 86° 68°", labels(prepare));
        assertEquals(-1, prefs.getInt("value_coat_temp", 16));
        assertEquals(30, prefs.getInt("value_high_temp", 35));
        assertEquals(20, prefs.getInt("value_low_temp", 0));

        back();
        // The stored values are Celsius, so switching the unit shows them unconverted.
        prefs.setBoolean("is_celsius_unit", true);
        nav(R.id.nav_prepare);
        assertEquals("-1° 30° 20°", labels(top()));
    }

    /** A drag of the slider to the given position, as the user's finger ends it. */
    private static void slide(Fragment fragment, int id, int progress) {
        SeekBar bar = (SeekBar) view(fragment, id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone would not call the start and stop tracking callbacks, so they are
        // called around it as a drag does.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static String labels(Fragment prepare) {
        return text(prepare, R.id.value_coat_temp) + " " + text(prepare, R.id.value_high_temp) + " " + text(prepare, R.id.value_low_temp);
    }

    /** 1 for each warning shown: umbrella, coat, high, low. */
    private static String shown(Fragment today) {
        String out = "";
        for (int id : new int[]{R.id.need_umbrella, R.id.need_coat, R.id.high_temp_warning, R.id.low_temp_warning}) {
            out += view(today, id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return out;
    }
}
