// Stand-in for Play services' SettingsClient (Play services is not on the device here): location settings are on when gps or network is enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Succeeds when gps or network is enabled, else fails with a ResolvableApiException (RESOLUTION_REQUIRED). */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored here; Play services checks the settings it asks for.
        if (FusedLocationProviderClient.anyProviderEnabled(manager)) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException(CommonStatusCodes.RESOLUTION_REQUIRED));
    }
}
