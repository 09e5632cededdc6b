// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib;

/** How many hourly and daily rows the forecast loaders ask for. */
public class WeatherConfig {
    /** Read by the forecast loaders (another package, hence public). */
    public final int hourCount, dayCount;

    public WeatherConfig(int hourCount, int dayCount) {
        this.hourCount = hourCount;
        this.dayCount = dayCount;
    }
}
