// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.models;

/** One forecast day in metric units; time is local midnight text with its UTC offset. */
public class DailyForecast implements java.io.Serializable {
    public String time;
    public long dateTime;
    public int iconCode, cloudCover, thunderstormProbability, rainProbability, snowProbability;
    public String description, moonPhase, windDirection;
    public double tempMin, tempMax, precipitation, windSpeed;
    public long sunrise, sunset;
}
