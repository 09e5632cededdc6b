/*
 * Starts WeatherService with the warning action each time the alarm broadcast arrives, and
 * schedules or cancels that alarm through AlarmManager.
 */
package com.dallavan.weather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;

import java.util.Calendar;

/**
 * Repeating alarm for the weather warning; each hour of day has its own PendingIntent (request
 * code = hour), so cancelAlarm must be given the hour that was scheduled.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // All hours' alarms share this one handler, and the intent carries nothing about which
        // hour fired.
        Intent service = new Intent(context, WeatherService.class);
        service.setAction(WeatherService.ACTION_NOTIFY_WARNING);
        context.startService(service);
    }

    /**
     * Fires at the next hour:00 and then every "warning_time_repeat" hours (default 24).
     */
    public static void scheduleAlarm(Context context, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to tomorrow: hour 7 scheduled at 9:30 first fires tomorrow
        // at 7:00, while hour 18 fires today at 18:00.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Hours become milliseconds in long arithmetic because of 60L: the default 24 gives
        // 86,400,000 ms.
        long interval = AppPrefs.getInstance().getInt(AppPrefs.WARNING_TIME_REPEAT, 24) * 60L * 60 * 1000;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval,
                getPendingIntent(context, hour));
    }

    public static void cancelAlarm(Context context, int hour) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matches only a PendingIntent rebuilt with the same request code, which is why the hour
        // is needed.
        alarmManager.cancel(getPendingIntent(context, hour));
    }

    private static PendingIntent getPendingIntent(Context context, int hour) {
        // The intents for all hours are identical, so the request code alone keeps each hour's
        // PendingIntent apart; FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getBroadcast(context, hour, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
