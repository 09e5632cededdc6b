/*
 * Renders the two-row weather widget into RemoteViews for each widget id passed to onUpdate.
 * updateWidget writes the clock and a long-form date. It returns early when the inherited static
 * flag updateClockOnly is set, or shows just the progress bar when isLoading is set. Otherwise it
 * swaps the progress bar for the reload button, shows the saved city in its own view and fills
 * temperature, icon and description from stored current weather. It then binds taps on the body to
 * MainActivity and on the reload button to WeatherService.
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
public class WeatherWidget4x2 extends BaseWidget {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget4x2);

        SimpleDateFormat hm = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(),
                Locale.getDefault());
        // Uses full day and month names rather than abbreviations, and unlike the 4x1 widget the
        // city is not appended to this line.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd",
                Locale.getDefault());
        String time = hm.format(new Date());
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            remoteViews.setTextViewText(R.id.text_time, time);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            // The 12-hour split expects a space in the formatted time. For example, "9:05 PM"
            // yields "9:05" for text_time and "PM" for text_am_pm.
            String[] separate = time.split(" ");
            remoteViews.setTextViewText(R.id.text_time, separate[0]);
            remoteViews.setTextViewText(R.id.text_am_pm, separate[1]);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }
        remoteViews.setTextViewText(R.id.text_date, sdf.format(new Date()));

        if (updateClockOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }
        remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
        remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        // The location is only written on the full path, so clock-only and loading updates leave
        // text_location unset.
        String lastLocation = AppPrefs.getInstance().getString("cur_city_name", "");
        remoteViews.setTextViewText(R.id.text_location, lastLocation);

        CurrentWeather currentWeather = WeatherRepository.getCurrentWeather(context);
        // Null current weather leaves temperature, icon and description unset, while the intents
        // below are still attached.
        if (currentWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature(currentWeather.temperature)+UnitFormatter.getTemperatureUnitLabel(context));
                    remoteViews.setImageViewResource(R.id.icon_weather, WeatherRepository.getWeatherIcon(context, currentWeather.iconCode, false));
            remoteViews.setTextViewText(R.id.text_weather, currentWeather.description);
        }
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        // Request code 0 plus FLAG_UPDATE_CURRENT means all instances reuse one reload
        // PendingIntent, updated in place.
        PendingIntent pendingReloadIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pendingReloadIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each call rebuilds that widget's views from scratch.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
