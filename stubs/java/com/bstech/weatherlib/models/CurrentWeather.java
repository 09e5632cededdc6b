// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.models;

/** Current conditions in metric units: °C, km/h, km, mb. */
public class CurrentWeather {
    public double temperature, tempMax, tempMin, dewPoint, windSpeed, visibility, pressure;
    public String description, windDirection;
    public int iconCode, humidity, cloudCover, uvIndex;
}
