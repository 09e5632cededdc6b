/*
 * Renders a five-day forecast widget from the daily forecasts cached by WeatherRepository.
 * onUpdate calls updateWidget for each id. While the static isLoading flag from BaseWidget is set,
 * updateWidget returns without pushing anything, so the widget keeps its last content. Otherwise
 * the first five forecasts are bound to fixed slots through bindDailyItem, which writes a short
 * weekday name, an icon and a "min | max" temperature. Tap and reload handlers are then attached
 * before the update is sent.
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
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.DailyForecast;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherWidgetDaily extends BaseWidget {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_daily);

        // Nothing is sent here, so the previously pushed views and handlers stay in place until a
        // later update.
        if (isLoading) {
            return;
        }

        // Set weather daily
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        // A single formatter with pattern EEE serves all slots, giving abbreviated weekday names
        // such as "Mon".
        List<DailyForecast> dailyForecasts = WeatherRepository.getDailyForecasts(context);
        // A null list skips every slot, but the click handlers are still attached and the update
        // is still pushed.
        if (dailyForecasts != null) {
            // Indices 0 to 4 map to slots 1 to 5; items from index 5 on match no case and are
            // ignored, and with fewer than five items the unfilled slots keep the layout's
            // defaults.
            for(int i = 0; i < dailyForecasts.size(); i++) {
                DailyForecast dailyForecast = dailyForecasts.get(i);
                switch(i) {
                    case 0:
                        bindDailyItem(context, widgetView, dailyForecast, dateFormat, R.id.text_daily_1,
                                R.id.icon_daily_1, R.id.text_temp_daily_1);
                        break;

                    case 1:
                        bindDailyItem(context, widgetView, dailyForecast, dateFormat, R.id.text_daily_2,
                                R.id.icon_daily_2, R.id.text_temp_daily_2);
                        break;

                    case 2:
                        bindDailyItem(context, widgetView, dailyForecast, dateFormat, R.id.text_daily_3,
                                R.id.icon_daily_3, R.id.text_temp_daily_3);
                        break;

                    case 3:
                        bindDailyItem(context, widgetView, dailyForecast, dateFormat, R.id.text_daily_4,
                                R.id.icon_daily_4, R.id.text_temp_daily_4);
                        break;

                    case 4:
                        bindDailyItem(context, widgetView, dailyForecast, dateFormat, R.id.text_daily_5,
                                R.id.icon_daily_5, R.id.text_temp_daily_5);
                        break;
                }
            }
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.layout_widget, mainPendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    /**
     * Fills one slot; the temperature reads min before max, so 12 and 20 give "12° | 20°". The
     * 1000L factor makes the seconds-to-milliseconds product a long, so 1,700,000,000 s becomes
     * 1,700,000,000,000 ms without int overflow.
     */
    public static void bindDailyItem(Context context, RemoteViews remoteViews, DailyForecast dailyForecast, SimpleDateFormat dateFormat,
                               int txtDailyId, int iconDailyId, int txtTempDailyId) {

        // dateTime is in seconds
        remoteViews.setTextViewText(txtDailyId, dateFormat.format(new Date(dailyForecast.dateTime * 1000L)));
        remoteViews.setImageViewResource(iconDailyId, WeatherRepository.getWeatherIcon(context, dailyForecast.iconCode, false));
        remoteViews.setTextViewText(txtTempDailyId, UnitFormatter.toUserTemperature(dailyForecast.tempMin) +
                "°" + " | " + UnitFormatter.toUserTemperature(dailyForecast.tempMax) + "°");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt independently from the same cached forecasts.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
