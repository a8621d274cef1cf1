/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Google Maps keeps these hidden; here the view reads them.
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
