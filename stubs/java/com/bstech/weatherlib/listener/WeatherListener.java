// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.listener;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;

import java.util.List;

/** Receives the loaders' results on the main thread. */
public interface WeatherListener {
    void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location);

    void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel location);

    void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel location);
}
