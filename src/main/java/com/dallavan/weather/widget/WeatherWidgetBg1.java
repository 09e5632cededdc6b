/*
 * Renders a home-screen widget over a wallpaper image with a clock, date, city name and current
 * temperature and description. onUpdate hands each widget id to updateWidget, which builds a fresh
 * RemoteViews and fills in the background and clock. It then stops early depending on the static
 * updateClockOnly and isLoading flags inherited from BaseWidget. Only a full update reads cached
 * weather from WeatherRepository and attaches both click targets: one opens MainActivity and one
 * sends a reload action to WeatherService. Settings come from the AppPrefs keys wallpaper_number,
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

public class WeatherWidgetBg1 extends BaseWidget {

    /**
     * Builds and pushes one widget instance. updateClockOnly and isLoading are read from BaseWidget and
     * decide how far the update goes before it is sent.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_bg_1);

        // Built-in backgrounds indexed by the wallpaper_number preference; index 0 is used when
        // the key is absent, and a stored non-negative value must lie in 0..13 to pick an entry.
        int[] listId = new int[]{R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
                R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10
                , R.drawable.wallpaper11, R.drawable.wallpaper12, R.drawable.wallpaper13};

        // -1 means a custom wallpaper picked by the user
        int indexWallpaper = AppPrefs.getInstance().getInt("wallpaper_number", 0);
        if (indexWallpaper == -1) {
            Bitmap bitmap = WeatherUtils.loadCustomWallpaper(context);
            // If the custom image can't be loaded, no background is set and the layout's own
            // default stays.
            if (bitmap != null) {
                widgetView.setImageViewBitmap(R.id.widget_background, bitmap);
            }
        } else {
            widgetView.setImageViewResource(R.id.widget_background, listId[indexWallpaper]);
        }

        // Set time, date
        SimpleDateFormat timeFormat = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(), Locale.getDefault());
        // The semicolon is only a separator, so one format call yields both parts; for example
        // "Monday;March 05" splits into "Monday" and "March 05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE;MMMM dd", Locale.getDefault());

        String strCurrentTime = timeFormat.format(new Date());
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            widgetView.setTextViewText(R.id.text_time, strCurrentTime);
            widgetView.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            // In 12-hour mode the formatted time is expected to have a space between the clock and
            // the marker, e.g. "9:41 PM" gives "9:41" and "PM".
            String[] times = strCurrentTime.split(" ");
            widgetView.setTextViewText(R.id.text_time, times[0]);
            widgetView.setTextViewText(R.id.text_am_pm, times[1]);
            widgetView.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }

        String[] dates = dateFormat.format(new Date()).split(";");
        // The weekday goes to text_date, while the month and day go to text_day.
        widgetView.setTextViewText(R.id.text_date, dates[0]);
        widgetView.setTextViewText(R.id.text_day, dates[1]);


        // A clock-only update still shows the clock and date but gets no weather and no click
        // handlers.
        if (updateClockOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            return;
        }

        // A loading pass shows the spinner in place of the reload button and is pushed before any
        // weather text or click handler is set.
        if (isLoading) {
            widgetView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            widgetView.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            return;
        } else {
            widgetView.setViewVisibility(R.id.pb_loading, View.GONE);
            widgetView.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        }

        // An empty string is shown when no city has been stored.
        widgetView.setTextViewText(R.id.text_location, AppPrefs.getInstance().getString("cur_city_name", ""));

        // Set current weather
        CurrentWeather currentWeather = WeatherRepository.getCurrentWeather(context);
        // With no cached weather, temperature and description keep the layout's defaults, but the
        // click handlers are still attached below.
        if (currentWeather != null) {
            widgetView.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature( currentWeather.temperature) + UnitFormatter.getTemperatureUnitLabel(context));
            widgetView.setTextViewText(R.id.text_weather, currentWeather.description);
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with an equal Intent means every instance, and the other widget classes
        // here, share one PendingIntent; FLAG_UPDATE_CURRENT keeps it but replaces its extras.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.layout_widget, mainPendingIntent);

        Intent reloadIntent = new Intent(context, WeatherService.class);
        reloadIntent.setAction("action_reload_widget");
        // Tapping btn_reload starts WeatherService with the action_reload_widget action.
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

        // Pushing replaces this instance's whole view tree with what was set above.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own freshly built RemoteViews; no state passes between iterations.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
