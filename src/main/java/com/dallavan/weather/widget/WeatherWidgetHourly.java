/*
 * Renders a five-slot hourly forecast widget from the hourly forecasts cached by
 * WeatherRepository. onUpdate calls updateWidget for each id. While the static isLoading flag from
 * BaseWidget is set, updateWidget returns without sending an update, so the widget keeps its last
 * content. Otherwise bindHourlyItem fills up to five fixed slots with a time formatted by the
 * WeatherUtils pattern, an icon and one temperature. A tap handler that opens MainActivity and a
 * reload button that starts WeatherService are attached before pushing.
 */
package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.HourlyForecast;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherWidgetHourly extends BaseWidget {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_hourly);

        // The pattern comes from WeatherUtils.getTimeFormatPattern, the same call the clock
        // widgets use, so slot times share their time format.
        SimpleDateFormat timeFormat = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(), Locale.getDefault());
        // The formatter is built before this check, but nothing is sent while loading and the last
        // pushed content stays.
        if (isLoading) {
            return;
        }

        // Set weather hourly
        List<HourlyForecast> hourlyForecasts = WeatherRepository.getHourlyForecasts(context);
        // A null list leaves every slot at layout defaults, while the handlers are still attached
        // and the update is still pushed.
        if (hourlyForecasts != null) {
            // Only indices 0 to 4 have a slot; later forecasts fall through the switch unused, and
            // a shorter list leaves the remaining slots unfilled.
            for (int i = 0; i < hourlyForecasts.size(); i++) {
                HourlyForecast hourlyForecast = hourlyForecasts.get(i);
                switch (i) {
                    case 0:
                        bindHourlyItem(context, widgetView, hourlyForecast, timeFormat, R.id.text_hourly_1,
                                R.id.icon_hourly_1, R.id.text_temp_hourly_1);
                        break;

                    case 1:
                        bindHourlyItem(context, widgetView, hourlyForecast, timeFormat, R.id.text_hourly_2,
                                R.id.icon_hourly_2, R.id.text_temp_hourly_2);
                        break;

                    case 2:
                        bindHourlyItem(context, widgetView, hourlyForecast, timeFormat, R.id.text_hourly_3,
                                R.id.icon_hourly_3, R.id.text_temp_hourly_3);
                        break;

                    case 3:
                        bindHourlyItem(context, widgetView, hourlyForecast, timeFormat, R.id.text_hourly_4,
                                R.id.icon_hourly_4, R.id.text_temp_hourly_4);
                        break;

                    case 4:
                        bindHourlyItem(context, widgetView, hourlyForecast, timeFormat, R.id.text_hourly_5,
                                R.id.icon_hourly_5, R.id.text_temp_hourly_5);
                        break;
                }
            }
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with an equal Intent shares one PendingIntent across all instances;
        // FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.layout_widget, mainPendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping btn_reload starts WeatherService with the action_reload_widget action.
        widgetView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

        // The update replaces this instance's whole view tree with the views built here.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    /**
     * Fills one hourly slot: formatted time, icon and single temperature such as "21°".
     */
    public static void bindHourlyItem(Context context, RemoteViews remoteViews, HourlyForecast hourlyForecast, SimpleDateFormat timeFormat,
                                     int txtTimeId, int iconHourlyId, int txtTempHourlyId) {

        // dateTime is in seconds
        remoteViews.setTextViewText(txtTimeId, timeFormat.format(new Date(hourlyForecast.dateTime * 1000L)));
        // The preceding conversion multiplies by 1000L so the seconds value is widened to long
        // before scaling; e.g. 1,700,000,000 s gives 1,700,000,000,000 ms, which is past int
        // range.
        remoteViews.setImageViewResource(iconHourlyId, WeatherRepository.getWeatherIcon(context, hourlyForecast.iconCode, false));
        remoteViews.setTextViewText(txtTempHourlyId, UnitFormatter.toUserTemperature(hourlyForecast.temperature) +
                "°");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt independently from the same cached forecasts.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
