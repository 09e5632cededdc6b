// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;

import org.json.JSONException;
import org.json.JSONObject;

/** Finds the weather server's location key (its nearest city) for a model's coordinates. */
public class LocationKeyLoader {
    public interface Callback {
        void onLoaded(LocationModel result);

        void onFailed();
    }

    private LocationKeyLoader() {
    }

    /** Sets the model's location key (and its name when it has none), then calls back on the main thread. */
    public static void load(Context context, LocationModel model, Callback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean resolved = resolve(model);
            WeatherTask.onMainThread(resolved ? () -> callback.onLoaded(model) : callback::onFailed);
        });
    }

    /** Blocking lookup of the nearest city; false on any failure. */
    static boolean resolve(LocationModel model) {
        String json = WeatherRepository.fetchUrl(WeatherTask.API + "/locations/geoposition?lat="
                + model.getLatitude() + "&lon=" + model.getLongitude());
        if (json == null) {
            return false;
        }
        try {
            JSONObject city = new JSONObject(json);
            String name = city.getString("city") + ", " + city.getString("country");
            model.setLocationKey(city.getString("key"));
            if (model.name == null || model.name.isEmpty()) {
                model.name = name;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
