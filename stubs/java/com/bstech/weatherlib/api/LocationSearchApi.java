// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** City search; results go on the main thread to the callbacks registered in CallbackManager. */
public class LocationSearchApi {
    public interface Callback {
        void onLocationsLoaded(List<LocationModel> locations, String query, boolean fromNetwork);
    }

    private LocationSearchApi() {
    }

    /** Asks the weather server; on failure delivers an empty list with fromNetwork false. */
    public static void search(Context context, String query) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<LocationModel> locations = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(WeatherRepository.fetchUrl("http://weather-server/locations/search?q="
                        + URLEncoder.encode(query, "UTF-8")));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject city = array.getJSONObject(i);
                    LocationModel model = location(city.getString("city") + ", " + city.getString("country"),
                            city.getDouble("lat"), city.getDouble("lon"));
                    model.setLocationKey(city.getString("key"));
                    locations.add(model);
                }
                deliver(locations, query, true);
            } catch (Exception e) { // no answer (null) or an unreadable one
                deliver(new ArrayList<LocationModel>(), query, false);
            }
        });
    }

    /** Asks the device's Geocoder (results have no location key); always delivers with fromNetwork true. */
    public static void searchFallback(Context context, String query) {
        Geocoder geocoder = new Geocoder(context.getApplicationContext());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<LocationModel> locations = new ArrayList<>();
            try {
                for (Address address : geocoder.getFromLocationName(query, 5)) {
                    String city = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
                    String name = address.getCountryName() == null ? city
                            : city == null ? address.getCountryName() : city + ", " + address.getCountryName();
                    locations.add(location(name, address.getLatitude(), address.getLongitude()));
                }
            } catch (Exception e) { // no Geocoder service, no network or a null list
                locations.clear();
            }
            deliver(locations, query, true);
        });
    }

    private static LocationModel location(String name, double latitude, double longitude) {
        LocationModel model = new LocationModel(latitude, longitude);
        model.name = name;
        model.setType(1);
        return model;
    }

    private static void deliver(List<LocationModel> locations, String query, boolean fromNetwork) {
        new Handler(Looper.getMainLooper()).post(
                () -> CallbackManager.getInstance().onLocationsLoaded(locations, query, fromNetwork));
    }
}
