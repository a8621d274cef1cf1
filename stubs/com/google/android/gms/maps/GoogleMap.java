/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the camera and the markers of one MapView; an open info window is the adapter's view. */
public final class GoogleMap {
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private int nextId;

    GoogleMap(MapView view) {
        this.view = view;
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : 256;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : 256;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        view.invalidate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // This moves the camera at once, unlike the Maps SDK, which animates it over time before
        // the idle listener runs.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, "m" + nextId++, options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) hideInfoWindow(marker);
        markers.remove(marker);
        view.invalidate();
    }

    public void clear() {
        if (infoWindowMarker != null) hideInfoWindow(infoWindowMarker);
        markers.clear();
        view.invalidate();
    }

    public void showInfoWindow(Marker marker) {
        View info = null;
        if (infoWindowAdapter != null) {
            info = infoWindowAdapter.getInfoWindow(marker);
            if (info == null) info = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
        view.setInfoWindow(info);
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            view.setInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener l) {
        cameraIdleListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        infoWindowClickListener = l;
    }

    /** A tap on the map: the top marker under the point is clicked; unless the listener takes it, its info window opens. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.isVisible() || m.getPosition() == null) continue;
            double[] p = projection.toScreen(m.getPosition());
            // The hit area is a square centred on the point, with half the bitmap's larger side
            // (12 px without one), and the last added marker wins; the Maps SDK honours the
            // marker's anchor and z-index.
            float half = m.getIcon() != null && m.getIcon().bitmap != null ? Math.max(m.getIcon().bitmap.getWidth(), m.getIcon().bitmap.getHeight()) / 2f : 12;
            if (Math.abs(x - p[0]) > half || Math.abs(y - p[1]) > half) continue;
            // When the listener returns false, the Maps SDK also centres the camera on the marker;
            // here only the info window opens.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) showInfoWindow(m);
            return;
        }
        if (infoWindowMarker != null) hideInfoWindow(infoWindowMarker);
    }

    void infoWindowTapped() {
        if (infoWindowMarker != null && infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }
}
