/* Stand-in for Google Play services (no Play services host app here): only the members the app and android-maps-utils call. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Value ignored, unlike the library.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
