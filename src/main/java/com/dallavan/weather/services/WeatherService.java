/*
 * Keeps weather data for the home or current location up to date and shows it in an ongoing
 * notification and in seven kinds of home-screen widget. Intents handled in onStartCommand start
 * reloads, show or hide the notification, and turn a once-a-minute time-tick receiver on or off. A
 * reload finds a location by trying, in turn, a recent cache file, the fused last location,
 * network-provider updates and an IP lookup, then resolves a location key and starts three weather
 * loaders. The loaders report back through the WeatherListener callbacks, which set three loaded
 * flags, redraw the widgets and notification, and pass each result on to any listener registered
 * under "home" plus the model key. The flags, the held weather and the ipLocationFallback flag are
 * shared across these asynchronous steps, and every load entry point resets the flags before it
 * starts its loaders.
 */
package com.dallavan.weather.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.AppLog;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherNotifier;
import com.dallavan.weather.util.WeatherUtils;
import com.dallavan.weather.widget.BaseWidget;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.listener.WeatherListenerManager;
import com.bstech.weatherlib.loader.CurrentWeatherLoader;
import com.bstech.weatherlib.loader.DailyForecastLoader;
import com.bstech.weatherlib.loader.HourlyForecastLoader;
import com.bstech.weatherlib.loader.LocationKeyLoader;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.weather.nabilbnh.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started and bindable service that also receives the weather loaders' results itself. Bound
 * clients in the same process reach the instance through LocalBinder, and started callers choose
 * what it does with one of the action strings below.
 */
public class WeatherService extends Service implements WeatherListener {
    /**
     * ACTION_WEATHER_HOME needs a parcelable "LocationModel" extra, and the intent is ignored
     * without it. The other actions read no extras.
     */
    public static final String ACTION_WEATHER_HOME = "action_weather_home";
    public static final String ACTION_START_NOTIFICATION = "action_start_notification";
    public static final String ACTION_STOP_NOTIFICATION = "action_stop_notification";
    public static final String ACTION_RELOAD_NOTIFICATION = "action_reload_notification";
    public static final String ACTION_RELOAD_WIDGET = "action_reload_widget";
    public static final String ACTION_REGISTER_TIME_TICK_RECEIVER = "action_register_time_tick_receiver";
    public static final String ACTION_UNREGISTER_TIME_TICK_RECEIVER = "action_unregister_time_tick_receiver";
    public static final String ACTION_RELOAD_DATA = "action_reload_data";
    public static final String ACTION_NOTIFY_WARNING = "action_notify_warning";


    /**
     * The fused provider client is tried first for a cheap last-known fix before network-provider
     * updates are requested.
     */
    private FusedLocationProviderClient locationClient;
    private LocationManager locationManager;
    /**
     * A one-shot listener for network-provider updates: it removes itself after the first non-null
     * fix, and it falls back to an IP lookup on a null fix or when the provider is disabled.
     */
    private LocationListener locationListener;
    private AppPrefs preferences;
    private BroadcastReceiver timeTickReceiver;
    private WeatherNotifier notificationHelper;
    /**
     * This is set only from results for type 0 models. It stays null until the first such result,
     * and the notification builder is handed whatever value it holds at that moment.
     */
    private CurrentWeather currentWeather;
    /**
     * The first entry of the latest type 0 hourly list, which the warning notification uses
     * alongside currentWeather.
     */
    private HourlyForecast currentHourForecast;
    /**
     * The model being loaded by loadLocationWeather. After a successful key lookup it is replaced
     * by the resolved model with the key "current_location".
     */
    private LocationModel currentLocation;
    private WeatherService.LocalBinder localBinder = new WeatherService.LocalBinder();
    /**
     * These three flags are reset at the start of each load. The widgets draw in their loading
     * state until all three are true again.
     */
    private boolean currentWeatherLoaded = false;
    private boolean hourlyLoaded = false;
    private boolean dailyLoaded = false;
    /**
     * Set to true once a reload has turned to the IP lookup, so that a later key-lookup failure
     * redraws from held data instead of starting another IP lookup. refreshCurrentLocation clears
     * it when a location provider is on.
     */
    private boolean ipLocationFallback = false;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        preferences = AppPrefs.getInstance();
        // The tick receiver is needed only when something shows the clock or periodic data: an
        // enabled notification or at least one placed widget.
        if (preferences.getBoolean("enable_notification", false) || hasWidgets()) {
            registerTimeTickReceiver();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The listener's callbacks run on the main thread because requestLocationUpdates is called
        // without a looper from code that runs there.
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                AppLog.debug("xxxxxxx", "onLocationChanged");
                if (location != null) {
                    LocationModel locationModel = new LocationModel(location
                            .getLatitude(), location.getLongitude());
                    loadLocationWeather(locationModel);
                    // Removing updates after the first good fix turns the two-second update
                    // request into a single reading.
                    locationManager.removeUpdates(locationListener);
                } else {
                    fallbackToIpLocation();
                }
            }

