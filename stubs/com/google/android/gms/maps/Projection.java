/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator on a 256-unit world tile, scaled by 2^zoom. */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double[] worldPoint(LatLng p, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    static LatLng fromWorldPoint(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }

    public double[] toScreen(LatLng p) {
        double[] c = worldPoint(camera.target, camera.zoom), q = worldPoint(p, camera.zoom);
        return new double[]{q[0] - c[0] + width / 2.0, q[1] - c[1] + height / 2.0};
    }

    public VisibleRegion getVisibleRegion() {
        double[] c = worldPoint(camera.target, camera.zoom);
        LatLng sw = fromWorldPoint(c[0] - width / 2.0, c[1] + height / 2.0, camera.zoom);
        LatLng ne = fromWorldPoint(c[0] + width / 2.0, c[1] - height / 2.0, camera.zoom);
        // Only the bounds are filled; the Maps SDK's VisibleRegion also carries the four corner
        // points.
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
