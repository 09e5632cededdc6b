// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.listener.WeatherListenerManager;
import com.bstech.weatherlib.models.LocationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The loaders' shared steps: fetch on a background thread, cache, fall back, deliver on the main thread. */
final class WeatherTask {
    /** Any host does: WeatherRepository.fetchUrl sends the request to the weather server setting. */
    static final String API = "http://weather-server";

    interface Parser<T> {
        T parse(String json);
    }

    interface Delivery<T> {
        void deliver(WeatherListener listener, T result, LocationModel model);
    }

    private WeatherTask() {
    }

    /**
     * Loads API/kind/locationKey+query: from the cache when model.state == 1 and the cache is
     * readable, else from the server (saving the answer), else from the cache; then hands the
     * result to the listener registered under model.getKey(). Nothing is delivered without data.
     */
    static <T> void load(Context context, LocationModel model, String kind, String query, Parser<T> parser,
                         Delivery<T> delivery) {
        File file = new File(WeatherRepository.getCacheDir(context),
                (model.getType() == 0 ? "home" : model.getKey()) + "_" + kind + ".json");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            T result = model.state == 1 ? parser.parse(read(file)) : null;
            String key = model.getLocationKey();
            if (result == null && ((key != null && !key.isEmpty()) || LocationKeyLoader.resolve(model))) {
                String json = WeatherRepository.fetchUrl(API + "/" + kind + "/" + model.getLocationKey() + query);
                result = parser.parse(json);
                if (result != null) {
                    write(file, json);
                }
            }
            T loaded = result != null ? result : parser.parse(read(file));
            if (loaded != null) {
                onMainThread(() -> {
                    WeatherListener listener = WeatherListenerManager.getInstance().getListener(model.getKey());
                    if (listener != null) {
                        delivery.deliver(listener, loaded, model);
                    }
                });
            }
        });
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String read(File file) {
        try {
            return WeatherRepository.readFile(file.getPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes through a temporary file, so that readers never see half a file. */
    private static void write(File file, String json) {
        File temp = new File(file.getPath() + "." + Thread.currentThread().getId());
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }
}
