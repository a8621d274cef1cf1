/* Stand-in for Google Play services (no Play services host app here): only the members the app and android-maps-utils call. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Collections;

/** Reports the newest fix that the device's LocationManager holds (GPS or network). */
public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        if (best == null) return;
        final LocationResult result = new LocationResult(Collections.singletonList(best));
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationResult(result);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
