// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.listener;

import java.util.HashMap;
import java.util.Map;

/** One listener per key (a null key is a key too); the loaders look it up under the model's key. */
public class WeatherListenerManager {
    private static final WeatherListenerManager INSTANCE = new WeatherListenerManager();
    private final Map<String, WeatherListener> listeners = new HashMap<>();

    private WeatherListenerManager() {
    }

    public static WeatherListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(WeatherListener listener, String key) {
        listeners.put(key, listener);
    }

    public synchronized void unregister(String key) {
        listeners.remove(key);
    }

    public synchronized WeatherListener getListener(String key) {
        return listeners.get(key);
    }
}
