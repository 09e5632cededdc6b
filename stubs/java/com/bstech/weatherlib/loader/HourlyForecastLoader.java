// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.WeatherConfig;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

/** Loads the hourly forecast of a location and hands it to the listener registered under its key. */
public class HourlyForecastLoader {
    private HourlyForecastLoader() {
    }

    public static void load(Context context, LocationModel model, WeatherConfig config) {
        String query = "?hours=" + (config != null ? config.hourCount : 24);
        WeatherTask.load(context, model, "hourly", query, WeatherRepository::parseHourlyForecasts,
                (listener, result, location) -> listener.onHourlyForecastLoaded(result, location));
    }
}
