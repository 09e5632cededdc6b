// Stand-in for Play services' CommonStatusCodes (Play services is not on the device here).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
