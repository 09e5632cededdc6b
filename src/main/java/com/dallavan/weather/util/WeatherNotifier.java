/*
 * Builds and posts the app's notifications: a plain placeholder, a weather notification drawn with
 * custom RemoteViews, and a warning that gathers advice from threshold settings. The constructor
 * registers the low-importance weather channel on Android O and later, so an instance must exist
 * before its notifications are built. buildWeatherNotification picks layouts from AppPrefs and
 * falls back to cached current weather when none is passed. It fills the views through
 * bindCurrentWeather and, for expanded layouts, the daily or hourly binder, and the caller then
 * posts the result with postNotification. showWeatherWarning composes, builds and posts its own
 * notification, and both paths share one lazily fetched NotificationManager.
 */
package com.dallavan.weather.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.weather.nabilbnh.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotifier extends ContextWrapper {
    private static final String WEATHER_CHANNEL_ID = "weather";
    private static final String WARNING_CHANNEL_ID = "warning_channel";
    private NotificationManager notificationManager;
    /**
     * A fixed id, so each new warning replaces the one still showing.
     */
    private static final int WARNING_NOTIFICATION_ID = 321;
    /**
     * Drawable ids indexed by the WALLPAPER_NUMBER setting, from 0 to 13.
     */
    int[] WALLPAPERS = {R.drawable.wallpaper0, R.drawable.wallpaper1,
            R.drawable.wallpaper2, R.drawable.wallpaper3,
            R.drawable.wallpaper4, R.drawable.wallpaper5,
            R.drawable.wallpaper6, R.drawable.wallpaper7,
            R.drawable.wallpaper8, R.drawable.wallpaper9,
            R.drawable.wallpaper10, R.drawable.wallpaper11,
            R.drawable.wallpaper12, R.drawable.wallpaper13
    };

    public WeatherNotifier(Context base) {
        super(base);
        // Channels exist only from Android O on; older versions use the priority set on each
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    WEATHER_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * A plain title-and-text notification on the weather channel that needs no weather data or
     * custom views.
     */
    public Notification buildBasicNotification() {
        return new NotificationCompat.Builder(getApplicationContext(), WEATHER_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.update_weather))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true)
                .build();
    }

    public Notification buildWeatherNotification(CurrentWeather weather, boolean isLoading) {
        Context context = getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance();
        int position = prefs.getInt(AppPrefs.NOTIFICATION_POSITION, 0);
        int smallLayout = R.layout.weather_notification_3;
        int largeLayout = -1;

        // Position 0, and any value other than 1, 2 or 3, takes layout 1, and 1 takes layout 2.
        // Positions 2 and 3 keep layout 3 as the small view and add an expanded one; a largeLayout
        // of -1 marks that there is none.
        switch (position) {
            default:
                smallLayout = R.layout.weather_notification_1;
                break;
            case 1:
                smallLayout = R.layout.weather_notification_2;
                break;
            case 2:
                largeLayout = R.layout.weather_notification_3_expanded;
                break;
            case 3:
                largeLayout = R.layout.weather_notification_4_expanded;
                break;
        }

        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallLayout);
        RemoteViews largeView = largeLayout == -1 ? null : new RemoteViews(context.getPackageName(), largeLayout);

        // When no weather is passed, the current-weather response cached in the repository's cache
        // directory is parsed instead. If that file is absent or unreadable, weather stays null
        // and the views keep their layout text.
        if (weather == null) {
            File file = new File(WeatherRepository.getCacheDir(context), "home_current.json");
            if (file.exists()) {
                try {
                    weather = parseCurrentWeather(WeatherRepository.readFile(file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int iconTemp = 0;
        // The status-bar icon shows the temperature in the user's unit; with no weather it falls
        // back to 0, which is the "f0" drawable.
        if (weather != null) {
            iconTemp = UnitFormatter.toUserTemperature(weather.temperature);
        }

        bindCurrentWeather(smallView, weather, isLoading);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse the same PendingIntent
        // and replace its extras rather than add a new one.
        PendingIntent intentMainActivity = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentService = new Intent(context, WeatherService.class);
        intentService.setAction("action_reload_notification");
        // Tapping reload sends this action to WeatherService, and the same PendingIntent is
        // attached to both views.
        PendingIntent reloadPendingIntent = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);

        smallView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

        // setOnlyAlertOnce lets the caller re-post under the same id to refresh the content
        // without alerting again.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, WEATHER_CHANNEL_ID)
                        .setSmallIcon(getWeatherIconResource(context, iconTemp))
                        .setCustomContentView(smallView)
                        .setContentIntent(intentMainActivity)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setOnlyAlertOnce(true);

        if (largeView != null) {
            bindCurrentWeather(largeView, weather, isLoading);
            // Only positions 2 and 3 reach this point: 2 shows the daily forecast and 3 the hourly
            // one.
            if (position == 2) {
                bindDailyForecast(largeView);
            } else {
                bindHourlyForecast(largeView);
            }
            largeView.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);
            builder.setCustomBigContentView(largeView);
        }

        return builder.build();
    }

    /**
     * Fills at most five day slots in list order, and the switch skips any entry past the fifth.
     * With fewer entries or a null list, the remaining slots keep what the layout shows. "EEE"
     * gives the short weekday name in the device locale.
     */
    private void bindDailyForecast(RemoteViews remoteViews) {
        Context context = getApplicationContext();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());
        List<DailyForecast> forecasts = WeatherRepository.getDailyForecasts(context);
        if (forecasts == null) return;
        for (int i = 0; i < forecasts.size(); i++) {
            DailyForecast dailyForecast = forecasts.get(i);
            switch (i) {
                case 0: {
                    WeatherWidgetDaily.bindDailyItem(context, remoteViews, dailyForecast, formatter, R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1);
                    break;
                }
                case 1: {
                    WeatherWidgetDaily.bindDailyItem(context, remoteViews, dailyForecast, formatter, R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2);
                    break;
                }
                case 2: {
                    WeatherWidgetDaily.bindDailyItem(context, remoteViews, dailyForecast, formatter, R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3);
                    break;
                }
                case 3: {
                    WeatherWidgetDaily.bindDailyItem(context, remoteViews, dailyForecast, formatter, R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4);
                    break;
                }
                case 4: {
                    WeatherWidgetDaily.bindDailyItem(context, remoteViews, dailyForecast, formatter, R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5);
                    break;
                }
            }
        }
    }

    /**
     * Uses the same five-slot scheme as the daily binder, with times formatted by the pattern
     * WeatherUtils supplies.
     */
    private void bindHourlyForecast(RemoteViews remoteViews) {
        Context context = getApplicationContext();
        SimpleDateFormat formatter = new SimpleDateFormat(WeatherUtils.getTimeFormatPattern(), Locale.getDefault());
        List<HourlyForecast> forecasts = WeatherRepository.getHourlyForecasts(getApplicationContext());
        if (forecasts == null) return;
        for (int i = 0; i < forecasts.size(); i++) {
            HourlyForecast hourlyForecast = forecasts.get(i);
            switch (i) {
                case 0: {
                    WeatherWidgetHourly.bindHourlyItem(context, remoteViews, hourlyForecast, formatter, R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1);
                    break;
                }
                case 1: {
                    WeatherWidgetHourly.bindHourlyItem(context, remoteViews, hourlyForecast, formatter, R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2);
                    break;
                }
                case 2: {
                    WeatherWidgetHourly.bindHourlyItem(context, remoteViews, hourlyForecast, formatter, R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3);
                    break;
                }
                case 3: {
                    WeatherWidgetHourly.bindHourlyItem(context, remoteViews, hourlyForecast, formatter, R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4);
                    break;
                }
                case 4: {
                    WeatherWidgetHourly.bindHourlyItem(context, remoteViews, hourlyForecast, formatter, R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5);
                    break;
                }
            }
        }
    }

    /**
     * Fills the header shared by the small and expanded layouts. It runs once per view, so the
     * background and settings are read again for each view.
     */
    private void bindCurrentWeather(RemoteViews remoteViews, CurrentWeather weather, boolean isLoading) {
        Context context = getApplicationContext();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int number = AppPrefs.getInstance().getInt(AppPrefs.WALLPAPER_NUMBER, -1);

        // -1, which is also the default, selects the custom wallpaper bitmap; if that can't be
        // loaded, the background stays as the layout sets it. Any other value indexes WALLPAPERS
        // directly.
        if (number == -1) {
            Bitmap mImageBitmap = WeatherUtils.loadCustomWallpaper(context);
            if (mImageBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_background, mImageBitmap);
            }
        } else {
            remoteViews.setImageViewResource(R.id.iv_background, WALLPAPERS[number]);
        }

        // The location name comes from settings and is empty when none is stored.
        String cityName = AppPrefs.getInstance().getString(AppPrefs.CUR_LOCATION_NAME, "");
        remoteViews.setTextViewText(R.id.text_location, cityName);

        if (weather != null) {
            int icon = WeatherRepository.getWeatherIcon(context, weather.iconCode, false);
            remoteViews.setImageViewResource(R.id.icon_weather, icon);
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.toUserTemperature(weather.temperature) + context.getString(R.string._do));
            remoteViews.setTextViewText(R.id.text_weather, weather.description);
            // The time shown is when the notification was built, in a fixed 24-hour HH:mm pattern.
            remoteViews.setTextViewText(R.id.text_time, formatter.format(new Date()));
        }

        // Exactly one of the spinner and the reload button is visible, so the button is hidden
        // while loading is shown.
        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        }
    }

    /**
     * Posting under an id that is already showing replaces that notification.
     */
    public void postNotification(int id, Notification notification) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Expects a JSON array and reads only its first object, taking the WeatherIcon code, the
     * WeatherText and the Temperature value as read by WeatherRepository. An empty array, a
     * missing key or any other exception gives null.
     */
    private CurrentWeather parseCurrentWeather(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject currentObject = jsonArray.getJSONObject(0);
                CurrentWeather weather = new CurrentWeather();
                weather.iconCode = currentObject.getInt("WeatherIcon");
                weather.description = currentObject.getString("WeatherText");
                weather.temperature = WeatherRepository.readTemperature(currentObject, "Temperature");
                return weather;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched on first use and kept for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    // Temperature icons are drawables named "f<temp>", or "ft<abs temp>" below zero
    private static int getWeatherIconResource(Context context, int temp) {
        // For example, 23 looks up "f23" and -5 looks up "ft5". If the lookup throws, the launcher
        // icon is returned.
        try {
            return temp >= 0
                    ? context.getResources().getIdentifier("f" + temp, "drawable", context.getPackageName())
                    : context.getResources().getIdentifier("ft" + -temp, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.mipmap.ic_launcher;
    }

    public void showWeatherWarning(CurrentWeather currentWeather, HourlyForecast hourlyForecast) {
        String notifyContent = "";
        AppPrefs prefs = AppPrefs.getInstance();
        // The umbrella line needs an hourly forecast whose rain probability is at or above the
        // threshold, by default 50 percent. It adds the probability as a second line, so 70 ends
        // that text with " 70%".
        if (hourlyForecast != null && prefs.getBoolean(AppPrefs.ENABLE_UMBRELLA, true) && hourlyForecast.rainProbability >= prefs.getInt(AppPrefs.VALUE_UMBRELLA, 50)) {
            notifyContent = getString(R.string.msg_need_umbrella) + "\n" + getString(R.string.rain_probability) + " " + hourlyForecast.rainProbability + "%";
        }

        // Each temperature line gets a leading newline only when text is already there. At -2 with
        // defaults and all checks on, both coat and low fire, giving two lines.
        if (currentWeather != null) {
            if (prefs.getBoolean(AppPrefs.ENABLE_COAT, true) && currentWeather.temperature <= prefs.getInt(AppPrefs.VALUE_COAT_TEMP, 16)) {
                notifyContent += TextUtils.isEmpty(notifyContent) ? "" : "\n";
                notifyContent += getString(R.string.msg_need_coat);
            }
            if (prefs.getBoolean(AppPrefs.ENABLE_LOW_TEMP, true) && currentWeather.temperature <= prefs.getInt(AppPrefs.VALUE_LOW_TEMP, 0)) {
                notifyContent += TextUtils.isEmpty(notifyContent) ? "" : "\n";
                notifyContent += getString(R.string.msg_low_temperature);
            }
            if (prefs.getBoolean(AppPrefs.ENABLE_HIGH_TEMP, true) && currentWeather.temperature >= prefs.getInt(AppPrefs.VALUE_HIGH_TEMP, 35)) {
                notifyContent += TextUtils.isEmpty(notifyContent) ? "" : "\n";
                notifyContent += getString(R.string.msg_high_temperature);
            }
        }

        // When no threshold is met, no warning is posted.
        if (TextUtils.isEmpty(notifyContent)) {
            return;
        }

        Context context = getApplicationContext();
        boolean sound = prefs.getBoolean(AppPrefs.ENABLE_NOTIFICATION_RINGTONE, true);
        boolean vibrate = prefs.getBoolean(AppPrefs.ENABLE_NOTIFICATION_VIBRATE, true);
        // From Android O on, sound and vibration are the channel's and can't change once it exists,
        // so each setting of the two has its own channel.
        String channelId = WARNING_CHANNEL_ID + (sound ? "" : "_silent") + (vibrate ? "_vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the warning make sound and appear as a heads-up where the
            // device settings allow.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.prepare_your_day), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            getNotificationManager().createNotificationChannel(channel);
        }

        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelId);
        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.prepare_your_day))
                .setContentText(notifyContent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyContent))
                .setAutoCancel(true)
                .setContentIntent(mainPendingIntent);
        // From Android O on, the channel governs this; priority, and the sound below, apply only on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mNotifyBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        if (AppPrefs.getInstance().getBoolean(AppPrefs.ENABLE_NOTIFICATION_RINGTONE, true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mNotifyBuilder.setSound(defaultSoundUri);
        }
        if (AppPrefs.getInstance().getBoolean(AppPrefs.ENABLE_NOTIFICATION_VIBRATE, true)) {
            // The values alternate off and on in milliseconds: a 1000 ms wait, then vibration, a
            // pause, and vibration again.
            long[] VIBRATE_PATTERN = {1000, 1000, 1000, 1000, 1000};
            mNotifyBuilder.setVibrate(VIBRATE_PATTERN);
        }
        getNotificationManager().notify(WARNING_NOTIFICATION_ID, mNotifyBuilder.build());
    }
}
