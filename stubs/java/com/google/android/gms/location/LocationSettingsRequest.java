// Stand-in for Play services' LocationSettingsRequest (Play services is not on the device here): the stand-in settings check reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static final class Builder {

        /**
         * The request is ignored here, unlike Play services.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
