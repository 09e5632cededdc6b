// Stand-in for Play services' LocationSettingsResponse (see BUILD-NOTES): the settings check's success result.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
