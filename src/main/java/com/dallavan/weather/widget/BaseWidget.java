package com.dallavan.weather.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weather.services.WeatherService;

/**
 * Base of the home-screen widgets. WeatherService sets isLoading just before it broadcasts an
 * update, and marks the minute tick's broadcasts as clock-only; the widgets read the two flags while
 * they build their views.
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
    /**
     * Sent with the minute tick's broadcasts: the provider handles a broadcast later than the
     * service sends it, after the service has already cleared updateClockOnly.
     */
    public static final String EXTRA_UPDATE_CLOCK_ONLY = "update_clock_only";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read the flag from the broadcast rather than the static: by the time this runs the
        // service may already have cleared updateClockOnly. A broadcast without the extra is a
        // full update. Set before super.onReceive, which dispatches to the update that reads it.
        updateClockOnly = intent.getBooleanExtra(EXTRA_UPDATE_CLOCK_ONLY, false);
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of this widget is placed and onDisabled when the
        // last is removed, so the tick receiver lives exactly as long as some widget does.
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
