// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

/** Loads the current conditions of a location and hands it to the listener registered under its key. */
public class CurrentWeatherLoader {
    private CurrentWeatherLoader() {
    }

    public static void load(Context context, LocationModel model) {
        WeatherTask.load(context, model, "current", "", WeatherRepository::parseCurrentWeather,
                (listener, result, location) -> listener.onCurrentWeatherLoaded(result, location));
    }
}
