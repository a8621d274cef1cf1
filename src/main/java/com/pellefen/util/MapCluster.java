package com.pellefen.util;

import com.pellefen.network.model.user.UserLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.b_2;

/**
 * Adapts a UserLocation into a clusterable map item, with its position fixed when it is created.
 */
public class MapCluster implements b_2 {
    private final LatLng mPosition;
    private final UserLocation mLocation;

    public MapCluster(UserLocation mLoc) {
        // The position is copied once, so later changes to the location's lat or lng do not move
        // the marker.
        mPosition = new LatLng(mLoc.lat, mLoc.lng);
        mLocation = mLoc;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getUserId() {
        return mLocation.usr;
    }

    public UserLocation getLocation() {
        return mLocation;
    }
}
