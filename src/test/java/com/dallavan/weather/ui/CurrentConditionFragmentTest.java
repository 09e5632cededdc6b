/*
 * Checks the Today tab's warning rules directly. A new CurrentConditionFragment is put into a
 * first-launch MainActivity, and each case binds a temperature and a rain chance and lists the
 * warning views left visible. Pairs such as 49/50 % and 16.9/17 °C sit on either side of a limit.
 */
package com.dallavan.weather.ui;

import android.view.View;

import com.bstech.weatherlib.models.CurrentWeather;
import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The Today tab's "prepare your day" warnings and the ad placeholder that shows when none does. */
public class CurrentConditionFragmentTest extends AppTestBase {
    private CurrentConditionFragment today;

    @Before
    public void showToday() {
        // First launch: the unit setup screen, so no weather load answers in between.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        today = CurrentConditionFragment.newInstance();
        // commitNow builds the view at once, so shown() can read it.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, today).commitNow();
    }

    /** Binds a condition of temp °C, then the hour's rain probability; names the views then visible. */
    private String shown(double temp, int rain) {
        CurrentWeather condition = new CurrentWeather();
        condition.temperature = temp;
        today.bindCondition(condition, 0);
        today.setRainProbability(rain);
        View root = today.getView();
        StringBuilder names = new StringBuilder();
        for (int id : new int[]{R.id.ll_warning, R.id.need_umbrella, R.id.need_coat, R.id.low_temp_warning,
                R.id.high_temp_warning, R.id.native_ad_holder}) {
            // Names are added in array order, so the expected strings follow that order.
            if (root.findViewById(id).getVisibility() == View.VISIBLE) {
                names.append(' ').append(root.getResources().getResourceEntryName(id));
            }
        }
        // Trim drops the leading space; nothing visible gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void warningsShowExactlyWhenTheirThresholdsAreMetAndWarningsAreOn() {
        assertEquals("native_ad_holder", shown(17, 49));
        assertEquals("ll_warning need_umbrella", shown(17, 50));
        assertEquals(today.getString(R.string.rain_probability) + " 50%",
                ((android.widget.TextView) today.getView().findViewById(R.id.text_rain_probability)).getText().toString());
        assertEquals("ll_warning need_coat", shown(16.9, 0));
        // 0.5 °C meets both the coat and the low-temperature limits.
        assertEquals("ll_warning need_coat low_temp_warning", shown(0.5, 0));
        assertEquals("native_ad_holder", shown(34.9, 0));
        assertEquals("ll_warning need_umbrella high_temp_warning", shown(35, 90));
        // With umbrella at 80 %, coat off and low at -10 °C, 79 % and -9 °C meet no limit.
        prefs.setInt("value_umbrella", 80);
        prefs.setBoolean("enable_coat", false);
        prefs.setInt("value_low_temp", -10);
        assertEquals("native_ad_holder", shown(-9, 79));
        // With warnings off, nothing shows even past the limits.
        prefs.setBoolean("enable_warning_notification", false);
        assertEquals("native_ad_holder", shown(-5, 90));
    }
}
