/*
 * Renders the large weather widget: the clock and date, current conditions with wind, humidity,
 * cloud cover and pressure, and rows of five daily and five hourly forecasts. updateWidget follows
 * the same sequence as the smaller widgets, including the early return for the inherited
 * updateClockOnly flag and the progress-bar-only return for isLoading. On the full path it reads
 * current weather and the daily and hourly lists from WeatherRepository. Each list entry that has
 * a slot goes to setDailyItem or setHourlyItem, which format that slot's label, icon and
 * temperature. Finally it binds taps to MainActivity and the reload button to WeatherService.
 */
package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of Weather App Widget functionality.
 */
public class WeatherWidget4x4 extends BaseWidget {
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget4x4);

        SimpleDateFormat hm = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(),
                Locale.getDefault());
        // Abbreviated day and month with the year appended.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy",
                Locale.getDefault());
        String time = hm.format(new Date());
        // When not in 24-hour mode the time is split at its space, so the pattern must then
        // produce one. For example, "9:05 PM" becomes "9:05" and "PM".
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            remoteViews.setTextViewText(R.id.text_time, time);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            String[] separate = time.split(" ");
            remoteViews.setTextViewText(R.id.text_time, separate[0]);
            remoteViews.setTextViewText(R.id.text_am_pm, separate[1]);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }
        remoteViews.setTextViewText(R.id.text_date, sdf.format(new Date()));

        // Clock-only updates stop here, before any repository read.
        if (updateClockOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        // While loading, only the progress bar and reload button change, and no click intents are
        // set.
        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        // Loading is over, so the reload button takes the progress bar's place.
        remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
        remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        // Like the smaller widgets, this one reads "cur_city_name". The default is "", so the null
        // check passes whenever that default is what comes back.
        String lastLocation = AppPrefs.getInstance().getString("cur_city_name", "");
        if (lastLocation != null) {
            remoteViews.setTextViewText(R.id.text_location, lastLocation);
        }

        CurrentWeather currentWeather = WeatherRepository.getCurrentWeather(context);
        // Null current weather leaves all seven current-condition views unset.
        if (currentWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature(currentWeather.temperature)+UnitFormatter.getTemperatureUnitLabel(context));
                    remoteViews.setImageViewResource(R.id.icon_weather, WeatherRepository.getWeatherIcon(context, currentWeather.iconCode, false));
            remoteViews.setTextViewText(R.id.text_weather, currentWeather.description);
            // Wind and pressure go through UnitFormatter. Humidity and cloud cover are shown raw
            // with a percent sign, so 80 becomes "80%".
            remoteViews.setTextViewText(R.id.text_wind_speed, UnitFormatter.formatSpeed(currentWeather.windSpeed));
            remoteViews.setTextViewText(R.id.text_humidity, currentWeather.humidity + "%");
            remoteViews.setTextViewText(R.id.text_cloud_cover, currentWeather.cloudCover + "%");
            remoteViews.setTextViewText(R.id.text_pressure, UnitFormatter.formatPressure(currentWeather.pressure));
        }

        // Weekday-only pattern shared by all daily slots.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE",
                Locale.getDefault());
        // A null daily list skips the whole daily row.
        List<DailyForecast> dailyForecasts = WeatherRepository.getDailyForecasts(context);
        if (dailyForecasts != null) {
            // The switch maps list index to slot. Entries past index 4 are ignored, and with fewer
            // than five entries the remaining slots are not set on this RemoteViews.
            for (int i = 0; i < dailyForecasts.size(); i++) {
                DailyForecast dailyForecast = dailyForecasts.get(i);
                switch (i) {
                    case 0:
                        setDailyItem(context, remoteViews, dailyForecast, dayFormat, R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1);
                        break;
                    case 1:
                        setDailyItem(context, remoteViews, dailyForecast, dayFormat, R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2);
                        break;
                    case 2:
                        setDailyItem(context, remoteViews, dailyForecast, dayFormat, R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3);
                        break;
                    case 3:
                        setDailyItem(context, remoteViews, dailyForecast, dayFormat, R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4);
                        break;
                    case 4:
                        setDailyItem(context, remoteViews, dailyForecast, dayFormat, R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5);
                        break;
                }

            }
        }

        // A null hourly list likewise skips every hourly slot.
        List<HourlyForecast> hourlyForecasts = WeatherRepository.getHourlyForecasts(context);
        if (hourlyForecasts != null) {
            for (int i = 0; i < hourlyForecasts.size(); i++) {
                HourlyForecast forecast = hourlyForecasts.get(i);
                switch (i) {
                    case 0:
                        // Hourly labels reuse the clock's hm format, so they follow the same
                        // pattern as the main clock.
                        setHourlyItem(context, remoteViews, forecast, hm, R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1);
                        break;
                    case 1:
                        setHourlyItem(context, remoteViews, forecast, hm, R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2);
                        break;
                    case 2:
                        setHourlyItem(context, remoteViews, forecast, hm, R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3);
                        break;
                    case 3:
                        setHourlyItem(context, remoteViews, forecast, hm, R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4);
                        break;
                    case 4:
                        setHourlyItem(context, remoteViews, forecast, hm, R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5);
                        break;
                }

            }
        }
        // Both tap targets use request code 0 but stay distinct PendingIntents because one starts
        // an activity and the other a service. FLAG_UPDATE_CURRENT updates each one in place
        // across instances.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        PendingIntent pendingReloadIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pendingReloadIntent);

        // One call pushes the whole assembled RemoteViews for this id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
    /**
     * Fills one daily slot with the weekday label, the icon and a max | min line. A max of 25 and
     * a min of 17, as returned by toUserTemperature, give "25° | 17°". Only a degree sign is
     * added, not the unit label used for the current temperature.
     */
    private static void setDailyItem(Context context, RemoteViews remoteViews, DailyForecast dailyForecast, SimpleDateFormat dayFormat, int daily_id, int icon_daily_id, int temp_daily_id) {
        // dailyForecast.dateTime is in seconds and is scaled to milliseconds for Date; for example,
        // 1000 becomes 1,000,000 ms.
        remoteViews.setTextViewText(daily_id, dayFormat.format(new Date(dailyForecast.dateTime *1000L)));
                remoteViews.setImageViewResource(icon_daily_id, WeatherRepository.getWeatherIcon(context, dailyForecast.iconCode, false));
        remoteViews.setTextViewText(temp_daily_id, UnitFormatter.toUserTemperature(dailyForecast.tempMax)
                + "°"
                + " | "
                + UnitFormatter.toUserTemperature(dailyForecast.tempMin)
                + "°");
    }

    /**
     * Fills one hourly slot with time, icon and a single temperature plus degree sign, so 21
     * becomes "21°".
     */
    private static void setHourlyItem(Context context, RemoteViews remoteViews, HourlyForecast forecast, SimpleDateFormat hm, int hour_id, int icon_hour_id, int temp_hour_id) {
        // forecast.dateTime is in epoch seconds; Date takes milliseconds.
        remoteViews.setTextViewText(hour_id, hm.format(new Date(forecast.dateTime*1000L)));
                remoteViews.setImageViewResource(icon_hour_id, WeatherRepository.getWeatherIcon(context, forecast.iconCode, false));
        remoteViews.setTextViewText(temp_hour_id, UnitFormatter.toUserTemperature(forecast.temperature) + "°");
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each instance is rebuilt independently with its own RemoteViews.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
