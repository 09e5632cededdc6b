package com.dallavan.weather.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weather.services.WeatherService;

/**
 * Base of the home-screen widgets. WeatherService sets the two flags just before it broadcasts an
 * update; the widgets read them while they build their views.
 */
public class BaseWidget extends AppWidgetProvider {
    /**
     * True for the once-a-minute clock refresh: only the time and date are written.
     */
    public static boolean updateClockOnly;
    /**
     * True while new weather is being fetched: the widgets show their spinner.
     */
    public static boolean isLoading;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startService(context, WeatherService.ACTION_REGISTER_TIME_TICK_RECEIVER);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        startService(context, WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER);
    }

    private void startService(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
