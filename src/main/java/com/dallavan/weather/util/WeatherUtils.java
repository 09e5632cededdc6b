/*
 * Static helpers for preferences, connectivity, geocoding and files. They read settings from
 * AppPrefs and convert a LocationModel to and from one JSON object. They also load the saved
 * location list and the picked wallpaper from the app's files folder, and turn coordinates into a
 * place name. None of them keeps state of its own.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, the service and the widgets.
 */
public class WeatherUtils {
    /**
     * The image the user picked as wallpaper, copied into the app's files folder.
     */
    public static final String CUSTOM_WALLPAPER_FILE = "custom_wallpaper.jpg";

    /**
     * True while the device's own location is the default (no saved location chosen).
     */
    public static boolean isAutoDetectLocation() {
        // Any saved index of 0 or more means a stored location is the default.
        return AppPrefs.getInstance().getInt(AppPrefs.DEFAULT_LOCATION_POSITION, -1) == -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active connected network, counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads what toJson writes. Missing or null text fields become null, and type, state and order
     * default to 0, while a missing lat or lon throws JSONException.
     */
    public static LocationModel parseLocationModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LocationModel model = new LocationModel();
        model.setKey(object.isNull("key") ? null : object.getString("key"));
        model.setLocationKey(object.isNull("locationKey") ? null : object.getString("locationKey"));
        model.name = object.isNull("name") ? null : object.getString("name");
        model.setLatitude(object.getDouble("lat"));
        model.setLongitude(object.getDouble("lon"));
        model.setType(object.optInt("type", 0));
        model.state = object.optInt("state", 0);
        model.setOrder(object.optInt("order", 0));
        return model;
    }

    public static String toJson(LocationModel model) throws JSONException {
        JSONObject object = new JSONObject();
        // JSONObject.put with a null value removes the key, so null fields are left out and
        // parseLocationModel reads them back as null.
        object.put("key", model.getKey());
        object.put("locationKey", model.getLocationKey());
        object.put("name", model.name);
        object.put("lat", model.getLatitude());
        object.put("lon", model.getLongitude());
        object.put("type", model.getType());
        object.put("state", model.state);
        object.put("order", model.getOrder());
        return object.toString();
    }

    /**
     * The device's current zone ID, such as Europe/Paris, not a location's zone.
     */
    public static String getCurrentTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isWarningEnabled() {
        // Warnings count as enabled until the preference is set to false.
        return AppPrefs.getInstance().getBoolean(AppPrefs.ENABLE_WARNING_NOTIFICATION, true);
    }

    /**
     * Reads the saved locations as ManagerLocationFragment.saveLocationList writes them; a missing
     * or unreadable file gives an empty list.
     */
    public static List<LocationModel> loadLocations(Context context) {
        List<LocationModel> locations = new ArrayList<>();
        // This file uses its own key names, different from toJson, and no coordinates are read
        // from it, so latitude and longitude are not set here.
        File file = new File(context.getFilesDir(), "location_list.json");
        if (!file.exists()) {
            return locations;
        }
        try {
            JSONArray array = new JSONArray(WeatherRepository.readFile(file.getAbsolutePath()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LocationModel model = new LocationModel();
                model.setKey(object.isNull("location_key") ? null : object.getString("location_key"));
                model.name = object.isNull("location_address") ? null : object.getString("location_address");
                model.setLocationKey(object.isNull("location_listener_key") ? null : object.getString("location_listener_key"));
                // Every loaded location gets type 1, and order follows file order starting at 1:
                // three entries get 1, 2 and 3.
                model.setType(1);
                model.setOrder(i + 1);
                locations.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even on the last entry, discards the entries already read, so callers
            // get all of them or none.
            locations.clear();
        }
        return locations;
    }

    /**
     * The picked wallpaper image scaled to the screen height, or null when there is none.
     */
    public static Bitmap loadCustomWallpaper(Context context) {
        File file = new File(context.getFilesDir(), CUSTOM_WALLPAPER_FILE);
        if (!file.exists()) {
            return null;
        }
        // The screen height in pixels is the target size passed to ImageLoader.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return new ImageLoader(context).loadScaledBitmap(file.getAbsolutePath(), height);
    }

    /**
     * "Locality, CountryName" of the first geocoder result (its admin area when it has no
     * locality), or null.
     */
    public static String getAddress(Context context, double lat, double lon) {
        try {
            // At most one result is requested; Geocoder can throw when no geocoding backend is
            // available, and the catch turns that into null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Falls back to the admin area, for example a region, when the result has no city.
                String place = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                return place + ", " + address.getCountryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimeFormatPattern() {
        // Off by default: 14:05 shows as "2:05 PM", and with 24-hour format it shows as "14:05".
        return AppPrefs.getInstance().getBoolean(AppPrefs.IS_24H_FORMAT, false) ? "HH:mm" : "h:mm a";
    }
}
