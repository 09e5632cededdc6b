// Stand-in for Play services' LocationCallback (see BUILD-NOTES): override the calls you need.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