            public void onStatusChanged(String s, int i, Bundle bundle) {
                AppLog.debug("xxxxxxx", "onStatusChanged");

            }

            public void onProviderEnabled(String s) {
            }

            public void onProviderDisabled(String s) {
                AppLog.debug("xxxxxxx", "onProviderDisabled");

                // A disabled network provider cannot deliver a fix, so the lookup moves to the IP
                // address at once.
                fallbackToIpLocation();

            }
        };
        notificationHelper = new WeatherNotifier(this);

        // The warning alarm is rescheduled on every create while warnings are enabled, which is
        // the default. The stored time-of-day value defaults to 7 when it was never set.
        if (preferences.getBoolean("enable_warning_notification", true)) {
            AlarmReceiver.scheduleAlarm(getApplicationContext(),
                    preferences.getInt("warning_time_of_day", 7));
        }
    }

    /**
     * Returns true when any of the seven widget providers has at least one placed instance. For
     * example, a single 4x2 widget alone is enough to make this true.
     */
    private boolean hasWidgets() {
        Context context = this.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidget4x1.class));
        int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidget4x2.class));
        int[] ids3 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidget4x4.class));
        int[] ids4 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidgetBg1.class));
        int[] ids5 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidgetBg2.class));
        int[] ids6 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidgetDaily.class));
        int[] ids7 = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WeatherWidgetHourly.class));
        return ids.length > 0 || ids2.length > 0 || ids3.length > 0 || ids4.length > 0
                || ids5.length > 0 || ids6.length > 0 || ids7.length > 0;
    }

    /**
     * A null intent, as after a sticky restart, or an intent with no action does no work. Unknown
     * actions fall through the switch, and every path returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        switch (intent.getAction()) {
            case ACTION_WEATHER_HOME:
                LocationModel location = intent.getParcelableExtra("LocationModel");
                if (location != null) {
                    loadHomeWeather(location);
                }
                break;
            case ACTION_START_NOTIFICATION:
                // The notification is drawn first from whatever weather is held, possibly none,
                // and the tick receiver then keeps it refreshed.
                updateNotification(false);
                registerTimeTickReceiver();
                break;
            case ACTION_STOP_NOTIFICATION:
                // The tick receiver stays registered while widgets still need their clock updated.
                if (!hasWidgets()) {
                    unregisterTimeTickReceiver();
                }
                removeNotification();
                break;
            case ACTION_RELOAD_NOTIFICATION:
                // The notification is shown in its updating state, then a manual reload (isAuto
                // false) starts.
                updateNotification(true);
                reloadNotificationAndWidget(false);
                break;
            case ACTION_RELOAD_WIDGET:
                // The widgets show their loading state before the reload, so the user sees
                // feedback even when the reload finishes from cache.
                updateAllWidgets(true);
                showTemporaryForeground();
                reloadNotificationAndWidget(false);
                break;
            case ACTION_REGISTER_TIME_TICK_RECEIVER:
                showTemporaryForeground();
                registerTimeTickReceiver();
                break;
            case ACTION_UNREGISTER_TIME_TICK_RECEIVER:
                showTemporaryForeground();
                // The receiver is dropped only when neither the notification nor any widget still
                // depends on it.
                if (!preferences.getBoolean("enable_notification", false)) {
                    if (!hasWidgets()) {
                        unregisterTimeTickReceiver();
                    }
                }
                break;
            case ACTION_RELOAD_DATA:
                showTemporaryForeground();
                reloadNotificationAndWidget(false);
                break;
            case ACTION_NOTIFY_WARNING:
                // Backdating by 120000 ms (2 min) puts this stamp outside MainActivity's one-minute
                // location cache, so the activity's next refresh looks the location up again.
                preferences.setLong("last_time_get_home_location",
                        System.currentTimeMillis() - 120000);
                // Stamping the warning time opens the two-minute window in which
                // showWarningNotification will show a warning once fresh data arrive.
                preferences.setLong("time_notify_warning", System.currentTimeMillis());
                reloadNotificationAndWidget(true);
                // Recording the update time makes the tick receiver wait another 30 minutes before
                // it reloads on its own.
                preferences.setLong("last_time_update", System.currentTimeMillis());
                break;
        }
        return START_STICKY;
    }

    /**
     * On API 26 and later, when no persistent notification is enabled, the service enters the
     * foreground with a basic notification and leaves it 1000 ms later, removing that
     * notification. When the weather notification is enabled, nothing is done here, because
     * updateNotification already holds the foreground.
     */
    private void showTemporaryForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!preferences.getBoolean("enable_notification", false)) {
                startForeground(1234, notificationHelper.buildBasicNotification());
                // The Handler binds to the calling thread's looper. onStartCommand runs on the
                // main thread, so the delayed stop runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                    }
                }, 1000);
            }
        }
    }

    // refresh weather when time tick
    private void registerTimeTickReceiver() {
        // The null check makes registration idempotent. updateWidget and updateWidgetClock call
        // this on every refresh, and registering twice would leave an extra receiver that
        // unregister never removes.
        if (timeTickReceiver == null) {
            // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
            // in code.
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A data reload runs only when at least 30 minutes (1,800,000 ms) have passed
                    // since last_time_update. For example, with an update at 10:00, the 10:29 tick
                    // is skipped and the 10:30 tick reloads. A missing stamp reads as 0, so the
                    // first tick reloads.
                    long lastTime = preferences.getLong("last_time_update", 0);
                    long lastDeltaTime = System.currentTimeMillis() - lastTime;
                    if (lastDeltaTime >= 30 * 60 * 1000) {
                        reloadNotificationAndWidget(true);
                        preferences.setLong("last_time_update", System.currentTimeMillis());
                    }
                    // The widget clocks are refreshed on every tick, whether or not data were
                    // reloaded.
                    updateWidgetsLayout();
                }
            };
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

    }

    /**
     * Clearing the field lets a later registerTimeTickReceiver create a fresh receiver. Any
     * exception from unregisterReceiver is caught and printed.
     */
    private void unregisterTimeTickReceiver() {
        try {
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stored "home_location_model" string only gates whether loading happens. The loaders
     * themselves get the passed model, not the stored one.
     */
    private void loadCachedHomeWeather(LocationModel locationModel) {
        AppLog.debug("xxxxxxxxxxx", "loadHomeWeatherDataFromCache");
        final Context context = getApplicationContext();
        String locationModelStr = preferences.getString("home_location_model", null);
        if (!TextUtils.isEmpty(locationModelStr)) {
            WeatherListenerManager.getInstance().register(this, locationModel.getKey());
            CurrentWeatherLoader.load(context, locationModel);
            HourlyForecastLoader.load(context, locationModel, MyApplication.weatherConfig);
            DailyForecastLoader.load(context, locationModel, MyApplication.weatherConfig);
        }
    }

    /**
     * A home load resets the three loaded flags. It then takes one of three paths: state 1 uses
     * the cached-home path, a model without a location key is resolved first, and a model with a
     * key loads at once.
     */
    private void loadHomeWeather(LocationModel locationModel) {
        final Context context = this.getApplicationContext();
        currentWeatherLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;

        // state 1 reloads from the stored home location and never asks for a new location key.
        if (locationModel.state == 1) {
            loadCachedHomeWeather(locationModel);
            return;
        }

        AppLog.debug("xxxxxxxxxxx", "loadWeatherData");
        // Without a location key the model must be resolved first. A resolved home model (type 0)
        // is saved as JSON in "home_location_model" before its weather is requested.
        if (TextUtils.isEmpty(locationModel.getLocationKey())) {
            LocationKeyLoader.load(context, locationModel, new LocationKeyLoader.Callback() {
                @Override
                public void onLoaded(LocationModel result) {
                    // Stamping the update time here also delays the tick receiver's next automatic
                    // reload by 30 minutes.
                    preferences.setLong("last_time_update", System.currentTimeMillis());
                    try {
                        // If serialization fails, only saving is skipped: the listener
                        // registration and the three loads below still run for the resolved model.
                        String locationModelStr = WeatherUtils.toJson(result);
                        if (result.getType() == 0) {
                            preferences.setString("home_location_model", locationModelStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WeatherListenerManager.getInstance().register(WeatherService.this, result.getKey());
                    CurrentWeatherLoader.load(context, result);
                    HourlyForecastLoader.load(context, result, MyApplication.weatherConfig);
                    DailyForecastLoader.load(context, result, MyApplication.weatherConfig);
                }

                @Override
                public void onFailed() {
                    if (MainActivity.messageHandler != null) {
                        // MSG_LOCATION_FAILED tells the activity that key resolution failed. It is
                        // not sent when no activity handler is registered.
                        MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOCATION_FAILED);
                    }

                }
            });
        } else {
            // With a location key already present, no resolution is needed, so the service
            // registers under the model's key and starts all three loads directly.
            WeatherListenerManager.getInstance().register(this, locationModel.getKey());
            CurrentWeatherLoader.load(context, locationModel);
            HourlyForecastLoader.load(context, locationModel, MyApplication.weatherConfig);
            DailyForecastLoader.load(context, locationModel, MyApplication.weatherConfig);
        }
    }

    /**
     * Resets the loaded flags and records the model, filling in a missing name by
     * reverse-geocoding its coordinates. With auto-detect on, it resolves a location key before
     * loading. Otherwise it loads straight from the model, fetching hourly and daily data only
     * when widgets exist to show them.
     */
    private void loadLocationWeather(LocationModel locationModel) {
        currentWeatherLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;
        currentLocation = locationModel;
        if (currentLocation.name == null) {
            currentLocation.name = WeatherUtils.getAddress(this, currentLocation.
                    getLatitude(), currentLocation.getLongitude());
        }
        final Context context = this.getApplicationContext();
        if (WeatherUtils.isAutoDetectLocation()) {
            LocationKeyLoader.load(context, locationModel, new LocationKeyLoader.Callback() {
                @Override
                public void onLoaded(LocationModel result) {
                    preferences.setLong("last_time_update", System.currentTimeMillis());
                    currentLocation = result;
                    // The "current_location" key makes these loads write to the
                    // current-location cache instead of the default one.
                    currentLocation.setKey("current_location");
                    WeatherListenerManager.getInstance().register(WeatherService.this, currentLocation.getKey());
                    CurrentWeatherLoader.load(context, currentLocation);
                    HourlyForecastLoader.load(context, currentLocation, MyApplication.weatherConfig);
                    // When the home hourly and daily cache files both exist and no widget is
                    // placed, the daily load is skipped for the detected location.
                    if (hasWidgets() || !hasCachedFiles()) {
                        DailyForecastLoader.load(context, currentLocation, MyApplication.weatherConfig);
                    }
                }

                @Override
                public void onFailed() {
                    // If GPS is off, or an IP lookup has already been tried in this reload, the
                    // chain stops and the UI is redrawn from held data. Otherwise the IP lookup is
                    // tried once.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || ipLocationFallback) {
                        updateNotification(false);
                        updateAllWidgets(false);
                    } else {
                        ipLocationFallback = true;
                        fallbackToIpLocation();
                    }
                }
            });
        } else {
            WeatherListenerManager.getInstance().register(this, currentLocation.getKey());
            CurrentWeatherLoader.load(context, currentLocation);
            if (hasWidgets()) {
                HourlyForecastLoader.load(context, currentLocation, MyApplication.weatherConfig);
                DailyForecastLoader.load(context, currentLocation, MyApplication.weatherConfig);
            }
        }

    }

    /**
     * Returns true only when both home_hourly.json and home_daily.json exist in the repository
     * cache directory. If either one is missing, the result is false.
     */
    private boolean hasCachedFiles() {
        File homeHourlyFile = new File(WeatherRepository.getCacheDir(getApplicationContext()),
                "home_hourly.json");
        File homeDailyFile = new File(WeatherRepository.getCacheDir(getApplicationContext()),
                "home_daily.json");
        return homeHourlyFile.exists() && homeDailyFile.exists();
    }

    /**
     * Network availability is checked twice: once to decide whether to refresh the location, and
     * again afterwards, so that offline runs show a toast and redraw from held data even when the
     * request was passed to the activity.
     */
    private void reloadNotificationAndWidget(boolean isAuto) {
        AppLog.debug("xxxxxxx", "reloadNotificationAndWidget");
        // While the activity has a restore pending, the request goes to the activity instead:
        // MSG_RELOAD_SKIP_CACHE for an automatic reload, MSG_RELOAD for a manual one. No location
        // refresh starts here in that case.
        if (MainActivity.messageHandler != null && MainActivity.pendingRestore) {
            if (isAuto) {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_RELOAD_SKIP_CACHE);
            } else {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_RELOAD);
            }
        } else if (WeatherUtils.isNetworkAvailable(getApplicationContext())) {
            refreshCurrentLocation();
        }
        if (!WeatherUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT)
                    .show();
            // When offline, the widgets are redrawn with isUpdating false, so they leave any
            // loading state.
            if (preferences.getBoolean("enable_notification", false)) {
                updateNotification(false);
            }
            updateAllWidgets(false);
        }
    }

    /**
     * A home_current.json written within the last 60 seconds counts as fresh. For example, a file
     * 40 s old makes this method skip the location lookup, while one 61 s old starts a full
     * refresh.
     */
    @SuppressLint("MissingPermission")
    public void refreshCurrentLocation() {
        File cacheCurrentLocationFile = new File(WeatherRepository.getCacheDir(getApplicationContext()),
                "home_current.json");
        if (cacheCurrentLocationFile.exists()) {
            if (System.currentTimeMillis() - cacheCurrentLocationFile.lastModified() <=
                    1000 * 60) {
                // The 500 ms delay redraws the widgets and notification and checks for a pending
                // warning from the cached data, without reloading anything.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAllWidgets(false);
                        updateNotification(false);
                        showWarningNotification();
                    }
                }, 500);
                return;
            }
        }

        if (WeatherUtils.isAutoDetectLocation()) {
            AppLog.debug("xxxxxxxxx", "isAutoDetectLocation");
            // With both GPS and network providers off, there is no device fix to ask for, so the
            // IP lookup runs directly and is marked as already tried.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                ipLocationFallback = true;
                fallbackToIpLocation();
            } else {
                // The flag is cleared so that a later key-lookup failure in this reload may still
                // try the IP lookup once.
                ipLocationFallback = false;
                locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        AppLog.debug("xxxxxxxx", "addOnSuccessListener");
                        // The last location is null when the device has no recent fix. In that
                        // case a live network-provider fix is requested instead.
                        if (location != null) {
                            AppLog.debug("xxxxxxx", "getLastLocation " + location.getLatitude() + ", " +
                                    location.getLongitude());
                            LocationModel locationModel = new LocationModel(location
                                    .getLatitude(), location.getLongitude());
                            loadLocationWeather(locationModel);
                        } else {
                            AppLog.debug("xxxxxxxx", "addOnSuccessListener 222222");
                            requestNetworkLocation();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppLog.debug("xxxxxxxx", "addOnFailureListener");
                        // A failed last-location task falls back to the IP lookup without setting
                        // ipLocationFallback.
                        fallbackToIpLocation();
                    }
                });
            }

        } else {
            // Without auto-detect, the stored default location is loaded. An empty preference or
            // unreadable JSON leaves everything unchanged.
            AppLog.debug("xxxxxxxxx", "getDefaultLocation");
            try {
                String defaultLocationJson = preferences.getString("default_location_model",
                        null);
                if (!TextUtils.isEmpty(defaultLocationJson)) {
                    LocationModel defaultLocation = WeatherUtils.parseLocationModel(defaultLocationJson);
                    // Forcing type 0 makes the loader callbacks treat this default location as
                    // home, so it updates currentWeather and the widgets.
                    defaultLocation.setType(0);
                    loadLocationWeather(defaultLocation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the network provider for updates at most every 2000 ms, with no minimum distance, and
     * the listener stops after its first fix. On API 23 and later, a missing fine-location
     * permission leads to the IP lookup. Any exception sets ipLocationFallback and also leads to
     * the IP lookup.
     */
    private void requestNetworkLocation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    AppLog.debug("xxxxxxxx", "getLocationFromLocationManager");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            2000, 0, locationListener);
                } else {
                    fallbackToIpLocation();
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        2000, 0, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ipLocationFallback = true;
            fallbackToIpLocation();
        }
    }

    /**
     * Fallback: approximate location using IP address.
     */
    private void fallbackToIpLocation() {
        // Running on THREAD_POOL_EXECUTOR keeps the lookup from queuing behind other AsyncTasks on
        // the default serial executor. Each call starts a separate task.
        new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While the notification is enabled, each call rebuilds it from the held weather and keeps the
     * service in the foreground under ID 111. When it is disabled, nothing happens.
     */
    public void updateNotification(boolean isUpdating) {
        if (preferences.getBoolean("enable_notification", false)) {
            startForeground(111, notificationHelper.buildWeatherNotification(currentWeather,
                    isUpdating));
        }

    }

    /**
     * stopForeground(true) also removes the ongoing notification. The service keeps running.
     */
    public void removeNotification() {
        stopForeground(true);
    }

    /**
     * Redraws all seven widget kinds. Kinds with no placed instance return early inside
     * updateWidget.
     */
    private void updateAllWidgets(boolean isUpdating) {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1, isUpdating);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2, isUpdating);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4, isUpdating);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1, isUpdating);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2, isUpdating);
        updateWidget(WeatherWidgetDaily.class, R.layout.weather_widget_daily, isUpdating);
        updateWidget(WeatherWidgetHourly.class, R.layout.weather_widget_hourly, isUpdating);
    }

    /**
     * Pushes a fresh, empty RemoteViews of the given layout to every instance of the provider,
     * then sends that provider ACTION_APPWIDGET_UPDATE with its IDs so it fills the views itself.
     * The tick receiver is ensured afterwards so placed widgets keep their clock updated.
     */
    private void updateWidget(Class clazz, int widgetLayout, boolean isUpdating) {
        Context context = this.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, clazz));
        if (ids.length <= 0) {
            return;
        }
        // isLoading is a static flag on BaseWidget, read by the widget when it handles the update
        // broadcast, so it is set before sendBroadcast. This broadcast carries no
        // BaseWidget.EXTRA_UPDATE_CLOCK_ONLY, so the widget sets updateClockOnly false and redraws in full.
        BaseWidget.isLoading = isUpdating;
        BaseWidget.updateClockOnly = false;
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), widgetLayout);
        ComponentName watchWidget = new ComponentName(this, clazz);
        AppWidgetManager.getInstance(this)
                .updateAppWidget(watchWidget, remoteViews);
        Intent intent = new Intent(this, clazz);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
        registerTimeTickReceiver();
    }

    /**
     * Runs on every tick for the five widget kinds that show a clock.
     */
    private void updateWidgetsLayout() {
        updateWidgetClock(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidgetClock(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidgetClock(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidgetClock(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidgetClock(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        // Each tick broadcast carries BaseWidget.EXTRA_UPDATE_CLOCK_ONLY, from which the widget sets
        // updateClockOnly when it handles it; the static is only reset here. Daily and hourly
        // widgets are not refreshed on ticks.
        BaseWidget.updateClockOnly = false;
    }

    /**
     * Works like updateWidget, but isLoading is forced false and the update broadcast carries the
     * clock-only extra.
     */
    private void updateWidgetClock(Class clazz, int widgetLayout) {
        Context context = this.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, clazz));
        if (ids.length <= 0) {
            return;
        }
        BaseWidget.isLoading = false;
        // updateClockOnly true marks this as the once-a-minute layout refresh, as opposed to a data
        // update.
        BaseWidget.updateClockOnly = true;
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), widgetLayout);
        ComponentName watchWidget = new ComponentName(this, clazz);
        AppWidgetManager.getInstance(this)
                .updateAppWidget(watchWidget, remoteViews);
        Intent intent = new Intent(this, clazz);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra(BaseWidget.EXTRA_UPDATE_CLOCK_ONLY, true);
        sendBroadcast(intent);
        registerTimeTickReceiver();
    }

    @Override
    public void onDestroy() {
        // Both the tick receiver and any pending network-location request are released, so neither
        // can call back into a destroyed service.
        unregisterTimeTickReceiver();
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Always returns the same LocalBinder, created with the service.
        return localBinder;
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel locationModel) {
        if (locationModel.getType() == 0) {
            this.currentWeather = currentWeather;
            if (!TextUtils.isEmpty(locationModel.name)) {
                preferences.setString("cur_location_name", locationModel.name);
                // The city alone (the name up to its comma), which the smaller widgets show.
                preferences.setString("cur_city_name", locationModel.name.split(",")[0]);
            }
            // Positions 0 and 1 show the notification as soon as current weather arrives. Position
            // 3 waits for the hourly list (see hourlyLoaded). Position 2 waits for the daily list
            // in onDailyForecastLoaded.
            int notificationPosition = AppPrefs.getInstance().getInt("notification_position", 0);
            if (preferences.getBoolean("enable_notification", false)
                    && (notificationPosition == 0 || notificationPosition == 1)) {
                updateNotification(false);
            }
            // When the hourly list arrived before current weather, the warning and any hour-based
            // notification wait until now.
            if (hourlyLoaded) {
                showWarningNotification();
                if (notificationPosition == 3) {
                    updateNotification(false);
                }
            }
        }
        currentWeatherLoaded = true;
        if (locationModel.getType() == 0) {
            // While any of the three flags is still false, the widgets are drawn in their loading
            // state. For example, if current weather arrives first, hourly and daily are still
            // false, so isUpdating is true.
            updateAllWidgets(!(currentWeatherLoaded && hourlyLoaded && dailyLoaded));
        }

        WeatherListener listener = WeatherListenerManager.getInstance().getListener("home" + locationModel.getKey());

        if (listener != null) {
            listener.onCurrentWeatherLoaded(currentWeather, locationModel);
        }
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> list, LocationModel locationModel) {
        // The flag is set for results of any type, but the widgets and notification change only
        // for type 0 models.
        dailyLoaded = true;
        if (locationModel.getType() == 0) {
            updateAllWidgets(!(currentWeatherLoaded && hourlyLoaded && dailyLoaded));
            if (currentWeatherLoaded) {
                // Position 2 shows the notification only once both current weather and the daily
                // list are in, whichever arrives last.
                if (AppPrefs.getInstance().getInt("notification_position", 0) == 2) {
                    updateNotification(false);
                }
            }
        }

        WeatherListener listener = WeatherListenerManager.getInstance().getListener("home" + locationModel.getKey());

        if (listener != null) {
            listener.onDailyForecastLoaded(list, locationModel);
        }
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> list, LocationModel locationModel) {
        // Setting hourlyLoaded here lets onCurrentWeatherLoaded see, through its hourlyLoaded test,
        // that the hourly list and currentHourForecast are ready, so the warning notification can
        // run from whichever of the two callbacks comes last.
        hourlyLoaded = true;
        if (locationModel.getType() == 0) {
            // An empty list keeps the previous currentHourForecast instead of clearing it.
            if (!list.isEmpty()) {
                currentHourForecast = list.get(0);
            }
            updateAllWidgets(!(currentWeatherLoaded && hourlyLoaded && dailyLoaded));
            if (currentWeatherLoaded) {
                showWarningNotification();
                if (AppPrefs.getInstance().getInt("notification_position", 0) == 3) {
                    updateNotification(false);
                }
            }
        }
        WeatherListener listener = WeatherListenerManager.getInstance().getListener("home" + locationModel.getKey());

        if (listener != null) {
            listener.onHourlyForecastLoaded(list, locationModel);
        }
    }

    /**
     * Shows the warning only when time_notify_warning was stamped within the last 120 seconds. It
     * then resets the stamp to 0, so one stamp yields at most one warning. For example, a stamp at
     * 07:00:00 and data at 07:01:30 gives 90 s, so the warning is shown; data at 07:02:30 gives
     * 150 s, so nothing is shown. A stamp of 0 never qualifies.
     */
    public void showWarningNotification() {
        long lastTimeNotifyWarning = preferences.getLong("time_notify_warning", 0);
        long warningNotifyDelta = System.currentTimeMillis() - lastTimeNotifyWarning;
        if (warningNotifyDelta <= 120 * 1000) {
            notificationHelper.showWeatherWarning(currentWeather, currentHourForecast);
            preferences.setLong("time_notify_warning", 0);
        }
    }

    /**
     * Expects a JSON object with "lat", "lon", "city" and "country". The model is named "city,
     * country", and the city alone is stored after the load has started.
     */
    private void loadLocationFromJson(String result) {
        // An empty, failed or unreadable IP response ends the chain: the UI is redrawn from held data.
        if (TextUtils.isEmpty(result)) {
            updateNotification(false);
            updateAllWidgets(false);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                LocationModel locationModel =
                        new LocationModel(jsonObject.getDouble("lat"),
                                jsonObject.getDouble("lon"));
                locationModel.name = jsonObject.getString("city")
                        + ", " + jsonObject.getString("country");
                loadLocationWeather(locationModel);
                preferences.setString("cur_city_name", jsonObject.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                updateNotification(false);
                updateAllWidgets(false);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<WeatherService> serviceRef;

        IpLocationTask(WeatherService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchIpLocationJson();
        }

        @Override
        protected void onPostExecute(String result) {
            handleIpLocationResult(result);
        }

        protected String fetchIpLocationJson() {
            // The body fetched here goes to loadLocationFromJson, where an empty result or a parse
            // failure redraws the UI from held data.
            return WeatherRepository.fetchUrl("http://ip-api.com/json");
        }

        protected void handleIpLocationResult(String result) {
            super.onPostExecute(result);
            // A collected service means no one is left to use the location, so the result is
            // simply dropped.
            WeatherService service = serviceRef.get();
            if (service != null) {
                service.loadLocationFromJson(result);
            }
        }
    }

    /**
     * Used only for binding from the same process. getService hands out this service instance
     * itself, so callers can call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }
}
