// Stand-in for Play services' CommonStatusCodes (play-services-location can't work here, see BUILD-NOTES).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
