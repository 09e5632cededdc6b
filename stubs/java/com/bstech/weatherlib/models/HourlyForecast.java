// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.models;

/** One forecast hour in metric units; time is local text with its UTC offset, dateTime epoch seconds. */
public class HourlyForecast implements java.io.Serializable {
    public String time;
    public long dateTime;
    public boolean isNewDay;
    public int iconCode, humidity, uvIndex, cloudCover, rainProbability, snowProbability;
    public String description, windDirection;
    public double temperature, precipitation, visibility, windSpeed, dewPoint;
}
