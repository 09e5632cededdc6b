/*
 * Renders the one-row weather widget into RemoteViews and pushes it for each widget id passed to
 * onUpdate. updateWidget always writes the clock and a date line carrying the saved city. It then
 * returns early if the inherited static flag updateClockOnly is set, or shows only the progress
 * bar if isLoading is set. Otherwise it hides the progress bar and fills temperature, icon and
 * description from the stored current weather. It also sends taps on the body to MainActivity and
 * taps on the reload button to WeatherService.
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
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of Weather App Widget functionality.
 */
public class WeatherWidget4x1 extends BaseWidget {
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget4x1);

        SimpleDateFormat hm = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(),
                Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd",
                Locale.getDefault());
        String time = hm.format(new Date());
        // In 12-hour mode the formatted time is split at its space, so the pattern must then
        // produce one. For example, "9:05 PM" puts "9:05" in text_time and "PM" in text_am_pm.
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            remoteViews.setTextViewText(R.id.text_time, time);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            String[] separate = time.split(" ");
            remoteViews.setTextViewText(R.id.text_time, separate[0]);
            remoteViews.setTextViewText(R.id.text_am_pm, separate[1]);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }
        String lastCity = AppPrefs.getInstance().getString("cur_city_name", "");
        // Date and saved city are joined with " | ". With no city stored, the line ends in " | ".
        remoteViews.setTextViewText(R.id.text_date, sdf.format(new Date())+" | "+lastCity);

        if (updateClockOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        // While loading, the update returns before the click intents are attached.
        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
        remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);

        CurrentWeather currentWeather = WeatherRepository.getCurrentWeather(context);
        // Without stored current weather, the three weather views are left unset.
        if (currentWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature(currentWeather.temperature)+UnitFormatter.getTemperatureUnitLabel(context));
                    remoteViews.setImageViewResource(R.id.icon_weather, WeatherRepository.getWeatherIcon(context, currentWeather.iconCode, false));
            remoteViews.setTextViewText(R.id.text_weather, currentWeather.description);
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget instance share one
        // PendingIntent, updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        PendingIntent pendingReloadIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pendingReloadIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets a freshly built RemoteViews from the same shared state.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
