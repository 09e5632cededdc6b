// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.callback;

import com.bstech.weatherlib.api.LocationSearchApi;
import com.bstech.weatherlib.models.LocationModel;

import java.util.ArrayList;
import java.util.List;

/** The registered search callbacks; LocationSearchApi hands each result to this manager, which passes it on. */
public class CallbackManager implements LocationSearchApi.Callback {
    private static final CallbackManager INSTANCE = new CallbackManager();
    private final List<LocationSearchApi.Callback> callbacks = new ArrayList<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void register(LocationSearchApi.Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void clear() {
        callbacks.clear();
    }

    @Override
    public void onLocationsLoaded(List<LocationModel> locations, String query, boolean fromNetwork) {
        for (LocationSearchApi.Callback callback : new ArrayList<>(callbacks)) {
            callback.onLocationsLoaded(locations, query, fromNetwork);
        }
    }
}
