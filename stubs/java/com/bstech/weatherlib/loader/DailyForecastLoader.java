// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.WeatherConfig;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

/** Loads the daily forecast of a location and hands it to the listener registered under its key. */
public class DailyForecastLoader {
    private DailyForecastLoader() {
    }

    public static void load(Context context, LocationModel model, WeatherConfig config) {
        String query = "?days=" + (config != null ? config.dayCount : 5);
        WeatherTask.load(context, model, "daily", query, WeatherRepository::parseDailyForecasts,
                (listener, result, location) -> listener.onDailyForecastLoaded(result, location));
    }
}
