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
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the newest fix that the device's LocationManager holds (GPS or network); without one,
 * it waits for the next fix the device reports, until the request is removed.
 */
public class FusedLocationProviderApi {
    private final Map<LocationCallback, android.location.LocationListener> waiting = new HashMap<>();

    /**
     * The LocationRequest is ignored in this stub and at most one result is delivered, from the
     * newest last-known fix or the next one reported; Play services honours priority and update
     * count and keeps reporting until removed.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        if (best == null) {
            android.location.LocationListener next = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (waiting) {
                        if (waiting.remove(callback) != this) return;
                    }
                    lm.removeUpdates(this);
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            };
            synchronized (waiting) {
                waiting.put(callback, next);
            }
            for (String provider : lm.getProviders(true)) lm.requestLocationUpdates(provider, 0, 0, next, looper);
            return;
        }
        final LocationResult result = new LocationResult(Collections.singletonList(best));
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationResult(result);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        android.location.LocationListener next;
        synchronized (waiting) {
            next = waiting.remove(callback);
        }
        if (next != null) ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(next);
    }
}
