package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

/** Stand-in for the HERE SDK's RouteWaypoint (map engine, not served): plain, called members only. */
public class RouteWaypoint {
    private final GeoCoordinate mPosition;

    public RouteWaypoint(GeoCoordinate position) {
        mPosition = position;
    }

    public GeoCoordinate getOriginalPosition() {
        return mPosition;
    }
}
