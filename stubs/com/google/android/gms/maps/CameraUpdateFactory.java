/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, c.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, c.zoom + amount)));
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the view less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                // As on a device: a view that has no size yet can't be fitted.
                if (w == 0 || h == 0) throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                return fit(bounds, w, h, padding);
            }
        };
    }

    /** As above, for a view of the given size. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return fit(bounds, width, height, padding);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds bounds, int w, int h, int padding) {
        double[] sw = Projection.worldPoint(bounds.southwest, 0);
        double[] ne = Projection.worldPoint(bounds.northeast, 0);
        double dx = ne[0] >= sw[0] ? ne[0] - sw[0] : ne[0] + 256 - sw[0];
        double dy = Math.abs(sw[1] - ne[1]);
        double zx = dx == 0 ? GoogleMap.MAX_ZOOM : Math.log(Math.max(1, w - 2 * padding) / dx) / Math.log(2);
        double zy = dy == 0 ? GoogleMap.MAX_ZOOM : Math.log(Math.max(1, h - 2 * padding) / dy) / Math.log(2);
        float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zx, zy)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}
