// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.data;

import android.content.Context;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The weather cache, the HTTP client and the formatting helpers. Cache files hold the JSON as the
 * weather server sends it: home_current.json, home_hourly.json, home_daily.json for the home
 * location (type 0), "<key>_current.json" etc. for the others.
 */
public class WeatherRepository {
    private static final String[] ICONS = {"", "clear", "partly_cloudy", "cloudy", "fog", "rain", "thunderstorm", "snow"};

    private WeatherRepository() {
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "weather_cache");
        dir.mkdirs();
        return dir;
    }

    /** GET with 5 s timeouts at the same path on the server of system property "weather.server"; null on any failure. */
    public static String fetchUrl(String url) {
        try {
            String server = System.getProperty("weather.server", "http://127.0.0.1:8765").replaceAll("/+$", "");
            HttpURLConnection connection = (HttpURLConnection) new URL(server + new URL(url).getFile()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? read(in) : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        }
    }

    /** A temperature in °C written as {"Value": v, "Unit": "C"} (or "F") or as a plain number; 0 if missing. */
    public static double readTemperature(JSONObject object, String key) {
        JSONObject value = object.optJSONObject(key);
        if (value == null) {
            return object.optDouble(key, 0);
        }
        double degrees = value.optDouble("Value", 0);
        return "F".equalsIgnoreCase(value.optString("Unit")) ? (degrees - 32) * 5 / 9 : degrees;
    }

    public static CurrentWeather getCurrentWeather(Context context) {
        return parseCurrentWeather(readCache(context, "home_current.json"));
    }

    public static List<HourlyForecast> getHourlyForecasts(Context context) {
        return parseHourlyForecasts(readCache(context, "home_hourly.json"));
    }

    public static List<DailyForecast> getDailyForecasts(Context context) {
        return parseDailyForecasts(readCache(context, "home_daily.json"));
    }

    /** Parses the server's current conditions (an array of one object); null if unreadable. Used by the loaders. */
    public static CurrentWeather parseCurrentWeather(String json) {
        try {
            JSONObject object = new JSONArray(json).getJSONObject(0);
            CurrentWeather weather = fill(new CurrentWeather(), object);
            weather.iconCode = object.getInt("WeatherIcon");
            weather.description = object.getString("WeatherText");
            weather.temperature = readTemperature(object, "Temperature");
            return weather;
        } catch (Exception e) {
            return null;
        }
    }

    /** Parses the server's hourly rows; null if unreadable or empty. Used by the loaders. */
    public static List<HourlyForecast> parseHourlyForecasts(String json) {
        return parseList(json, HourlyForecast.class);
    }

    /** Parses the server's daily rows; null if unreadable or empty. Used by the loaders. */
    public static List<DailyForecast> parseDailyForecasts(String json) {
        return parseList(json, DailyForecast.class);
    }

    /** Codes 1 clear, 2 partly cloudy, 3 cloudy, 4 fog, 5 rain, 6 thunderstorm, 7 snow; at night 1 and 2 are clear-night. */
    public static int getWeatherIcon(Context context, int iconCode, boolean night) {
        String name = night && (iconCode == 1 || iconCode == 2) ? "clear_night"
                : ICONS[iconCode >= 1 && iconCode < ICONS.length ? iconCode : 3];
        return context.getResources().getIdentifier("ic_weather_" + name, "drawable", context.getPackageName());
    }

    /** Formats a time text such as "2026-12-12T07:00:00+07:00" with the pattern in the zone; "" if unreadable. */
    public static String formatTime(String timeZoneId, String time, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time);
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId != null ? timeZoneId : TimeUtils.getTimeZoneId(time)));
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /** "HH:mm" of an instant (epoch seconds) in currentTimeZoneId, or in timeZoneId when that is null. */
    public static String formatTime(String timeZoneId, long epochSeconds, String currentTimeZoneId) {
        String zone = currentTimeZoneId != null ? currentTimeZoneId : timeZoneId;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        format.setTimeZone(zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault());
        return format.format(new Date(epochSeconds * 1000L));
    }

    private static <T> List<T> parseList(String json, Class<T> type) {
        try {
            JSONArray array = new JSONArray(json);
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fill(type.newInstance(), array.getJSONObject(i)));
            }
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies the values whose keys are the model's public field names (the server uses those names). */
    private static <T> T fill(T model, JSONObject object) throws JSONException, IllegalAccessException {
        for (Field field : model.getClass().getFields()) {
            String key = field.getName();
            Class<?> type = field.getType();
            if (object.has(key)) {
                field.set(model, type == int.class ? (Object) object.getInt(key)
                        : type == long.class ? (Object) object.getLong(key)
                        : type == double.class ? (Object) object.getDouble(key)
                        : type == boolean.class ? (Object) object.getBoolean(key) : object.getString(key));
            }
        }
        return model;
    }

    private static String readCache(Context context, String name) {
        try {
            return readFile(new File(getCacheDir(context), name).getPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
