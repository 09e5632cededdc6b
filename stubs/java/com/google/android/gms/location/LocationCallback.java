// Stand-in for Play services' LocationCallback (Play services is not on the device here): override the calls you need.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
