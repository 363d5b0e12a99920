package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/** Stand-in for the HERE SDK's Location (map engine, not served): plain, called members only. */
public class Location {
    private final GeoCoordinate mCoordinate;

    public Location(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public Address getAddress() {
        return null;
    }
}
