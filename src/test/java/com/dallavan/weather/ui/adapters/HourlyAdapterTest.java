/*
 * Checks HourlyAdapter's view types and texts for a short hand-made list of hours. The helpers
 * build forecasts with only a time and a new-day flag. Each bind uses its own view holder outside
 * any RecyclerView and reads one text view. The 12- or 24-hour choice is read from prefs at bind
 * time, so changing it between binds changes the next result.
 */
package com.dallavan.weather.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bstech.weatherlib.models.HourlyForecast;
import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Hourly rows: the current-hour card first, a date header where a new day starts, 12 or 24 hour times. */
public class HourlyAdapterTest extends AppTestBase {
    private static HourlyForecast hour(String time, boolean newDay) {
        HourlyForecast forecast = new HourlyForecast();
        forecast.time = time;
        forecast.isNewDay = newDay;
        return forecast;
    }

    /**
     * Creates a fresh holder of the position's view type in a throwaway parent and binds it, so
     * each call is independent of earlier binds.
     */
    private static String bound(HourlyAdapter adapter, int position, int id) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void newDayGetsDateHeaderAndTimesFollowTheFormat() {
        // As HourlyFragment hands them: the first hour twice, once for the current-hour card.
        List<HourlyForecast> hours = Arrays.asList(hour("2026-03-03T23:00:00+07:00", true),
                hour("2026-03-03T23:00:00+07:00", false), hour("2026-03-04T00:00:00+07:00", true),
                hour("2026-03-04T01:00:00+07:00", false));
        HourlyAdapter adapter = new HourlyAdapter(app, hours, position -> { });
        adapter.setTimeZoneId("GMT+07:00");
        // Type 3 is the current-hour card, 1 an hour that starts a new day and 2 a plain hour.
        // Position 0 is flagged as a new day but is still the card, and position 1 repeats that
        // hour unflagged, so it is type 2.
        assertEquals("3 2 1 2", adapter.getItemViewType(0) + " " + adapter.getItemViewType(1) + " "
                + adapter.getItemViewType(2) + " " + adapter.getItemViewType(3));
        // The header is formatted in the adapter's GMT+07:00 zone, so the hour after 23:00 falls
        // on the next day.
        assertEquals("Wednesday, March 04", bound(adapter, 2, R.id.text_header));
        assertEquals("12:00 AM", bound(adapter, 2, R.id.text_time));
        // Only the current-hour card adds the date after the time.
        assertEquals("11:00 PM 03/03/2026", bound(adapter, 0, R.id.text_time));
        prefs.setBoolean("is_24h_format", true);
        // With the 24-hour flag set, midnight shows as 00:00 and the card shows 23:00 followed by
        // its date.
        assertEquals("00:00", bound(adapter, 2, R.id.text_time));
        assertEquals("23:00 03/03/2026", bound(adapter, 0, R.id.text_time));
    }
}
