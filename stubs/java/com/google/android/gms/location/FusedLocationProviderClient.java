// Stand-in for Play services' FusedLocationProviderClient (Play services is not on the device here): updates and last location come from android.location.LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] UPDATE_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String[] LAST_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks the enabled gps/network providers for updates at the request's interval; each location goes
     * to onLocationResult. With no provider left enabled, onLocationAvailability gets "not available".
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // A null looper gives callbacks on the main thread in this stub, whereas Play services
        // then uses the calling thread's looper.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        try {
            checkPermission();
            removeListener(callback);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Availability is only ever reported as false here, while the fused provider
                    // also reports when it comes back.
                    if (!anyProviderEnabled(manager)) {
                        callback.onLocationAvailability(new LocationAvailability(false));
                    }
                }
            };
            listeners.put(callback, listener);
            boolean requested = false;
            for (String provider : UPDATE_PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    // Only the gps and network providers are asked, with the request's interval
                    // and a minimum distance of 0, so the request's priority and smallest
                    // displacement are ignored, unlike the fused provider, which weighs them.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
                    requested = true;
                }
            }
            if (!requested) {
                new Handler(target).post(() -> callback.onLocationAvailability(new LocationAvailability(false)));
            }
            return Task.forResult(null);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Task.forResult(null);
    }

    /** The newest last-known location of the gps, network and passive providers, or null. */
    public Task<Location> getLastLocation() {
        try {
            checkPermission();
            Location newest = null;
            for (String provider : LAST_PROVIDERS) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException unknownProvider) {
                    continue;
                }
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Task.forResult(newest);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    static boolean anyProviderEnabled(LocationManager manager) {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener old = listeners.remove(callback);
        if (old != null) {
            manager.removeUpdates(old);
        }
    }

    private void checkPermission() {
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        throw new SecurityException("Location permission is not granted");
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
