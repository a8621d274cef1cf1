/*
 * Adapts a UserLocation into a map cluster item. The position is fixed from its lat and lng at
 * construction, while the record and its usr value stay reachable through getters. Title and
 * snippet are always null.
 */
package com.pellefen.util;

import com.pellefen.network.model.user.UserLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapCluster implements ClusterItem {
    private final LatLng mPosition;
    private final UserLocation mLocation;

    public MapCluster(UserLocation mLoc) {
        mPosition = new LatLng(mLoc.lat, mLoc.lng);
        mLocation = mLoc;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public String getUserId() {
        return mLocation.usr;
    }

    public UserLocation getLocation() {
        return mLocation;
    }
}
