/*
 * Renders a wallpaper-backed widget with a clock, a single-line date, the current weather icon, a
 * temperature joined with the city name, a description and a max/min line. onUpdate passes each id
 * to updateWidget, which always sets the background and clock. It then returns early when the
 * static updateClockOnly or isLoading flag from BaseWidget is set. A full pass reads cached
 * weather from WeatherRepository and attaches a tap target that opens MainActivity and a reload
 * button that starts WeatherService. Preferences come from the AppPrefs keys wallpaper_number,
 * is_24h_format and cur_city_name.
 */
package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherWidgetBg2 extends BaseWidget {

    /**
     * Builds and pushes one widget instance; updateClockOnly and isLoading from BaseWidget cut the
     * update short.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_bg_2);

        // Index 0 is used when wallpaper_number is unset; stored values from 0 to 13 select these
        // entries.
        int[] listId = new int[]{R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
                R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10
                , R.drawable.wallpaper11, R.drawable.wallpaper12, R.drawable.wallpaper13};


        // -1 means a custom wallpaper picked by the user
        int indexWallpaper = AppPrefs.getInstance().getInt("wallpaper_number", 0);
        // On -1, a custom bitmap that fails to load leaves the layout's default background.
        if (indexWallpaper == -1) {
            Bitmap bitmap = WeatherUtils.loadCustomWallpaper(context);
            if (bitmap != null) {
                widgetView.setImageViewBitmap(R.id.widget_background, bitmap);
            }
        } else {
            widgetView.setImageViewResource(R.id.widget_background, listId[indexWallpaper]);
        }

        // Set time, date
        SimpleDateFormat timeFormat = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(), Locale.getDefault());
        // This format goes straight into one view with no splitting, e.g. "Monday, March 05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());

        String strCurrentTime = timeFormat.format(new Date());
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            widgetView.setTextViewText(R.id.text_time, strCurrentTime);
            widgetView.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            // In 12-hour mode the text is expected to have a space before the marker: "9:41 PM"
            // becomes "9:41" and "PM".
            String[] times = strCurrentTime.split(" ");
            widgetView.setTextViewText(R.id.text_time, times[0]);
            widgetView.setTextViewText(R.id.text_am_pm, times[1]);
            widgetView.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }

        widgetView.setTextViewText(R.id.text_date, dateFormat.format(new Date()));


        // Clock only: only clock and date are sent, with no weather and no click handlers.
        if (updateClockOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            return;
        }

        // A loading pass shows the spinner instead of the reload button and is pushed before any
        // weather or click handler is set.
        if (isLoading) {
            widgetView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            widgetView.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            return;
        } else {
            widgetView.setViewVisibility(R.id.pb_loading, View.GONE);
            widgetView.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        }

        // Set location
        String cityName = AppPrefs.getInstance().getString("cur_city_name", "");


        // Set current weather
        CurrentWeather currentWeather = WeatherRepository.getCurrentWeather(context);
        // Without cached weather, the icon and text views stay at layout defaults while the click
        // handlers are still attached.
        if (currentWeather != null) {
            widgetView.setImageViewResource(R.id.icon_weather, WeatherRepository.getWeatherIcon(context, currentWeather.iconCode, false));
            // For example, a converted temperature of 21 yields "21", then the unit label, then "
            // - " and the city name.
            widgetView.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature( currentWeather.temperature) + UnitFormatter.getTemperatureUnitLabel(context) + " - " + cityName);
            widgetView.setTextViewText(R.id.text_weather, currentWeather.description);
            // Max comes first, then min, each followed by the _do string, e.g. "25" + _do + " / "
            // + "14" + _do.
            widgetView.setTextViewText(R.id.text_temp_max_min, UnitFormatter.toUserTemperature( currentWeather.tempMax) + context.getString(R.string._do) + " / " + UnitFormatter.toUserTemperature(currentWeather.tempMin) + context.getString(R.string._do));
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 and an identical Intent make all instances share one PendingIntent, with
        // FLAG_UPDATE_CURRENT replacing any extras.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.layout_widget, mainPendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping btn_reload starts WeatherService with the action_reload_widget action.
        widgetView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt from scratch using the same preferences and cached data.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
