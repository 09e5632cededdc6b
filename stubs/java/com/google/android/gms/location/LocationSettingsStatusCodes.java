// Stand-in for Play services' LocationSettingsStatusCodes (Play services is not on the device here).
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
