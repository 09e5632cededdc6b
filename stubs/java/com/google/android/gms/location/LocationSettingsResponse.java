// Stand-in for Play services' LocationSettingsResponse (Play services is not on the device here): the settings check's success result.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
