/* Stand-in for Google Play services (no Play services host app here): only the members the app and android-maps-utils call. */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
