/*
 * Checks the notifications WeatherService posts, each test waiting with pump() until the service
 * has acted. The ongoing notification is read through foreground(), the last one the shadow
 * service saw passed to startForeground. Warnings are the posted notifications titled
 * prepare_your_day. draw() inflates a notification's RemoteViews so its texts and icons can be
 * read like ordinary views. A service must have been delivered before foreground() is called.
 */
package com.dallavan.weather.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.UnitFormatter;
import com.weather.nabilbnh.R;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing weather notification and the warning notification, as WeatherService posts them. */
public class WeatherNotificationTest extends AppTestBase {
    /** The notification's view as the status bar would draw it. */
    public static View draw(Context app, RemoteViews views) {
        // apply() inflates the layout and replays the recorded setters; the FrameLayout only
        // serves as parent for layout params and is not attached.
        return views.apply(app, new FrameLayout(app));
    }

    public static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Notification foreground() {
        // Null until startForeground has been called; throws if no service has been delivered yet.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> warnings() {
        // The title is what tells a warning from the ongoing notification.
        return shadowOf(manager()).getAllNotifications().stream().filter(n -> app.getString(R.string.prepare_your_day)
                .equals(n.extras.getString(Notification.EXTRA_TITLE))).collect(Collectors.toList());
    }

    @Test
    public void switchOnShowsWeatherReloadButtonReloadsSwitchOffRemoves() {
        MainActivity activity = launchOnIpLocation();
        activity.findViewById(R.id.nav_notification).performClick();
        pump(() -> true);
        // The switch is looked up in whatever fragment layout_main holds after the drawer click.
        View notificationSwitch = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main)
                .getView().findViewById(R.id.switch_notification);

        notificationSwitch.performClick();
        pump(() -> foreground() != null);
        CurrentWeather weather = WeatherRepository.getCurrentWeather(app);
        // Converted to the user's unit, as the notification text is expected to be.
        int temperature = UnitFormatter.toUserTemperature(weather.temperature);
        View shown = draw(app, foreground().contentView);
        assertEquals("Hanoi, Vietnam", textOf(shown, R.id.text_location));
        assertEquals(temperature + "°", textOf(shown, R.id.text_temperature));
        assertEquals(weather.description, textOf(shown, R.id.text_weather));
        assertTrue(textOf(shown, R.id.text_time).matches("\\d\\d:\\d\\d"));
        ImageView icon = shown.findViewById(R.id.icon_weather);
        assertEquals(WeatherRepository.getWeatherIcon(app, weather.iconCode, false),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The small icon is the drawable named f plus the temperature: 21 gives f21; getIdentifier
        // returns 0 when no such drawable exists.
        assertEquals(app.getResources().getIdentifier("f" + temperature, "drawable", app.getPackageName()),
                foreground().getSmallIcon().getResId());

        shown.findViewById(R.id.btn_reload).performClick();
        pump(() -> true);
        // After one round the spinner is already showing; the reload button returning then marks
        // the load's end.
        assertEquals(View.VISIBLE, draw(app, foreground().contentView).findViewById(R.id.pb_loading).getVisibility());
        pump(() -> draw(app, foreground().contentView).findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);

        notificationSwitch.performClick();
        pump(() -> true);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void timeTickReloadsOnlyThirtyMinutesAfterTheLastUpdate() {
        prefs.setBoolean("enable_notification", true);
        app.startService(new Intent(app, WeatherService.class));
        pump(() -> service != null);
        long minute = 60 * 1000;
        // 29 minutes back is 1,740,000 ms, under the 1,800,000 ms of 30 minutes, so this tick must
        // not reload and the stored time stays as set.
        long lastUpdate = System.currentTimeMillis() - 29 * minute;
        prefs.setLong("last_time_update", lastUpdate);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        pump(() -> true);
        assertEquals(lastUpdate, prefs.getLong("last_time_update", 0));

        // At exactly 30 minutes the tick reloads and the notification shows the new description.
        prefs.setLong("last_time_update", System.currentTimeMillis() - 30 * minute);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        pump(() -> foreground() != null && WeatherRepository.getCurrentWeather(app) != null);
        assertEquals(WeatherRepository.getCurrentWeather(app).description,
                textOf(draw(app, foreground().contentView), R.id.text_weather));
    }

    @Test
    public void warningAlarmReloadsAndPostsOnePrepareYourDayNotification() throws Exception {
        // Rain of 0 % or more meets the umbrella limit, while the coat, low and high limits sit
        // where no real temperature meets them, so the text holds the umbrella line alone.
        prefs.setInt("value_umbrella", 0);
        prefs.setInt("value_coat_temp", -100);
        prefs.setInt("value_low_temp", -100);
        prefs.setInt("value_high_temp", 100);
        app.startService(new Intent(app, WeatherService.class));
        pump(() -> service != null);

        // Sends the alarm's PendingIntent at once instead of waiting for its time.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        pump(() -> !warnings().isEmpty());
        // An extra second lets any second warning appear before the count is checked.
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, warnings().size());
        // The rain chance in the text comes from the first hourly forecast.
        int rain = WeatherRepository.getHourlyForecasts(app).get(0).rainProbability;
        assertEquals(app.getString(R.string.msg_need_umbrella) + "\nChance of rain: " + rain + "%",
                warnings().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A reload that no alarm asked for warns of nothing.
        manager().cancelAll();
        app.startService(new Intent(app, WeatherService.class).setAction(WeatherService.ACTION_RELOAD_DATA));
        pump(() -> true);
        idleFor(Duration.ofSeconds(2));
        assertTrue(warnings().isEmpty());
    }
}
