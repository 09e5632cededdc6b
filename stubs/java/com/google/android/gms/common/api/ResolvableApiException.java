// Stand-in for Play services' ResolvableApiException (Play services is not on the device here): resolved by opening the system location settings for a result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(int statusCode) {
        super(statusCode);
    }

    /** Starts Settings.ACTION_LOCATION_SOURCE_SETTINGS; its result comes to onActivityResult with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            // Opens location settings, not the status's own resolution intent.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
