/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker kept by its map; showing its info window asks the map's adapter for the view. */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private float zIndex;

    public Marker(GoogleMap map, String id, MarkerOptions o) {
        this.map = map;
        this.id = id;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon();
        visible = o.isVisible();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String s) { snippet = s; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor i) { icon = i; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    /**
     * Kept but unused: markers draw and take taps in the order added.
     */
    public void setZIndex(float z) { zIndex = z; }

    public void remove() {
        map.removeMarker(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
